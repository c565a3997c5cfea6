/*
 * Lists the items of one takeover checklist in a sortable table and shows its target date,
 * last-modified and completion text. onCreate loads the Checklist by the ID from the arguments.
 * showData queries its items ordered by the current column and direction, attaches them to the
 * checklist and builds a TakeoverChecklistDetailAdapter that is handed this fragment. Tapping one
 * of four headers changes the sort state and reruns showData. The fragment also listens for the
 * local "mandatory_update" broadcast and forces a relogin.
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
import com.obrefen.iops.adapter.TakeoverChecklistDetailAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.entity.ChecklistItem;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.List;

public class FragmentTakeoverChecklistItem extends Fragment implements View.OnClickListener {
    TextView tvSN, tvDescription, tvCondition, tvNumber, tvAction, tvRemark,
            tvLastModified, tvCompleted, tvTargetDate;
    ListView listView;
    TextView tvEmpty;
    List<ChecklistItem> items;
    TakeoverChecklistDetailAdapter adap;

    /**
     * Sort state: column is the database column name, and sort is 1 for ascending or -1 for
     * descending. showData turns them into an order clause such as "SN asc".
     */
    String column = "SN";
    int sort = 1;
    DatabaseHelper helper;
    Checklist checklist;
    String checklistID;
    String tenantAccount;
    String propertyId;

    /**
     * Both IDs travel in the arguments Bundle, and onCreate reads both keys back.
     */
    public static FragmentTakeoverChecklistItem newInstance(String checklistID, String propertyId) {
        FragmentTakeoverChecklistItem fragment = new FragmentTakeoverChecklistItem();
        Bundle b = new Bundle();
        b.putString("id", checklistID);
        b.putString("propertyId", propertyId);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Clears the arrows from all four headers first, so only the one just tapped shows a
     * direction. Tapping the current column flips sort; tapping another switches column and resets
     * to ascending. From the start state SN/1, tapping SN gives "SN desc" with a down arrow, and
     * then tapping Description gives "DESCRIPTION asc" with an up arrow.
     */
    @Override
    public void onClick(View view) {
        tvSN.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvCondition.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (view.getId() == tvSN.getId()) {
            if (column.equalsIgnoreCase("SN"))
                sort *= -1;
            else {
                column = "SN";
                sort = 1;
            }

            if (sort == 1)
                tvSN.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
            else
                tvSN.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
        } else if (view.getId() == tvDescription.getId()) {
            if (column.equalsIgnoreCase("DESCRIPTION"))
                sort *= -1;
            else {
                column = "DESCRIPTION";
                sort = 1;
            }

            if (sort == 1)
                tvDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
            else
                tvDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
        } else if (view.getId() == tvCondition.getId()) {
            if (column.equalsIgnoreCase("CONDITION"))
                sort *= -1;
            else {
                column = "CONDITION";
                sort = 1;
            }

            if (sort == 1)
                tvCondition.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
            else
                tvCondition.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
        } else if (view.getId() == tvAction.getId()) {
            // The action header sorts by the STATUS column.
            if (column.equalsIgnoreCase("STATUS"))
                sort *= -1;
            else {
                column = "STATUS";
                sort = 1;
            }

            if (sort == 1)
                tvAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0, 0);
            else
                tvAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0, 0);
        }

        showData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        helper = DatabaseHelper.getInstance(getContext());
        checklistID = b.getString("id");
        // The checklist must exist: its unit number sets the activity title next, and showData
        // reads it throughout.
        checklist = helper.getChecklistById(checklistID);
        propertyId = b.getString("propertyId");

        getActivity().setTitle(checklist.getUnit().getUnitNumber());
        // Pan mode shifts the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        iOPS.activityResumed();
        try {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_takeover_checklist_item, container, false);

        listView = (ListView) v.findViewById(R.id.listview);
        tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
        tvSN = (TextView) v.findViewById(R.id.tvSN);
        tvDescription = (TextView) v.findViewById(R.id.tvDescription);
        tvCondition = (TextView) v.findViewById(R.id.tvCondition);
        tvNumber = (TextView) v.findViewById(R.id.tvNumber);
        tvAction = (TextView) v.findViewById(R.id.tvAction);
        tvRemark = (TextView) v.findViewById(R.id.tvRemark);
        tvTargetDate = (TextView) v.findViewById(R.id.tvTargetDate);
        tvLastModified = (TextView) v.findViewById(R.id.tvLastModified);
        tvCompleted = (TextView) v.findViewById(R.id.tvCompleted);

        tvSN.setOnClickListener(this);
        tvDescription.setOnClickListener(this);
        tvCondition.setOnClickListener(this);
        tvAction.setOnClickListener(this);

        // Lets controls inside rows take focus.
        listView.setItemsCanFocus(true);
        listView.setEmptyView(tvEmpty);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // On each scroll-state change, requests focus for the SN header, which moves focus
                // off a row control when the header can take it.
                tvSN.requestFocus();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // showData runs here and again in onResume, so the first display queries twice and every
        // return to the fragment reloads from the database.
        showData();

        return v;
    }

    void showData() {
        // The target date is stored as a millisecond count in text form; Long.valueOf throws
        // NumberFormatException if it is not a decimal number.
        tvTargetDate.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getTargetDate()), "dd-MM-yyyy"));
        tvLastModified.setText(checklist.getLastModified());
        tvCompleted.setText(checklist.getCompleted());

        String order = (sort == 1) ? "asc" : "desc";
        // Column and direction are joined into one order string; for example, column "CONDITION"
        // with sort -1 gives "CONDITION desc".
        items = helper.getAllChecklistItemByChecklistIdWithSort(checklist.getId(), column + " " + order);
        // Attaching the fresh list keeps the checklist in step with the rows the adapter shows.
        checklist.setItemList(items);

        // Without a lease unit, the adapter gets an empty tenant account.
        if (checklist.getLeaseUnit() == null) {
            tenantAccount = "";
        } else
            tenantAccount = checklist.getLeaseUnit().getLeases().getTenant_c();

        // A new adapter is built on each reload, with this fragment, the equipment and location
        // IDs, the tenant account and the property ID passed in.
        adap = new TakeoverChecklistDetailAdapter(getContext(), items, this,
                checklist.getEquipmentId(), checklist.getLocationId(), tenantAccount, propertyId);
        listView.setAdapter(adap);
        listView.refreshDrawableState();
    }

    /**
     * Refreshes only the completion text from the checklist object, without a database query or
     * list rebuild.
     */
    public void updateCompletePercentage() {
        tvCompleted.setText(checklist.getCompleted());
    }

    /**
     * Refreshes only the last-modified text, the same way.
     */
    public void updateLastModified() {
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
        // Undoes the registration from onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Same handler as in the other fragments: a non-cancelable prompt whose OK rewrites the stored
     * credentials and starts LoginActivity in a new task.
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
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };
}
