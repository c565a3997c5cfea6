/*
 * Tests of the staff directory, reached both as a tab of the menu and as its own screen from a
 * property's module menu. search puts text into the screen's SearchView without submitting, so the
 * filtering has to react as the text changes. first asks the list's adapter for a fresh view of
 * row 0, and the tests click its mobile or email views and check the dial or chooser intent that
 * is started.
 */
package com.obrefen.iops.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: search the staff directory and contact staff. */
public class StaffDirectoryTest extends AppTestBase {

    static void search(android.app.Activity a, String query) {
        ((SearchView) a.findViewById(R.id.searchView)).setQuery(query, false);
    }

    /** The given view of the list's first row. */
    static View first(ListView list, int id) {
        // getView with a null convertView builds row 0 from the adapter's current, filtered data,
        // whether or not the row has been laid out yet.
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    @Test
    public void staffTabSearchesEveryFieldAndDials() {
        MenuActivity menu = login("alice", "alice123");
        click(menu, R.id.layoutTabStaff);
        // The staff tab is page 1 of the menu's pager.
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.container)).getCurrentItem());
        ListView list = (ListView) menu.findViewById(R.id.listView);
        // Before any search all three staff are listed in name order.
        assertEquals(Arrays.asList("Alice Tan", "Bob Lim", "Carol Ng"), rows(list, R.id.tvName));

        // Each query matches one person through a different field (job, phone number, department,
        // name, email), and the query doubles as the assertion message so a failure names the
        // query.
        String[][] found = {{"Technician", "Bob Lim"}, {"8100 0001", "Alice Tan"}, {"Maintenance", "Bob Lim"},
                {"carol", "Carol Ng"}, {"kopicorner", "Carol Ng"}};
        for (String[] f : found) {
            search(menu, f[0]);
            assertEquals(f[0], Collections.singletonList(f[1]), rows(list, R.id.tvName));
        }
        // Carol, found last, keeps her contact details private
        assertEquals(View.INVISIBLE, first(list, R.id.tvEmail).getVisibility());

        search(menu, "alice");
        // Row 0 is alice after the search; tapping her mobile starts a dial intent with the number
        // behind "tel:".
        first(list, R.id.tvMobile).performClick();
        Intent dial = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+65 8100 0001", dial.getData().toString());
    }

    @Test
    public void staffItemOpensDirectoryAndEmailsChooser() {
        MenuActivity menu = login("alice", "alice123");
        // The property list appears only after the menu has loaded it, so the test waits for its
        // view.
        await("the property list", () -> menu.findViewById(R.id.listViewMall) != null);
        tap((ListView) menu.findViewById(R.id.listViewMall), R.id.tvMall, "Harbour Point Mall");
        MenuJobActivity modules = next(menu, MenuJobActivity.class);

        shadowOf(modules).clickMenuItem(R.id.action_staff);
        StaffDirectoryActivity staff = next(modules, StaffDirectoryActivity.class);
        ListView list = (ListView) staff.findViewById(R.id.listView);
        search(staff, "bob");
        assertEquals(Collections.singletonList("Bob Lim"), rows(list, R.id.tvName));
        // Tapping the email opens a chooser titled "Compose email" that wraps an ACTION_SEND
        // addressed to bob.
        first(list, R.id.tvEmail).performClick();

        Intent chooser = shadowOf(staff).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Compose email", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"bob@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
