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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.tordavia.shared.activities.LoaderActivity;
import stubs.server.StubServer;

/**
 * The start: does the Android host's part and no more. Robolectric creates the manifest's Application,
 * then creates, starts and resumes the launcher activity; this class runs the main looper until the app
 * settles, follows each activity and service the app starts, and prints the screens it reached with the
 * texts they show. Run it with the README's start command (it starts the server stand-in first, unless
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
        activities.add(Robolectric.buildActivity(LoaderActivity.class, launch).setup().get());
        long end = System.currentTimeMillis() + millis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                activities.add(startActivity(next));
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
            }
            if (changed) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 5_000) {
                // Settled. Where the app waits for the user's choice, tap it as the user would.
                View choice = tap.isEmpty() ? null : find(activities.get(activities.size() - 1).getWindow().getDecorView(), tap);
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
    private static Activity startActivity(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
