/*
 * Shows the remark log for one daily checklist item and lets the user add to it. onCreate reads
 * the ids from the launching intent and makes this activity the click handler for its views.
 * getData loads the item and its remarks from DatabaseHelper; onResume runs it again each time the
 * screen returns. Sending text saves a Remarks locally, queues an InsertLogJob on the shared
 * JobManager and appends it to the list, while the photo, gallery and record options pass the
 * current state to other activities. While resumed, a local "mandatory_update" broadcast opens a
 * dialog that leads back to login.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.obrefen.iops.R;
import com.obrefen.iops.adapter.LogAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.DailyChecklistItem;
import com.obrefen.iops.entity.Remarks;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.InsertLogJob;
import com.obrefen.iops.util.Function;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class DailyChecklistItemLogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Issue names from the item's issue_types, split on ";"; their indexes match the rows of
     * lvIssue. Left null when the item has no issue types, and the issue picker is then hidden.
     */
    String[] issues;

    DailyChecklistItem dailyChecklistItem;

    DatabaseHelper helper;
    EditText etMessage;
    ImageView ivAdd,ivGallery,ivCamera, ivBack,ivIssue;
    TextView tvIssue;
    TextView tvSend,tvTitle,tvChecklist;
    ListView lvLog,lvIssue;
    View line;
    RelativeLayout layoutIssue,layoutGallery,layoutPhoto,layoutVideo,layoutContact,layoutLocation,layoutRecord;
    LinearLayout layoutAttachment;
    LogAdapter adap;
    JobManager jobManager;
    /**
     * -1 means no issue is chosen; otherwise it is an index into issues. It is set by a list click
     * and reset by clearInput, and Send and the image intents read it.
     */
    int idxIssue = -1;
    /**
     * These start with defaults but are all overwritten in onCreate; getStringExtra gives null for
     * any extra the caller left out.
     */
    String dailyChecklistItemId = "",propertyID,locationId="",equipmentId="",tenantId="";
    /**
     * Mirrors whether layoutAttachment is shown. ivAdd toggles it and closeAttachment resets it,
     * so the next ivAdd click always opens the panel.
     */
    boolean flagLayoutAttachmentOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_item_log);


        lvLog = (ListView) findViewById(R.id.lvLog);


        dailyChecklistItemId = getIntent().getStringExtra("dailyChecklistItemId");
        propertyID = getIntent().getStringExtra("propertyID");
        locationId = getIntent().getStringExtra("locationId");
        equipmentId = getIntent().getStringExtra("equipmentId");
        tenantId = getIntent().getStringExtra("tenantId");

        helper = DatabaseHelper.getInstance(this);
        jobManager = iOPS.getInstance().getJobManager();

        etMessage = (EditText) findViewById(R.id.etMessage);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivGallery = (ImageView) findViewById(R.id.ivGallery);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvIssue = (TextView) findViewById(R.id.tvIssue);
        line = findViewById(R.id.line);
        lvIssue = (ListView) findViewById(R.id.lvIssue);
        ivIssue = (ImageView) findViewById(R.id.ivTextDetail);
        layoutIssue = (RelativeLayout) findViewById(R.id.layoutIssue);
        layoutAttachment = (LinearLayout) findViewById(R.id.layoutAttachment);
        layoutIssue.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivGallery.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvChecklist = (TextView) findViewById(R.id.tvChecklist);
        ivBack.setOnClickListener(this);
        tvChecklist.setOnClickListener(this);

        layoutGallery = (RelativeLayout) findViewById(R.id.layoutGallery);
        layoutPhoto = (RelativeLayout) findViewById(R.id.layoutPhoto);
        layoutRecord = (RelativeLayout) findViewById(R.id.layoutRecord);
        layoutContact = (RelativeLayout) findViewById(R.id.layoutContact);
        layoutVideo = (RelativeLayout) findViewById(R.id.layoutVideo);
        layoutLocation = (RelativeLayout) findViewById(R.id.layoutLocation);
        layoutGallery.setOnClickListener(this);
        layoutPhoto.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        layoutContact.setOnClickListener(this);
        layoutVideo.setOnClickListener(this);
        layoutLocation.setOnClickListener(this);

        // Start with both the issue list and the attachment panel hidden, which matches the
        // initial isIssueClose of true.
        issueListClose();
        closeAttachment();
        ivIssue.setImageDrawable(getDrawable(R.drawable.ic_expand_more_black_24dp));

        // Picking an issue shows its name, records its index and collapses the list. Setting
        // isIssueClose to true keeps the next header click toggling it open again.
        lvIssue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tvIssue.setText(issues[i]);
                idxIssue = i;
                isIssueClose = true;
                issueListClose();
            }
        });

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // An empty field shows the gallery and camera icons; any text swaps them for Send.
            // Because a GONE view gets no clicks, Send can only be pressed while the field holds
            // text.
            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() == 0){
                    ivGallery.setVisibility(View.VISIBLE);
                    ivCamera.setVisibility(View.VISIBLE);
                    tvSend.setVisibility(View.GONE);
                } else {
                    ivGallery.setVisibility(View.GONE);
                    ivCamera.setVisibility(View.GONE);
                    tvSend.setVisibility(View.VISIBLE);
                }
            }
        });

        // ivAdd requests focus for the panel when it opens, so tapping elsewhere and taking focus
        // away hides it again.
        layoutAttachment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    closeAttachment();
                }



            }
        });

        // Every scroll state change, including the start of a drag, closes the attachment panel.
        lvLog.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                closeAttachment();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        tvTitle.requestFocus();
        getData();
    }

    /**
     * Rebuilds the screen from the database. The title is description and condition joined by "-".
     * A new LogAdapter replaces the old one on each call, so nothing is added twice when onResume
     * reloads.
     */
    void getData(){
        dailyChecklistItem = helper.getDailyChecklistItemById(dailyChecklistItemId);
        tvTitle.setText(dailyChecklistItem.getDescription() + "-" +  dailyChecklistItem.getCondition());


        if(TextUtils.isEmpty(dailyChecklistItem.getIssue_types())){
            layoutIssue.setVisibility(View.GONE);
        } else {
            // For example, "Leak;Crack" gives two rows, so a click on the second one sets idxIssue
            // to 1.
            issues = dailyChecklistItem.getIssue_types().split(";");
            // The trailing {} makes an anonymous subclass that overrides nothing, so it acts as a
            // plain ArrayAdapter over issues.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, android.R.id.text1, issues){};
            lvIssue.setAdapter(adapter);
        }






        List<Remarks> remarksList = helper.getRemarksByDailyChecklistItemId(dailyChecklistItemId);
        adap = new LogAdapter(DailyChecklistItemLogActivity.this, remarksList);
        lvLog.setAdapter(adap);
        // Scrolls to the newest remark at the bottom. With no remarks the position passed is -1.
        lvLog.setSelection(remarksList.size() - 1);

    }

    /**
     * True while the issue list is collapsed. Clicking the layoutIssue header flips it, and
     * choosing an issue sets it back to true.
     */
    boolean isIssueClose = true;
    void issueListOpen(){
        lvIssue.setVisibility(View.VISIBLE);
        ivIssue.setImageDrawable(getDrawable(R.drawable.ic_expand_less_black_24dp));
        line.setVisibility(View.VISIBLE);
    }

    void issueListClose(){
        lvIssue.setVisibility(View.GONE);
        ivIssue.setImageDrawable(getDrawable(R.drawable.ic_expand_more_black_24dp));
        line.setVisibility(View.GONE);

    }

    /**
     * One handler serves every view registered in onCreate; it picks a branch by comparing view
     * ids.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == tvChecklist.getId() || view.getId() == ivBack.getId()){
            onBackPressed();
        } else if(view.getId() == layoutIssue.getId()){




            isIssueClose = !isIssueClose;
            if(isIssueClose){
                issueListClose();
            } else {
                issueListOpen();
            }

        } else if(view.getId() == tvSend.getId()){
            // Builds a remark from the logged-in user's contact, the current time in milliseconds
            // as a string, the typed text and, if one was chosen, the issue name.
            Remarks r = new Remarks();
            r.setPicId(User.getUser().getContact().getId());
            r.setActionDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            r.setRemarks(etMessage.getText().toString());

            if(idxIssue != -1) {
                r.setType(tvIssue.getText().toString());
            } else {
                r.setType("");
            }

            r.setChecklistItemId("");
            r.setDailyChecklistItemId(dailyChecklistItemId);
            r.setRequestId("");

            // local id: contact id + timestamp + 3-digit random suffix
            int rand = new Random().nextInt(900) + 100;
            // For example, picId "42", actionDate "1000" and rand 517 join to "421000517". The
            // suffix falls between 100 and 999, so it always adds three digits.
            r.setAwsId(r.getPicId() + r.getActionDate() + rand);

            r.setPIC(User.getUser().getContact());
            r.setObject_type("");
            r.setObject_id("");

            // The remark is written locally first, then the same fields go to a background job.
            // Long.valueOf turns the string timestamp back into milliseconds.
            helper.insertRemarks(r);
            jobManager.addJobInBackground(new InsertLogJob(
                    Long.valueOf(r.getActionDate()),
                    r.getAwsId(),
                    r.getChecklistItemId(),
                    r.getDailyChecklistItemId(),
                    r.getRequestId(),
                    r.getTaskId(),
                    null,
                    r.getPicId(),
                    r.getRemarks(),
                    r.getType(),
                    r.getObject_id(),
                    r.getObject_type()));
            // Appends to the adapter already shown instead of reloading, then scrolls to the new
            // last row.
            adap.add(r);
            adap.notifyDataSetChanged();
            lvLog.setSelection(adap.items.size() - 1);
            // Resets the text and issue choice, which in turn brings back the attachment icons
            // through the text watcher.
            clearInput();

        }
        else if(view.getId() == ivAdd.getId()){
            // Opening the panel asks for focus so the focus listener can close it later. Closing
            // it moves focus back to the log.
            flagLayoutAttachmentOpen = !flagLayoutAttachmentOpen;
            if(flagLayoutAttachmentOpen){
                layoutAttachment.setVisibility(View.VISIBLE);
                layoutAttachment.requestFocus();
            } else {
                layoutAttachment.setVisibility(View.GONE);
                lvLog.requestFocus();
            }
        } else if(view.getId() == ivCamera.getId() || view.getId() == layoutPhoto.getId()){

            // The camera and gallery branches send the same extras except "from". The typed text
            // and the issue index go with the intent, so the input is cleared here.
            Intent i = new Intent(DailyChecklistItemLogActivity.this, ImageAttachmentActivity.class);
            i.putExtra("from","camera");
            i.putExtra("checklistItemId", "");
            i.putExtra("dailyChecklistItemId", dailyChecklistItemId);
            i.putExtra("requestId", "");
            i.putExtra("issue", dailyChecklistItem.getIssue_types());
            i.putExtra("idxIssue", idxIssue);
            i.putExtra("remarks", etMessage.getText().toString());
            startActivity(i);
            closeAttachment();
            clearInput();

        } else if(view.getId() == ivGallery.getId() || view.getId() == layoutGallery.getId()){
            Intent i = new Intent(DailyChecklistItemLogActivity.this, ImageAttachmentActivity.class);
            i.putExtra("from","gallery");
            i.putExtra("checklistItemId", "");
            i.putExtra("dailyChecklistItemId", dailyChecklistItemId);
            i.putExtra("requestId", "");
            i.putExtra("issue", dailyChecklistItem.getIssue_types());
            i.putExtra("idxIssue", idxIssue);
            i.putExtra("remarks", etMessage.getText().toString());
            startActivity(i);
            closeAttachment();
            clearInput();


        } else if(view.getId() == layoutRecord.getId()){
            // Opens RequestLogActivity with this item's location ids and its id under
            // "dailyChecklistItem", with "dailyRequest" as the marker. The typed input is kept.
            Intent i = new Intent(DailyChecklistItemLogActivity.this, RequestLogActivity.class);
            i.putExtra("propertyID", propertyID);
            i.putExtra("locationId", locationId);
            i.putExtra("dailyChecklist", "dailyRequest");
            i.putExtra("dailyChecklistItem", dailyChecklistItemId);
            i.putExtra("equipmentId", equipmentId);
            i.putExtra("tenantId", tenantId);
            startActivity(i);
            closeAttachment();
        }
    }

    void closeAttachment(){
        flagLayoutAttachmentOpen = false;
        layoutAttachment.setVisibility(View.GONE);
        lvLog.requestFocus();
    }

    void clearInput(){
        etMessage.setText("");
        // The issue header text is put back to its placeholder, and idxIssue of -1 makes the next
        // Send store an empty type.
        lvIssue.setSelection(-1);
        idxIssue = -1;
        tvIssue.setText("Select an Issue");
    }

    /**
     * Registered in onResume and removed in onPause, so only the activity in front shows the
     * update dialog.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Not cancelable, so the user can leave the dialog only through OK.
            AlertDialog dialog = new AlertDialog.Builder(DailyChecklistItemLogActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Reads the saved username and password and writes them back with
                            // empty strings for the other two arguments. The login intent then
                            // clears the task so that this screen is finished.
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());
                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent i = new Intent(DailyChecklistItemLogActivity.this, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows remarks saved while another screen was in front. On
        // first launch this follows the load in onCreate.
        getData();
        iOPS.activityResumed();
        // A failure to register is only printed, and the activity keeps running without the update
        // receiver.
        try {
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
        // Undoes the registration and the activityResumed call from onResume.
        iOPS.activityPaused();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
