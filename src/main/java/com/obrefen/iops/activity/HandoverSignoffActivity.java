package com.obrefen.iops.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseFunction;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.UpdateChecklistJob;
import com.obrefen.iops.job.UpdateChecklistSOImageJob;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.SignoutSingleton;

import java.util.Calendar;

/**
 * Sign-off of a handover checklist. Each slot opens HandoverSignatureActivity on its page; that
 * screen leaves the names and signatures in SignoutSingleton. Submit is enabled once the landlord,
 * the tenant and the company stamp are in.
 */
public class HandoverSignoffActivity extends AppCompatActivity implements View.OnClickListener {

    static final int REQUEST_SIGNATURE = 1;

    /**
     * HandoverSignatureActivity's page numbers.
     */
    static final int PAGE_LANDLORD = 0, PAGE_TENANT = 1, PAGE_STAMP = 2;

    String id, mmName;
    DatabaseHelper helper;
    JobManager jobManager;
    Checklist checklist;

    LinearLayout layoutLandlord, layoutTenant, layoutStamp;
    TextView tvLandlordName, tvTenantName, tvStampName;
    ImageView ivLandlord, ivTenant, ivStamp;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handover_signoff);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        id = getIntent().getStringExtra("id");
        mmName = getIntent().getStringExtra("mmName");
        if (!TextUtils.isEmpty(mmName)) {
            setTitle(mmName);
        }

        helper = DatabaseHelper.getInstance(this);
        jobManager = iOPS.getInstance().getJobManager();
        checklist = helper.getChecklistById(id);

        // Only on the first start: after a re-creation SignoutSingleton still holds what was
        // signed so far.
        if (savedInstanceState == null) {
            prefill();
        }

        layoutLandlord = (LinearLayout) findViewById(R.id.layoutLandlord);
        layoutTenant = (LinearLayout) findViewById(R.id.layoutTenant);
        layoutStamp = (LinearLayout) findViewById(R.id.layoutStamp);

        tvLandlordName = (TextView) findViewById(R.id.tvLandlordName);
        tvTenantName = (TextView) findViewById(R.id.tvTenantName);
        tvStampName = (TextView) findViewById(R.id.tvStampName);

        ivLandlord = (ImageView) findViewById(R.id.ivLandlord);
        ivTenant = (ImageView) findViewById(R.id.ivTenant);
        ivStamp = (ImageView) findViewById(R.id.ivStamp);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        layoutLandlord.setOnClickListener(this);
        layoutTenant.setOnClickListener(this);
        layoutStamp.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // The stamp page is labelled with the same tenant name as in the signature screen.
        tvStampName.setText(checklist.getLeaseUnit().getLeases().getTenant());

        showData();
    }

    /**
     * Starts the sign-off from the checklist's contacts: its own copy of each value, or the linked
     * contact's when that copy is empty (name and title go together), as the detail tab shows
     * them. The landlord is the PIC, the tenant the authorised person.
     */
    void prefill() {
        SignoutSingleton.removeData();

        if (!TextUtils.isEmpty(checklist.getPicName())) {
            SignoutSingleton.officerName = checklist.getPicName();
            SignoutSingleton.officerTitle = checklist.getPicTitle();
        } else {
            SignoutSingleton.officerName = checklist.getPIC().getName();
            SignoutSingleton.officerTitle = checklist.getPIC().getTitle();
        }
        SignoutSingleton.officerNRIC = !TextUtils.isEmpty(checklist.getPicNRIC()) ? checklist.getPicNRIC() : checklist.getPIC().getNRIC();
        SignoutSingleton.officerEmail = !TextUtils.isEmpty(checklist.getPicEmail()) ? checklist.getPicEmail() : checklist.getPIC().getEmail();
        SignoutSingleton.officerPhone = !TextUtils.isEmpty(checklist.getPicPhone()) ? checklist.getPicPhone() : checklist.getPIC().getPhone();

        if (!TextUtils.isEmpty(checklist.getAuthorisedPersonName())) {
            SignoutSingleton.tenantName = checklist.getAuthorisedPersonName();
            SignoutSingleton.tenantTitle = checklist.getAuthorisedPersonTitle();
        } else {
            SignoutSingleton.tenantName = checklist.getAuthorisedPerson().getName();
            SignoutSingleton.tenantTitle = checklist.getAuthorisedPerson().getTitle();
        }
        SignoutSingleton.tenantNRIC = !TextUtils.isEmpty(checklist.getAuthorisedPersonNRIC()) ? checklist.getAuthorisedPersonNRIC() : checklist.getAuthorisedPerson().getNRIC();
        SignoutSingleton.tenantEmail = !TextUtils.isEmpty(checklist.getAuthorisedPersonEmail()) ? checklist.getAuthorisedPersonEmail() : checklist.getAuthorisedPerson().getEmail();
        SignoutSingleton.tenantPhone = !TextUtils.isEmpty(checklist.getAuthorisedPersonPhone()) ? checklist.getAuthorisedPersonPhone() : checklist.getAuthorisedPerson().getPhone();
    }

    /**
     * Shows each signer's name and a tick for each signature or stamp that is in.
     */
    void showData() {
        tvLandlordName.setText(SignoutSingleton.officerName);
        tvTenantName.setText(SignoutSingleton.tenantName);

        showSigned(ivLandlord, SignoutSingleton.officerSignature);
        showSigned(ivTenant, SignoutSingleton.tenantSignature);
        showSigned(ivStamp, SignoutSingleton.companyStamp);

        btnSubmit.setEnabled(SignoutSingleton.isCompletelySignedHandover());
    }

    void showSigned(ImageView iv, Bitmap b) {
        iv.setImageResource(b != null ? R.drawable.tick_select : R.drawable.tick_blank);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnSubmit.getId()) {
            submit();
        } else if (view.getId() == layoutLandlord.getId()) {
            openSignature(PAGE_LANDLORD);
        } else if (view.getId() == layoutTenant.getId()) {
            openSignature(PAGE_TENANT);
        } else if (view.getId() == layoutStamp.getId()) {
            openSignature(PAGE_STAMP);
        }
    }

    void openSignature(int page) {
        Intent i = new Intent(this, HandoverSignatureActivity.class);
        i.putExtra("id", id);
        i.putExtra("pageNumber", page);
        startActivityForResult(i, REQUEST_SIGNATURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGNATURE && resultCode == RESULT_OK) {
            showData();
        }
    }

    /**
     * Stores the signers and the sign-off date, lets the status follow, and queues the checklist
     * and the images for upload.
     */
    void submit() {
        if (!SignoutSingleton.isCompletelySignedHandover()) {
            return;
        }
        long now = Calendar.getInstance().getTimeInMillis();

        // Order: authorised person (tenant), then PIC (landlord).
        helper.updateChecklistHandover(id, String.valueOf(now), checklist.getStatus(), String.valueOf(now),
                SignoutSingleton.tenantName, SignoutSingleton.tenantNRIC, SignoutSingleton.tenantTitle, SignoutSingleton.tenantEmail, SignoutSingleton.tenantPhone,
                SignoutSingleton.officerName, SignoutSingleton.officerNRIC, SignoutSingleton.officerTitle, SignoutSingleton.officerEmail, SignoutSingleton.officerPhone);

        DatabaseFunction.checkIfChecklistStatusShouldBeChanged(this, id);

        jobManager.addJobInBackground(new UpdateChecklistJob(id));
        // The null second PIC signature selects the handover upload.
        jobManager.addJobInBackground(new UpdateChecklistSOImageJob(id, now,
                SignoutSingleton.getBase64TenantSignature(),
                SignoutSingleton.getBase64OfficerSignature(),
                null,
                null,
                SignoutSingleton.getBase64CompanyStamp()));

        SignoutSingleton.removeData();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        iOPS.activityResumed();
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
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
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(HandoverSignoffActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());

                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent i = new Intent(HandoverSignoffActivity.this, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };
}
