/*
 * Shows the remark log for one checklist item and lets the user post a new remark, optionally
 * tagged with an issue picked from a list, or open the image attachment and request log screens.
 * onCreate looks up the views and attaches listeners, then getData loads the item and its remarks
 * from DatabaseHelper; onResume calls getData again, so the list is rebuilt from the database each
 * time the screen returns. Sending a remark writes it to the local database, queues an
 * InsertLogJob on the shared JobManager, then appends it to the adapter. Between onResume and
 * onPause, a local "mandatory_update" broadcast shows a dialog that cannot be cancelled and sends
 * the user to the login screen.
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
import com.obrefen.iops.entity.ChecklistItem;
import com.obrefen.iops.entity.Remarks;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.InsertLogJob;
import com.obrefen.iops.util.Function;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Checklist Item Log Activity.
 */
public class ChecklistItemLogActivity extends AppCompatActivity implements View.OnClickListener {

    ListView lvLog;
    ChecklistItem checklistItem;

    LogAdapter adap;

    DatabaseHelper helper;
    JobManager jobManager;

    EditText etMessage;
    ImageView ivAdd, ivCamera, ivGallery, ivIssue;
    TextView tvSend, tvTitle, tvChecklist, tvIssue;
    /**
     * Issue labels split from the item's type on ';'. This stays null when the type is empty, but
     * then the issue header is hidden, so the list-item handler that indexes into it is never
     * reached.
     */
    String[] issues;
    /**
     * Index of the chosen issue in issues, or -1 when none is chosen. A send uses the shown issue
     * text as the remark type only when this is not -1, and clearInput sets it back to -1.
     */
    int idxIssue = -1;

    ImageView ivBack;

    ListView lvIssue;

    View line;
    RelativeLayout layoutIssue;
    LinearLayout layoutAttachment;
    RelativeLayout layoutGallery, layoutPhoto, layoutRecord, layoutContact, layoutVideo, layoutLocation;

    /**
     * These are overwritten from the launching intent in onCreate, and getStringExtra returns null
     * for a missing extra, so the empty defaults do not survive a missing key.
     */
    String checklistItemId = "", propertyId = "", equipmentId = "", tenantId = "", locationId = "";

