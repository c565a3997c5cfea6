/*
 * Shows one takeover checklist from the local database: dates, a last-update line, four contacts
 * (PIC, PIC2, two authorised persons) and a floor plan. initData loads it by the argument id and
 * takes each contact value from the checklist's own field, or from the linked contact when that
 * field is empty; showContactData draws them. A tap on a contact opens an edit dialog until
 * sign-off, and a save updates the fields, checklist, screen and database, then queues an
 * UpdateChecklistJob. A local "mandatory_update" broadcast, registered in onCreate and removed in
 * onDestroy, sends the user to LoginActivity.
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
import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.activity.TakeoverChecklistDetailActivity;
import com.obrefen.iops.component.TouchImageView;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.UpdateChecklistJob;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.VolleySingleton;

import java.util.Calendar;

public class FragmentTakeoverChecklistDetail extends Fragment implements View.OnClickListener {

    /**
     * These twenty contact strings are the values shown on screen and in the edit dialogs:
     * initData seeds them on every load, each dialog callback overwrites one group of five, and
     * showContactData reads them all. The title for PIC2 and authorised person 2 is stored in the
     * checklist's Position fields.
     */
    String picName, picNRIC, picEmail, picPhone, picTitle;
    String pic2Name, pic2NRIC, pic2Email, pic2Phone, pic2Title;
    String authPersonName, authPersonNRIC, authPersonEmail, authPersonPhone, authPersonTitle;
    String authPerson2Name, authPerson2NRIC, authPerson2Email, authPerson2Phone, authPerson2Title;

    TouchImageView scaleFloorPlan;

    DatabaseHelper helper;
    /**
     * Reloaded by every initData call, so an onResume replaces any earlier instance; dialog
     * callbacks change this object and then save it.
     */
    Checklist checklist;

    TextView tvTarget, tvStartDate, tvEndDate, tvLastUpdated, tvPIC, tvPIC2, tvAuthPerson, tvAuthPersonNRIC, tvAuthPersonEmail, tvAuthPersonPhone, tvAuthPerson2, tvAuthPerson2NRIC, tvAuthPerson2Email, tvAuthPerson2Phone;
    ImageView ivPIC, ivAuthPerson,  ivPIC2, ivAuthPerson2;
    LinearLayout layoutPIC, layoutPIC2, layoutAuthPerson, layoutAuthPerson2;

    /**
     * Read from the "id" argument in onCreate; initData needs it set before onCreateView runs.
     */
    String checklistID;

    JobManager jobManager;

    /**
     * Stores the id under the "id" key, the same key onCreate reads. Use this factory: a fragment
     * built with the plain constructor has no arguments, and bundle is then null in onCreate.
     */
    public static FragmentTakeoverChecklistDetail newInstance(String checklistID) {
        FragmentTakeoverChecklistDetail fragment = new FragmentTakeoverChecklistDetail();
        Bundle b = new Bundle();
        b.putString("id", checklistID);
        fragment.setArguments(b);
        return fragment;
    }

    public FragmentTakeoverChecklistDetail() {
        // Required empty public constructor
    }

    /**
     * Sets up the shared collaborators before any view exists, because onCreateView calls
     * initData, which needs helper and checklistID.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        jobManager = iOPS.getInstance().getJobManager();
        helper = DatabaseHelper.getInstance(getContext());
        checklistID = bundle.getString("id");
        // Paired with the iOPS.activityPaused() call in onDestroy.
        iOPS.activityResumed();
        try {
            // A registration failure is printed and ignored, so the fragment still opens without
            // the update notice; removal happens in onDestroy, matching one create with one
            // destroy.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds every view before initData runs, because initData and showContactData write straight
     * into these fields. The layout ids for the second authorised person's NRIC, email and phone
     * end in 2 and do not follow the field names.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_takeover_checklist_detail, container, false);

        tvTarget = (TextView) v.findViewById(R.id.tvTarget);
        tvStartDate = (TextView) v.findViewById(R.id.tvStartDate);
        tvEndDate = (TextView) v.findViewById(R.id.tvEndDate);
        tvLastUpdated = (TextView) v.findViewById(R.id.tvLastUpdated);
        tvPIC = (TextView) v.findViewById(R.id.tvPIC);
        tvAuthPerson = (TextView) v.findViewById(R.id.tvAuthPerson);
        tvAuthPersonNRIC = (TextView) v.findViewById(R.id.tvAuthPersonNRIC);
        tvAuthPersonEmail = (TextView) v.findViewById(R.id.tvAuthPersonEmail);
        tvAuthPersonPhone = (TextView) v.findViewById(R.id.tvAuthPersonPhone);
        tvPIC2 = (TextView) v.findViewById(R.id.tvPIC2);
        tvAuthPerson2 = (TextView) v.findViewById(R.id.tvAuthPerson2);
        tvAuthPerson2NRIC = (TextView) v.findViewById(R.id.tvAuthPersonNRIC2);
        tvAuthPerson2Email = (TextView) v.findViewById(R.id.tvAuthPersonEmail2);
        tvAuthPerson2Phone = (TextView) v.findViewById(R.id.tvAuthPersonPhone2);
        scaleFloorPlan = (TouchImageView) v.findViewById(R.id.scaleFloorPlan);
        layoutAuthPerson = (LinearLayout) v.findViewById(R.id.layoutAuthPerson);
        layoutPIC = (LinearLayout) v.findViewById(R.id.layoutPIC);
        ivAuthPerson = (ImageView) v.findViewById(R.id.ivAuthPerson);
        ivPIC = (ImageView) v.findViewById(R.id.ivPIC);
        layoutAuthPerson2 = (LinearLayout) v.findViewById(R.id.layoutAuthPerson2);
        layoutPIC2 = (LinearLayout) v.findViewById(R.id.layoutPIC2);
        ivAuthPerson2 = (ImageView) v.findViewById(R.id.ivAuthPerson2);
        ivPIC2 = (ImageView) v.findViewById(R.id.ivPIC2);

        // Fills the views once here; onResume calls initData again, so on first display the
        // checklist is read and drawn twice.
        initData();

        // Rows and their icons share this fragment's onClick, which picks the dialog by view id.
        layoutPIC.setOnClickListener(this);
        layoutAuthPerson.setOnClickListener(this);
        ivPIC.setOnClickListener(this);
        ivAuthPerson.setOnClickListener(this);

        layoutPIC2.setOnClickListener(this);
        layoutAuthPerson2.setOnClickListener(this);
        ivPIC2.setOnClickListener(this);
        ivAuthPerson2.setOnClickListener(this);

        tvAuthPersonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text acts as a tap on the authorised person (the edit dialog, or the
                // sign-off notice) instead of opening an email app, so a missing address can be
                // filled in from here. The empty check uses the untrimmed text, and only the
                // non-empty branch trims.
                if(tvAuthPersonEmail.getText().toString().isEmpty()) {
                    FragmentTakeoverChecklistDetail.this.onClick(layoutAuthPerson);
                } else {
                    createEmail(tvAuthPersonEmail.getText().toString().trim());
                }
            }
        });

        tvAuthPerson2Email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tvAuthPerson2Email.getText().toString().isEmpty()) {
                    FragmentTakeoverChecklistDetail.this.onClick(layoutAuthPerson2);
                } else {
                    createEmail(tvAuthPerson2Email.getText().toString().trim());
                }
            }
        });

        // Same pattern for the phone: empty text acts as a tap on the person, otherwise the dialer.
        tvAuthPersonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tvAuthPersonPhone.getText().toString().isEmpty()) {
                    FragmentTakeoverChecklistDetail.this.onClick(layoutAuthPerson);
                } else {
                    callNumber(tvAuthPersonPhone.getText().toString().trim());
                }
            }
        });

        tvAuthPerson2Phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tvAuthPerson2Phone.getText().toString().isEmpty()) {
                    FragmentTakeoverChecklistDetail.this.onClick(layoutAuthPerson2);
                } else {
                    callNumber(tvAuthPerson2Phone.getText().toString().trim());
                }
            }
        });

        return v;
    }

    /**
     * Reads the checklist row for checklistID and rebuilds every shown value from it. Each contact
     * value uses the checklist's own field when TextUtils.isEmpty is false (neither null nor ""),
     * and otherwise the matching field of the linked contact object. Name and title are chosen
     * together by the name check: a non-empty override name with an empty override title leaves
     * the title empty instead of falling back. NRIC, phone and email each fall back on their own.
     */
    public void initData() {
        checklist = helper.getChecklistById(checklistID);

        // Stored dates are millisecond strings. Long.valueOf turns them into numbers and Function
        // formats them as day-month-year, so each field must hold digits only.
        tvTarget.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getTargetDate()),"dd-MM-yyyy"));
        tvStartDate.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getCreated()),"dd-MM-yyyy"));
        tvEndDate.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getExpectedDate()),"dd-MM-yyyy"));

        // Builds "<date> at <time> by <name>" only when an updater with a non-empty name exists,
        // and otherwise clears the line. showContactData below then sets the date and time again
        // and adds the name under the same condition, so with no name the final text still shows
        // the date and time.
        if(checklist.getLastUpdatedByContact() != null) {
            if(!TextUtils.isEmpty(checklist.getLastUpdatedByContact().getName())) {
                tvLastUpdated.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getLastUpdatedDateTime()),"dd-MM-yyyy") + " at " + Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getLastUpdatedDateTime()), "kk:mm") + " by " + checklist.getLastUpdatedByContact().getName());
            } else {
                tvLastUpdated.setText("");
            }
        } else {
            tvLastUpdated.setText("");
        }

        // Example: getPicName() returns "", so name and title come from getPIC(). If getPicNRIC()
        // returns "S1", picNRIC stays "S1", while phone and email still come from getPIC() when
        // their own fields are empty.
        if(!TextUtils.isEmpty(checklist.getPicName())){
            picName = checklist.getPicName();
            picTitle = checklist.getPicTitle();
        } else {
            picName = checklist.getPIC().getName();
            picTitle = checklist.getPIC().getTitle();
        }
        if(!TextUtils.isEmpty(checklist.getPicNRIC())){
            picNRIC = checklist.getPicNRIC();
        } else {
            picNRIC = checklist.getPIC().getNRIC();
        }
        if(!TextUtils.isEmpty(checklist.getPicPhone())){
            picPhone = checklist.getPicPhone();
        } else {
            picPhone = checklist.getPIC().getPhone();
        }
        if(!TextUtils.isEmpty(checklist.getPicEmail())){
            picEmail = checklist.getPicEmail();
        } else {
            picEmail = checklist.getPIC().getEmail();
        }

        // Same resolution for the second PIC, except that the override title is read from
        // getPic2Position.
        if(!TextUtils.isEmpty(checklist.getPic2Name())){
            pic2Name = checklist.getPic2Name();
            pic2Title = checklist.getPic2Position();
        } else {
            pic2Name = checklist.getPIC2().getName();
            pic2Title = checklist.getPIC2().getTitle();
        }
        if(!TextUtils.isEmpty(checklist.getPic2NRIC())){
            pic2NRIC = checklist.getPic2NRIC();
        } else {
            pic2NRIC = checklist.getPIC2().getNRIC();
        }
        if(!TextUtils.isEmpty(checklist.getPic2Phone())){
            pic2Phone = checklist.getPic2Phone();
        } else {
            pic2Phone = checklist.getPIC2().getPhone();
        }
        if(!TextUtils.isEmpty(checklist.getPic2Email())){
            pic2Email = checklist.getPic2Email();
        } else {
            pic2Email = checklist.getPIC2().getEmail();
        }

        // Authorised persons follow the same rule; the first keeps its title in a Title field, the
        // second in a Position field.
        if(!TextUtils.isEmpty(checklist.getAuthorisedPersonName())){
            authPersonName = checklist.getAuthorisedPersonName();
            authPersonTitle = checklist.getAuthorisedPersonTitle();
        } else {
            authPersonName = checklist.getAuthorisedPerson().getName();
            authPersonTitle = checklist.getAuthorisedPerson().getTitle();
        }
        if(!TextUtils.isEmpty(checklist.getAuthorisedPersonNRIC())){
            authPersonNRIC = checklist.getAuthorisedPersonNRIC();
        } else {
            authPersonNRIC = checklist.getAuthorisedPerson().getNRIC();
        }
        if(!TextUtils.isEmpty(checklist.getAuthorisedPersonPhone())){
            authPersonPhone = checklist.getAuthorisedPersonPhone();
        } else {
            authPersonPhone = checklist.getAuthorisedPerson().getPhone();
        }
        if(!TextUtils.isEmpty(checklist.getAuthorisedPersonEmail())){
            authPersonEmail = checklist.getAuthorisedPersonEmail();
        } else {
            authPersonEmail = checklist.getAuthorisedPerson().getEmail();
        }

        if(!TextUtils.isEmpty(checklist.getAuthorisedPerson2Name())){
            authPerson2Name = checklist.getAuthorisedPerson2Name();
            authPerson2Title = checklist.getAuthorisedPerson2Position();
        } else {
            authPerson2Name = checklist.getAuthorisedPerson2().getName();
            authPerson2Title = checklist.getAuthorisedPerson2().getTitle();
        }
        if(!TextUtils.isEmpty(checklist.getAuthorisedPerson2NRIC())){
            authPerson2NRIC = checklist.getAuthorisedPerson2NRIC();
        } else {
            authPerson2NRIC = checklist.getAuthorisedPerson2().getNRIC();
        }
        if(!TextUtils.isEmpty(checklist.getAuthorisedPerson2Phone())){
            authPerson2Phone = checklist.getAuthorisedPerson2Phone();
        } else {
            authPerson2Phone = checklist.getAuthorisedPerson2().getPhone();
        }
        if(!TextUtils.isEmpty(checklist.getAuthorisedPerson2Email())){
            authPerson2Email = checklist.getAuthorisedPerson2Email();
        } else {
            authPerson2Email = checklist.getAuthorisedPerson2().getEmail();
        }

        // Runs after all twenty fields are resolved, since it reads every one of them.
        showContactData();

        // The unit's own floor plan wins, and the level's plan is used only when the unit has
        // none. If neither is present, the image view is left unchanged.
        if(!TextUtils.isEmpty(checklist.getUnit().getFloorPlanImg()) ) {
            try {
                String img = checklist.getUnit().getFloorPlanImg();
                if (img.startsWith("http://") || img.startsWith("https://")) {
                    ImageLoader mImageLoader = VolleySingleton.getInstance(getContext()).getImageLoader();
                    mImageLoader.get(img, ImageLoader.getImageListener(scaleFloorPlan, 0, 0));
                } else {
                    scaleFloorPlan.setImageBitmap(Function.decodeBase64(img));
                }
            } catch (Exception ex) {}
        } else if (!TextUtils.isEmpty(checklist.getUnit().getLevel().getFloorPlanImg())) {
            try {
                String img = checklist.getUnit().getLevel().getFloorPlanImg();
                if (img.startsWith("http://") || img.startsWith("https://")) {
                    ImageLoader mImageLoader = VolleySingleton.getInstance(getContext()).getImageLoader();
                    mImageLoader.get(img, ImageLoader.getImageListener(scaleFloorPlan, 0, 0));
                } else {
                    scaleFloorPlan.setImageBitmap(Function.decodeBase64(img));
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Pushes the resolved contact fields into the views and the host activity. Phone and email
     * text is wrapped in an UnderlineSpan covering the whole string (0 to length). The tap
     * listeners read this text back, so what is drawn here decides whether a tap dials, composes
     * an email or opens the edit dialog. Only the name is shown for the two PICs; their NRIC,
     * email and phone are kept for the dialogs.
     */
    void showContactData() {
        tvPIC.setText(picName);
        tvAuthPerson.setText(authPersonName);
        tvAuthPersonNRIC.setText(authPersonNRIC);
        SpannableString contentPhone = new SpannableString(authPersonPhone);
        contentPhone.setSpan(new UnderlineSpan(), 0, contentPhone.length(), 0);
        tvAuthPersonPhone.setText(contentPhone);
        SpannableString contentEmail = new SpannableString(authPersonEmail);
        contentEmail.setSpan(new UnderlineSpan(), 0, contentEmail.length(), 0);
        // The host must be a TakeoverChecklistDetailActivity: the two emails are copied into its
        // emailAuthPerson1 and emailAuthPerson2 fields, and any other host makes the cast throw
        // ClassCastException.
        tvAuthPersonEmail.setText(contentEmail);
        ((TakeoverChecklistDetailActivity)getActivity()).emailAuthPerson1 = authPersonEmail;

        tvPIC2.setText(pic2Name);
        tvAuthPerson2.setText(authPerson2Name);
        tvAuthPerson2NRIC.setText(authPerson2NRIC);
        SpannableString contentPhone2 = new SpannableString(authPerson2Phone);
        contentPhone2.setSpan(new UnderlineSpan(), 0, contentPhone2.length(), 0);
        tvAuthPerson2Phone.setText(contentPhone2);
        SpannableString contentEmail2 = new SpannableString(authPerson2Email);
        contentEmail2.setSpan(new UnderlineSpan(), 0, contentEmail2.length(), 0);
        tvAuthPerson2Email.setText(contentEmail2);
        ((TakeoverChecklistDetailActivity)getActivity()).emailAuthPerson2 = authPerson2Email;

        // Rebuilds the last-update line from the checklist, overwriting what initData set. After
        // an edit, the callback has already stamped a new time, so the line shows the moment of
        // that edit.
        tvLastUpdated.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getLastUpdatedDateTime()), "dd-MM-yyyy") + " at " + Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getLastUpdatedDateTime()), "kk:mm"));
        if(checklist.getLastUpdatedByContact() != null) {
            if(!TextUtils.isEmpty(checklist.getLastUpdatedByContact().getName())) {
                tvLastUpdated.setText(tvLastUpdated.getText() + " by " + checklist.getLastUpdatedByContact().getName());
            }
        }
    }

    /**
     * Opens the shared contact editor prefilled with the PIC values; the callback receives the
     * five edited strings.
     */
    void showContactPICDialog() {
        Function.showEditContactDialog(getContext(), picName, picNRIC, picTitle, picEmail, picPhone, new Function.callbackContactAction() {
            @Override
            public void execute(String name, String nric, String title, String email, String phone) {
                // Order matters. The fields come first so showContactData draws the new values.
                // The checklist setters and a fresh millisecond timestamp come next, so the
                // database write and the last-update line both carry them.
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
                checklist.setLastUpdatedDateTime(String.valueOf(java.util.Calendar.getInstance().getTimeInMillis()));

                showContactData();
                // Writes the whole takeover record: id, timestamp, status, signed-off date and all
                // four contacts, 24 values in this order. Every edit therefore resaves the other
                // three contacts unchanged.
                helper.updateChecklistTakeover(checklist.getId(), checklist.getLastUpdatedDateTime(), checklist.getStatus(), checklist.getSignedOffDate(),
                        checklist.getAuthorisedPersonName(), checklist.getAuthorisedPersonNRIC(), checklist.getAuthorisedPersonTitle(), checklist.getAuthorisedPersonEmail(), checklist.getAuthorisedPersonPhone(),
                        checklist.getAuthorisedPerson2Name(), checklist.getAuthorisedPerson2NRIC(), checklist.getAuthorisedPerson2Position(), checklist.getAuthorisedPerson2Email(), checklist.getAuthorisedPerson2Phone(),
                        checklist.getPicName(), checklist.getPicNRIC(), checklist.getPicTitle(), checklist.getPicEmail(), checklist.getPicPhone(),
                        checklist.getPic2Name(), checklist.getPic2NRIC(), checklist.getPic2Position(), checklist.getPic2Email(), checklist.getPic2Phone());
                // Queued after the database write, and the job receives only the checklist id;
                // addJobInBackground returns without waiting for the job.
                jobManager.addJobInBackground(new UpdateChecklistJob(checklist.getId()));
            }
        });
    }

    /**
     * Same flow as the PIC dialog for the second PIC; the edited title goes into setPic2Position.
     */
    void showContactPIC2Dialog() {
        Function.showEditContactDialog(getContext(), pic2Name, pic2NRIC, pic2Title, pic2Email, pic2Phone, new Function.callbackContactAction() {
            @Override
            public void execute(String name, String nric, String title, String email, String phone) {
                pic2Name = name;
                pic2NRIC = nric;
                pic2Title = title;
                pic2Email = email;
                pic2Phone = phone;

                checklist.setPic2Name(pic2Name);
                checklist.setPic2NRIC(pic2NRIC);
                checklist.setPic2Position(pic2Title);
                checklist.setPic2Email(pic2Email);
                checklist.setPic2Phone(pic2Phone);
                checklist.setLastUpdatedDateTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));

                showContactData();
                helper.updateChecklistTakeover(checklist.getId(), checklist.getLastUpdatedDateTime(), checklist.getStatus(), checklist.getSignedOffDate(),
                        checklist.getAuthorisedPersonName(), checklist.getAuthorisedPersonNRIC(), checklist.getAuthorisedPersonTitle(), checklist.getAuthorisedPersonEmail(), checklist.getAuthorisedPersonPhone(),
                        checklist.getAuthorisedPerson2Name(), checklist.getAuthorisedPerson2NRIC(), checklist.getAuthorisedPerson2Position(), checklist.getAuthorisedPerson2Email(), checklist.getAuthorisedPerson2Phone(),
                        checklist.getPicName(), checklist.getPicNRIC(), checklist.getPicTitle(), checklist.getPicEmail(), checklist.getPicPhone(),
                        checklist.getPic2Name(), checklist.getPic2NRIC(), checklist.getPic2Position(), checklist.getPic2Email(), checklist.getPic2Phone());
                jobManager.addJobInBackground(new UpdateChecklistJob(checklist.getId()));
            }
        });
    }

    /**
     * Same flow for the first authorised person. The edited title goes into
     * setAuthorisedPersonTitle, and the new email also reaches the host activity through
     * showContactData.
     */
    void showAuthPersonDialog() {
        Function.showEditContactDialog(getContext(), authPersonName, authPersonNRIC, authPersonTitle, authPersonEmail, authPersonPhone, new Function.callbackContactAction() {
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
                helper.updateChecklistTakeover(checklist.getId(), checklist.getLastUpdatedDateTime(), checklist.getStatus(), checklist.getSignedOffDate(),
                        checklist.getAuthorisedPersonName(), checklist.getAuthorisedPersonNRIC(), checklist.getAuthorisedPersonTitle(), checklist.getAuthorisedPersonEmail(), checklist.getAuthorisedPersonPhone(),
                        checklist.getAuthorisedPerson2Name(), checklist.getAuthorisedPerson2NRIC(), checklist.getAuthorisedPerson2Position(), checklist.getAuthorisedPerson2Email(), checklist.getAuthorisedPerson2Phone(),
                        checklist.getPicName(), checklist.getPicNRIC(), checklist.getPicTitle(), checklist.getPicEmail(), checklist.getPicPhone(),
                        checklist.getPic2Name(), checklist.getPic2NRIC(), checklist.getPic2Position(), checklist.getPic2Email(), checklist.getPic2Phone());
                jobManager.addJobInBackground(new UpdateChecklistJob(checklist.getId()));            }
        });
    }

    /**
     * Same flow for the second authorised person, with the title stored through
     * setAuthorisedPerson2Position.
     */
    void showAuthPerson2Dialog() {
        Function.showEditContactDialog(getContext(), authPerson2Name, authPerson2NRIC, authPerson2Title, authPerson2Email, authPerson2Phone, new Function.callbackContactAction() {
            @Override
            public void execute(String name, String nric, String title, String email, String phone) {
                authPerson2Name = name;
                authPerson2NRIC = nric;
                authPerson2Title = title;
                authPerson2Email = email;
                authPerson2Phone = phone;

                checklist.setAuthorisedPerson2Name(authPerson2Name);
                checklist.setAuthorisedPerson2NRIC(authPerson2NRIC);
                checklist.setAuthorisedPerson2Position(authPerson2Title);
                checklist.setAuthorisedPerson2Email(authPerson2Email);
                checklist.setAuthorisedPerson2Phone(authPerson2Phone);
                checklist.setLastUpdatedDateTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));

                showContactData();
                helper.updateChecklistTakeover(checklist.getId(), checklist.getLastUpdatedDateTime(), checklist.getStatus(), checklist.getSignedOffDate(),
                        checklist.getAuthorisedPersonName(), checklist.getAuthorisedPersonNRIC(), checklist.getAuthorisedPersonTitle(), checklist.getAuthorisedPersonEmail(), checklist.getAuthorisedPersonPhone(),
                        checklist.getAuthorisedPerson2Name(), checklist.getAuthorisedPerson2NRIC(), checklist.getAuthorisedPerson2Position(), checklist.getAuthorisedPerson2Email(), checklist.getAuthorisedPerson2Phone(),
                        checklist.getPicName(), checklist.getPicNRIC(), checklist.getPicTitle(), checklist.getPicEmail(), checklist.getPicPhone(),
                        checklist.getPic2Name(), checklist.getPic2NRIC(), checklist.getPic2Position(), checklist.getPic2Email(), checklist.getPic2Phone());
                jobManager.addJobInBackground(new UpdateChecklistJob(checklist.getId()));
            }
        });
    }

    /**
     * Routes a tap on a contact row or its icon to that contact's dialog. The email and phone
     * listeners also call this with the row view when their text is empty.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == layoutPIC.getId() || view.getId() == ivPIC.getId()) {
            // Edits are allowed only while the parsed signed-off value is below 10, so "0" opens
            // the dialog, while 10 or more shows the sign-off toast. getSignedOffDate must hold a
            // parseable long, or Long.parseLong throws NumberFormatException.
            if(Long.parseLong(checklist.getSignedOffDate()) < 10) {
                showContactPICDialog();
            } else {
                Toast.makeText(getActivity(), "You can't change contact information after Sign Off", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == layoutPIC2.getId() || view.getId() == ivPIC2.getId()) {
            if(Long.parseLong(checklist.getSignedOffDate()) < 10) {
                showContactPIC2Dialog();
            } else {
                Toast.makeText(getActivity(), "You can't change contact information after Sign Off", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == layoutAuthPerson.getId() || view.getId() == ivAuthPerson.getId()) {
            if(Long.parseLong(checklist.getSignedOffDate()) < 10) {
                showAuthPersonDialog();
            } else {
                Toast.makeText(getActivity(), "You can't change contact information after Sign Off", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == layoutAuthPerson2.getId() || view.getId() == ivAuthPerson2.getId()) {
            if(Long.parseLong(checklist.getSignedOffDate()) < 10) {
                showAuthPerson2Dialog();
            } else {
                Toast.makeText(getActivity(), "You can't change contact information after Sign Off", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens a chooser listing apps that handle ACTION_SEND of text/plain, with the address
     * prefilled as the single EXTRA_EMAIL recipient; callers trim the address first.
     */
    void createEmail(String emailTo) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, "Compose email"));
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; for
     * "12345" the data URI is tel:12345.
     */
    void callNumber(String phoneNum) {
        String uri = "tel:" + phoneNum;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    /**
     * Reloads from the database every time the fragment resumes, so changes saved elsewhere while
     * it was hidden appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Undoes both steps from onCreate; the receiver is unregistered using the same instance that
     * was registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        iOPS.activityPaused();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Created with the fragment, before onCreate registers it. On a "mandatory_update" broadcast
     * it shows a dialog that back and outside touches cannot dismiss, so OK is the only way out.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("New version available").setCancelable(false).setMessage(text).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the saved username and password and writes them back through
                    // Function.writeUsernamePassword, with empty strings in the other two
                    // positions, then starts LoginActivity.
                    String username = Function.readUsername(getActivity());
                    String password = Function.readPassword(getActivity());
                    Function.writeUsernamePassword(getActivity(), username, "", password, "");
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes every activity in the current
                    // task, so LoginActivity becomes the only screen and back cannot return here.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }).create();
            dialog.show();
        }
    };
}
