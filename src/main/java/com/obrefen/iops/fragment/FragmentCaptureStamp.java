package com.obrefen.iops.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.iops.R;
import com.obrefen.iops.activity.ImageAttachmentActivity;
import com.obrefen.iops.util.SignoutSingleton;

import java.io.File;
import java.io.IOException;

/**
 * Stamp page of the handover and takeover signature screens: a photo of the company stamp, from
 * the camera or the gallery. saveStamp hands it to SignoutSingleton.
 */
public class FragmentCaptureStamp extends Fragment implements View.OnClickListener {

    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;

    /**
     * Longest side, in pixels, of the stored stamp.
     */
    static final int MAX_STAMP_SIZE = 800;

    TextView tvCompanyName;
    ImageView ivStamp;
    Button btnCamera, btnGallery;

    String companyName;
    Uri imageUri;
    File photoFile;
    /**
     * The stamp captured on this page, or null while none has been.
     */
    Bitmap stamp;

    /**
     * Use this factory: the company name travels in the arguments, so it survives re-creation.
     */
    public static FragmentCaptureStamp newInstance(String companyName) {
        FragmentCaptureStamp fragment = new FragmentCaptureStamp();
        Bundle b = new Bundle();
        b.putString("companyName", companyName);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        companyName = getArguments().getString("companyName");

        if (savedInstanceState != null) {
            String uri = savedInstanceState.getString("imageUri");
            String path = savedInstanceState.getString("photoPath");
            imageUri = uri == null ? null : Uri.parse(uri);
            photoFile = path == null ? null : new File(path);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_capture_stamp, container, false);

        tvCompanyName = (TextView) v.findViewById(R.id.tvCompanyName);
        ivStamp = (ImageView) v.findViewById(R.id.ivStamp);
        btnCamera = (Button) v.findViewById(R.id.btnCamera);
        btnGallery = (Button) v.findViewById(R.id.btnGallery);

        tvCompanyName.setText("Company stamp: " + (companyName == null ? "" : companyName));
        btnCamera.setOnClickListener(this);
        btnGallery.setOnClickListener(this);

        // Shows the stamp of this page, or else the one already kept from an earlier visit.
        if (stamp != null) {
            ivStamp.setImageBitmap(stamp);
        } else if (SignoutSingleton.companyStamp != null) {
            ivStamp.setImageBitmap(SignoutSingleton.companyStamp);
        }
        return v;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == btnCamera.getId()) {
                photoFile = ImageAttachmentActivity.createImageFile(getActivity());
                imageUri = FileProvider.getUriForFile(getActivity(), "com.obrefen.iops.provider", photoFile);

                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(i, REQUEST_CAMERA);
            } else if (view.getId() == btnGallery.getId()) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, REQUEST_GALLERY);
            }
        } catch (IOException | ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unable to open the camera or the gallery", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        Uri uri = requestCode == REQUEST_GALLERY ? (data == null ? null : data.getData()) : imageUri;
        Bitmap b = uri == null ? null : ImageAttachmentActivity.loadScaledBitmap(getActivity(), uri, MAX_STAMP_SIZE);
        if (b == null) {
            Toast.makeText(getActivity(), "Unable to load the image", Toast.LENGTH_SHORT).show();
            return;
        }
        stamp = b;
        if (ivStamp != null) {
            ivStamp.setImageBitmap(stamp);
        }
        // The scaled copy is kept, so the full-size camera file is no longer needed.
        if (photoFile != null) {
            photoFile.delete();
            photoFile = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageUri", imageUri == null ? null : imageUri.toString());
        outState.putString("photoPath", photoFile == null ? null : photoFile.getAbsolutePath());
    }

    /**
     * Called on Done for every page. Like the signature pages, a page with no new capture leaves
     * any stamp already in SignoutSingleton.
     */
    public void saveStamp() {
        if (stamp != null) {
            SignoutSingleton.companyStamp = stamp;
        }
    }
}
