/*
 * Hosts a five-page signing screen for one checklist, with two contractor signature pages, a
 * company stamp page and two landlord signature pages, in a ViewPager with a custom tab row.
 * onCreate loads the checklist from the "id" extra, builds the pager adapter, links each tab to
 * its page index and opens on the "pageNumber" extra. The adapter fills each signature fragment
 * from static SignoutSingleton fields and keeps references to the fragments the pager actually
 * shows. Done asks all five to save and returns RESULT_OK, while Cancel returns RESULT_CANCELED
 * without saving. While resumed, the activity also listens for a local "mandatory_update"
 * broadcast that sends the user to the login screen.
 */
package com.obrefen.iops.activity;

import android.app.AlertDialog;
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

/**
 * Page indices are fixed and shared by the tab listeners, the adapter and selectTab: 0 contractor,
 * 1 second contractor, 2 stamp, 3 landlord, 4 second landlord. Changing the order in one place but
 * not the others breaks tab highlighting, the casts in instantiateItem or the saves on Done.
 */
public class TakeoverSignatureActivity extends AppCompatActivity {

    String id;
    DatabaseHelper helper;
    /**
     * Must be loaded before the adapter is built, because the adapter's stamp fragment initializer
     * reads the company name through checklist.getUnit().getProperty().
     */
    Checklist checklist;

    /**
     * Holds the five page fragments, and the Done handler reaches through it to call save on each
     * one.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Assigned only after the tab click listeners below are registered. Those listeners read it at
     * click time, and by then onCreate has set it.
     */
    private ViewPager mViewPager;

