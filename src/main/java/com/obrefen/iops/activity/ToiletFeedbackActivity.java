/*
 * Lists the toilet locations of one property from the local database and opens a location's
 * feedback items when a row is tapped. onCreate starts Downloads.downloadToilet with a callback
 * that reloads the list when it runs. showData, called from every onResume, starts another
 * download with no callback and reads the database at once, so it shows whatever is stored at that
 * moment. Each reload builds a new adapter from getAllToilet(propertyID). The update receiver is
 * registered only between onResume and onPause and leads to the login screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.adapter.ToiletFeedbackAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.database.Downloads;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.entity.ToiletFeedbackLocation;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.ArrayList;
import java.util.List;

public class ToiletFeedbackActivity extends AppCompatActivity {
    List<ToiletFeedbackLocation> toilet = new ArrayList<>();
    ListView listView;
    ToiletFeedbackAdapter adap;
    TextView tvEmpty, tvHeaderLevel, tvHeaderName, tvHeaderGood, tvHeaderBad, tvHeaderProperty;
    DatabaseHelper helper;
    /**
     * An empty string when the propertyID extra is missing; used for both the header lookup and
     * getAllToilet.
     */
    String propertyID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toilet_feedback);
        listView = (ListView) findViewById(R.id.listView);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        tvHeaderLevel = (TextView) findViewById(R.id.tvHeaderLevel);
        tvHeaderName = (TextView) findViewById(R.id.tvHeaderName);
        tvHeaderGood = (TextView) findViewById(R.id.tvHeaderGood);
        tvHeaderBad = (TextView) findViewById(R.id.tvHeaderBad);
        tvHeaderProperty = (TextView) findViewById(R.id.tvHeaderProperty);

        helper = DatabaseHelper.getInstance(this);
        propertyID = getIntent().getStringExtra("propertyID");

        if(TextUtils.isEmpty(propertyID)){
            propertyID = "";
        }

        Property mall = helper.getPropertyByID(propertyID);
        tvHeaderProperty.setText(mall.getName());

        // When the callback runs, it reloads the locations for propertyID and replaces whichever
        // adapter an earlier load installed.
        Downloads.downloadToilet(ToiletFeedbackActivity.this, new Function.callbackAction() {
            @Override
            public void execute() {
                toilet = DatabaseHelper.getInstance(getApplicationContext()).getAllToilet(propertyID);
                adap = new ToiletFeedbackAdapter(getApplicationContext(), toilet);
                listView.setAdapter(adap);

            }
        });



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent i = new Intent(ToiletFeedbackActivity.this,ToiletFeedbackItemsActivity.class);
                // Reads the tapped row from adap, the adapter currently installed, and passes its
                // property id, name and location id as the property_id, location_name and
                // location_id extras.
                i.putExtra("property_id",adap.getItem(pos).getProperty_id());
                i.putExtra("location_name",adap.getItem(pos).getName());
                i.putExtra("location_id",adap.getItem(pos).getId());
                startActivity(i);
            }
        });
        // The ListView shows tvEmpty whenever the current adapter has no rows.
        listView.setEmptyView(tvEmpty);

    }

    void showData(){
        // With a null callback this download never refreshes the screen, and the query below does
        // not wait for it.
        Downloads.downloadToilet(ToiletFeedbackActivity.this, null);
        toilet = DatabaseHelper.getInstance(getApplicationContext()).getAllToilet(propertyID);
        adap = new ToiletFeedbackAdapter(getApplicationContext(), toilet);
        listView.setAdapter(adap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showData();
        iOPS.activityResumed();
        try {
            // Registered on resume and removed in onPause, so the update dialog only appears while
            // this screen is visible; a registration failure is only printed.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                    broadcastReceiver, new IntentFilter("mandatory_update"));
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home closes the activity; every branch, staff included, returns the superclass
            // result.
            this.finish();
        } else if(id == R.id.action_staff){
            Intent i = new Intent(ToiletFeedbackActivity.this,StaffDirectoryActivity.class);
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

    /**
     * Same mandatory_update handling as the other screens: an uncancellable dialog whose OK
     * rewrites the stored credentials and opens login.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(ToiletFeedbackActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());

                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent i = new Intent(ToiletFeedbackActivity.this, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so back from login
                            // cannot return to this list.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };

}
