/*
 * Shows a property's job menu: the signed-in user's name, the last refresh time, and a list of
 * modules read from the database for the property ID passed in the launching intent. Tapping a row
 * dispatches on its trimmed, case-insensitive process type. Most types start another screen
 * carrying the property ID, while "parent" replaces the list in place with that module's next
 * level. The page field records that state, so back and home first return to the top level. While
 * the screen is resumed, a local broadcast receiver listens for "mandatory_update" and then sends
 * the user back to login.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.adapter.MenuChecklistAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.MobileModule;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.List;

public class MenuJobActivity extends AppCompatActivity {

    DatabaseHelper helper;
    TextView tvUserName, tvLastRefresh;
    ListView listView;
    /**
     * Replaced every time the list is rebuilt, so the click handler's position always indexes the
     * adapter currently shown.
     */
    MenuChecklistAdapter adap;

    int checklistSort = 1;

    int completedSort = 1;

    /**
     * Replaced in onCreate by the intent extra, which is null if the launcher did not supply one;
     * it is passed to every query and child screen.
     */
    String propertyID = "";
    /**
     * Only 1 (top-level list) or 2 (a sub-level opened from a "parent" row) is ever assigned.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_job);

        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvLastRefresh = (TextView) findViewById(R.id.tvLastRefresh);
        listView = (ListView) findViewById(R.id.listViewMenu);
        // The handler uses helper and propertyID, which are assigned further down; this works
        // because clicks can only arrive after onCreate has returned.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long rowId) {
                MobileModule mm = adap.getItem(pos);
                // A "blank" row, or any process type not matched below, does nothing when tapped;
                // a value such as " Handover " still matches because of the trim and the
                // case-insensitive compare.
                if(!mm.getProcessType().trim().equalsIgnoreCase("blank")) {
                    if (mm.getProcessType().trim().equalsIgnoreCase("handover")) {
                        Intent i = new Intent(MenuJobActivity.this, HandoverChecklistActivity.class);
                        i.putExtra("id", mm.getId());
                        i.putExtra("propertyID", propertyID);
                        startActivity(i);
                    } else if (mm.getProcessType().trim().equalsIgnoreCase("takeover")) {
                        Intent i = new Intent(MenuJobActivity.this, TakeoverChecklistActivity.class);
                        i.putExtra("propertyID", propertyID);
                        i.putExtra("id", mm.getId());
                        startActivity(i);
                    } else if (mm.getProcessType().trim().equalsIgnoreCase("parent")) {
                        if (listView != null) {
                            // Loads the children of the tapped module. A "parent" row inside a
                            // sub-level also sets page to 2, so one back press then returns
                            // straight to the top level, not to the previous sub-level.
                            List<MobileModule> modules = helper.getAllMobileModuleAndPropertyNextLevel(propertyID, mm.getId());
                            adap = new MenuChecklistAdapter(MenuJobActivity.this, modules);
                            listView.setAdapter(adap);
                            page = 2;
                        }
                    } else if (mm.getProcessType().trim().equalsIgnoreCase("daily check")) {
                        if (listView != null) {
                            Intent i = new Intent(MenuJobActivity.this, DailyChecklistActivity.class);
                            i.putExtra("propertyID", propertyID);
                            i.putExtra("id", mm.getId());
                            startActivity(i);
                        }
                    } else if (mm.getProcessType().trim().equalsIgnoreCase("toilet cleanliness")) {
                        // These four screens receive only the property ID, not the module ID.
                        Intent i = new Intent(MenuJobActivity.this, ToiletFeedbackActivity.class);
                        i.putExtra("propertyID", propertyID);
                        startActivity(i);
                    } else if (mm.getProcessType().trim().equalsIgnoreCase("system alert")) {
                        Intent i = new Intent(MenuJobActivity.this, ToiletAlertActivity.class);
                        i.putExtra("propertyID", propertyID);
                        startActivity(i);
                    } else if (mm.getProcessType().trim().equalsIgnoreCase("iRequest")) {
                        Intent i = new Intent(MenuJobActivity.this, RequestActivity.class);
                        i.putExtra("propertyID", propertyID);
                        startActivity(i);
                    } else if (mm.getProcessType().trim().equalsIgnoreCase("iTask")) {
                        Intent i = new Intent(MenuJobActivity.this, TaskActivity.class);
                        i.putExtra("propertyID", propertyID);
                        startActivity(i);
                    }
                }
            }
        });

        // Obtained with the application context, so the helper does not hold onto this activity.
        helper = DatabaseHelper.getInstance(getApplicationContext());

        propertyID = getIntent().getStringExtra("propertyID");

        showData();

    }

    /**
     * Rebuilds the header and resets the list to level 1, but leaves page unchanged; callers that
     * leave a sub-level set page to 1 themselves.
     */
    public void showData() {
        // The name is only set when the current user has a contact, so a user without one leaves
        // the view unchanged.
        if(User.getUser().getContact()!=null) {
            if (tvUserName != null) {
                tvUserName.setText(User.getUser().getContact().getName());
            }
        }
        if(tvLastRefresh!=null) {
            long lastRefresh = Function.readLastRefresh(getApplicationContext());
            // Formats the same millisecond value twice, once with a date pattern and once with a
            // time pattern, and joins the two with " at ".
            String lastRefreshDate = Function.convertMilliSecondToAnyFormat(lastRefresh, "dd-MM-yyyy")+" at "+
                Function.convertMilliSecondToAnyFormat(lastRefresh, "kk:mm");
            tvLastRefresh.setText(lastRefreshDate);
        }
        if(listView!=null){
            List<MobileModule> modules = helper.getAllMobileModuleAndPropertyLevel1(propertyID);
            adap = new MenuChecklistAdapter(this, modules);
            listView.setAdapter(adap);
        }
    }

    @Override
    public void onBackPressed() {
        // When a sub-level is showing, back restores the top-level list instead of closing the
        // activity.
        if(page>1) {
            showData();
            page = 1;
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button follows the same rule as the back key.
                if(page>1) {
                    showData();
                    page = 1;
                }else{
                    super.onBackPressed();
                }
                break;
            case R.id.action_staff:
                Intent i = new Intent(this, StaffDirectoryActivity.class);
                startActivity(i);
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_menu_job, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with iOPS.activityPaused in onPause.
        iOPS.activityResumed();
        try {
            // Registered here and unregistered in onPause, so the update dialog can only appear
            // while this screen is in the foreground.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        iOPS.activityPaused();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * When the broadcast arrives, it shows a dialog that cannot be cancelled, so OK is the only
     * way to dismiss it. Pressing OK reads the stored username and password and writes them back
     * through Function.writeUsernamePassword with empty strings for the other two arguments, then
     * opens the login screen.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(MenuJobActivity.this)
                .setTitle("New version available")
                .setCancelable(false)
                .setMessage(text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String username = Function.readUsername(getApplicationContext());
                        String password = Function.readPassword(getApplicationContext());
                        Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                        Intent i = new Intent(MenuJobActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                        // the login screen becomes the only one and back cannot return here.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }).create();
                dialog.show();
        }
    };
}
