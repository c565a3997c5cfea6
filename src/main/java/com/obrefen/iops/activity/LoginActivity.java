/*
 * Shows a sign-in screen prefilled from stored credentials, then sends the user to the main menu
 * or to a screen named by launch extras (toilet feedback, request log or task log). onCreate and
 * onNewIntent copy those extras into fields, which act as shared routing state. The login button
 * may reset the local database, then calls Engine.login; its callback routes on the type field.
 * onResume re-reads the stored identity and calls checkVersion, which can lead on to
 * checkSharedPref, so a user who is already signed in is routed without pressing the button. Each
 * target screen opens only if DatabaseHelper holds a mobile module for its process type.
 */
package com.obrefen.iops.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Contact;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.service.SharedPrefManager;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.RequestTemplate;
import com.obrefen.iops.util.VersionChecker;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Form widgets, bound in onCreate before anything reads them.
     */
    EditText etUsername, etPassword;
    Button btnLogin;
    /**
     * Stored identity values, re-read from Function on create, resume and new intent, so they
     * track what was last saved rather than what is typed.
     */
    String name, username, password, id, token, version;
    CheckBox checkBox;
    /**
     * Routing key from the launch extras. Null or empty means a plain launch that goes to the
     * menu. "toiletFeedback", "request" and "task" are matched ignoring case, and any other value
     * opens nothing.
     */
    String type = null;
    /**
     * Extras passed on to the target screen; each is null when the launching intent lacks it.
     */
    String property_id = null;
    String location_name = null;
    String location_id = null;
    String request_id = null;
    String task_id = null;
    public FirebaseAuth mAuth;
    boolean flag = false;
    int language = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        flag = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        checkBox = (CheckBox) findViewById(R.id.checkBox);

        // Stored identity is read first so the form can be prefilled and the login button can tell
        // whether the typed credentials changed.
        id = Function.readID(getApplicationContext());
        username = Function.readUsername(getApplicationContext());
        password = Function.readPassword(getApplicationContext());
        name = Function.readName(getApplicationContext());

        // Ticks the checkbox only when a username is stored. This assumes readUsername returns
        // non-null; a null here would throw on equalsIgnoreCase.
        checkBox.setChecked(username.equalsIgnoreCase("") ? false : true);
        etUsername.setText(username.equalsIgnoreCase("") ? "" : username);
        etPassword.setText(password.equalsIgnoreCase("") ? "" : password);

        // getStringExtra returns null for absent keys, which the routing treats the same as an
        // empty type.
        type = getIntent().getStringExtra("type");
        property_id = getIntent().getStringExtra("property_id");
        location_id = getIntent().getStringExtra("location_id");
        request_id = getIntent().getStringExtra("request_id");
        task_id = getIntent().getStringExtra("task_id");
        location_name = getIntent().getStringExtra("location_name");

        Log.i("intent", getIntent().toString());

        mAuth = FirebaseAuth.getInstance();
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseInstanceId.getInstance().getToken();
                // The token passed to login is the one SharedPrefManager holds as the device
                // token.
                token = SharedPrefManager.getmInstance(getApplicationContext()).getDeviceToken();

                // Compares the typed text with the stored values, ignoring case. If either
                // differs, local data from the previous account is wiped before login. For
                // example, stored "alice" and typed "ALICE" count as the same user, so nothing is
                // cleared.
                if (!etUsername.getText().toString().equalsIgnoreCase(username) || !etPassword.getText().toString().equalsIgnoreCase(password)) {
                    // Clear comes before create so that login starts from a fresh database. An
                    // IOException from createDatabase is only printed, and login still goes ahead.
                    DatabaseHelper.getInstance(getApplicationContext()).clearDatabaseAll();
                    try {
                        DatabaseHelper.getInstance(getApplicationContext()).createDatabase();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Resets the stored last-refresh time to 0 along with the emptied database.
                    Function.writeLastRefresh(getApplicationContext(), 0L);
                }
                // Sends the current field text and the checkbox state. The callback ignores obj
                // and routes only on type.
                Engine.login(LoginActivity.this, token, new RequestTemplate.ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        if (TextUtils.isEmpty(type)) {
                            Intent i = new Intent(LoginActivity.this, MenuActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } else {
                            // Unlike checkSharedPref, this path neither builds the User contact
                            // nor clears type, and it shows no toast when the module is missing.
                            if (type.equalsIgnoreCase("toiletFeedback")) {
                                if (DatabaseHelper.getInstance(getApplicationContext()).getMobileModuleByProcessType("Toilet Cleanliness") != null) {
                                    Intent intent = new Intent(LoginActivity.this, ToiletFeedbackItemsActivity.class);
                                    intent.putExtra("property_id", property_id);
                                    intent.putExtra("location_name", location_name);
                                    intent.putExtra("location_id", location_id);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    Intent i = new Intent(LoginActivity.this, MenuActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                }
                            } else {
                                // A request or task notification opens through the signed-in routing.
                                name = Function.readName(getApplicationContext());
                                // Any type other than toiletFeedback lands here. Fresh name and id
                                // let checkSharedPref's non-empty-name test and contact lookup see
                                // the stored values, and it ignores types other than request and
                                // task.
                                id = Function.readID(getApplicationContext());
                                checkSharedPref();
                            }
                        }
                    }
                }, etUsername.getText().toString(), etPassword.getText().toString(), checkBox.isChecked());
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the routing extras from the new intent. Android calls onResume after
        // onNewIntent, so the routing in onResume then acts on these values.
        type = intent.getStringExtra("type");
        property_id = intent.getStringExtra("property_id");
        location_id = intent.getStringExtra("location_id");
        location_name = intent.getStringExtra("location_name");
        request_id = intent.getStringExtra("request_id");

        task_id = intent.getStringExtra("task_id");
        id = Function.readID(getApplicationContext());
        username = Function.readUsername(getApplicationContext());
        password = Function.readPassword(getApplicationContext());
        flag = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        iOPS.activityResumed();

        // Re-reading on every resume lets routing pick up credentials saved by login or by other
        // screens.
        id = Function.readID(getApplicationContext());
        username = Function.readUsername(getApplicationContext());
        password = Function.readPassword(getApplicationContext());
        name = Function.readName(getApplicationContext());

        checkVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        iOPS.activityPaused();
    }

    /**
     * When the branch condition holds, fetches the published version through VersionChecker and
     * waits for it with get(), then compares it with this package's versionName. Otherwise it goes
     * straight to routing.
     */
    void checkVersion() {

        if ("live".equals("Live")) {
            VersionChecker versionChecker = new VersionChecker();
            try {
                String latestVersion = versionChecker.execute().get();
                PackageInfo pInfo = null;
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;

                if (latestVersion != null) {
                    int lastLatest = latestVersion.lastIndexOf(".");
                    int lastVersion = version.lastIndexOf(".");

                    if (version != null && latestVersion != null) {
                        String a = latestVersion.substring(0, lastLatest);
                        String b = version.substring(0, lastVersion);

                        lastLatest = a.lastIndexOf(".");
                        lastVersion = b.lastIndexOf(".");

                        String a1 = a.substring(0, lastLatest);
                        String b1 = b.substring(0, lastVersion);
                        String a2 = a.substring(lastLatest, a.length());
                        String b2 = b.substring(lastLatest, b.length());

                        int aa = Integer.parseInt(a1.replace(".", ""));
                        int bb = Integer.parseInt(b1.replace(".", ""));
                        int aa2 = Integer.parseInt(a2.replace(".", ""));
                        int bb2 = Integer.parseInt(b2.replace(".", ""));

                        if (aa > bb) {
                            goToPlayStore("mandatory");
                        }
                        if (aa2 > bb2) {
                            goToPlayStore("mandatory");
                        } else {
                            checkSharedPref();
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        } else {
            // Routing without any version lookup.
            checkSharedPref();
        }
    }

    /**
     * Routes a signed-in user by type. The stored name being non-empty is the only test for
     * "signed in". It also sets the current User's contact before any screen opens.
     */
    void checkSharedPref() {
        // With no stored name, nothing happens and the login form stays on screen.
        if (name != null && !name.equalsIgnoreCase("")) {
            // Looks up the local contact row for the stored id. If there is none, a minimal
            // Contact is built from the stored name, id and username, so User always gets a
            // non-null contact.
            Contact c = DatabaseHelper.getInstance(getApplicationContext()).getContactById(id);
            if (c == null) {
                c = new Contact();
                c.setName(Function.readName(getApplicationContext()));
                c.setId(id);
                c.setUsername(username);
            }
            User.getUser().setContact(c);
            // No type means a plain launch. The clear flags stop Back from returning to this
            // screen.
            if (TextUtils.isEmpty(type)) {
                Intent i = new Intent(LoginActivity.this, MenuActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                if (type.equalsIgnoreCase("toiletFeedback")) {
                    if (DatabaseHelper.getInstance(getApplicationContext()).getMobileModuleByProcessType("Toilet Cleanliness") != null) {
                        Intent intent = new Intent(LoginActivity.this, ToiletFeedbackItemsActivity.class);
                        intent.putExtra("property_id", property_id);
                        intent.putExtra("location_name", location_name);
                        intent.putExtra("location_id", location_id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // Clearing type stops a later resume of this activity from opening the
                        // same target again; an empty type then routes to the menu.
                        type = "";
                    } else {
                        // Without the module the user gets a toast and the menu, and type is kept.
                        Toast.makeText(LoginActivity.this, "You have no permission to access Toilet Cleanliness module", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(LoginActivity.this, MenuActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }
                else if (type.equalsIgnoreCase("request")) {
                    // Unlike the toilet path, the request screen starts without clear flags, so
                    // this activity stays beneath it. Coming back resumes it, and the emptied type
                    // then sends the user to the menu.
                    if (DatabaseHelper.getInstance(getApplicationContext()).getMobileModuleByProcessType("iRequest") != null) {
                        Intent intent = new Intent(LoginActivity.this, RequestLogActivity.class);
                        intent.putExtra("requestId",request_id);
                        intent.putExtra("propertyID",property_id);
                        startActivity(intent);
                        type = "";
                    } else {
                        // Same fallback as for toilet feedback: toast, then the menu, with type
                        // left unchanged.
                        Toast.makeText(LoginActivity.this, "You have no permission to access iRequest module", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(LoginActivity.this, MenuActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }
                else if (type.equalsIgnoreCase("task")) {
                    // Opens the task log with the request, task and property ids. Note the extra
                    // key spellings differ from the request path ("propertyId" here, "propertyID"
                    // there).
                    if (DatabaseHelper.getInstance(getApplicationContext()).getMobileModuleByProcessType("iTask") != null) {
                        Intent intent = new Intent(LoginActivity.this, TaskLogActivity.class);
                        intent.putExtra("requestId",request_id);
                        intent.putExtra("taskId", task_id);
                        intent.putExtra("propertyId",property_id);
                        startActivity(intent);
                        // Emptied for the same reason as the other targets, so returning from the
                        // task log routes to the menu.
                        type = "";
                    } else {
                        // Same no-permission fallback as the other two modules.
                        Toast.makeText(LoginActivity.this, "You have no permission to access iTask module", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(LoginActivity.this, MenuActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }
            }
        }
    }

    /**
     * The parameter type shadows the routing field; it only picks the dialog style. "mandatory"
     * offers OK alone, and any other value also offers Later.
     */
    void goToPlayStore(String type) {
        String text = getResources().getString(R.string.newversion);
        final String appPackageName = getPackageName();
        // The mandatory dialog cannot be cancelled and has no button that leads on to
        // checkSharedPref, so routing stops here.
        if (type.equalsIgnoreCase("mandatory")) {
            AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // Opens the store app through the market: scheme. If no activity
                                // handles that scheme, the catch falls back to the https store
                                // page.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .create();
            dialog.show();
        } else {
            // The optional dialog is also non-cancelable, but its Later button lets the user
            // continue.
            AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("New version available")
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Later resumes the normal flow by routing the signed-in user as if no
                            // update had been found.
                            checkSharedPref();
                        }
                    })
                    .create();
            dialog.show();
        }
    }
}
