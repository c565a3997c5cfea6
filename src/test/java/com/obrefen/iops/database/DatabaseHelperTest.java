/*
 * Fills the app's database the way a download does and reads it back through the queries the
 * screens use. Before each test, download asks the backend server object for every table's records
 * through reflection, converts their time fields to epoch milliseconds with Engine, and hands them
 * to the matching DatabaseHelper insert method. Contacts, properties, units and leases are
 * inserted before the checklists, requests and tasks that join to them. The tests then check
 * joined objects, sort and search arguments, counts, updates in place, rows with missing fields
 * and the generic ContentValues mappers.
 */
package com.obrefen.iops.database;

import android.content.ContentValues;

import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.entity.MobileModule;
import com.obrefen.iops.entity.Request;
import com.obrefen.iops.entity.Task;
import com.obrefen.iops.entity.ToiletFeedback;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The shipped database (copied from the asset on first use) filled as a download fills it, with
 * the backend stand-in's records, and read back through the queries the screens use.
 */
public class DatabaseHelperTest extends AppTestBase {

    /**
     * The singleton from getInstance on the Robolectric application, shared by download and every
     * test.
     */
    private DatabaseHelper db;

    @Before
    public void download() throws Exception {
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        store("contact", db::insertContactFromJSON);
        store("property", db::insertPropertyFromJSON);
        store("mobile_module", db::insertMobileModuleFromJSON);
        store("permission_set", db::insertPermissionSetFromJSON);
        store("level", db::insertLevelFromJSON);
        store("unit", db::insertUnitFromJSON);
        store("leases", db::insertLeasesFromJSON);
        store("lease_unit", db::insertLeaseUnitFromJSON);
        store("location", db::insertLocationFromJSON);
        store("equipment", db::insertEquipmentFromJSON);
        store("account", db::insertAccountFromJSON);
        store("checklist", db::insertChecklistFromJSON);
        store("daily_checklist", db::insertDailyChecklistFromJSON);
        store("request", db::insertRequestFromJSON);
        store("task", db::insertTaskFromJSON);
        store("remark", db::insertRemarksFromJSON);
        store("team_member", db::insertTeamMemberFromJSON);
        store("mobile_keyvalue", db::insertMobileKeyvalueFromJSON);
    }

    /**
     * The insert methods accept an Object, which lets each method reference serve as a
     * Consumer<Object>; reply's JSONArray is passed as it is.
     */
    private void store(String table, Consumer<Object> insert) throws Exception {
        insert.accept(reply(table));
    }

    /**
     * The table's records as the backend sends them (every key the mappers read, absent ones
     * null), with the time fields turned into epoch ms as Engine's downloads do.
     */
    @SuppressWarnings("unchecked")
    private JSONArray reply(String table) throws Exception {
        // The server keeps its records in a private "store" field; reflection reads it from the
        // backend instance and opens its private all and out methods.
        Object store = field(BackendServer.class, "store").get(backend);
        Method all = store.getClass().getDeclaredMethod("all", String.class);
        Method out = store.getClass().getDeclaredMethod("out", String.class, Collection.class);
        all.setAccessible(true);
        out.setAccessible(true);
        // out is invoked with a null receiver, so it is static; it shapes all's records into the
        // reply form, and its toString is parsed again into an org.json JSONArray.
        JSONArray records = new JSONArray(out.invoke(null, table, all.invoke(store, table)).toString());
        // TIMES maps each table name to its date-time field names; a table with no entry gives
        // null here and a NullPointerException at toArray.
        List<String> fields = ((Map<String, List<String>>) field(store.getClass(), "TIMES").get(null)).get(table);
        return (JSONArray) Engine.fromDateTimeToTimestamp(records, fields.toArray(new String[0]));
    }

    /**
     * Expected values for converted time fields, as strings, so that e.g. ms("2024-02-15
     * 00:00:00") compares with a stored target date.
     */
    private static String ms(String dateTime) {
        return String.valueOf(Function.convertStringToSecond(dateTime));
    }

    /**
     * Renders each menu row as "name/processType statusCompleted" so a whole menu compares as one
     * string; a module with no checklist count ends in a space, as in "iTask/iTask ".
     */
    private String menu(String propertyId) {
        List<String> rows = new ArrayList<>();
        for (MobileModule m : db.getAllMobileModuleAndPropertyLevel1(propertyId)) {
            rows.add(m.getModuleName() + "/" + m.getProcessType() + " " + m.getStatusCompleted());
        }
        return rows.toString();
    }

