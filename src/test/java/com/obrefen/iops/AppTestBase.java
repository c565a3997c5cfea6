package com.obrefen.iops;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.birbit.android.jobqueue.JobManager;
import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.activity.MenuActivity;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.service.SharedPrefManager;
import com.obrefen.iops.util.SignoutSingleton;
import com.obrefen.iops.util.TempRemarksSingleton;
import com.obrefen.iops.util.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in (stubs/backend) loaded with the seed data, and
 * resets the app's process-wide singletons afterwards, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final File SEED = new File("stubs/backend/seed.json");
    protected static final File STRINGS = new File("src/main/res/values/strings.xml");

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // As on a device, the public folders (FileProvider's external-path) lie in the external
        // storage; and as in a new process, FileProvider forgets the previous test's folders.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        backend = BackendServer.start(SEED, STRINGS);
    }

    @After
    public void stopBackend() throws Exception {
        try {
            // The job queue of this "process" stops with it (its consumers may not be waited for
            // on the main thread).
            Field jobs = field(iOPS.class, "jobManager");
            JobManager jobManager = (JobManager) jobs.get(iOPS.getInstance());
            if (jobManager != null) {
                jobManager.stop();
                jobs.set(iOPS.getInstance(), null);
            }
            DatabaseHelper helper = (DatabaseHelper) field(DatabaseHelper.class, "mInstance").get(null);
            if (helper != null) {
                helper.close();
            }
            field(DatabaseHelper.class, "mInstance").set(null, null);
            field(VolleySingleton.class, "mInstance").set(null, null);
            field(SharedPrefManager.class, "mInstance").set(null, null);
            field(User.class, "user").set(null, null);
            TempRemarksSingleton.clearArray();
            SignoutSingleton.removeData();
        } finally {
            backend.stop();
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    protected static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                // Moves the clock on too, so that the views' frames (and their sync barriers) pass.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError("while waiting for " + what, e);
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from, started);
        if (!type.getName().equals(started.getComponent().getClassName())) {
            fail("started " + started.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Logs in through the login form as a user does, waits for the first download that the menu
     * starts, and returns the menu.
     */
    protected MenuActivity login(String username, String password) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        type(login, R.id.etUsername, username);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        await("the menu to open", () -> shadowOf(login).peekNextStartedActivity() != null);
        MenuActivity menu = next(login, MenuActivity.class);
        await("the first download", () -> com.obrefen.iops.util.Function.readLastRefresh(menu) > 0);
        return menu;
    }
}
