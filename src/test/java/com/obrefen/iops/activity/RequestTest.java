/*
 * Robolectric tests of the iRequest flow across RequestActivity (the list), RequestLogActivity
 * (create, update and chat) and ImageAttachmentRequestActivity (photo remarks). Each test logs in
 * as one of two users and drives the screens through the base class's click, pick, choose and
 * input helpers. It then checks the result in three places: the views, the local database read
 * through DatabaseHelper, and the backend's records. Whether a field is editable and what a status
 * choice means depend on who is logged in. The chat and remarks helpers at the end open a row's
 * log and read its stored remarks.
 */
package com.obrefen.iops.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.gson.JsonObject;
import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.adapter.RequestRecyclerAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Remarks;
import com.obrefen.iops.entity.Request;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 22-26: the iRequest list and its archive search, creating a request, updating it as its
 * requester or as its person in charge / team member, and its chat. Alice is the requester of the
 * seed's requests; Bob is their person in charge (1002-1004) and a member of their team.
 */
public class RequestTest extends AppTestBase {

    /** Job 22: rows, search on submit, header sort, then the archive switch searches the server. */
    @Test
    public void listsSearchesSortsAndSearchesTheArchive() {
        login("alice", "alice123");
        RequestActivity list = start(RequestActivity.class, "propertyID", "1").get();
        RecyclerView rv = list.findViewById(R.id.rcView);
        // Rows start in request-id order, 1001 to 1004. Each id is shown in brackets, and the PIC
        // reads "None" when a request has no person in charge.
        assertEquals(asList("[1001]", "[1002]", "[1003]", "[1004]"), column(rv, R.id.tvID));
        assertEquals("Water leak at lobby ceiling", text(row(rv, 0), R.id.tvDescription));
        assertEquals("None", text(row(rv, 0), R.id.tvPIC));
        assertEquals("Req= Alice Tan", text(row(rv, 0), R.id.tvRequester));
        assertEquals("Bob Lim", text(row(rv, 1), R.id.tvPIC));
        assertEquals("2", text(row(rv, 1), R.id.tvOutstandingTask));
        assertEquals("1", text(row(rv, 1), R.id.tvRemark));
        // A row bound to 1002 (two tasks) and then to 1001 (none) hides the task icon; a row tap
        // reaches the listener given to setOnClick.
        RequestRecyclerAdapter adapter = (RequestRecyclerAdapter) rv.getAdapter();
        // One holder bound to 1002 and then to 1001 checks that a recycled row resets the task
        // icon instead of keeping 1002's.
        RequestRecyclerAdapter.ViewHolder reused = adapter.onCreateViewHolder(rv, 0);
        adapter.onBindViewHolder(reused, 1);
        adapter.onBindViewHolder(reused, 0);
        assertEquals(View.INVISIBLE, reused.itemView.findViewById(R.id.ivTask).getVisibility());
        // The activity itself is passed as the click listener, so a row tap starts the log with
        // that row's request id.
        adapter.setOnClick(list);
        row(rv, 1).performClick();
        assertEquals("1002", shadowOf(list).getNextStartedActivity().getStringExtra("requestId"));

        SearchView search = list.findViewById(R.id.searchView);
        // Submitting "bob" keeps the three requests where Bob is person in charge.
        search.setQuery("bob", true);
        assertEquals(asList("[1002]", "[1003]", "[1004]"), column(rv, R.id.tvID));
        // The query is cleared without submitting it; the next sort shows all four rows again.
        search.setQuery("", false);
        click(list, R.id.tvDescription);
        // The first description click sorts 1002, 1004, 1003, 1001, and the second reverses that
        // order. For status and open date, two clicks each bring back the id order.
        assertEquals(asList("[1002]", "[1004]", "[1003]", "[1001]"), column(rv, R.id.tvID));
        // A second click gives the reverse order that its up arrow shows.
        click(list, R.id.tvDescription);
        assertEquals(asList("[1001]", "[1003]", "[1004]", "[1002]"), column(rv, R.id.tvID));
        click(list, R.id.tvStatus);
        click(list, R.id.tvStatus);
        assertEquals(asList("[1001]", "[1002]", "[1003]", "[1004]"), column(rv, R.id.tvID));
        click(list, R.id.dateOpenHeader);
        click(list, R.id.dateOpenHeader);
        assertEquals(asList("[1001]", "[1002]", "[1003]", "[1004]"), column(rv, R.id.tvID));

        // The local search matches no request id; the archive search on the server does.
        search.setQuery("1004", true);
        // The local filter does not match on the id text, so "1004" finds no rows.
        assertEquals(0, column(rv, R.id.tvID).size());
        click(list, R.id.switchArchive);
        search.setQuery("1004", true);
        // With the archive switch on, a submit searches the server. mAlertDialog stays showing
        // until the results arrive, and its dismissal is what the test waits for.
        assertTrue(list.mAlertDialog.isShowing());
        await("the archive search", () -> !list.mAlertDialog.isShowing());
        assertEquals(asList("[1004]"), column(rv, R.id.tvID));
        assertEquals("Blocked sink in Female Toilet L2", text(row(rv, 0), R.id.tvDescription));

        // Archived rows count their open tasks: 1005 has a New and a Completed one. A row bound to
        // 1002 (two open) and then to 1001 (no tasks) hides the badge and passes 0 to the chat.
        search.setQuery("100", true);
        await("the archive search", () -> !list.mAlertDialog.isShowing());
        assertEquals(asList("[1001]", "[1002]", "[1003]", "[1004]", "[1005]"), column(rv, R.id.tvID));
        // Row 4 is 1005; of its New and Completed tasks only the New one is counted, giving "1".
        assertEquals("1", text(row(rv, 4), R.id.tvOutstandingTask));
        // The adapter is read again so that the recycled-holder check runs against the adapter
        // that now backs the archive rows.
        adapter = (RequestRecyclerAdapter) rv.getAdapter();
        reused = adapter.onCreateViewHolder(rv, 0);
        adapter.onBindViewHolder(reused, 1);
        adapter.onBindViewHolder(reused, 0);
        assertEquals(View.INVISIBLE, reused.itemView.findViewById(R.id.tvOutstandingTask).getVisibility());
        reused.itemView.findViewById(R.id.layoutChatting).performClick();
        // The default of -1 tells a missing extra apart from the 0 that must be passed for a
        // request without open tasks.
        assertEquals(0, shadowOf(list).getNextStartedActivity().getIntExtra("outstanding", -1));

        // Opened in archive mode, as Back from an archived request's tasks opens it.
        RequestActivity archive = start(RequestActivity.class, "propertyID", "1", "condition", "on").get();
        await("the archive list", () -> !archive.mAlertDialog.isShowing());
        assertEquals(5, column((RecyclerView) archive.findViewById(R.id.rcView), R.id.tvID).size());
    }