    @Test
    public void menuListsThePropertysPermittedModulesWithTheirChecklistCounts() {
        // Facilities counts its child's two daily checklists of today.
        assertEquals("[Handover/handover 0 / 2, Takeover/takeover 1 / 2, Facilities/parent 0 / 2, "
                + "Toilet Cleanliness/Toilet Cleanliness , System Alert/system alert , iRequest/iRequest , "
                + "iTask/iTask ]", menu("1"));
        // Property 2 lists fewer modules and one handover checklist, so the menu follows the
        // property asked for.
        assertEquals("[Handover/handover 0 / 1, Toilet Cleanliness/Toilet Cleanliness , "
                + "System Alert/system alert , iRequest/iRequest , iTask/iTask ]", menu("2"));
    }

    private static String ids(List<Checklist> list) {
        return list.stream().map(Checklist::getId).collect(Collectors.toList()).toString();
    }

    @Test
    public void handoverAndTakeoverListsJoinSortSearchAndLandOnTheirFields() {
        // The third argument is an ORDER BY clause with table aliases and the fourth a search
        // text; the empty string lists every row.
        List<Checklist> handover = db.getAllChecklistByMMQueryHandover("1", "1", "c.TARGET_DATE desc", "");
        assertEquals("[2, 1]", ids(handover));
        Checklist c = handover.get(1);
        assertEquals(ms("2024-02-15 00:00:00"), c.getTargetDate());
        assertEquals("Kopi Corner", c.getLeaseUnit().getLeases().getTenant());
        assertEquals("#01-01", c.getLeaseUnit().getUnit().getUnitNumber());
        assertEquals("HPM", c.getLeaseUnit().getUnit().getProperty().getShortcode());
        assertEquals("Carol Ng", c.getAuthorisedPerson().getName());
        // Searching "style" narrows the two handover checklists to checklist 2.
        assertEquals("[2]", ids(db.getAllChecklistByMMQueryHandover("1", "1", "u.UNIT_NUMBER asc", "style")));

        // Sorted by unit number ascending, checklist 4 comes before checklist 3, whose unit is
        // #02-01.
        List<Checklist> takeover = db.getAllChecklistByMMQueryTakeoverUnit("1", "2", "u.UNIT_NUMBER asc", "");
        assertEquals("[4, 3]", ids(takeover));
        Checklist t = takeover.get(1);
        assertEquals("#02-01", t.getUnit().getUnitNumber());
        assertEquals("In-Progress", t.getStatus());
        // The second person in charge is read both as a flat name field and through the joined
        // contact.
        assertEquals("Bob Lim", t.getPic2Name());
        assertEquals("Bob Lim", t.getPIC2().getName());
        assertEquals("S3456789C", t.getAuthorisedPersonNRIC());
        assertEquals("TO-0001", t.getPdfDocumentNo());
        assertEquals("true", t.getMobileDisplay());
        // "progress" matches checklist 3 alone, the one whose status is In-Progress.
        assertEquals("[3]", ids(db.getAllChecklistByMMQueryTakeoverUnit("1", "2", "u.UNIT_NUMBER asc", "progress")));
    }

    private List<String> requestIds(String query) {
        return db.getAllRequestByMMQuery("1", "r.DATETIME_OPENED desc", query).stream()
                .map(Request::getRequest_id).collect(Collectors.toList());
    }

