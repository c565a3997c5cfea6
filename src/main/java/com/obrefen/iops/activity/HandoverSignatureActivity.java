/*
 * Runs a three-page handover signing screen: a landlord signature page, a tenant signature page
 * and a stamp capture page, each a fragment in a ViewPager. onCreate loads the checklist named by
 * the "id" extra before building the adapter, whose stamp fragment field reads that checklist's
 * lease tenant. Tab clicks move the pager, and each page change calls selectTab to set the title
 * and recolor the tabs. Done saves all three fragments through the adapter's fields and returns
 * RESULT_OK; Cancel returns RESULT_CANCELED. While resumed, a local "mandatory_update" broadcast
 * raises a dialog that sends the user back to LoginActivity.
 */
package com.obrefen.iops.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.fragment.FragmentCaptureStamp;
import com.obrefen.iops.fragment.FragmentSignLandlordTenant;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.SignoutSingleton;

public class HandoverSignatureActivity extends AppCompatActivity {
    /**
     * Checklist id taken from the "id" extra; null when the launching intent has no such extra.
     */
    String id;
    DatabaseHelper helper;
    /**
     * Must be set before the SectionsPagerAdapter is constructed, because the adapter's field
     * initializer calls checklist.getLeaseUnit() and would throw a NullPointerException if the
     * lookup returned null.
     */
    Checklist checklist;
    Toolbar toolbar;
    TextView tvCancel, tvDone, tvTitle;
    /**
     * Clickable tab containers; each one moves the pager to a fixed page index (landlord 0, tenant
     * 1, stamp 2).
     */
    LinearLayout tabLandlord, tabTenant, tabStamp;
    /**
     * Tab labels and icons recolored by selectTab so that only the current page's pair shows
     * colorPrimary.
     */
    TextView tvTabLandlord, tvTabTenant, tvTabStamp;
    ImageView ivTabLandlord, ivTabTenant, ivTabStamp;
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Only listens between onResume and onPause, so the update dialog appears only while this
     * screen is in the foreground.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog cannot be cancelled, so the only way out is OK, which leaves this screen
            // for login.
            AlertDialog alertDialog = new AlertDialog.Builder(HandoverSignatureActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Reads the stored username and password and writes them back through
                            // Function.writeUsernamePassword, with empty strings in its second and
                            // fourth arguments.
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());
                            Function.writeUsernamePassword(getApplicationContext(), username, "",
                                    password, "");
                            Intent i = new Intent(HandoverSignatureActivity.this, LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK clears the whole task before
                            // LoginActivity starts, so Back cannot return to this screen or to the
                            // screens below it.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            alertDialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handover_signature);
        id = getIntent().getStringExtra("id");
        // The database helper is obtained through getInstance instead of a constructor; it is used
        // here only for the checklist lookup.
        helper = DatabaseHelper.getInstance(HandoverSignatureActivity.this);

        // Loaded before the adapter on purpose; see the checklist field.
        checklist = helper.getChecklistById(id);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Done, Cancel and the title live inside the toolbar view, so they are looked up on it
        // rather than on the activity.
        tvDone = (TextView) toolbar.findViewById(R.id.tvDone);
        tvCancel = (TextView) toolbar.findViewById(R.id.tvCancel);
        tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);

        tabLandlord = (LinearLayout) findViewById(R.id.layoutTabLandlord);
        tabTenant = (LinearLayout) findViewById(R.id.layoutTabTenant);
        tabStamp = (LinearLayout) findViewById(R.id.layoutTabStamp);

        tvTabLandlord = (TextView) findViewById(R.id.tvTabLandlord);
        tvTabTenant = (TextView) findViewById(R.id.tvTabTenant);
        tvTabStamp = (TextView) findViewById(R.id.tvTabStamp);

        ivTabLandlord = (ImageView) findViewById(R.id.ivTabLandlord);
        ivTabTenant = (ImageView) findViewById(R.id.ivTabTenant);
        ivTabStamp = (ImageView) findViewById(R.id.ivTabStamp);

