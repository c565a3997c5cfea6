package com.obrefen.iops;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.google.gson.JsonObject;
import com.obrefen.iops.activity.HandoverChecklistDetailActivity;
import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.activity.MenuActivity;
import com.obrefen.iops.activity.TakeoverChecklistDetailActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    /** The declared field of the class, made accessible. */
    protected static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The app's open database, to put in place a stored state that a download can leave. */
    protected static SQLiteDatabase db() throws Exception {
        return (SQLiteDatabase) field(DatabaseHelper.class, "db").get(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()));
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

    /** The activity the given one started last, created and resumed, with its controller. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from, started);
        if (!type.getName().equals(started.getComponent().getClassName())) {
            fail("started " + started.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, started).setup();
    }

    /** The activity the given one started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    /** Starts a screen with string extras given as name, value pairs. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(type, i).setup();
    }

    /** The handover checklist's detail screen (property 1), as the checklist list opens it. */
    protected static HandoverChecklistDetailActivity handover(String id) {
        return start(HandoverChecklistDetailActivity.class, "id", id, "mmName", "Handover", "propertyId", "1").get();
    }

    /** The takeover checklist's detail screen (property 1), as the checklist list opens it. */
    protected static TakeoverChecklistDetailActivity takeover(String id) {
        return start(TakeoverChecklistDetailActivity.class, "id", id, "mmName", "Takeover", "propertyId", "1").get();
    }

    /** Picks an options item as the action bar does, after checking that the current tab shows it. */
    protected static void menu(Activity a, int id) {
        MenuBuilder m = new MenuBuilder(a);
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        MenuItem item = m.findItem(id);
        assertTrue("item not shown", item.isVisible());
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** The text of the TextView id inside v. */
    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the TextView id on the screen. */
    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The error shown on the TextView id of the screen, or null. */
    protected static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Lays the list's rows out and gives the row at position. */
    protected static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** The row at position of the screen's list (R.id.listview). */
    protected static View row(Activity a, int position) {
        return row((ListView) a.findViewById(R.id.listview), position);
    }

    /** Lays the list out and gives its row at position. */
    protected static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** The texts of the rows' given view, as the list shows them. */
    protected static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), textId));
        }
        return texts;
    }

    /** Taps the row whose given view shows the text. */
    protected static void tap(ListView list, int textId, String text) {
        int pos = rows(list, textId).indexOf(text);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of view id in every row of the list. */
    protected static List<String> column(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; rv.getVisibility() == View.VISIBLE && i < rv.getAdapter().getItemCount(); i++) {
            texts.add(text(row(rv, i), id));
        }
        return texts;
    }

    /** The value under key as text, or null if the object, the key or its value is missing. */
    protected static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    /** Waits until the backend's record (found by key = id) holds value under field. */
    protected void awaitSent(String table, String key, String id, String field, String value) {
        await(table + " " + id + " " + field + "=" + value,
                () -> value.equals(str(backend.record(table, key, id), field)));
    }

    /** The dialog shown last, once the main looper has run. */
    protected static Dialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The support dialog that Function showed last. */
    protected static AlertDialog dialog() {
        return (AlertDialog) latest();
    }

    /** The message of the last dialog, or null. */
    protected static String message() {
        Dialog d = latest();
        TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** Presses a button of the support dialog on top; its handler runs on the main looper. */
    protected static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the input dialog and presses OK. */
    protected static void input(String text) {
        AlertDialog d = dialog();
        editText(d.getWindow().getDecorView()).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The first EditText in v, or null. */
    protected static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** Chooses item i of the single-choice dialog. */
    protected static void choose(int i) {
        ListView lv = dialog().getListView();
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches the chooser dialog (location, equipment, tenant, PIC) and picks the first match. */
    protected static void pick(String search) {
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.etChooserSearch)).setText(search);
        ListView lv = d.findViewById(R.id.lvChooser);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a small JPEG where the camera (or the gallery) would. */
    protected static void writeImage(Activity a, Uri uri) throws Exception {
        try (OutputStream o = a.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, o);
        }
    }

    /**
     * Logs in through the login form as a user does, waits for the first download that the menu
     * starts, and returns the menu.
     */
    protected MenuActivity login(String username, String password) {
        return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), username, password);
    }

    /** Logs in on the given login form; returns the menu once its first download is done. */
    protected static MenuActivity login(LoginActivity login, String username, String password) {
        type(login, R.id.etUsername, username);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        await("the menu to open", () -> shadowOf(login).peekNextStartedActivity() != null);
        MenuActivity menu = next(login, MenuActivity.class);
        await("the first download", () -> com.obrefen.iops.util.Function.readLastRefresh(menu) > 0);
        return menu;
    }
}
