/*
 * Shows the handover checklist items of one mobile module at one property, loaded from the local
 * database, and lets the user filter them by search text and sort them by any of four column
 * headers. All these inputs only change the fields searchQuery, column and sort and then call
 * getData, which rebuilds the list and its adapter. Tapping a row opens the detail screen for that
 * checklist. While the screen is in the foreground it listens for a "mandatory_update" local
 * broadcast, which shows a dialog that cannot be dismissed and sends the user to the login screen.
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
import com.obrefen.iops.adapter.HandoverChecklistTaskAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.entity.MobileModule;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.List;

public class HandoverChecklistActivity extends AppCompatActivity {


    DatabaseHelper helper;
    String propertyID;
    MobileModule mm;
    TextView tvMallName;
    ListView listView;
    /**
     * Replaced on every getData call. The row click handler looks up items here by position, so it
     * must stay the same list that the current adapter shows.
     */
    List<Checklist> checklists;
    HandoverChecklistTaskAdapter adap;

    TextView tvUnit;
    /**
     * Each header keeps its own direction, 1 for ascending and -1 for descending, starting at 1,
     * so the first click on any header flips it to descending.
     */
    int unitSort = 1;

    TextView tvShopName;
    int shopSort = 1;

    TextView tvTarget;
    int targetSort = 1;

    TextView tvStatus;
    int statusSort = 1;

    /**
     * Passed as-is to the checklist query. An empty value is the starting state and is also set
     * again when the search field is cleared.
     */
    String searchQuery = "";

    /**
     * The active ordering read by getData. It defaults to unit number ascending until a header is
     * clicked.
     */
    int sort = 1;
    String column = "unit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handover_checklist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helper = DatabaseHelper.getInstance(this);
        String mmID = getIntent().getStringExtra("id");
        propertyID = getIntent().getStringExtra("propertyID");
        // A missing extra becomes "" so that the property lookup, the query and the detail intent
        // all receive a non-null id.
        if (TextUtils.isEmpty(propertyID)){
            propertyID = "";
        }

        // The module's name sets the title and is passed on to the detail screen, and its id
        // narrows the checklist query.
        mm = helper.getMobileModuleById(mmID);
        setTitle(mm.getModuleName());
        Property mall = helper.getPropertyByID(propertyID);

        tvMallName = (TextView) findViewById(R.id.tvMallName);
        tvMallName.setText(mall.getName());

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(HandoverChecklistActivity.this, HandoverChecklistDetailActivity.class);
                // Position i indexes the current checklists list, which matches the adapter set by
                // the last getData call.
                intent.putExtra("id", checklists.get(i).getId());
                intent.putExtra("mmName", mm.getModuleName());
                intent.putExtra("propertyId", propertyID);

                startActivity(intent);
            }
        });

        SearchView searchView = (SearchView) findViewById(R.id.searchView);

        // Reach into the SearchView's internal layout to resize the query text field
        LinearLayout linearLayout2 = (LinearLayout) ((LinearLayout) searchView.getChildAt(0)).getChildAt(2);
        // Depends on the SearchView's child order at indexes 0, 2, 1 and 0. A different internal
        // layout would make these casts fail.
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
        autoComplete.setTextSize(16);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                doSearch(s);
                searchQuery = s;
                getData();
                // Returning false leaves the default submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // While the user types, the list reloads only when the field becomes empty, which
                // brings back the unfiltered list. Any other text waits for submit.
                if (s.length() == 0) {
                    doSearch(s);
                    searchQuery = s;
                    getData();
                }
                return false;
            }
        });

        tvUnit = (TextView) findViewById(R.id.tvUnit);
        tvUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: a first click turns 1 into -1, shows the down arrow and orders
                // descending, and a second click turns it back to 1 for ascending. Switching
                // headers reuses the other header's stored direction rather than this one's.
                unitSort = unitSort * -1;
                if (unitSort == -1) {
                    tvUnit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
                } else {
                    tvUnit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
                }

                column = "unit";
                sort = unitSort;
                getData();
            }
        });

        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvShopName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shopSort = shopSort * -1;
                if (shopSort == -1) {
                    tvShopName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
                } else {
                    tvShopName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
                }

                column = "shopName";
                sort = shopSort;
                getData();
            }
        });

        tvTarget = (TextView) findViewById(R.id.tvTarget);
        tvTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                targetSort = targetSort * -1;
                if (targetSort == -1) {
                    tvTarget.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
                } else {
                    tvTarget.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
                }

                column = "target";
                sort = targetSort;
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
        // Reloads on every resume, so results come back fresh after returning from the detail
        // screen.
        getData();
        iOPS.activityResumed();

        try {
            // Paired with the unregister call in onPause, so the update dialog can only appear
            // while this screen is in the foreground.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver((broadcastReceiver),
                    new IntentFilter("mandatory_update")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void doSearch(String text) {

    }


    void getData() {
        // Builds the ordering argument as "column direction". For example, column "target" with
        // sort -1 gives "c.TARGET_DATE desc". Any column value not matched below falls back to the
        // unit number.
        String s = "asc";
        String col = "u.UNIT_NUMBER";
        if (sort == -1) {
            s = "desc";
        }
        if (column.equalsIgnoreCase("shopName")) {
            col = "l.TENANT";
        } else if (column.equalsIgnoreCase("target")) {
            col = "c.TARGET_DATE";
        } else if (column.equalsIgnoreCase("status")) {
            col = "c.STATUS";
        }

        checklists = helper.getAllChecklistByMMQueryHandover(propertyID, mm.getId(), col + " " + s, searchQuery);
        // A new adapter is created for each reload instead of updating the old one, which keeps
        // the adapter and the checklists field in step.
        adap = new HandoverChecklistTaskAdapter(this, checklists);
        listView.setAdapter(adap);
        listView.refreshDrawableState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home acts as back, and the method returns true. The staff item opens the directory and
        // then returns whatever the superclass gives, and any other item is consumed with true.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        else if (id == R.id.action_staff) {
            Intent i = new Intent(this, StaffDirectoryActivity.class);
            startActivity(i);
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menu_job, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        iOPS.activityPaused();
        // Must match the registration in onResume.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(final Context context, Intent intent) {

            // Not cancelable, so the user can only leave the dialog by pressing OK.
            AlertDialog dialog = new AlertDialog.Builder(HandoverChecklistActivity.this)
                    .setTitle("New version available").setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());
                            // Reads the stored username and password and writes them back through
                            // Function, with empty strings in the second and fourth arguments.
                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent intent = new Intent(HandoverChecklistActivity.this, LoginActivity.class);
                            // These flags start the login screen as a new task and clear the
                            // existing one, so Back cannot return to this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).create();
            dialog.show();

        }
    };

}
