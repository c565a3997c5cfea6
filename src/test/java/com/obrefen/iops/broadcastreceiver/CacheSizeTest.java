/*
 * Checks the cache size warning from two triggers: the repeating alarm that login schedules, and a
 * menu refresh. Both tests sign in through the shared base, then wait for the notification with a
 * fixed id and check its two actions in a fixed order, Clear first and Dismiss second, which later
 * steps fire by index. Dismiss only removes the notification, while Clear also deletes rows marked
 * as past or hidden, which the second test checks with direct row counts on the database.
 */
package com.obrefen.iops.broadcastreceiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.activity.MenuActivity;
import com.obrefen.iops.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 42: the daily alarm and the end of a download check the cache size; past the "Cache Size"
 * key value the warning offers "Clear" and "Dismiss".
 */
public class CacheSizeTest extends AppTestBase {

    @Test
    public void dailyAlarmWarnsAndDismissCancels() throws Exception {
        MenuActivity menu = login("alice", "alice123");
        // peekNextScheduledAlarm gives the alarm due soonest, so the checks below assume the cache
        // check is the next alarm that login scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day between repeats; the L keeps the product a
        // long.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(DatabaseSizeCheckingBroadcast.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the PendingIntent delivers the broadcast directly, as if the alarm had fired.
        alarm.operation.send();
        Notification warning = warning(menu);
        assertEquals("iOPS Cache Size", warning.extras.getString(Notification.EXTRA_TITLE));

        // actions[1] is Dismiss, as warning checks; idling the main looper lets the receiver's
        // work run before the notification is checked as gone.
        warning.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications(menu).getNotification(DatabaseSizeCheckingBroadcast.NOTIFICATION_ID));
    }

    @Test
    public void downloadEndWarnsAndClearRemovesFlaggedRows() throws Exception {
        MenuActivity menu = login("alice", "alice123");
        // No warning exists before the refresh, so the one awaited next comes from the end of the
        // download.
        assertNull(notifications(menu).getNotification(DatabaseSizeCheckingBroadcast.NOTIFICATION_ID));
        shadowOf(menu).clickMenuItem(R.id.action_refresh);
        Notification warning = warning(menu);

        // Yesterday's daily checklist, and a checklist the server no longer shows on mobile.
        SQLiteDatabase db = DatabaseHelper.getInstance(menu).getWritableDatabase();
        // END_DATE becomes now minus one day in epoch ms, making DC000001 a past daily checklist;
        // DC000002 keeps its date and stays as the control row.
        db.execSQL("update DAILY_CHECKLIST set END_DATE=? where AWS_ID=?",
                new Object[]{System.currentTimeMillis() - 24 * 60 * 60 * 1000L, "DC000001"});
        // MOBILE_DISPLAY is stored as the text "false"; checklist 1 is left unchanged for
        // comparison.
        db.execSQL("update CHECKLIST set MOBILE_DISPLAY=? where ID=?", new Object[]{"false", "5"});

        // actions[0] is Clear; the rows were changed after the warning appeared, so Clear reads
        // the tables as they are when it runs.
        warning.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Each changed row is gone and its unchanged neighbour stays, so Clear deletes by these
        // markers rather than emptying the tables.
        assertEquals(0, count(db, "DAILY_CHECKLIST", "AWS_ID", "DC000001"));
        assertEquals(1, count(db, "DAILY_CHECKLIST", "AWS_ID", "DC000002"));
        assertEquals(0, count(db, "CHECKLIST", "ID", "5"));
        assertEquals(1, count(db, "CHECKLIST", "ID", "1"));
        assertNull(notifications(menu).getNotification(DatabaseSizeCheckingBroadcast.NOTIFICATION_ID));
    }

    /**
     * Polls until the notification is posted, then asserts the action order that both tests rely
     * on when they fire actions by index.
     */
    private static Notification warning(Context c) {
        await("the cache size warning",
                () -> notifications(c).getNotification(DatabaseSizeCheckingBroadcast.NOTIFICATION_ID) != null);
        Notification n = notifications(c).getNotification(DatabaseSizeCheckingBroadcast.NOTIFICATION_ID);
        assertEquals("Clear", n.actions[0].title.toString());
        assertEquals("Dismiss", n.actions[1].title.toString());
        return n;
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications(Context c) {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * queryNumEntries counts rows matching key=?; the value is bound as an argument while the
     * column name is concatenated in.
     */
    private static long count(SQLiteDatabase db, String table, String key, String value) {
        return DatabaseUtils.queryNumEntries(db, table, key + "=?", new String[]{value});
    }
}