    /** Job 23 (b): every field through its chooser, then Submit sends, stores and confirms. */
    @Test
    public void createsARequestFromTheList() {
        login("alice", "alice123");
        RequestActivity list = start(RequestActivity.class, "propertyID", "1").get();
        click(list, R.id.linearNewRequest);
        RequestLogActivity req = next(list, RequestLogActivity.class);
        click(req, R.id.ivLoadLocation);
        // Each pick or choose fills a field from its chooser. For example, "Lobby" fills the
        // location with its full name "Harbour Point Mall - Main Lobby".
        pick("Lobby");
        assertEquals("Harbour Point Mall - Main Lobby", text(req, R.id.tvDetailLocation));
        click(req, R.id.ivLoadEquipment);
        pick("Air Handling");
        click(req, R.id.ivLoadTenant);
        pick("Kopi");
        click(req, R.id.ivLoadPIC);
        pick("Bob");
        assertEquals("Bob Lim", text(req, R.id.tvDetailPIC));
        click(req, R.id.ivLoadDescription);
        input("Lobby AHU is noisy");
        click(req, R.id.ivLoadReason);
        choose(1);
        click(req, R.id.ivLoadDepartment);
        choose(0);
        click(req, R.id.ivLoadReqType);
        // The request-type chooser offers three entries, and the third is "Aircon".
        assertEquals(3, dialog().getListView().getAdapter().getCount());
        choose(2);
        assertEquals("Aircon", text(req, R.id.tvDetailReqType));

        click(req, R.id.tvSubmit);
        await("the confirmation", () -> "Your request has been submitted".equals(message()));
        // The backend record is found by its description, and its fields must hold ids rather than
        // display names: location and tenant "1", the equipment's serial, Bob as "2", and Alice as
        // the requester "1".
        JsonObject sent = backend.record("request", "description", "Lobby AHU is noisy");
        assertEquals("1", str(sent, "location"));
        assertEquals("SN-AHU-0001", str(sent, "equipment"));
        assertEquals("1", str(sent, "tenant"));
        assertEquals("2", str(sent, "person_in_charge"));
        assertEquals("Complaint", str(sent, "reason"));
        assertEquals("Maintenance", str(sent, "dept_in_charge"));
        assertEquals("Aircon", str(sent, "request_type"));
        assertEquals("1", str(sent, "property"));
        assertEquals("1", str(sent, "requested_by"));
        // The local row is looked up by the id the app sent, and it must start as "New".
        Request stored = DatabaseHelper.getInstance(req).getRequestById(str(sent, "request_id"));
        assertEquals("Lobby AHU is noisy", stored.getDescription());
        assertEquals("New", stored.getStatus());
        // Only the confirmation's positive button closes the new request's screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(req.isFinishing());
    }