        // These listeners use mViewPager, which is assigned further down; this works because a
        // click can only arrive after onCreate has returned.
        tabLandlord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(0);
            }
        });

        tabTenant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(1);
            }
        });

        tabStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(2);
            }
        });

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 3 with only 3 pages keeps every page instantiated, so instantiateItem has
        // pointed all three adapter fields at live fragments before Done saves them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title and tab colors in step with swipes as well as tab clicks.
                selectTab(position);
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final int pageNumber = getIntent().getIntExtra("pageNumber", 0);
        // Default page 0. ViewPager only reports a selection when the item actually changes, so
        // for 0 onPageSelected does not fire and selectTab is not run here; for 1 or 2 it is.
        mViewPager.setCurrentItem(pageNumber);


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The result intent carries no extras; callers learn only whether the user
                // cancelled.
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The result is set before the fragments save, but the caller receives it only
                // once finish() has run.
                setResult(Activity.RESULT_OK, returnIntent);

                // All three fragments are saved through the adapter's fields, which hold the pages
                // the pager shows, in the order tenant, landlord, stamp, and only then is the
                // activity finished. Nothing is saved on Cancel.
                mSectionsPagerAdapter.fragmentTenant.saveData();
                mSectionsPagerAdapter.fragmentLandlord.saveData();
                // The stamp page is saved through saveStamp, not saveData, because it is a
                // different fragment type.
                mSectionsPagerAdapter.fragmentStamp.saveStamp();
                finish();
            }
        });

    }

    /**
     * Sets the title and highlights one tab. 0 selects landlord, 1 selects tenant, and any other
     * value falls through to stamp. For example, pos 2 sets the stamp title, colors the stamp
     * label and icon colorPrimary, and colors landlord and tenant colorHeaderTables.
     */
    void selectTab(int pos) {

        if (pos == 0) {
            tvTitle.setText(getString(R.string.dialog_signature_title_landlord));
            // API 23 and later use the theme-aware getColor(int, Theme). Older versions use the
            // single-argument overload, which that API level deprecates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                // SRC_IN tints the icon's opaque pixels with the color, so the icon keeps its
                // shape but takes the tab's state color.
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabTenant.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabTenant.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);

            } else {
                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabTenant.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabTenant.setColorFilter(getResources().getColor(R.color.colorHeaderTables), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        } else if (pos == 1) {
            tvTitle.setText(getString(R.string.dialog_signature_title_tenant));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabTenant.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabTenant.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);

            } else {
                tvTabTenant.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabTenant.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        } else {
            tvTitle.setText(getString(R.string.dialog_signature_title_stamp));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabStamp.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabTenant.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabTenant.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);

            } else {
                tvTabStamp.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables), android.graphics.PorterDuff.Mode.SRC_IN);

                tvTabTenant.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabTenant.setColorFilter(getResources().getColor(R.color.colorHeaderTables), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with iOPS.activityPaused in onPause, so the two calls bracket the time this
        // screen is in the foreground.
        iOPS.activityResumed();
        try {
            // Registration is wrapped so a failure only prints a stack trace, but onPause still
            // unregisters without a guard.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        iOPS.activityPaused();
        // Unregistering here matches the registration in onResume, so the receiver is never left
        // registered after the screen pauses.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Built once, in field order, when onCreate constructs the adapter. instantiateItem may
         * later replace them with fragments the FragmentManager restored.
         */
        FragmentSignLandlordTenant fragmentLandlord = FragmentSignLandlordTenant.newInstance("landlord");
        FragmentSignLandlordTenant fragmentTenant = FragmentSignLandlordTenant.newInstance("tenant");
        /**
         * The stamp fragment is created from the tenant of the checklist's lease unit's lease, so
         * checklist, its lease unit and its leases must all be non-null here.
         */
        FragmentCaptureStamp fragmentStamp = FragmentCaptureStamp.newInstance(checklist.getLeaseUnit().getLeases().getTenant());

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
         * page, so the showData prefill runs on first creation and not after a restore.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 0) {
                // Officer details from SignoutSingleton are pushed into the landlord page only
                // when the checklist already has a PIC; otherwise the page starts with nothing
                // shown.
                if (checklist.getPIC() != null) {
                    fragmentLandlord.showData(SignoutSingleton.officerName,
                            SignoutSingleton.officerNRIC,
                            SignoutSingleton.officerTitle,
                            SignoutSingleton.officerEmail,
                            SignoutSingleton.officerPhone);
                }
                return fragmentLandlord;
            } else if (position == 1) {
                // Likewise, tenant details are prefilled only when the checklist has an authorised
                // person.
                if (checklist.getAuthorisedPerson() != null) {
                    fragmentTenant.showData(SignoutSingleton.tenantName,
                            SignoutSingleton.tenantNRIC,
                            SignoutSingleton.tenantTitle,
                            SignoutSingleton.tenantEmail,
                            SignoutSingleton.tenantPhone);

                }
                return fragmentTenant;
            } else {
                // Every position other than 0 and 1 maps to the stamp page, which matches
                // selectTab's fallthrough.
                return fragmentStamp;
            }
        }

        /**
         * After a recreation the pager shows the fragments the FragmentManager restored, not the
         * ones built above, so each field is pointed at the fragment its page really shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either the fragment already attached under this page's tag or
            // a new one from getItem, and the casts rely on that page order.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                fragmentLandlord = (FragmentSignLandlordTenant) fragment;
            } else if (position == 1) {
                fragmentTenant = (FragmentSignLandlordTenant) fragment;
            } else {
                fragmentStamp = (FragmentCaptureStamp) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }
}
