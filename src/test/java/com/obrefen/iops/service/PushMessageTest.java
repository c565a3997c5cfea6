/*
 * Drives each push message type through MyFirebaseMessagingService and follows the result: a
 * notification, a download into the database, a dialog or a sign-out. push builds a fresh service
 * per message and hands it a RemoteMessage whose "data" entry is the JSON payload, and tap starts
 * LoginActivity with the notification's saved intent so the tests can follow the screen it routes
 * to. serverCreates posts a record to the backend with the signed-in user's bearer token before a
 * push names it, so the app's download finds it. The update tests count the "New version
 * available" dialogs each screen shows and check that every OK starts LoginActivity with NEW_TASK
 * and CLEAR_TASK.
 */
package com.obrefen.iops.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.activity.ChecklistItemLogActivity;
import com.obrefen.iops.activity.DailyChecklistActivity;
import com.obrefen.iops.activity.DailyChecklistItemActivity;
import com.obrefen.iops.activity.DailyChecklistItemLogActivity;
import com.obrefen.iops.activity.HandoverChecklistActivity;
import com.obrefen.iops.activity.HandoverChecklistDetailActivity;
import com.obrefen.iops.activity.HandoverSignatureActivity;
import com.obrefen.iops.activity.HandoverSignoffActivity;
import com.obrefen.iops.activity.ImageAttachmentActivity;
import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.activity.MenuActivity;
import com.obrefen.iops.activity.MenuJobActivity;
import com.obrefen.iops.activity.RequestActivity;
import com.obrefen.iops.activity.RequestLogActivity;
import com.obrefen.iops.activity.StaffDirectoryActivity;
import com.obrefen.iops.activity.TakeoverChecklistActivity;
import com.obrefen.iops.activity.TakeoverChecklistDetailActivity;
import com.obrefen.iops.activity.TakeoverSignatureActivity;
import com.obrefen.iops.activity.TakeoverSignoffActivity;
import com.obrefen.iops.activity.TaskActivity;
import com.obrefen.iops.activity.TaskLogActivity;
import com.obrefen.iops.activity.ToiletAlertActivity;
import com.obrefen.iops.activity.ToiletFeedbackActivity;
import com.obrefen.iops.activity.ToiletFeedbackHistoryActivity;
import com.obrefen.iops.activity.ToiletFeedbackItemsActivity;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.util.Function;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages (jobs 35-41): each is delivered as FCM would, to a MyFirebaseMessagingService
 * created by the host, and a notification is tapped by firing its saved intent at LoginActivity,
 * here as a fresh start of the login screen.
 */
public class PushMessageTest extends AppTestBase {

