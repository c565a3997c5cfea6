package com.obrefen.iops.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.obrefen.iops.BuildConfig;
import com.obrefen.iops.R;
import com.obrefen.iops.adapter.ContactChooserAdapter;
import com.obrefen.iops.adapter.EquipmentChooserAdapter;
import com.obrefen.iops.adapter.LocationChooserAdapter;
import com.obrefen.iops.adapter.TenantChooserAdapter;
import com.obrefen.iops.component.TouchImageView;
import com.obrefen.iops.database.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the whole app: the stored session (credentials, OAuth tokens, last
 * refresh time), date conversion, base64 images, the version check of the update push, and the
 * app's dialogs.
 */
public class Function {

    private static final String PREF_NAME = "iOPSPref";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_NAME = "name";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKENS = "tokens";
    private static final String KEY_LAST_REFRESH = "lastRefresh";

    /**
     * The server's date-time text (hours 00-23). The "kk" pattern also reads hour 24, which the app
     * still writes in some local values.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd kk:mm:ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "kk:mm:ss";

    public interface callbackAction {
        void execute();
    }

    public interface callbackChooserAction {
        void execute(Object obj);
    }

    public interface callbackContactAction {
        void execute(String name, String nric, String title, String email, String phone);
    }

    // ------------------------------------------------------------------ preferences

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the session: the remembered login (username, password; "" when not remembered), and
     * the signed-in contact's name and id ("" after a logout).
     */
    public static void writeUsernamePassword(Context context, String username, String name, String password, String id) {
        prefs(context).edit()
                .putString(KEY_USERNAME, username)
                .putString(KEY_NAME, name)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_ID, id)
                .commit();
    }

    public static String readUsername(Context context) {
        return read(context, KEY_USERNAME);
    }

    public static String readName(Context context) {
        return read(context, KEY_NAME);
    }

    public static String readPassword(Context context) {
        return read(context, KEY_PASSWORD);
    }

    /** The contact id of the signed-in user. */
    public static String readID(Context context) {
        return read(context, KEY_ID);
    }

    /** Stores the OAuth tokens as "access###refresh", or "" to forget them. */
    public static void writeTokens(Context context, String tokens) {
        prefs(context).edit().putString(KEY_TOKENS, tokens).commit();
    }

    /** The OAuth tokens as "access###refresh", or "" when none are stored. */
    public static String readTokens(Context context) {
        return read(context, KEY_TOKENS);
    }

    /** Stores the time (epoch ms) of the last complete download; 0 asks for a full download. */
    public static void writeLastRefresh(Context context, long lastRefresh) {
        prefs(context).edit().putLong(KEY_LAST_REFRESH, lastRefresh).commit();
    }

    /** The time (epoch ms) of the last complete download, 0 when there was none. */
    public static long readLastRefresh(Context context) {
        return prefs(context).getLong(KEY_LAST_REFRESH, 0L);
    }

    /** A stored string, "" (never null) when it is missing. */
    private static String read(Context context, String key) {
        String value = prefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    // ------------------------------------------------------------------ dates

    /**
     * Formats epoch milliseconds with the pattern, in the device's time zone. The inverse of
     * convertStringToSecond for "yyyy-MM-dd kk:mm:ss".
     */
    public static String convertMilliSecondToAnyFormat(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        return format.format(new Date(millis));
    }

    /**
     * As convertMilliSecondToAnyFormat, for values sent to the server: null or an unset time
     * (0 or less) gives "".
     */
    public static String convertMilliSecondToAnyFormatAPI(Long millis, String pattern) {
        if (millis == null || millis <= 0) {
            return "";
        }
        return convertMilliSecondToAnyFormat(millis, pattern);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (hour 24 of the app's own "kk" text is read as 00 of that
     * date) or a bare "yyyy-MM-dd", in the device's time zone.
     *
     * @return epoch MILLISECONDS despite the name; -1 for text that is not a date, such as "null"
     * or "".
     */
    public static Long convertStringToSecond(String dateTime) {
        if (dateTime == null) {
            return -1L;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(dateTime).getTime();
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(dateTime).getTime();
            } catch (ParseException e2) {
                return -1L;
            }
        }
    }

    /**
     * Turns a time of day "HH:mm:ss" into milliseconds since midnight, so times compare in their
     * order within the day. Hour 24 of the app's own "kk" text counts as hour 00.
     *
     * @return the milliseconds, or -1 for text that is not a time, such as "null" or "".
     */
    public static Long convertTimeStringToSecond(String time) {
        if (time == null) {
            return -1L;
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return -1L;
        }
    }

    /**
     * The day label of a chat log: "Today", "Yesterday", or the date "dd-MM-yyyy".
     */
    public static String getTimeAgo(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        if (isSameDay(day, today)) {
            return "Today";
        }
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(day, today)) {
            return "Yesterday";
        }
        return convertMilliSecondToAnyFormat(millis, "dd-MM-yyyy");
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The time from one moment to a later one, such as "1d 2h 5m", "2h 5m" or "5m".
     */
    public static String getTimelapseString(long from, long to) {
        long minutes = Math.max(0L, to - from) / 60000L;
        long days = minutes / (24 * 60);
        long hours = (minutes / 60) % 24;
        minutes = minutes % 60;
        if (days > 0) {
            return days + "d " + hours + "h " + minutes + "m";
        }
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        return minutes + "m";
    }

    // ------------------------------------------------------------------ version

    /**
     * Compares the version pushed by the server with the installed one (BuildConfig.VERSION_NAME),
     * segment by segment ("major.minor.patch[.build]"). The result is the index of the first
     * segment in which the pushed version is higher:
     * <ul>
     * <li>0: a newer major version, and 1: a newer minor version. The push service broadcasts
     * "mandatory_update": the open screen asks for the update and signs the user out;</li>
     * <li>2: a newer patch version, and 3: a newer fourth (build) segment or beyond. The push
     * service clears the session and posts a notification that opens the login screen (2 with
     * high priority);</li>
     * <li>-1: no update is needed (same or older version), or the pushed text is not a dotted
     * number.</li>
     * </ul>
     * A missing segment counts as 0.
     */
    public static int checkVersion(Context context, String pushedVersion) {
        if (TextUtils.isEmpty(pushedVersion)) {
            return -1;
        }
        String[] pushed = pushedVersion.trim().split("\\.");
        String[] installed = BuildConfig.VERSION_NAME.split("\\.");
        try {
            for (int i = 0; i < Math.max(pushed.length, installed.length); i++) {
                int p = i < pushed.length ? Integer.parseInt(pushed[i].trim()) : 0;
                int v = i < installed.length ? Integer.parseInt(installed[i].trim()) : 0;
                if (p > v) {
                    return Math.min(i, 3);
                }
                if (p < v) {
                    return -1;
                }
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return -1;
    }

    // ------------------------------------------------------------------ images

    /**
     * @return the compressed bitmap as base64 text without line breaks, or null for a null bitmap.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes base64 image text, with or without a "data:...;base64," prefix.
     *
     * @return the bitmap, or null when the text is empty or not an image.
     */
    public static Bitmap decodeBase64(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        int comma = input.indexOf("base64,");
        if (input.startsWith("data:") && comma >= 0) {
            input = input.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ dialogs

    /** An alert with an OK button. */
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** An alert that stays until OK is pressed; OK runs callback.execute(null). */
    public static void showAlertWithCallback(Context context, String title, String message,
                                             final RequestTemplate.ServiceCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.execute(null);
                    }
                })
                .show();
    }

    /** A question: Yes runs callback.execute(null), No closes the dialog. */
    public static void showAlertYesNoWithCallback(Context context, String title, String message,
                                                  final RequestTemplate.ServiceCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.execute(null);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /** A question: Yes runs yes, No runs no, Cancel closes the dialog. */
    public static void showAlertYesNoCancelWithCallback(Context context, String title, String message,
                                                        final callbackAction yes, final callbackAction no) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        yes.execute();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        no.execute();
                    }
                })
                .setNeutralButton(android.R.string.cancel, null)
                .show();
    }

    /** A single-choice list; the listener gets the chosen index and dismisses the dialog itself. */
    public static void showChooserDialog(Context context, String title, String[] items, int checkedItem,
                                         DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, listener)
                .show();
    }

    /** A text field prefilled with value; OK runs callback.execute(String) with the text. */
    public static void showInputDialog(Context context, String title, String value,
                                       final callbackChooserAction callback) {
        final EditText editText = new EditText(context);
        editText.setText(value == null ? "" : value);
        editText.setSelection(editText.getText().length());
        FrameLayout container = new FrameLayout(context);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(editText);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(container)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.execute(editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Five fields prefilled with a contact's details; Save runs callback with the edited values
     * (never null).
     */
    public static void showEditContactDialog(Context context, String name, String nric, String title,
                                             String email, String phone, final callbackContactAction callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_contact, null);
        final EditText etName = (EditText) view.findViewById(R.id.etContactName);
        final EditText etNRIC = (EditText) view.findViewById(R.id.etContactNRIC);
        final EditText etTitle = (EditText) view.findViewById(R.id.etContactTitle);
        final EditText etEmail = (EditText) view.findViewById(R.id.etContactEmail);
        final EditText etPhone = (EditText) view.findViewById(R.id.etContactPhone);
        etName.setText(name == null ? "" : name);
        etNRIC.setText(nric == null ? "" : nric);
        etTitle.setText(title == null ? "" : title);
        etEmail.setText(email == null ? "" : email);
        etPhone.setText(phone == null ? "" : phone);

        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.execute(etName.getText().toString(), etNRIC.getText().toString(),
                                etTitle.getText().toString(), etEmail.getText().toString(),
                                etPhone.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Searchable list of contacts; the chosen Contact goes to callback. */
    public static void showPICChooserDialog(final Context context, callbackChooserAction callback) {
        showSearchChooserDialog(context, "SELECT PIC", new ChooserSource() {
            @Override
            public ArrayAdapter<?> load(String query) {
                return new ContactChooserAdapter(context,
                        DatabaseHelper.getInstance(context).getAllContactChooser(query));
            }
        }, callback);
    }

    /** Searchable list of accounts; the chosen Account goes to callback. */
    public static void showTenantChooserDialog(final Context context, callbackChooserAction callback) {
        showSearchChooserDialog(context, "SELECT TENANT", new ChooserSource() {
            @Override
            public ArrayAdapter<?> load(String query) {
                return new TenantChooserAdapter(context,
                        DatabaseHelper.getInstance(context).getAllAccount(query));
            }
        }, callback);
    }

    /** Searchable list of the property's locations; the chosen Location goes to callback. */
    public static void showLocationChooserDialog(final Context context, final String propertyId,
                                                 callbackChooserAction callback) {
        showSearchChooserDialog(context, "SELECT LOCATION", new ChooserSource() {
            @Override
            public ArrayAdapter<?> load(String query) {
                return new LocationChooserAdapter(context,
                        DatabaseHelper.getInstance(context).getAllLocationProperty(query, propertyId));
            }
        }, callback);
    }

    /** Searchable list of the property's equipment; the chosen Equipment goes to callback. */
    public static void showEquipmentChooserDialog(final Context context, final String propertyId,
                                                  callbackChooserAction callback) {
        showSearchChooserDialog(context, "SELECT EQUIPMENT", new ChooserSource() {
            @Override
            public ArrayAdapter<?> load(String query) {
                return new EquipmentChooserAdapter(context,
                        DatabaseHelper.getInstance(context).getAllEquipmentProperty(query, propertyId));
            }
        }, callback);
    }

    /** Gives the chooser list for a search text ("" lists everything). */
    private interface ChooserSource {
        ArrayAdapter<?> load(String query);
    }

    private static void showSearchChooserDialog(Context context, String title, final ChooserSource source,
                                                final callbackChooserAction callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_chooser, null);
        final EditText etSearch = (EditText) view.findViewById(R.id.etChooserSearch);
        final ListView lvItems = (ListView) view.findViewById(R.id.lvChooser);
        lvItems.setAdapter(source.load(""));

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                lvItems.setAdapter(source.load(s.toString().trim()));
            }
        });
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                dialog.dismiss();
                if (item != null) {
                    callback.execute(item);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows an image full screen, with pinch zoom. image is an http(s) address or base64 text.
     */
    public static void showImageDialog(Context context, String image) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_image);
        TouchImageView ivImage = (TouchImageView) dialog.findViewById(R.id.ivDialogImage);
        dialog.findViewById(R.id.ivDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (image != null && (image.startsWith("http://") || image.startsWith("https://"))) {
            Glide.with(context).load(image).dontAnimate().into(ivImage);
        } else {
            ivImage.setImageBitmap(decodeBase64(image));
        }
        dialog.show();
    }
}
