/*
 * Main menu screen shown after login: a two-page ViewPager driven by custom bottom tab layouts,
 * plus a separate tab that opens RequestLogActivity. On creation it logs the app's storage usage,
 * then compares the last refresh day with today. If they differ it downloads data through
 * Downloads; otherwise it only reads the property count from DatabaseHelper. mallCount is the
 * shared state: it is set on creation and by each download callback, which then notify the
 * adapter, whose getItemPosition forces page 0 to be rebuilt as either mall selection or the main
 * menu. The logout icon and the back button first return the main fragment to page 1, and
 * otherwise ask to log out; a local "mandatory_update" broadcast, heard only between onResume and
 * onPause, forces a return to login.
 */
package com.obrefen.iops.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrefen.iops.R;
import com.obrefen.iops.broadcastreceiver.DatabaseSizeCheckingBroadcast;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.database.Downloads;
import com.obrefen.iops.fragment.FragmentMallSelection;
import com.obrefen.iops.fragment.FragmentMenuMain;
import com.obrefen.iops.fragment.FragmentStaffDirectory;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.RequestTemplate;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity {
    DatabaseHelper helper;
    Gson gson = new Gson();
    Calendar calendar;

    LinearLayout tabMain, tabSettings, tabStaff, tabNewRequest;
    TextView tvTabMain, tvTabSettings, tvTabStaff;
    ImageView ivTabMain, ivTabSettings, ivTabStaff;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Property count from the database. -1 means it has not been read yet. getItem treats -1, 0
     * and 1 alike (main menu) and shows mall selection only above 1.
     */
    int mallCount = -1;

    /**
     * Log tag used by analyseStorage and browseFiles output.
     */
    private static final String STORAGE_TAG = "Pocari";

    /**
     * Registered for local "mandatory_update" broadcasts in onResume and removed in onPause, so it
     * only reacts while this screen is in the foreground.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {

            // The dialog cannot be cancelled, so OK is the only way out of it.
            AlertDialog dialog = new AlertDialog.Builder(MenuActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the stored username and password and writes them back through
                            // Function.writeUsernamePassword with empty strings in the second and
                            // fourth arguments, then opens LoginActivity.
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());
                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK empties the current task, so Back
                            // from the login screen cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .create();

            dialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // The home button shows a logout icon; its presses arrive in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.logout);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Only logs byte counts and changes nothing on disk.
        analyseStorage(getApplicationContext());

        tabMain = (LinearLayout) findViewById(R.id.layoutTabMain);
        tabSettings = (LinearLayout) findViewById(R.id.layoutTabSettings);
        tabStaff = (LinearLayout) findViewById(R.id.layoutTabStaff);
        tabNewRequest = (LinearLayout) findViewById(R.id.layoutTabNewRequest);

        tvTabMain = (TextView) findViewById(R.id.tvTabMain);
        tvTabSettings = (TextView) findViewById(R.id.tvTabSettings);
        tvTabStaff = (TextView) findViewById(R.id.tvTabStaff);

        ivTabMain = (ImageView) findViewById(R.id.ivTabMain);
        ivTabSettings = (ImageView) findViewById(R.id.ivTabSettings);
        ivTabStaff = (ImageView) findViewById(R.id.ivTabStaff);

        // These listeners read mViewPager when clicked, which happens after onCreate has assigned
        // it below. Positions 0, 1 and 2 match the branches in selectTab.
        tabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(0);
            }
        });
        tabStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(1);
            }
        });
        tabSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(2);
            }
        });
        // Opens a separate activity rather than a pager page, so it has no highlight state in
        // selectTab.
        tabNewRequest.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, RequestLogActivity.class);
                startActivity(intent);
            }
        });

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Page changes arrive here from both swipes and tab clicks. Tab colours are then updated,
        // and the options menu is rebuilt so onPrepareOptionsMenu can show or hide refresh.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setCurrentItem(0);

        // Refresh the data at most once per calendar day.
        helper = DatabaseHelper.getInstance(this);
        long lastRefresh = Function.readLastRefresh(getApplicationContext());
        calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        String lastRefreshDate = Function.convertMilliSecondToAnyFormat(lastRefresh,"dd-MM-yyyy");
        String nowDate = Function.convertMilliSecondToAnyFormat(now, "dd-MM-yyyy");
        // Dates are compared as dd-MM-yyyy strings, so any change of calendar day triggers a
        // download. For example, a refresh at 23:50 followed by an opening at 00:10 the next day
        // downloads again, while two openings an hour apart on the same day do not.
        if (!lastRefreshDate.equalsIgnoreCase(nowDate)) {
            downloadData();
        } else {
            // On the same day no download runs, but the count is still read so page 0 can switch
            // to mall selection when more than one property is stored. Exceptions from the adapter
            // refresh are swallowed.
            mallCount = DatabaseHelper.getInstance(getApplicationContext()).getPropertyCount();
            try { mSectionsPagerAdapter.notifyDataSetChanged(); } catch (Exception ex) { }
        }
    }

    /**
     * Gives the selected tab's label and icon colorPrimary and the other two colorHeaderTables.
     * API 23 and above use the theme-aware getColor overload, and older versions use the
     * single-argument one. A position other than 0, 1 or 2 leaves every colour as it was.
     */
    void selectTab(int pos) {
        if (pos == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabSettings.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabSettings.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabMain.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabMain.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabStaff.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabStaff.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);
            } else {
                tvTabSettings.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabSettings.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                tvTabMain.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabMain.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabStaff.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabStaff.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            }
        } else if (pos == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabStaff.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabStaff.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabSettings.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabSettings.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabMain.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabMain.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);
            } else {
                tvTabStaff.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabStaff.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                tvTabSettings.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabSettings.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabMain.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabMain.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            }
        } else if (pos == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabMain.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabMain.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabSettings.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabSettings.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabStaff.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabStaff.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);
            } else {
                tvTabMain.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabMain.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                tvTabSettings.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabSettings.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabStaff.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabStaff.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * The download path depends on the stored property count. With at least one property already
     * stored it uses downloadAllNotification; with none it uses downloadAllPopup, and only that
     * path schedules the daily alarm. Both callbacks re-read the count and rebuild the pages, so
     * page 0 reflects the new data.
     */
    void downloadData() {
        mallCount = DatabaseHelper.getInstance(getApplicationContext()).getPropertyCount();
        if (mallCount > 0) {
            Downloads.downloadAllNotification(this, new Function.callbackAction() {
                @Override
                public void execute() {
                    mallCount = DatabaseHelper.getInstance(getApplicationContext()).getPropertyCount();
                    try { mSectionsPagerAdapter.notifyDataSetChanged(); } catch (Exception ex) { }
                }
            });
        } else {
            Downloads.downloadAllPopup(this, new Function.callbackAction() {
                @Override
                public void execute() {
                    mallCount = DatabaseHelper.getInstance(getApplicationContext()).getPropertyCount();
                    registerAlarm();
                    try { mSectionsPagerAdapter.notifyDataSetChanged(); } catch (Exception ex) { }
                }
            });
        }
    }

    /**
     * Schedules DatabaseSizeCheckingBroadcast every 1000*60*60*24 = 86,400,000 ms (one day),
     * starting at 09:00:00 today. If 09:00 has already passed, AlarmManager fires the first
     * trigger right away for a past start time. Request code 0 with FLAG_UPDATE_CURRENT yields the
     * same PendingIntent on each call, so a repeat call replaces the alarm rather than adding a
     * second one.
     */
    public void registerAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Intent myIntent = new Intent(this , DatabaseSizeCheckingBroadcast.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60 * 60 * 24, pendingIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checklist_menu, menu);
        return true;
    }

    /**
     * Called again after each invalidateOptionsMenu from onPageSelected. Refresh is visible only
     * on page 0.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int pageNum = mViewPager.getCurrentItem();
        if (pageNum == 0) {
            menu.findItem(R.id.action_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.action_refresh).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean out = true;
        int id = item.getItemId();
        // A manual refresh runs downloadData without checking the once-per-day date rule.
        if (id == R.id.action_refresh) {
            downloadData();
        } else if (id == android.R.id.home) {
            // On page 0 the home button first returns the main fragment from a deeper page to page
            // 1, and only asks to log out once it is already on page 1. On any other page it goes
            // straight to the logout prompt.
            if (mViewPager.getCurrentItem() == 0) {
                if (mSectionsPagerAdapter.fragmentMenuMain.page > 1) {
                    mSectionsPagerAdapter.fragmentMenuMain.page = 1;
                    mSectionsPagerAdapter.fragmentMenuMain.showData();
                } else {
                    logout();
                }
            } else {
                logout();
            }
        } else {
            out = super.onOptionsItemSelected(item);
        }
        return out;
    }

    @Override
    public void onBackPressed() {
        // Unlike the home button, Back checks the main fragment's page without regard to which
        // pager page is showing.
        if (mSectionsPagerAdapter.fragmentMenuMain.page > 1) {
            mSectionsPagerAdapter.fragmentMenuMain.page = 1;
            mSectionsPagerAdapter.fragmentMenuMain.showData();
        } else {
            logout();
        }
    }

    /**
     * Shows a yes/no alert and passes a callback that ignores its JSONObject argument. The
     * callback rewrites the stored credentials with empty second and fourth arguments and starts
     * LoginActivity in a cleared task, the same way as the mandatory-update dialog.
     */
    void logout() {
        Function.showAlertYesNoWithCallback(this, getString(R.string.logout_title), getString(R.string.logout_message), new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                String username = Function.readUsername(getApplicationContext());
                String password = Function.readPassword(getApplicationContext());
                Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        iOPS.activityResumed();
        // Registration is wrapped in a try block and any exception only prints a stack trace. Each
        // register here is paired with the unregister in onPause.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override protected void onPause() {
        super.onPause();
        iOPS.activityPaused();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Starts from the parent of getFilesDir(), which is the app's data directory. Top-level files
     * add their own length. Each top-level directory adds the recursive total from browseFiles,
     * and that total is logged per directory before the grand total is logged.
     */
    public void analyseStorage(Context context) {

        File rootPath = context.getFilesDir().getParentFile();

        long totalSize = 0;

        for (File f: rootPath.listFiles()) {
            if (f.isDirectory()) {
                long dirSize = browseFiles(f);
                totalSize += dirSize;
                Log.d(STORAGE_TAG, f.getPath() + " uses " + dirSize + " bytes");
            } else {
                totalSize += f.length();
            }
        }

        Log.d(STORAGE_TAG, "App uses " + totalSize + " total bytes");

    }

    /**
     * Adds the length of every entry, directory entries included, and recurses into
     * subdirectories. For example, a folder holding files of 100 and 50 bytes and a subfolder with
     * one 10-byte file yields 100 + 50 + the subfolder entry's own length + 10.
     */
    private long browseFiles(File root) {

        long dirSize = 0;

        for (File f: root.listFiles()) {
            dirSize += f.length();
            if (f.isDirectory()) {
                dirSize += browseFiles(f);
            }
        }

        return dirSize;

    }

    /**
     * The main-menu and staff fragments are created once per adapter and reused, while a new
     * FragmentMallSelection is built on each getItem call for page 0.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        FragmentMenuMain fragmentMenuMain = FragmentMenuMain.newInstance();
        FragmentStaffDirectory fragmentStaffDirectory = FragmentStaffDirectory.newInstance();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 depends on mallCount: a count of 3 gives mall selection, while 1, 0 or -1
            // give fragmentMenuMain. Every other position gives the staff directory.
            return position == 0 ? (mallCount > 1 ? FragmentMallSelection.newInstance() : fragmentMenuMain) : fragmentStaffDirectory;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and re-request every page on
            // notifyDataSetChanged. That is how page 0 swaps between mall selection and the main
            // menu after mallCount changes.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The pager holds only two pages, so a request for position 2 is clamped to the last
            // page by ViewPager.
            return 2;
        }

    }

}