    /** Job 23 (a): from the menu tab, a missing description, department or type is refused in turn. */
    @Test
    public void refusesARequestWithoutDescriptionDepartmentOrType() {
        MenuActivity menu = login("alice", "alice123");
        click(menu, R.id.layoutTabNewRequest);
        RequestLogActivity req = next(menu, RequestLogActivity.class);
        // Each Submit shows only the first missing field, so the three errors appear in the order
        // description, department, then type.
        click(req, R.id.tvSubmit);
        assertEquals("You need to fill in description", error(req, R.id.tvDetailDescription));
        click(req, R.id.ivLoadDescription);
        input("Lift button stuck");
        click(req, R.id.tvSubmit);
        assertEquals("You need to fill in Department", error(req, R.id.tvDetailDepartment));
        click(req, R.id.ivLoadDepartment);
        choose(2);
        click(req, R.id.tvSubmit);
        assertEquals("You need to fill in Request Type", error(req, R.id.tvDetailReqType));
        assertFalse(req.isFinishing());
        // None of the refused submits may reach the backend.
        assertNull(backend.record("request", "description", "Lift button stuck"));
    }

    /** Job 24: the requester edits the description, Back asks to save (Cancel stays), then closes it. */
    @Test
    public void requesterEditsAndClosesARequest() {
        login("alice", "alice123");
        RequestLogActivity log = chat(0);
        // As requester, Alice may edit the description but not choose the person in charge.
        assertEquals(View.VISIBLE, log.findViewById(R.id.ivLoadDescription).getVisibility());
        assertEquals(View.INVISIBLE, log.findViewById(R.id.ivLoadPIC).getVisibility());
        click(log, R.id.ivLoadDescription);
        input("Water leak at lobby ceiling, near the lift");
        click(log, R.id.ivBack);
        assertEquals("Do you want to save changes before you go back?", message());
        // The neutral button is Cancel; it keeps the screen open with the edit still pending.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(log.isFinishing());
        click(log, R.id.ivLoadStatus);
        // For the requester, status choice 1 is "Closed", as the stored status below shows.
        choose(1);
        click(log, R.id.ivBack);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(log.isFinishing());

        Request stored = DatabaseHelper.getInstance(log).getRequestById("1001");
        assertEquals("Closed", stored.getStatus());
        assertEquals("Water leak at lobby ceiling, near the lift", stored.getDescription());
        // The backend is written after the screen closes, so the test waits until a record for
        // 1001 shows "Closed" before it reads the description.
        awaitSent("request", "request_id", "1001", "status", "Closed");
        assertEquals("Water leak at lobby ceiling, near the lift",
                str(backend.record("request", "request_id", "1001"), "description"));
    }

