/*
 * Shows one handover checklist read from the local database by the ID passed in the fragment
 * arguments: its target, start and end dates, the PIC, the authorised person, the last-updated
 * stamp and a floor plan image. onCreate reads the ID and registers a receiver for the
 * "mandatory_update" local broadcast. onCreateView binds the views and calls initData, which
 * onResume calls again so the screen reloads from the database. Tapping a contact opens an edit
 * dialog only while the sign-off date is below 10. Saving writes the values into the checklist,
 * stamps the current time, redraws, updates the database row and queues an UpdateChecklistJob.
 */
package com.obrefen.iops.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.birbit.android.jobqueue.JobManager;
import com.obrefen.iops.R;
import com.obrefen.iops.activity.HandoverChecklistDetailActivity;
import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.component.TouchImageView;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.UpdateChecklistJob;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.VolleySingleton;

import java.util.Calendar;

/**
 * Implements View.OnClickListener so the PIC and authorised-person layouts and their icons share
 * one onClick, which picks the dialog by comparing view IDs.
 */
public class FragmentHandoverChecklistDetail extends Fragment implements View.OnClickListener{
    String checklistID;
    TextView tvTarget, tvStartDate, tvEndDate, tvPIC, tvAuthPerson, tvAuthPersonPhone, tvAuthPersonNRIC, tvAuthPersonEmail, tvLastUpdated;
    TouchImageView scaleFloorPlan;
    /**
     * In-memory copy of the checklist, replaced on every initData call; the dialog callbacks
     * change it in place and then persist it.
     */
    Checklist checklist;
    ImageView ivPIC, ivAuthPerson;
    LinearLayout layoutPIC, layoutAuthPerson;
    JobManager jobManager;

    /**
     * Values shown on screen and pre-filled in the edit dialogs; initData fills them, and a saved
     * dialog replaces them.
     */
    String picName, picNRIC, picTitle, picEmail, picPhone;
    String authPersonName, authPersonNRIC, authPersonTitle, authPersonEmail, authPersonPhone;

    DatabaseHelper helper;

