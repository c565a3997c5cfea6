/*
 * Shows the items of one handover checklist in a list the user can sort, and reacts to a
 * forced-update broadcast by sending the user back to the login screen. newInstance stores the
 * checklist id and property id as arguments. onCreate reads them, loads the checklist through
 * DatabaseHelper and titles the activity with its unit number. onCreateView binds the header and
 * list views, then calls showData. showData queries the items again using the current column and
 * sort direction, puts them on the checklist and builds a new adapter. Header clicks and onResume
 * both call it again. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.obrefen.iops.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.adapter.HandoverChecklistDetailAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.entity.ChecklistItem;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.List;

public class FragmentHandoverChecklistItem extends Fragment implements View.OnClickListener {

    /**
     * Fires on the local "mandatory_update" broadcast. It shows a dialog that cannot be cancelled,
     * so OK is the only way to close it. OK writes back the stored username and password with
     * empty strings for the other two arguments. It then starts LoginActivity with flags that
     * clear the existing task, so Back cannot return to this screen.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent)
        {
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
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .create();
            dialog.show();

        }
    };

    ListView listView;
    TextView tvEmpty;
    HandoverChecklistDetailAdapter adap;
    DatabaseHelper helper;
    Checklist checklist;
    TextView tvTargetDate;
    TextView tvLastModified;
    TextView tvCompleted;
    String checklistID, propertyId;
    List<ChecklistItem> items;
    TextView tvSN, tvDescription, tvCondition, tvAction, tvRemark, tvNumber;
    /**
     * Holds the current sort. column is the database column placed straight into the ORDER BY text
     * in showData. sort is 1 for ascending, and any other value means descending. The list starts
     * as SN ascending.
     */
    String column = "SN";
    int sort = 1;

    public FragmentHandoverChecklistItem() {
        // Required empty public constructor
    }

    /**
     * The keys "id" and "propertyId" must match what onCreate reads. Arguments survive when the
     * system recreates the fragment, which constructor parameters would not.
     */
    public static FragmentHandoverChecklistItem newInstance(String checklistID, String propertyId) {
        FragmentHandoverChecklistItem fragment = new FragmentHandoverChecklistItem();
        Bundle args = new Bundle();
        args.putString("id", checklistID);
        args.putString("propertyId", propertyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Clears the arrow from all four headers first, so only the header just clicked shows one.
        tvSN.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvCondition.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Clicking the active column flips sort between 1 and -1. Clicking another column switches
        // to it and resets to ascending. Example: with SN ascending, tapping SN gives sort -1 and
        // a down arrow; then tapping Description gives column DESCRIPTION, sort 1 and an up arrow.
        if(view.getId() == tvSN.getId()){
            if(column.equalsIgnoreCase("SN")){
                sort = sort * -1;
            }
            else{
                column = "SN";
                sort = 1;
            }

            if(sort == 1)
                tvSN.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
            else
                tvSN.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
        }
        else if (view.getId() == tvDescription.getId()){
            if(column.equalsIgnoreCase("DESCRIPTION")){
                sort = sort * -1;
            }
            else{
                column = "DESCRIPTION";
                sort = 1;
            }

            if(sort == 1)
                tvDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
            else
                tvDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
        }
        else if (view.getId() == tvCondition.getId()){
            if(column.equalsIgnoreCase("CONDITION")){
                sort = sort * -1;
            }
            else{
                column = "CONDITION";
                sort = 1;
            }

            if(sort == 1)
                tvCondition.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
            else
                tvCondition.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
        }
        else if (view.getId() == tvAction.getId()){
            // The tvAction header sorts by the STATUS column, not by a column named after the
            // action.
            if(column.equalsIgnoreCase("STATUS")){
                sort = sort * -1;
            }
            else{
                column = "STATUS";
                sort = 1;
            }

            if(sort == 1)
                tvAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
            else
                tvAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
        }
        // Reloads the list from the database in the new order.
        showData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Paired with iOPS.activityPaused in onDestroy.
        iOPS.activityResumed();

        // If registration throws, the error is only printed and the fragment works without the
        // update dialog.
        try {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        }catch (Exception e){
            e.printStackTrace();
        }

        helper = DatabaseHelper.getInstance(getContext());
        // Requires the arguments set by newInstance; getArguments returns null for a fragment
        // built any other way.
        checklistID = bundle.getString("id");
        propertyId  = bundle.getString("propertyId");
        // The checklist must exist and have a lease unit with a unit, or the title line below
        // fails.
        checklist = helper.getChecklistById(checklistID);

        getActivity().setTitle(checklist.getLeaseUnit().getUnit().getUnitNumber());
        // Pans the window instead of resizing it when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_handover_checklist_item, container, false);
        listView =  view.findViewById(R.id.listview);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        tvSN = view.findViewById(R.id.tvSN);
        tvDescription = view.findViewById(R.id.tvDescription);
        tvCondition = view.findViewById(R.id.tvCondition);
        tvNumber = view.findViewById(R.id.tvNumber);
        tvAction = view.findViewById(R.id.tvAction);
        tvRemark = view.findViewById(R.id.tvRemark);
        tvTargetDate = view.findViewById(R.id.tvTargetDate);
        tvLastModified = view.findViewById(R.id.tvLastModified);
        tvCompleted = view.findViewById(R.id.tvCompleted);

        tvSN.setOnClickListener(this);
        tvDescription.setOnClickListener(this);
        tvCondition.setOnClickListener(this);
        tvAction.setOnClickListener(this);

        // Lets focusable child views inside rows take focus, instead of focus going to the whole
        // row.
        listView.setItemsCanFocus(true);
        // tvEmpty is shown in place of the list whenever the adapter holds no items.
        listView.setEmptyView(tvEmpty);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any change in scroll state moves focus to the SN header, which takes focus away
                // from child views in the rows.
                tvSN.requestFocus();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // showData runs here and again in onResume, so the first display queries the database
        // twice.
        showData();
        return view;
    }

    void showData(){
        // The target date is stored as a string of milliseconds. Long.valueOf throws
        // NumberFormatException if it is not numeric.
        tvTargetDate.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getTargetDate()), "dd-MM-yyyy"));
        tvLastModified.setText(checklist.getLastModified());
        tvCompleted.setText(checklist.getCompleted());
        String order = "";
        if(sort == 1){
            order = "asc";
        }else{
            order = "desc";
        }
        // The order text is column plus direction, for example "SN asc" or "STATUS desc".
        items = helper.getAllChecklistItemByChecklistIdWithSort(checklist.getId(), column + " " + order);
        checklist.setItemList(items);
        // A new adapter is built on every call. It receives this fragment together with the
        // equipment, location, tenant and property ids.
        adap = new HandoverChecklistDetailAdapter(getContext(), items, this,checklist.getEquipmentId(),checklist.getLocationId(), checklist.getLeaseUnit().getLeases().getTenant_c(), propertyId);
        listView.setAdapter(adap);
        listView.refreshDrawableState();
    }

    /**
     * Refreshes only the completed label from the same checklist object, without querying the
     * items again.
     */
    public void updateCompletePercentage(){
        tvCompleted.setText(checklist.getCompleted());
    }

    /**
     * Refreshes only the last-modified label from the checklist object, leaving the list
     * untouched.
     */
    public void updateLastModified(){
        tvLastModified.setText(checklist.getLastModified());
    }

    @Override
    public void onResume() {
        super.onResume();
        showData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        iOPS.activityPaused();

        // Matches the registration in onCreate, so no broadcast reaches this fragment after it is
        // destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }
}
