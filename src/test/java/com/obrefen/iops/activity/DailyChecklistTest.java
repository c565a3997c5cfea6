/*
 * Exercises the daily check module under Robolectric: a property's list of current daily
 * checklists, one checklist's items with tick and cross buttons, and an item's log of remarks,
 * photos and raised requests. Each test logs in as alice, opens a screen with intent extras, acts
 * on its views, then checks the local database through the DatabaseHelper singleton and the test
 * backend's records, polling with await for anything sent over the network. A child activity is
 * reached through next or the shadow's started intent, and the opener is paused or stopped while
 * it runs, then resumed, as on a real return.
 */
package com.obrefen.iops.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.DailyChecklistItem;
import com.obrefen.iops.entity.Remarks;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19-21: the daily checklists of the "Daily Check" module, their items and item logs. */
public class DailyChecklistTest extends AppTestBase {

    /** Job 19: the property's current checklists, the header sorts, a row tap and a search. */
    @Test
    public void listsSortsSearchesAndOpensASingleMatch() {
        login("alice", "alice123");
        ActivityController<DailyChecklistActivity> c = start(DailyChecklistActivity.class, "propertyID", "1", "id", "4");
        DailyChecklistActivity list = c.get();
        ListView lv = (ListView) list.findViewById(R.id.listview);

        assertEquals("Daily Check", list.getTitle().toString());
        // a past checklist of the lobby is stored but not current, so it is not listed
        assertNotNull(DatabaseHelper.getInstance(list).getDailyChecklistById("DC000000"));
        // Air Handling Unit 1 is listed first and Main Lobby second; the stored past lobby
        // checklist is absent.
        assertEquals("[Air Handling Unit 1, Main Lobby]", rows(lv, R.id.tvLocation).toString());
        View lobby = lv.getAdapter().getView(1, null, lv);
        assertEquals("Full Day", text(lobby, R.id.tvSession));
        assertEquals("1 / 3", text(lobby, R.id.tvProgress));
        assertEquals("In-Progress", text(lobby, R.id.tvStatus));
        // With two rows nothing opens on its own, unlike the single-match search further down.
        assertNull("two checklists open none", shadowOf(list).getNextStartedActivity());

        click(list, R.id.tvLocation);
        // A before M, so this first tap on location sorts descending.
        assertEquals("[Main Lobby, Air Handling Unit 1]", rows(lv, R.id.tvLocation).toString());
        click(list, R.id.tvStatus);
        assertEquals("[Air Handling Unit 1, Main Lobby]", rows(lv, R.id.tvLocation).toString());
        click(list, R.id.tvLastModified);
        // Each header re-sorts the rows; after the last-modified tap, Main Lobby is first.
        assertEquals("[Main Lobby, Air Handling Unit 1]", rows(lv, R.id.tvLocation).toString());

        // After that sort row 1 is Air Handling Unit 1, whose checklist id is DC000002.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        assertEquals("DC000002", shadowOf(list).getNextStartedActivity().getStringExtra("id"));

        // back from that checklist, a search with a single match opens it and keeps the list
        c.pause().resume();
        ((SearchView) list.findViewById(R.id.searchView)).setQuery("lobby", true);
        // Opening the single match must leave the list running, filtered to that match.
        assertFalse(list.isFinishing());
        assertEquals("[Main Lobby]", rows(lv, R.id.tvLocation).toString());
        DailyChecklistItemActivity items = next(list, DailyChecklistItemActivity.class);
        assertEquals("Main Lobby", items.getTitle().toString());
    }

