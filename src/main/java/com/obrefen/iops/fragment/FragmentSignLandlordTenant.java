/*
 * Collects one signer's signature and details (name, NRIC, title, email, phone) and copies them
 * into static fields of SignoutSingleton under the role given by the "type" argument. newInstance
 * puts the role in the arguments and onCreate reads it back. showData stores prefill values that
 * onCreateView copies into the inputs, and saveData later reads the inputs and the pad. From
 * onCreate to onDestroy the fragment also listens for a local "mandatory_update" broadcast, which
 * sends the user back to the login screen.
 */
package com.obrefen.iops.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.obrefen.iops.R;
import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.SignoutSingleton;

public class FragmentSignLandlordTenant extends Fragment {
    ImageView ivClearPad;
    SignaturePad signaturePad;
    EditText etName, etNRIC, etEmail, etPhone, etPosition;
    /**
     * Role key from the arguments. saveData matches it case-insensitively against landlord,
     * tenant, contractor, landlord2 and contractor2, and any other value writes nothing.
     */
    String type;

    /**
     * Prefill values set by showData and copied into the inputs by onCreateView. They start empty,
     * so the inputs show blank text when showData was never called.
     */
    String name = "";
    String NRIC = "";
    String email = "";
    String title = "";
    String phone = "";

    /**
     * The role travels in the arguments Bundle under "type", which the framework keeps when it
     * re-creates the fragment, unlike a constructor parameter.
     */
    public static FragmentSignLandlordTenant newInstance(String type) {
        FragmentSignLandlordTenant fragment = new FragmentSignLandlordTenant();
        Bundle b = new Bundle();
        b.putString("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");

        // Paired with activityPaused and the unregister in onDestroy, so the receiver stays
        // registered for the whole create-to-destroy span, not just while the fragment is visible.
        iOPS.activityResumed();
        try {
            // A failed registration is only logged, so the fragment still works without the update
            // prompt.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("mandatory_update"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_landlord_tenant, container, false);

        ivClearPad = (ImageView) v.findViewById(R.id.ivClearPad);
        signaturePad = (SignaturePad) v.findViewById(R.id.signature_pad);

        etName = (EditText) v.findViewById(R.id.etName);
        etNRIC = (EditText) v.findViewById(R.id.etNRIC);
        etPosition = (EditText) v.findViewById(R.id.etTitle);
        etEmail = (EditText) v.findViewById(R.id.etEmail);
        etPhone = (EditText) v.findViewById(R.id.etPhone);

        // Prefill happens only here, so showData must be called before the view is built; a later
        // call changes the fields but not the visible text.
        etName.setText(name);
        etNRIC.setText(NRIC);
        etPosition.setText(title);
        etEmail.setText(email);
        etPhone.setText(phone);

        ivClearPad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the drawn strokes; the typed details stay.
                signaturePad.clear();
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Requires onCreateView to have run, since it reads the EditTexts directly. The signature is
     * copied only when the pad holds strokes, so an empty pad leaves the stored bitmap as it was,
     * while the text fields are always copied, even when blank. For example, type "Landlord2"
     * matches landlord2 and fills the officer2 fields.
     */
    public void saveData() {
        if (signaturePad != null && !signaturePad.isEmpty()) {
            Bitmap b = signaturePad.getSignatureBitmap();
            if (type.equalsIgnoreCase("landlord")) {
                SignoutSingleton.officerSignature = b;
            } else if (type.equalsIgnoreCase("tenant")) {
                SignoutSingleton.tenantSignature = b;
            } else if (type.equalsIgnoreCase("contractor")) {
                SignoutSingleton.contractorSignature = b;
            } else if (type.equalsIgnoreCase("landlord2")) {
                SignoutSingleton.officer2Signature = b;
            } else if (type.equalsIgnoreCase("contractor2")) {
                SignoutSingleton.contractor2Signature = b;
            }
        }

        // This chain repeats the role mapping of the signature chain above, so a new role must be
        // added to both.
        if (type.equalsIgnoreCase("landlord")) {
            SignoutSingleton.officerName = etName.getText().toString();
            SignoutSingleton.officerNRIC = etNRIC.getText().toString();
            SignoutSingleton.officerEmail = etEmail.getText().toString();
            SignoutSingleton.officerPhone = etPhone.getText().toString();
            SignoutSingleton.officerTitle = etPosition.getText().toString();
        } else if (type.equalsIgnoreCase("tenant")) {
            SignoutSingleton.tenantName = etName.getText().toString();
            SignoutSingleton.tenantNRIC = etNRIC.getText().toString();
            SignoutSingleton.tenantEmail = etEmail.getText().toString();
            SignoutSingleton.tenantPhone = etPhone.getText().toString();
            SignoutSingleton.tenantTitle = etPosition.getText().toString();
        } else if (type.equalsIgnoreCase("contractor")) {
            SignoutSingleton.contractorName = etName.getText().toString();
            SignoutSingleton.contractorNRIC = etNRIC.getText().toString();
            SignoutSingleton.contractorEmail = etEmail.getText().toString();
            SignoutSingleton.contractorPhone = etPhone.getText().toString();
            SignoutSingleton.contractorTitle = etPosition.getText().toString();
        } else if (type.equalsIgnoreCase("landlord2")) {
            SignoutSingleton.officer2Name = etName.getText().toString();
            SignoutSingleton.officer2NRIC = etNRIC.getText().toString();
            SignoutSingleton.officer2Email = etEmail.getText().toString();
            SignoutSingleton.officer2Phone = etPhone.getText().toString();
            SignoutSingleton.officer2Title = etPosition.getText().toString();
        } else if (type.equalsIgnoreCase("contractor2")) {
            SignoutSingleton.contractor2Name = etName.getText().toString();
            SignoutSingleton.contractor2NRIC = etNRIC.getText().toString();
            SignoutSingleton.contractor2Email = etEmail.getText().toString();
            SignoutSingleton.contractor2Phone = etPhone.getText().toString();
            SignoutSingleton.contractor2Title = etPosition.getText().toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only stores the values; they reach the screen when onCreateView next runs.
     */
    public void showData(String name, String NRIC, String title, String email, String phone) {
        this.name = name;
        this.NRIC = NRIC;
        this.title = title;
        this.email = email;
        this.phone = phone;
    }

    /**
     * These getters read the live inputs rather than the prefill fields, so they reflect user
     * edits and need the view to exist.
     */
    public String getName() {
        return etName.getText().toString();
    }

    public String getNRIC() {
        return etNRIC.getText().toString();
    }

    public String getPosition() {
        return etPosition.getText().toString();
    }

    public String getEmail() {
        return etEmail.getText().toString();
    }

    public String getPhone() {
        return etPhone.getText().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the two calls made in onCreate.
        iOPS.activityPaused();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Update handler: shows a dialog that back presses and outside taps cannot dismiss, and its
     * only button sends the user to login.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        String text = "A new version of iOPS is available. You will be required to relogin after this message.";

        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the saved username and password and writes them back through
                            // writeUsernamePassword, with empty strings as its second and fourth
                            // arguments, before the login screen opens.
                            String username = Function.readUsername(getActivity());
                            String password = Function.readPassword(getActivity());
                            Function.writeUsernamePassword(getActivity(), username, "", password, "");
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK starts LoginActivity in a fresh task and
                            // removes this activity and everything stacked with it, so back cannot
                            // return here.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    })
                    .create();
            dialog.show();
        }
    };
}
