/*
 * Lists the daily checklists for one mobile module and property, loaded from the local database
 * with a search filter and a chosen sort, and opens the item screen for a tapped row. onCreate
 * reads the module and property ids from the intent and wires the search view and three sortable
 * headers. Each header flips its own direction, copies it into the shared column and sort fields,
 * and calls getData, which rebuilds the query and the adapter. onResume reloads the list and
 * registers a receiver for "mandatory_update", and onPause unregisters it. When exactly one
 * checklist matches, getData opens it straight away and closes this screen when the user comes
 * back.
 */
package com.obrefen.iops.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.adapter.DailyChecklistTaskAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.DailyChecklist;
import com.obrefen.iops.entity.MobileModule;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.List;

public class DailyChecklistActivity extends AppCompatActivity {
    DatabaseHelper helper;
    ListView listView;
    TextView emptyView;
    List<DailyChecklist> checklists;
    DailyChecklistTaskAdapter adap;

    TextView tvMallName, tvLocation, tvLastModified, tvStatus;
    /**
     * Each header remembers its own direction, starting at 1, so the first tap on a header gives
     * -1, which means descending with a down arrow.
     */
    int locationSort = 1, lastModifiedSort = 1, statusSort = 1;
    String propertyID;
    String searchQuery = "";
    /**
     * sort and column hold the active ordering read by getData; getData maps only lastModified and
     * status to their own columns, and any other value, including location, orders by name.
     */
    int sort = 1;
    String column = "name";
    /**
     * Set true by onPause, so that the reload in onResume can tell a return visit from the first
     * display.
     */
    boolean isResume = false;

    void doSearch(String query) {
    }

    /**
     * Loaded in onCreate; its id limits every getData query to this module.
     */
    MobileModule mm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_checklist);

        helper = DatabaseHelper.getInstance(this);

        String mmID = getIntent().getStringExtra("id");
        propertyID = getIntent().getStringExtra("propertyID");
        // A missing extra becomes an empty string, so the lookups, queries and intents below never
        // get null.
        if (TextUtils.isEmpty(propertyID)) {
            propertyID = "";
        }
        mm = helper.getMobileModuleById(mmID);
        setTitle(mm.getModuleName());

        isResume = false;

        Property mall = helper.getPropertyByID(propertyID);
        tvMallName = (TextView) findViewById(R.id.tvMallName);
        tvMallName.setText(mall.getName());

        listView = (ListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.tvEmpty);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DailyChecklistActivity.this, DailyChecklistItemActivity.class);
                // Position i indexes checklists, which getData always replaces together with the
                // adapter, so rows and data stay in step.
                intent.putExtra("id", checklists.get(i).getAws_id());
                intent.putExtra("propertyID", propertyID);
                startActivity(intent);
            }
        });

        listView.setEmptyView(emptyView);
        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        // Enlarge the search text by reaching into the SearchView's internal layout
        LinearLayout searchEditFrame = (LinearLayout) ((LinearLayout) searchView.getChildAt(0)).getChildAt(2);
        LinearLayout linearLayout1 = (LinearLayout) searchEditFrame.getChildAt(1);
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) linearLayout1.getChildAt(0);
        // The one-argument setTextSize takes scaled pixels.
        searchTextView.setTextSize(16);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                doSearch(query);
                searchQuery = query;
                getData();
                // Returning false leaves the SearchView free to do its own default handling of the
                // submit.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not filter; only clearing the box reloads, so an empty box brings
                // back the full list without a submit.
                if (newText.length() == 0) {
                    doSearch(newText);
                    searchQuery = newText;
                    getData();
                }
                return false;
            }
        });


        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Multiplying by -1 toggles between 1 and -1, for example 1 to -1 on the first
                // tap, which shows a down arrow and sorts descending.
                locationSort = locationSort * -1;
                if (locationSort == -1) {
                    tvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
                } else {
                    tvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
                }
                // Switching to another header reuses that header's remembered direction rather
                // than resetting it.
                column = "location";
                sort = locationSort;
                getData();
            }
        });

        tvLastModified = (TextView) findViewById(R.id.tvLastModified);
        tvLastModified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastModifiedSort = lastModifiedSort * -1;
                if (lastModifiedSort == -1) {
                    tvLastModified.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
                } else {
                    tvLastModified.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
                }
                column = "lastModified";
                sort = lastModifiedSort;
                getData();
            }
        });

        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusSort = statusSort * -1;
                if (statusSort == -1) {
                    tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
                } else {
                    tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
                }
                column = "status";
                sort = statusSort;
                getData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first display right after onCreate, so the first list comes from here.
        getData();
        // Only this reload is a return visit; a search submitted afterwards is not.
        isResume = false;
        iOPS.activityResumed();

        try {
            // Registering here and unregistering in onPause keeps the update receiver active only
            // while the screen is in the foreground.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,
                    new IntentFilter("mandatory_update"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Set before the next onResume so that its getData treats the reload as a return visit.
        isResume = true;
        super.onPause();
        iOPS.activityPaused();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    void getData() {
        // Builds the ordering text from column and sort; for example, status with sort -1 gives
        // "c.STATUS desc", and name with sort 1 gives "name asc".
        String s = "asc";
        String col = "name";
        if (sort == -1)
            s = "desc";
        if (column.equalsIgnoreCase("lastModified")) {
            col = "c.LAST_UPDATE_DATETIME";
        } else if (column.equalsIgnoreCase("status")) {
            col = "c.STATUS";
        }
        checklists = helper.getAllDailyChecklistByMMQuery(propertyID, mm.getId(), col + " " + s, searchQuery);

        // A new adapter is built on every reload instead of changing the old one.
        adap = new DailyChecklistTaskAdapter(this, checklists);
        listView.setAdapter(adap);
        listView.refreshDrawableState();

        // A single checklist opens directly; coming back to this screen then closes it
        if (checklists.size() == 1) {
            if (isResume) {
                // Returning from the single auto-opened checklist ends this screen too, so Back
                // goes past the list.
                finish();
            } else {
                Intent intent = new Intent(DailyChecklistActivity.this, DailyChecklistItemActivity.class);
                intent.putExtra("id", checklists.get(0).getAws_id());
                intent.putExtra("propertyID", propertyID);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up is handled as a plain finish, returning to whatever screen is below.
                finish();
                break;
            case R.id.action_staff:
                Intent i = new Intent(this, StaffDirectoryActivity.class);
                startActivity(i);
                // Opens the staff directory.
                return super.onOptionsItemSelected(item);

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_menu_job, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {

            // The dialog cannot be cancelled, so only OK dismisses it.
            AlertDialog dialog = new AlertDialog.Builder(DailyChecklistActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());
                            // Stores the saved username and password again, with empty strings for
                            // the other two arguments, before the login screen opens.
                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent i = new Intent(DailyChecklistActivity.this, LoginActivity.class);
                            // These flags clear the current task, so the login screen starts a
                            // fresh one with nothing behind it.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }).create();
            dialog.show();
        }
    };
}