    /**
     * The Robolectric application; notifications, stored credentials and the database are all read
     * through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void toiletFeedbackDownloadsAndOpensTheLocationsOptions() throws Exception {
        login("alice", "alice123");
        // Emptying FEEDBACK first means the open count on the Wet Floor row can only come from the
        // download the push starts.
        db().delete("FEEDBACK", null, null);
        // The expected notification text joins short_code and locationName with " - ".
        push("{\"type\":\"toiletFeedback\",\"locationId\":\"2\",\"propertyId\":\"1\",\"locationName\":\"Male Toilet L1\",\"short_code\":\"HPM\"}");
        Notification n = awaitNotification();
        assertEquals("HPM - Male Toilet L1", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ToiletFeedbackItemsActivity items = next(tap(n), ToiletFeedbackItemsActivity.class);
        assertEquals("Male Toilet L1", text(items, R.id.tvHeaderName));
        View first = row((ListView) items.findViewById(R.id.listView), 0);
        assertEquals("Wet Floor", text(first, R.id.tvJobList));
        // the open "Wet Floor" feedback of this toilet came back with the download
        assertEquals("1", text(first, R.id.tvComplaintCount));
    }

    @Test
    public void newRequestDownloadsAndOpensTheRequestLog() throws Exception {
        login("alice", "alice123");
        // serverCreates returns the new record's id, which the payload then names as request_id.
        String id = serverCreates(R.string.REQUEST, "{\"contact_id\":\"1\",\"description\":\"Tap leaking in Male Toilet L1\","
                + "\"property\":\"1\",\"location\":\"2\",\"dept_in_charge\":\"Maintenance\",\"request_type\":\"Plumbing\",\"reason\":\"Breakdown\"}");
        push("{\"type\":\"newRequest\",\"request_id\":\"" + id + "\",\"property\":\"1\",\"description\":\"Tap leaking in Male Toilet L1\"}");
        Notification n = awaitNotification();
        // The double space between "request" and the description is part of the expected text.
        assertEquals("You have new request  Tap leaking in Male Toilet L1", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The request is in the local database before the tap, so it was downloaded when the
        // message arrived.
        assertNotNull(DatabaseHelper.getInstance(app).getRequestById(id));

        RequestLogActivity log = next(tap(n), RequestLogActivity.class);
        assertEquals("Tap leaking in Male Toilet L1", text(log, R.id.tvDetailDescription));
    }

    @Test
    public void requestMessageWithoutTheIRequestModuleGoesToTheMenu() throws Exception {
        login("alice", "alice123");
        // Deleting the iRequest module rows leaves the signed-in user without that module, so the
        // tap cannot open the request.
        db().delete("MOBILE_MODULE", "PROCESS_TYPE=?", new String[]{"iRequest"});
        push("{\"type\":\"updateRequest\",\"request_id\":\"1001\",\"property\":\"1\",\"description\":\"Water leak at lobby ceiling\"}");
        // The activity the login screen started shows where the tap routed.
        Intent started = shadowOf(tap(awaitNotification())).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("You have no permission to access iRequest module", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newTaskDownloadsAndOpensTheTaskLog() throws Exception {
        login("alice", "alice123");
        // The new task's id comes back from the server and is named in the payload as task_id,
        // beside its request 1001.
        String id = serverCreates(R.string.TASK, "{\"contact_id\":\"1\",\"request_id\":\"1001\",\"description\":\"Mop the lobby floor\","
                + "\"instructions\":\"Put up a wet floor sign\",\"name\":\"2\",\"property\":\"1\",\"priority\":\"Normal\",\"type\":\"Request\"}");
        push("{\"type\":\"newTask\",\"request_id\":\"1001\",\"property\":\"1\",\"description\":\"Mop the lobby floor\",\"task_id\":\"" + id + "\"}");
        Notification n = awaitNotification();
        assertEquals("You have new task  Mop the lobby floor", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        TaskLogActivity log = next(tap(n), TaskLogActivity.class);
        assertEquals("Mop the lobby floor", text(log, R.id.tvDetailDescription));
    }

    @Test
    public void revokeWithTheAppInFrontSignsOut() {
        login("alice", "alice123");
        push("{\"type\":\"revokeUser\"}");
        // With the app in front the revoke is handled at once: the notification is already posted,
        // so no wait is needed.
        Notification n = notifications().get(0);
        assertEquals("Your login id has been revoked by admin", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // readName and readID return empty strings once signed out.
        assertEquals("", Function.readName(app));
        assertEquals("", Function.readID(app));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is needed because the login screen is started from the application context
        // rather than from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertLoginForm(Robolectric.buildActivity(LoginActivity.class, started).setup().get());
    }

    @Test
    public void revokeInTheBackgroundSignsOutOnceAScreenIsInFront() {
        MenuActivity menu = login("alice", "alice123");
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing the menu puts the app in the background, where the revoke starts LogoutService
        // instead of signing out.
        host.callActivityOnPause(menu);
        push("{\"type\":\"revokeUser\"}");
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LogoutService.class.getName(), service.getComponent().getClassName());
        // The service is built from the intent that was started; after idling the user is still
        // signed in, because no screen is in front.
        LogoutService logout = Robolectric.buildService(LogoutService.class, service).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice Tan", Function.readName(app));

        // Resuming the menu brings a screen to the front, which lets the waiting sign-out go
        // ahead.
        host.callActivityOnResume(menu);
        await("the sign-out", () -> Function.readName(app).isEmpty());
        assertEquals("", Function.readID(app));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // stopped, so the next revoke creates it again
        assertTrue(shadowOf(logout).isStoppedBySelf());
    }

    @Test
    public void loggingInFromARequestNotificationOpensTheRequest() {
        login("alice", "alice123");
        // signed out, the credentials kept, as after a revoke
        Function.writeUsernamePassword(app, "alice", "", "alice123", "");
        // The extras a request notification carries: type "request", the request id and the
        // property id.
        Intent tapped = new Intent(app, LoginActivity.class).putExtra("type", "request")
                .putExtra("request_id", "1001").putExtra("property_id", "1");
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, tapped).setup().get();
        assertLoginForm(form);

        // Logging in reads these extras and opens request 1001 instead of the menu.
        click(form, R.id.btnLogin);
        await("the request to open", () -> shadowOf(form).peekNextStartedActivity() != null);
        RequestLogActivity log = next(form, RequestLogActivity.class);
        assertEquals("Water leak at lobby ceiling", text(log, R.id.tvDetailDescription));
    }

    @Test
    public void newMajorVersionAsksForTheUpdateInTheScreenInFront() {
        MenuActivity menu = login("alice", "alice123");
        // A new major version is shown as a dialog in the screen in front; the patch versions in a
        // later test produce a notification instead.
        push("{\"type\":\"updateversion\",\"version\":\"2.0.0\"}");
        await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version available", shadowOf(dialog).getTitle().toString());
        // OK signs out and starts login; idling lets that work run before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Function.readName(app));
        assertNewTask("the menu", shadowOf(menu).peekNextStartedActivity());
        assertLoginForm(next(menu, LoginActivity.class));
        // the property list's and the staff tab's own dialogs, under the menu's
        assertEquals(2, pressUpdateDialogs(menu));
    }

    /**
     * Every other screen with the update dialog, with the dialogs of its tabs: each OK opens login
     * in a new task in place of the old one.
     */
    @Test
    public void updateDialogOfEachScreenOpensLoginInANewTask() {
        // bob has one property: his menu shows its modules tab beside the staff tab
        MenuActivity menu = login("bob", "bob123");
        // A mandatory_update broadcast through LocalBroadcastManager shows the same dialogs
        // without a push.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("mandatory_update"));
        // Three dialogs on bob's menu: the menu's own, the modules tab's and the staff tab's.
        assertEquals(3, pressUpdateDialogs(menu));
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(menu);
        host.callActivityOnDestroy(menu);

        // Each row holds the screen class, the number of update dialogs it is expected to show,
        // then its intent extras as name and value pairs.
        Object[][] screens = {
                {HandoverChecklistActivity.class, 1, "id", "1", "propertyID", "1"},
                {HandoverChecklistDetailActivity.class, 3, "id", "1", "mmName", "Handover", "propertyId", "1"},
                {HandoverSignoffActivity.class, 1, "id", "1", "mmName", "Handover"},
                {HandoverSignatureActivity.class, 3, "id", "1"},
                {TakeoverChecklistActivity.class, 1, "id", "2", "propertyID", "1"},
                {TakeoverChecklistDetailActivity.class, 3, "id", "3", "mmName", "Takeover", "propertyId", "1"},
                {TakeoverSignoffActivity.class, 1, "id", "3", "mmName", "Takeover"},
                {TakeoverSignatureActivity.class, 5, "id", "3"},
                {ChecklistItemLogActivity.class, 1, "checklistItemId", "1", "propertyId", "1"},
                {ImageAttachmentActivity.class, 1, "checklistItemId", "1", "from", "gallery"},
                {DailyChecklistActivity.class, 1, "id", "4", "propertyID", "1"},
                {DailyChecklistItemActivity.class, 1, "id", "DC000001", "propertyID", "1"},
                {DailyChecklistItemLogActivity.class, 1, "dailyChecklistItemId", "DCI000002", "propertyID", "1"},
                {MenuJobActivity.class, 1, "propertyID", "1"},
                {StaffDirectoryActivity.class, 1},
                {RequestActivity.class, 1, "propertyID", "1"},
                {RequestLogActivity.class, 1, "requestId", "1001", "propertyID", "1"},
                {TaskActivity.class, 1, "propertyID", "1"},
                {TaskLogActivity.class, 1, "taskId", "2002", "requestId", "1002", "propertyId", "1"},
                {ToiletAlertActivity.class, 1, "propertyID", "1"},
                {ToiletFeedbackActivity.class, 1, "propertyID", "1"},
                {ToiletFeedbackItemsActivity.class, 1, "property_id", "1", "location_name", "Male Toilet L1", "location_id", "2"},
                {ToiletFeedbackHistoryActivity.class, 1, "locationID", "2", "optionID", "1", "description", "Wet Floor"},
        };
        for (Object[] s : screens) {
            // copyOfRange from index 2 to the end gives the extras as the String[] that start
            // takes.
            ActivityController<? extends Activity> c = start((Class<? extends Activity>) s[0], Arrays.copyOfRange(s, 2, s.length, String[].class));
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("mandatory_update"));
            // The class name is the failure message, so a wrong count names the screen.
            assertEquals(s[0].toString(), s[1], pressUpdateDialogs(c.get()));
            // Each screen is torn down before the next one starts, so one screen at a time answers
            // the broadcast.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void newPatchVersionSignsOutThroughANotification() {
        login("alice", "alice123");
        // 1.11.7 changes nothing: no notification is posted and the user stays signed in.
        push("{\"type\":\"updateversion\",\"version\":\"1.11.7\"}");
        assertTrue(notifications().isEmpty());
        assertEquals("Alice Tan", Function.readName(app));

        push("{\"type\":\"updateversion\",\"version\":\"1.11.8\"}");
        assertEquals("", Function.readName(app));
        Notification n = notifications().get(0);
        assertEquals("1.11.8", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent carries NEW_TASK, which an activity started from a notification needs.
        assertTrue((shadowOf(n.contentIntent).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertLoginForm(tap(n));
    }

    @Test
    public void backgroundSyncDownloadsEverythingWithoutAScreen() throws Exception {
        login("alice", "alice123");
        // The last refresh time before the push, compared later to see the background download
        // finish.
        long before = Function.readLastRefresh(app);
        String id = serverCreates(R.string.REQUEST, "{\"contact_id\":\"1\",\"description\":\"Escalator stopped\","
                + "\"property\":\"1\",\"location\":\"1\",\"dept_in_charge\":\"Maintenance\",\"request_type\":\"Electrical\",\"reason\":\"Breakdown\"}");
        push("{\"type\":\"updateOnAws\"}");
        // the refresh time is written only when the whole download chain has called back
        await("the background download", () -> Function.readLastRefresh(app) > before);
        assertEquals("Escalator stopped", DatabaseHelper.getInstance(app).getRequestById(id).getDescription());
        // The download chain also refilled the property table with both properties.
        assertEquals(2, DatabaseHelper.getInstance(app).getPropertyCount());
        // A background sync posts no notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void refreshedPushTokenIsSentWithTheNextLogin() throws Exception {
        // onTokenRefresh is called directly on a built service; the new token is kept by
        // SharedPrefManager until login sends it.
        Robolectric.buildService(FirebaseInstanceActivity.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, SharedPrefManager.getmInstance(app).getDeviceToken());

        login("alice", "alice123");
        // The backend records the device token against contact 1 when alice logs in.
        assertEquals(token, backend.deviceOf("1"));
    }

    // ------------------------------------------------------------------ helpers

    /** Delivers a data message as FCM does: {"data": "<payload>"} to a freshly created service. */
    private static void push(String payload) {
        // A new service for each message, as FCM would create it, so no state carries over between
        // pushes.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The payload is one JSON string under the "data" key, which the service parses.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", payload)));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification awaitNotification() {
        // Returns the first notification once any is posted; tests that push once rely on it being
        // theirs.
        await("a notification", () -> !notifications().isEmpty());
        return notifications().get(0);
    }

    /** Taps the notification: its intent starts LoginActivity, which routes the signed-in user. */
    private static LoginActivity tap(Notification n) {
        // setup runs create, start and resume, so the login screen routes as it would on a real
        // tap.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
    }

    /** The login screen is started in a new task that replaces the old one, so Back cannot return. */
    private static void assertNewTask(String screen, Intent login) {
        assertEquals(screen, LoginActivity.class.getName(), login.getComponent().getClassName());
        // Both flags must be set: the masked value has to equal the two flags combined.
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(screen, task, login.getFlags() & task);
    }

    /**
     * Presses OK on each update dialog still showing on the screen (its own and its tabs'), checks
     * the login each one opens, and gives their number.
     */
    private static int pressUpdateDialogs(Activity screen) {
        int n = 0;
        // Idles first so that dialogs shown by posted work are in the shown list.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The base context ties a dialog to this screen, skipping dialogs of screens shown
            // earlier, and the title picks out the update dialog.
            if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen
                    && "New version available".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Each OK must start one login, checked for NEW_TASK with CLEAR_TASK under the
                // screen's name.
                assertNewTask(screen.getClass().getSimpleName(), shadowOf(screen).getNextStartedActivity());
                n++;
            }
        }
        return n;
    }

    /** The login screen stays on its form: it opens nothing by itself. */
    private static void assertLoginForm(LoginActivity login) {
        // No started activity means the login screen did not route on its own.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }

    /** The server side (e.g. the web portal) creates a record, as happens before it pushes. */
    private String serverCreates(int endpoint, String json) throws Exception {
        // BASE_URL plus the endpoint resource gives the create URL, the same server the app
        // downloads from.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.BASE_URL) + app.getString(endpoint)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // readTokens holds tokens joined by "###"; the first one is sent as the bearer token.
        c.setRequestProperty("Authorization", "Bearer " + Function.readTokens(app).split("###")[0]);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        // The \A delimiter makes next() read the whole body in one piece; the new record's id is
        // at data.id.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getJSONObject("data").getString("id");
        }
    }
}
