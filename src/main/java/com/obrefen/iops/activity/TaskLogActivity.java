/*
 * Shows one task's details and its remark log, either to create a new task for a request or to
 * view and edit an existing one picked by the "taskId" extra. onCreate binds the views and
 * listeners, getData fills the detail panel and the log, and onResume calls getData again so
 * remarks added on other screens appear on return. The edit dialogs opened from onClick write into
 * the shared task object and set isChanging. submitData then either creates the task through
 * Engine and attaches the remarks gathered meanwhile in TempRemarksSingleton, or saves the edit to
 * the local database and queues a background update job. While the screen is resumed, a local
 * broadcast can send the user back to the login screen.
 */
package com.obrefen.iops.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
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
import com.obrefen.iops.entity.Contact;
import com.obrefen.iops.entity.Remarks;
import com.obrefen.iops.entity.Task;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.InsertLogJob;
import com.obrefen.iops.job.UpdateTaskJobCreator;
import com.obrefen.iops.job.UpdateTaskJobPic;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.RequestTemplate;
import com.obrefen.iops.util.TempRemarksSingleton;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskLogActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView ivBack, ivLoadDescription, ivStaffDirectory, ivLoadInstructions, ivLoadDueDate, ivLoadPIC, ivLoadActionRemarks, ivAdd, ivGallery, ivCamera, ivTextDetail;
    View line8, view7, view8, view9;
    EditText etMessage;
    TextView tvComplete, tvTitle, tvSubmit, tvSend, tvDetailsActionRemarks, tvDetailCreatedBy, textViewStatusTask;
    TextView tvDetailDescription, tvDetailInstructions, tvDetailDueDate, tvDetailPIC, tvDetailStatus;
    ListView lvLog;
    RelativeLayout layoutInput, layoutTextDetail;
    RelativeLayout layoutGallery, layoutPhoto, layoutRecord, layoutContact, layoutVideo, layoutLocation;
    LinearLayout layoutAttachment, layoutActionRemarks, layoutStatus, layoutDetails;
    ImageView ivLoadStatusTask, ivLoadCreatedBy;
    LogAdapter adap;

    /**
     * taskId and propertyId stay "" when their extras are missing or empty, while requestId is
     * copied straight from the intent and so can be null.
     */
    String requestId = "", taskId = "", propertyId = "";
    /**
     * createMode becomes false only when a non-empty taskId arrives. isActionTaker decides which
     * fields and status choices are offered. isChanging marks an unsaved edit; nothing here clears
     * it, and while it is set getData keeps the in-memory task instead of reloading it.
     */
    Boolean createMode = true, isActionTaker = true, isChanging = false;
    /**
     * Holds the task on screen; in edit mode getData replaces it with the database copy, and the
     * edit dialogs and submitData all read and write this one instance.
     */
    Task task = new Task();
    DatabaseHelper helper;
    JobManager jobManager;

    /**
     * Toggled by the add button; closeAttachment resets it, so the next tap on add opens the
     * attachment panel again.
     */
    boolean flagLayoutAttachmentOpen = false;
    /**
     * Starts false to match the panel that detailOpen shows in onCreate; each tap on the detail
     * header flips it.
     */
    boolean isDetailClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_log);

        // Remarks typed before a new task exists wait in this shared list until submitData stores
        // them under the real task id. Clearing it here keeps remarks from an earlier create
        // session out of this one.
        TempRemarksSingleton.clearArray();

        lvLog = (ListView) findViewById(R.id.lvLog);
        // A non-empty taskId opens an existing task for viewing and editing; without one the
        // screen creates a new task under requestId.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("taskId"))){
            taskId = getIntent().getStringExtra("taskId");
            createMode = false;
        }
        requestId = getIntent().getStringExtra("requestId");

        if (!TextUtils.isEmpty(getIntent().getStringExtra("propertyId"))){
            propertyId = getIntent().getStringExtra("propertyId");
        }

        helper = DatabaseHelper.getInstance(this);
        jobManager = iOPS.getInstance().getJobManager();

        line8 = findViewById(R.id.view8);
        layoutInput = (RelativeLayout) findViewById(R.id.relativeLayout);
        etMessage = (EditText) findViewById(R.id.etMessage);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivGallery = (ImageView) findViewById(R.id.ivGallery);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        tvSend = (TextView) findViewById(R.id.tvSend);
        ivTextDetail = (ImageView) findViewById(R.id.ivTextDetail);
        layoutTextDetail = (RelativeLayout) findViewById(R.id.layoutTextDetail);
        layoutAttachment = (LinearLayout) findViewById(R.id.layoutAttachment);
        layoutTextDetail.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivGallery.setOnClickListener(this);
        ivCamera.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        view7 = findViewById(R.id.view7);
        view9 = findViewById(R.id.view9);

        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        layoutGallery = (RelativeLayout) findViewById(R.id.layoutGallery);
        layoutPhoto = (RelativeLayout) findViewById(R.id.layoutPhoto);
        layoutRecord = (RelativeLayout) findViewById(R.id.layoutRecord);
        layoutContact = (RelativeLayout) findViewById(R.id.layoutContact);
        layoutVideo = (RelativeLayout) findViewById(R.id.layoutVideo);
        layoutLocation = (RelativeLayout) findViewById(R.id.layoutLocation);

        layoutActionRemarks = (LinearLayout) findViewById(R.id.linearActionRemarks);

        layoutGallery.setOnClickListener(this);
        layoutPhoto.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        layoutContact.setOnClickListener(this);
        layoutVideo.setOnClickListener(this);
        layoutLocation.setOnClickListener(this);

        layoutDetails = (LinearLayout) findViewById(R.id.layoutDetails);
        layoutStatus = (LinearLayout) findViewById(R.id.layoutStatus);

        tvDetailDescription = (TextView) findViewById(R.id.tvDetailDescription);
        tvDetailInstructions = (TextView) findViewById(R.id.tvDetailInstructions);
        tvDetailDueDate = (TextView) findViewById(R.id.tvDetailDueDate);
        tvDetailPIC = (TextView) findViewById(R.id.tvDetailPIC);
        tvDetailStatus = (TextView) findViewById(R.id.tvDetailStatusTask);
        textViewStatusTask = (TextView) findViewById(R.id.textViewStatusTask);
        tvDetailsActionRemarks = (TextView) findViewById(R.id.tvDetailActionRemarksTask);
        tvDetailCreatedBy = (TextView) findViewById(R.id.tvDetailCreatedBy);

        ivLoadDescription = (ImageView) findViewById(R.id.ivLoadDescription);
        ivLoadInstructions = (ImageView) findViewById(R.id.ivLoadInstructions);
        ivLoadDueDate = (ImageView) findViewById(R.id.ivLoadDueDate);
        ivLoadPIC = (ImageView) findViewById(R.id.ivLoadPIC);
        ivStaffDirectory = (ImageView) findViewById(R.id.tvTaskStaffDirectory);
        ivLoadStatusTask = (ImageView) findViewById(R.id.ivLoadStatusTask);
        ivLoadActionRemarks = (ImageView) findViewById(R.id.ivLoadRemarksTask);
        ivLoadCreatedBy = (ImageView) findViewById(R.id.ivLoadCreatedBy);

        ivLoadStatusTask.setOnClickListener(this);
        ivStaffDirectory.setOnClickListener(this);
        ivLoadDescription.setOnClickListener(this);
        ivLoadInstructions.setOnClickListener(this);
        ivLoadDueDate.setOnClickListener(this);
        ivLoadPIC.setOnClickListener(this);
        ivLoadActionRemarks.setOnClickListener(this);

        // Starts with the attachment panel hidden and the details shown, the state that
        // flagLayoutAttachmentOpen and isDetailClose both being false describes.
        closeAttachment(); //defaultnya OFF
        detailOpen();
        ivTextDetail.setImageDrawable(getDrawable(R.drawable.ic_expand_less_black_24dp));

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // An empty message shows the gallery and camera shortcuts in place of send, so a text
            // remark can only be sent once something is typed.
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

        // Losing focus here, or any scroll state change in the log below, hides the attachment
        // panel.
        layoutAttachment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    closeAttachment();
            }
        });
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
        // Fills the panels once here; the activity lifecycle then runs onResume, which calls
        // getData again.
        getData();
    }

    /**
     * Runs from onCreate and again from every onResume. In edit mode it reloads task from the
     * database each time unless an edit is pending, and always reloads the remarks.
     */
    void getData(){
        // Set before the branch so a new task carries the property; in edit mode the reload below
        // replaces this task unless an edit is pending.
        task.setProperty(propertyId);

        if(!createMode){

            layoutStatus.setVisibility(View.VISIBLE);
            layoutInput.setVisibility(View.VISIBLE);
            layoutActionRemarks.setVisibility(View.VISIBLE);
            line8.setVisibility(View.VISIBLE);

            // The rest of this branch reads the freshly loaded task, not the one built before the
            // branch. A pending edit keeps the task, and the role it was opened with, as they are.
            if(!isChanging){
                task = helper.getTaskById(taskId);
                ivLoadDescription.setVisibility(View.VISIBLE);
                ivLoadInstructions.setVisibility(View.INVISIBLE);
                ivLoadDueDate.setVisibility(View.INVISIBLE);
                ivLoadPIC.setVisibility(View.VISIBLE);
                ivLoadCreatedBy.setVisibility(View.INVISIBLE);

                // The task's name holds the assigned contact's id, since the PIC chooser writes
                // e.getId() into it, so a match means the current user is the assignee. The
                // assignee can edit only action remarks and status. Anyone else can edit
                // description, instructions, due date and PIC.
                if(task.getName().equalsIgnoreCase(User.getUser().getContact().getId())){
                    isActionTaker = true;
                    ivLoadActionRemarks.setVisibility(View.VISIBLE);
                    ivLoadCreatedBy.setVisibility(View.INVISIBLE);
                    ivLoadDescription.setVisibility(View.INVISIBLE);
                    ivLoadPIC.setVisibility(View.INVISIBLE);
                }else{
                    isActionTaker = false;
                    ivLoadDescription.setVisibility(View.VISIBLE);
                    ivLoadInstructions.setVisibility(View.VISIBLE);
                    ivLoadDueDate.setVisibility(View.VISIBLE);
                    ivLoadPIC.setVisibility(View.VISIBLE);
                    ivLoadActionRemarks.setVisibility(View.INVISIBLE);
                    ivLoadCreatedBy.setVisibility(View.INVISIBLE);
                }
            }

            // Each detail field is blanked when its value is empty, so text from an earlier
            // getData call never stays behind.
            if(TextUtils.isEmpty(task.getAction_remarks())){
                tvDetailsActionRemarks.setText("");
            }else{
                tvDetailsActionRemarks.setText(task.getAction_remarks());
            }

            if(task.getCreator() == null){
                tvDetailCreatedBy.setText("");
            }else if(TextUtils.isEmpty(task.getCreator().getName())){
                tvDetailCreatedBy.setText("");
            }else {
                tvDetailCreatedBy.setText(task.getCreator().getName());
            }

            if(TextUtils.isEmpty(task.getStatus())){
                tvDetailStatus.setText("");
            }else{
                tvDetailStatus.setText(task.getStatus());
            }
            if(TextUtils.isEmpty(task.getDescription())){
                tvDetailDescription.setText("");
            }else{
                tvDetailDescription.setText(task.getDescription());
            }
            if(TextUtils.isEmpty(task.getInstructions())){
                tvDetailInstructions.setText("");
            }else{
                tvDetailInstructions.setText(task.getInstructions());
            }
            // The due date is kept as a millisecond string and shown as yyyy-MM-dd; a value that
            // is not a number is logged, and the field keeps its previous text.
            if(TextUtils.isEmpty(task.getDue_date())){
                tvDetailDueDate.setText("");
            }else{
                try {
                    tvDetailDueDate.setText(Function.convertMilliSecondToAnyFormat(Long.parseLong(task.getDue_date()), "yyyy-MM-dd"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if(task.getAction_taker() == null){
                tvDetailPIC.setText("");
            }else if(TextUtils.isEmpty(task.getAction_taker().getName())){
                tvDetailPIC.setText("");
            }else{
                tvDetailPIC.setText(task.getAction_taker().getName());
            }

            // Remarks are read from the database on every call, so a remark saved by the
            // attachment screen shows up here on resume. The selection moves to the last row so
            // the newest entry is in view.
            List<Remarks> remarksList = helper.getRemarksByTaskId(taskId);
            adap = new LogAdapter(this, remarksList);
            lvLog.setAdapter(adap);
            lvLog.setSelection(remarksList.size()-1);

        } else{
            // For a new task the message input, status and action-remarks panels are hidden, and
            // the user is treated as the creator rather than the assignee.
            layoutInput.setVisibility(View.GONE);
            isActionTaker = false;
            task.setRequest_id(requestId);
            task.setProperty(propertyId);

            layoutActionRemarks.setVisibility(View.GONE);
            line8.setVisibility(View.GONE);
            view9.setVisibility(View.GONE);
            layoutStatus.setVisibility(View.GONE);
            ivLoadDescription.setVisibility(View.VISIBLE);
            ivLoadInstructions.setVisibility(View.VISIBLE);
            ivLoadDueDate.setVisibility(View.VISIBLE);
            ivLoadPIC.setVisibility(View.VISIBLE);
            ivLoadCreatedBy.setVisibility(View.INVISIBLE);

            // The creator is the current user, looked up as a full contact in the local database
            // so that its name can be shown.
            task.setCreator(helper.getContactById(User.getUser().getContact().getId()));
            tvDetailCreatedBy.setText(task.getCreator().getName());

            // The log shows the remarks held in TempRemarksSingleton; submitData later saves these
            // under the new task id.
            adap = new LogAdapter(this, TempRemarksSingleton.getArray());
            lvLog.setAdapter(adap);
            lvLog.setSelection(TempRemarksSingleton.getArray().size()-1);

        }
    }

    /**
     * detailOpen and detailClose only switch the panel's visibility and the arrow icon; the caller
     * keeps isDetailClose in step.
     */
    void detailOpen(){
        layoutDetails.setVisibility(View.VISIBLE);
        ivTextDetail.setImageDrawable(getDrawable(R.drawable.ic_expand_less_black_24dp));
    }
    void detailClose(){
        layoutDetails.setVisibility(View.GONE);
        ivTextDetail.setImageDrawable(getDrawable(R.drawable.ic_expand_more_black_24dp));
    }
    /**
     * Resets the flag while hiding the panel, so the add button's toggle stays in step with what
     * is on screen.
     */
    void closeAttachment(){
        flagLayoutAttachmentOpen = false;
        layoutAttachment.setVisibility(View.GONE);
        lvLog.requestFocus();
    }
    void clearInput(){
        etMessage.setText("");
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == ivBack.getId()){
            // With unsaved edits the user is asked first. The first callback runs the same
            // completion check as the submit button and saves only if it passes; the second leaves
            // without saving. A failed check keeps the screen open with the error shown.
            if(isChanging){
                Function.showAlertYesNoCancelWithCallback(this, "Task", "Do you want to save changes before you go back?", new Function.callbackAction() {
                    @Override
                    public void execute() {
                        boolean check = true;

                        if(isActionTaker){
                            if (task.getStatus().equalsIgnoreCase("Completed")){
                                if (task.getAction_remarks().isEmpty()){
                                    tvDetailsActionRemarks.requestFocus();
                                    tvDetailsActionRemarks.setError("You need to fill this");
                                    check = false;
                                }
                            }
                        }

                        if(check){
                            submitData();
                        }
                    }
                }, new Function.callbackAction() {
                    @Override
                    public void execute() {
                        finish();
                    }
                });
            }else{
                finish();
            }
        }
        else if(view.getId() == layoutTextDetail.getId()){
            isDetailClose = !isDetailClose;

            if(isDetailClose){
                detailClose();
            }else{
                detailOpen();
            }

        }
        else if(view.getId() == tvSend.getId()){

            // Builds a text remark from the current user and the typed message. The type and
            // checklist ids are left empty, and the object id points at the task.
            Remarks r = new Remarks();
            r.setPicId(User.getUser().getContact().getId());
            r.setActionDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            r.setRemarks(etMessage.getText().toString());
            r.setType("");
            r.setChecklistItemId("");
            r.setDailyChecklistItemId("");
            r.setTaskId(taskId);

            // The aws id joins the user's contact id, the action time in milliseconds and a random
            // number from 100 to 999. For contact id "42", time "1000" and rng 517, the id is
            // "421000517".
            Random rand = new Random();
            int rng = rand.nextInt(900) + 100;
            r.setAwsId(r.getPicId() + r.getActionDate() + rng);

            r.setPIC(User.getUser().getContact());

            r.setObject_type("");
            r.setObject_id(taskId);

            // An existing task gets the remark saved locally at once, plus an InsertLogJob that
            // sends it in the background with no image. In create mode taskId is still empty, so
            // the remark waits in TempRemarksSingleton until submitData learns the new id.
            if (!createMode){
                helper.insertRemarks(r);
                jobManager.addJobInBackground(new InsertLogJob(Long.valueOf(r.getActionDate()), r.getAwsId(), r.getChecklistItemId(), r.getDailyChecklistItemId(), r.getRequestId(), r.getTaskId(), null, r.getPicId(), r.getRemarks(), r.getType(), r.getObject_id(), r.getObject_type()));

                adap.add(r);
            }
            else
                TempRemarksSingleton.getArray().add(r);

            adap.notifyDataSetChanged();
            // Scrolls to the newest row and empties the field; through the text watcher, this also
            // brings back the camera and gallery shortcuts.
            lvLog.setSelection(adap.items.size()-1);

            clearInput();
        }
        else if(view.getId() == ivAdd.getId()){
            flagLayoutAttachmentOpen = !flagLayoutAttachmentOpen;

            if(flagLayoutAttachmentOpen){
                layoutAttachment.setVisibility(View.VISIBLE);
                layoutAttachment.requestFocus();
            }
            else {
                layoutAttachment.setVisibility(View.GONE);
                lvLog.requestFocus();
            }
        }
        else if(view.getId() == ivCamera.getId() || view.getId() == layoutPhoto.getId()){
            // The attachment screen receives the task id and the typed text as its remark. The
            // field is cleared here, and getData reloads the log when this activity resumes. In
            // create mode the task id passed is still empty.
            Intent i = new Intent(this, ImageAttachmentRequestActivity.class);
            i.putExtra("from", "camera");
            i.putExtra("checklistItemId", "");
            i.putExtra("dailyChecklistItemId", "");
            i.putExtra("requestId", "");
            i.putExtra("taskId", taskId);
            i.putExtra("remarks", etMessage.getText().toString());
            startActivity(i);

            closeAttachment();
            clearInput();
        }
        else if(view.getId() == ivGallery.getId() || view.getId() == layoutGallery.getId()){
            Intent i = new Intent(this, ImageAttachmentRequestActivity.class);
            i.putExtra("from", "gallery");
            i.putExtra("checklistItemId", "");
            i.putExtra("dailyChecklistItemId", "");
            i.putExtra("requestId", "");
            i.putExtra("taskId", taskId);
            i.putExtra("remarks", etMessage.getText().toString());
            startActivity(i);

            closeAttachment();
            clearInput();
        }
        else if(view.getId() == ivLoadPIC.getId()){
            Function.showPICChooserDialog(this, new Function.callbackChooserAction() {
                @Override
                public void execute(Object obj) {
                    // The chosen contact's id goes into the task's name and the contact itself
                    // becomes the action taker. submitData later checks this name to decide the
                    // status.
                    Contact e = (Contact)obj;
                    task.setName(e.getId());
                    task.setAction_taker(e);
                    tvDetailPIC.setText(e.getName());
                    isChanging = true;
                }
            });
        }
        else if(view.getId() == ivLoadDescription.getId()){
            Function.showInputDialog(this, "DESCRIPTION", task.getDescription(), new Function.callbackChooserAction() {
                @Override
                public void execute(Object obj) {
                    String s = (String)obj;
                    task.setDescription(s);
                    tvDetailDescription.setText(s);
                    isChanging = true;
                }
            });
        }
        else if(view.getId() == ivLoadInstructions.getId()){
            Function.showInputDialog(this, "INSTRUCTIONS", task.getInstructions(), new Function.callbackChooserAction() {
                @Override
                public void execute(Object obj) {
                    String s = (String)obj;
                    task.setInstructions(s);
                    tvDetailInstructions.setText(s);
                    isChanging = true;
                }
            });
        }
        else if(view.getId() == ivLoadDueDate.getId()){
            // The picker opens on today. The chosen day keeps the current time of day, because
            // only year, month and day are set on calStart. Calendar and DatePicker both count
            // months from zero, so monthOfYear is passed in unchanged. The result is stored as a
            // millisecond string, the form getData parses.
            final Calendar calStart = Calendar.getInstance();
            DatePickerDialog dialogStart = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calStart.set(year, monthOfYear, dayOfMonth);

                    task.setDue_date(String.valueOf(calStart.getTimeInMillis()));
                    tvDetailDueDate.setText(Function.convertMilliSecondToAnyFormat(calStart.getTimeInMillis(), "yyyy-MM-dd"));
                    isChanging = true;
                }
            }, calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), calStart.get(Calendar.DATE));

            dialogStart.show();

        }
        else if (view.getId() == tvSubmit.getId()){
            // An assignee who marks the task Completed must also give action remarks; otherwise
            // the error appears on that field and nothing is saved.
            boolean check = true;

            if(isActionTaker){
                if (task.getStatus().equalsIgnoreCase("Completed")){
                    if (task.getAction_remarks().isEmpty()){
                        tvDetailsActionRemarks.requestFocus();
                        tvDetailsActionRemarks.setError("You need to fill this");
                        check = false;
                    }
                }
            }

            if(check){
                submitData();
            }
        }
        else if (view.getId() == ivStaffDirectory.getId()){
            Intent i = new Intent(this, StaffDirectoryActivity.class);
            startActivity(i);
        }
        else if (view.getId() == ivLoadStatusTask.getId()){
            // The assignee may choose In Progress or Completed, anyone else In Progress or Closed.
            // The choice changes only the in-memory task until submitData runs.
            if (isActionTaker){
                final String[] items = new String[]{"In Progress", "Completed"};

                Function.showChooserDialog(this, "SELECT STATUS", items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        task.setStatus(items[i].toString());
                        tvDetailStatus.setText(items[i].toString());
                        dialogInterface.dismiss();
                        isChanging = true;
                    }
                });
            }else{
                final String[] items = new String[]{"In Progress", "Closed"};

                Function.showChooserDialog(this, "SELECT STATUS", items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        task.setStatus(items[i].toString());
                        tvDetailStatus.setText(items[i].toString());
                        dialogInterface.dismiss();
                        isChanging = true;
                    }
                });
            }

        }
        else if (view.getId() == ivLoadActionRemarks.getId()){
            Function.showInputDialog(this, "ACTION REMARKS", task.getAction_remarks(), new Function.callbackChooserAction() {
                @Override
                public void execute(Object obj) {
                    String s = (String)obj;
                    task.setAction_remarks(s);
                    tvDetailsActionRemarks.setText(s);
                    isChanging = true;
                }
            });
        }
    }

    /**
     * In create mode this creates the task on the server; in edit mode it saves the edit locally
     * and queues a sync job. Only the create path waits for a reply; the edit path closes the
     * screen right after queueing.
     */
    void submitData(){
        if(createMode){
            // The progress dialog stays up until one of the two Engine callbacks dismisses it.
            final ProgressDialog dialog = new ProgressDialog(this, 0);
            dialog.setTitle("Submitting data");
            dialog.setMessage("Please wait while we creating your task");
            dialog.show();

            if(!TextUtils.isEmpty(task.getDue_date()))
                Function.convertMilliSecondToAnyFormat(Long.valueOf(task.getDue_date()), "dd-MM-yyyy");

            // On success, the reply's data.task_id is written into every remark in
            // TempRemarksSingleton, and each remark is then saved and queued with its image. When
            // the reply lacks data or task_id, the JSONException is logged, no remark is saved,
            // and the success alert still follows. On failure, the dialog closes with an error and
            // the screen stays open for another try.
            Engine.createNewTask(this, new RequestTemplate.ServiceCallback() {
                @Override
                public void execute(JSONObject obj) {
                    try {
                        JSONObject parent = obj.getJSONObject("data");
                        String taskId = parent.getString("task_id");

                        for (Remarks r :
                                TempRemarksSingleton.getArray()) {

                            r.setTaskId(taskId);
                            r.setObject_id(taskId);
                            helper.insertRemarks(r);
                            jobManager.addJobInBackground(new InsertLogJob(Long.valueOf(r.getActionDate()), r.getAwsId(), r.getChecklistItemId(), r.getDailyChecklistItemId(), r.getRequestId(), r.getTaskId(), r.getImage(), r.getPicId(), r.getRemarks(), r.getType(), r.getObject_id(), r.getObject_type()));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dialog.dismiss();
                    // The screen closes only after the user acknowledges this alert.
                    Function.showAlertWithCallback(TaskLogActivity.this, "Complete", "Your task has been submitted", new RequestTemplate.ServiceCallback() {
                        @Override
                        public void execute(JSONObject obj) {
                            finish();
                        }
                    });
                }
            }, new RequestTemplate.ErrorCallback() {
                @Override
                public void execute() {
                    dialog.dismiss();
                    Function.showAlert(TaskLogActivity.this, "Failed", "Sorry, there is an error while submitting the data. Please try again");
                }
            }, User.getUser().getContact().getId(), task.getRequest_id(), task.getDescription(), task.getSubject(), task.getInstructions(), task.getName(), task.getDue_date(), task.getProperty());
        }
        else{

            // The due date is only formatted for the debug log; the task keeps the millisecond
            // string that updateTaskDetail receives.
            if(!TextUtils.isEmpty(task.getDue_date())){
                try {
                    String date = Function.convertMilliSecondToAnyFormat(Long.valueOf(task.getDue_date()), "yyyy-MM-dd");

                    Log.d("submitData: ",date);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // The assignee's update carries only status, description and action remarks, and it is
            // synced through UpdateTaskJobPic.
            if (isActionTaker){
                DatabaseHelper.getInstance(this).updateTaskdetailPIC(taskId, task.getStatus(), task.getDescription(), task.getAction_remarks());
                jobManager.addJobInBackground(new UpdateTaskJobPic(taskId));
            } else {
                // For the creator, the status follows the assignment: with no assignee it becomes
                // New, an assigned task still marked New becomes In Progress, and any other status
                // is kept. For example, a New task given a PIC is saved as In Progress, and a
                // Closed task with no PIC is saved as New.
                if(task.getName().isEmpty()){
                    task.setStatus("New");
                    DatabaseHelper.getInstance(this).updateTaskDetail(taskId, task.getName(), task.getStatus(), task.getDescription(), task.getInstructions(), task.getDue_date());
                    jobManager.addJobInBackground(new UpdateTaskJobCreator(taskId));
                } else{
                    if (task.getStatus().equalsIgnoreCase("New")){
                        task.setStatus("In Progress");
                        DatabaseHelper.getInstance(this).updateTaskDetail(taskId, task.getName(), task.getStatus(), task.getDescription(), task.getInstructions(), task.getDue_date());
                        jobManager.addJobInBackground(new UpdateTaskJobCreator(taskId));
                    }else{
                        DatabaseHelper.getInstance(this).updateTaskDetail(taskId, task.getName(), task.getStatus(), task.getDescription(), task.getInstructions(), task.getDue_date());
                        jobManager.addJobInBackground(new UpdateTaskJobCreator(taskId));
                    }
                }
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Reloading here picks up remarks added on the attachment screen. The receiver registered
        // below is removed in onPause, so the update prompt can appear only while this screen is
        // in front.
        super.onResume();
        getData();
        iOPS.activityResumed();

        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,new IntentFilter("mandatory_update"));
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

    /**
     * Handles the "mandatory_update" broadcast with a dialog that cannot be cancelled, so OK is
     * the only way on.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(TaskLogActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored username and password are read and written back together
                            // with two empty values before the login screen opens.
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());

                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");

                            Intent i = new Intent(TaskLogActivity.this, LoginActivity.class);
                            // CLEAR_TASK combined with NEW_TASK empties the current task stack, so
                            // the user cannot navigate back to this screen and has to log in
                            // again.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();

            dialog.show();
        }
    };
}