    /**
     * flagLayoutAttachmentOpen tracks whether the attachment panel is shown. isIssueClose tracks
     * whether the issue list is collapsed; it starts true to match the issueListClose call in
     * onCreate.
     */
    boolean flagLayoutAttachmentOpen = false, isIssueClose = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checklist_item_log);

        lvLog = (ListView) findViewById(R.id.lvLog);

        // The item id must resolve to a stored item, because getData dereferences the lookup
        // result without a check.
        checklistItemId = getIntent().getStringExtra("checklistItemId");
        locationId = getIntent().getStringExtra("locationId");
        equipmentId = getIntent().getStringExtra("equipmentId");
        tenantId = getIntent().getStringExtra("tenantId");
        propertyId = getIntent().getStringExtra("propertyId");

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

        // Both panels start hidden, which matches the initial values of the two toggle flags.
        issueListClose();
        closeAttachment();

        ivIssue.setImageDrawable(getDrawable(R.drawable.ic_expand_more_black_24dp));

        // Picking an issue shows its label and keeps its index for the next send. Setting
        // isIssueClose here keeps the flag in step, so the next header click reopens the list
        // instead of closing it again.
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

            // An empty field shows the gallery and camera shortcuts; any text swaps them for the
            // send button. This is why the send handler only runs when there is text, and why
            // clearInput's empty text brings the shortcuts back.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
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

        // Losing focus hides the attachment panel. The ivAdd handler requests focus for the panel
        // when it opens it, so this listener fires once focus moves elsewhere.
        layoutAttachment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) {
                    closeAttachment();
                }
            }
        });

        // Any change in scroll state, including the start of a scroll, closes the attachment
        // panel.
        lvLog.setOnScrollListener(new AbsListView.OnScrollListener() {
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
     * Runs from onCreate and again from each onResume, so it replaces the adapter with a fresh one
     * built from the database and rereads the issue list.
     */
    void getData() {
        checklistItem = helper.getChecklistItemById(checklistItemId);
        // The title is the description and conditions joined by a hyphen, e.g. "Pump" and
        // "Leaking" give "Pump-Leaking".
        tvTitle.setText(checklistItem.getDescription() + "-" + checklistItem.getConditions());

        // The item's type also serves as the issue list: "Leak;Noise" gives issues
        // {"Leak","Noise"}. An empty or null type hides the issue header.
        if (TextUtils.isEmpty(checklistItem.getType())) {
            layoutIssue.setVisibility(View.GONE);
        } else {
            issues = checklistItem.getType().split(";");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, issues) {
            };

            lvIssue.setAdapter(adapter);
        }

        List<Remarks> logList = helper.getRemarksByChecklistItemId(checklistItemId);
        adap = new LogAdapter(this, logList);
        lvLog.setAdapter(adap);
        // The log is shown scrolled to its last remark.
        lvLog.setSelection(logList.size() - 1);
    }

    /**
     * The list's visibility, the arrow icon and the divider line are changed together here and in
     * issueListClose.
     */
    void issueListOpen() {
        lvIssue.setVisibility(View.VISIBLE);
        ivIssue.setImageDrawable(getDrawable(R.drawable.ic_expand_less_black_24dp));
        line.setVisibility(View.VISIBLE);
    }

    void issueListClose() {
        lvIssue.setVisibility(View.GONE);
        ivIssue.setImageDrawable(getDrawable(R.drawable.ic_expand_more_black_24dp));
        line.setVisibility(View.GONE);
    }

    /**
     * Each click is dispatched by comparing view ids. The back arrow and the checklist label both
     * behave like the system back key.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == tvChecklist.getId() || view.getId() == ivBack.getId()) {
            onBackPressed();
        } else if (view.getId() == layoutIssue.getId()) {
            isIssueClose = !isIssueClose;

            if (isIssueClose) {
                issueListClose();
            } else {
                issueListOpen();
            }
        } else if (view.getId() == tvSend.getId()) {
            // The new remark's author is the logged-in user's contact, and its action date is the
            // current time in epoch milliseconds, kept as a string.
            Remarks remarks = new Remarks();
            remarks.setPicId(User.getUser().getContact().getId());
            remarks.setActionDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            remarks.setRemarks(etMessage.getText().toString());

            // The remark type is the issue label only if one was picked since the last clear.
            // Otherwise it is empty, so the placeholder text is never saved as a type.
            if (idxIssue != -1) {
                remarks.setType(tvIssue.getText().toString());
            } else {
                remarks.setType("");
            }

            remarks.setChecklistItemId(checklistItemId);
            // Remarks from this screen belong only to a checklist item, so the daily checklist and
            // request ids are left empty.
            remarks.setDailyChecklistItemId("");
            remarks.setRequestId("");

            // get random 3 digit number
            int max = 999;
            int min = 100;
            int range = max - min + 1;

            Random rand = new Random();
            // nextInt(900) returns 0 to 899, and adding 100 gives 100 to 999, so the suffix always
            // has three digits.
            int rand_int = rand.nextInt(range) + min;

            // The id joins the author id, the millisecond timestamp and the suffix as text, e.g.
            // "12", "5000" and "347" give "125000347".
            remarks.setAwsId(remarks.getPicId() + remarks.getActionDate() + rand_int);
            remarks.setPIC(User.getUser().getContact());
            remarks.setObject_type("");
            remarks.setObject_id("");

            // The remark is stored locally before the upload job is queued. The job gets the same
            // values, with the action date parsed back to a long.
            helper.insertRemarks(remarks);

            jobManager.addJobInBackground(
                    new InsertLogJob(
                            Long.valueOf(remarks.getActionDate()),
                            remarks.getAwsId(),
                            remarks.getChecklistItemId(),
                            remarks.getDailyChecklistItemId(),
                            remarks.getRequestId(),
                            remarks.getTaskId(),
                            null,
                            remarks.getPicId(),
                            remarks.getRemarks(),
                            remarks.getType(),
                            remarks.getObject_id(),
                            remarks.getObject_type()
                    )
            );

            // The remark is added to the existing adapter instead of reloading from the database,
            // and the list scrolls to it.
            adap.add(remarks);
            adap.notifyDataSetChanged();
            lvLog.setSelection(adap.items.size() - 1);

            // Clearing the input also resets the issue choice, so each remark must pick its issue
            // again.
            clearInput();
        } else if (view.getId() == ivAdd.getId()) {
            // The panel toggles. Opening it requests focus so the focus listener can close it
            // later; closing it moves focus back to the log.
            flagLayoutAttachmentOpen = !flagLayoutAttachmentOpen;

            if (flagLayoutAttachmentOpen) {
                layoutAttachment.setVisibility(View.VISIBLE);
                layoutAttachment.requestFocus();
            } else {
                layoutAttachment.setVisibility(View.GONE);
                lvLog.requestFocus();
            }
        } else if (view.getId() == ivCamera.getId() || view.getId() == layoutPhoto.getId()) {
            // The camera and gallery paths send the same extras and differ only in "from". The
            // attachment screen receives the raw ';'-separated type with idxIssue and the typed
            // text, so the input here is cleared after handing it over.
            Intent imageActivity = new Intent(this, ImageAttachmentActivity.class);
            imageActivity.putExtra("from", "camera");
            imageActivity.putExtra("checklistItemId", checklistItemId);
            imageActivity.putExtra("dailyChecklistItemId", "");
            imageActivity.putExtra("requestId", "");
            imageActivity.putExtra("issue", checklistItem.getType());
            imageActivity.putExtra("idxIssue", idxIssue);
            imageActivity.putExtra("remarks", etMessage.getText().toString());

            startActivity(imageActivity);
            closeAttachment();
            clearInput();
        } else if (view.getId() == ivGallery.getId() || view.getId() == layoutGallery.getId()) {
            Intent imageActivity = new Intent(this, ImageAttachmentActivity.class);
            imageActivity.putExtra("from", "gallery");
            imageActivity.putExtra("checklistItemId", checklistItemId);
            imageActivity.putExtra("dailyChecklistItemId", "");
            imageActivity.putExtra("requestId", "");
            imageActivity.putExtra("issue", checklistItem.getType());
            imageActivity.putExtra("idxIssue", idxIssue);
            imageActivity.putExtra("remarks", etMessage.getText().toString());

            startActivity(imageActivity);

            closeAttachment();
            clearInput();
        } else if (view.getId() == layoutRecord.getId()) {
            // The request log screen gets this item's property, location, equipment and tenant
            // ids. "dailyChecklist" carries the source kind, and "checklistItem" carries the item
            // id.
            Intent requestLog = new Intent(this, RequestLogActivity.class);
            requestLog.putExtra("propertyID", propertyId);
            requestLog.putExtra("locationId", locationId);
            requestLog.putExtra("equipmentId", equipmentId);
            requestLog.putExtra("tenantId", tenantId);
            requestLog.putExtra("dailyChecklist", "checklistItem");
            requestLog.putExtra("checklistItem", checklistItemId);
            startActivity(requestLog);
            closeAttachment();
        }
    }

    /**
     * Resetting the flag here keeps it in step when the panel is closed by focus loss or
     * scrolling, so the next ivAdd click opens the panel.
     */
    void closeAttachment() {
        flagLayoutAttachmentOpen = false;
        layoutAttachment.setVisibility(View.GONE);
        lvLog.requestFocus();
    }

    /**
     * Setting empty text fires the text watcher, which hides the send button again. The issue
     * label returns to its placeholder.
     */
    void clearInput() {
        etMessage.setText("");
        lvIssue.setSelection(-1);
        idxIssue = -1;
        tvIssue.setText("Select an Issue");
    }

    /**
     * The update receiver is registered here and unregistered in onPause, so the dialog can appear
     * only while this screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
        iOPS.activityResumed();
        iOPS.activityResumed();

        try{
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        }catch (Exception e)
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


    /**
     * onReceive joins these paragraphs with a blank line between each pair, e.g. {"A","B"} becomes
     * "A\n\nB", with no separator after the last.
     */
    String[] strings = {"A new version of iOPS is available. You will be required to relogin after this message."};

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String s = "";

            for(int i=0;i<strings.length;++i){
                if(i==strings.length-1){
                    s+= strings[i];
                }else{
                    s+=strings[i]+"\n\n";
                }
            }

            // Because the dialog cannot be cancelled, OK is its only exit.
            AlertDialog dialog=new AlertDialog.Builder(ChecklistItemLogActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(s)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored username and password are read back and passed to
                            // writeUsernamePassword together with two empty strings.
                            String username=Function.readUsername(getApplicationContext());
                            String password=Function.readPassword(getApplicationContext());

                            Function.writeUsernamePassword(getApplicationContext(),username,"",password,"");

                            // launch the login activity

                            Intent loginActivity=new Intent(ChecklistItemLogActivity.this,LoginActivity.class);
                            // These flags clear the current task, so the login screen becomes its
                            // only activity and back cannot return here.
                            loginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(loginActivity);

                        }
                    }).create();

            dialog.show();
        }
    };
}
