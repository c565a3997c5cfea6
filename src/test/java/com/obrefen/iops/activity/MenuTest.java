/*
 * Robolectric tests of the menu: which properties and modules a user sees and which screen each
 * module opens. A user with two properties first gets a property list, and each property opens a
 * MenuJobActivity with that property's modules. A user with one property gets the modules directly
 * in MenuActivity. Both paths run the same module checks through opensEachModule.
 */
package com.obrefen.iops.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: pick a property, then open its modules. */
public class MenuTest extends AppTestBase {

    /**
     * The expected full module list, in on-screen order; a property that permits fewer modules
     * shows a shorter list.
     */
    static final List<String> LEVEL1 = Arrays.asList("Handover", "Takeover", "Facilities", "Toilet Cleanliness",
            "System Alert", "iRequest", "iTask");
    static final List<String> FACILITIES = Arrays.asList("Daily Check", "Energy Reports");

    /** Taps each module of the level-1 list and of Facilities, and opens the screen it starts. */
    static void opensEachModule(Activity host, ListView list, Runnable back) {
        // Pairs each module title with the screen it must start. Facilities and its sub-items are
        // left out because they are checked separately below.
        Object[][] screens = {{"Handover", HandoverChecklistActivity.class}, {"Takeover", TakeoverChecklistActivity.class},
                {"Toilet Cleanliness", ToiletFeedbackActivity.class}, {"System Alert", ToiletAlertActivity.class},
                {"iRequest", RequestActivity.class}, {"iTask", TaskActivity.class}};
        for (Object[] s : screens) {
            tap(list, R.id.tvTitle, (String) s[0]);
            // The intent is peeked, not taken, so its propertyID extra can be read before next()
            // moves on to the started screen.
            Intent started = shadowOf(host).peekNextStartedActivity();
            assertEquals("1", started.getStringExtra("propertyID"));
            // The unchecked cast holds because every second element in the table is an Activity
            // class.
            next(host, (Class<? extends Activity>) s[1]);
        }
        // Facilities starts no screen; it replaces the same list's rows with its sub-modules.
        tap(list, R.id.tvTitle, "Facilities");
        assertEquals(FACILITIES, rows(list, R.id.tvTitle));
        tap(list, R.id.tvTitle, "Energy Reports");
        // Energy Reports starts nothing, so no intent is waiting.
        assertNull(shadowOf(host).getNextStartedActivity());
        tap(list, R.id.tvTitle, "Daily Check");
        assertEquals("4", shadowOf(host).peekNextStartedActivity().getStringExtra("id"));
        next(host, DailyChecklistActivity.class);

        // Back from the sub-list must restore the level-1 rows in the same list without finishing
        // the host.
        back.run();
        assertEquals(LEVEL1, rows(list, R.id.tvTitle));
        assertFalse(host.isFinishing());
    }

    @Test
    public void twoPropertiesListThenModulesAsPermitted() {
        MenuActivity menu = login("alice", "alice123");
        await("the property list", () -> menu.findViewById(R.id.listViewMall) != null);
        ListView malls = (ListView) menu.findViewById(R.id.listViewMall);
        assertEquals(Arrays.asList("Harbour Point Mall", "Riverside Plaza"), rows(malls, R.id.tvMall));

        // Riverside Plaza's list omits Takeover and Facilities, unlike the full list of Harbour
        // Point Mall.
        tap(malls, R.id.tvMall, "Riverside Plaza");
        MenuJobActivity rsp = next(menu, MenuJobActivity.class);
        assertEquals(Arrays.asList("Handover", "Toilet Cleanliness", "System Alert", "iRequest", "iTask"),
                rows((ListView) rsp.findViewById(R.id.listViewMenu), R.id.tvTitle));

        tap(malls, R.id.tvMall, "Harbour Point Mall");
        MenuJobActivity hpm = next(menu, MenuJobActivity.class);
        ListView modules = (ListView) hpm.findViewById(R.id.listViewMenu);
        assertEquals(LEVEL1, rows(modules, R.id.tvTitle));
        opensEachModule(hpm, modules, hpm::onBackPressed);
    }

    @Test
    public void onePropertyShowsItsModulesAtOnce() {
        MenuActivity menu = login("bob", "bob123");
        await("the module list", () -> menu.findViewById(R.id.listViewMenu) != null);
        // With a single property no property list is built, so its view is absent.
        assertNull(menu.findViewById(R.id.listViewMall));
        assertEquals("Bob Lim", text(menu, R.id.tvUserName));
        ListView modules = (ListView) menu.findViewById(R.id.listViewMenu);
        assertEquals(LEVEL1, rows(modules, R.id.tvTitle));

        opensEachModule(menu, modules, menu::onBackPressed);
        // No AlertDialog must have been the last dialog shown while the single-property menu was
        // used.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
