/*
 * Shows the requests of one property in a RecyclerView and switches between two sources: the local
 * database through helper.getAllRequestByMMQuery, and a remote archive fetched through
 * Engine.getRequestArchive when archiveIcon is "on". The search box, the archive switch and
 * onResume all feed the same loaders, getData and getArchiveData, which rebuild the shared
 * requests list and install a new RequestRecyclerAdapter. Column headers re-sort that list in
 * memory. onPause saves the scroll position, which the loaders restore. While resumed, the
 * activity listens for a local "mandatory_update" broadcast that forces the user back to the login
 * screen.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrefen.iops.R;
import com.obrefen.iops.adapter.RequestAdapter;
import com.obrefen.iops.adapter.RequestRecyclerAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.MobileModule;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.entity.Request;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.ItemClickListener;
import com.obrefen.iops.util.RequestTemplate;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestActivity extends AppCompatActivity implements ItemClickListener{

    RequestAdapter adap;
    DatabaseHelper helper;
    ListView listView;
    TextView tvDescription;
    TextView tvStatus;
    TextView tvPIC;
    TextView tvDateOpen;
    TextView tvMallName;
    TextView tvEmpty;
    RecyclerView rcView;
    LinearLayout linearNewRequest;
    LinearLayoutManager linearLayoutManager;
    /**
     * Each header keeps its own toggle, flipped by multiplying by -1 on click, so sorting one
     * column leaves the other columns' arrow state as it was.
     */
    int descriptionSort = 1;
    int statusSort = 1;
    int PICSort = 1;
    int dateSort = 1;
    AlertDialog mAlertDialog;
    List<Request> requests = new ArrayList<>();
    RequestRecyclerAdapter rrAdapt;
    SearchView searchView;
    MobileModule mm;
    int lastVisibleitem;
    /**
     * Set in onPause from the first visible row, and 0 until then. A value of -1 means no row was
     * visible, so onResume takes its plain reload branch and the loaders skip the scroll restore.
     */
    int positionIndex;
    /**
     * Pixel offset of the first visible row's top from the list's top padding, passed back to
     * scrollToPositionWithOffset so a partly scrolled row comes back at the same place.
     */
    int topView;
    String searchQuery="";
    String propertyID;
    ImageView switchArchived;

    /**
     * List mode as text: "on" makes the search submit and onResume load the remote archive, and
     * any other value loads the local database. The value is also passed to every adapter and to
     * the detail screen, and onCreate overwrites it with the "condition" extra.
     */
    String archiveIcon = "off";

    /*
        1 for ascending
        -1 for descending
    */
    int sort = -1;

    // Column key mapped to an SQL order-by column in getData()
    String column = "datetime_opened";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_acticity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAlertDialog = new SpotsDialog(RequestActivity.this, "Loading");
        helper = DatabaseHelper.getInstance(this);
        // A missing extra becomes "", so the property lookup and the new-request extra get an
        // empty string rather than null.
        propertyID = getIntent().getStringExtra("propertyID");

        if (TextUtils.isEmpty(propertyID))
            propertyID = "";
        Property mall = helper.getPropertyByID(propertyID);
        tvMallName = findViewById(R.id.tvMallName);
        tvMallName.setText(mall.getName());

        switchArchived = findViewById(R.id.switchArchive);
        rcView = (RecyclerView) findViewById(R.id.rcView);
        linearLayoutManager = new LinearLayoutManager(this);
        rcView.setLayoutManager(linearLayoutManager);
        rcView.setHasFixedSize(true);
        rcView.setNestedScrollingEnabled(false);
        rcView.setHasFixedSize(true);
        rcView.setClickable(true);
        // Keeps up to 15 off-screen row views bound, so short scrolls back and forth don't rebind
        // rows.
        rcView.setItemViewCacheSize(15);
        rcView.setDrawingCacheEnabled(true);

        tvEmpty = findViewById(R.id.tvEmpty);

        linearNewRequest = (LinearLayout)findViewById(R.id.linearNewRequest);
        // Opens the log screen with only the property id and no requestId, which is how this path
        // differs from tapping an existing row.
        linearNewRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RequestActivity.this, RequestLogActivity.class);
                i.putExtra("propertyID",propertyID);
                startActivity(i);
            }
        });

        // Flips only the mode flag and its icon; the list keeps its current contents until the
        // next search submit or onResume reloads it from the chosen source.
        switchArchived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (archiveIcon.equals("off")){
                    archivedRequestOn();
                } else{
                    archiveRequestOff();
                }
            }
        });




        searchView = findViewById(R.id.searchView);

        // Reach into the SearchView's internal layout to shrink its text
        LinearLayout linearLayout1 =  ((LinearLayout) searchView.getChildAt(0));
        // The indices assume this exact nesting of the framework's SearchView layout; if any child
        // at these positions is not of the cast type, onCreate throws here.
        LinearLayout linearLayout2 =  ((LinearLayout) linearLayout1.getChildAt(2));
        LinearLayout linearLayout3 =  ((LinearLayout) linearLayout2.getChildAt(1));
        AutoCompleteTextView autoComplete = ((AutoCompleteTextView) linearLayout3.getChildAt(0));
        autoComplete.setTextSize(16);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored so that onResume reloads with the same filter after returning from
                // another screen.
                searchQuery = query;

                // Archive mode shows the loading dialog until the service responds; local mode
                // reloads at once and needs no dialog.
                if (archiveIcon.equalsIgnoreCase("on")) {
                    getArchiveData(searchQuery);
                    mAlertDialog.show();
                    searchView.clearFocus();
                } else {
                    getData();
                    searchView.clearFocus();
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
             // Only clearing the box reloads, not each keystroke. Clearing also leaves archive
             // mode, so an empty search always brings back the unfiltered local list.
             if (newText.length() == 0) {
                searchQuery = newText;
                archiveRequestOff();
                getData();
             }

                return false;
            }
        });


        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvDescription.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View view){

               // The sort flag starts at 1, so the first click sorts with the down arrow. Clicks
               // then alternate with the reverse order under the up arrow. These sorts reorder
               // only the in-memory list, and the next getData or onResume reload replaces it.
               descriptionSort = descriptionSort * -1;

               if(descriptionSort ==  -1){
                   tvDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp,0,0,0);
                   // Null descriptions sort before any text, and non-null ones compare
                   // case-insensitively; for example null, "Aircon", "lift" stays in that order
                   // here, while the reversed comparator below gives "lift", "Aircon", null.
                   Collections.sort(requests, new Comparator<Request>() {
                       @Override
                       public int compare(Request request, Request t1) {
                           return request.getDescription() == null ?
                                   (t1.getDescription() == null ? 0 : -1) :
                                   (t1.getDescription() == null ? 1 : request.getDescription().compareToIgnoreCase(t1.getDescription()));
                       }
                   });

                   rrAdapt.notifyDataSetChanged();
               }else{
                   tvDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp,0,0,0);
                   Collections.sort(requests, Collections.reverseOrder(new Comparator<Request>() {
                       @Override
                       public int compare(Request request, Request t1) {
                           return request.getDescription() == null ?
                                   (t1.getDescription() == null ? 0 : -1) :
                                   (t1.getDescription() == null ? 1 : request.getDescription().compareToIgnoreCase(t1.getDescription()));
                       }
                   }));
                   rrAdapt.notifyDataSetChanged();
               }
           }
        });

        tvDateOpen = (TextView)findViewById(R.id.dateOpenHeader);
        tvDateOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dateSort = dateSort * -1;

                if(dateSort ==  -1){
                    tvDateOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp,0,0,0);
                    // Compares the opened date-time strings as text, ignoring case, so the order
                    // follows the characters of the stored values.
                    Collections.sort(requests, new Comparator<Request>() {
                   @Override
                   public int compare(Request request, Request t1) {
                               return request.getDatetime_opened().compareToIgnoreCase(t1.getDatetime_opened());

                   }
               });

                    rrAdapt.notifyDataSetChanged();
                }else{
                    tvDateOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp,0,0,0);
                    Collections.sort(requests, Collections.reverseOrder(new Comparator<Request>() {
                        @Override
                        public int compare(Request request, Request t1) {
                            return request.getDatetime_opened().compareToIgnoreCase(t1.getDatetime_opened());
                        }
                    }));
                    rrAdapt.notifyDataSetChanged();
                }

            }
        });

        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                statusSort = statusSort * -1;
                if(statusSort ==  -1 ){
                    tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp,0,0,0);
                    // Status values are compared as text ignoring case, so "Open" and "open" count
                    // as equal and keep their relative order.
                    Collections.sort(requests, new Comparator<Request>() {
                        @Override
                        public int compare(Request request, Request t1) {
                            return request.getStatus().compareToIgnoreCase(t1.getStatus());

                        }
                    });

                    rrAdapt.notifyDataSetChanged();
                }else{
                    tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp,0,0,0);
                    Collections.sort(requests, Collections.reverseOrder(new Comparator<Request>() {
                        @Override
                        public int compare(Request request, Request t1) {
                            return request.getStatus().compareToIgnoreCase(t1.getStatus());
                        }
                    }));
                    rrAdapt.notifyDataSetChanged();
                }
            }
        });


        tvPIC = (TextView)findViewById(R.id.picHeader);
        tvPIC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                PICSort = PICSort * -1;
                if(PICSort ==  -1){
                    tvPIC.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp,0,0,0);
                    // Orders rows by each Request's toString text, with the same null-first rule
                    // as the description sort.
                    Collections.sort(requests, new Comparator<Request>() {
                        @Override
                        public int compare(Request request, Request t1) {
                            return request.toString() == null ?
                                    (t1.toString() == null ? 0 : -1) :
                                    (t1.toString() == null ? 1 : request.toString().compareToIgnoreCase(t1.toString()));
                        }
                    });


                    rrAdapt.notifyDataSetChanged();
                }else{
                    Collections.sort(requests, Collections.reverseOrder(new Comparator<Request>() {
                        @Override
                        public int compare(Request request, Request t1) {
                            return request.toString() == null ?
                                    (t1.toString() == null ? 0 : -1) :
                                    (t1.toString() == null ? 1 : request.toString().compareToIgnoreCase(t1.toString()));
                        }
                    }));
                    tvPIC.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp,0,0,0);
                    rrAdapt.notifyDataSetChanged();
                }
            }

        });

        // A missing or empty "condition" extra sets the mode to "off". The value "on" in any case
        // switches archive mode on. Any other text is kept unchanged with the icon left as it is;
        // onResume then loads local data, and the first switch click turns the mode off because
        // the value is not "off".
        archiveIcon = getIntent().getStringExtra("condition");
        if(TextUtils.isEmpty(archiveIcon)){
            archiveRequestOff();
        } else{
            if(archiveIcon.equalsIgnoreCase("on")){
                archivedRequestOn();
            }
        }

    }

    @Override
    public void OnClick(View view, int position) {

        // Passes the current mode along so the log screen knows whether the request came from the
        // archive.
        Intent intent = new Intent(RequestActivity.this, RequestLogActivity.class);
        intent.putExtra("requestId", requests.get(position).getRequest_id());
        intent.putExtra("condition", archiveIcon);
        startActivity(intent);
    }


    /**
     * Builds an ORDER BY clause from column and sort. For example, column "PIC" with sort 1 gives
     * "c.name asc". The initial "datetime_opened" matches no branch, so it keeps the default
     * "r.DATETIME_OPENED", and sort -1 turns that into "r.DATETIME_OPENED desc".
     */
    void getData() {
        String s = "asc";
        String col = "r.DATETIME_OPENED";
        if (sort == -1)
            s = "desc";

        if(column.equalsIgnoreCase("description")){
            col ="r.REQUEST_ID";
        } else if(column.equalsIgnoreCase("PIC")){
            col = "c.name";
        } else if(column.equalsIgnoreCase("status")){
            col = "r.STATUS";
        } else if(column.equalsIgnoreCase("date")){
            col ="r.DATETIME_OPENED";
        }
        // Replaces the requests reference with the query result and hands it to a fresh adapter.
        // Any earlier header sort is lost, and the toggles keep their last state.
        requests = helper.getAllRequestByMMQuery(propertyID,col + " " + s, searchQuery);
        rrAdapt = new RequestRecyclerAdapter(this, requests,archiveIcon);
        rcView.setAdapter(rrAdapt);

        // Restores the position saved in onPause; with 0 and 0 on first load this is the top of
        // the list.
        if (positionIndex != -1) {
            linearLayoutManager.scrollToPositionWithOffset(positionIndex, topView);
        }

    }

   void getArchiveData(String query){
        // This clears the list the current adapter is showing, so the screen stays empty until
        // the response installs a new adapter.
        requests.clear();

        // The result arrives through the callback, so callers must not expect requests to be
        // filled when this method returns.
        Engine.getRequestArchive(this, query, new RequestTemplate.ServiceCallback() {

            @Override
            public void execute(JSONObject response) {
                try {
                    // A non-success status only closes the dialog, which leaves the list cleared
                    // above and empty.
                    if (response.get("status").equals("success")) {
                        mAlertDialog.dismiss();
                        String fields[] = {
                                "datetime_closed",
                                "datetime_opened",
                                "last_update_datetime",
                                "requested_completion_date"
                        };

                        // The four named date fields of every returned object go through
                        // Engine.fromDateTimeToTimestamp before the objects are mapped, so each
                        // Request receives those values in converted form.
                        JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(response.getJSONArray("data"), fields);
                        for (int i = 0; i < json.length(); i++) {

                            // Items are appended to the same list that was cleared before the
                            // call, so requests keeps its identity across archive loads.
                            requests.add(convertRequest(json.getJSONObject(i)));
                        }


                        rrAdapt = new RequestRecyclerAdapter(RequestActivity.this, requests, archiveIcon);
                        rcView.setAdapter(rrAdapt);
                    } else {
                        mAlertDialog.dismiss();
                        //fail
                    }

                    // Runs after a success or a failure, so the saved scroll position is applied
                    // even when the list is empty.
                    if (positionIndex != -1) {
                        linearLayoutManager.scrollToPositionWithOffset(positionIndex, topView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like Back. The staff item opens the directory and returns the
        // superclass result. Any other item returns true, which marks it as handled.
        int id = item.getItemId();
        if (id == android.R.id.home)
            onBackPressed();
        else if(id == R.id.action_staff){
            Intent i = new Intent(this, StaffDirectoryActivity.class);
            startActivity(i);
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_request, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume positionIndex is still 0, so this branch runs. In archive mode the
        // reload arrives later, so this notify applies to the adapter that is still installed;
        // a screen opened in archive mode has none yet.
        if(positionIndex != -1){
            if (archiveIcon.equalsIgnoreCase("on")) {
                mAlertDialog.show();
                getArchiveData(searchQuery);
                if (rrAdapt != null)
                    rrAdapt.notifyDataSetChanged();
            } else {
                getData();
                rrAdapt.notifyDataSetChanged();
            }
        } else {
            // A -1 position, meaning nothing was visible at pause, reloads from the local database
            // whatever the mode is, and skips the notify.
            getData();
        }

        iOPS.activityResumed();
        try {
            // Registered here and unregistered in onPause, so only a visible instance of this
            // screen shows the update dialog.
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    @Override
    protected void onPause(){
        super.onPause();
        // Returns -1 when no row is visible, which is what selects the plain reload branch in
        // onResume.
        positionIndex = linearLayoutManager.findFirstVisibleItemPosition();
        View startView = rcView.getChildAt(0);
        // The first child's top is negative when that row is partly scrolled off. For example, a
        // top of -30 with padding 0 saves -30, and the restore scrolls back to that offset.
        topView = (startView == null) ? 0 : (startView.getTop() - rcView.getPaddingTop());
        iOPS.activityPaused();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * The receiver is tied to this activity instance and builds its dialog on
     * RequestActivity.this, so it shows only while registered between onResume and onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog can't be cancelled, so the only way out is OK, which always leads to the
            // login screen.
            AlertDialog dialog = new AlertDialog.Builder(RequestActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String email = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());
                            // Writes the stored username and password back with empty strings in
                            // the second and fourth arguments before the login screen opens.
                            Function.writeUsernamePassword(getApplicationContext(), email, "", password, "");
                            Intent i = new Intent(RequestActivity.this, LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK starts the login screen in a fresh
                            // task and finishes every activity in the current one, this screen
                            // included.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };

    /**
     * Serialises the JSONObject to text and lets Gson fill a Request from it, matching JSON keys
     * to field names by Gson's default rules.
     */
    public Request convertRequest(JSONObject obj) throws JSONException {
        Gson gson = new Gson();
        return gson.fromJson(obj.toString(), Request.class);
    }

    /**
     * Changes only the icon and the mode text; the caller, or a later submit or resume, decides
     * when to reload.
     */
    public void archivedRequestOn(){

        switchArchived.setImageResource(R.drawable.ic_archive_blue_24dp);
        archiveIcon = "on";
    }
    public void archiveRequestOff(){

        switchArchived.setImageResource(R.drawable.ic_archive_grey_24dp);
        archiveIcon = "off";
    }

}
