/*
 * Drives the handover and takeover checklist screens under Robolectric, logged in as alice, and
 * checks each change in three places: on screen, in the local database through the DatabaseHelper
 * singleton, and in the test backend's stored record. Network writes finish later, so after an
 * edit a test calls awaitSent. awaitSent polls until the backend holds the expected value and
 * Volley's queue has nothing in flight, so each step starts only after the app has handled the
 * last reply. Small shared helpers count list rows, fill and save the contact dialog, and enter an
 * inline remark on a row.
 */
package com.obrefen.iops.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.android.volley.RequestQueue;
import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.entity.ChecklistItem;
import com.obrefen.iops.util.VolleySingleton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 8-11 and 14: the handover and takeover checklist lists, their detail screens, item
 * status, condition/number and remark edits, and the detail tab's contacts.
 */
public class ChecklistTest extends AppTestBase {

    /**
     * Local database handle, set again before each test; tests read item and checklist rows
     * through it right after each tap.
     */
    DatabaseHelper db;

    @Before
    public void logIn() {
        // Every test runs as alice; the asserts expecting person-in-charge id "1" and "by Alice
        // Tan" depend on this login.
        db = DatabaseHelper.getInstance(login("alice", "alice123"));
    }

    static int count(Activity a) {
        // Counts through the adapter, so the result follows search filtering rather than the
        // number of row views on screen.
        return ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount();
    }

    /**
     * Waits until the backend's record holds value under key and the app has taken in every reply
     * (it stores the server's copy of what it sent, so the next change waits for that, as a user
     * would).
     */
    void awaitSent(String table, String id, String key, String value) {
        // The string is only the label await reports; equals is called on the expected value, so a
        // null from str reads as not yet sent instead of throwing.
        await(table + " " + id + " " + key + "=" + value,
                () -> value.equals(str(backend.record(table, "id", id), key)) && noReplyPending());
    }

    static boolean noReplyPending() throws Exception {
        // Reflection on Volley's private set of queued and running requests, taken from the app's
        // single request queue.
        Set<?> inFlight = (Set<?>) field(RequestQueue.class, "mCurrentRequests")
                .get(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue());
        // Volley adds and removes requests while holding this same set's lock on its own threads,
        // so the read takes the lock too.
        synchronized (inFlight) {
            return inFlight.isEmpty();
        }
    }