    /** Job 24: closing a request whose tasks are outstanding is refused. */
    @Test
    public void requesterCannotCloseWithOutstandingTasks() {
        login("alice", "alice123");
        // Row 1 is 1002, which has outstanding tasks, so the close is refused and the stored
        // status stays "In Progress".
        RequestLogActivity log = chat(1);
        click(log, R.id.ivLoadStatus);
        choose(1);
        click(log, R.id.tvSubmit);
        assertEquals("You need to close all outstanding task", message());
        assertFalse(log.isFinishing());
        assertEquals("In Progress", DatabaseHelper.getInstance(log).getRequestById("1002").getStatus());
    }

    /** Job 24: a closed request's status cannot be changed. */
    @Test
    public void closedRequestCannotChange() {
        login("alice", "alice123");
        // Row 3 is 1004, which is already closed; the refusal comes as soon as the status chooser
        // is tapped.
        RequestLogActivity log = chat(3);
        click(log, R.id.ivLoadStatus);
        assertEquals("You cannot change closed request", message());
    }

    /** Job 25: a team member takes the request, adds action remarks and completes it. */
    @Test
    public void teamMemberTakesAndUpdatesARequest() {
        login("bob", "bob123");
        RequestLogActivity log = chat(0);
        // As team member, Bob sees the reverse of the requester's editing rights: the PIC chooser
        // but not the description.
        assertEquals(View.VISIBLE, log.findViewById(R.id.ivLoadPIC).getVisibility());
        assertEquals(View.INVISIBLE, log.findViewById(R.id.ivLoadDescription).getVisibility());
        click(log, R.id.ivLoadPIC);
        pick("Bob");
        click(log, R.id.ivLoadActionRemarks);
        input("Isolated the water supply");
        click(log, R.id.ivLoadStatus);
        // For the person in charge, status choice 1 is "Completed", not "Closed" as it is for the
        // requester.
        choose(1);
        click(log, R.id.tvSubmit);
        assertTrue(log.isFinishing());

        Request stored = DatabaseHelper.getInstance(log).getRequestById("1001");
        assertEquals("2", stored.getPerson_in_charge());
        assertEquals("Isolated the water supply", stored.getAction_remarks());
        assertEquals("Completed", stored.getStatus());
        // The screen closes before the update is sent, so the test waits until the backend's
        // record for 1001 shows "Completed".
        awaitSent("request", "request_id", "1001", "status", "Completed");
        JsonObject sent = backend.record("request", "request_id", "1001");
        assertEquals("2", str(sent, "person_in_charge"));
        assertEquals("Isolated the water supply", str(sent, "action_remarks"));
    }

    /** Job 25: Completed without action remarks is refused. */
    @Test
    public void completingNeedsActionRemarks() {
        login("bob", "bob123");
        RequestLogActivity log = chat(0);
        click(log, R.id.ivLoadStatus);
        choose(1);
        click(log, R.id.tvSubmit);
        // Completing with no action remarks is refused with an error on that field, and the screen
        // stays open.
        assertEquals("You need to fill this", error(log, R.id.tvDetailActionRemarks));
        assertFalse(log.isFinishing());
    }

    /** Job 25: Completed while tasks are outstanding is refused. */
    @Test
    public void completingNeedsTasksDone() {
        login("bob", "bob123");
        RequestLogActivity log = chat(1);
        click(log, R.id.ivLoadStatus);
        choose(1);
        click(log, R.id.tvSubmit);
        // On 1002, which still has tasks, the person in charge is refused with a different message
        // from the requester's.
        assertEquals("You need to completed all outstanding task", message());
        assertFalse(log.isFinishing());
    }

