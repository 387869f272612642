// Host stand-in: Robolectric plays the phone. Two things a phone does at each start of the app
// are added here: a fresh process (no singleton bean or request interceptor of an earlier run
// is left), and the app's content providers (as the Facebook SDK's init provider) created before
// the application. Tests and the start command run the app through this runner.
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        freshProcess(sandbox.getRobolectricClassLoader());
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** Drops the singleton instance of every bean companion, the request interceptors, RxJava's hooks, AppCompat's night mode, the update notice's mark and the local broadcasts with the DFU library's receivers. */
    static void freshProcess(ClassLoader app) throws IOException, ReflectiveOperationException {
        Path classes = Paths.get("target", "classes");
        List<String> companions;
        try (Stream<Path> files = Files.walk(classes)) {
            companions = files.map(path -> classes.relativize(path).toString())
                    .filter(name -> name.endsWith("_.class"))
                    .map(name -> name.replace('/', '.').replace(".class", ""))
                    .collect(Collectors.toList());
        }
        for (String name : companions) {
            for (Field field : Class.forName(name, false, app).getDeclaredFields()) {
                if (field.getName().equals("instance_") && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field interceptors = Class.forName("com.valberex.architecture.component.network.network.BaseRequest", false, app).getDeclaredField("interceptors");
        interceptors.setAccessible(true);
        ((List<?>) interceptors.get(null)).clear();
        // Nor an earlier run's night mode and activities, which AppCompat keeps for the process.
        Class<?> appCompat = Class.forName("androidx.appcompat.app.AppCompatDelegate", true, app);
        Field delegates = appCompat.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
        appCompat.getMethod("setDefaultNightMode", int.class).invoke(null, -1);
        // No RxJava hook of an earlier run either.
        Class.forName("io.reactivex.plugins.RxJavaPlugins", true, app).getMethod("reset").invoke(null);
        Class.forName("io.reactivex.android.plugins.RxAndroidPlugins", true, app).getMethod("reset").invoke(null);
        Field notified = Class.forName("com.valberex.architecture.AmplerFirmwareUpdateNotifierView", false, app).getDeclaredField("hasNotified");
        notified.setAccessible(true);
        notified.set(null, false);
        for (String[] held : new String[][]{{"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
                {"no.nordicsemi.android.dfu.DfuServiceListenerHelper", "mProgressBroadcastReceiver"},
                {"no.nordicsemi.android.dfu.DfuServiceListenerHelper", "mLogBroadcastReceiver"}}) {
            Field field = Class.forName(held[0], false, app).getDeclaredField(held[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
