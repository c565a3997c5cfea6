package com.obrefen.iops.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Remarks;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.InsertLogJob;
import com.obrefen.iops.util.Function;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

/**
 * Sends one photo, taken with the camera or picked from the gallery ("from" extra), as a remark
 * of a checklist item or a daily checklist item, together with the remark text and the chosen
 * issue. There is no result: the log screen that started it reloads in onResume and shows the new
 * row. Cancelling the camera or the gallery closes this screen.
 */
public class ImageAttachmentActivity extends AppCompatActivity implements View.OnClickListener {

    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;

    /**
     * Longest side, in pixels, of the image that is stored and sent. The log rows decode the
     * base64 text into an ImageView, so the photo is never kept at camera size.
     */
    static final int MAX_IMAGE_SIZE = 1024;

    ImageView ivPreview;
    EditText etRemarks;
    Spinner spIssue;
    LinearLayout layoutIssue;
    TextView tvSend;

    DatabaseHelper helper;
    JobManager jobManager;

    String from, checklistItemId, dailyChecklistItemId, requestId, taskId, issue;
    String[] issues;

    /**
     * Camera: the FileProvider uri of photoFile, which the camera writes to. Gallery: the uri it
     * returned.
     */
    Uri imageUri;
    File photoFile;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_attachment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Image Attachment");

        helper = DatabaseHelper.getInstance(this);
        jobManager = iOPS.getInstance().getJobManager();

        from = getIntent().getStringExtra("from");
        checklistItemId = getIntent().getStringExtra("checklistItemId");
        dailyChecklistItemId = getIntent().getStringExtra("dailyChecklistItemId");
        requestId = getIntent().getStringExtra("requestId");
        taskId = getIntent().getStringExtra("taskId");
        issue = getIntent().getStringExtra("issue");

        ivPreview = (ImageView) findViewById(R.id.ivPreview);
        etRemarks = (EditText) findViewById(R.id.etRemarks);
        spIssue = (Spinner) findViewById(R.id.spIssue);
        layoutIssue = (LinearLayout) findViewById(R.id.layoutIssue);
        tvSend = (TextView) findViewById(R.id.tvSend);

        tvSend.setOnClickListener(this);

        if (TextUtils.isEmpty(issue)) {
            layoutIssue.setVisibility(View.GONE);
        } else {
            // Same list as the log screen: the issue text split on ';'. Position 0 stands for
            // "no issue", so the log's index -1 maps to it and index i to position i + 1.
            issues = issue.split(";");
            String[] items = new String[issues.length + 1];
            items[0] = "Select an Issue";
            System.arraycopy(issues, 0, items, 1, issues.length);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spIssue.setAdapter(adapter);

            int idxIssue = getIntent().getIntExtra("idxIssue", -1);
            if (idxIssue >= 0 && idxIssue < issues.length) {
                spIssue.setSelection(idxIssue + 1);
            }
        }

        if (savedInstanceState == null) {
            etRemarks.setText(getIntent().getStringExtra("remarks"));
            pickImage();
        } else {
            // Re-created, e.g. after the system ended this process while the camera was open: the
            // picker is not started again, and the image is reloaded if it had been received.
            String uri = savedInstanceState.getString("imageUri");
            String path = savedInstanceState.getString("photoPath");
            imageUri = uri == null ? null : Uri.parse(uri);
            photoFile = path == null ? null : new File(path);
            if (savedInstanceState.getBoolean("loaded")) {
                showImage();
            }
        }
    }

    /**
     * Opens the camera or the gallery, depending on the "from" extra.
     */
    void pickImage() {
        try {
            if ("camera".equalsIgnoreCase(from)) {
                photoFile = createImageFile(this);
                imageUri = FileProvider.getUriForFile(this, "com.obrefen.iops.provider", photoFile);

                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(i, REQUEST_CAMERA);
            } else {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, REQUEST_GALLERY);
            }
        } catch (IOException | ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to open the camera or the gallery", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            imageUri = data == null ? null : data.getData();
        }
        showImage();
    }

    /**
     * Loads the downscaled image into the preview; an unreadable image closes the screen.
     */
    void showImage() {
        bitmap = imageUri == null ? null : loadScaledBitmap(this, imageUri, MAX_IMAGE_SIZE);
        if (bitmap == null) {
            Toast.makeText(this, "Unable to load the image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ivPreview.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == tvSend.getId() && bitmap != null) {
            Remarks r = new Remarks();
            r.setPicId(User.getUser().getContact().getId());
            // Epoch milliseconds as text; InsertLogJob gets it back through Long.valueOf.
            r.setActionDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            r.setRemarks(etRemarks.getText().toString());

            // The issue label, or "" when none is chosen (position 0) or the list is hidden.
            if (issues != null && spIssue.getSelectedItemPosition() > 0) {
                r.setType(issues[spIssue.getSelectedItemPosition() - 1]);
            } else {
                r.setType("");
            }

            r.setChecklistItemId(checklistItemId);
            r.setDailyChecklistItemId(dailyChecklistItemId);
            r.setRequestId(requestId);
            r.setTaskId(taskId);
            r.setImage(Function.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 50));

            // Same local id as the text remarks: contact id + millis + three random digits.
            int rand = new Random().nextInt(900) + 100;
            r.setAwsId(r.getPicId() + r.getActionDate() + rand);

            r.setPIC(User.getUser().getContact());
            r.setObject_type("");
            r.setObject_id("");

            store(r);
            finish();
        }
    }

    /**
     * Writes the remark locally, then queues its upload with the image.
     */
    void store(Remarks r) {
        helper.insertRemarks(r);
        jobManager.addJobInBackground(new InsertLogJob(
                Long.valueOf(r.getActionDate()),
                r.getAwsId(),
                r.getChecklistItemId(),
                r.getDailyChecklistItemId(),
                r.getRequestId(),
                r.getTaskId(),
                r.getImage(),
                r.getPicId(),
                r.getRemarks(),
                r.getType(),
                r.getObject_id(),
                r.getObject_type()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageUri", imageUri == null ? null : imageUri.toString());
        outState.putString("photoPath", photoFile == null ? null : photoFile.getAbsolutePath());
        outState.putBoolean("loaded", bitmap != null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The full-size camera file is only needed until the screen closes; the remark keeps the
        // downscaled copy.
        if (isFinishing() && photoFile != null) {
            photoFile.delete();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        iOPS.activityResumed();
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                    broadcastReceiver, new IntentFilter("mandatory_update"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        iOPS.activityPaused();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new empty JPEG file for a camera capture, in the app's external Pictures folder (or its
     * cache folder when there is no external storage). Both are covered by the FileProvider paths.
     */
    public static File createImageFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }

    /**
     * Decodes the image at uri so that its longest side is at most maxSize pixels. Returns null if
     * it cannot be read.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            // Power-of-two subsampling first (cheap on memory), then an exact scale below.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap b;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                b = BitmapFactory.decodeStream(in, null, options);
            }
            if (b == null) {
                return null;
            }

            float scale = (float) maxSize / Math.max(b.getWidth(), b.getHeight());
            if (scale < 1f) {
                b = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale), Math.round(b.getHeight() * scale), true);
            }
            return b;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(ImageAttachmentActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = Function.readUsername(getApplicationContext());
                            String password = Function.readPassword(getApplicationContext());

                            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");
                            Intent i = new Intent(ImageAttachmentActivity.this, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };
}