    /** Job 26: a text remark and a camera photo remark are stored, sent and shown; a pending edit survives the photo. */
    @Test
    public void chatsWithTextAndPhoto() throws Exception {
        login("alice", "alice123");
        RequestActivity list = start(RequestActivity.class, "propertyID", "1").get();
        row((RecyclerView) list.findViewById(R.id.rcView), 0).findViewById(R.id.layoutChatting).performClick();
        // The log is opened through a controller so its lifecycle can be driven by hand while the
        // photo screen covers it.
        ActivityController<RequestLogActivity> c = open(list, RequestLogActivity.class);
        RequestLogActivity log = c.get();
        ListView lvLog = log.findViewById(R.id.lvLog);
        assertEquals(0, lvLog.getAdapter().getCount());

        type(log, R.id.etMessage, "Plumber is on the way");
        click(log, R.id.tvSend);
        // The first stored remark of 1001 is the text just sent, and the list shows it at once,
        // before the backend has it.
        Remarks text = remarks(log, "1001").get(0);
        assertEquals("Plumber is on the way", text(lvLog.getAdapter().getView(0, null, lvLog), R.id.tvRowMessage));
        await("the text remark to be sent", () -> backend.record("remark", "aws_id", text.getAwsId()) != null);
        assertEquals("1001", str(backend.record("remark", "aws_id", text.getAwsId()), "request_id"));

        // The description is edited but not submitted, so that the photo round-trip has a pending
        // change to keep.
        click(log, R.id.ivLoadDescription);
        input("Water leak at lobby ceiling, near the lift");
        click(log, R.id.ivCamera);
        ImageAttachmentRequestActivity att = next(log, ImageAttachmentRequestActivity.class);
        // The log is paused and stopped, as it would be while another activity covers it.
        c.pause().stop();
        ShadowActivity.IntentForResult camera = shadowOf(att).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo screen asks the camera for a result; the test writes an image to the URI
        // passed as EXTRA_OUTPUT, then returns RESULT_OK.
        writeImage(att, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(att).receiveResult(camera.intent, Activity.RESULT_OK, null);
        type(att, R.id.etRemarks, "Stain on the ceiling");
        click(att, R.id.tvSend);
        assertTrue(att.isFinishing());
        c.restart().resume();

        // The photo is the second remark of 1001; it must carry image data, show an image in its
        // row, and be sent with a non-empty "image_img".
        Remarks photo = remarks(log, "1001").get(1);
        assertFalse(photo.getImage().isEmpty());
        assertEquals(2, lvLog.getAdapter().getCount());
        assertEquals(View.VISIBLE, lvLog.getAdapter().getView(1, null, lvLog).findViewById(R.id.ivRowImage).getVisibility());
        await("the photo remark to be sent", () -> backend.record("remark", "aws_id", photo.getAwsId()) != null);
        JsonObject sent = backend.record("remark", "aws_id", photo.getAwsId());
        assertEquals("Stain on the ceiling", str(sent, "remarks"));
        assertEquals("1001", str(sent, "request_id"));
        assertFalse(str(sent, "image_img").isEmpty());

        // The edit made before the photo is still there to submit.
        click(log, R.id.tvSubmit);
        assertEquals("Water leak at lobby ceiling, near the lift", DatabaseHelper.getInstance(log).getRequestById("1001").getDescription());
    }

    // ------------------------------------------------------------------ helpers

    /** The log of the list's row at position (property 1), opened from the row's chat area. */
    static RequestLogActivity chat(int position) {
        RequestActivity list = start(RequestActivity.class, "propertyID", "1").get();
        row((RecyclerView) list.findViewById(R.id.rcView), position).findViewById(R.id.layoutChatting).performClick();
        return next(list, RequestLogActivity.class);
    }

    /**
     * Returns the request's stored remarks; the tests read get(0) as the text and get(1) as the
     * photo, so they depend on the order this query returns.
     */
    static List<Remarks> remarks(Activity a, String requestId) {
        return DatabaseHelper.getInstance(a).getRemarksByRequestId(requestId);
    }
}
