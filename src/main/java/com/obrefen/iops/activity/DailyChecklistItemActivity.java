/*
 * Shows one daily checklist, with its target date, session, completion and last-modified fields,
 * and its items in a list that can be sorted by SN. onCreate loads the checklist for the intent's
 * id and titles the screen from its location, equipment, unit or lease unit, whichever is first
 * non-null. showData queries the items again with the current sort, rebuilds the adapter and
 * restores the scroll position saved in onPause. onResume reloads the items and registers the
 * "mandatory_update" receiver, and onPause unregisters it.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.adapter.DailyChecklistDetailAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.DailyChecklist;
import com.obrefen.iops.entity.DailyChecklistItem;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.List;

public class DailyChecklistItemActivity extends AppCompatActivity implements View.OnClickListener {

    DatabaseHelper helper;
    DailyChecklist checklist;
    TextView tvSN, tvTargetDate, tvLastModified, tvCompleted, tvSession;
    ListView listView;
    List<DailyChecklistItem> items;
    String checklistAwsID, propertyID;
    DailyChecklistDetailAdapter adap;
    /**
     * SN ascending by default; only a tap on the SN header changes column or sort.
     */
    String column = "SN";
    int sort = 1;
    /**
     * Passed to the adapter; it stays empty unless the checklist has a lease unit.
     */
    String tenant_account = "";

    /**
     * The first visible row and its pixel offset, saved in onPause; both start at 0, so the first
     * display opens at the top.
     */
    int positionIndex;
    int topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_checklist_item);

        checklistAwsID = getIntent().getStringExtra("id");
        propertyID = getIntent().getStringExtra("propertyID");
        helper = DatabaseHelper.getInstance(this);
        checklist = helper.getDailyChecklistById(checklistAwsID);

        // If none of the four is set, the default title stays.
        if (checklist.getLocation() != null) {
            setTitle(checklist.getLocation().getName());
        } else if (checklist.getEquipment() != null) {
            setTitle(checklist.getEquipment().getEquipment_name());
        } else if (checklist.getUnit() != null) {
            setTitle(checklist.getUnit().getUnitNumber());
        } else if (checklist.getLeaseUnit() != null) {
            setTitle(checklist.getLeaseUnit().getLeases().getTenant
                    () + " " + checklist.getLeaseUnit().getUnit().getUnitNumber());
        }
        listView = (ListView) findViewById(R.id.listview);
        tvSN = (TextView) findViewById(R.id.tvSN);
        tvTargetDate = (TextView) findViewById(R.id.tvTargetDate);
        tvLastModified = (TextView) findViewById(R.id.tvLastModified);
        tvCompleted = (TextView) findViewById(R.id.tvCompleted);
        tvSession = (TextView) findViewById(R.id.tvSession);
        tvSN.setOnClickListener(this);

        showData();
    }

    @Override
    public void onClick(View view) {
        // The arrow is cleared first, so a click from any other view passed this listener leaves
        // SN unmarked and only reloads.
        tvSN.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (view.getId() == tvSN.getId()) {
            // A tap on the active column flips the direction, 1 to -1 and back; any other column
            // switches to SN ascending.
            if (column.equalsIgnoreCase("SN")) {
                sort = sort * -1;
            } else {
                column = "SN";
                sort = 1;
            }
            if (sort == 1) {
                tvSN.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0,
                        0, 0);
            } else {
                tvSN.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                        .ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
            }
        }
        showData();
    }

    void showData() {
        // The target date is stored as milliseconds in a string; Long.valueOf throws
        // NumberFormatException if it is not numeric.
        tvTargetDate.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist
                .getTarget_date()), "dd-MM-yyyy"));
        tvSession.setText(checklist.getSession());
        String s = "asc";
        if (sort == 1) s = "asc";
        else s = "desc";
        // For example, "SN desc" after one tap on the SN header.
        items = helper.getAllDailyChecklistItemByDailyChecklistIdWithSort(checklist.getAws_id(),
                column + " " + s);
        // The new list is set on the checklist before its last-modified and completed values are
        // read.
        checklist.setItemList(items);
        tvLastModified.setText(checklist.getLastModified());
        tvCompleted.setText(checklist.getCompleted());

        if (checklist.getLeaseUnit() == null) tenant_account = "";
        else tenant_account = checklist.getLeaseUnit().getLeases().getTenant_c();

        // This activity is passed both as the context and as the click listener for the adapter's
        // views.
        adap = new DailyChecklistDetailAdapter(this, items, this, propertyID, checklist
                .getLocation_id(), checklist.getEquipment_id(), tenant_account);
        listView.setAdapter(adap);
        listView.refreshDrawableState();
        // Restore the scroll position saved in onPause
        if (positionIndex != -1)
            listView.setSelectionFromTop(positionIndex, topView);
    }

    /**
     * Refreshes from the in-memory checklist without a new query.
     */
    public void updateCompletePercentage() {
        tvCompleted.setText(checklist.getCompleted());
    }

    public void updateLastModified() {
        tvLastModified.setText(checklist.getLastModified());
    }

    @Override
    public void onResume() {
        super.onResume();
        // showData in onCreate has already set adap, so this block also runs on the first display
        // and queries the items again.
        if (adap != null) {
            // Empties the current list before showData loads a new one.
            items.clear();
            showData();
            adap.notifyDataSetChanged();
        }
        iOPS.activityResumed();

        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,
                    new IntentFilter("mandatory_update"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_menu_job, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_staff:
                Intent i = new Intent(this, StaffDirectoryActivity.class);
                startActivity(i);
                return super.onOptionsItemSelected(item);

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        positionIndex = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // The offset is measured from inside the top padding, and an empty list with no first
        // child gives 0.
        topView = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
        iOPS.activityPaused();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {

            // The dialog cannot be cancelled, so only OK dismisses it.
            AlertDialog dialog = new AlertDialog.Builder(DailyChecklistItemActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());
                            // Saves the username and password again, with empty strings for the
                            // other two arguments.
                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent i = new Intent(DailyChecklistItemActivity.this, LoginActivity.class);
                            // Clears the task so that the login screen starts fresh with nothing
                            // behind it.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }).create();
            dialog.show();
        }
    };
}