    Toolbar toolbar;
    TextView tvCancel, tvDone, tvTitle;
    /**
     * Each tab is a LinearLayout holding a label and an icon, and selectTab recolours both.
     */
    TextView tvTabLandlord, tvTabContractor, tvTabStamp;
    ImageView ivTabLandlord, ivTabContractor, ivTabStamp;
    LinearLayout tabLandlord, tabContractor, tabStamp;
    TextView tvTabContractor2, tvTabLandlord2;
    ImageView ivTabContractor2, ivTabLandlord2;
    LinearLayout tabContractor2, tabLandlord2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeover_signature);

        id = getIntent().getStringExtra("id");
        helper = DatabaseHelper.getInstance(TakeoverSignatureActivity.this);
        // Keep this above the adapter construction: building SectionsPagerAdapter runs its field
        // initializers, and the stamp fragment's initializer dereferences this checklist.
        checklist = helper.getChecklistById(id);

        // Constructing the adapter creates all five fragment objects at once through its field
        // initializers, before any of them is attached.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Done, Cancel and the title live inside the toolbar layout, so they are looked up on the
        // toolbar itself.
        tvDone = (TextView) toolbar.findViewById(R.id.tvDone);
        tvCancel = (TextView) toolbar.findViewById(R.id.tvCancel);
        tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);

        tabLandlord = (LinearLayout)findViewById(R.id.layoutTabLandlord);
        tabContractor = (LinearLayout)findViewById(R.id.layoutTabContractor);
        tabLandlord2 = (LinearLayout)findViewById(R.id.layoutTabLandlord2);
        tabContractor2 = (LinearLayout)findViewById(R.id.layoutTabContractor2);
        tabStamp = (LinearLayout)findViewById(R.id.layoutTabStamp);
        tvTabLandlord = (TextView)findViewById(R.id.tvTabLandlord);
        tvTabContractor = (TextView)findViewById(R.id.tvTabContractor);
        tvTabLandlord2 = (TextView)findViewById(R.id.tvTabLandlord2);
        tvTabContractor2 = (TextView)findViewById(R.id.tvTabContractor2);
        tvTabStamp = (TextView)findViewById(R.id.tvTabStamp);
        ivTabLandlord = (ImageView)findViewById(R.id.ivTabLandlord);
        ivTabContractor = (ImageView)findViewById(R.id.ivTabContractor);
        ivTabLandlord2 = (ImageView)findViewById(R.id.ivTabLandlord2);
        ivTabContractor2 = (ImageView)findViewById(R.id.ivTabContractor2);
        ivTabStamp = (ImageView)findViewById(R.id.ivTabStamp);
        // Tab-to-page mapping is landlord 3, second landlord 4, contractor 0, second contractor 1
        // and stamp 2. It must match getItem and selectTab.
        tabLandlord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(3);
            }
        });
        tabLandlord2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(4);
            }
        });
        tabContractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(0);
            }
        });
        tabContractor2.setOnClickListener(new View.OnClickListener() {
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

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 5 covers the four neighbours of any of the five pages, so every fragment is
        // created and kept instead of being destroyed when swiped away. This keeps their entered
        // data for the Done handler.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab colours and title in step with swipes as well as tab taps.
                // invalidateOptionsMenu then rebuilds the options menu for the new page.
                selectTab(position);
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The start page comes from the caller and defaults to 0 when the extra is absent.
        // ViewPager reports onPageSelected only when the page actually changes, so for page 0 this
        // direct selectTab call is what highlights the first tab and sets the title.
        int pos = getIntent().getIntExtra("pageNumber", 0);
        mViewPager.setCurrentItem(pos);
        selectTab(pos);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result carries no extras, and no fragment data is saved on this path.
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // The result is set before finish so that the caller receives RESULT_OK. The
                // fragments then save in this order: contractor, landlord, second contractor,
                // second landlord, and the stamp last. If any save throws, finish is never
                // reached.
                setResult(RESULT_OK, returnIntent);
                mSectionsPagerAdapter.fragmentContractor.saveData();
                mSectionsPagerAdapter.fragmentLandlord.saveData();
                mSectionsPagerAdapter.fragmentContractor2.saveData();
                mSectionsPagerAdapter.fragmentLandlord2.saveData();
                mSectionsPagerAdapter.fragmentStamp.saveStamp();
                finish();
            }
        });
    }

    /**
     * This is an inner, non-static class so its field initializers can read the activity's
     * checklist. That is why it has to be constructed after the checklist is loaded in onCreate.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter{

        /**
         * Each signature fragment gets a role string that identifies its page, and all five
         * objects exist as soon as the adapter is constructed.
         */
        FragmentSignLandlordTenant fragmentLandlord = FragmentSignLandlordTenant.newInstance("landlord");
        FragmentSignLandlordTenant fragmentContractor = FragmentSignLandlordTenant.newInstance("contractor");

        FragmentSignLandlordTenant fragmentLandlord2 = FragmentSignLandlordTenant.newInstance("landlord2");
        FragmentSignLandlordTenant fragmentContractor2 = FragmentSignLandlordTenant.newInstance("contractor2");
        /**
         * The stamp page receives the project company name taken from the checklist's unit's
         * property.
         */
        FragmentCaptureStamp fragmentStamp = FragmentCaptureStamp.newInstance(checklist.getUnit().getProperty().getProjectCompanyName());

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager has no fragment yet for
         * page i. The SignoutSingleton values are therefore pushed into a fragment only when it is
         * first created, not each time its page is shown. Pages 0, 1, 3 and 4 receive name, NRIC,
         * title, email and phone from the matching contractor or officer fields, and page 2
         * receives nothing extra.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment frag = null;
            if (i == 0) {
                fragmentContractor.showData(SignoutSingleton.contractorName, SignoutSingleton.contractorNRIC, SignoutSingleton.contractorTitle, SignoutSingleton.contractorEmail, SignoutSingleton.contractorPhone);
                frag = fragmentContractor;
            } else if (i == 1) {
                fragmentContractor2.showData(SignoutSingleton.contractor2Name, SignoutSingleton.contractor2NRIC, SignoutSingleton.contractor2Title, SignoutSingleton.contractor2Email, SignoutSingleton.contractor2Phone);
                frag = fragmentContractor2;
            } else if (i == 2) {
                frag = fragmentStamp;
            } else if (i == 3) {
                fragmentLandlord.showData(SignoutSingleton.officerName, SignoutSingleton.officerNRIC, SignoutSingleton.officerTitle, SignoutSingleton.officerEmail, SignoutSingleton.officerPhone);
                frag = fragmentLandlord;
            } else {
                fragmentLandlord2.showData(SignoutSingleton.officer2Name, SignoutSingleton.officer2NRIC, SignoutSingleton.officer2Title, SignoutSingleton.officer2Email, SignoutSingleton.officer2Phone);
                frag = fragmentLandlord2;
            }
            return frag;
        }

        /**
         * After a recreation the pager shows the fragments the FragmentManager restored, not the
         * ones built above, so each field is pointed at the fragment its page really shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            // super returns the fragment the manager already holds for this page if there is one,
            // and otherwise the fragment from getItem.
            Fragment frag = (Fragment) super.instantiateItem(container, i);
            // The casts rely on getItem's page-to-type mapping. If page 2 stopped being the stamp
            // fragment, or a signature page stopped being FragmentSignLandlordTenant, this would
            // throw ClassCastException.
            if (i == 0) {
                fragmentContractor = (FragmentSignLandlordTenant) frag;
            } else if (i == 1) {
                fragmentContractor2 = (FragmentSignLandlordTenant) frag;
            } else if (i == 2) {
                fragmentStamp = (FragmentCaptureStamp) frag;
            } else if (i == 3) {
                fragmentLandlord = (FragmentSignLandlordTenant) frag;
            } else {
                fragmentLandlord2 = (FragmentSignLandlordTenant) frag;
            }
            return frag;
        }

        @Override
        public int getCount() {
            // Must match the five branches of getItem and instantiateItem, and the offscreen limit
            // set in onCreate.
            return 5;
        }
    }

    /**
     * Highlights the tab for page pos and sets the matching toolbar title. The chosen tab's label
     * and icon get colorPrimary, and the other four get colorHeaderTables. Icons are tinted with
     * SRC_IN, which keeps each icon's shape and fills it with the colour. A pos outside 0 to 4
     * changes nothing.
     */
    void selectTab(int pos) {
        if (pos == 0) {
            tvTitle.setText(getString(R.string.dialog_signature_title_contractor));

            // API 23 added the theme-aware getColor overload, and older versions fall back to the
            // single-argument form. That is why every branch repeats the same five colourings
            // twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabContractor.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabContractor.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabLandlord2.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabLandlord2.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabContractor2.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabContractor2.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);
            } else {
                tvTabContractor.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabContractor.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabLandlord2.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabLandlord2.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabContractor2.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabContractor2.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            }
        } else if (pos == 1) {
            // Page 1: the second contractor tab is highlighted and the other four are dimmed.
            tvTitle.setText(getString(R.string.dialog_signature_title_contractor2));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabContractor2.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabContractor2.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabContractor.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabContractor.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabLandlord2.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabLandlord2.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

            } else {
                tvTabContractor2.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabContractor2.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                tvTabContractor.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabContractor.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabLandlord2.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabLandlord2.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

            }

        }else if (pos == 2) {
            // Page 2: the stamp tab is highlighted and the other four are dimmed.
            tvTitle.setText(getString(R.string.dialog_signature_title_stamp));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabStamp.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabContractor2.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabContractor2.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabContractor.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabContractor.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabLandlord2.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabLandlord2.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

            } else {
                tvTabStamp.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                tvTabContractor2.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabContractor2.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabContractor.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabContractor.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabLandlord2.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabLandlord2.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

            }

        } else if (pos == 3) {
            // Page 3: the landlord tab is highlighted and the other four are dimmed.
            tvTitle.setText(getString(R.string.dialog_signature_title_landlord));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabContractor2.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabContractor2.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabContractor.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabContractor.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabLandlord2.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabLandlord2.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

            } else {
                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabContractor2.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabContractor2.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabContractor.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabContractor.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabLandlord2.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabLandlord2.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

            }

        } else if(pos==4){
            // Page 4: the second landlord tab is highlighted and the other four are dimmed.
            tvTitle.setText(getString(R.string.dialog_signature_title_landlord2));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabLandlord2.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabLandlord2.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabContractor2.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabContractor2.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

                tvTabContractor.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabContractor.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);

            } else {
                tvTabLandlord2.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabLandlord2.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                tvTabLandlord.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabLandlord.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabStamp.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabStamp.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabContractor2.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabContractor2.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

                tvTabContractor.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabContractor.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);

            }


        }

    }

    /**
     * Shows an update dialog when a "mandatory_update" local broadcast arrives. It is registered
     * only between onResume and onPause, so only a foreground instance reacts.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Message text shown in the dialog, kept as a field of the receiver.
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {


            // Because setCancelable is false, back presses and outside taps cannot dismiss the
            // dialog, and the OK button is the only way out of it.
            AlertDialog alertDialog = new AlertDialog.Builder(TakeoverSignatureActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // The stored username and password are read and written back through
                            // writeUsernamePassword, with an empty string after each, before the
                            // login screen opens.
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());

                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");


                            Intent intent = new Intent(TakeoverSignatureActivity.this, LoginActivity.class);
                            // CLEAR_TASK combined with NEW_TASK empties the current task, removing
                            // this activity and any activity beneath it, so LoginActivity starts
                            // as its only screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);


                        }
                    }).create();
            alertDialog.show();

        }
    };


    /**
     * The receiver is registered here and unregistered in onPause, so it is never left registered
     * while this activity is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Reports the resume to the iOPS class, and onPause makes the matching activityPaused
        // call.
        iOPS.activityResumed();


        // A registration failure is only printed. The screen keeps working, but without the update
        // listener.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Undoes the registration from onResume. The two must stay paired, because each resume
     * registers the receiver again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        iOPS.activityPaused();
        // Unlike the registration, this call is not wrapped in a try block, so it depends on
        // onResume having registered this receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).
                unregisterReceiver(broadcastReceiver);

    }
}
