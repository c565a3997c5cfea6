/*
 * Shows a searchable staff contact list. Each change to the search text queries
 * DatabaseHelper.getAllContact with that text and puts the result into the list through a new
 * StaffDirectoryAdapter. A TextView stands in when the list is empty. Like the signing fragment,
 * it listens for a local "mandatory_update" broadcast from onCreate to onDestroy and then forces a
 * return to login.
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
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.adapter.StaffDirectoryAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Contact;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.List;

public class FragmentStaffDirectory extends Fragment{
    SearchView searchView;

    ListView listView;
    TextView tvEmpty;

    List<Contact> items;
    StaffDirectoryAdapter adap;
    DatabaseHelper helper;

    public static FragmentStaffDirectory newInstance() {
        return new FragmentStaffDirectory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        View v = inflater.inflate(R.layout.fragment_staff_directory, container, false);

        searchView = (SearchView) v.findViewById(R.id.searchView);

        // Walks the SearchView's internal children by index (0, then 2, then 1, then 0) to reach
        // its text field and set a 14 sp text size. This depends on the platform layout keeping
        // that exact nesting, or the casts fail.
        LinearLayout linearLayout1 = (LinearLayout) searchView.getChildAt(0);
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
        autoComplete.setTextSize(14);

        listView = (ListView) v.findViewById(R.id.listView);
        tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);

        // tvEmpty is shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(tvEmpty);

        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search name, email, phone, title, or department");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happened as the user typed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs a database query on every keystroke, so the list follows the current text.
                doSearch(newText);
                return false;
            }
        });

        // helper is assigned before the initial doSearch below, which needs both it and listView.
        helper = DatabaseHelper.getInstance(getContext());
        // The initial load uses an empty query string.
        doSearch("");

        return v;
    }

    /**
     * Replaces both the list and the adapter on each call rather than updating the old adapter.
     */
    void doSearch(String query) {
        items = helper.getAllContact(query);
        adap = new StaffDirectoryAdapter(getContext(), items);
        listView.setAdapter(adap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        iOPS.activityPaused();
        // Undoes the registration from onCreate; activityPaused pairs with the activityResumed
        // call there.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Same handler as in the signing fragment: a non-cancelable prompt whose OK rewrites the
     * stored credentials and starts LoginActivity in a new task.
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
