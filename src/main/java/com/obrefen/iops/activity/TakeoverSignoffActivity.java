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
 * Sign-off of a takeover checklist. Each slot opens TakeoverSignatureActivity on its page; that
 * screen leaves the names and signatures in SignoutSingleton. Submit is enabled once both
 * contractors, both landlords and the company stamp are in.
 */
public class TakeoverSignoffActivity extends AppCompatActivity implements View.OnClickListener {

    static final int REQUEST_SIGNATURE = 1;

    /**
     * TakeoverSignatureActivity's page numbers.
     */
    static final int PAGE_CONTRACTOR = 0, PAGE_CONTRACTOR2 = 1, PAGE_STAMP = 2, PAGE_LANDLORD = 3, PAGE_LANDLORD2 = 4;

    String id, mmName;
    DatabaseHelper helper;
    JobManager jobManager;
    Checklist checklist;

    LinearLayout layoutContractor, layoutContractor2, layoutStamp, layoutLandlord, layoutLandlord2;
    TextView tvContractorName, tvContractor2Name, tvStampName, tvLandlordName, tvLandlord2Name;
    ImageView ivContractor, ivContractor2, ivStamp, ivLandlord, ivLandlord2;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeover_signoff);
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

        layoutContractor = (LinearLayout) findViewById(R.id.layoutContractor);
        layoutContractor2 = (LinearLayout) findViewById(R.id.layoutContractor2);
        layoutStamp = (LinearLayout) findViewById(R.id.layoutStamp);
        layoutLandlord = (LinearLayout) findViewById(R.id.layoutLandlord);
        layoutLandlord2 = (LinearLayout) findViewById(R.id.layoutLandlord2);

        tvContractorName = (TextView) findViewById(R.id.tvContractorName);
        tvContractor2Name = (TextView) findViewById(R.id.tvContractor2Name);
        tvStampName = (TextView) findViewById(R.id.tvStampName);
        tvLandlordName = (TextView) findViewById(R.id.tvLandlordName);
        tvLandlord2Name = (TextView) findViewById(R.id.tvLandlord2Name);

        ivContractor = (ImageView) findViewById(R.id.ivContractor);
        ivContractor2 = (ImageView) findViewById(R.id.ivContractor2);
        ivStamp = (ImageView) findViewById(R.id.ivStamp);
        ivLandlord = (ImageView) findViewById(R.id.ivLandlord);
        ivLandlord2 = (ImageView) findViewById(R.id.ivLandlord2);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        layoutContractor.setOnClickListener(this);
        layoutContractor2.setOnClickListener(this);
        layoutStamp.setOnClickListener(this);
        layoutLandlord.setOnClickListener(this);
        layoutLandlord2.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // The stamp page is labelled with the same company name as in the signature screen.
        tvStampName.setText(checklist.getUnit().getProperty().getProjectCompanyName());

        showData();
    }

    /**
     * Starts the sign-off from the checklist's contacts: its own copy of each value, or the linked
     * contact's when that copy is empty (name and title go together), as the detail tab shows
     * them.
     */
    void prefill() {
        SignoutSingleton.removeData();

        if (!TextUtils.isEmpty(checklist.getAuthorisedPersonName())) {
            SignoutSingleton.contractorName = checklist.getAuthorisedPersonName();
            SignoutSingleton.contractorTitle = checklist.getAuthorisedPersonTitle();
        } else {
            SignoutSingleton.contractorName = checklist.getAuthorisedPerson().getName();
            SignoutSingleton.contractorTitle = checklist.getAuthorisedPerson().getTitle();
        }
        SignoutSingleton.contractorNRIC = !TextUtils.isEmpty(checklist.getAuthorisedPersonNRIC()) ? checklist.getAuthorisedPersonNRIC() : checklist.getAuthorisedPerson().getNRIC();
        SignoutSingleton.contractorEmail = !TextUtils.isEmpty(checklist.getAuthorisedPersonEmail()) ? checklist.getAuthorisedPersonEmail() : checklist.getAuthorisedPerson().getEmail();
        SignoutSingleton.contractorPhone = !TextUtils.isEmpty(checklist.getAuthorisedPersonPhone()) ? checklist.getAuthorisedPersonPhone() : checklist.getAuthorisedPerson().getPhone();

        if (!TextUtils.isEmpty(checklist.getAuthorisedPerson2Name())) {
            SignoutSingleton.contractor2Name = checklist.getAuthorisedPerson2Name();
            SignoutSingleton.contractor2Title = checklist.getAuthorisedPerson2Position();
        } else {
            SignoutSingleton.contractor2Name = checklist.getAuthorisedPerson2().getName();
            SignoutSingleton.contractor2Title = checklist.getAuthorisedPerson2().getTitle();
        }
        SignoutSingleton.contractor2NRIC = !TextUtils.isEmpty(checklist.getAuthorisedPerson2NRIC()) ? checklist.getAuthorisedPerson2NRIC() : checklist.getAuthorisedPerson2().getNRIC();
        SignoutSingleton.contractor2Email = !TextUtils.isEmpty(checklist.getAuthorisedPerson2Email()) ? checklist.getAuthorisedPerson2Email() : checklist.getAuthorisedPerson2().getEmail();
        SignoutSingleton.contractor2Phone = !TextUtils.isEmpty(checklist.getAuthorisedPerson2Phone()) ? checklist.getAuthorisedPerson2Phone() : checklist.getAuthorisedPerson2().getPhone();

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

        if (!TextUtils.isEmpty(checklist.getPic2Name())) {
            SignoutSingleton.officer2Name = checklist.getPic2Name();
            SignoutSingleton.officer2Title = checklist.getPic2Position();
        } else {
            SignoutSingleton.officer2Name = checklist.getPIC2().getName();
            SignoutSingleton.officer2Title = checklist.getPIC2().getTitle();
        }
        SignoutSingleton.officer2NRIC = !TextUtils.isEmpty(checklist.getPic2NRIC()) ? checklist.getPic2NRIC() : checklist.getPIC2().getNRIC();
        SignoutSingleton.officer2Email = !TextUtils.isEmpty(checklist.getPic2Email()) ? checklist.getPic2Email() : checklist.getPIC2().getEmail();
        SignoutSingleton.officer2Phone = !TextUtils.isEmpty(checklist.getPic2Phone()) ? checklist.getPic2Phone() : checklist.getPIC2().getPhone();
    }

    /**
     * Shows each signer's name and a tick for each signature or stamp that is in.
     */
    void showData() {
        tvContractorName.setText(SignoutSingleton.contractorName);
        tvContractor2Name.setText(SignoutSingleton.contractor2Name);
        tvLandlordName.setText(SignoutSingleton.officerName);
        tvLandlord2Name.setText(SignoutSingleton.officer2Name);

        showSigned(ivContractor, SignoutSingleton.contractorSignature);
        showSigned(ivContractor2, SignoutSingleton.contractor2Signature);
        showSigned(ivStamp, SignoutSingleton.companyStamp);
        showSigned(ivLandlord, SignoutSingleton.officerSignature);
        showSigned(ivLandlord2, SignoutSingleton.officer2Signature);

        btnSubmit.setEnabled(SignoutSingleton.isCompletelySignedTakeover());
    }

    void showSigned(ImageView iv, Bitmap b) {
        iv.setImageResource(b != null ? R.drawable.tick_select : R.drawable.tick_blank);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnSubmit.getId()) {
            submit();
        } else if (view.getId() == layoutContractor.getId()) {
            openSignature(PAGE_CONTRACTOR);
        } else if (view.getId() == layoutContractor2.getId()) {
            openSignature(PAGE_CONTRACTOR2);
        } else if (view.getId() == layoutStamp.getId()) {
            openSignature(PAGE_STAMP);
        } else if (view.getId() == layoutLandlord.getId()) {
            openSignature(PAGE_LANDLORD);
        } else if (view.getId() == layoutLandlord2.getId()) {
            openSignature(PAGE_LANDLORD2);
        }
    }

    void openSignature(int page) {
        Intent i = new Intent(this, TakeoverSignatureActivity.class);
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
        if (!SignoutSingleton.isCompletelySignedTakeover()) {
            return;
        }
        long now = Calendar.getInstance().getTimeInMillis();

        // Order: authorised person (contractor), authorised person 2, PIC (landlord), PIC 2.
        helper.updateChecklistTakeover(id, String.valueOf(now), checklist.getStatus(), String.valueOf(now),
                SignoutSingleton.contractorName, SignoutSingleton.contractorNRIC, SignoutSingleton.contractorTitle, SignoutSingleton.contractorEmail, SignoutSingleton.contractorPhone,
                SignoutSingleton.contractor2Name, SignoutSingleton.contractor2NRIC, SignoutSingleton.contractor2Title, SignoutSingleton.contractor2Email, SignoutSingleton.contractor2Phone,
                SignoutSingleton.officerName, SignoutSingleton.officerNRIC, SignoutSingleton.officerTitle, SignoutSingleton.officerEmail, SignoutSingleton.officerPhone,
                SignoutSingleton.officer2Name, SignoutSingleton.officer2NRIC, SignoutSingleton.officer2Title, SignoutSingleton.officer2Email, SignoutSingleton.officer2Phone);

        DatabaseFunction.checkIfChecklistStatusShouldBeChanged(this, id);

        jobManager.addJobInBackground(new UpdateChecklistJob(id));
        // A non-null second PIC signature selects the takeover upload.
        jobManager.addJobInBackground(new UpdateChecklistSOImageJob(id, now,
                SignoutSingleton.getBase64ContractorSignature(),
                SignoutSingleton.getBase64OfficerSignature(),
                SignoutSingleton.getBase64Contractor2Signature(),
                SignoutSingleton.getBase64Officer2Signature(),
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
            AlertDialog dialog = new AlertDialog.Builder(TakeoverSignoffActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());

                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent i = new Intent(TakeoverSignoffActivity.this, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };
}
