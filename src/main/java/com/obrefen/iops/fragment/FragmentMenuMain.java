/*
 * Main menu of mobile modules for one property. onCreateView sets up the click handler, takes the
 * first property from the database as propertyID, and shows that property's level-1 modules
 * through showData. A tap branches on the module's process type. "blank" and unmatched types do
 * nothing. "parent" swaps the list for its child modules and sets the static page to 2. Every
 * other matched type starts its own activity with propertyID. showData also shows the user's name
 * and the last refresh time. The forced-update receiver is registered in onCreate and unregistered
 * in onDestroy.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.activity.DailyChecklistActivity;
import com.obrefen.iops.activity.HandoverChecklistActivity;
import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.activity.RequestActivity;
import com.obrefen.iops.activity.TakeoverChecklistActivity;
import com.obrefen.iops.activity.TaskActivity;
import com.obrefen.iops.activity.ToiletAlertActivity;
import com.obrefen.iops.activity.ToiletFeedbackActivity;
import com.obrefen.iops.adapter.MenuChecklistAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.MobileModule;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.List;

public class FragmentMenuMain extends Fragment {

    /**
     * On a "mandatory_update" broadcast, shows a dialog that cannot be cancelled. OK keeps the
     * stored username and password, passes empty strings for the other two arguments, and opens
     * LoginActivity in a cleared task.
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

    /**
     * Static, so its value is shared by all instances. The "parent" branch sets it to 2, and
     * nothing in this class sets it back to 1.
     */
    public static int page = 1;
    TextView tvUserName, tvLastRefresh;
    DatabaseHelper helper;
    MenuChecklistAdapter adap;
    ListView listView;
    int checklistSort = 1;
    int completedSort = 1;
    /**
     * Stays an empty string when the database has no properties. Menu queries and intent extras
     * then use that empty value.
     */
    String propertyID = "";

    public FragmentMenuMain() {
        // Required empty public constructor
    }

    public static FragmentMenuMain newInstance() {
        return new FragmentMenuMain();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with iOPS.activityPaused in onDestroy.
        iOPS.activityResumed();

        try {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_main, container, false);

        tvUserName = view.findViewById(R.id.tvUserName);
        tvLastRefresh = view.findViewById(R.id.tvLastRefresh);
        listView = (ListView) view.findViewById(R.id.listViewMenu);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                MobileModule mm = adap.getItem(pos);

                // The process type is trimmed and compared case-insensitively. For example, "
                // Handover " matches "handover".
                if (!mm.getProcessType().trim().equalsIgnoreCase("blank")){
                    if (mm.getProcessType().trim().equalsIgnoreCase("handover")){
                        Intent intent = new Intent(getActivity(), HandoverChecklistActivity.class);
                        // Handover and takeover pass both the module id and the property id.
                        intent.putExtra("id", mm.getId());
                        intent.putExtra("propertyID", propertyID);
                        startActivity(intent);
                    }
                    else if (mm.getProcessType().trim().equalsIgnoreCase("takeover")){
                        Intent intent = new Intent(getActivity(), TakeoverChecklistActivity.class);
                        intent.putExtra("propertyID", propertyID);
                        intent.putExtra("id", mm.getId());
                        startActivity(intent);
                    }
                    else if (mm.getProcessType().trim().equalsIgnoreCase("parent")){
                        if (listView != null){
                            // Loads the child modules of the tapped module for the same property
                            // and replaces the adapter. The listener belongs to the ListView, so
                            // taps on child rows come back into this same handler.
                            List<MobileModule> modules = helper.getAllMobileModuleAndPropertyNextLevel(propertyID, mm.getId());
                            adap = new MenuChecklistAdapter(getActivity(), modules);
                            listView.setAdapter(adap);
                            page = 2;
                        }
                    }
                    else if (mm.getProcessType().trim().equalsIgnoreCase("daily check")){
                        if (listView != null){
                            Intent intent = new Intent(getActivity(), DailyChecklistActivity.class);
                            intent.putExtra("propertyID", propertyID);
                            intent.putExtra("id", mm.getId());
                            startActivity(intent);
                        }
                    }else if (mm.getProcessType().trim().equalsIgnoreCase("toilet cleanliness")){
                        // This branch and the three after it pass only propertyID, with no module
                        // id.
                        Intent intent = new Intent(getActivity(), ToiletFeedbackActivity.class);
                        intent.putExtra("propertyID", propertyID);
                        startActivity(intent);
                    }else if (mm.getProcessType().trim().equalsIgnoreCase("system alert")){
                        Intent intent = new Intent(getActivity(), ToiletAlertActivity.class);
                        intent.putExtra("propertyID", propertyID);
                        startActivity(intent);
                    }else if (mm.getProcessType().trim().equalsIgnoreCase("iRequest")){
                        Intent intent = new Intent(getActivity(), RequestActivity.class);
                        intent.putExtra("propertyID", propertyID);
                        startActivity(intent);
                    }else if (mm.getProcessType().trim().equalsIgnoreCase("iTask")){
                        Intent intent = new Intent(getActivity(), TaskActivity.class);
                        intent.putExtra("propertyID", propertyID);
                        startActivity(intent);
                    }
                }
            }
        });

        // helper must be set before showData runs, because showData queries through it.
        helper = DatabaseHelper.getInstance(getContext());

        List<Property> malls = helper.getAllProperty();
        if (malls.size()>0){
            // Uses the first property returned; any others are never shown on this screen.
            Property mall = helper.getAllProperty().get(0);
            propertyID = mall.getId();
        }

        // Runs after propertyID is chosen, so the level-1 query uses that property.
        showData();

        return view;
    }

    public void showData(){
        if (User.getUser().getContact() != null && tvUserName != null){
            tvUserName.setText(User.getUser().getContact().getName());
        }

        if (tvLastRefresh != null){
            // Shows the stored last-refresh time in milliseconds as a date and a time joined by "
            // at ".
            long lastRefresh = Function.readLastRefresh(getContext().getApplicationContext());
            String lastRefreshDate = Function.convertMilliSecondToAnyFormat(lastRefresh, "dd-MM-yyyy")+" at "+Function.convertMilliSecondToAnyFormat(lastRefresh, "kk:mm");
            tvLastRefresh.setText(lastRefreshDate);
        }

        if (listView != null){
            // Always loads level-1 modules, so a call here returns the list to the top level. It
            // does not change page.
            List<MobileModule> modules = helper.getAllMobileModuleAndPropertyLevel1(this.propertyID);
            adap = new MenuChecklistAdapter(getContext(), modules);
            listView.setAdapter(adap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        iOPS.activityPaused();

        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }
}
