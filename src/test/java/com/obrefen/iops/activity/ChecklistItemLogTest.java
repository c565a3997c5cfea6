/*
 * Drives the checklist item log against the backend, starting each test already logged in. The
 * static helpers are meant to be called in order: openLog taps a detail row and returns the log's
 * controller, attach sends the log to the background and opens the attachment screen, and send
 * finishes that screen and brings the log back. sent checks the local database and then waits for
 * the backend to hold the remark. Each result is checked in three places: the stored Remarks, the
 * backend's remark record and the log's rows.
 */
package com.obrefen.iops.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Remarks;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 and 13: a checklist item's log (ChecklistItemLogActivity), opened from a row's chat
 * area, with text remarks and photo remarks (ImageAttachmentActivity, camera or gallery).
 */
public class ChecklistItemLogTest extends AppTestBase {

    /**
     * Fetched with the menu returned by login, which is the helper the app stores remarks through.
     */
    DatabaseHelper db;

    @Before
    public void logIn() throws Exception {
        // Runs before every test; login returns only after the menu's first download is done.
        db = DatabaseHelper.getInstance(login("alice", "alice123"));
    }

    /** Opens the log of the detail screen's row at position from its chat area. */
    static ActivityController<ChecklistItemLogActivity> openLog(Activity detail, int position) {
        // Clicking the chat area starts the log, and open builds that started intent; the row must
        // exist at position.
        row(detail, position).findViewById(R.id.layoutChatting).performClick();
        return open(detail, ChecklistItemLogActivity.class);
    }

    /** Taps id on the log, which goes to the background, and returns the attachment screen. */
    static ImageAttachmentActivity attach(ActivityController<ChecklistItemLogActivity> log, int id) {
        click(log.get(), id);
        // Paused and stopped as when another screen covers it, so that send can later restart and
        // resume it.
        log.pause().stop();
        return next(log.get(), ImageAttachmentActivity.class);
    }

    /** Sends the picked image and returns to the log. */
    static void send(ImageAttachmentActivity att, ActivityController<ChecklistItemLogActivity> log) {
        // A preview drawable shows that the camera or gallery result was read before Send is
        // pressed.
        assertNotNull(((ImageView) att.findViewById(R.id.ivPreview)).getDrawable());
        click(att, R.id.tvSend);
        assertTrue(att.isFinishing());
        // Restart and resume take the log through the lifecycle it goes through when the
        // attachment screen closes, before its rows are checked.
        log.restart().resume();
    }

    static ListView logList(Activity log) {
        ListView lv = log.findViewById(R.id.lvLog);
        // Lays out the rows, so getChildAt returns views.
        shadowOf(lv).populateItems();
        return lv;
    }

    /** The item's newest stored remark, once the backend holds it. */
    Remarks sent(String checklistItemId, int count) {
        // count is the expected number of stored remarks for the item, with the newest last. For
        // example, sent("2", 2) expects the one entry already there plus the new one, and returns
        // index 1.
        List<Remarks> stored = db.getRemarksByChecklistItemId(checklistItemId);
        assertEquals(count, stored.size());
        Remarks r = stored.get(count - 1);
        // Sending runs in the background, so this polls the backend by aws_id rather than checking
        // once.
        await("remark " + r.getAwsId(), () -> backend.record("remark", "aws_id", r.getAwsId()) != null);
        return r;
    }

    /** Job 12: a text remark with an issue is stored, sent and shown; Send shows only with text. */
    @Test
    public void textRemarkIsStoredSentAndShown() {
        HandoverChecklistDetailActivity detail = handover("1");
        // Row 1 shows one remark beforehand, and its log opens with that single entry.
        assertEquals("1", text(row(detail, 1), R.id.tvRemark));
        ChecklistItemLogActivity log = openLog(detail, 1).get();
        assertEquals("Ceiling boards-Cracked", text(log, R.id.tvTitle));
        assertEquals(1, logList(log).getCount());
        // Send stays hidden until the message box has text.
        assertEquals(View.GONE, log.findViewById(R.id.tvSend).getVisibility());

        type(log, R.id.etMessage, "Stain on board 3");
        assertEquals(View.VISIBLE, log.findViewById(R.id.tvSend).getVisibility());
        click(log, R.id.layoutIssue);
        ListView issues = log.findViewById(R.id.lvIssue);
        assertEquals(View.VISIBLE, issues.getVisibility());
        // A null view with position 1 picks the second issue directly; the issue label must then
        // read Stain.
        issues.performItemClick(null, 1, 1);
        assertEquals("Stain", text(log, R.id.tvIssue));
        click(log, R.id.tvSend);

        Remarks r = sent("2", 2);
        assertEquals("Stain on board 3", r.getRemarks());
        assertEquals("Stain", r.getType());
        JsonObject s = backend.record("remark", "aws_id", r.getAwsId());
        assertEquals("Stain on board 3", s.get("remarks").getAsString());
        assertEquals("Stain", s.get("type").getAsString());
        assertEquals("2", s.get("checklist_item_id").getAsString());
        assertEquals("1", s.get("pic_id").getAsString());

        View shown = logList(log).getChildAt(1);
        assertEquals("Stain on board 3", text(shown, R.id.tvRowMessage));
        assertEquals("Stain", text(shown, R.id.tvRowIssue));
        // After sending, the form resets: the message is empty and the issue label shows its
        // prompt again.
        assertEquals("", text(log, R.id.etMessage));
        assertEquals("Select an Issue", text(log, R.id.tvIssue));
    }

