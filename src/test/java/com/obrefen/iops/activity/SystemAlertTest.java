/*
 * Tests of the system alert list of property 1, shown by ToiletAlertActivity. openAlerts logs in,
 * starts the screen, checks that there are two alerts and lays out the rows so that their views
 * can be clicked. A tick sets an emergency alert to Running and a cross sets it to Stop, and each
 * change is checked in the local database through stored and on the fake backend through sent; a
 * scheduled alert refuses the change with a dialog.
 */
package com.obrefen.iops.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.SystemAlert;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 34: the "system alert" module switches an emergency alert Running or Stop. */
public class SystemAlertTest extends AppTestBase {

    @Test
    public void tickAndCrossSwitchAnEmergencyAlert() {
        ListView alerts = openAlerts();
        View fire = alerts.getChildAt(0);
        assertEquals("Fire Alarm", text(fire, R.id.tvAlert));
        // The fire alarm has no start date yet and shows "-".
        assertEquals("-", text(fire, R.id.tvStartDate));

        fire.findViewById(R.id.ivComplete).performClick();
        // The tick stores the status locally at once, while the backend is awaited below.
        assertEquals("Running", stored(alerts, "1").getStatus());
        // The row is fetched again because the click may redraw the list; the tick must now show
        // its selected drawable.
        assertEquals(R.drawable.tick_select, shadowOf(((ImageView) row(alerts, 0)
                .findViewById(R.id.ivComplete)).getDrawable()).getCreatedFromResId());
        await("Running on the backend", () -> "Running".equals(sent("1")));
        // The backend records the logged-in user's ID, "1" for alice, as the one who triggered the
        // alert.
        assertEquals("1", backend.record("system_alert", "id", "1").get("last_triggered_by").getAsString());

        row(alerts, 0).findViewById(R.id.ivNotComplete).performClick();
        assertEquals("Stop", stored(alerts, "1").getStatus());
        await("Stop on the backend", () -> "Stop".equals(sent("1")));
    }

    @Test
    public void scheduledAlertIsRefused() {
        ListView alerts = openAlerts();
        View closing = alerts.getChildAt(1);
        assertEquals("Mall Closing Announcement", text(closing, R.id.tvAlert));

        // Row 1 is the scheduled closing announcement; a cross on it must be refused.
        closing.findViewById(R.id.ivNotComplete).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Only emergency alert status can be changed",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the refusal both the local status and the backend's stay Running.
        assertEquals("Running", stored(alerts, "2").getStatus());
        assertEquals("Running", sent("2"));
    }

    private ListView openAlerts() {
        login("alice", "alice123");
        ToiletAlertActivity screen = start(ToiletAlertActivity.class, "propertyID", "1").get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Property 1 has two alerts: the emergency fire alarm at row 0 and the scheduled
        // announcement at row 1.
        assertEquals(2, list.getAdapter().getCount());
        // populateItems lays out the rows as child views so that getChildAt returns them.
        shadowOf(list).populateItems();
        return list;
    }

    private static SystemAlert stored(View v, String id) {
        // The alerts of property 1 are read from the database and matched by ID; null is returned
        // when none matches.
        for (SystemAlert a : DatabaseHelper.getInstance(v.getContext()).getSystemAlertByPropertyId("1")) {
            if (a.getId().equals(id)) {
                return a;
            }
        }
        return null;
    }

    private String sent(String id) {
        return backend.record("system_alert", "id", id).get("status").getAsString();
    }
}
