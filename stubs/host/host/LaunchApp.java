/*
 * The host's launcher (not part of the app): Robolectric stands in for Android here. It starts the
 * backend stand-in (stubs/backend) with the seed data, sends the app the launch intent that its
 * manifest declares (MAIN / LAUNCHER, with the real iOPS application), and prints what the
 * launched screen shows. Given -Dlaunch.user and -Dlaunch.password, it then types them into the
 * login form, taps Login as a user would, and prints the screen that opens once its first
 * download is done. It stops the stand-in when done.
 *
 *   mvn -B test -Dtest=LaunchApp [-Dlaunch.user=alice -Dlaunch.password=alice123]
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrefen.iops.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        BackendServer backend = BackendServer.start(new File("stubs/backend/seed.json"),
                new File("src/main/res/values/strings.xml"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = start(launch);
            print(screen);

            String user = System.getProperty("launch.user");
            if (user != null) {
                ((EditText) screen.findViewById(R.id.etUsername)).setText(user);
                ((EditText) screen.findViewById(R.id.etPassword)).setText(System.getProperty("launch.password", ""));
                screen.findViewById(R.id.btnLogin).performClick();
                Intent next = null;
                for (int i = 0; i < 1500 && next == null && ShadowDialog.getLatestDialog() == null; i++) {
                    run();
                    next = shadowOf(screen).getNextStartedActivity();
                }
                if (next == null) {
                    print(screen);
                    return;
                }
                screen = start(next);
                // The first download shows a progress dialog until it is done.
                for (int i = 0; i < 1500 && showing(ShadowDialog.getLatestDialog()); i++) {
                    run();
                }
                run();
                print(screen);
            }
        } finally {
            backend.stop();
        }
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        run();
        return a;
    }

    /** Lets the app's main thread handle what has arrived, as time passes. */
    private static void run() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    private static boolean showing(Dialog d) {
        return d != null && d.isShowing();
    }

    private static void print(Activity a) {
        System.out.println("==== " + a.getClass().getSimpleName() + ": " + a.getTitle());
        print(a.getWindow().getDecorView());
        Dialog d = ShadowDialog.getLatestDialog();
        if (showing(d)) {
            System.out.println("---- dialog");
            print(d.getWindow().getDecorView());
        }
        System.out.println("====");
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString().trim();
            if (text.isEmpty() && t.getHint() != null) {
                text = "[" + t.getHint() + "]";
            }
            if (!text.isEmpty()) {
                System.out.println(v instanceof EditText ? "  [" + text + "]" : "  " + text);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
