/*
 * Lists the system alerts of one property and keeps them current. onCreate reads the "propertyID"
 * extra and shows that property's name as a header. Each onResume reloads the list from the local
 * database, reloads it again once the alert download has finished, and listens for the local
 * "mandatory_update" broadcast until onPause. That broadcast opens a dialog that cannot be
 * dismissed, and its OK button sends the user back to LoginActivity in a new task.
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
import android.widget.ListView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.adapter.SystemAlertAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.database.Downloads;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.entity.SystemAlert;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * The "system alert" module: lists the alerts of one property. SystemAlertAdapter switches an
 * alert between Running and Stop, stores it and queues the upload.
 */
public class ToiletAlertActivity extends AppCompatActivity {
    /**
     * getData replaces this list on every call.
     */
    List<SystemAlert> alerts = new ArrayList<>();
    ListView listView;
    SystemAlertAdapter adap;
    TextView tvEmpty, tvHeaderProperty;
    DatabaseHelper helper;
    String propertyID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toilet_alert);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("System Alert");

        listView = (ListView) findViewById(R.id.listView);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        tvHeaderProperty = (TextView) findViewById(R.id.tvHeaderProperty);

        helper = DatabaseHelper.getInstance(this);
        // A missing or empty extra becomes "", so the lookup below always gets a non-null id.
        propertyID = getIntent().getStringExtra("propertyID");

        if (TextUtils.isEmpty(propertyID)) {
            propertyID = "";
        }

        Property mall = helper.getPropertyByID(propertyID);
        tvHeaderProperty.setText(mall.getName());

        // tvEmpty is shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(tvEmpty);
    }

    /**
     * Shows the stored alerts at once, then again when the alert download has finished.
     */
    void showData() {
        getData();
        Downloads.downloadAlert(ToiletAlertActivity.this, new Function.callbackAction() {
            @Override
            public void execute() {
                getData();
            }
        });
    }

    /**
     * The adapter gets the activity, not the application context, because it shows dialogs.
     */
    void getData() {
        // A new adapter is built on every call, so the rows always match what the database holds
        // at that moment. On each resume this runs twice: once at once, and once from the download
        // callback.
        alerts = helper.getSystemAlertByPropertyId(propertyID);
        adap = new SystemAlertAdapter(ToiletAlertActivity.this, alerts);
        listView.setAdapter(adap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means returning from another screen shows fresh
        // data.
        showData();
        iOPS.activityResumed();
        try {
            // If registration throws, the stack trace is printed and the resume goes on without
            // the receiver. onPause still unregisters.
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
        // Pairs with the registration in onResume, so the update dialog can only appear while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home id belongs to the up arrow enabled in onCreate.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.action_staff) {
            Intent i = new Intent(ToiletAlertActivity.this, StaffDirectoryActivity.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_menu_job, menu);
        return true;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The builder takes the activity, since a dialog needs a window and the receiver's
            // context is the application context.
            AlertDialog dialog = new AlertDialog.Builder(ToiletAlertActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());

                            // Writes the stored username and password back unchanged, with empty
                            // strings for the other two arguments.
                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent i = new Intent(ToiletAlertActivity.this, LoginActivity.class);
                            // The clear-task flags remove this screen and the rest of the old
                            // task, so Back cannot return here after the relogin.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };
}