    /** Types into the contact edit dialog's name field and saves. */
    static void saveContactName(String name) {
        ((EditText) dialog().findViewById(R.id.etContactName)).setText(name);
        // The positive button commits the dialog; callers then check the screen, the database and
        // the backend.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Job 8, handover: rows, header sort, search on submit, clearing, and a row opening its detail. */
    @Test
    public void handoverListSortsSearchesAndOpensDetail() {
        // With these extras the list holds two rows of the Harbour Point Mall property.
        HandoverChecklistActivity list = start(HandoverChecklistActivity.class, "id", "1", "propertyID", "1").get();
        assertEquals("Harbour Point Mall", text(list, R.id.tvMallName));
        assertEquals(2, count(list));
        View first = row(list, 0);
        assertEquals("#01-01", text(first, R.id.tvUnit));
        assertEquals("Kopi Corner", text(first, R.id.tvShopName));
        assertEquals("15-02-2024", text(first, R.id.tvTarget));
        assertEquals("In-Progress", text(first, R.id.tvStatus));

        // Kopi Corner was first; after the shop-name header tap Style Hub is first, and since K
        // sorts before S this tap orders by shop name descending.
        click(list, R.id.tvShopName);
        assertEquals("Style Hub", text(row(list, 0), R.id.tvShopName));

        SearchView search = list.findViewById(R.id.searchView);
        // Submitting lower-case "kopi" still matches Kopi Corner and leaves one row.
        search.setQuery("kopi", true);
        assertEquals(1, count(list));
        // Clearing the text without submitting restores both rows, so an emptied query resets the
        // filter even without submit.
        search.setQuery("", false);
        assertEquals(2, count(list));

        ListView lv = list.findViewById(R.id.listview);
        // After the sort Kopi Corner sits at position 1, so this tap opens unit #01-01.
        lv.performItemClick(row(list, 1), 1, 1);
        HandoverChecklistDetailActivity detail = next(list, HandoverChecklistDetailActivity.class);
        assertEquals("#01-01", detail.getTitle().toString());
        // Four item rows in this checklist's item tab.
        assertEquals(4, count(detail));
        ViewPager pager = detail.findViewById(R.id.container);
        // The detail tab is page 1 of the pager; the authorised person shown there comes from the
        // checklist record.
        click(detail, R.id.layoutTabDetail);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Carol Ng", text(detail, R.id.tvAuthPerson));
    }

    /** Job 8, takeover: its own query, sort, search and sign-off tick, and the detail screen. */
    @Test
    public void takeoverListSortsSearchesAndOpensDetail() {
        // Id 2 opens the takeover list for the same property; before any sort its first row is
        // #01-02.
        TakeoverChecklistActivity list = start(TakeoverChecklistActivity.class, "id", "2", "propertyID", "1").get();
        assertEquals(2, count(list));
        assertEquals("#01-02", text(row(list, 0), R.id.tvUnit));

        // A tap on the status header puts the In-Progress row first.
        click(list, R.id.tvStatus);
        assertEquals("In-Progress", text(row(list, 0), R.id.tvStatus));

        ((SearchView) list.findViewById(R.id.searchView)).setQuery("complet", true);
        // The partial word "complet" matches one row, the signed-off #01-02.
        assertEquals(1, count(list));
        View signed = row(list, 0);
        assertEquals("#01-02", text(signed, R.id.tvUnit));
        assertEquals(View.VISIBLE, signed.findViewById(R.id.ivSignOff).getVisibility());

        ((ListView) list.findViewById(R.id.listview)).performItemClick(signed, 0, 0);
        TakeoverChecklistDetailActivity detail = next(list, TakeoverChecklistDetailActivity.class);
        assertEquals("#01-02", detail.getTitle().toString());
        assertEquals(2, count(detail));
        click(detail, R.id.layoutTabDetail);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.container)).getCurrentItem());
    }

    /**
     * Job 9, handover: tick, cross and a second cross (back to New) are stored and sent; the
     * percentage, "last modified" and the checklist's status (In-Progress, then New at 0%)
     * follow.
     */
    @Test
    public void handoverTickAndCrossSetItemAndChecklistStatus() {
        // Checklist 2 is not signed off, so its status follows the items both ways.
        HandoverChecklistDetailActivity detail = handover("2");
        View r = row(detail, 0);

        // Ticking item 5 marks it Completed with alice (id 1) as person in charge; one of three
        // items done gives 33%.
        r.findViewById(R.id.ivComplete).performClick();
        ChecklistItem item = db.getChecklistItemById("5");
        assertEquals("Completed", item.getStatus());
        assertEquals("1", item.getPicId());
        assertEquals("33%", text(detail, R.id.tvCompleted));
        assertTrue(text(detail, R.id.tvLastModified).endsWith(" by Alice Tan"));
        assertEquals("In-Progress", db.getChecklistById("2").getStatus());
        // Both records must reach the backend and the replies be handled before the cross, or the
        // two steps could overlap.
        awaitSent("checklist_item", "5", "status", "Completed");
        awaitSent("checklist", "2", "status", "In-Progress");
        assertEquals("1", backend.record("checklist_item", "id", "5").get("pic_id").getAsString());

        // A cross on a Completed item gives Issued; with no item complete the header drops to 0%
        // and the checklist returns to New.
        r.findViewById(R.id.ivNotComplete).performClick();
        assertEquals("Issued", db.getChecklistItemById("5").getStatus());
        assertEquals("0%", text(detail, R.id.tvCompleted));
        assertEquals("New", db.getChecklistById("2").getStatus());
        awaitSent("checklist_item", "5", "status", "Issued");
        awaitSent("checklist", "2", "status", "New");

        // A second cross on an Issued item clears it to New; the checklist is already New, so only
        // the item is awaited.
        r.findViewById(R.id.ivNotComplete).performClick();
        assertEquals("New", db.getChecklistItemById("5").getStatus());
        awaitSent("checklist_item", "5", "status", "New");
    }

    /** Job 9: a checklist stored with an empty sign-off date counts as not signed off. */
    @Test
    public void emptySignOffDateCountsAsNotSignedOff() throws Exception {
        // Writes an empty string rather than NULL straight into the table, so the app's sign-off
        // check meets the empty case.
        ContentValues noDate = new ContentValues();
        noDate.put("SIGNED_OFF_DATE", "");
        db().update("CHECKLIST", noDate, "ID=?", new String[]{"2"});
        HandoverChecklistDetailActivity detail = handover("2");

        // The checklist dropping to New, as an unsigned one does, shows the empty date was read as
        // no sign-off.
        row(detail, 0).findViewById(R.id.ivNotComplete).performClick();
        assertEquals("Issued", db.getChecklistItemById("5").getStatus());
        assertEquals("New", db.getChecklistById("2").getStatus());
    }

    /**
     * Job 9, takeover, on a signed-off checklist: untick gives In-Progress at 50%, tick again
     * gives Completed (100% and signed off).
     */
    @Test
    public void takeoverSignedOffChecklistFollowsItems() {
        // Checklist 4 is signed off and its first item starts Completed.
        TakeoverChecklistDetailActivity detail = takeover("4");
        View tick = row(detail, 0).findViewById(R.id.ivComplete);

        // Ticking a Completed item toggles it back to New; one of two items is then done, giving
        // 50%.
        tick.performClick();
        assertEquals("New", db.getChecklistItemById("11").getStatus());
        assertEquals("50%", text(detail, R.id.tvCompleted));
        assertEquals("In-Progress", db.getChecklistById("4").getStatus());
        awaitSent("checklist_item", "11", "status", "New");
        awaitSent("checklist", "4", "status", "In-Progress");

        // A second tap restores Completed; with every item done the signed-off checklist goes back
        // to Completed.
        tick.performClick();
        assertEquals("Completed", db.getChecklistById("4").getStatus());
        awaitSent("checklist_item", "11", "status", "Completed");
        awaitSent("checklist", "4", "status", "Completed");
    }

    /** Job 10 (takeover screen): the row's dialog stores and sends condition and number. */
    @Test
    public void itemDialogStoresConditionAndNumber() {
        TakeoverChecklistDetailActivity detail = takeover("3");
        // Row 1 of takeover checklist 3 is item 9.
        View r = row(detail, 1);
        r.findViewById(R.id.layoutItem).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etConditions)).setText("2 cards missing");
        ((EditText) d.findViewById(R.id.etNo)).setText("3");
        // Submitting the dialog writes both fields to the row, the database and the backend.
        d.findViewById(R.id.tvSubmit).performClick();

        assertEquals("3", text(r, R.id.tvNumber));
        assertEquals("2 cards missing", text(r, R.id.tvCondition));
        ChecklistItem item = db.getChecklistItemById("9");
        assertEquals("2 cards missing", item.getConditions());
        assertEquals("3", item.getNumber());
        awaitSent("checklist_item", "9", "condition", "2 cards missing");
        // The number goes to the backend alongside the condition awaited above.
        assertEquals("3", backend.record("checklist_item", "id", "9").get("number").getAsString());
    }

    /** Job 10 (handover screen): an empty number is stored and sent as 0. */
    @Test
    public void emptyNumberIsStoredAsZero() {
        HandoverChecklistDetailActivity detail = handover("1");
        View r = row(detail, 1);
        r.findViewById(R.id.layoutItem).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etNo)).setText("");
        d.findViewById(R.id.tvSubmit).performClick();

        // Shown and stored as "0", not as an empty string.
        assertEquals("0", text(r, R.id.tvNumber));
        assertEquals("0", db.getChecklistItemById("2").getNumber());
        awaitSent("checklist_item", "2", "number", "0");
    }

    /** Job 11: the inline remark is stored and sent, on the handover and the takeover screen. */
    @Test
    public void inlineRemarkIsStoredAndSent() {
        // Row 2 is item 3 on handover checklist 1 and item 10 on takeover checklist 3.
        saveRemark(handover("1"), 2, "Two tiles cracked");
        assertEquals("Two tiles cracked", db.getChecklistItemById("3").getRemark());
        awaitSent("checklist_item", "3", "remark", "Two tiles cracked");

        saveRemark(takeover("3"), 2, "Paint patchy");
        assertEquals("Paint patchy", db.getChecklistItemById("10").getRemark());
        awaitSent("checklist_item", "10", "remark", "Paint patchy");
    }

    static void saveRemark(Activity detail, int position, String remark) {
        View r = row(detail, position);
        EditText et = r.findViewById(R.id.etRemark);
        // Focusing the remark field shows its update link; the asserts check it is visible before
        // the save and invisible after.
        et.requestFocus();
        assertEquals(View.VISIBLE, r.findViewById(R.id.tvUpdateRemark).getVisibility());
        et.setText(remark);
        r.findViewById(R.id.tvUpdateRemark).performClick();
        assertEquals(View.INVISIBLE, r.findViewById(R.id.tvUpdateRemark).getVisibility());
    }

    /**
     * Job 14, handover: the detail tab shows the dates, contacts, last update and floor plan (the
     * level's, as the unit has none); an edited authorised person is stored and sent.
     */
    @Test
    public void handoverDetailShowsAndEditsContact() {
        // The detail tab must be selected before its views hold the checklist's dates and
        // contacts.
        HandoverChecklistDetailActivity detail = handover("1");
        click(detail, R.id.layoutTabDetail);
        assertEquals("15-02-2024", text(detail, R.id.tvTarget));
        assertEquals("10-01-2024", text(detail, R.id.tvStartDate));
        assertEquals("20-02-2024", text(detail, R.id.tvEndDate));
        assertEquals("Alice Tan", text(detail, R.id.tvPIC));
        assertEquals("S3456789C", text(detail, R.id.tvAuthPersonNRIC));
        assertEquals("20-01-2024 at 09:00 by Alice Tan", text(detail, R.id.tvLastUpdated));
        // A drawable on the floor plan view shows an image was loaded, here the level's plan.
        assertNotNull(((ImageView) detail.findViewById(R.id.scaleFloorPlan)).getDrawable());

        // Tapping the authorised person block opens the contact dialog that saveContactName fills.
        click(detail, R.id.layoutAuthPerson);
        saveContactName("Carol Tan");
        assertEquals("Carol Tan", text(detail, R.id.tvAuthPerson));
        Checklist c = db.getChecklistById("1");
        assertEquals("Carol Tan", c.getAuthorisedPersonName());
        // The last updater becomes alice's user id 1.
        assertEquals("1", c.getLastUpdatedBy());
        awaitSent("checklist", "1", "authorised_person_name", "Carol Tan");
        // The unedited NRIC still holds its value on the backend after the name change.
        assertEquals("S3456789C", backend.record("checklist", "id", "1").get("authorised_person_nric").getAsString());
    }

    /** Job 14, takeover: the second person in charge is shown, edited, stored and sent. */
    @Test
    public void takeoverDetailEditsSecondPersonInCharge() {
        TakeoverChecklistDetailActivity detail = takeover("3");
        click(detail, R.id.layoutTabDetail);
        assertEquals("Bob Lim", text(detail, R.id.tvPIC2));
        assertNotNull(((ImageView) detail.findViewById(R.id.scaleFloorPlan)).getDrawable());

        click(detail, R.id.layoutPIC2);
        saveContactName("Robert Lim");
        assertEquals("Robert Lim", text(detail, R.id.tvPIC2));
        assertEquals("Robert Lim", db.getChecklistById("3").getPic2Name());
        awaitSent("checklist", "3", "person_in_charge_2_name", "Robert Lim");
    }

    /** Job 14: after sign-off a contact cannot be changed. */
    @Test
    public void contactChangeRefusedAfterSignOff() {
        // Checklist 4 is signed off, so contact edits must be refused.
        TakeoverChecklistDetailActivity detail = takeover("4");
        click(detail, R.id.layoutTabDetail);
        // Kept so that assertSame can show later taps opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(detail, R.id.layoutPIC);
        assertEquals("You can't change contact information after Sign Off", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        // this checklist has no second authorised person: tapping the empty email or phone is refused alike
        int toasts = ShadowToast.shownToastCount();
        click(detail, R.id.tvAuthPersonEmail2);
        click(detail, R.id.tvAuthPersonPhone2);
        // Each of the two taps shows exactly one toast.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertSame(before, ShadowDialog.getLatestDialog());

        // nor has handover 2 an authorised person
        db.updateChecklistSingle("2", "SIGNED_OFF_DATE", String.valueOf(System.currentTimeMillis()));
        HandoverChecklistDetailActivity handover = handover("2");
        click(handover, R.id.layoutTabDetail);
        toasts = ShadowToast.shownToastCount();
        click(handover, R.id.tvAuthPersonEmail);
        click(handover, R.id.tvAuthPersonPhone);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // Still the takeover screen's earlier dialog, so neither screen opened one.
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