    @Test
    public void requestListCarriesDetailsAndCountsAndARefreshUpdatesInPlace() throws Exception {
        List<Request> requests = db.getAllRequestByMMQuery("1", "r.DATETIME_OPENED desc", "");
        assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), requestIds(""));
        assertEquals("Main Lobby", requests.get(0).getLocation_o().getName());
        assertEquals("Alice Tan", requests.get(0).getRequested_by_o().getName());
        Request r = requests.get(1);
        assertEquals(ms("2024-02-10 10:00:00"), r.getDatetime_opened());
        assertEquals("In Progress", r.getStatus());
        assertEquals("true", r.getMobile_display());
        assertEquals("Bob Lim", r.getPIC().getName());
        assertEquals("Style Hub", r.getTenant_o().getAccount_short_name());
        assertEquals("Harbour Point Mall", r.getEquipment_o().getProperty().getName());
        assertEquals("2", r.getTeamMember().get(0).getMember());
        // Request 1002 has two tasks, both outstanding, and one remark, while request 1003 has no
        // outstanding task.
        assertEquals(2, r.getCountTasks());
        assertEquals(2, r.getCountOutstandingTask());
        assertEquals(1, r.getCountRemarks());
        assertEquals(0, requests.get(2).getCountOutstandingTask());
        // Searching "bob" drops 1001 and keeps the sort order of the rest.
        assertEquals(Arrays.asList("1002", "1003", "1004"), requestIds("bob"));

        // The next download sends 1002 again, changed: the row is updated, not added.
        JSONArray again = reply("request");
        // Index 1 of the reply is request 1002, as checked next, so the change lands on a row that
        // already exists.
        JSONObject changed = again.getJSONObject(1);
        assertEquals("1002", changed.getString("request_id"));
        changed.put("status", "Completed");
        // Inserting the whole reply again must still give four rows, so an insert updates the row
        // that has the same request id.
        db.insertRequestFromJSON(again);
        assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), requestIds(""));
        assertEquals("Completed", db.getRequestById("1002").getStatus());
    }

    @Test
    public void propertyTaskListCountsRemarksByTaskNumber() throws Exception {
        // The row id of task 2001 differs from its task number, which its remark carries.
        JSONArray tasks = reply("task");
        // With the row id set to 17 while task_id stays 2001, the remark count depends on which
        // column the join uses; the expected count of one shows it joins on the task number.
        tasks.getJSONObject(0).put("id", "17");
        db.insertTaskFromJSON(tasks);
        // findFirst().get() throws if task 2001 is missing from property 1's list.
        Task t = db.getAllTaskByPropertyID("1").stream().filter(x -> "2001".equals(x.getTask_id())).findFirst().get();
        assertEquals(1, t.getCountRemarks());
    }

    @Test
    public void feedbackWithoutAResolverIsListed() throws Exception {
        String today = Function.convertMilliSecondToAnyFormat(System.currentTimeMillis(), "yyyy-MM-dd");
        // A payload that stops before resolved_by_id stores the resolver as NULL.
        db.insertFeedbackFromJSON(new JSONObject().put("aws_id", "FB000006").put("id", "6").put("feedback_id", "6")
                .put("feedback_option_id", "3").put("feedback_type", "Unsatisfied").put("location_id", "2")
                .put("reported_datetime", today + " 11:00:00"));
        // Option 3 at location 2 had no feedback before this insert, so the single history row is
        // the new one.
        List<ToiletFeedback> history = db.getFeedbackFromFeedbackOptionID("3", "2");
        assertEquals(1, history.size());
        assertNull(history.get(0).getPersonInCharge());
    }

    /** A row type for the object mapper: public fields of several types. */
    public static class Row {
        /**
         * A String field, mapped under its own name without case change.
         */
        public String name = "Lobby";
        /**
         * A boxed Integer field, read back below as the text "2".
         */
        public Integer floor = 2;
    }

    @Test
    public void genericMappersKeepStringsDecimalsAndBooleans() throws Exception {
        // objectToContentValues reads public fields by name and stores values as strings.
        ContentValues fromObject = DatabaseFunction.objectToContentValues(new Row());
        assertEquals("Lobby", fromObject.getAsString("name"));
        assertEquals("2", fromObject.getAsString("floor"));

        // The JSON mapper upper-cases keys, unlike the object mapper, and a decimal, a boolean and
        // an integer all read back as their text.
        ContentValues fromJson = DatabaseFunction.JSONtoContentValues(new JSONObject("{\"rate\":1.5,\"flag\":true,\"n\":3}"));
        assertEquals("1.5", fromJson.getAsString("RATE"));
        assertEquals("true", fromJson.getAsString("FLAG"));
        assertEquals("3", fromJson.getAsString("N"));
    }

    @Test
    public void keyvalueListsSplitIntoTheirEntries() {
        // "Request Reason" holds four entries, returned in their stored order.
        assertEquals(Arrays.asList("Breakdown", "Complaint", "Preventive", "Others"),
                Arrays.asList(db.getKeyvalueById("Request Reason").getValue()));
        String[] types = db.getKeyvalueById("Request Type").getValue();
        assertEquals(6, types.length);
        // Each Request Type entry contains a colon; the part after it in the third entry is
        // Aircon.
        assertEquals("Aircon", types[2].split(":")[1]);
        // Cache Size holds a single number, 0.1, compared with a delta of 0.
        assertEquals(0.1, Double.parseDouble(db.getKeyvalueById("Cache Size").getValue()[0]), 0);
        // An unknown key gives null rather than an empty value.
        assertNull(db.getKeyvalueById("No Such Key"));
    }
}
