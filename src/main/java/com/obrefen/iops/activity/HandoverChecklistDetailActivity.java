/*
 * Shows one handover checklist as two swipeable pages, the checklist items and the details, with a
 * custom pair of tab headers that follow the pager. The "id", "mmName" and "propertyId" extras
 * from the launching intent are handed to the page fragments and to the menu actions. The options
 * menu changes with the page: sign-off on the first page, and email and PDF download on the
 * second. A download asks Engine.createPDF for a PDF, saves it to the public Documents folder
 * while updating one notification, then opens it through FileProvider. Storage permission is
 * checked at creation and kept in storagePermit, which gates both the download and the email
 * attachment.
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
import com.obrefen.iops.fragment.FragmentHandoverChecklistDetail;
import com.obrefen.iops.fragment.FragmentHandoverChecklistItem;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.RequestTemplate;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class HandoverChecklistDetailActivity extends AppCompatActivity {

    /**
     * Built in onCreate with the checklist id, and supplies the two page fragments to the pager.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Read once from the launching intent; idChecklist is the key for database lookups, and mmName
     * picks the file code and is passed on to sign-off and PDF creation.
     */
    String idChecklist,mmName,propertyId;
    LinearLayout tabChecklist,tabDetail;
    TextView tvTabChecklist,tvTabDetail;
    ImageView ivTabChecklist,ivTabDetail;
    /**
     * Sole recipient address of the email intent; it starts empty and this class never assigns it,
     * so it stays empty unless other code sets it.
     */
    public String emailAuthPerson="";
    /**
     * Request code for the storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE = 104;
    /**
     * Overwritten in onCreate with the real permission state and updated by the permission result,
     * so the initial true only holds until then.
     */
    boolean storagePermit=true;
    /**
     * One notification id for every stage of a download, so each notify call replaces the same
     * notification instead of adding a new one.
     */
    int nID = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handover_checklist_detail);
        idChecklist = getIntent().getStringExtra("id");
        mmName = getIntent().getStringExtra("mmName");
        propertyId = getIntent().getStringExtra("propertyId");
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), idChecklist);

        tabChecklist = (LinearLayout)findViewById(R.id.layoutTabChecklist);
        tabDetail = (LinearLayout)findViewById(R.id.layoutTabDetail);
        tvTabChecklist = (TextView)findViewById(R.id.tvTabChecklist);
        tvTabDetail = (TextView)findViewById(R.id.tvTabDetail);
        ivTabChecklist = (ImageView)findViewById(R.id.ivTabChecklist);
        ivTabDetail = (ImageView)findViewById(R.id.ivTabDetail);
        // The tab listeners use mViewPager, which is assigned a few lines below; this works
        // because no click can reach them before onCreate returns.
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

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A page change recolours the tab headers and rebuilds the menu, so onPrepareOptionsMenu
        // can show the actions for the new page.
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
        // Opens on the checklist items page.
        mViewPager.setCurrentItem(0);

        // Only WRITE_EXTERNAL_STORAGE is checked; when it is denied, a rationale dialog is shown
        // if the system asks for one, otherwise the permission is requested directly.
        storagePermit = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
        if (!storagePermit){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                showPermissionRationaleDialog("We need this you to allow this permission to access your gallery",Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }else{
                requestForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,REQUEST_STORAGE);
            }
        }

    }

    /**
     * Shows a message with Ok and Cancel; Ok requests the permission under REQUEST_STORAGE, and
     * Cancel does nothing, so storagePermit stays false.
     */
    private void showPermissionRationaleDialog(String message,final String permission){
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestForPermission(permission,REQUEST_STORAGE);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    /**
     * The answer comes back asynchronously in onRequestPermissionsResult with the given request
     * code.
     */
    private void requestForPermission(String permission,int request){
        ActivityCompat.requestPermissions(this, new String[]{permission}, request);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_handover_checklist_detail, menu);
        return true;
    }

    /**
     * Called after each invalidateOptionsMenu from the page listener: page 0 shows only sign-off,
     * and any other page shows email and download and hides sign-off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        int pageNum = mViewPager.getCurrentItem();
        if(pageNum==0) {
            menu.findItem(R.id.action_signout).setVisible(true);
            menu.findItem(R.id.action_email).setVisible(false);
            menu.findItem(R.id.action_download).setVisible(false);
        }else {
            menu.findItem(R.id.action_signout).setVisible(false);
            menu.findItem(R.id.action_email).setVisible(true);
            menu.findItem(R.id.action_download).setVisible(true);
        }
        return true;
    }

    /**
     * Marks the chosen tab in colorPrimary and the other in colorHeaderTables, for both text and
     * icon; position 1 highlights the detail tab, and any other position highlights the checklist
     * tab.
     */
    void selectTab (int pos) {
        if(pos==1) {
            // On API 23 and later the theme-aware getColor overload is used; older versions fall
            // back to the single-argument form.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                tvTabDetail.setTextColor(getResources().getColor(R.color.colorPrimary,getTheme()));
                ivTabDetail.setColorFilter(getResources().getColor(R.color.colorPrimary,getTheme()), PorterDuff.Mode.SRC_IN);
                tvTabChecklist.setTextColor(getResources().getColor(R.color.colorHeaderTables,getTheme()));
                ivTabChecklist.setColorFilter(getResources().getColor(R.color.colorHeaderTables,getTheme()), PorterDuff.Mode.SRC_IN);
            }else {
                tvTabDetail.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabDetail.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                tvTabChecklist.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabChecklist.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            }
        }
        else{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                tvTabChecklist.setTextColor(getResources().getColor(R.color.colorPrimary,getTheme()));
                ivTabChecklist.setColorFilter(getResources().getColor(R.color.colorPrimary,getTheme()), PorterDuff.Mode.SRC_IN);
                tvTabDetail.setTextColor(getResources().getColor(R.color.colorHeaderTables,getTheme()));
                ivTabDetail.setColorFilter(getResources().getColor(R.color.colorHeaderTables,getTheme()), PorterDuff.Mode.SRC_IN);
            }else {
                tvTabChecklist.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivTabChecklist.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                tvTabDetail.setTextColor(getResources().getColor(R.color.colorHeaderTables));
                ivTabDetail.setColorFilter(getResources().getColor(R.color.colorHeaderTables), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_signout:
                // Opens sign-off for the same checklist and passes mmName along.
                Intent i = new Intent(this,HandoverSignoffActivity.class);
                i.putExtra("id",idChecklist);
                i.putExtra("mmName",mmName);
                startActivity(i);
                return true;
            case R.id.action_staff:
                i = new Intent(this,StaffDirectoryActivity.class);
                startActivity(i);
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // Goes up to the parent activity declared for this one in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_download:
                // The download goes to public external storage, so it runs only when permission
                // was granted; otherwise only a toast is shown.
                if (storagePermit){
                    // The notification starts with an indeterminate progress bar while the server
                    // builds the PDF; the same builder is reused and re-posted under nID at each
                    // later stage.
                    final NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                    mBuilder.setContentTitle(getString(R.string.handover_pdf_title))
                            .setContentText(getString(R.string.handover_create_pdf_message))
                            .setSmallIcon(R.drawable.iops_logo_hr);
                    mBuilder.setProgress(0, 0, true);
                    mNotifyManager.notify(nID, mBuilder.build());
                    Toast.makeText(this,getString(R.string.handover_create_pdf_message),Toast.LENGTH_SHORT).show();
                    // Loaded once and captured by the callback below, which reads the property
                    // shortcode and unit number from it to build the file name.
                    final Checklist checklist = DatabaseHelper.getInstance(getApplicationContext()).getChecklistById(idChecklist);

                    Engine.createPDF(this, new RequestTemplate.ServiceCallback() {
                                @Override
                                public void execute(JSONObject obj) {
                                    try {
                                        // Only a "success" status leads to a download; a missing
                                        // key throws JSONException, which is caught and printed
                                        // below.
                                        if(obj.getString("status").equalsIgnoreCase("success")) {
                                            final String pdfURL = Uri.parse(getString(R.string.BASE_URL)).getScheme()+"://"+obj.getString("pdf_url");
                                            // Date and time parts of the file name both come from
                                            // the server's last_updated_datetime, formatted as
                                            // yyyyMMdd and kkmmss.
                                            String date = Function.convertMilliSecondToAnyFormat(Function.convertStringToSecond(obj.getString("last_updated_datetime")),"yyyyMMdd");
                                            String time = Function.convertMilliSecondToAnyFormat(Function.convertStringToSecond(obj.getString("last_updated_datetime")),"kkmmss");
                                            mBuilder.setContentText(getString(R.string.handover_download_pdf_message));
                                            mNotifyManager.notify(nID, mBuilder.build());
                                            // The file code is "-OT-" when mmName contains
                                            // "Takeover" (case-sensitive), otherwise "-OH-".
                                            String code = "-OH-";
                                            if(mmName.contains("Takeover")) {
                                                code = "-OT-";
                                            }
                                            // "#" and "/" are replaced so the unit number cannot
                                            // add path separators; shortcode "ABC" with unit
                                            // "#3/1" gives "ABC-OH-_3_1-" followed by the date,
                                            // "-" and the time.
                                            final String fileName = (checklist.getLeaseUnit().getUnit().getProperty().getShortcode()+code+checklist.getLeaseUnit().getUnit().getUnitNumber()+"-"+date+"-"+time).replace("#","_").replace("/","_");
                                            // Saved to the public Documents directory as "/" +
                                            // fileName + ".pdf"; onDownloadComplete rebuilds this
                                            // exact path to open the file.
                                            AndroidNetworking.download(pdfURL, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(), "/" + fileName + ".pdf")
                                                    .setTag("downloadHandoverPDF")
                                                    .setPriority(Priority.HIGH)
                                                    .build()
                                                    .setDownloadProgressListener(new DownloadProgressListener() {
                                                        // Progress is not reported; the notification keeps
                                                        // its indeterminate bar until the download completes
                                                        // or fails.
                                                        @Override
                                                        public void onProgress(long bytesDownloaded, long totalBytes) {
                                                        }
                                                    })
                                                    .startDownload(new DownloadListener() {
                                                        @Override
                                                        public void onDownloadComplete() {
                                                            // Setting progress to (0,0,false) removes the bar,
                                                            // leaving only the finished message.
                                                            mBuilder.setContentText(getString(R.string.handover_download_pdf_finished))
                                                                    .setProgress(0,0,false);
                                                            mNotifyManager.notify(nID, mBuilder.build());
                                                            Toast.makeText(HandoverChecklistDetailActivity.this,getString(R.string.handover_download_pdf_finished),Toast.LENGTH_SHORT).show();
                                                            Log.i("download", "onDownloadComplete: ");
                                                            String pathname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                                                            String filename = "/" + fileName + ".pdf";
                                                            File file = new File(pathname, filename);
                                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                                            // The authority string must match a FileProvider
                                                            // declared in the manifest, or getUriForFile throws;
                                                            // the read-grant flag lets the PDF viewer open the
                                                            // content URI.
                                                            Uri fileURI = FileProvider.getUriForFile(HandoverChecklistDetailActivity.this, "com.obrefen.iops.provider", file);
                                                            intent.setDataAndType(fileURI, "application/pdf");
                                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            HandoverChecklistDetailActivity.this.startActivity(intent);

                                                        }
                                                        @Override
                                                        public void onError(ANError anError) {
                                                            Toast.makeText(HandoverChecklistDetailActivity.this,getString(R.string.handover_download_pdf_error),Toast.LENGTH_SHORT).show();
                                                            Log.i("download", "onError: ");
                                                            mBuilder.setContentText(getString(R.string.handover_download_pdf_error))
                                                                    .setProgress(0,0,false);
                                                            mNotifyManager.notify(nID, mBuilder.build());
                                                        }
                                                    });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            checklist.getId(),
                            checklist.getLeaseUnit().getUnit().getProperty().getShortcode(),
                            "handover",
                            checklist.getLeaseUnit().getUnit().getUnitNumber(),
                            User.getUser().getContact().getId(),
                            mmName,
                            new RequestTemplate.ErrorCallback() {
                                // Runs when the PDF request itself fails; it ends the notification
                                // the same way a failed download does.
                                @Override
                                public void execute() {
                                    Toast.makeText(HandoverChecklistDetailActivity.this,getString(R.string.handover_download_pdf_error),Toast.LENGTH_SHORT).show();
                                    Log.i("download", "onError: ");
                                    mBuilder.setContentText(getString(R.string.handover_download_pdf_error))
                                            .setProgress(0,0,false);
                                    mNotifyManager.notify(nID, mBuilder.build());
                                }
                            });
                } else{
                    Toast.makeText(this,"Please grant application permission for external storage on Settings",Toast.LENGTH_SHORT).show();
                }
                return super.onOptionsItemSelected(item);
            case R.id.action_email:
                // An email is composed even without storage permission; it just carries no
                // attachment.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Handover form");
                shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAuthPerson});
                if (storagePermit){
                    Checklist checklist = DatabaseHelper.getInstance(getApplicationContext()).getChecklistById(idChecklist);
                    String today = Function.convertMilliSecondToAnyFormat(Calendar.getInstance().getTimeInMillis(),"yyyyMMdd");

                    // The saved PDF is attached only if the stored pdfURL contains today's
                    // yyyyMMdd string, so a PDF made on an earlier day is not attached.
                    if (!TextUtils.isEmpty(checklist.getPdfURL()) && (checklist.getPdfURL().contains(today))) {
                        final String pathname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                        // The file name is the third "/"-separated part of pdfURL:
                        // "host/dir/name.pdf" splits into "host", "dir" and "name.pdf", so
                        // "/name.pdf" is looked up in Documents.
                        String filename = "/" + checklist.getPdfURL().split("/")[2];
                        File file = new File(pathname, filename);
                        Uri fileUri = FileProvider.getUriForFile(
                                this,
                                "com.obrefen.iops.provider",
                                file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    }
                }

                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Compose email"));
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Two fixed pages: position 0 is the checklist items fragment and any other position is the
     * detail fragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        String checklistID;
        public SectionsPagerAdapter(FragmentManager fm, String id) {
            super(fm);
            this.checklistID = id;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if(position==0){
                // propertyId is read from the outer activity when the fragment is created, not
                // kept in the adapter like checklistID.
                return FragmentHandoverChecklistItem.newInstance(checklistID,propertyId);
            }else{
                return FragmentHandoverChecklistDetail.newInstance(checklistID);
            }
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case REQUEST_STORAGE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    storagePermit = true;
                }else{
                    Toast.makeText(this,"You can't download PDF and save it to your storage",Toast.LENGTH_SHORT).show();
                    storagePermit = false;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // iOPS.activityResumed and activityPaused are called in pairs around the visible period of
        // this activity.
        iOPS.activityResumed();
        try{
            // The update receiver is registered only while this activity is resumed and is removed
            // again in onPause.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        iOPS.activityPaused();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * On a "mandatory_update" broadcast, shows a dialog that cannot be dismissed; OK rewrites the
     * saved login with the same username and password and empty strings for the other two values,
     * then starts LoginActivity.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(HandoverChecklistDetailActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = Function.readUsername(HandoverChecklistDetailActivity.this.getApplicationContext());
                            String password = Function.readPassword(HandoverChecklistDetailActivity.this.getApplicationContext());
                            Function.writeUsernamePassword(HandoverChecklistDetailActivity.this.getApplicationContext(), username, "", password, "");
                            Intent i = new Intent(HandoverChecklistDetailActivity.this, LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK clears the current task, so Back cannot
                            // return to this screen after login.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            HandoverChecklistDetailActivity.this.startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };
}