    /**
     * Job 12: the log lists the requests raised from the item and an entry linked to a task; a
     * request row reused for another request shows and opens that one.
     */
    @Test
    public void logListsLinkedRequestsAndEntries() {
        ChecklistItemLogActivity log = openLog(handover("2"), 2).get();
        ListView lv = logList(log);
        // Order as the list shows it: request 1004, then 1003, then the entry linked to a task.
        assertEquals(asList("System Generated Message: Request 1004 is created",
                "System Generated Message: Request 1003 is created", "Tube replaced under task 2003"),
                rows(lv, R.id.tvRowMessage));
        // Passing row 0's view as convertView makes the adapter reuse it for position 1. This
        // checks that both the text and the click target are rebound.
        View reused = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
        assertEquals("System Generated Message: Request 1003 is created", text(reused, R.id.tvRowMessage));
        reused.findViewById(R.id.layoutMessage).performClick();
        // The click must open the reused row's request, not row 0's.
        assertEquals("1003", shadowOf(log).getNextStartedActivity().getStringExtra("requestId"));
    }

    /**
     * Job 13, camera (takeover row, "+" panel): the typed text and issue go along; the photo is
     * stored, sent and shown in the log.
     */
    @Test
    public void cameraPhotoRemarkIsStoredSentAndShown() throws Exception {
        ActivityController<ChecklistItemLogActivity> log = openLog(takeover("3"), 1);
        click(log.get(), R.id.layoutIssue);
        ((ListView) log.get().findViewById(R.id.lvIssue)).performItemClick(null, 1, 1);
        type(log.get(), R.id.etMessage, "Card reader cracked");
        // ivAdd opens the plus panel, which holds the photo option tapped next.
        click(log.get(), R.id.ivAdd);
        ImageAttachmentActivity att = attach(log, R.id.layoutPhoto);

        // The attachment screen starts the camera for a result with an EXTRA_OUTPUT uri. No camera
        // runs, so the test writes the JPEG to that uri itself.
        IntentForResult camera = shadowOf(att).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writeImage(att, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The result data is null, as with a camera that wrote to EXTRA_OUTPUT, so the screen has
        // to read the file at that uri.
        shadowOf(att).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The text and issue chosen in the log were carried over to the attachment screen.
        assertEquals("Card reader cracked", text(att, R.id.etRemarks));
        assertEquals("Damaged", ((Spinner) att.findViewById(R.id.spIssue)).getSelectedItem());
        send(att, log);

        // The takeover row opened above has no earlier remarks, so the new one is the only one
        // stored.
        Remarks r = sent("9", 1);
        assertEquals("Damaged", r.getType());
        JsonObject s = backend.record("remark", "aws_id", r.getAwsId());
        assertEquals("Card reader cracked", s.get("remarks").getAsString());
        // Only checks that image data reached the backend, not its content.
        assertFalse(s.get("image_img").getAsString().isEmpty());
        View shown = logList(log.get()).getChildAt(0);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ivRowImage).getVisibility());
        assertNotNull(((ImageView) shown.findViewById(R.id.ivRowImage)).getDrawable());
        assertEquals("Damaged", text(shown, R.id.tvRowIssue));
    }

    /** Job 13, gallery (handover row, inline icon): the picked image is stored, sent and shown. */
    @Test
    public void galleryPhotoRemarkIsStoredSentAndShown() throws Exception {
        ActivityController<ChecklistItemLogActivity> log = openLog(handover("1"), 0);
        ImageAttachmentActivity att = attach(log, R.id.ivGallery);

        IntentForResult gallery = shadowOf(att).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A gallery pick returns its image as the result's data uri; a file in the cache directory
        // serves as the picked image.
        Uri picked = Uri.fromFile(new File(att.getCacheDir(), "picked.jpg"));
        writeImage(att, picked);
        shadowOf(att).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        send(att, log);

        Remarks r = sent("1", 1);
        assertFalse(r.getImage().isEmpty());
        assertFalse(backend.record("remark", "aws_id", r.getAwsId()).get("image_img").getAsString().isEmpty());
        View shown = logList(log.get()).getChildAt(0);
        assertNotNull(((ImageView) shown.findViewById(R.id.ivRowImage)).getDrawable());
    }

    /** Job 13: a cancelled camera closes the attachment screen and adds nothing. */
    @Test
    public void cancelledCameraAddsNothing() {
        ActivityController<ChecklistItemLogActivity> log = openLog(handover("1"), 0);
        ImageAttachmentActivity att = attach(log, R.id.ivCamera);
        IntentForResult camera = shadowOf(att).getNextStartedActivityForResult();
        // A cancelled capture must finish the attachment screen and store nothing for the item.
        shadowOf(att).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(att.isFinishing());
        assertTrue(db.getRemarksByChecklistItemId("1").isEmpty());
    }
}
