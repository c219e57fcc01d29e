package app.tordavia.shared.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.tordavia.shared.activities.LoaderActivity;
import stubs.server.StubServer;

/**
 * The start: does the Android host's part and no more. Robolectric creates the manifest's Application,
 * then creates, starts and resumes the launcher activity; this class runs the main looper until the app
 * settles, follows each activity and service the app starts as Android does (a new activity pauses and
 * stops the one it covers, which comes to the front again when the ones above it finish; a service has
 * one instance, handed each later start, until it stops itself), and prints the screens it reached with
 * the texts they show. Run it with the README's start command (it starts the server stand-in first, unless
 * -Dstart.server=off).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Screens reached, in order: activity simple name, or "dialog", with the texts shown. */
    public static final Map<String, List<String>> screens = new LinkedHashMap<>();

    public static void main(String[] args) {
        if (!"off".equals(System.getProperty("start.server"))) {
            StubServer.start();
        }
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println("start failed: " + f.getTrace()));
        StubServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        System.out.println("start: LoaderActivity");
        run(90_000);
        screens.forEach((name, texts) -> System.out.println("screen " + name + ": " + String.join(" | ", texts)));
    }

    /** Starts the launcher activity and follows the app until it settles or the time is up. */
    public static void run(long millis) {
        screens.clear();
        Application app = RuntimeEnvironment.getApplication();
        // What a device's package installer and system give and Robolectric leaves unset: the folder of
        // the app's native libraries (the DRM agent loads its library from there) and the device id.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1e7a0c3b9f2468");
        String tap = System.getProperty("start.tap", "Browse as guest");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoaderActivity.class);
        List<Activity> activities = new ArrayList<>();
        // The task: its activities, the one in front last, and those of them that are stopped.
        List<ActivityController<? extends Activity>> task = new ArrayList<>();
        Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
        // The running services by class, with the id of the last start each was handed.
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        Map<ServiceController<? extends Service>, Integer> lastStart = new HashMap<>();
        task.add(Robolectric.buildActivity(LoaderActivity.class, launch).setup());
        activities.add(task.get(0).get());
        long end = System.currentTimeMillis() + millis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // The activity in front is paused, the new one comes up, and the covered one is
                // stopped unless the new one floats over it (a dialog activity).
                ActivityController<? extends Activity> covered = task.isEmpty() ? null : task.get(task.size() - 1);
                if (covered != null) {
                    covered.pause();
                }
                ActivityController<? extends Activity> started = startActivity(next);
                if (covered != null && !started.get().getWindow().isFloating()) {
                    covered.stop();
                    stopped.add(covered);
                }
                task.add(started);
                activities.add(started.get());
                changed = true;
            }
            changed |= endFinished(task, stopped);
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(services, lastStart, next);
            }
            for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
                ServiceController<? extends Service> service = it.next();
                if (stoppedItself(service, lastStart.get(service))) {
                    service.destroy();
                    lastStart.remove(service);
                    it.remove();
                }
            }
            if (changed) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 5_000) {
                // Settled. Where the app waits for the user's choice, tap it as the user would.
                View choice = tap.isEmpty() || task.isEmpty() ? null : find(task.get(task.size() - 1).get().getWindow().getDecorView(), tap);
                if (choice == null) {
                    break;
                }
                System.out.println("tap: " + tap);
                tap = "";
                choice.performClick();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        for (Activity activity : activities) {
            screens.put(activity.getClass().getSimpleName(), texts(activity.getWindow().getDecorView()));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                screens.put("dialog", texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> startActivity(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the activities the app finished: the one in front is paused, the one that comes to the front
     * again is restarted (if it was stopped) and resumed, then the finished one is stopped and destroyed.
     */
    private static boolean endFinished(List<ActivityController<? extends Activity>> task, Set<ActivityController<? extends Activity>> stopped) {
        boolean changed = false;
        for (int i = task.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> finished = task.get(i);
            if (!finished.get().isFinishing()) {
                continue;
            }
            task.remove(i);
            if (i == task.size()) {
                finished.pause();
                if (!task.isEmpty()) {
                    ActivityController<? extends Activity> front = task.get(task.size() - 1);
                    if (stopped.remove(front)) {
                        front.restart();
                    }
                    front.resume();
                }
            }
            if (!stopped.remove(finished)) {
                finished.stop();
            }
            finished.destroy();
            changed = true;
        }
        return changed;
    }

    /** Hands the start to the service's running instance, creating that first if there is none. */
    @SuppressWarnings("unchecked")
    private static void startService(Map<String, ServiceController<? extends Service>> services,
                                     Map<ServiceController<? extends Service>, Integer> lastStart, Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
        }
        int startId = lastStart.merge(service, 1, Integer::sum);
        service.withIntent(intent).startCommand(0, startId);
    }

    /** Whether the service stopped itself: stopSelf(), or stopSelf/stopSelfResult with its last start id. */
    private static boolean stoppedItself(ServiceController<? extends Service> service, int lastStart) {
        ShadowService shadow = shadowOf(service.get());
        return shadow.isStoppedBySelf() && (shadow.getStopSelfId() == lastStart || shadow.getStopSelfResultId() == lastStart
                || shadow.getStopSelfId() == 0 && shadow.getStopSelfResultId() == 0);
    }

    /** The shown view under a view whose text is the given one, or null. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown text views under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
