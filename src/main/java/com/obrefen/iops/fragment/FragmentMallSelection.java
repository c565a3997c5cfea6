/*
 * Lists every property stored in the local database. Tapping one opens MenuJobActivity with that
 * property's id as "propertyID". onCreateView only binds the name label and the list. onResume
 * calls showData, which sets the user's name and builds a new adapter each time the fragment comes
 * back into view. Like the other screens, it registers the forced-update receiver in onCreate,
 * where an OK tap sends the user back to login, and unregisters it in onDestroy.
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
import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.activity.MenuJobActivity;
import com.obrefen.iops.adapter.MallSelectionAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.List;

public class FragmentMallSelection extends Fragment {

    /**
     * On a "mandatory_update" broadcast, shows a dialog that cannot be cancelled. OK keeps the
     * stored username and password, passes empty strings for the other two arguments, and restarts
     * at LoginActivity in a cleared task.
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

    MallSelectionAdapter adap;
    TextView tvUserName;
    ListView listViewMall;

    public FragmentMallSelection() {
        // Required empty public constructor
    }


    public static FragmentMallSelection newInstance() {
        return new FragmentMallSelection();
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
        View view = inflater.inflate(R.layout.fragment_mall_selection, container, false);

        tvUserName = view.findViewById(R.id.tvUserName);
        listViewMall = view.findViewById(R.id.listViewMall);

        listViewMall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent intent = new Intent(getActivity(), MenuJobActivity.class);

                // adap is set by showData, which onResume runs before the list can be tapped. pos
                // therefore indexes the current adapter's properties.
                intent.putExtra("propertyID", adap.getItem(pos).getId());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        showData();
    }

    public void showData(){
        // showData is public, so each view is null-checked in case it runs before onCreateView has
        // bound them.
        if (User.getUser().getContact() != null && tvUserName != null){
            tvUserName.setText(User.getUser().getContact().getName());
        }

        // The properties are read again from the database on every resume, so changes made
        // elsewhere show when the user returns.
        List<Property> properties = DatabaseHelper.getInstance(getContext()).getAllProperty();
        if(listViewMall != null){
            adap = new MallSelectionAdapter(getContext(), properties);
            listViewMall.setAdapter(adap);
        }

        // Prints the property list to standard output for each refresh.
        System.out.println(properties.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        iOPS.activityPaused();

        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
