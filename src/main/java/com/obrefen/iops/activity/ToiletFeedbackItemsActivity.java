/*
 * Shows the toilet feedback options stored for one property and location, taken from intent
 * extras, and opens a history screen for the tapped option. onCreate wires the views and the click
 * handler, then calls refreshData to query the database and bind a new adapter. While the screen
 * is resumed it listens on the local broadcast channel for "mandatory_update" and answers with a
 * blocking dialog that rewrites the stored login details and restarts at the login screen.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.adapter.ToiletFeedbackItemsAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.ToiletFeedbackOption;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.ArrayList;

public class ToiletFeedbackItemsActivity extends AppCompatActivity{


    /**
     * Replaced on every refreshData call; the click handler reads rows from whichever adapter is
     * current.
     */
    ToiletFeedbackItemsAdapter adap;
    ArrayList<ToiletFeedbackOption> toiletOption = new ArrayList<>();
    ListView listView;
    TextView locationName,tvHeaderName,tvHeaderLevel,tvHeaderJobList,tvHeaderHistory,tvEmpty;
    /**
     * Read from intent extras in onCreate; each is null when the launching intent lacks that
     * extra.
     */
    String property_ID,location_Name,locationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toilet_feedback_items);
        listView=(ListView)findViewById(R.id.listView);
        tvEmpty=(TextView)findViewById(R.id.tvEmpty);
        property_ID = getIntent().getStringExtra("property_id");
        location_Name = getIntent().getStringExtra("location_name");
        locationId=getIntent().getStringExtra("location_id");
        locationName=(TextView)findViewById(R.id.tvHeaderName);
        locationName.setText(location_Name);

        // The listener looks up adap only when a row is clicked, so it still works after
        // refreshData swaps in a new adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent i = new Intent(ToiletFeedbackItemsActivity.this, ToiletFeedbackHistoryActivity.class);
                i.putExtra("optionID", adap.getItem(pos).getId());
                i.putExtra("description",adap.getItem(pos).getFeedback_description());
                i.putExtra("locationID",locationId);
                startActivity(i);
            }
        });
        // tvEmpty takes the list's place whenever the adapter holds no options, for example when
        // the query finds none for this property and location.
        listView.setEmptyView(tvEmpty);
        refreshData();
    }

    /**
     * Queries the options again for the current property and location and binds a new adapter; the
     * activity is passed both as the context and as the adapter's owner.
     */
    public void refreshData(){
        toiletOption = DatabaseHelper.getInstance(getApplicationContext()).getToiletOption(property_ID,locationId);
        adap=new ToiletFeedbackItemsAdapter(this,toiletOption,locationId,this);
        listView.setAdapter(adap);
    }
    /**
     * Registered only between onResume and onPause, so the update dialog can appear only while
     * this screen is in front.
     */
    private BroadcastReceiver broadcastReceiver =new BroadcastReceiver() {
        final String text = "A new version of iOPS is available. You will be required to relogin after this message.";
        public void onReceive(Context context, Intent intent) {

            // Not cancelable, so the back key and taps outside do not dismiss it; OK is the only
            // way out.
            AlertDialog dialog = new AlertDialog.Builder(ToiletFeedbackItemsActivity.this)
                    .setTitle("New version available").setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // rewrite stored login details to preference
                            String userName = Function.readUsername(getApplicationContext());
                            String userPassword = Function.readPassword(getApplicationContext());
                            // Writes back the stored username and password, passing empty strings
                            // as the second and fourth values.
                            Function.writeUsernamePassword(getApplicationContext(), userName, "", userPassword, "");
                            // directs to login activity
                            Intent i = new Intent(ToiletFeedbackItemsActivity.this, LoginActivity.class);
                            // These flags clear the whole task, so the login screen starts with no
                            // back stack to return to.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }).create();
            dialog.show();
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        iOPS.activityResumed();

        // A failed registration is logged and ignored so the screen still resumes; onPause
        // unregisters without a guard.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,new IntentFilter("mandatory_update"));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        iOPS.activityPaused();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);

    }
}
