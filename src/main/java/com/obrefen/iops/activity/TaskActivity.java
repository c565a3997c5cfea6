/*
 * Shows the tasks of one request or property in a list loaded from the local database, with a
 * search box, three sortable column headers and a way into task logging. showData does all the
 * loading: it builds an ordering string from the shared column and sort fields, queries
 * getTaskByRequestId with the current searchQuery, and replaces both arrayTask and the adapter.
 * The description and status headers instead reorder arrayTask in memory, so any later reload (a
 * search, a resume or the PIC header) replaces that order. Scroll position is saved in onPause and
 * restored by showData after each reload, and the update receiver is registered only between
 * onResume and onPause.
 */
package com.obrefen.iops.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.obrefen.iops.R;
import com.obrefen.iops.adapter.TaskAdapter;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.entity.Task;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskActivity extends AppCompatActivity {
    TextView headerPropertyName, tvActionTaker, tvDescription, tvStatus;
    /**
     * Intent extras read once in onCreate; a blank request_id becomes null and a blank propertyId
     * becomes an empty string before either is used in queries.
     */
    String request_id, propertyId, condition = "", taskVisible;
    RecyclerView listRecycler;
    TextView emptyView;
    LinearLayout linearNewTask;
    DatabaseHelper helper;
    TaskAdapter adapt;

    /**
     * Toggle state for each of the three headers, flipped between 1 and -1 by multiplying by -1;
     * starting at 1 means the first click on a header gives -1.
     */
    int descriptionSort = 1, statusSort = 1, PICSort = 1;

    String searchQuery = "";
    /**
     * Order direction and column read by showData; -1 gives descending and any other value
     * ascending, so the first load orders by t.task_id desc.
     */
    int sort = -1;
    String column = "t.task_id";

    /**
     * Replaced on each showData call; the in-memory header sorts reorder whichever list is current
     * at the time.
     */
    List<Task> arrayTask = new ArrayList<>();

    LinearLayoutManager linearLayoutManager;
    /**
     * Scroll state saved in onPause; both start at 0, and a positionIndex of -1 (no visible item)
     * makes showData skip the restore.
     */
    int positionIndex, topView;

    JobManager jobManager;

    SearchView taskSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helper = DatabaseHelper.getInstance(TaskActivity.this);

        condition = getIntent().getStringExtra("condition");
        propertyId = getIntent().getStringExtra("propertyID");
        request_id = getIntent().getStringExtra("id");
        taskVisible = getIntent().getStringExtra("taskVisible");

        linearNewTask = findViewById(R.id.layoutNewTask);

        taskSearch = (SearchView) findViewById(R.id.searchViewTask);
        taskSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                showData();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change filters at once; clearing the box lists every task again.
                searchQuery = newText;
                showData();
                return false;
            }
        });

        // A blank request id hides the new-task entry; otherwise the taskVisible extra hides it
        // when it equals "true" in any case, and any other value shows it.
        if(TextUtils.isEmpty(request_id)){
            request_id = null;
            linearNewTask.setVisibility(View.GONE);
        } else {
            if(taskVisible.equalsIgnoreCase("true")){
                linearNewTask.setVisibility(View.GONE);
            } else {
                linearNewTask.setVisibility(View.VISIBLE);
            }
        }

        linearNewTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current request and property ids to TaskLogActivity under the keys
                // requestId and propertyId.
                Intent i = new Intent(TaskActivity.this, TaskLogActivity.class);
                i.putExtra("requestId", request_id);
                i.putExtra("propertyId", propertyId);
                startActivity(i);
            }
        });

        tvActionTaker = findViewById(R.id.tvActionTaker);
        tvDescription = findViewById(R.id.tvDescription);
        tvStatus = findViewById(R.id.tvStatus);

        headerPropertyName = findViewById(R.id.propertyName);
        listRecycler = findViewById(R.id.taskListRecycler);
        emptyView = findViewById(R.id.emptyText);

        linearLayoutManager = new LinearLayoutManager(TaskActivity.this);
        listRecycler.setLayoutManager(linearLayoutManager);
        listRecycler.setHasFixedSize(true);

        // A missing property id becomes an empty string, for the header lookup below and for every
        // task query in showData.
        if(TextUtils.isEmpty(propertyId)){
            propertyId = "";
        }

        Property mall = helper.getPropertyByID(propertyId);
        headerPropertyName.setText(mall.getName());

        tvDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 sorts by description, case-insensitive; 1 sorts the same in reverse.
                descriptionSort = descriptionSort * -1;

                if(descriptionSort == -1) {
                    // Tasks with a null description are placed before any task with text, so
                    // ascending order starts with them.
                    Collections.sort(arrayTask, new Comparator<Task>() {
                            @Override
                            public int compare(Task o1, Task o2) {
                                if(o1.getDescription() == null){
                                    if(o2.getDescription() == null){
                                        return 0;
                                    }
                                    return -1;
                                } else {
                                    if(o2.getDescription() == null){
                                        return 1;
                                    } else {
                                        return o1.getDescription().compareToIgnoreCase(o2.getDescription());
                                    }
                                }

                            }
                        });
                    adapt.notifyDataSetChanged();
                    tvDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0,0);
                } else {
                    tvDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0,0);
                    // reverseOrder flips the same null-first comparison, so here tasks without a
                    // description come last.
                    Collections.sort(arrayTask, Collections.reverseOrder(new Comparator<Task>() {
                        @Override
                        public int compare(Task o1, Task o2) {
                            if(o1.getDescription() == null){
                                return o2.getDescription() == null ? 0 : -1;
                            }
                            return o2.getDescription() == null ? 1 : o1.getDescription().compareToIgnoreCase(o2.getDescription());
                        }
                    }));
                    adapt.notifyDataSetChanged();
                }
            }
        });

        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the description header: the first click sorts status ascending
                // with a down arrow, the next reverses it, and both compare statuses ignoring
                // case.
                statusSort = statusSort * -1;

                if(statusSort == -1) {
                    Collections.sort(arrayTask, new Comparator<Task>() {
                        @Override
                        public int compare(Task o1, Task o2) {
                            return o1.getStatus().compareToIgnoreCase(o2.getStatus());
                        }
                    });
                    adapt.notifyDataSetChanged();
                    tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0,0);
                } else {
                    tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0,0);
                    Collections.sort(arrayTask, Collections.reverseOrder(new Comparator<Task>() {
                        @Override
                        public int compare(Task o1, Task o2) {
                            return o1.getStatus().compareToIgnoreCase(o2.getStatus());
                        }
                    }));
                        adapt.notifyDataSetChanged();
                }
            }
        });

        tvActionTaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other headers, PIC sorting happens in the query: column becomes PIC,
                // which showData maps to c.NAME, and sort copies the toggle. First click: PICSort
                // goes from 1 to -1, giving c.NAME desc; the second click gives c.NAME asc. Both
                // values persist, so later searches and resumes keep this order.
                PICSort = PICSort * -1;

                if(PICSort == -1){
                    tvActionTaker.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_down_black_24dp, 0, 0,0);
                } else {
                    tvActionTaker.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_up_black_24dp, 0, 0,0);
                }

                column = "PIC";
                sort = PICSort;

                showData();
            }
        });

    }

    public void showData(){

        // These defaults apply when no branch below matches; the description branch also resolves
        // to t.task_id, so only PIC and status change the order column.
        String s = "asc", col = "t.task_id";
        if(sort == -1){
            s = "desc";
        }

        if(column.equalsIgnoreCase("description")){
            col = "t.task_id";
        } else if(column.equalsIgnoreCase("PIC")){
            col = "c.NAME";
        } else if(column.equalsIgnoreCase("status")){
            col = "t.STATUS";
        }


        // The combined string, for example t.task_id desc, is passed as the ordering argument
        // together with request_id (null when blank), propertyId and the search text.
        arrayTask = helper.getTaskByRequestId(request_id, propertyId, col + " " + s, searchQuery);
        // adapt always points at the adapter for the latest query, which the header click handlers
        // use when they call notifyDataSetChanged.
        adapt = new TaskAdapter(TaskActivity.this, arrayTask);
        listRecycler.setAdapter(adapt);

        // On an empty result the list view is hidden and the empty text shown.
        if (arrayTask.isEmpty()) {
            listRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listRecycler.setVisibility(View.VISIBLE);
            // Restores the position and offset saved in onPause; before any pause both are 0,
            // which scrolls to the top.
            if(positionIndex != -1) {
                linearLayoutManager.scrollToPositionWithOffset(positionIndex, topView);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_task, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
                if (id == android.R.id.home) {
            // Home goes through onBackPressed, so the condition extra decides where the user
            // lands.
            onBackPressed();
        } else if(id == R.id.action_staff){
            Intent i = new Intent(TaskActivity.this,StaffDirectoryActivity.class);
            startActivity(i);
            // The staff item returns the superclass result; home and any other item return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The old list is cleared first; showData then installs a new adapter for the new query.
        if(adapt != null) {
            arrayTask.clear();
            showData();
            adapt.notifyDataSetChanged();
        } else {
            showData();
        }

        // Paired with iOPS.activityPaused in onPause.
        iOPS.activityResumed();

        try {
            // Registering here and unregistering in onPause means the update dialog can only
            // appear while this screen is in the foreground; a failure to register is only
            // printed.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                    broadcastReceiver, new IntentFilter("mandatory_update"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Saving scroll position
        positionIndex = linearLayoutManager.findFirstVisibleItemPosition();
        View startView = listRecycler.getChildAt(0);
        // Offset of the first child from the list's top padding, or 0 when no child is attached.
        // Example: a child top of 40 with padding 16 saves 24, which showData passes back as the
        // scroll offset.
        topView = (startView == null) ? 0 : (startView.getTop() - listRecycler.getPaddingTop());

        iOPS.activityPaused();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);

    }

    @Override
    public void onBackPressed() {
        // Without a condition extra this is a normal back; with one, the default back runs,
        // RequestActivity is started again with the same condition and property id, and finish
        // closes this screen.
        if(TextUtils.isEmpty(condition)) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
            Intent intent = new Intent(TaskActivity.this, RequestActivity.class);
            intent.putExtra("condition", condition);
            intent.putExtra("propertyID", propertyId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Handles the mandatory_update local broadcast with a dialog that cannot be cancelled, so the
     * user can only leave it through OK.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(TaskActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored username and password are read and written back with
                            // empty strings as the second and fourth arguments before login opens.
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());

                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent i = new Intent(TaskActivity.this, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK discards the existing task, so
                            // back from the login screen cannot return here.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };
}
