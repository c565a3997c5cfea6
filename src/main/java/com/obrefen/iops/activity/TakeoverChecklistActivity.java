/*
 * Shows a sortable, searchable list of takeover checklists for one mobile module and property,
 * read from the local database. onCreate reads the module and property IDs from the launching
 * intent, opens the detail screen on item taps, and wires the search box and three column headers
 * to shared fields (searchQuery, column, sort). getData turns those fields into an ordering clause
 * and rebuilds the list adapter, and onResume calls it so the list reloads each time the screen
 * returns. While the screen is resumed, a local "mandatory_update" broadcast shows a blocking
 * dialog that leads to the login screen.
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
import com.obrefen.iops.adapter.TakeoverChecklistTaskAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.entity.MobileModule;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.List;

public class TakeoverChecklistActivity extends AppCompatActivity {
    TakeoverChecklistTaskAdapter adap;
    DatabaseHelper helper;
    ListView listView;

    List<Checklist> checklists;
    /**
     * Each header keeps its own direction, 1 for ascending and -1 for descending, so toggling one
     * column does not reset the others.
     */
    int unitSort = 1,targetSort = 1, statusSort =1;
    TextView tvTarget, tvUnit, tvStatus, tvMallName;

    MobileModule mm;
    String propertyID;
    String searchQuery = "";
    /**
     * The ordering getData actually uses: sort copies the direction of whichever header was tapped
     * last, and the default is unit number ascending.
     */
    int sort = 1;
    String column = "unit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeover_checklist);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helper = DatabaseHelper.getInstance(this);
        Intent i = getIntent();
        String mmID = i.getStringExtra("id");
        propertyID = i.getStringExtra("propertyID");
        // A missing property ID becomes an empty string, so the property lookup, the query and the
        // detail intent get a non-null value.
        if(TextUtils.isEmpty(propertyID)) propertyID = "";

        mm = helper.getMobileModuleById(mmID);
        setTitle(mm.getModuleName());

        Property mall = helper.getPropertyByID(propertyID);
        tvMallName = (TextView) findViewById(R.id.tvMallName);
        tvMallName.setText(mall.getName());
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(TakeoverChecklistActivity.this, TakeoverChecklistDetailActivity.class);
                // Position i indexes checklists, the same list handed to the adapter in getData,
                // so rows and data stay aligned; onResume fills the list before any tap can
                // happen.
                intent.putExtra("id", checklists.get(i).getId());
                intent.putExtra("mmName", mm.getModuleName());
                intent.putExtra("propertyId", propertyID);
                startActivity(intent);
            }
        });

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        // Walks the SearchView's internal children by fixed indices to reach its text field and
        // set a 16sp size; a different internal layout would make one of these casts fail.
        LinearLayout linearLayout1 = (LinearLayout) searchView.getChildAt(0);
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
        autoComplete.setTextSize(16);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                doSearch(query);
                // Submitting stores the query and reloads, so the search term is applied by the
                // database query rather than by filtering the adapter.
                searchQuery = query;
                getData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not filter; only clearing the box resets the query and
                // reloads, which brings back the full list.
                if (newText.length() == 0) {
                    doSearch(newText);
                    searchQuery = newText;
                    getData();
                }
                return false;
            }
        });

        tvUnit = (TextView) findViewById(R.id.tvUnit);
        tvUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Multiplying by -1 flips between 1 and -1: the first tap turns 1 into -1, shows
                // the down arrow and sorts descending, and the next tap goes back to ascending.
                unitSort = unitSort * -1;
                if(unitSort==-1) {
                    tvUnit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
                } else {
                    tvUnit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
                }
                column = "unit";
                sort = unitSort;
                getData();
            }
        });

        tvTarget = (TextView) findViewById(R.id.tvTarget);
        tvTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                targetSort = targetSort * -1;
                if(targetSort==-1) {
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
                if(statusSort==-1) {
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

    void doSearch(String query) {
    }

    void getData() {
        // Any sort value other than -1 counts as ascending.
        String order = "asc";
        if(sort==-1) {
            order = "desc";
        }

        // Maps the column name to a qualified database column, falling back to unit number for any
        // unknown name; for example column "target" with sort -1 gives "c.TARGET_DATE desc".
        String col = "u.UNIT_NUMBER";
        if(column.equalsIgnoreCase("target")) {
            col = "c.TARGET_DATE";
        } else if(column.equalsIgnoreCase("status")) {
            col = "c.STATUS";
        }

        // The column, the direction and the current search text are all sent on each call, so
        // sorting and searching combine.
        checklists = helper.getAllChecklistByMMQueryTakeoverUnit(propertyID,mm.getId(),col+" "+order,searchQuery);
        // A fresh adapter is built on every reload instead of updating the old one.
        adap = new TakeoverChecklistTaskAdapter(this, checklists);
        listView.setAdapter(adap);
        listView.refreshDrawableState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow just finishes, returning to whichever screen launched this one.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_staff) {
            Intent i = new Intent(this, StaffDirectoryActivity.class);
            startActivity(i);
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menu_job, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here lets changes made on the detail screen show when the user comes back.
        getData();
        iOPS.activityResumed();

        try {
            // Registration is paired with unregistering in onPause, so the update dialog can only
            // appear while this screen is in the foreground.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver((broadcastReceiver),
                    new IntentFilter("mandatory_update")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        iOPS.activityPaused();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Fixed message shown in the update dialog.
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog cannot be cancelled, so OK is the only way to dismiss it.
            AlertDialog dialog = new AlertDialog.Builder(TakeoverChecklistActivity.this).
                    setTitle("New version available").
                    setCancelable(false).
                    setMessage(text).setPositiveButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the stored username and password and writes them back through
                    // Function.writeUsernamePassword with empty strings for the other two
                    // arguments.
                    String username = Function.readUsername(getApplicationContext());
                    String password = Function.readPassword(getApplicationContext());
                    Function.writeUsernamePassword(getApplicationContext(),username,"",password,"");

                    Intent i = new Intent(TakeoverChecklistActivity.this, LoginActivity.class);
                    // These flags start login in a new task and clear the existing one, so Back
                    // cannot return to this list.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }).create();
            dialog.show();
        }
    };
}
