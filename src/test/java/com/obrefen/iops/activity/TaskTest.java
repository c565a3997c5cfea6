/*
 * Tests of the iTask module for property 1, run against a fake backend with fixed data: tasks 2001
 * and 2003 are Bob's and 2002 is Alice's. The tests open the task list, a request's tasks and a
 * task's log, then change fields through small input, pick and choose dialogs and the date picker.
 * Each change is checked twice: in the local database through DatabaseHelper and in the backend's
 * record, which is awaited because uploads finish after the click. task and remarks fix the
 * request, property and task IDs the tests share.
 */
package com.obrefen.iops.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.gson.JsonObject;
import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Remarks;
import com.obrefen.iops.entity.Task;
import com.obrefen.iops.util.Function;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 27-31: the iTask list, creating a task for a request, updating a task as its action taker
 * or as anyone else, and its chat. Task 2002 is Alice's (action taker), 2001 and 2003 are Bob's.
 */
public class TaskTest extends AppTestBase {

    /**
     * Job 27: the iTask module lists the property's tasks, sorts and searches them, and a row opens
     * its log; a request's task icon lists that request's tasks, and Back returns to the requests.
     */
    @Test
    public void listsSortsSearchesAndOpensTasks() {
        login("alice", "alice123");
        TaskActivity list = start(TaskActivity.class, "propertyID", "1").get();
        RecyclerView rv = list.findViewById(R.id.taskListRecycler);
        // Without any sorting the tasks are listed newest ID first.
        assertEquals(asList("[2003]", "[2002]", "[2001]"), column(rv, R.id.tvID));
        assertEquals(asList("Bob Lim", "Alice Tan", "Bob Lim"), column(rv, R.id.actionTaker));
        // In the module's list the new-task button is hidden, since it is not opened from a
        // request.
        assertEquals(View.GONE, list.findViewById(R.id.layoutNewTask).getVisibility());
        // Each header click switches the sort order: the first sorts by description one way, the
        // second reverses it.
        click(list, R.id.tvDescription);
        assertEquals(asList("[2002]", "[2001]", "[2003]"), column(rv, R.id.tvID));
        click(list, R.id.tvDescription);
        assertEquals(asList("[2003]", "[2001]", "[2002]"), column(rv, R.id.tvID));
        click(list, R.id.tvStatus);
        // Two clicks on the status header leave the order 2002, 2001, 2003.
        click(list, R.id.tvStatus);
        assertEquals(asList("[2002]", "[2001]", "[2003]"), column(rv, R.id.tvID));
        click(list, R.id.tvActionTaker);
        assertEquals(asList("Bob Lim", "Bob Lim", "Alice Tan"), column(rv, R.id.actionTaker));
        SearchView search = list.findViewById(R.id.searchViewTask);
        // The search matches descriptions; "relay" leaves only one task, and the row that is then
        // tapped opens its log.
        search.setQuery("relay", false);
        assertEquals(asList("Replace AHU compressor relay"), column(rv, R.id.taskdesc));
        row(rv, 0).performClick();
        TaskLogActivity log = next(list, TaskLogActivity.class);
        assertEquals("Replace AHU compressor relay", text(log, R.id.tvDetailDescription));
        // Clearing the query brings all three tasks back.
        search.setQuery("", false);
        assertEquals(3, column(rv, R.id.tvID).size());

        // A request with no tasks: the headers sort the empty list.
        TaskActivity none = start(TaskActivity.class, "propertyID", "1", "id", "1001", "taskVisible", "false").get();
        click(none, R.id.tvDescription);
        click(none, R.id.tvStatus);
        assertEquals(View.VISIBLE, none.findViewById(R.id.emptyText).getVisibility());

        RequestActivity requests = start(RequestActivity.class, "propertyID", "1").get();
        // Row 1 of the requests is request 1002, whose task icon lists only its own tasks, 2002
        // and 2001.
        row((RecyclerView) requests.findViewById(R.id.rcView), 1).findViewById(R.id.ivTask).performClick();
        TaskActivity tasks = next(requests, TaskActivity.class);
        assertEquals(asList("[2002]", "[2001]"), column(tasks.findViewById(R.id.taskListRecycler), R.id.tvID));
        // Alice is not this request's PIC, so she cannot create tasks here.
        assertEquals(View.GONE, tasks.findViewById(R.id.layoutNewTask).getVisibility());
        tasks.onBackPressed();
        // Back from a request's task list leads back to the request screen.
        next(tasks, RequestActivity.class);
    }

