/*
 * Shows one maintenance request, either being created or already stored, with its detail fields on
 * top and a chat-style log of remarks below. onCreate binds the views, reads intent extras into
 * fields and a partly built Request, and then calls getData, which fills the screen in the mode
 * that createMode selects. Taps on the edit icons open chooser or input dialogs; each dialog
 * writes into the in-memory request and sets isChanging. Submitting validates by role and then
 * calls submitData, which either creates the request remotely or updates the local database and
 * queues a sync job. Remarks typed before the request exists wait in TempRemarksSingleton until
 * creation returns an id.
 */
package com.obrefen.iops.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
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
import com.obrefen.iops.entity.Account;
import com.obrefen.iops.entity.Contact;
import com.obrefen.iops.entity.Equipment;
import com.obrefen.iops.entity.Location;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.entity.Remarks;
import com.obrefen.iops.entity.Request;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.InsertLogJob;
import com.obrefen.iops.job.UpdateRequestPICJob;
import com.obrefen.iops.job.UpdateRequestRequesterJob;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.RequestTemplate;
import com.obrefen.iops.util.TempRemarksSingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick receives the taps of every view registered in onCreate and dispatches on the
 * view id, so a view only responds if it is registered there and has a branch in onClick.
 */
public class RequestLogActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Read-only text views that show the request's current values; the chooser callbacks and
     * getData write into them.
     */
    TextView tvSubmit;
    TextView tvDetailDescription;
    TextView tvDetailDepartment;
    TextView tvDetailLocation;
    TextView tvDetailEquipment;
    TextView tvDetailTenant;
    TextView tvDetailReqType;
    TextView tvDetailReason;
    TextView tvDetailPIC;
    TextView tvDetailActionRemarks;
    TextView tvDetailStatus;

    /**
     * Icons next to each detail field that open that field's dialog; getData sets their visibility
     * and loadRole sets their tint, both by the user's role.
     */
    ImageView ivLoadDescription;
    ImageView ivLoadDepartment;
    ImageView ivLoadLocation;
    ImageView ivLoadEquipment;
    ImageView ivLoadTenant;
    ImageView ivLoadReqType;
    ImageView ivLoadReason;
    ImageView ivLoadPIC;
    ImageView ivLoadActionRemarks;
    ImageView ivLoadStatus;

    TextView tvTitle;
    LinearLayout layoutStatus;
    View lineStatus;
    View lineLast;

    ListView lvLog;
    LinearLayout actionRemarkLayout;
    RelativeLayout inputLayout;

    EditText etMessage;
    TextView tvSend;
    ImageView ivAdd;
    ImageView ivGallery;
    ImageView ivCamera;
    ImageView ivStaffDirectory;
    ImageView ivLoadAdditional;

    RelativeLayout layoutTextDetail;
    ImageView ivTextDetail;

    /**
     * String extras default to "" rather than null, so the isEmpty and equalsIgnoreCase checks on
     * them never see null when an extra is missing.
     */
    String requestId = "";
    String propertyID = "";
    String pic = "";
    String locationId = "";
    /**
     * Chooses whether submitData adds a linking remark after creation: "dailyRequest" uses
     * dailyChecklistItemId, "checklistItem" uses checklistItemId, and any other value adds none.
     */
    String dailyChecklist = "";
    String equipmentId = "";
    String tenantId = "";
    /**
     * Filled from the "condition" extra; when it equals "off", the outstanding-task check on close
     * reads the request's own count, otherwise it reads outStandingTask.
     */
    String archived = "";
    String dailyChecklistItemId = "";
    String checklistItemId = "";
    /**
     * True unless a "requestId" extra is present, and set back to true by a "PIC" extra, because
     * that extra is read after requestId in onCreate.
     */
    Boolean createMode = true;
    /**
     * Set by getData in view mode; it picks which fields submit validates and which of the two
     * update paths submitData takes.
     */
    Boolean isRequester = true;
    /**
     * Set to true by every dialog callback that edits the request. While true, getData keeps the
     * edited request instead of reloading it, and the back button offers to save first.
     */
    Boolean isChanging = false;
    /**
     * Count from the "outstanding" extra, 0 when absent; used only when archived is not "off".
     */
    int outStandingTask = 0;
    
    LinearLayout layoutDetails;
    LinearLayout layoutAdditional;
    RelativeLayout layoutGallery;
    RelativeLayout layoutPhoto;
    RelativeLayout layoutRecord;
    RelativeLayout layoutContact;
    RelativeLayout layoutLocation;
    RelativeLayout layoutVideo;
    
    LinearLayout layoutAttachment;
    ImageView ivBack;
    LogAdapter adap;
    DatabaseHelper helper;
    JobManager jobManager;
    /**
     * In create mode this object collects values from extras and dialogs; in view mode getData
     * replaces it with the stored copy.
     */
    Request request = new Request();
    /**
     * Tracks whether the attachment panel is shown, so ivAdd can toggle it; closeAttachment resets
     * it to false.
     */
    boolean flagLayoutAttachmentOpen = false;
    /**
     * Toggle states for the details and additional panels; onCreate starts them at false and true
     * to match the detailOpen and additionalClose calls made there.
     */
    boolean isDetailClose;
    boolean isAdditionalClose;

    /**
     * Used only to prefix the location and equipment text in onCreate; without a "propertyID"
     * extra, the name of this default instance is used.
     */
    Property property = new Property();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_log);
        // Empties the shared temp list so that a create-mode log starts with no remarks left over
        // from an earlier screen.
        TempRemarksSingleton.clearArray();

        isDetailClose = false;
        isAdditionalClose = true;

        helper  = DatabaseHelper.getInstance(this);
        jobManager = iOPS.getInstance().getJobManager();
        lvLog = (ListView) findViewById(R.id.lvLog);
        actionRemarkLayout = (LinearLayout) findViewById(R.id.actionRemarkslayout);
        inputLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        etMessage = (EditText) findViewById(R.id.etMessage);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivGallery = (ImageView) findViewById(R.id.ivGallery);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        tvSend = (TextView) findViewById(R.id.tvSend);

        ivTextDetail = (ImageView) findViewById(R.id.ivTextDetail);

        layoutTextDetail = (RelativeLayout) findViewById(R.id.layoutTextDetail);
        layoutAttachment = (LinearLayout) findViewById(R.id.layoutAttachment);
        layoutStatus = (LinearLayout) findViewById(R.id.layoutStatus);
        lineStatus = (View) findViewById(R.id.viewStatusLine);
        lineLast = (View) findViewById(R.id.lineLast);
        layoutAdditional = (LinearLayout) findViewById(R.id.layoutAdditional);

        layoutTextDetail.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivGallery.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        ivBack = ((ImageView) findViewById(R.id.ivBack));
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);

        ivStaffDirectory = (ImageView) findViewById(R.id.tvStaffDirectory);
        ivStaffDirectory.setOnClickListener(this);

        ivLoadAdditional = (ImageView) findViewById(R.id.ivLoadAdditional);
        ivLoadAdditional.setOnClickListener(this);

        ivBack.setOnClickListener(this);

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

        layoutDetails = (LinearLayout) findViewById(R.id.layoutDetails);

        tvDetailDescription = (TextView) findViewById(R.id.tvDetailDescription);
        tvDetailDepartment = (TextView) findViewById(R.id.tvDetailDepartment);
        tvDetailLocation = (TextView) findViewById(R.id.tvDetailLocation);
        tvDetailEquipment = (TextView) findViewById(R.id.tvDetailEquipment);
        tvDetailTenant = (TextView) findViewById(R.id.tvDetailTenant);
        tvDetailReqType = (TextView) findViewById(R.id.tvDetailReqType);
        tvDetailReason = (TextView) findViewById(R.id.tvDetailReason);
        tvDetailPIC = (TextView) findViewById(R.id.tvDetailPIC);
        tvDetailActionRemarks = (TextView) findViewById(R.id.tvDetailActionRemarks);
        tvDetailStatus = (TextView) findViewById(R.id.tvDetailStatus);

        ivLoadDescription = (ImageView) findViewById(R.id.ivLoadDescription);
        ivLoadDepartment = (ImageView) findViewById(R.id.ivLoadDepartment);
        ivLoadLocation = (ImageView) findViewById(R.id.ivLoadLocation);
        ivLoadEquipment = (ImageView) findViewById(R.id.ivLoadEquipment);
        ivLoadTenant = (ImageView) findViewById(R.id.ivLoadTenant);
        ivLoadReqType = (ImageView) findViewById(R.id.ivLoadReqType);
        ivLoadReason = (ImageView) findViewById(R.id.ivLoadReason);
        ivLoadPIC = (ImageView) findViewById(R.id.ivLoadPIC);
        ivLoadActionRemarks = (ImageView) findViewById(R.id.ivLoadActionRemarks);
        ivLoadStatus = (ImageView) findViewById(R.id.ivLoadStatus);


        ivLoadDescription.setOnClickListener(this);
        ivLoadDepartment.setOnClickListener(this);
        ivLoadLocation.setOnClickListener(this);
        ivLoadEquipment.setOnClickListener(this);
        ivLoadTenant.setOnClickListener(this);
        ivLoadReqType.setOnClickListener(this);
        ivLoadReason.setOnClickListener(this);
        ivLoadPIC.setOnClickListener(this);
        ivLoadActionRemarks.setOnClickListener(this);
        ivLoadStatus.setOnClickListener(this);


        // Each extra is copied only when it is non-empty, so the field keeps its "" default
        // otherwise.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("condition"))){
            archived = getIntent().getStringExtra("condition");
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("dailyChecklist"))){
            dailyChecklist = getIntent().getStringExtra("dailyChecklist");
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("dailyChecklistItem"))){
            dailyChecklistItemId = getIntent().getStringExtra("dailyChecklistItem");
        }
        // A request id switches to view mode and shows the action remarks area.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("requestId"))){
            requestId = getIntent().getStringExtra("requestId");
            Log.d("textReq: ",requestId);
            createMode = false;
            actionRemarkLayout.setVisibility(View.VISIBLE);
        }

        // This block must run before the location and equipment blocks, because their display text
        // reads property.getName(). It also hides the action remarks area again.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("propertyID"))){
            propertyID = getIntent().getStringExtra("propertyID");
            actionRemarkLayout.setVisibility(View.GONE);
            request.setProperty(propertyID);
            property = helper.getPropertyByID(propertyID);
        }
        // The location is looked up locally and shown with the property name in front; for
        // example, property "Tower A" and location "Lobby" give "Tower A - Lobby".
        if(!TextUtils.isEmpty(getIntent().getStringExtra("locationId"))){
            locationId = getIntent().getStringExtra("locationId");
            request.setLocation_o(helper.getLocationById(locationId));
            actionRemarkLayout.setVisibility(View.GONE);
            request.setLocation(locationId);

            tvDetailLocation.setText(property.getName()+" - "+request.getLocation_o().getName());
        }
        // The equipment id stored on the request comes from the looked-up object rather than from
        // the extra itself.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("equipmentId"))){
            equipmentId = getIntent().getStringExtra("equipmentId");
            request.setEquipment_o(helper.getEquipmentById(equipmentId));
            request.setEquipment(request.getEquipment_o().getEquipment_id());
            tvDetailEquipment.setText(property.getName()+" - "+request.getEquipment_o().getEquipment_name());
        }
        // Stores only the tenant id and shows the account name; the tenant object itself is not
        // set on the request here.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("tenantId"))){
            tenantId = getIntent().getStringExtra("tenantId");
            Account account = helper.getAccountById(tenantId);
            request.setTenant(account.getId());
            tvDetailTenant.setText(account.getAccount_name());
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("checklistItem"))){
            checklistItemId = getIntent().getStringExtra("checklistItem");
        }

        // A preset person in charge forces create mode even when a requestId was also given;
        // getData applies the contact itself.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("PIC"))){
            pic = getIntent().getStringExtra("PIC");
            createMode = true;
            actionRemarkLayout.setVisibility(View.GONE);
        }

        outStandingTask = getIntent().getIntExtra("outstanding",0);

        // Sets the initial panel states: attachments hidden, details expanded, additional fields
        // collapsed.
        closeAttachment();
        detailOpen();
        additionalClose();

        ivTextDetail.setImageDrawable(getDrawable(R.drawable.ic_expand_less_black_24dp));

        // Swaps the input bar's buttons as the text changes. With empty text the gallery and
        // camera icons show; after one character is typed they hide and the send button shows.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() == 0){
                    ivGallery.setVisibility(View.VISIBLE);
                    ivCamera.setVisibility(View.VISIBLE);
                    tvSend.setVisibility(View.GONE);
                }else{
                    ivGallery.setVisibility(View.GONE);
                    ivCamera.setVisibility(View.GONE);
                    tvSend.setVisibility(View.VISIBLE);
                }
            }
        });

        layoutAttachment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Close the attachment panel when it loses focus.
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    closeAttachment();
                }
            }
        });

        // Any change of scroll state, whether starting, flinging or stopping, closes the
        // attachment panel.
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

        // Fills the screen from the state that the extras above have set up.
        getData();
    }


    /**
     * Fills the screen for the current mode. In view mode it enables the input bar, reloads the
     * request (unless an edit is pending), picks the role, copies every field into its text view
     * and loads the stored remarks. In create mode it hides the input bar and status rows, applies
     * a preset person in charge and shows the temporary remarks.
     */
    void getData(){
        if(!createMode){
            inputLayout.setVisibility(View.VISIBLE);
            layoutStatus.setVisibility(View.VISIBLE);
            ivAdd.setEnabled(true);
            etMessage.setEnabled(true);
            ivCamera.setEnabled(true);
            ivGallery.setEnabled(true);
            tvSend.setEnabled(true);
            tvDetailDescription.requestFocus();

            // A pending edit keeps the request, and the role it was opened with, as they are.
            if(!isChanging){
                // Replaces the whole object, including any values that onCreate built from the
                // extras.
                request = helper.getRequestById(requestId);

                // Collects the member id of each team entry so that the current user's contact id
                // can be matched against the list.
                List<String> teamMember = new ArrayList<>();
                for (int i =0 ;i<request.getTeamMember().size();i++) {
                    teamMember.add(request.getTeamMember().get(i).getMember());
                }

                // Called while createMode is false, so only the last three branches of loadRole
                // can apply here.
                loadRole(teamMember);

                // The role is checked in order: person in charge first, then team member, else
                // requester. The first two get the same icons, with only the PIC and action
                // remarks editable; a requester can edit only the description. ivLoadStatus is not
                // changed by any branch.
                if(request.getPerson_in_charge().equalsIgnoreCase(User.getUser().getContact().getId())){
                    isRequester = false;
                    ivLoadDescription.setVisibility(View.INVISIBLE);
                    ivLoadDepartment.setVisibility(View.INVISIBLE);
                    ivLoadLocation.setVisibility(View.INVISIBLE);
                    ivLoadEquipment.setVisibility(View.INVISIBLE);
                    ivLoadTenant.setVisibility(View.INVISIBLE);
                    ivLoadReqType.setVisibility(View.INVISIBLE);
                    ivLoadReason.setVisibility(View.INVISIBLE);
                    ivLoadPIC.setVisibility(View.VISIBLE);
                    ivLoadActionRemarks.setVisibility(View.VISIBLE);
                }else if(teamMember.contains(User.getUser().getContact().getId())){
                    isRequester = false;
                    ivLoadDescription.setVisibility(View.INVISIBLE);
                    ivLoadDepartment.setVisibility(View.INVISIBLE);
                    ivLoadLocation.setVisibility(View.INVISIBLE);
                    ivLoadEquipment.setVisibility(View.INVISIBLE);
                    ivLoadTenant.setVisibility(View.INVISIBLE);
                    ivLoadReqType.setVisibility(View.INVISIBLE);
                    ivLoadReason.setVisibility(View.INVISIBLE);
                    ivLoadPIC.setVisibility(View.VISIBLE);
                    ivLoadActionRemarks.setVisibility(View.VISIBLE);
                }else{
                    isRequester = true;
                    ivLoadDescription.setVisibility(View.VISIBLE);
                    ivLoadDepartment.setVisibility(View.INVISIBLE);
                    ivLoadLocation.setVisibility(View.INVISIBLE);
                    ivLoadEquipment.setVisibility(View.INVISIBLE);
                    ivLoadTenant.setVisibility(View.INVISIBLE);
                    ivLoadReqType.setVisibility(View.INVISIBLE);
                    ivLoadReason.setVisibility(View.INVISIBLE);
                    ivLoadPIC.setVisibility(View.INVISIBLE);
                    ivLoadActionRemarks.setVisibility(View.INVISIBLE);
                }
            }

            // Each field shows "" when its value is null or empty; for fields that hold objects,
            // the object is checked for null before its name is read.
            if(TextUtils.isEmpty(request.getDescription())){
                tvDetailDescription.setText("");
            }else{
                tvDetailDescription.setText(request.getDescription());
            }
            if(TextUtils.isEmpty(request.getDept_in_charge())){
                tvDetailDepartment.setText("");
            }else{
                tvDetailDepartment.setText(request.getDept_in_charge());
            }
            if(request.getLocation_o()==null){
                tvDetailLocation.setText("");
            }else if(TextUtils.isEmpty(request.getLocation_o().getName())){
                tvDetailLocation.setText("");
            }
            else{
                tvDetailLocation.setText(request.getLocation_o().getName());
            }
            if(request.getEquipment_o()==null){
                tvDetailEquipment.setText("");
            }
            else if(TextUtils.isEmpty(request.getEquipment_o().getEquipment_name())){
                tvDetailEquipment.setText("");
            }
            else{
                tvDetailEquipment.setText(request.getEquipment_o().getEquipment_name());
            }
            if(request.getTenant_o()==null){
                tvDetailTenant.setText("");
            }else if(TextUtils.isEmpty(request.getTenant_o().getAccount_name())){
                tvDetailTenant.setText("");
            }else{
                tvDetailTenant.setText(request.getTenant_o().getAccount_name());
            }
            if(TextUtils.isEmpty(request.getRequest_type())){
                tvDetailReqType.setText("");
            }else{
                tvDetailReqType.setText(request.getRequest_type());
            }
            if(TextUtils.isEmpty(request.getReason())){
                tvDetailReason.setText("");
            }else{
                tvDetailReason.setText(request.getReason());
            }
            if(request.getPIC()==null){
                tvDetailPIC.setText("");
            }else if(TextUtils.isEmpty(request.getPIC().getName())){
                tvDetailPIC.setText("");
            }
            else{
                tvDetailPIC.setText(request.getPIC().getName());
            }
            if(TextUtils.isEmpty(request.getAction_remarks())){
                tvDetailActionRemarks.setText("");
            }else{
                tvDetailActionRemarks.setText(request.getAction_remarks());
            }
            if(TextUtils.isEmpty(request.getStatus())){
                tvDetailStatus.setText("");
            }else{
                tvDetailStatus.setText(request.getStatus());
            }

            // Remarks are loaded fresh from the database for this request id, and the selection
            // moves to the last index so that the newest entry is in view.
            final List<Remarks> remarksList = helper.getRemarksByRequestId(request.getRequest_id());
            adap = new LogAdapter(this,remarksList);
            lvLog.setAdapter(adap);
            lvLog.setSelection(remarksList.size()-1);
        }
        else{
            // In create mode the message bar is hidden, so the send button is out of reach until
            // the request exists.
            inputLayout.setVisibility(View.GONE);

            // Sets both the contact object (used for display) and the id (sent when the request is
            // created).
            if(!pic.isEmpty()){
                request.setPIC(helper.getContactById(pic));
                tvDetailPIC.setText(request.getPIC().getName());
                request.setPerson_in_charge(pic);
            }

            // The status row and the lines around it are hidden because status is not chosen while
            // creating.
            layoutStatus.setVisibility(View.GONE);
            lineStatus.setVisibility(View.GONE);
            lineLast.setVisibility(View.GONE);

            // The adapter wraps the shared temp list, so anything added to that list shows up
            // after notifyDataSetChanged.
            adap = new LogAdapter(this, TempRemarksSingleton.getArray());
            lvLog.setAdapter(adap);
            lvLog.setSelection(TempRemarksSingleton.getArray().size()-1);
        }
    }

    /**
     * Tints the edit icons: colorAccent marks a field the role may edit, colorHeaderTables marks
     * one it may not. In create mode every icon except PIC is accent. For the person in charge and
     * for team members, only PIC and action remarks are accent. For anyone else, description and
     * reason are accent.
     */
    void loadRole(List<String> member){
        if(createMode){
            ivLoadPIC.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadDescription.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivLoadDepartment.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivLoadLocation.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivLoadEquipment.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivLoadTenant.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivLoadReqType.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivLoadReason.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivLoadActionRemarks.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        }else if(request.getPerson_in_charge().equalsIgnoreCase(User.getUser().getContact().getId()))
        {
            ivLoadPIC.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivLoadDescription.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadDepartment.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadLocation.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadEquipment.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadTenant.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadReqType.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadReason.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadActionRemarks.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }else if(member.contains(User.getUser().getContact().getId())){
            ivLoadPIC.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivLoadDescription.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadDepartment.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadLocation.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadEquipment.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadTenant.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadReqType.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadReason.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadActionRemarks.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }else{
            ivLoadPIC.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadDescription.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivLoadDepartment.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadLocation.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadEquipment.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadTenant.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadReqType.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            ivLoadReason.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivLoadActionRemarks.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
        }
    }
    
    /**
     * Each of these four helpers sets a panel's visibility and the matching arrow icon (less when
     * open, more when closed); the callers in onClick keep the boolean flags in step.
     */
    void detailOpen(){
        layoutDetails.setVisibility(View.VISIBLE);
        ivTextDetail.setImageDrawable(getDrawable(R.drawable.ic_expand_less_black_24dp));
    }

    void detailClose(){
        layoutDetails.setVisibility(View.GONE);
        ivTextDetail.setImageDrawable(getDrawable(R.drawable.ic_expand_more_black_24dp));
    }

    void additionalOpen(){
        layoutAdditional.setVisibility(View.VISIBLE);
        ivLoadAdditional.setImageDrawable(getDrawable(R.drawable.ic_expand_less_black_24dp));
    }

    void additionalClose(){
        layoutAdditional.setVisibility(View.GONE);
        ivLoadAdditional.setImageDrawable(getDrawable(R.drawable.ic_expand_more_black_24dp));
    }

    /**
     * Resets the flag so that the next ivAdd tap opens the panel again, and moves focus back to
     * the log.
     */
    void closeAttachment(){
        flagLayoutAttachmentOpen = false;
        layoutAttachment.setVisibility(View.GONE);
        lvLog.requestFocus();
    }

    /**
     * Clearing the text fires the text watcher, which brings back the camera and gallery icons.
     */
    void clearInput(){
        etMessage.setText("");
    }


    @Override
    public void onClick(View view) {
        if(view.getId()==ivBack.getId()){
            // With unsaved edits, a three-way dialog opens. The first callback validates and, if
            // that passes, submits; the second finishes without saving. Here the requester checks
            // run independently, so several errors can show at once.
            if(isChanging==true){
                Function.showAlertYesNoCancelWithCallback(this, "Request", "Do you want to save changes before you go back?", new Function.callbackAction() {
                    @Override
                    public void execute() {
                        boolean check = true;
                        if(isRequester){
                            if(TextUtils.isEmpty(request.getDescription())){
                                tvDetailDescription.requestFocus();
                                tvDetailDescription.setError("You need to fill in description");
                                check = false;
                            }
                            if(TextUtils.isEmpty(request.getDept_in_charge())){
                                tvDetailDepartment.requestFocus();
                                tvDetailDepartment.setError("You need to fill in Department");
                                check = false;
                            }if(TextUtils.isEmpty(request.getRequest_type())){
                                tvDetailReqType.requestFocus();
                                tvDetailReqType.setError("You need to fill in Request Type");
                                check = false;
                            }
                        }else{
                            // For the person in charge or a team member, only one case blocks:
                            // status "Completed" with empty action remarks.
                            if(request.getStatus().equalsIgnoreCase("Completed") && request.getAction_remarks().isEmpty()){
                                tvDetailActionRemarks.requestFocus();
                                tvDetailActionRemarks.setError("You need to fill this");
                                check = false;
                            }else{
                                check = true;
                            }
                        }
                        // When a check fails, the activity stays open with the error shown on the
                        // field.
                        if(check==true){
                            submitData();
                        }
                    }
                }, new Function.callbackAction() {
                    @Override
                    public void execute() {
                        finish();
                    }
                });
            }
            else{
                finish();
            }

        }else if(view.getId() == layoutTextDetail.getId()){
            // Flips the flag first, then shows the panel state that the new value names.
            isDetailClose = !isDetailClose;

            if(isDetailClose){
                detailClose();
            }else{
                detailOpen();
            }
        }
        else if(view.getId() == ivLoadAdditional.getId()){
            isAdditionalClose = !isAdditionalClose;

            if(isAdditionalClose){
                additionalClose();
            }else{
                additionalOpen();
            }
        }
        else if(view.getId() == tvSend.getId()){
            // Builds a plain text remark from the current user, with the time in milliseconds
            // stored as a string and with empty type and checklist ids.
            Remarks r = new Remarks();
            r.setPicId(User.getUser().getContact().getId());
            r.setActionDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            r.setRemarks(etMessage.getText().toString());
            r.setType("");
            r.setChecklistItemId("");
            r.setDailyChecklistItemId("");
            r.setObject_id(requestId);
            r.setObject_type("");
            r.setRequestId(requestId);

            // The remark id joins the contact id, the millisecond string and a three-digit number
            // from 100 to 999; for example "C1", "1000" and 457 give "C11000457".
            Random random = new Random();
            int rand = random.nextInt(900) + 100;
            r.setAwsId(r.getPicId()+r.getActionDate()+rand);

            r.setPIC(User.getUser().getContact());

            // In view mode the remark is stored locally, queued for upload with a null image and
            // added to the adapter. In create mode it goes only to the temp list, and submitData
            // uploads it once the new request id is known.
            if(!createMode){
                helper.insertRemarks(r);

                jobManager.addJobInBackground(new InsertLogJob(Long.valueOf(r.getActionDate()),r.getAwsId(),r.getChecklistItemId(),r.getDailyChecklistItemId(),r.getRequestId(),
                        r.getTaskId(),null,r.getPicId(),r.getRemarks(),r.getType(),r.getObject_id(),r.getObject_type()));

                adap.add(r);
            }
            else{
                TempRemarksSingleton.getArray().add(r);
            }

            // Refreshes the list and scrolls to the newly added remark.
            adap.notifyDataSetChanged();
            lvLog.setSelection(adap.items.size()-1);
            clearInput();
        }
        else if(view.getId() == ivAdd.getId()){
            // Toggles the attachment panel; focus goes to the panel when it opens, so the focus
            // listener can close it when focus leaves.
            flagLayoutAttachmentOpen = !flagLayoutAttachmentOpen;

            if(flagLayoutAttachmentOpen){
                layoutAttachment.setVisibility(View.VISIBLE);
                layoutAttachment.requestFocus();
            }
            else{
                layoutAttachment.setVisibility(View.GONE);
                lvLog.requestFocus();
            }
        }
        else if(view.getId() == ivCamera.getId() || view.getId()==layoutPhoto.getId()) {
            // Hands the current text and request id to the attachment screen and then clears the
            // input; when this activity resumes, getData reloads the log.
            Intent i = new Intent(this, ImageAttachmentRequestActivity.class);
            i.putExtra("from","camera");
            i.putExtra("checklistItemId","");
            i.putExtra("dailyChecklistItemId","");
            i.putExtra("requestId",requestId);
            i.putExtra("taskId","");
            i.putExtra("remarks",etMessage.getText().toString());
            startActivity(i);
            closeAttachment();
            clearInput();
        }
        else if (view.getId() == ivGallery.getId() || view.getId()==layoutGallery.getId())
        {
            Intent i = new Intent(this, ImageAttachmentRequestActivity.class);
            i.putExtra("from","gallery");
            i.putExtra("checklistItemId","");
            i.putExtra("dailyChecklistItemId","");
            i.putExtra("requestId",requestId);
            i.putExtra("taskId","");
            i.putExtra("remarks",etMessage.getText().toString());
            startActivity(i);
            closeAttachment();
            clearInput();
        }
        else if(view.getId() == ivLoadLocation.getId())
        {
            // The chooser is filtered by propertyID. On a pick, the location id, the location
            // object and the property (taken from the location's own property) are all set, and
            // the display text uses that property's name.
            Function.showLocationChooserDialog(this, propertyID, new Function.callbackChooserAction() {
                @Override
                public void execute(Object obj) {
                    Location l = (Location) obj;

                    request.setLocation(l.getId());
                    request.setLocation_o(l);
                    tvDetailLocation.setText(l.getProperty().getName()+" - "+l.getName());
                    request.setProperty(l.getProperty().getId());

                    isChanging = true;
                }
            });
        }
        else if(view.getId()== ivLoadEquipment.getId()){
            // Works like the location chooser: it sets the equipment id, the equipment object and
            // the property taken from the equipment.
            Function.showEquipmentChooserDialog(this, propertyID, new Function.callbackChooserAction() {
                @Override
                public void execute(Object obj) {
                    Equipment e = (Equipment) obj;

                    request.setEquipment(e.getId());
                    request.setEquipment_o(e);
                    tvDetailEquipment.setText(e.getProperty().getName()+" - "+e.getEquipment_name());
                    request.setProperty(e.getProperty().getId());

                    isChanging = true;
                }
            });
        }
        else if(view.getId() == ivLoadTenant.getId())
        {
            // Sets both the tenant id and the account object, so the view-mode display and the
            // create call agree.
            Function.showTenantChooserDialog(this, new Function.callbackChooserAction() {
                @Override
                public void execute(Object obj) {
                    Account e = (Account) obj;

                    request.setTenant(e.getId());
                    request.setTenant_o(e);
                    tvDetailTenant.setText(e.getAccount_name());

                    isChanging = true;
                }
            });
        }

        else if(view.getId() == ivLoadPIC.getId()){
            // Sets the contact id that is sent on submit and the contact object that getData
            // displays.
            Function.showPICChooserDialog(this, new Function.callbackChooserAction() {
                @Override
                public void execute(Object obj) {
                    Contact e = (Contact) obj;

                    request.setPerson_in_charge(e.getId());
                    request.setPIC(e);
                    tvDetailPIC.setText(e.getName());

                    isChanging = true;
                }
            });
        }
        else if(view.getId() == ivLoadDescription.getId()){
            // Removes any validation error left by a failed submit before the dialog opens.
            tvDetailDescription.setError(null);
            tvDetailDescription.clearFocus();

            Function.showInputDialog(this, "DESCRIPTION", request.getDescription(), new Function.callbackChooserAction() {
                @Override
                public void execute(Object obj) {
                    String s = (String)obj;

                    request.setDescription(s);
                    tvDetailDescription.setText(s);

                    isChanging = true;
                }
            });
        }
        else if(view.getId() == ivLoadReason.getId()){
            // Reason options come from the local key-value entry "Request Reason"; `which` indexes
            // that same array.
            final String[] items = helper.getKeyvalueById("Request Reason").getValue();

            Function.showChooserDialog(this, "SELECT REASON", items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.setReason(items[which].toString());
                    tvDetailReason.setText(items[which].toString());

                    isChanging = true;
                    dialog.dismiss();
                }
            });
        }
        else if(view.getId() == ivLoadActionRemarks.getId()){
            tvDetailActionRemarks.setError(null);
            tvDetailActionRemarks.clearFocus();

            Function.showInputDialog(this, "ACTION REMARKS", request.getAction_remarks(), new Function.callbackChooserAction() {
                @Override
                public void execute(Object obj) {
                    String s = (String)obj;

                    request.setAction_remarks(s);
                    tvDetailActionRemarks.setText(s);

                    isChanging = true;
                }
            });
        }
        else if(view.getId() == ivLoadReqType.getId())
        {
            // Clears the errors on both fields, because choosing a type can also fill in the
            // department.
            tvDetailReqType.setError(null);
            tvDetailReqType.clearFocus();
            tvDetailDepartment.setError(null);
            tvDetailDepartment.clearFocus();

            // Each entry has the form "Department:Type"; index 0 of the split is the department
            // and index 1 is the type, so every entry needs a ':' for the split to give two parts.
            final String[] items = helper.getKeyvalueById("Request Type").getValue();
            List<String> list = new ArrayList<String>();

            // With a department set, a type is listed when its department part contains the
            // department as a substring; for example, the department "Eng" matches
            // "Engineering:Aircon". An empty department matches every entry, since any string
            // contains "".
            if(request.getDept_in_charge()!=null)
            {
                for (int i = 0; i<items.length;i++)
                {
                    String split = (items[i].split(":")[0]);
                    String splitReq = (items[i].split(":")[1]);

                    if(split.contains(request.getDept_in_charge()))
                    {
                        list.add(splitReq);
                    }
                }

                final String[] contain = list.toArray(new String[list.size()]);
                // When nothing matches, an alert shows and the request is left unchanged.
                if(contain.length<1)
                {
                    Function.showAlert(this,"Request","There are no request type in this dept");
                }
                else {
                    Function.showChooserDialog(this, "SELECT REQUEST TYPE", contain, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.setRequest_type(contain[which].toString());
                            tvDetailReqType.setText(contain[which].toString());

                            isChanging = true;
                            dialog.dismiss();
                        }
                    });
                }
            }
            else{
                // With no department, every type is listed in entry order, so `which` indexes both
                // reqType and items. For example, items {"Eng:Aircon","IT:Printer"} with which=1
                // set the type to "Printer" and the department to "IT".
                for (int i = 0; i<items.length;i++)
                {
                    String splitReq = (items[i].split(":")[1]);
                    list.add(splitReq);
                }

                final String[] reqType = list.toArray(new String[list.size()]);

                Function.showChooserDialog(this, "SELECT REQUEST TYPE", reqType, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.setRequest_type(reqType[which].toString());
                        tvDetailReqType.setText(reqType[which].toString());

                        String split = (items[which].toString().split(":")[0]);
                        tvDetailDepartment.setText(split);
                        request.setDept_in_charge(split);

                        isChanging = true;
                        dialog.dismiss();
                    }
                });
            }
        }
        else if(view.getId() == ivLoadDepartment.getId()){
            tvDetailDepartment.setError(null);
            tvDetailDepartment.clearFocus();
            tvDetailReqType.setError(null);
            tvDetailReqType.clearFocus();

            // When a type is already set, picking a department clears the type, because the list
            // of types depends on the department; the next type pick then takes the filtered path.
            final String[] items = helper.getKeyvalueById("Dept in Charge").getValue();
            if(request.getRequest_type()!=null)
            {
                Function.showChooserDialog(this, "SELECT DEPARTMENT", items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.setDept_in_charge(items[which].toString());
                        tvDetailDepartment.setText(items[which].toString());

                        request.setRequest_type(null);
                        tvDetailReqType.setText(null);

                        isChanging = true;
                        dialog.dismiss();
                    }
                });
            }
            else{
                Function.showChooserDialog(this, "SELECT DEPARTMENT", items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.setDept_in_charge(items[which].toString());
                        tvDetailDepartment.setText(items[which].toString());

                        isChanging = true;
                        dialog.dismiss();
                    }
                });
            }

        }
        else if(view.getId()==ivLoadStatus.getId()){
            // A requester can choose "In Progress" or "Closed"; anyone else can choose "In
            // Progress" or "Completed". A closed request cannot change. This icon sits in the
            // status row, which is shown only in view mode.
            if(isRequester){
                if(request.getStatus().equalsIgnoreCase("Closed")){
                    Function.showAlert(RequestLogActivity.this,"Status","You cannot change closed request");
                }else{
                    final String[] items = new String[] { "In Progress", "Closed" };
                    Function.showChooserDialog(this, "SELECT STATUS", items, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.setStatus(items[which].toString());
                            tvDetailStatus.setText(items[which].toString());

                            isChanging = true;
                            dialog.dismiss();
                        }
                    });
                }
            }else{
                if(request.getStatus().equalsIgnoreCase("Closed")){
                    Function.showAlert(RequestLogActivity.this,"Status","You cannot change closed request");
                }else{
                    final String[] items = new String[] { "In Progress", "Completed" };
                    Function.showChooserDialog(this, "SELECT STATUS", items, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.setStatus(items[which].toString());
                            tvDetailStatus.setText(items[which].toString());

                            isChanging = true;
                            dialog.dismiss();
                        }
                    });
                }
            }

        }
        else if (view.getId()==tvSubmit.getId()){
            // The submit button's requester checks run in order and stop at the first field that
            // is missing, so only one error shows at a time.
            boolean check = true;
            if(isRequester){
                if(TextUtils.isEmpty(request.getDescription())){
                    tvDetailDescription.requestFocus();
                    tvDetailDescription.setError("You need to fill in description");
                    check = false;
                }
                else if(TextUtils.isEmpty(request.getDept_in_charge())){
                    tvDetailDescription.requestFocus();
                    tvDetailDepartment.setError("You need to fill in Department");
                    check = false;
                }
                else if(TextUtils.isEmpty(request.getRequest_type())){
                    tvDetailDescription.requestFocus();
                    tvDetailReqType.setError("You need to fill in Request Type");
                    check = false;
                }

            }else{
                if(request.getStatus().equalsIgnoreCase("Completed") && request.getAction_remarks().isEmpty()){
                    tvDetailActionRemarks.requestFocus();
                    tvDetailActionRemarks.setError("You need to fill this");
                    check = false;
                }else{
                    check = true;
                }
            }
            if(check==true){
                submitData();
            }

        }else if (view.getId()==ivStaffDirectory.getId()){
            Intent i = new Intent(this,StaffDirectoryActivity.class);
            this.startActivity(i);
        }
    }

    /**
     * Persists the request. In create mode it posts to the server and then uploads the temporary
     * remarks. In view mode it writes the fields the role may edit to the local database, queues a
     * sync job and closes the screen.
     */
    void submitData(){

        if(createMode){
            // The progress dialog stays up until the success or error callback dismisses it.
            final ProgressDialog dialog = new ProgressDialog(this,0);
            dialog.setTitle("Submitting data");
            dialog.setMessage("Please wait while we creating your request");
            dialog.show();

            // The success and error callbacks come first in this call, and the request fields
            // follow; the creator is the current user's contact id.
            Engine.createNewRequest(RequestLogActivity.this, new RequestTemplate.ServiceCallback() {
                @Override
                public void execute(JSONObject obj) {

                    try {
                        // The new id comes from data.request_id in the response. This local
                        // variable hides the requestId field, which stays "" in create mode.
                        String requestId = obj.getJSONObject("data").getString("request_id");

                        // Each temp remark gets the new id, is stored and is queued together with
                        // its image. If the JSON parse throws, the stack trace is printed, the
                        // rest of this block is skipped, and the success alert still shows.
                        for(Remarks r : TempRemarksSingleton.getArray()){
                            r.setRequestId(requestId);
                            r.setObject_id(requestId);

                            helper.insertRemarks(r);
                            jobManager.addJobInBackground(new InsertLogJob(Long.valueOf(r.getActionDate()),r.getAwsId(),r.getChecklistItemId(),r.getDailyChecklistItemId(),r.getRequestId(),
                                    r.getTaskId(),r.getImage(),r.getPicId(),r.getRemarks(),r.getType(),r.getObject_id(),r.getObject_type()));
                        }

                        // Writes one extra remark that links the new request to its source
                        // checklist entry. It carries the request description and has object type
                        // "Request".
                        if(dailyChecklist.equalsIgnoreCase("dailyRequest")){
                            Remarks remark = new Remarks();
                            remark.setPicId(User.getUser().getContact().getId());
                            remark.setObject_id(requestId);
                            remark.setRequestId(requestId);
                            remark.setRemarks(request.getDescription());
                            remark.setObject_type("Request");
                            remark.setChecklistItemId("");
                            remark.setDailyChecklistItemId(dailyChecklistItemId);
                            remark.setActionDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));

                            Random random = new Random();
                            int rand = random.nextInt(900) + 100;
                            remark.setAwsId(remark.getPicId()+remark.getActionDate()+rand);

                            remark.setPIC(User.getUser().getContact());
                            remark.setType("");

                            helper.insertRemarks(remark);
                            jobManager.addJobInBackground(new InsertLogJob(Long.valueOf(remark.getActionDate()),remark.getAwsId(),remark.getChecklistItemId(),remark.getDailyChecklistItemId(),remark.getRequestId(),
                                    remark.getTaskId(),remark.getImage(),remark.getPicId(),remark.getRemarks(),remark.getType(),remark.getObject_id(),remark.getObject_type()));
                        }
                        else if(dailyChecklist.equalsIgnoreCase("checklistItem")){
                            Remarks remark = new Remarks();
                            remark.setPicId(User.getUser().getContact().getId());
                            remark.setObject_id(requestId);
                            remark.setRequestId(requestId);
                            remark.setRemarks(request.getDescription());
                            remark.setObject_type("Request");
                            remark.setDailyChecklistItemId("");
                            remark.setChecklistItemId(checklistItemId);
                            remark.setActionDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));

                            Random random = new Random();
                            int rand = random.nextInt(900) + 100;
                            remark.setAwsId(remark.getPicId()+remark.getActionDate()+rand);

                            remark.setPIC(User.getUser().getContact());
                            remark.setType("");

                            helper.insertRemarks(remark);
                            jobManager.addJobInBackground(new InsertLogJob(Long.valueOf(remark.getActionDate()),remark.getAwsId(),remark.getChecklistItemId(),remark.getDailyChecklistItemId(),remark.getRequestId(),
                                    remark.getTaskId(),remark.getImage(),remark.getPicId(),remark.getRemarks(),remark.getType(),remark.getObject_id(),remark.getObject_type()));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dialog.dismiss();
                    // The activity closes only once the user dismisses the success alert.
                    Function.showAlertWithCallback(RequestLogActivity.this, "Complete", "Your request has been submitted", new RequestTemplate.ServiceCallback() {
                        @Override
                        public void execute(JSONObject obj) {
                            RequestLogActivity.this.finish();
                        }
                    });
                }
            }, new RequestTemplate.ErrorCallback() {
                @Override
                public void execute() {
                    // On failure the activity stays open and the temp list is kept, so the user
                    // can submit again.
                    dialog.dismiss();
                    Function.showAlert(RequestLogActivity.this,"Failed","Sorry, there is an error while submitting the data. Please try again");
                }
            },
                    User.getUser().getContact().getId(),request.getLocation(),request.getEquipment(),
                    request.getTenant(),request.getDescription(),request.getRequest_type(),
                    request.getDept_in_charge(),request.getProperty(),request.getReason(),
                    request.getPerson_in_charge(),request.getAction_remarks());
        }
        else{
            // The requester path saves the description and status and queues
            // UpdateRequestRequesterJob. The other path saves the person in charge, action remarks
            // and status and queues UpdateRequestPICJob.
            if(isRequester){
                // Any save of a request whose status is still "New" moves it to "In Progress"
                // first.
                if(request.getStatus().equalsIgnoreCase("New")){
                    request.setStatus("In Progress");

                    DatabaseHelper helper = DatabaseHelper.getInstance(this);
                    helper.updateRequestRequesterDetail(request.getRequest_id(),request.getDescription(),request.getStatus());
                    jobManager.addJobInBackground(new UpdateRequestRequesterJob(requestId));

                    finish();
                }else if(request.getStatus().equals("Closed")){
                    // Closing is blocked while tasks are outstanding. The count comes from the
                    // request when archived is "off", and from the intent extra otherwise; for
                    // example, an extra of 2 shows the alert, saves nothing and keeps the screen
                    // open.
                    if(archived.equals("off")){
                        if(request.getCountOutstandingTask()>0)
                        {
                            Function.showAlert(this,"Task","You need to close all outstanding task");
                        }
                        else {
                            DatabaseHelper helper = DatabaseHelper.getInstance(this);
                            helper.updateRequestRequesterDetail(request.getRequest_id(),request.getDescription(),request.getStatus());
                            jobManager.addJobInBackground(new UpdateRequestRequesterJob(requestId));

                            finish();
                        }
                    }else{
                        if(outStandingTask>0)
                        {
                            Function.showAlert(this,"Task","You need to close all outstanding task");
                        }
                        else{
                            DatabaseHelper helper = DatabaseHelper.getInstance(this);
                            helper.updateRequestRequesterDetail(request.getRequest_id(),request.getDescription(),request.getStatus());
                            jobManager.addJobInBackground(new UpdateRequestRequesterJob(requestId));

                            finish();
                        }
                    }

                }else{
                    DatabaseHelper helper = DatabaseHelper.getInstance(this);
                    helper.updateRequestRequesterDetail(request.getRequest_id(),request.getDescription(),request.getStatus());
                    jobManager.addJobInBackground(new UpdateRequestRequesterJob(requestId));

                    finish();
                }
            }else{
                // Same "New" promotion as the requester path, but this path saves the person in
                // charge and action remarks.
                if(request.getStatus().equalsIgnoreCase("New")){
                    request.setStatus("In Progress");

                    DatabaseHelper helper = DatabaseHelper.getInstance(this);
                    helper.updateRequestPICDetail(request.getRequest_id(),request.getPerson_in_charge(),request.getAction_remarks(),request.getStatus());
                    jobManager.addJobInBackground(new UpdateRequestPICJob(requestId));

                    finish();
                }else if(request.getStatus().equals("Completed")){
                    // Completing is blocked by outstanding tasks, using the same choice of count
                    // source as closing does.
                    if(archived.equals("off")){
                        if(request.getCountOutstandingTask()>0)
                        {
                            Function.showAlert(this,"Task","You need to completed all outstanding task");
                        }
                        else {
                            DatabaseHelper helper = DatabaseHelper.getInstance(this);
                            helper.updateRequestPICDetail(request.getRequest_id(),request.getPerson_in_charge(),request.getAction_remarks(),request.getStatus());
                            jobManager.addJobInBackground(new UpdateRequestPICJob(requestId));

                            finish();
                        }
                    }else{
                        if(outStandingTask>0)
                        {
                            Function.showAlert(this,"Task","You need to completed all outstanding task");
                        }
                        else{
                            DatabaseHelper helper = DatabaseHelper.getInstance(this);
                            helper.updateRequestPICDetail(request.getRequest_id(),request.getPerson_in_charge(),request.getAction_remarks(),request.getStatus());
                            jobManager.addJobInBackground(new UpdateRequestPICJob(requestId));

                            finish();
                        }
                    }

                }
                else{
                    DatabaseHelper helper = DatabaseHelper.getInstance(this);
                    helper.updateRequestPICDetail(request.getRequest_id(),request.getPerson_in_charge(),request.getAction_remarks(),request.getStatus());
                    jobManager.addJobInBackground(new UpdateRequestPICJob(requestId));
                    finish();

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so getData runs twice on first launch. It also runs
        // again after returning from the camera, gallery or staff directory screens. In view mode
        // it reloads the remarks, and replaces request with the stored copy only while no chooser
        // edit is pending.
        getData();
        iOPS.activityResumed();

        try{
            // Registered on each resume and removed in onPause, so the update dialog can only
            // appear while this screen is in the foreground.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        }
        catch (Exception e)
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
     * Shows a dialog that cannot be cancelled. Its OK button reads the stored username and
     * password, writes them back through writeUsernamePassword with "" as the second and fourth
     * arguments, and then starts LoginActivity.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(RequestLogActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String un = Function.readUsername(getApplicationContext());
                            String pw = Function.readPassword(getApplicationContext());

                            Function.writeUsernamePassword(getApplicationContext(),un,"",pw,"");

                            Intent i = new Intent(RequestLogActivity.this,LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK clears the existing task, so the
                            // back stack holds only the login screen.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();

        }
    };
}
