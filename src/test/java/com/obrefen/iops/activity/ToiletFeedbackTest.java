package com.obrefen.iops.activity;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.ToiletFeedback;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Toilet cleanliness (jobs 32 and 33): locations, their options and an option's history, and the
 * tick that resolves an option's open feedback.
 */
public class ToiletFeedbackTest extends AppTestBase {

    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Test
    public void listsLocationsOptionsAndHistory() {
        login("alice", "alice123");
        ToiletFeedbackActivity toilets = start(ToiletFeedbackActivity.class, "propertyID", "1").get();
        ListView locations = (ListView) toilets.findViewById(R.id.listView);
        await("the toilets", () -> locations.getAdapter() != null && locations.getAdapter().getCount() == 2);

        // By name; today's satisfied count and issued/total options.
        assertRow(row(locations, 0), R.id.tvName, "Female Toilet L2", R.id.tvGood, "0", R.id.tvBad, "0/3");
        assertRow(row(locations, 1), R.id.tvName, "Male Toilet L1", R.id.tvGood, "1", R.id.tvBad, "2/3");

        // A location lists its options with their open counts.
        open(locations, 1);
        ListView options = (ListView) next(toilets, ToiletFeedbackItemsActivity.class).findViewById(R.id.listView);
        assertRow(row(options, 0), R.id.tvJobList, "Wet Floor", R.id.tvComplaintCount, "1", R.id.tvHistoryCount, "1");
        assertRow(row(options, 1), R.id.tvJobList, "No Toilet Paper", R.id.tvComplaintCount, "1", R.id.tvHistoryCount, "1");
        assertRow(row(options, 2), R.id.tvJobList, "Smelly", R.id.tvComplaintCount, "0", R.id.tvHistoryCount, "0");
        // A row of an open option reused for a closed one loses its tick handler.
        View reused = options.getAdapter().getView(2, options.getAdapter().getView(0, null, options), options);
        assertFalse(reused.findViewById(R.id.ivCheck).performClick());

        // An option lists its history: reported, resolved, the time between and who resolved it.
        open(locations, 0);
        ToiletFeedbackItemsActivity female = next(toilets, ToiletFeedbackItemsActivity.class);
        ListView femaleOptions = (ListView) female.findViewById(R.id.listView);
        open(femaleOptions, 2);
        ToiletFeedbackHistoryActivity history = next(female, ToiletFeedbackHistoryActivity.class);
        assertEquals("Smelly", text(history, R.id.tvHeaderProperty));
        ListView entries = (ListView) history.findViewById(R.id.listView);
        assertEquals(1, entries.getAdapter().getCount());
        assertRow(row(entries, 0), R.id.tvCreated, TODAY + " 07:45:00", R.id.tvCleaning, TODAY + " 08:00:00",
                R.id.tvTimelapse, "15m");
        assertEquals("Bob Lim", text(row(entries, 0), R.id.tvPICName));

        // A row of a resolved feedback reused for an open one shows no person in charge.
        ListView wet = (ListView) start(ToiletFeedbackHistoryActivity.class,
                "optionID", "4", "description", "Wet Floor", "locationID", "4").get().findViewById(R.id.listView);
        View open = wet.getAdapter().getView(1, wet.getAdapter().getView(0, null, wet), wet);
        assertEquals("-", text(open, R.id.tvCleaning));
        assertEquals("", text(open, R.id.tvPICName));
    }

    @Test
    public void tickClosesTheOptionsOpenFeedbackAndSendsIt() {
        login("alice", "alice123");
        ToiletFeedbackItemsActivity items = start(ToiletFeedbackItemsActivity.class,
                "property_id", "1", "location_name", "Male Toilet L1", "location_id", "2").get();
        ListView options = (ListView) items.findViewById(R.id.listView);

        row(options, 0).findViewById(R.id.ivCheck).performClick();

        // Closed locally at once, by the user, with the time.
        ToiletFeedback stored = DatabaseHelper.getInstance(items).getFeedbackFromFeedbackOptionID("1", "2").get(0);
        assertEquals("Closed", stored.getStatus());
        assertEquals("1", stored.getpicid());
        assertTrue(stored.getResolved_datetime().startsWith(TODAY));
        // The list shows it, and a closed option's tick does nothing any more.
        View wetFloor = row(options, 0);
        assertEquals("0", text(wetFloor, R.id.tvComplaintCount));
        assertFalse(wetFloor.findViewById(R.id.ivCheck).performClick());
        assertEquals("1", text(row(options, 1), R.id.tvComplaintCount));

        // Sent: the backend closes that option's feedback only.
        await("the feedback closed on the backend",
                () -> "Closed".equals(backend.record("feedback", "aws_id", "FB000001").get("status").getAsString()));
        JsonObject sent = backend.record("feedback", "aws_id", "FB000001");
        assertEquals("1", sent.get("resolved_by_id").getAsString());
        assertEquals("Open", backend.record("feedback", "aws_id", "FB000002").get("status").getAsString());
    }

    private static void open(ListView list, int pos) {
        list.performItemClick(row(list, pos), pos, pos);
    }

    private static void assertRow(View row, int id1, String text1, int id2, String text2, int id3, String text3) {
        assertEquals(text1, text(row, id1));
        assertEquals(text2, text(row, id2));
        assertEquals(text3, text(row, id3));
    }
}
