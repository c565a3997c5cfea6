/*
 * Robolectric tests of how the app fills its local SQLite file "iOPS.sqlite" from the backend:
 * after the first login, from the menu's refresh item, from a push message and from single-list
 * downloads. The tests share state through the database and the last-refresh time kept by
 * Function.writeLastRefresh and readLastRefresh. Most tests treat a change in that stored time as
 * the sign that a download has finished, so they wait on it instead of on a callback. They also
 * check the dialog, the notification and the alarm that a download leaves behind.
 */
package com.obrefen.iops.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.broadcastreceiver.DatabaseSizeCheckingBroadcast;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.database.Downloads;
import com.obrefen.iops.entity.Remarks;
import com.obrefen.iops.service.MyFirebaseMessagingService;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.VolleySingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: download all data, after the first login and from the menu's refresh item. */
public class DownloadTest extends AppTestBase {

    /**
     * Counts the rows of one table by opening the database file by path, read-only, apart from the
     * app's own helper. The table name is pasted into the SQL, so it must be a real table name
     * taken from the test's own code. The try-with-resources closes the cursor before the finally
     * block closes the database.
     */
    static int count(Context c, String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath("iOPS.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("select count(*) from " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void firstLoginDownloadsEveryCollectionAndSetsAlarm() throws Exception {
        MenuActivity menu = login("alice", "alice123");

        // Each top-level seed key names a table. "translation" maps to TRANSLATIONS, "remark" maps
        // to REMARKS, and any other key is upper-cased, so a key "unit" holding 3 elements waits
        // for UNIT to hold 3 rows. Keys starting with "_" are skipped.
        JsonObject seed = JsonParser.parseReader(new FileReader(SEED)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                String table = e.getKey().equals("translation") ? "TRANSLATIONS"
                        : e.getKey().equals("remark") ? "REMARKS" : e.getKey().toUpperCase();
                int n = e.getValue().getAsJsonArray().size();
                await(table + " to hold " + n + " rows", () -> count(menu, table) == n);
            }
        }
        // Only the first login's full download is expected to have shown a ProgressDialog, and by
        // now it must be dismissed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The daily alarm must wake the device at 09:00 every 86400000 ms (24 hours) and fire
        // DatabaseSizeCheckingBroadcast. Its first trigger must fall on today's date.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(86400000L, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(DatabaseSizeCheckingBroadcast.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void refreshItemDownloadsOnlyWhatChanged() {
        MenuActivity menu = login("alice", "alice123");
        // This is the refresh time of the first download; the second download is only over when
        // the stored time moves past it.
        long first = Function.readLastRefresh(menu);
        DatabaseHelper helper = DatabaseHelper.getInstance(menu);
        // a local change the backend never got: a full download would overwrite it
        helper.updateChecklistStatus("1", "Local only");
        // a remark that reaches the backend from the app after the first download
        Engine.insertRemarks(menu, null, "1-after-first", "1", null, null, null, "1",
                System.currentTimeMillis(), "Posted after the first download", "", null, "", "");
        // The remark must reach the backend before the refresh, or the refresh could not bring it
        // back.
        await("the remark on the backend", () -> backend.record("remark", "aws_id", "1-after-first") != null);

        shadowOf(menu).clickMenuItem(R.id.action_refresh);
        NotificationManager nm = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1000 carries the refresh's progress; its title is checked while the
        // download runs and its text after it ends.
        Notification running = shadowOf(nm).getNotification(1000);
        assertEquals("Download iOPS data..", running.extras.getString(Notification.EXTRA_TITLE));
        await("the second download", () -> Function.readLastRefresh(menu) > first);

        // The flag is OR-ed over every remark of checklist item 1, so it is true if any of them
        // carries the new aws id.
        boolean arrived = false;
        for (Remarks r : helper.getRemarksByChecklistItemId("1")) {
            arrived |= r.getAwsId().equals("1-after-first");
        }
        assertTrue(arrived);
        // The status set only on the device must survive the refresh, which shows that the refresh
        // did not replace the whole table.
        assertEquals("Local only", helper.getChecklistById("1").getStatus());
        assertEquals("Complete downloading data",
                String.valueOf(shadowOf(nm).getNotification(1000).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void menuShowsTheRefreshTimeOfTheLatestDownload() {
        MenuActivity menu = login("bob", "bob123");
        await("the module list", () -> menu.findViewById(R.id.listViewMenu) != null);
        // The menu's label must equal shown() of the stored refresh time, both after login and
        // after a refresh.
        assertEquals(shown(Function.readLastRefresh(menu)), text(menu, R.id.tvLastRefresh));

        // an older stored time, so that showing the previous download's time would be seen
        Function.writeLastRefresh(menu, Function.readLastRefresh(menu) - 3 * 3600000L);
        // The stored time is now 3 × 3600000 ms (3 hours) earlier, so the label would differ if it
        // still showed the previous download's time.
        long older = Function.readLastRefresh(menu);
        shadowOf(menu).clickMenuItem(R.id.action_refresh);
        await("the second download", () -> Function.readLastRefresh(menu) > older);
        await("the module list", () -> menu.findViewById(R.id.listViewMenu) != null);
        assertEquals(shown(Function.readLastRefresh(menu)), text(menu, R.id.tvLastRefresh));
    }

    @Test
    public void singleListDownloadsCloseTheirDialogAndCallBack() {
        MenuActivity menu = login("bob", "bob123");
        // A one-element array holds the count, because the lambda can only capture an effectively
        // final local. Each of the four downloads adds one when it calls back.
        int[] done = new int[1];
        Function.callbackAction counted = () -> done[0]++;
        Downloads.downloadUnit(menu, counted);
        Downloads.downloadEquipment(menu, counted);
        Downloads.downloadLocation(menu, counted);
        Downloads.downloadLevel(menu, counted);
        await("the four downloads", () -> done[0] == 4);
        // Every dialog shown during the four downloads must be closed once all four callbacks have
        // run.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void refreshTimeInTheHourAfterMidnightIsSentWithHour00() {
        MenuActivity menu = login("bob", "bob123");
        // The list is synchronized so that the request queue's listener adds and the test's reads
        // and clears go through one lock. It records the URL of every finished Volley request.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        VolleySingleton.getInstance(menu).getRequestQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 2);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // two hours earlier is 00:30 of the same day
        String since = "/" + Function.convertMilliSecondToAnyFormat(at.getTimeInMillis(), "yyyy-MM-dd") + "%2000:30:00";
        // a request push downloads the requests and tasks from the same time, then notifies
        Function.writeLastRefresh(menu, at.getTimeInMillis());
        // Delivers an "updateRequest" push straight to a freshly created service, with the stored
        // refresh time set to 02:30.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(Collections.singletonMap("data",
                "{\"type\":\"updateRequest\",\"request_id\":\"1002\",\"property\":\"1\",\"description\":\"Aircon not cold in unit #01-02\"}")));
        NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push's download ends by posting a notification, so the first notification marks its
        // end.
        await("the push's download", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // The message lists the recorded URLs if no request ends with the 00:30 time; "%20" is the
        // encoded space between date and time.
        assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.endsWith(since)));
        // Each of the three full-download entry points runs with the stored time reset to 02:30
        // and must send the same "since" time. Its end is detected when the stored time changes.
        for (Runnable download : new Runnable[] {() -> Downloads.downloadAllPopup(menu, null),
                () -> Downloads.downloadAllNotification(menu, null), () -> Downloads.downloadAllBackground(menu, null)}) {
            urls.clear();
            Function.writeLastRefresh(menu, at.getTimeInMillis());
            download.run();
            await("the download", () -> Function.readLastRefresh(menu) != at.getTimeInMillis());
            assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.endsWith(since)));
        }
    }

    /**
     * Builds the label text as "dd-MM-yyyy at kk:mm". The "kk" pattern counts hours 1 to 24, so
     * 14:07 reads "14:07" but 00:30 reads "24:30".
     */
    static String shown(long time) {
        return Function.convertMilliSecondToAnyFormat(time, "dd-MM-yyyy") + " at "
                + Function.convertMilliSecondToAnyFormat(time, "kk:mm");
    }
}
