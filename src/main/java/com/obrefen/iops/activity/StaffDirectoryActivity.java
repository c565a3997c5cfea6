package com.obrefen.iops.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.obrefen.iops.R;
import com.obrefen.iops.fragment.FragmentStaffDirectory;
import com.obrefen.iops.iOPS;

/**
 * Staff directory screen, opened from the action_staff menu items and the staff icons of the log
 * screens. The search and the list live in FragmentStaffDirectory, which also registers the
 * "mandatory_update" receiver, so this activity does not register one of its own.
 */
public class StaffDirectoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_directory);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Staff Directory");

        // After a re-creation the fragment manager restores the fragment itself, so it is added
        // only on the first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentStaffDirectory.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        iOPS.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        iOPS.activityPaused();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