    /**
     * Reacts to the "mandatory_update" local broadcast with a dialog that can't be cancelled. Its
     * OK button reads the stored username and password, writes them back through
     * Function.writeUsernamePassword with two empty strings, and then opens LoginActivity.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = Function.readUsername(getActivity());
                            String password = Function.readPassword(getActivity());
                            Function.writeUsernamePassword(getActivity(), username, "", password, "");
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK empties the current task, so the
                            // login screen becomes the only activity and Back cannot return to
                            // this checklist.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };

    public FragmentHandoverChecklistDetail() {}


    /**
     * Stores the ID under the key "id", which onCreate reads back; the arguments Bundle is kept
     * when the system recreates the fragment, so the ID survives that.
     */
    public static FragmentHandoverChecklistDetail newInstance(String checklistID) {
        FragmentHandoverChecklistDetail fragment = new FragmentHandoverChecklistDetail();
        Bundle b = new Bundle();
        b.putString("id", checklistID);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Paired with iOPS.activityPaused in onDestroy, so each call here has one matching call
        // when the fragment is destroyed.
        iOPS.activityResumed();
        try {
            // Registered in onCreate and unregistered in onDestroy, so the receiver stays live for
            // the fragment's whole life, not only while it is visible. A failure here is printed
            // and ignored.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver((broadcastReceiver),
                    new IntentFilter("mandatory_update")
            );
        }catch (Exception e){
            e.printStackTrace();
        }
        helper = DatabaseHelper.getInstance(getContext());
        // The fragment must be built through newInstance; if it has no arguments, bundle is null
        // and this line throws.
        checklistID = bundle.getString("id");
        jobManager = iOPS.getInstance().getJobManager();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_handover_checklist_detail, container, false);
        tvTarget = (TextView)v.findViewById(R.id.tvTarget);
        tvStartDate = (TextView)v.findViewById(R.id.tvStartDate);
        tvEndDate = (TextView)v.findViewById(R.id.tvEndDate);
        tvPIC = (TextView)v.findViewById(R.id.tvPIC);
        tvAuthPerson = (TextView)v.findViewById(R.id.tvAuthPerson);
        tvAuthPersonPhone = (TextView)v.findViewById(R.id.tvAuthPersonPhone);
        tvAuthPersonNRIC = (TextView)v.findViewById(R.id.tvAuthPersonNRIC);
        tvAuthPersonEmail = (TextView)v.findViewById(R.id.tvAuthPersonEmail);
        tvLastUpdated = (TextView)v.findViewById(R.id.tvLastUpdated);
        scaleFloorPlan = (TouchImageView)v.findViewById(R.id.scaleFloorPlan);
        layoutAuthPerson = (LinearLayout)v.findViewById(R.id.layoutAuthPerson);
        layoutPIC = (LinearLayout)v.findViewById(R.id.layoutPIC);
        ivAuthPerson = (ImageView)v.findViewById(R.id.ivAuthPerson);
        ivPIC = (ImageView)v.findViewById(R.id.ivPIC);
        // Must run after every findViewById above, because initData writes into these views. Since
        // onResume calls initData too, the first display fills the views twice.
        initData();
        layoutPIC.setOnClickListener(this);
        layoutAuthPerson.setOnClickListener(this);
        ivPIC.setOnClickListener(this);
        ivAuthPerson.setOnClickListener(this);
        tvAuthPersonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty email acts as a tap on the authorised person (the edit dialog, or the
                // sign-off notice) instead of opening a compose screen.
                if(tvAuthPersonEmail.getText().toString().isEmpty())
                    FragmentHandoverChecklistDetail.this.onClick(layoutAuthPerson);
                else {
                    // EXTRA_EMAIL takes an array of addresses; here it holds the one trimmed
                    // address, and the chooser lets the user pick a mail app.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{tvAuthPersonEmail.getText().toString().trim()});
                    i.setType("text/plain");
                    startActivity(Intent.createChooser(i, "Compose email"));
                }
            }
        });
        tvAuthPersonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty phone acts as a tap on the authorised person, as the email does.
                // Otherwise the dialer opens with the number filled in, and nothing is called
                // automatically.
                if(tvAuthPersonPhone.getText().toString().isEmpty())
                    FragmentHandoverChecklistDetail.this.onClick(layoutAuthPerson);
                else{
                    String uri = "tel:" + tvAuthPersonPhone.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }
            }
        });
        return v;
    }


    /**
     * Reloads the checklist by checklistID from the database on every call, so values saved by the
     * dialogs reappear. Dates are stored as strings of milliseconds and parsed with Long.valueOf,
     * so a value that is not a number throws NumberFormatException and stops the screen from
     * filling.
     */
    public void initData(){
        checklist = helper.getChecklistById(checklistID);
        /** initialize data **/
        tvTarget.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getTargetDate()), "dd-MM-yyyy"));
        tvStartDate.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getCreated()), "dd-MM-yyyy"));
        tvEndDate.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getExpectedDate()), "dd-MM-yyyy"));


        if(checklist.getLastUpdatedByContact() != null) {
            if (!TextUtils.isEmpty(checklist.getLastUpdatedByContact().getName())) {
                tvLastUpdated.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getLastUpdatedDateTime()), "dd-MM-yyyy") + " at "
                        + Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getLastUpdatedDateTime()), "kk:mm")
                        + " by " + checklist.getLastUpdatedByContact().getName());
            } else {
                tvLastUpdated.setText("");
            }
        }

        // Replaces the lease unit's unit with one read from the database by its ID. The floor-plan
        // lookup below reads both that unit and its level.
        checklist.getLeaseUnit().setUnit(helper.getUnitByIdGetLevel(checklist.getLeaseUnit().getUnitId()));


        /** SHOW PIC **/
        if(!TextUtils.isEmpty((checklist.getPicName()))) {
            picName = checklist.getPicName();
            picTitle = checklist.getPicTitle();
        }else {
            picName = checklist.getPIC().getName();
            picTitle = checklist.getPIC().getTitle();
        }

        // NRIC, phone and email each fall back to the contact on their own, so an edited checklist
        // can mix stored values with contact values.
        if(!TextUtils.isEmpty((checklist.getPicNRIC())))
            picNRIC = checklist.getPicNRIC();
        else
            picNRIC = checklist.getPIC().getNRIC();

        if(!TextUtils.isEmpty((checklist.getPicPhone())))
            picPhone = checklist.getPicPhone();
        else
            picPhone = checklist.getPIC().getPhone();

        if(!TextUtils.isEmpty((checklist.getPicEmail())))
            picEmail = checklist.getPicEmail();
        else
            picEmail = checklist.getPIC().getEmail();




        /** SHOW AUTHORIZED PERSON**/
        if(!TextUtils.isEmpty((checklist.getAuthorisedPersonName()))) {
            // Same rule as for the PIC: the stored authorised-person name decides whether the
            // stored title or the contact's title is used, and the other three fields fall back
            // one by one.
            authPersonName = checklist.getAuthorisedPersonName();
            authPersonTitle = checklist.getAuthorisedPersonTitle();
        }else {
            authPersonName = checklist.getAuthorisedPerson().getName();
            authPersonTitle = checklist.getAuthorisedPerson().getTitle();
        }

        if(!TextUtils.isEmpty((checklist.getAuthorisedPersonNRIC())))
            authPersonNRIC = checklist.getAuthorisedPersonNRIC();
        else
            authPersonNRIC = checklist.getAuthorisedPerson().getNRIC();

        if(!TextUtils.isEmpty((checklist.getAuthorisedPersonPhone())))
            authPersonPhone = checklist.getAuthorisedPersonPhone();
        else
            authPersonPhone = checklist.getAuthorisedPerson().getPhone();

        if(!TextUtils.isEmpty((checklist.getAuthorisedPersonEmail())))
            authPersonEmail = checklist.getAuthorisedPersonEmail();
        else
            authPersonEmail = checklist.getAuthorisedPerson().getEmail();

        showContactData();


        if(!TextUtils.isEmpty(checklist.getLeaseUnit().getUnit().getFloorPlanImg())) {
            try {
                String img = checklist.getLeaseUnit().getUnit().getFloorPlanImg();
                if (img.startsWith("http://") || img.startsWith("https://")) {
                    ImageLoader mImageLoader = VolleySingleton.getInstance(getContext()).getImageLoader();
                    // The two zeros mean no placeholder image and no error image, so the view
                    // keeps its current image until the download arrives.
                    mImageLoader.get(img, ImageLoader.getImageListener(scaleFloorPlan, 0, 0));
                } else {
                    scaleFloorPlan.setImageBitmap(Function.decodeBase64(img));
                }
            }catch(Exception e){}
        }else if(!TextUtils.isEmpty(checklist.getLeaseUnit().getUnit().getLevel().getFloorPlanImg())){
            try {
                String img = checklist.getLeaseUnit().getUnit().getLevel().getFloorPlanImg();
                if (img.startsWith("http://") || img.startsWith("https://")) {
                    ImageLoader mImageLoader = VolleySingleton.getInstance(getContext()).getImageLoader();
                    mImageLoader.get(img, ImageLoader.getImageListener(scaleFloorPlan, 0, 0));
                } else {
                    scaleFloorPlan.setImageBitmap(Function.decodeBase64(img));
                }
            }catch(Exception e){}
        }


    }

    /**
     * Pushes the current contact values into the views and underlines the full length of the phone
     * and email text to mark them as tappable. It also hands the email to the host activity's
     * emailAuthPerson field, so the host must be a HandoverChecklistDetailActivity or the cast
     * throws.
     */
    void showContactData(){
        tvPIC.setText(picName);

        tvAuthPerson.setText(authPersonName);
        tvAuthPersonNRIC.setText(authPersonNRIC);
        SpannableString contentPhone = new SpannableString(authPersonPhone);
        contentPhone.setSpan(new UnderlineSpan(), 0, contentPhone.length(), 0);
        tvAuthPersonPhone.setText(contentPhone);
        SpannableString contentEmail = new SpannableString(authPersonEmail);
        contentEmail.setSpan(new UnderlineSpan(), 0, contentEmail.length(), 0);
        tvAuthPersonEmail.setText(contentEmail);
        ((HandoverChecklistDetailActivity)getActivity()).emailAuthPerson = authPersonEmail;


        // Rebuilds the stamp as "dd-MM-yyyy at kk:mm" from the checklist's last-updated time, then
        // appends " by name" only when a last-updated contact with a non-empty name exists.
        // Because of this, a dialog save shows the new time straight away.
        tvLastUpdated.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getLastUpdatedDateTime()), "dd-MM-yyyy") + " at "
                + Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getLastUpdatedDateTime()), "kk:mm"));

        if(checklist.getLastUpdatedByContact() != null) {
            if(!TextUtils.isEmpty(checklist.getLastUpdatedByContact().getName()))
                tvLastUpdated.setText(tvLastUpdated.getText() + " by " + checklist.getLastUpdatedByContact().getName());
        }
    }

    /**
     * Opens the shared edit dialog pre-filled with the PIC values. On save it updates the fields
     * and the checklist, sets the last-updated time to now, redraws, writes the row and queues the
     * job. Redrawing after the time is set is what makes the new stamp visible.
     */
    void showContactPicDialog(){
        Function.showEditContactDialog(getContext(), picName, picNRIC, picTitle, picEmail, picPhone,
                new Function.callbackContactAction() {
                    @Override
                    public void execute(String name, String nric, String title, String email, String phone) {
                        picName = name;
                        picNRIC = nric;
                        picTitle = title;
                        picEmail = email;
                        picPhone = phone;

                        checklist.setPicName(picName);
                        checklist.setPicNRIC(picNRIC);
                        checklist.setPicTitle(picTitle);
                        checklist.setPicEmail(picEmail);
                        checklist.setPicPhone(picPhone);
                        checklist.setLastUpdatedDateTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));

                        showContactData();
                        // Rewrites the whole handover row, including status, sign-off date and
                        // both contacts, not only the PIC fields that changed.
                        helper.updateChecklistHandover(checklist.getId(), checklist.getLastUpdatedDateTime(),
                                checklist.getStatus(), checklist.getSignedOffDate(),
                                checklist.getAuthorisedPersonName(), checklist.getAuthorisedPersonNRIC(), checklist.getAuthorisedPersonTitle(), checklist.getAuthorisedPersonEmail(), checklist.getAuthorisedPersonPhone(),
                                checklist.getPicName(), checklist.getPicNRIC(), checklist.getPicTitle(), checklist.getPicEmail(), checklist.getPicPhone());
                        // addJobInBackground queues the job without blocking the UI thread; the
                        // job receives only the checklist ID.
                        jobManager.addJobInBackground(new UpdateChecklistJob(checklist.getId()));
                    }
                });
    }

    /**
     * Mirrors showContactPicDialog for the authorised person, with the same order of steps and the
     * same full-row write and job.
     */
    void showAuthPersonDialog(){
        Function.showEditContactDialog(getContext(), authPersonName, authPersonNRIC, authPersonTitle, authPersonEmail, authPersonPhone,
                new Function.callbackContactAction() {
            @Override
            public void execute(String name, String nric, String title, String email, String phone) {
                authPersonName = name;
                authPersonNRIC = nric;
                authPersonTitle = title;
                authPersonEmail = email;
                authPersonPhone = phone;

                checklist.setAuthorisedPersonName(authPersonName);
                checklist.setAuthorisedPersonNRIC(authPersonNRIC);
                checklist.setAuthorisedPersonTitle(authPersonTitle);
                checklist.setAuthorisedPersonEmail(authPersonEmail);
                checklist.setAuthorisedPersonPhone(authPersonPhone);
                checklist.setLastUpdatedDateTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));

                showContactData();
                helper.updateChecklistHandover(checklist.getId(), checklist.getLastUpdatedDateTime(),
                                                checklist.getStatus(), checklist.getSignedOffDate(),
                                                checklist.getAuthorisedPersonName(), checklist.getAuthorisedPersonNRIC(), checklist.getAuthorisedPersonTitle(), checklist.getAuthorisedPersonEmail(), checklist.getAuthorisedPersonPhone(),
                                                checklist.getPicName(), checklist.getPicNRIC(), checklist.getPicTitle(), checklist.getPicEmail(), checklist.getPicPhone());
                jobManager.addJobInBackground(new UpdateChecklistJob(checklist.getId()));
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The layout and its icon lead to the same action. A view that matches neither pair of IDs
        // does nothing.
        if(view.getId() == layoutPIC.getId() || view.getId() == ivPIC.getId()){
            // A sign-off date below 10, such as "0", counts as not signed off; any value of 10 or
            // more blocks editing. A null or non-numeric string makes Long.parseLong throw
            // NumberFormatException.
            if(Long.parseLong(checklist.getSignedOffDate()) < 10L) {
                showContactPicDialog();
            }else{
                Toast.makeText(getActivity(), "You can't change contact information after Sign Off", Toast.LENGTH_SHORT).show();
            }
        }else if(view.getId() == layoutAuthPerson.getId() || view.getId() == ivAuthPerson.getId()){
            if(Long.parseLong(checklist.getSignedOffDate()) < 10L) {
                showAuthPersonDialog();
            }else{
                Toast.makeText(getActivity(), "You can't change contact information after Sign Off", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up changes made to the database while the fragment was in the
        // background.
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        iOPS.activityPaused();
        // Matches the registration in onCreate, so the receiver is removed once the fragment is
        // destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }
}
