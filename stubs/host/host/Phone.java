// Host stand-in: the phone around the app, driven by hand. It starts the backend stand-in, starts the
// app under Robolectric through its manifest (host.AppTestRunner), puts the bike stand-in in range
// with Bluetooth and location on and a GPS position, opens the launcher activity and each activity
// the app starts after it (by their launch modes), runs the services it starts, plays the browser
// for the Strava authorization page and Facebook's login activity, shows the backend's messages, has
// the phone's Bluetooth, location and network switches, ends and restarts the app's process, and
// reads commands on stdin, one a line (see the README's "Start command").
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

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
    /** Where the phone is at its start: Rådhuspladsen in Copenhagen, among the map stand-in's places. */
    private static final double START_LATITUDE = 55.6759;
    private static final double START_LONGITUDE = 12.5694;

    /** The backend's messages, as its push service delivers them to this phone. */
    private static final Queue<String> messages = new ConcurrentLinkedQueue<>();

    @ClassRule
    public static final ExternalResource backend = new ExternalResource() {
        private BackendServer server;

        @Override
        protected void before() throws Throwable {
            server = new BackendServer(BackendServer.PORT, BackendServer.VEHICLES);
            server.messages = Phone.messages::add;
            server.start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    };

    private final List<ActivityController<? extends Activity>> tasks = new ArrayList<>();
    private TestScheduler rxTime;
    private Context app;
    private ShadowActivity.PermissionsRequest answered;
    /** The app's started services that run, by class name, and how many starts were taken. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startsTaken;
    /** Where the phone is. */
    private double latitude;
    private double longitude;
    /** The latest of the backend's messages shown (a saved trip's link). */
    private String latestMessage;
    /** The phone's switches, and whether the person stands by the bike. */
    private boolean bluetoothOn = true;
    private boolean locationOn = true;
    private boolean online = true;
    private boolean bikeNear = true;
    private BikeStandIn bike;
    private NetworkInfo connected;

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
        startRxTime();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        connected = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        ProxySelector.setDefault(new NetworkSwitch(ProxySelector.getDefault()));
        moveTo(START_LATITUDE, START_LONGITUDE);
        bike = new BikeStandIn("AA:BB:CC:0A:1B:2C", "Ampler 4E5F", new byte[]{0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f}, new byte[20]);
        // Firmware behind the backend's catalogue, and recent enough to be updated from the app.
        bike.firmwareRevision = "180301";
        bike.putInRange();
        tapIcon();
        settle();
        System.out.println("Phone ready. Commands: screen, click, type, back, grant, deny, wait, location, swipe, longpress, slide, message,"
                + " bluetooth, network, bike, restart, screenshot, quit");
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
                View popup = popup();
                if (popup != null) {
                    popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (dialog != null) {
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
            case "location":
                if (words.length == 2) {
                    locationServices(onOrOff(arg));
                } else {
                    moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                }
                break;
            case "bluetooth":
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(onOrOff(arg));
                radioFollows();
                break;
            case "network":
                network(onOrOff(arg));
                break;
            case "bike":
                if (!arg.equals("away") && !arg.equals("near")) {
                    throw new IllegalArgumentException("bike away or bike near");
                }
                bikeNear = arg.equals("near");
                bikeFollows();
                break;
            case "restart":
                restart();
                break;
            case "swipe":
                swipe(arg);
                break;
            case "longpress":
                String[] at = arg.split(" ");
                longPress(find(at[0]), at.length > 2 ? Float.parseFloat(at[1]) : 0, at.length > 2 ? Float.parseFloat(at[2]) : 0);
                break;
            case "slide":
                int split = arg.lastIndexOf(' ');
                slide(arg.substring(0, split), Double.parseDouble(arg.substring(split + 1)));
                break;
            case "message":
                tapMessage();
                break;
            default:
                System.out.println("unknown command " + words[0]);
        }
        if (Arrays.asList("click", "back", "swipe", "longpress", "slide", "message").contains(words[0])) {
            frames(TOUCH_SETTLES);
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

    /** A shown popup window (an overflow menu), the one added last. */
    private static View popup() {
        try {
            List<?> views = new ArrayList<>(windowManager("mViews"));
            Collections.reverse(views);
            for (Object view : views) {
                if (view.getClass().getName().startsWith(PopupWindow.class.getName()) && ((View) view).isShown()) {
                    return (View) view;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One of the window manager's collections of the process's windows: mViews, mRoots, mParams, mDyingViews. */
    private static java.util.Collection<?> windowManager(String collection) throws ReflectiveOperationException {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field field = global.getClass().getDeclaredField(collection);
        field.setAccessible(true);
        return (java.util.Collection<?>) field.get(global);
    }

    /** The shown windows, bottom up: the top activity's, an open dialog's and a popup's. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        if (!tasks.isEmpty()) {
            windows.add(top().getWindow().getDecorView());
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            windows.add(dialog.getWindow().getDecorView());
        }
        View popup = popup();
        if (popup != null) {
            windows.add(popup);
        }
        return windows;
    }

    /** The views a touch reaches: the window on top. */
    private View root() {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            throw new IllegalStateException("no activity is open");
        }
        return windows.get(windows.size() - 1);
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
        View popup = popup();
        if (popup != null) {
            System.out.println("popup");
            list(popup, 0);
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
                    + (text == null && view.getContentDescription() != null ? " description \"" + view.getContentDescription() + "\"" : "")
                    + (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate() ? " at " + ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax() : "")
                    + (view instanceof EditText && text.length() == 0 && ((EditText) view).getHint() != null ? " hint \"" + ((EditText) view).getHint() + "\"" : "")
                    + (view instanceof Checkable && ((Checkable) view).isChecked() ? " checked" : "")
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
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(key)
                    || !(view instanceof TextView) && view.getContentDescription() != null && view.getContentDescription().toString().equalsIgnoreCase(key)) {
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

    /**
     * Each second: the bikes advertise and ride, the app's clocks move one second, the GPS reports the
     * position, the backend's and HTTP threads run, then what the app started opens and the screen draws.
     */
    private void letTimePass(long seconds) throws Exception {
        for (long s = 0; s < seconds; s++) {
            BikeStandIn.letTimePass(rxTime, 1);
            reportPosition();
            for (int i = 0; i < 5; i++) {
                Thread.sleep(40);
                idle();
            }
            settle();
            draw();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A frame of the screen, and how long the screen moves after a touch (a drawer settles in at most 600 ms), in milliseconds. */
    private static final long FRAME = 16;
    private static final long TOUCH_SETTLES = 600;
    private Bitmap display;

    /** Lets that many milliseconds of frames pass: each frame the main thread runs and the screen draws. */
    private void frames(long millis) {
        for (long time = 0; time < millis; time += FRAME) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
            draw();
        }
    }

    /** The shown windows draw themselves, which moves their animations on (a sliding drawer's scroll). */
    private void draw() {
        for (View window : windows()) {
            if (display == null || display.getWidth() < window.getWidth() || display.getHeight() < window.getHeight()) {
                display = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
            }
            window.draw(new Canvas(display));
        }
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
            changed |= runServices();
            radioFollows();
            showMessages();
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
        ActivityInfo info = resolve(intent);
        if (info == null) {
            System.out.println("host: no app on this phone takes " + describe(intent));
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!tasks.isEmpty()) {
                tasks.remove(tasks.size() - 1).pause().stop().destroy();
            }
        }
        if (!tasks.isEmpty() && top().getClass() == type && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            tasks.get(tasks.size() - 1).pause().newIntent(intent).resume();
            return;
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

    /** The activity that takes the intent; where several do, the person picks the open one they came from. */
    private ActivityInfo resolve(Intent intent) {
        PackageManager packages = app.getPackageManager();
        if (intent.getComponent() != null) {
            try {
                return packages.getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        List<ResolveInfo> takers = packages.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (int i = tasks.size() - 1; i >= 0; i--) {
            for (ResolveInfo taker : takers) {
                if (taker.activityInfo.name.equals(tasks.get(i).get().getClass().getName())) {
                    return taker.activityInfo;
                }
            }
        }
        return takers.isEmpty() ? null : takers.get(0).activityInfo;
    }

    /** What an app would get from the intent: the address or URL, subject and text (a chooser's offer too). */
    private static String describe(Intent intent) {
        Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && offered != null) {
            return "a choice of apps \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " + describe(offered);
        }
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getDataString() != null) {
            text.append(" ").append(intent.getDataString());
        }
        if (intent.getType() != null) {
            text.append(" (").append(intent.getType()).append(")");
        }
        if (intent.getStringArrayExtra(Intent.EXTRA_EMAIL) != null) {
            text.append(", to ").append(String.join(", ", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        }
        for (String extra : new String[]{Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT}) {
            if (intent.getCharSequenceExtra(extra) != null) {
                text.append(", ").append(extra.substring(extra.lastIndexOf('.') + 1).toLowerCase()).append(" \"")
                        .append(intent.getCharSequenceExtra(extra)).append("\"");
            }
        }
        return text.toString();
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

    // ---- Position

    /** The phone is there now: its GPS reports the position at once and then each second. */
    private void moveTo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        reportPosition();
    }

    /** A GPS fix of the phone's position, while location services are on; the latest is also the last known position. */
    private void reportPosition() {
        if (!locationOn) {
            return;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    // ---- The phone's switches

    private static boolean onOrOff(String word) {
        if (!word.equals("on") && !word.equals("off")) {
            throw new IllegalArgumentException("on or off");
        }
        return word.equals("on");
    }

    /**
     * Tells the app when the radio's state changed (by the phone's switch or the app's enable()),
     * as Android's broadcast does; while it is off the bike can't be reached.
     */
    private void radioFollows() {
        boolean on = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (on == bluetoothOn) {
            return;
        }
        bluetoothOn = on;
        if (!on) {
            bikeFollows();
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        System.out.println("host: Bluetooth is " + (on ? "on" : "off"));
        if (on) {
            bikeFollows();
        }
    }

    /** The bike is within the phone's reach while the person stands by it and Bluetooth is on. */
    private void bikeFollows() {
        if (bikeNear && bluetoothOn) {
            bike.putInRange();
        } else {
            bike.goOutOfRange();
        }
    }

    /** The location services switch: the GPS and network providers, and the providers-changed broadcast. */
    private void locationServices(boolean on) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        locationOn = on;
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        reportPosition();
    }

    /** Airplane mode (Bluetooth left on): no active network, the connectivity broadcast, and no route for requests. */
    private void network(boolean on) {
        online = on;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? connected : null);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 0 : 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", !on));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
    }

    /** The phone's route to the hosts: as before while online; offline no name resolves, so every connection fails before it leaves. */
    private final class NetworkSwitch extends ProxySelector {
        private final ProxySelector route;

        NetworkSwitch(ProxySelector route) {
            this.route = route;
        }

        @Override
        public List<Proxy> select(URI uri) {
            return online ? route.select(uri) : List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("no-network.invalid", 80)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            if (online) {
                route.connectFailed(uri, address, e);
            }
        }
    }

    // ---- The app's process

    /**
     * The app's process ends, as when Android reclaims it or the person force-stops it: no callback
     * runs; its windows, activities, services, receivers, location listeners, scans, GATT client,
     * pending messages and static state go. What it stored stays, and the backend and the bike go
     * on. Then the person taps the app's icon: a new process creates the application and opens the
     * launcher activity.
     */
    private void restart() throws Exception {
        Application old = RuntimeEnvironment.getApplication();
        tasks.clear();
        services.clear();
        for (String windows : new String[]{"mViews", "mRoots", "mParams", "mDyingViews"}) {
            windowManager(windows).clear();
        }
        ShadowDialog.reset();
        shadowOf(old).clearRegisteredReceivers();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (android.location.LocationListener listener : shadowOf(locations).getLocationUpdateListeners()) {
            locations.removeUpdates(listener);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            adapter.stopLeScan(scan);
        }
        bike.clientClosed();
        Shadow.<ShadowPausedMessageQueue>extract(Looper.getMainLooper().getQueue()).reset();
        AppTestRunner.freshProcess(getClass().getClassLoader());
        startRxTime();
        System.out.println("host: the app's process ended");

        // The new process: the application on the same package and storage, created as Robolectric creates it.
        Context base = old.getBaseContext();
        Application fresh = old.getClass().getDeclaredConstructor().newInstance();
        RuntimeEnvironment.application = fresh;
        Field initial = Class.forName("android.app.ActivityThread").getDeclaredField("mInitialApplication");
        initial.setAccessible(true);
        initial.set(RuntimeEnvironment.getActivityThread(), fresh);
        shadowOf(fresh).callAttach(base);
        java.lang.reflect.Method outer = base.getClass().getDeclaredMethod("setOuterContext", Context.class);
        outer.setAccessible(true);
        outer.invoke(base, fresh);
        Field packageInfo = base.getClass().getDeclaredField("mPackageInfo");
        packageInfo.setAccessible(true);
        Field application = Class.forName("android.app.LoadedApk").getDeclaredField("mApplication");
        application.setAccessible(true);
        application.set(packageInfo.get(base), fresh);
        app = fresh;
        fresh.onCreate();
        tapIcon();
    }

    /** The person taps the app's icon: the launcher activity opens. */
    private void tapIcon() throws Exception {
        open(new Intent(app, MainActivity_.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A new process's RxJava computation time, which moves only as the phone lets time pass. */
    private void startRxTime() {
        rxTime = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> rxTime);
    }

    // ---- Gestures

    /** A finger on the screen from one point to another, a frame a step; the screen follows as it draws. */
    private void drag(View target, float fromX, float fromY, float toX, float toY, int steps) {
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= steps; i++) {
            frames(FRAME);
            target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A swipe across the screen: right from its left edge (as opens a drawer), or left back to it. */
    private void swipe(String direction) {
        View screen = root();
        float edge = 1;
        float inside = screen.getWidth() * 3 / 4f;
        float y = screen.getHeight() / 2f;
        if (direction.equals("right")) {
            drag(screen, edge, y, inside, y, 15);
        } else if (direction.equals("left")) {
            drag(screen, inside, y, edge, y, 15);
        } else {
            throw new IllegalArgumentException("swipe right or swipe left");
        }
    }

    /** A finger held on the view for longer than a tap, that many pixels right and down of its middle. */
    private void longPress(View view, float right, float down) {
        float x = view.getWidth() / 2f + right;
        float y = view.getHeight() / 2f + down;
        long pressed = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(pressed, pressed, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(ViewConfiguration.getLongPressTimeout() + 100);
        view.dispatchTouchEvent(MotionEvent.obtain(pressed, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags the slider named by its id or by the label beside it from its thumb to that percentage of its track. */
    private void slide(String key, double percent) {
        View named = find(key);
        SeekBar slider = null;
        for (View view = named; slider == null && view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            slider = firstSlider(view);
        }
        if (slider == null) {
            throw new IllegalArgumentException("no slider at " + key);
        }
        if (!slider.isEnabled()) {
            System.out.println(key + " is disabled");
            return;
        }
        float track = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
        float from = slider.getPaddingLeft() + track * slider.getProgress() / Math.max(1, slider.getMax());
        float to = slider.getPaddingLeft() + track * (float) Math.max(0, Math.min(100, percent)) / 100;
        float y = slider.getHeight() / 2f;
        drag(slider, from, y, to, y, 10);
    }

    private static SeekBar firstSlider(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar slider = firstSlider(((ViewGroup) view).getChildAt(i));
            if (slider != null) {
                return slider;
            }
        }
        return null;
    }

    // ---- Services

    /**
     * Runs the services the app starts, as Android does: the first start creates the service and
     * each start reaches its onStartCommand; stopService or stopSelf destroys it. The Nordic
     * library's DfuService is the bike stand-in's to take (it reads the starts and leaves them).
     */
    private boolean runServices() throws ClassNotFoundException {
        boolean changed = false;
        List<Intent> starts = shadowOf((Application) app).getAllStartedServices();
        for (; startsTaken < starts.size(); startsTaken++) {
            Intent start = starts.get(startsTaken);
            String name = start.getComponent() == null ? "" : start.getComponent().getClassName();
            if (name.isEmpty() || name.endsWith(".DfuService")) {
                continue;
            }
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                service = Robolectric.buildService(type, start).create();
                services.put(name, service);
                System.out.println("host: started " + type.getSimpleName());
            }
            service.withIntent(start).startCommand(0, startsTaken + 1);
            changed = true;
        }
        List<String> stopped = new ArrayList<>();
        for (Intent stop; (stop = shadowOf((Application) app).getNextStoppedService()) != null; ) {
            stopped.add(stop.getComponent() == null ? "" : stop.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (stopped.contains(name) || shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                System.out.println("host: stopped " + name.substring(name.lastIndexOf('.') + 1));
                changed = true;
            }
        }
        return changed;
    }

    // ---- Messages

    /** Shows the backend's messages that came; the latest can be tapped. */
    private void showMessages() {
        for (String link; (link = messages.poll()) != null; ) {
            latestMessage = link;
            System.out.println("host: message from the backend: a trip was saved (" + link + "); tap it with: message");
        }
    }

    /** Tapping the message opens the app's main screen for its link, in a task of its own. */
    private void tapMessage() throws Exception {
        if (latestMessage == null) {
            throw new IllegalStateException("no message");
        }
        open(MainActivity_.intent(app).messageDetailUrl(latestMessage).get()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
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
