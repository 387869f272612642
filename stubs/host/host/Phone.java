// Host stand-in: the phone around the app, driven by hand. It starts the backend stand-in, starts the
// app under Robolectric through its manifest (host.AppTestRunner), puts the bike stand-in in range
// with Bluetooth and location on, opens the launcher activity and each activity the app starts
// after it, plays the browser for the Strava authorization page and Facebook's login activity, and
// reads commands on stdin, one a line (see the README's "Start command").
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.stubs.BikeStandIn;
import com.valberex.architecture.stubs.ShadowServiceBindingContext;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.BackendServer;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowServiceBindingContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /** The person on this phone has one Strava and one Facebook account. */
    private static final String STRAVA_CODE = "strava-" + UUID.randomUUID();
    private static final String FACEBOOK_TOKEN = "facebook-" + UUID.randomUUID();

    @ClassRule
    public static final ExternalResource backend = new ExternalResource() {
        private BackendServer server;

        @Override
        protected void before() throws Throwable {
            server = new BackendServer(BackendServer.PORT, BackendServer.VEHICLES);
            server.start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    };

    private final List<ActivityController<? extends Activity>> tasks = new ArrayList<>();
    private final TestScheduler rxTime = new TestScheduler();
    private Context app;
    private ShadowActivity.PermissionsRequest answered;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> rxTime);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new BikeStandIn("AA:BB:CC:0A:1B:2C", "Ampler 4E5F", new byte[]{0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f}, new byte[20]).putInRange();
        open(new Intent(app, MainActivity_.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        settle();
        System.out.println("Phone ready. Commands: screen, click, type, back, grant, deny, wait, screenshot, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("quit")) {
                break;
            }
            try {
                command(words);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            settle();
        }
        System.out.flush();
    }

    private void command(String[] words) throws Exception {
        String arg = words.length > 1 ? (words.length > 2 ? words[1] + " " + words[2] : words[1]) : "";
        switch (words[0]) {
            case "screen":
                screen();
                break;
            case "click":
                click(arg);
                break;
            case "type":
                View field = find(words[1]);
                if (!(field instanceof EditText)) {
                    throw new IllegalArgumentException("no field " + words[1]);
                }
                ((EditText) field).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.cancel();
                } else {
                    top().onBackPressed();
                }
                break;
            case "grant":
            case "deny":
                answerPermission(arg, words[0].equals("grant"));
                break;
            case "wait":
                letTimePass(Long.parseLong(arg));
                break;
            case "screenshot":
                screenshot(arg);
                break;
            default:
                System.out.println("unknown command " + words[0]);
        }
    }

    private Activity top() {
        if (tasks.isEmpty()) {
            throw new IllegalStateException("no activity is open");
        }
        return tasks.get(tasks.size() - 1).get();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The views a touch reaches: an open dialog's, else the top activity's. */
    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    // ---- Screen

    private void screen() {
        if (tasks.isEmpty()) {
            System.out.println("no activity: the app is closed");
        } else {
            System.out.println("activity " + top().getClass().getSimpleName());
            list(top().getWindow().getDecorView(), 0);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog");
            list(dialog.getWindow().getDecorView(), 0);
        }
        ShadowActivity.PermissionsRequest request = pendingRequest();
        if (request != null) {
            System.out.println("permission request " + String.join(", ", request.requestedPermissions));
        }
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
    }

    private void list(View view, int depth) {
        if (!visible(view)) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        String name = idName(view);
        if (name != null || (text != null && text.length() > 0) || view.isClickable()) {
            System.out.println("  ".repeat(depth + 1) + (name == null ? "-" : name) + " " + view.getClass().getSimpleName()
                    + (text == null ? "" : " \"" + text + "\"")
                    + (view instanceof EditText && text.length() == 0 && ((EditText) view).getHint() != null ? " hint \"" + ((EditText) view).getHint() + "\"" : "")
                    + (view.isEnabled() ? "" : " disabled"));
            depth++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list(((ViewGroup) view).getChildAt(i), depth);
            }
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A shown view by id name, else by its text (case aside); of two, the one drawn on top. */
    private View find(String key) {
        List<View> views = new ArrayList<>();
        collect(root(), views);
        Collections.reverse(views);
        for (View view : views) {
            if (key.equals(idName(view))) {
                return view;
            }
        }
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(key)) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + key);
    }

    private static boolean visible(View view) {
        return view.isShown() && view.getAlpha() > 0;
    }

    private void collect(View view, List<View> views) {
        if (visible(view)) {
            views.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), views);
                }
            }
        }
    }

    /** A tap goes to the view or to the clickable view around it; list rows are item clicks. */
    private void click(String key) {
        View view = find(key);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (!view.isEnabled()) {
            System.out.println(key + " is disabled");
        } else {
            view.performClick();
        }
    }

    private void answerPermission(String permission, boolean granted) {
        String name = permission.contains(".") ? permission : "android.permission." + permission;
        ShadowActivity.PermissionsRequest request = pendingRequest();
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(name);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(name);
        }
        if (request == null || !Arrays.asList(request.requestedPermissions).contains(name)) {
            System.out.println("no pending request for " + name);
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
        }
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private ShadowActivity.PermissionsRequest pendingRequest() {
        ShadowActivity.PermissionsRequest request = tasks.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
        return request == answered ? null : request;
    }

    // ---- Time

    /** Each second: the bikes advertise and ride, the app's clocks move one second, and the backend's and HTTP threads run. */
    private void letTimePass(long seconds) throws InterruptedException {
        for (long s = 0; s < seconds; s++) {
            BikeStandIn.letTimePass(rxTime, 1);
            for (int i = 0; i < 5; i++) {
                Thread.sleep(40);
                idle();
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due, gives requests in flight a moment, then opens what the app started. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            idle();
            Thread.sleep(10);
            idle();
            boolean changed = false;
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                open(intent);
                changed = true;
            }
            changed |= closeFinished();
            if (!changed && round > 2) {
                return;
            }
        }
    }

    // ---- Activities

    private void open(Intent intent) throws Exception {
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null && "www.strava.com".equals(data.getHost())) {
            stravaAuthorizes(data);
            return;
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            System.out.println("host: the app asks for a permission; answer with grant or deny");
            return;
        }
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals("com.facebook.FacebookActivity")) {
            facebookLogsIn(intent);
            return;
        }
        ActivityInfo info;
        try {
            info = intent.getComponent() != null
                    ? app.getPackageManager().getActivityInfo(intent.getComponent(), 0)
                    : app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            System.out.println("host: no activity on this phone handles " + intent);
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!tasks.isEmpty()) {
                tasks.remove(tasks.size() - 1).pause().stop().destroy();
            }
        }
        for (ActivityController<? extends Activity> running : tasks) {
            if (running.get().getClass() == type && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE)) {
                while (tasks.get(tasks.size() - 1) != running) {
                    tasks.remove(tasks.size() - 1).pause().stop().destroy();
                }
                running.pause().newIntent(intent).resume();
                return;
            }
        }
        if (!tasks.isEmpty()) {
            tasks.get(tasks.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (!tasks.isEmpty()) {
            tasks.get(tasks.size() - 1).stop();
        }
        tasks.add(controller);
        System.out.println("host: opened " + type.getSimpleName());
    }

    /** Destroys finished activities; the one below comes back. */
    private boolean closeFinished() {
        boolean changed = false;
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> finished = tasks.remove(i);
                boolean wasTop = i == tasks.size();
                finished.pause().stop().destroy();
                System.out.println("host: closed " + finished.get().getClass().getSimpleName());
                if (wasTop && !tasks.isEmpty()) {
                    tasks.get(tasks.size() - 1).restart().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    // ---- The browser and the sign-in service

    /** The person allows access on Strava's page; the browser follows the redirect back into the app. */
    private void stravaAuthorizes(Uri authorize) throws Exception {
        Uri redirect = Uri.parse(authorize.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("code", STRAVA_CODE)
                .appendQueryParameter("state", authorize.getQueryParameter("state"))
                .build();
        System.out.println("host: Strava authorized, redirect to " + redirect);
        Intent back = new Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE);
        back.setPackage(app.getPackageName());
        open(back);
    }

    /** Facebook's login activity answers the SDK's request with an access token of this phone's account. */
    private void facebookLogsIn(Intent login) throws Exception {
        FacebookLoginService.signIn(top(), FACEBOOK_TOKEN);
        System.out.println("host: Facebook signed in with token " + FACEBOOK_TOKEN);
    }

    // ---- Screenshot

    private void screenshot(String file) throws Exception {
        View view = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Dialog dialog = dialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0x99000000);
            canvas.translate((view.getWidth() - decor.getWidth()) / 2f, (view.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