    /** Job 28: the request's PIC opens its tasks, and creates one with every field. */
    @Test
    public void createsATaskForARequest() {
        login("bob", "bob123");
        RequestActivity requests = start(RequestActivity.class, "propertyID", "1").get();
        row((RecyclerView) requests.findViewById(R.id.rcView), 1).findViewById(R.id.ivTask).performClick();
        TaskActivity tasks = next(requests, TaskActivity.class);
        // Bob, the request's PIC, sees the new-task button that alice does not.
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.layoutNewTask).getVisibility());
        click(tasks, R.id.layoutNewTask);
        TaskLogActivity log = next(tasks, TaskLogActivity.class);
        assertEquals("Bob Lim", text(log, R.id.tvDetailCreatedBy));
        click(log, R.id.ivLoadDescription);
        input("Test the new relay");
        click(log, R.id.ivLoadInstructions);
        input("Run the AHU for an hour");
        // Date picker months count from 0, so month 0 is January and the due date becomes
        // 2030-01-15.
        setDate(log, 2030, 0, 15);
        click(log, R.id.ivLoadPIC);
        pick("Alice");
        assertEquals("Alice Tan", text(log, R.id.tvDetailPIC));

        click(log, R.id.tvSubmit);
        // The confirmation comes after the upload, so the test waits for its message.
        await("the confirmation", () -> "Your task has been submitted".equals(message()));
        JsonObject sent = backend.record("task", "description", "Test the new relay");
        assertEquals("1002", str(sent, "request_id"));
        assertEquals("Run the AHU for an hour", str(sent, "instructions"));
        // The "name" field holds the chosen PIC's ID, "1" for alice, and created_by holds bob's
        // "2".
        assertEquals("1", str(sent, "name"));
        assertEquals("1", str(sent, "property"));
        assertEquals("2", str(sent, "created_by"));
        assertTrue(str(sent, "due_date").startsWith("2030-01-15"));
        // The local task is found through the task_id the backend assigned; a new task starts as
        // "New".
        Task stored = DatabaseHelper.getInstance(log).getTaskById(str(sent, "task_id"));
        assertEquals("Test the new relay", stored.getDescription());
        assertEquals("New", stored.getStatus());
        // The confirmation's positive button closes the log.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(log.isFinishing());
    }

    /** Job 29: the action taker adds action remarks and completes the task. */
    @Test
    public void actionTakerCompletesATask() {
        login("alice", "alice123");
        TaskLogActivity log = task("2002");
        // As action taker on 2002, alice may write action remarks but not change the description.
        assertEquals(View.VISIBLE, log.findViewById(R.id.ivLoadRemarksTask).getVisibility());
        assertEquals(View.INVISIBLE, log.findViewById(R.id.ivLoadDescription).getVisibility());
        click(log, R.id.ivLoadRemarksTask);
        input("Store manager agreed to Friday");
        click(log, R.id.ivLoadStatusTask);
        // Option 1 of the action taker's status list is Completed.
        choose(1);
        click(log, R.id.tvSubmit);
        assertTrue(log.isFinishing());

        Task stored = DatabaseHelper.getInstance(log).getTaskById("2002");
        assertEquals("Completed", stored.getStatus());
        assertEquals("Store manager agreed to Friday", stored.getAction_remarks());
        // Waits until the backend's task 2002 shows Completed before reading the remarks sent with
        // it.
        awaitSent("task", "task_id", "2002", "status", "Completed");
        assertEquals("Store manager agreed to Friday", str(backend.record("task", "task_id", "2002"), "action_remarks"));
    }

    /** Job 29: Completed without action remarks is refused. */
    @Test
    public void completingATaskNeedsActionRemarks() {
        login("alice", "alice123");
        TaskLogActivity log = task("2002");
        click(log, R.id.ivLoadStatusTask);
        choose(1);
        click(log, R.id.tvSubmit);
        // Completed without action remarks puts an error on the remarks field and keeps the screen
        // open.
        assertEquals("You need to fill this", error(log, R.id.tvDetailActionRemarksTask));
        assertFalse(log.isFinishing());
    }

    /** Job 30: someone other than the action taker edits every field and closes the task. */
    @Test
    public void otherUserEditsAndClosesATask() {
        login("alice", "alice123");
        TaskLogActivity log = task("2001");
        // On 2001 alice is not the action taker, so she cannot write action remarks.
        assertEquals(View.INVISIBLE, log.findViewById(R.id.ivLoadRemarksTask).getVisibility());
        // A new assignment alone is a change: Back asks to save, and Cancel stays.
        click(log, R.id.ivLoadPIC);
        // Picking a PIC alone counts as a change, so Back asks whether to save first.
        pick("Alice");
        click(log, R.id.ivBack);
        assertEquals("Do you want to save changes before you go back?", message());
        // The neutral button cancels the question and leaves the log open with the change kept.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(log.isFinishing());
        click(log, R.id.ivLoadDescription);
        input("Replace AHU relay and fuse");
        click(log, R.id.ivLoadInstructions);
        input("Isolate power first");
        // Month 2 is March, so the due date becomes 2030-03-01.
        setDate(log, 2030, 2, 1);
        click(log, R.id.ivLoadPIC);
        pick("Alice");
        click(log, R.id.ivLoadStatusTask);
        // For someone other than the action taker, option 1 of the status list is Closed.
        choose(1);
        click(log, R.id.tvSubmit);
        assertTrue(log.isFinishing());

        Task stored = DatabaseHelper.getInstance(log).getTaskById("2001");
        assertEquals("Closed", stored.getStatus());
        assertEquals("1", stored.getName());
        assertEquals("Replace AHU relay and fuse", stored.getDescription());
        // The due date is stored as milliseconds and formatted back to a date to compare.
        assertEquals("2030-03-01", Function.convertMilliSecondToAnyFormat(Long.parseLong(stored.getDue_date()), "yyyy-MM-dd"));
        awaitSent("task", "task_id", "2001", "status", "Closed");
        JsonObject sent = backend.record("task", "task_id", "2001");
        assertEquals("1", str(sent, "name"));
        assertEquals("Replace AHU relay and fuse", str(sent, "description"));
        assertEquals("Isolate power first", str(sent, "instructions"));
        assertTrue(str(sent, "due_date").startsWith("2030-03-01"));
    }

    /** Job 31: a text remark and a gallery photo remark are stored, sent and shown; a pending edit survives the photo. */
    @Test
    public void chatsWithTextAndPhoto() throws Exception {
        login("alice", "alice123");
        // The controller is kept so the log can be paused and resumed around the photo screen.
        ActivityController<TaskLogActivity> c = start(TaskLogActivity.class,
                "taskId", "2002", "requestId", "1002", "propertyId", "1");
        TaskLogActivity log = c.get();
        ListView lvLog = log.findViewById(R.id.lvLog);
        // Task 2002 starts with no remarks in its log.
        assertEquals(0, lvLog.getAdapter().getCount());

        type(log, R.id.etMessage, "Calling the tenant now");
        click(log, R.id.tvSend);
        // The sent text is stored as the first local remark of the task, and its aws_id is used to
        // find it on the backend.
        Remarks text = remarks(log).get(0);
        assertEquals("Calling the tenant now", text(lvLog.getAdapter().getView(0, null, lvLog), R.id.tvRowMessage));
        await("the text remark to be sent", () -> backend.record("remark", "aws_id", text.getAwsId()) != null);
        assertEquals("2002", str(backend.record("remark", "aws_id", text.getAwsId()), "task_id"));

        // A pending action remark is typed now and is not submitted until the end, after the photo
        // remark.
        click(log, R.id.ivLoadRemarksTask);
        input("Tenant informed by phone");
        click(log, R.id.ivGallery);
        ImageAttachmentRequestActivity att = next(log, ImageAttachmentRequestActivity.class);
        // The log is paused and stopped, as it would be while the attachment screen covers it.
        c.pause().stop();
        ShadowActivity.IntentForResult gallery = shadowOf(att).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A file in the attachment screen's cache stands in for the picked gallery image;
        // writeImage fills it before the result points at it.
        Uri image = Uri.fromFile(new File(att.getCacheDir(), "picked.jpg"));
        writeImage(att, image);
        shadowOf(att).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
        type(att, R.id.etRemarks, "Notice posted at the shop");
        click(att, R.id.tvSend);
        assertTrue(att.isFinishing());
        // Coming back to the log must show the new photo remark without losing the pending edit.
        c.restart().resume();

        Remarks photo = remarks(log).get(1);
        // The second remark carries image data, and its row shows the image view.
        assertFalse(photo.getImage().isEmpty());
        assertEquals(2, lvLog.getAdapter().getCount());
        assertEquals(View.VISIBLE, lvLog.getAdapter().getView(1, null, lvLog).findViewById(R.id.ivRowImage).getVisibility());
        await("the photo remark to be sent", () -> backend.record("remark", "aws_id", photo.getAwsId()) != null);
        JsonObject sent = backend.record("remark", "aws_id", photo.getAwsId());
        assertEquals("Notice posted at the shop", str(sent, "remarks"));
        assertEquals("2002", str(sent, "task_id"));
        // The backend receives the caption as "remarks" and a non-empty "image_img".
        assertFalse(str(sent, "image_img").isEmpty());

        // The edit made before the photo is still there to submit.
        click(log, R.id.tvSubmit);
        // Submitting stores the action remark typed before the photo was taken.
        assertEquals("Tenant informed by phone", DatabaseHelper.getInstance(log).getTaskById("2002").getAction_remarks());
    }

    /** The task's log, opened as its row in the task list opens it. */
    static TaskLogActivity task(String taskId) {
        // Always request 1002 of property 1, which holds tasks 2001 and 2002.
        return start(TaskLogActivity.class, "taskId", taskId, "requestId", "1002", "propertyId", "1").get();
    }

    static List<Remarks> remarks(Activity a) {
        // Always task 2002's remarks, the only task whose chat the tests use.
        return DatabaseHelper.getInstance(a).getRemarksByTaskId("2002");
    }

    /** Picks the due date in the date picker. */
    static void setDate(Activity log, int year, int month, int day) {
        click(log, R.id.ivLoadDueDate);
        // The due-date icon opens a DatePickerDialog; the date is set on it directly, and then its
        // positive button confirms the choice.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