    /**
     * Job 20: a tick and a cross are stored and sent, the later session's item of the same master
     * item is reset with its remarks (this checklist's unit id stored as NULL, the later one's
     * empty), and the progress (also after a return), the last change and the checklist's status
     * follow. A tick still stores once a refresh has taken the checklist off the display.
     */
    @Test
    public void marksItemsCompletedAndIssued() throws Exception {
        login("alice", "alice123");
        ContentValues noUnit = new ContentValues();
        noUnit.putNull("UNIT_ID");
        // This checklist's unit id becomes SQL NULL while the later session's stays empty, so the
        // reset must match the two anyway.
        db().update("DAILY_CHECKLIST", noUnit, "AWS_ID=?", new String[]{"DC000002"});
        ActivityController<DailyChecklistItemActivity> c = items("DC000002");
        DailyChecklistItemActivity a = c.get();
        DatabaseHelper db = DatabaseHelper.getInstance(a);
        // DCI000011 is the later session's item of the same master item; it starts Completed with
        // one remark.
        assertEquals("Completed", db.getDailyChecklistItemById("DCI000011").getStatus());
        assertEquals(1, db.getRemarksCountByDailyChecklistItemId("DCI000011"));
        assertEquals("0%", text(a, R.id.tvCompleted));

        // Row 1 is DCI000008; the tick records alice's id 1 as person in charge.
        row(a, 1).findViewById(R.id.ivComplete).performClick();
        DailyChecklistItem item = db.getDailyChecklistItemById("DCI000008");
        assertEquals("Completed", item.getStatus());
        assertEquals("1", item.getPerson_in_charge_id());
        assertEquals("50%", text(a, R.id.tvCompleted));
        assertEquals("In-Progress", db.getDailyChecklistById("DC000002").getStatus());
        // The tick resets the later session's item to New and deletes its remark.
        assertEquals("New", db.getDailyChecklistItemById("DCI000011").getStatus());
        assertEquals(0, db.getRemarksCountByDailyChecklistItemId("DCI000011"));
        await("the tick and the status to be sent", () ->
                "Completed".equals(str(backend.record("daily_checklist_item", "aws_id", "DCI000008"), "status"))
                        && "In-Progress".equals(str(backend.record("daily_checklist", "aws_id", "DC000002"), "status")));
        assertEquals("1", str(backend.record("daily_checklist_item", "aws_id", "DCI000008"), "person_in_charge_id"));
        // leaving and coming back recomputes the header from the reloaded items
        c.pause().resume();
        assertEquals("50%", text(a, R.id.tvCompleted));
        assertTrue(text(a, R.id.tvLastModified).endsWith(" by Alice Tan"));

        row(a, 2).findViewById(R.id.ivNotComplete).performClick();
        assertEquals("Issued", db.getDailyChecklistItemById("DCI000009").getStatus());
        // A cross leaves the header at 50%, so Issued does not count as done.
        assertEquals("50%", text(a, R.id.tvCompleted));
        await("the cross to be sent", () ->
                "Issued".equals(str(backend.record("daily_checklist_item", "aws_id", "DCI000009"), "status")));

        ContentValues hidden = new ContentValues();
        // Takes the checklist off the display the way a refresh would, while the screen still
        // shows its rows.
        hidden.put("MOBILE_DISPLAY", "false");
        db().update("DAILY_CHECKLIST", hidden, "AWS_ID=?", new String[]{"DC000002"});
        row(a, 2).findViewById(R.id.ivComplete).performClick();
        assertEquals("Completed", db.getDailyChecklistItemById("DCI000009").getStatus());
    }

    /** Job 20: an NA item's buttons are disabled, so a tap changes nothing. */
    @Test
    public void naItemCannotBeChanged() throws Exception {
        login("alice", "alice123");
        DailyChecklistItemActivity a = items("DC000001").get();
        // Row 5 is the NA item DCI000006, whose buttons are disabled.
        View tick = row(a, 5).findViewById(R.id.ivComplete);
        assertFalse(tick.isEnabled());
        long t = SystemClock.uptimeMillis();
        // Real touch events rather than performClick, because performClick runs the listener even
        // on a disabled view.
        tick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tick.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs anything posted to the main looper before the status is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NA", DatabaseHelper.getInstance(a).getDailyChecklistItemById("DCI000006").getStatus());
    }

