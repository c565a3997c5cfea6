/*
 * Shows one checklist, named by the intent extras "id", "mmName" and "propertyId", as a two-page
 * pager: page 0 holds the checklist items and page 1 the detail, with a custom tab strip and an
 * options menu that follow the selected page. The download action asks Engine.createPDF for a
 * server-side PDF, downloads it into the public Documents folder and opens it through the
 * FileProvider, reporting each stage on one notification. The email action builds a send intent
 * and attaches the stored PDF only when it dates from today. Both PDF actions read storagePermit,
 * which onCreate sets from the permission check and onRequestPermissionsResult updates. A local
 * "mandatory_update" broadcast, listened for only between onResume and onPause, forces the user
 * back to login.
 */
package com.obrefen.iops.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.fragment.FragmentTakeoverChecklistDetail;
import com.obrefen.iops.fragment.FragmentTakeoverChecklistItem;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.RequestTemplate;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeoverChecklistDetailActivity extends AppCompatActivity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    LinearLayout tabChecklist, tabDetail;
    TextView tvTabChecklist, tvTabDetail;
    ImageView ivTabChecklist, ivTabDetail;
    String idChecklist, mmName;
    String propertyId;
    /**
     * Notification id shared by every notify call in the download flow, so each stage replaces the
     * same notification; a second download started before the first ends writes over its
     * notification too.
     */
    int nID = 1;
    private static final int REQUEST_STORAGE = 104;
    /**
     * This class only reads these recipients, so something outside must set them before the email
     * item is chosen, or EXTRA_EMAIL carries null entries.
     */
    public String emailAuthPerson1, emailAuthPerson2;
    /**
     * Starts true but is overwritten in onCreate by the real permission check before any menu
     * action can run.
     */
    boolean storagePermit = true;

    /**
     * Registered in onResume and unregistered in onPause, so the update prompt appears only while
     * this screen is in the foreground.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";
        @Override
        public void onReceive(Context context, Intent intent) {
            // setCancelable(false) means back or an outside tap cannot dismiss the prompt; OK is
            // the only way out.
            AlertDialog dialog = new AlertDialog.Builder(TakeoverChecklistDetailActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // proceed the normal process
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());
                            // Writes the same username and password back with empty strings in the
                            // other two arguments, then hands over to the login screen.
                            Function.writeUsernamePassword(getApplicationContext(),
                                    username, "", password, "");

                            Intent i = new Intent(TakeoverChecklistDetailActivity.this, LoginActivity.class);
                            // Clearing the task makes login the only screen left, so back cannot
                            // return to this checklist after the update prompt.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeover_checklist_detail);

        // Extras are null when absent; mmName is later dereferenced with contains() in the
        // download flow, so callers must supply it.
        idChecklist = getIntent().getStringExtra("id");
        mmName = getIntent().getStringExtra("mmName");
        propertyId = getIntent().getStringExtra("propertyId");

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), idChecklist);

        tabChecklist = (LinearLayout) findViewById(R.id.layoutTabChecklist);
        tabDetail = (LinearLayout) findViewById(R.id.layoutTabDetail);
        tvTabChecklist = (TextView) findViewById(R.id.tvTabChecklist);
        tvTabDetail = (TextView) findViewById(R.id.tvTabDetail);
        ivTabChecklist = (ImageView) findViewById(R.id.ivTabChecklist);
        ivTabDetail = (ImageView) findViewById(R.id.ivTabDetail);

        // The tab listeners read mViewPager only when tapped, which happens after onCreate has
        // assigned it below.
        tabChecklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });

        tabDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recolours the custom tabs, and invalidateOptionsMenu makes onPrepareOptionsMenu
                // run again so the menu items match the new page.
                selectTab(position);
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setCurrentItem(0);

        storagePermit = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        // The request is made only when no rationale is due; if a rationale should be shown,
        // nothing is requested and storagePermit stays false, so PDF actions show the settings
        // toast.
        if (!storagePermit && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_takeover_checklist_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This is called when the overflow menu is opened
        // To keep current action same as this and update the view, we have to manually
        // update here accordingly.
        int pageNum = mViewPager.getCurrentItem();

        // Page 0 offers only sign-off; any other page offers email and download, which are the two
        // actions that use the PDF.
        if (pageNum == 0) {
            // CHECKLIST tab
            menu.findItem(R.id.action_signout).setVisible(true);
            menu.findItem(R.id.action_email).setVisible(false);
            menu.findItem(R.id.action_download).setVisible(false);
        } else {
            // DETAIL tab
            menu.findItem(R.id.action_signout).setVisible(false);
            menu.findItem(R.id.action_email).setVisible(true);
            menu.findItem(R.id.action_download).setVisible(true);
        }

        return true;
    }

    /**
     * Position 1 highlights the detail tab, and any other value highlights the checklist tab,
     * drawing the other tab in the header colour. From API 23 the theme-aware getColor overload is
     * used, and older versions use the one-argument form.
     */
    void selectTab(int pos) {
        if (pos == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabDetail.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabDetail.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), PorterDuff.Mode.SRC_IN);
                tvTabChecklist.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabChecklist.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);
            } else {
                tvTabDetail.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabDetail.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                tvTabChecklist.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabChecklist.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTabChecklist.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                ivTabChecklist.setColorFilter(getResources().getColor(R.color.colorPrimary, getTheme()), PorterDuff.Mode.SRC_IN);
                tvTabDetail.setTextColor(getResources().getColor(R.color.colorHeaderTables, getTheme()));
                ivTabDetail.setColorFilter(getResources().getColor(R.color.colorHeaderTables, getTheme()), PorterDuff.Mode.SRC_IN);
            } else {
                tvTabChecklist.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabChecklist.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                tvTabDetail.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabDetail.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Sign-off receives the checklist id and mmName but not propertyId.
        if (id == R.id.action_signout) {
            Intent i = new Intent(this, TakeoverSignoffActivity.class);
            i.putExtra("id", idChecklist);
            i.putExtra("mmName", mmName);
            startActivity(i);
            return true;
        } else if (id == R.id.action_staff) {
            Intent i = new Intent(this, StaffDirectoryActivity.class);
            startActivity(i);
            // Unlike the other handled items, this branch returns the superclass result instead of
            // true after starting the directory.
            return super.onOptionsItemSelected(item);
        } else if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else if (id == R.id.action_download) {
            if (storagePermit) {
                final NotificationManager mNotifyManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle(getString(R.string.takeover_pdf_title))
                        .setContentText(getString(R.string.takeover_create_pdf_message))
                        .setSmallIcon(R.drawable.iops_logo_hr);
                // Max 0 with indeterminate true shows a spinning bar until a later setProgress(0,
                // 0, false) removes it.
                mBuilder.setProgress(0, 0, true);
                mNotifyManager.notify(nID, mBuilder.build());

                Toast.makeText(this, getString(R.string.takeover_create_pdf_message), Toast.LENGTH_SHORT).show();

                // The local checklist supplies both the request arguments and the unit and
                // property values that make up the saved file name, so it must be found in the
                // database for this id.
                final Checklist checklist = DatabaseHelper.getInstance(getApplicationContext()).getChecklistById(idChecklist);
                // Arguments after the callback are checklist id, property shortcode, the literal
                // "takeover", unit number, the current user's contact id, mmName and the error
                // callback.
                Engine.createPDF(this, new RequestTemplate.ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        try {
                            // Only a "success" status continues; any other status returns silently
                            // and leaves the notification on its spinning bar.
                            if (obj.getString("status").equalsIgnoreCase("success")) {
                                String pdfURL = Uri.parse(getString(R.string.BASE_URL)).getScheme() + "://" + obj.getString("pdf_url");
                                // The same last_updated_datetime is formatted twice; "kk" in the
                                // time pattern is the 1–24 hour field, so times give six digits
                                // such as 243015.
                                String date = Function.convertMilliSecondToAnyFormat(Function.convertStringToSecond(obj.getString("last_updated_datetime")), "yyyyMMdd");
                                String time = Function.convertMilliSecondToAnyFormat(Function.convertStringToSecond(obj.getString("last_updated_datetime")), "kkmmss");

                                mBuilder.setContentText(getString(R.string.takeover_download_pdf_message));
                                mNotifyManager.notify(nID, mBuilder.build());

                                String code = "-OT-";

                                // Any mmName containing "Handover" switches the code segment from
                                // -OT- to -OH-.
                                if (mmName.contains("Handover")) code = "-OH-";

                                // Example: shortcode "AB", unit "#1/2" and code -OT- give
                                // "AB-OT-_1_2-<date>-<time>"; replacing "/" keeps the unit number
                                // from adding directory levels, and "#" is swapped the same way.
                                final String fileN = (checklist.getUnit().getProperty().getShortcode() + code + checklist.getUnit().getUnitNumber() + "-" + date + "-" + time)
                                        .replace("#", "_").replace("/", "_");
                                // Saves into the public Documents directory under fileN plus
                                // ".pdf", the same path onDownloadComplete rebuilds to open the
                                // file.
                                AndroidNetworking.download(pdfURL, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                                        .getAbsolutePath(), "/" + fileN + ".pdf")
                                        .setTag("downloadTakeoverPDF")
                                        .setPriority(Priority.HIGH)
                                        .build()
                                        .setDownloadProgressListener(new DownloadProgressListener() {
                                            @Override
                                            public void onProgress(long bytesDownloaded, long totalBytes) {

                                            }
                                        })
                                        .startDownload(new DownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                // setProgress(0, 0, false) removes the spinning bar
                                                // so the final notification shows only the finished
                                                // text.
                                                mBuilder.setContentText(getString(R.string.takeover_download_pdf_finished)).setProgress(0, 0, false);
                                                mNotifyManager.notify(nID, mBuilder.build());

                                                Toast.makeText(TakeoverChecklistDetailActivity.this, getString(R.string.takeover_download_pdf_finished), Toast.LENGTH_SHORT).show();
                                                Log.i("download", "onDownloadComplete: ");
                                                String pathname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                                                        .getAbsolutePath();
                                                String filename = "/" + fileN + ".pdf";
                                                File file = new File(pathname, filename);

                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                // The authority string must match the provider
                                                // declared for the app, and that provider's paths
                                                // must cover the Documents folder, or getUriForFile
                                                // throws.
                                                Uri uri = FileProvider.getUriForFile(TakeoverChecklistDetailActivity.this, "com.obrefen.iops.provider", file);

                                                intent.setDataAndType(uri, "application/pdf");

                                                // The viewer reads the file through the content URI,
                                                // so it needs this read grant.
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                // handle error
                                                Toast.makeText(TakeoverChecklistDetailActivity.this, getString(R.string.takeover_download_pdf_error), Toast.LENGTH_SHORT).show();
                                                Log.i("download", "onError: ");
                                                mBuilder.setContentText(getString(R.string.takeover_download_pdf_error))
                                                        // Removes the progress bar
                                                        .setProgress(0, 0, false);
                                                mNotifyManager.notify(nID, mBuilder.build());
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // A missing key in the response is only printed; no toast is shown and
                            // the notification keeps its spinning bar.
                            e.printStackTrace();
                        }
                    }


                }, checklist.getId(), checklist.getUnit().getProperty().getShortcode(), "takeover",
                        checklist.getUnit().getUnitNumber(), User.getUser().getContact().getId(), mmName, new RequestTemplate.ErrorCallback() {
                            // Runs when the PDF request itself fails and reports it the same way
                            // as a failed download, with a toast and a final notification without
                            // a bar.
                            @Override
                            public void execute() {
                                Toast.makeText(TakeoverChecklistDetailActivity.this, getString(R.string.takeover_download_pdf_error), Toast.LENGTH_SHORT).show();
                                Log.i("download", "onError: ");
                                mBuilder.setContentText(getString(R.string.takeover_download_pdf_error))
                                        // Removes the progress bar
                                        .setProgress(0, 0, false);
                                mNotifyManager.notify(nID, mBuilder.build());
                            }
                        });
            }
            else {
                // Reached when the permission was refused or never requested, because the
                // rationale case skips the request in onCreate.
                Toast.makeText(this, "Please grant application permission for external storage on Settings", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_email) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, "Takeover form");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAuthPerson1, emailAuthPerson2});
            if (storagePermit) {

                Checklist checklist = DatabaseHelper.getInstance(getApplicationContext()).getChecklistById(idChecklist);
                String today = Function.convertMilliSecondToAnyFormat(Calendar.getInstance().getTimeInMillis(), "yyyyMMdd");
                // Attaches only a PDF whose stored URL contains today's yyyyMMdd, the same date
                // form used in downloaded file names. With today formatted as 20240101 (a
                // hypothetical value), a stored URL from another day is skipped and the email goes
                // out without an attachment.
                if (!TextUtils.isEmpty(checklist.getPdfURL()) && checklist.getPdfURL().contains(today)) {
                    String pathname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                            .getAbsolutePath();
                    // Takes the third "/" segment as the file name, so a stored URL "a/b/name.pdf"
                    // maps to Documents/name.pdf; the URL needs at least three segments.
                    String filename = "/" + checklist.getPdfURL().split("/")[2];
                    File file = new File(pathname, filename);
                    i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.obrefen.iops.provider", file));
                }
            }
            // The MIME type stays text/plain even when a PDF stream is attached, so the chooser
            // lists plain-text senders.
            i.setType("text/plain");

            startActivity(Intent.createChooser(i, "Compose email"));
        }

        // Email, download and any unhandled ids fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner, non-static class, so getItem can read the activity's propertyId while keeping its
     * own copy of the checklist id.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        String checklistID;

        public SectionsPagerAdapter(FragmentManager fm, String id) {
            super(fm);
            checklistID = id;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 0)
                return FragmentTakeoverChecklistItem.newInstance(checklistID, propertyId);

            // Every position other than 0 gets the detail fragment; getCount limits positions to 0
            // and 1.
            return FragmentTakeoverChecklistDetail.newInstance(checklistID);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // An empty grantResults array means the request was cancelled and is treated as a
            // denial.
            case REQUEST_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    storagePermit = true;

                } else {
                    // permission denied
                    Toast.makeText(this, "You can't download PDF and save it to your storage", Toast.LENGTH_SHORT).show();
                    storagePermit = false;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        iOPS.activityResumed();
        try {
            // Paired with the unregister in onPause; registration exceptions are only printed, and
            // the screen then carries on without the update prompt.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        iOPS.activityPaused();
        // Unregisters on every pause, so update broadcasts sent while the screen is in the
        // background are not seen here.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
