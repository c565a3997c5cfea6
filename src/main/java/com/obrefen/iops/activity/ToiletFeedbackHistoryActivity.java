/*
 * Shows the feedback entries recorded for one feedback option at one toilet location, read from
 * the local database. The option, location and description extras are fixed in onCreate, and the
 * description, with each # replaced by " - ", becomes the header. showData runs in onCreate and
 * again in every onResume, each time building a new adapter from
 * getFeedbackFromFeedbackOptionID(option, locationID). The update broadcast is handled only while
 * the screen is in the foreground.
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
import android.widget.ListView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.adapter.ToiletFeedbackHistoryAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.ToiletFeedback;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.ArrayList;

public class ToiletFeedbackHistoryActivity extends AppCompatActivity {
    ArrayList<ToiletFeedback> toiletFed = new ArrayList<>();
    ListView listView;
    TextView joblistTitle,tvEmpty;
    String option,locationID,description,title;
    ToiletFeedbackHistoryAdapter adap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toilet_feedback_history);
        listView = (ListView) findViewById(R.id.listView);
        joblistTitle = (TextView) findViewById(R.id.tvHeaderProperty);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        option = getIntent().getStringExtra("optionID");
        locationID = getIntent().getStringExtra("locationID");
        description = getIntent().getStringExtra("description");
        // The description extra must be present because its text becomes the title; for example
        // "Level 2#Basin" is shown as "Level 2 - Basin".
        title = description.replaceAll("#", " - ");
        joblistTitle.setText(title);

        showData();

        // The ListView shows tvEmpty whenever the loaded feedback list is empty.
        listView.setEmptyView(tvEmpty);

    }


    void showData() {

        // The option and location ids are passed exactly as read from the intent; the query result
        // replaces toiletFed on every call.
        toiletFed = DatabaseHelper.getInstance(getApplicationContext()).getFeedbackFromFeedbackOptionID(option,locationID);

        adap = new ToiletFeedbackHistoryAdapter(ToiletFeedbackHistoryActivity.this, toiletFed);
        listView.setAdapter(adap);

    }

    @Override
    protected void onResume() {
        super.onResume();
        showData();
        iOPS.activityResumed();

        try {
            // Registered on resume and removed in onPause, so the dialog below can only appear
            // while this screen is visible; a registration failure is only printed.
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

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(ToiletFeedbackHistoryActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());

                            // The stored username and password are written back with empty strings
                            // in the second and fourth arguments before login opens.
                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent i = new Intent(ToiletFeedbackHistoryActivity.this, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK discards the existing task, so the user
                            // cannot return to this history from the login screen.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };
}