    /** Job 21: a text remark and a photo remark on a daily item are stored, sent and shown. */
    @Test
    public void addsTextAndPhotoRemarks() throws Exception {
        login("alice", "alice123");
        ActivityController<DailyChecklistItemLogActivity> c = log();
        DailyChecklistItemLogActivity log = c.get();
        ListView lvLog = (ListView) log.findViewById(R.id.lvLog);
        // The log of DCI000002 starts with one entry, and Send stays hidden until text is typed.
        assertEquals(1, lvLog.getAdapter().getCount());
        assertEquals(View.GONE, log.findViewById(R.id.tvSend).getVisibility());

        type(log, R.id.etMessage, "Mopped again at noon");
        click(log, R.id.tvSend);
        // Index 1 is the new remark, after the existing one.
        Remarks text = remarks(log).get(1);
        assertEquals("Mopped again at noon", text.getRemarks());
        assertEquals("Mopped again at noon", text(lvLog.getAdapter().getView(1, null, lvLog), R.id.tvRowMessage));
        // The remark's locally set aws id is the key the backend record is found by.
        await("the text remark to be sent", () -> backend.record("remark", "aws_id", text.getAwsId()) != null);
        assertEquals("DCI000002", str(backend.record("remark", "aws_id", text.getAwsId()), "daily_checklist_item_id"));

        click(log, R.id.ivCamera);
        ImageAttachmentActivity att = next(log, ImageAttachmentActivity.class);
        // The log is stopped while the attachment screen is in front, as Android would do.
        c.pause().stop();
        ShadowActivity.IntentForResult camera = shadowOf(att).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes image data to the EXTRA_OUTPUT uri before delivering RESULT_OK, so the screen
        // finds a picture to read.
        writeImage(att, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(att).receiveResult(camera.intent, Activity.RESULT_OK, null);
        type(att, R.id.etRemarks, "Wet patch by the door");
        ((Spinner) att.findViewById(R.id.spIssue)).setSelection(1);
        click(att, R.id.tvSend);
        assertTrue(att.isFinishing());
        // Back on the log, which then lists three entries.
        c.restart().resume();

        Remarks photo = remarks(log).get(2);
        assertEquals("Wet floor", photo.getType());
        assertFalse(photo.getImage().isEmpty());
        assertEquals(3, lvLog.getAdapter().getCount());
        assertEquals(View.VISIBLE, lvLog.getAdapter().getView(2, null, lvLog).findViewById(R.id.ivRowImage).getVisibility());
        await("the photo remark to be sent", () -> backend.record("remark", "aws_id", photo.getAwsId()) != null);
        JsonObject sent = backend.record("remark", "aws_id", photo.getAwsId());
        assertEquals("Wet patch by the door", str(sent, "remarks"));
        assertEquals("DCI000002", str(sent, "daily_checklist_item_id"));
        // The image travels in image_img as non-empty text.
        assertFalse(str(sent, "image_img").isEmpty());
    }

    /**
     * Job 21: "+" then the request tile raises a request from the item; without a description it
     * is refused, with one it is created and linked to the item by a system message.
     */
    @Test
    public void raisesARequestFromTheItem() {
        login("alice", "alice123");
        ActivityController<DailyChecklistItemLogActivity> c = log();
        DailyChecklistItemLogActivity log = c.get();
        click(log, R.id.ivAdd);
        // "+" shows the attachment panel; its request tile opens the request form.
        assertEquals(View.VISIBLE, log.findViewById(R.id.layoutAttachment).getVisibility());
        click(log, R.id.layoutRecord);
        RequestLogActivity req = next(log, RequestLogActivity.class);
        c.pause().stop();
        // The location joins the mall name and the item's location.
        assertEquals("Harbour Point Mall - Main Lobby", text(req, R.id.tvDetailLocation));

        click(req, R.id.tvSubmit);
        // Without a description the form shows an error on that field and stays open.
        assertEquals("You need to fill in description", error(req, R.id.tvDetailDescription));
        assertFalse(req.isFinishing());

        click(req, R.id.ivLoadDescription);
        input("Floor tiles cracked");
        click(req, R.id.ivLoadReqType);
        // First choice, which the sent record shows to be Plumbing.
        choose(0);
        click(req, R.id.tvSubmit);
        await("the request to be created", () -> backend.record("request", "description", "Floor tiles cracked") != null);
        JsonObject sent = backend.record("request", "description", "Floor tiles cracked");
        // The sent request refers to location and property by id.
        assertEquals("1", str(sent, "location"));
        assertEquals("1", str(sent, "property"));
        assertEquals("Maintenance", str(sent, "dept_in_charge"));
        assertEquals("Plumbing", str(sent, "request_type"));
        // The system message and the remark below must quote this id.
        String id = str(sent, "request_id");

        // Waits for the support AlertDialog confirming creation, showing, before pressing its
        // button.
        await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Confirming closes the form.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(req.isFinishing());
        c.restart().resume();

        Remarks link = remarks(log).get(1);
        // The link is stored as a remark pointing at the request.
        assertEquals("Request", link.getObject_type());
        assertEquals(id, link.getObject_id());
        ListView lvLog = (ListView) log.findViewById(R.id.lvLog);
        assertEquals("System Generated Message: Request " + id + " is created",
                text(lvLog.getAdapter().getView(1, null, lvLog), R.id.tvRowMessage));
        await("the link to be sent", () -> backend.record("remark", "aws_id", link.getAwsId()) != null);
        JsonObject remark = backend.record("remark", "aws_id", link.getAwsId());
        assertEquals("Request", str(remark, "object_type"));
        assertEquals("DCI000002", str(remark, "daily_checklist_item_id"));
        assertEquals(id, str(remark, "request_id"));
    }

    private ActivityController<DailyChecklistItemActivity> items(String awsId) {
        // Opens a daily checklist's items by its aws id, for property 1.
        return start(DailyChecklistItemActivity.class, "id", awsId, "propertyID", "1");
    }

    /** The log of "Floor is clean and dry" (DCI000002), opened from its row in the lobby checklist. */
    private ActivityController<DailyChecklistItemLogActivity> log() {
        DailyChecklistItemActivity a = items("DC000001").get();
        // Row 1 of checklist DC000001 holds DCI000002.
        row(a, 1).findViewById(R.id.layoutItem).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("DCI000002", started.getStringExtra("dailyChecklistItemId"));
        // Robolectric does not start the recorded intent, so the log activity is built from it
        // directly.
        return Robolectric.buildActivity(DailyChecklistItemLogActivity.class, started).setup();
    }

    private static List<Remarks> remarks(Activity a) {
        // Read again from the database on each call, so it reflects the latest writes.
        return DatabaseHelper.getInstance(a).getRemarksByDailyChecklistItemId("DCI000002");
    }
}
