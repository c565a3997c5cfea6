/*
 * Syncs an Android client with a REST backend: it gets and refreshes OAuth tokens, pulls resource
 * lists into the local DatabaseHelper, and posts updates whose echoed records are written back
 * locally. Token state lives in storage reached through Function.readTokens and writeTokens as one
 * "access###refresh" string, and the access token is also set on the User singleton. Most fetch
 * and update methods give the RequestTemplate helper an error callback that calls getAccessToken
 * and then re-runs the same method with the same arguments. A few instead get a token before
 * sending and pass their caller's error callback straight to the helper. Date-time strings in
 * responses are turned into numbers in place by fromDateTimeToTimestamp or fromTimeToTimestamp
 * before insertion.
 */
package com.obrefen.iops.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Contact;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.util.RequestTemplate.ErrorCallback;
import com.obrefen.iops.util.RequestTemplate.ServiceCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.obrefen.iops.util.RequestTemplate.GETJSONRequestNoTimeout;
import static com.obrefen.iops.util.RequestTemplate.OAuth;
import static com.obrefen.iops.util.RequestTemplate.POSTJSONRequestNoTimeout;

/**
 * Holds only static members. Apart from the two timestamp converters, every method returns void,
 * so results reach callers only through the ServiceCallback they pass in.
 */
public class Engine {

    /**
     * Shared Gson instance. login replaces it with a new Gson before every parse, and no other
     * method in this class reads it.
     */
    static Gson gson;

    /**
     * Entry point for authentication. With no stored tokens it runs a password-grant request;
     * otherwise it hands off to refreshToken. The callback runs only after a token pair has been
     * stored, which is why the retry paths elsewhere chain their re-invocation onto it.
     */
    public static void getAccessToken(Context context, ServiceCallback callback) {

        // The OAuth endpoint is the base URL resource followed by the OAuth path resource. Only
        // spaces are percent-encoded, so "a b" becomes "a%20b" while other reserved characters
        // pass through unchanged.
        String serviceURL = context.getString(R.string.BASE_URL) + context.getString(R.string.OAUTH_URL);
        serviceURL = serviceURL.replace(" ", "%20");

        // Form parameters for the resource-owner password grant, built from app string resources
        // rather than from the signed-in user's credentials.
        HashMap<String, String> params = new HashMap<>();
        params.put("username", context.getString(R.string.OAUTH_USERNAME));
        params.put("password", context.getString(R.string.OAUTH_PASSWORD));
        params.put("grant_type", "password");
        params.put("client_id", context.getString(R.string.client_id));
        params.put("client_secret", context.getString(R.string.client_secret));

        /*
         * If the device has no stored tokens yet, request a new one from the API;
         * otherwise refresh the stored token.
         */
        String tokens = Function.readTokens(context.getApplicationContext());
        // An empty or null stored value means no pair was saved yet, or a failed refresh cleared
        // it. refreshToken writes an empty string before calling back here, and that is what sends
        // its retry into the password grant instead of looping through refresh again.
        if(TextUtils.isEmpty(tokens)){
            // The last argument is null, so no error callback is supplied for this grant request.
            OAuth(context, serviceURL, params, new ServiceCallback() {
                @Override
                public void execute(JSONObject obj) {
                    try {
                        // Extract Access Token
                        if (obj.has("access_token")) {
                            // Tokens are stored as one string: the access token, then "###", then
                            // the refresh token, e.g. "abc" and "def" give "abc###def".
                            // refreshToken later splits on that marker and takes element 1, so the
                            // order and the separator must stay matched.
                            String tokens = obj.getString("access_token") + "###" + obj.getString("refresh_token");
                            Function.writeTokens(context.getApplicationContext(), tokens);
                            // The in-memory User singleton also gets the access token, so code
                            // that reads User sees the new value without reading storage.
                            User.getUser().setAccess_token(obj.getString("access_token"));
                            if (callback != null) {
                                callback.execute(obj);
                            }
                        } else {
                            // A response without access_token only shows a toast. Nothing is
                            // stored and the callback does not run, so a retry chained onto this
                            // call does not happen.
                            Toast.makeText(context, "Username/Password wrong", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException ex) {
                        // A JSON error here, such as access_token present but refresh_token
                        // missing, is only printed. getString throws before writeTokens, so
                        // nothing is stored and the callback is skipped.
                        ex.printStackTrace();
                    }

                }
            }, null);
        }else{
            // Stored tokens exist, so a refresh is tried first. If the refresh is rejected,
            // refreshToken comes back to this method with storage cleared.
            refreshToken(context, callback);
        }
    }

    /**
     * Trades the stored refresh token for a new pair. Both failure routes, a response without
     * access_token and the request helper's error callback, clear storage and call getAccessToken.
     * That method then finds storage empty and runs the password grant, so a rejected refresh
     * costs one extra round trip before the caller's callback runs.
     */
    public static void refreshToken(Context context, ServiceCallback callback) {

        String serviceURL = context.getString(R.string.BASE_URL) + context.getString(R.string.OAUTH_URL);
        serviceURL = serviceURL.replace(" ", "%20");

        HashMap<String, String> params = new HashMap<>();
        // Precondition: storage holds the "access###refresh" form written by getAccessToken,
        // separator included. split("###")[1] takes the part after the separator, e.g. "abc###def"
        // gives "def".
        params.put("refresh_token", Function.readTokens(context.getApplicationContext()).split("###")[1]);
        params.put("grant_type", "refresh_token");
        params.put("client_id", context.getString(R.string.client_id));
        params.put("client_secret", context.getString(R.string.client_secret));

        OAuth(context, serviceURL, params, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                try {
                    // Extract Access Token
                    if (obj.has("access_token")) {
                        // Same storage format as in getAccessToken. Here the in-memory token is
                        // set before storage is written, but both happen before the callback runs.
                        String tokens = obj.getString("access_token") + "###" + obj.getString("refresh_token");
                        User.getUser().setAccess_token(obj.getString("access_token"));
                        Function.writeTokens(context.getApplicationContext(), tokens);
                        if (callback != null) {
                            callback.execute(obj);
                        }

                    } else {
                        // Clearing storage first is required. getAccessToken decides by whether
                        // storage is empty, and without this write it would call refreshToken
                        // again with the same rejected refresh token.
                        Function.writeTokens(context.getApplicationContext(), "");
                        getAccessToken(context, callback);
                    }
                } catch (JSONException ex) {
                    // A malformed success body is only printed. Storage is left as it was and the
                    // callback does not run.
                    ex.printStackTrace();
                }

            }
        }, new Function.callbackAction() {
            // Error path from the request helper: the same recovery as a response without
            // access_token, first clearing storage and then asking for a fresh password grant.
            @Override
            public void execute() {
                Function.writeTokens(context.getApplicationContext(), "");
                getAccessToken(context, callback);
            }
        });
    }

    /**
     * Logs the user in at the login endpoint with the device ID. On a response with data it
     * records the contact on User, saves credentials according to isRemember, stores the contact
     * row, then runs the callback. A response with error shows an alert and skips the callback.
     * The error callback gets a token and repeats the whole login with the same arguments.
     */
    public static void login(final Context context, final String deviceId, final ServiceCallback callback, final String username, final String password, final boolean isRemember) {
        String serviceURL = context.getString(R.string.BASE_URL) + context.getString(R.string.LOGIN_URL);

        // Unlike the fetch methods, this sends a JSON body built from the map rather than encoding
        // values in the URL path.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("device_id", deviceId);
        //If last username  is different from current username
        String lastUsername = Function.readUsername(context.getApplicationContext());
        if(!username.equalsIgnoreCase(lastUsername)){
            params.put("username_delete", lastUsername);
            params.put("device_id_delete", deviceId);
        }
        POSTJSONRequestNoTimeout(context, serviceURL, new JSONObject(params), new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if (obj.has("data")) {
                    // A new Gson instance is created on every successful login and kept in the
                    // static field.
                    gson = new Gson();
                    try {
                        // The Contact is built from the full serialized data object, before the
                        // checklist keys are removed further down.
                        Contact c = gson.fromJson(obj.getJSONObject("data").toString(), Contact.class);
                        User.getUser().setContact(c);
                        // With isRemember the username and password are stored. Otherwise both are
                        // written as empty strings, while the contact's name and ID are still
                        // stored.
                        if(isRemember){
                            Function.writeUsernamePassword(context.getApplicationContext(), username, c.getName() , password, c.getId());
                        }else{
                            Function.writeUsernamePassword(context.getApplicationContext(), "", c.getName() , "", c.getId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Second pass over the same response. getJSONObject returns the nested
                        // object held by obj, so the removals below also strip
                        // accessible_checklist and accessible_daily_checklist from the obj later
                        // handed to the callback.
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        JSONObject data = obj.getJSONObject("data");
                        // The two checklist keys are dropped before insertContactFromJSON receives
                        // the object. has only runs the remove when the key exists.
                        if (data.has("accessible_checklist")) {
                            data.remove("accessible_checklist");
                        }
                        if (data.has("accessible_daily_checklist")) {
                            data.remove("accessible_daily_checklist");
                        }
                        // This call passes one JSONObject. getContact and getDailyContact pass a
                        // JSONArray to a method of the same name.
                        db.insertContactFromJSON(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The callback runs even if either parse above failed, since both failures are
                    // only printed.
                    if (callback != null) {
                        callback.execute(obj);
                    }
                } else if (obj.has("error")) {
                    Function.showAlert(context, context.getString(R.string.error_login_title), context.getString(R.string.error_incorrect_usernameoremail));
                }
            }
        }, new ErrorCallback() {
            // Request-helper error: get or refresh a token, then repeat login with the same
            // arguments. The cycle repeats for as long as the error callback keeps firing.
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        login(context, deviceId, callback, username, password, isRemember);
                    }
                });
            }
        });
    }

    /**
     * Fetches properties for the stored ID and passes the data array to insertPropertyFromJSON.
     * typeRequest is appended directly after the ID with no separator, so it must carry its own
     * leading character. Example: ID "7" and typeRequest "/x" give the property path followed by
     * "/7/x". The callback always runs with whatever object arrived, including null or a body
     * without data.
     */
    public static void getProperty(final Context context, final ServiceCallback callback, final String typeRequest) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.PROPERTY)+ "/"
                +Function.readID(context.getApplicationContext()) + typeRequest;
        // Only spaces are encoded. The stored ID and typeRequest otherwise go into the URL exactly
        // as they are.
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                // The null check guards only the database write; the callback below still receives
                // null.
                if(obj != null){
                    if(obj.has("data")){
                        try {

                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray props = obj.getJSONArray("data");
                            // Property rows need no time conversion, so the raw data array goes
                            // straight to the database.
                            db.insertPropertyFromJSON(props);

                        } catch (JSONException e) {
                            // A missing or non-array data value is only printed; the callback
                            // still runs.
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                // The retry pattern shared by the fetch methods. getAccessToken either refreshes
                // or re-requests a token, and its success callback re-runs this method with the
                // same context, callback and suffix. The caller's callback therefore fires once
                // for each attempt whose response arrives.
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getProperty(context, callback, typeRequest);
                    }
                });
            }
        });
    }

    /**
     * Fetches checklists for the stored ID, converts five date-time fields to numbers and stores
     * them. Conversion happens in place on the array inside obj, so the callback sees numeric
     * values in those fields instead of the original strings.
     */
    public static void getChecklist(final Context context, final ServiceCallback callback, final String typeRequest) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.CHECKLIST)+ "/"
                +Function.readID(context.getApplicationContext()) + typeRequest;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            // Every element must contain all five keys. fromDateTimeToTimestamp
                            // calls getString for each one, and the first missing key stops
                            // conversion there, leaving the later fields and elements as strings.
                            String timefield[] = {"target_date", "created", "expected_date", "signed_off_date", "last_updated_datetime"};
                            // The cast holds because fromDateTimeToTimestamp returns the same
                            // JSONArray it was given.
                            JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                            // updateChecklistData and both sign-off uploads store their echoed
                            // checklist with this same field list, so stored checklist rows keep
                            // one format.
                            db.insertChecklistFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }

        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getChecklist(context, callback, typeRequest);
                    }
                });
            }
        });

    }

    /**
     * Same fetch, convert and store flow as getChecklist, for checklist items; only actual_date
     * and action_date are converted. updateChecklistItemData stores its echoed items with the same
     * two fields.
     */
    public static void getChecklistItem(final Context context, final ServiceCallback callback, final String typeRequest) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.CHECKLISTITEM)+ "/"
                +Function.readID(context.getApplicationContext()) + typeRequest;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            // An item missing actual_date or action_date ends conversion at that
                            // point, and the partly converted array is still inserted.
                            String timefield[] = {"actual_date", "action_date"};
                            JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                            db.insertChecklistItemFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getChecklistItem(context, callback, typeRequest);
                    }
                });
            }
        });

    }

    /**
     * Fetches equipment for the stored ID and stores the data array unchanged, with no date
     * conversion. The callback runs whether or not the insert succeeded.
     */
    public static void getEquipment(final Context context, final ServiceCallback callback, final String typeRequest) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.EQUIPMENT)+ "/"
                +Function.readID(context.getApplicationContext()) + typeRequest;

        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray json = obj.getJSONArray("data");

                            db.insertEquipmentFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getEquipment(context, callback, typeRequest);
                    }
                });
            }
        });

    }

    /**
     * Fetches leases and stores the data array unchanged. As with the other fetches, typeRequest
     * is joined directly after the ID.
     */
    public static void getLeases(final Context context, final ServiceCallback callback, final String typeRequest) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.LEASES)+ "/"
                +Function.readID(context.getApplicationContext()) + typeRequest;

        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray json = obj.getJSONArray("data");
                            db.insertLeasesFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getLeases(context, callback, typeRequest);
                    }
                });
            }
        });

    }

    /**
     * Fetches lease units and converts target_fit_out_date and target_hand_over_date before
     * storing. An element lacking either key stops conversion there, and the partly converted
     * array is still inserted.
     */
    public static void getLeaseUnit(final Context context, final ServiceCallback callback, final String typeRequest) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.LEASEUNIT)+ "/"
                +Function.readID(context.getApplicationContext()) + typeRequest;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            String timefield[] = {"target_fit_out_date","target_hand_over_date"};
                            JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                            db.insertLeaseUnitFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getLeaseUnit(context, callback, typeRequest);
                    }
                });
            }
        });

    }

    /**
     * Fetches levels and converts floor_plan_date on each element before insertLevelFromJSON.
     */
    public static void getLevel(final Context context, final ServiceCallback callback, final String typeRequest) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.LEVEL)+ "/"
                +Function.readID(context.getApplicationContext()) + typeRequest;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            String timefield[] = {"floor_plan_date"};
                            JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                            db.insertLevelFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getLevel(context, callback, typeRequest);
                    }
                });
            }
        });

    }

    /**
     * Fetches units with lastRefresh appended directly after the ID, and stores the data array as
     * received.
     */
    public static void getUnit(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.UNIT)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray json = obj.getJSONArray("data");
                            db.insertUnitFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getUnit(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches locations into insertLocationFromJSON, the same method getToiletData uses for its
     * location array.
     */
    public static void getLocation(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.LOCATION)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray json = obj.getJSONArray("data");
                            db.insertLocationFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getLocation(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches toilet data for the stored ID from a path built from the TOILET and LOCATION
     * resources. The body is read as three arrays, location, options and feedback, rather than one
     * data key. resolveToiletFeedback calls this after each resolve to reload local rows.
     */
    public static void getToiletData(final Context context, final ServiceCallback callback) {

        // No suffix is appended here, unlike the methods that take typeRequest or lastRefresh.
        String serviceURL = context.getString(R.string.BASE_URL) + context.getString(R.string.TOILET) + "/"  + context.getString(R.string.LOCATION)+ "/"
                +Function.readID(context.getApplicationContext());
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    // The three inserts share one try block and run in order. If options is
                    // missing, location rows are already stored but options and feedback are not,
                    // and the callback still runs.
                    try {
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        JSONArray location = obj.getJSONArray("location");
                        db.insertLocationFromJSON(location);

                        JSONArray feedback_option = obj.getJSONArray("options");
                        db.insertFeedbackOptionFromJson(feedback_option);

                        JSONArray feedback = obj.getJSONArray("feedback");
                        db.insertFeedbackFromJSON(feedback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getToiletData(context, callback);
                    }
                });
            }
        });

    }

    /**
     * Fetches mobile modules for the stored ID plus lastRefresh and stores the data array
     * unchanged.
     */
    public static void getMobileModule(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.MOBILEMODULE)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray json = obj.getJSONArray("data");
                            db.insertMobileModuleFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getMobileModule(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches translations for the stored ID plus lastRefresh and stores the data array unchanged.
     */
    public static void getTranslation(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.TRANSLATIONS)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray json = obj.getJSONArray("data");
                            db.insertTranslationFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getTranslation(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches remarks, converts action_date and stores them with insertRemarksToDB, the same
     * method getDailyRemarks and getReqTaskRemarks use.
     */
    public static void getRemarks(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.REMARKS)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            String timefield[] = {"action_date"};
                            JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                            db.insertRemarksToDB(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getRemarks(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches contacts from the CONTACT path alone, with no stored-ID segment or suffix, and
     * stores the data array.
     */
    public static void getContact(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.CONTACT);
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray json = obj.getJSONArray("data");
                            db.insertContactFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getContact(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches system alerts for the stored ID and converts three date-time fields before storing.
     * No suffix is appended.
     */
    public static void getAlertData(final Context context, final ServiceCallback callback) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.SYSTEMALERT)+ "/"
                +Function.readID(context.getApplicationContext());
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            // Each alert element must carry all three keys. The first missing one
                            // ends conversion for that element and for every later one.
                            String timefield[] = {"last_triggered_datetime", "start_datetime", "end_datetime"};
                            JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                            db.insertSystemAlertFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getAlertData(context, callback);
                    }
                });
            }
        });

    }

    /**
     * Posts one alert's status and trigger details to the SYSTEMALERT path. The response goes to
     * the callback with no local database write in this method.
     */
    public static void updateAlertData(final Context context, final ServiceCallback callback,
                                       final String alertID, final String status,
                                       final String propertyID, final String lastBy, final Long lastDateTime) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.SYSTEMALERT);
        serviceURL = serviceURL.replace(" ", "%20");

        JSONObject params = new JSONObject();
        try {
            params.put("alert_id", alertID);
            params.put("status", status);
            // The Long trigger time is formatted into "yyyy-MM-dd HH:mm:ss" text by
            // Function.convertMilliSecondToAnyFormatAPI. Responses go the other way through
            // fromDateTimeToTimestamp.
            params.put("last_triggered_datetime", Function.convertMilliSecondToAnyFormatAPI(lastDateTime, "yyyy-MM-dd HH:mm:ss"));
            params.put("last_triggered_by", lastBy);
            params.put("property_id", propertyID);
        } catch (JSONException e) {
            // A failed put is only printed, and whatever params already holds is still sent below.
            e.printStackTrace();
        }

        POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                // The error path gets a token and resends the same values, including the same
                // formatted trigger time.
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        updateAlertData(context, callback, alertID, status, propertyID, lastBy, lastDateTime);
                    }
                });
            }
        });

    }

    /**
     * Posts one checklist item update wrapped as a one-element data array. It then stores the
     * echoed items with actual_date and action_date converted, the same fields getChecklistItem
     * converts.
     */
    public static void updateChecklistItemData(final Context context, final ServiceCallback callback,
                                               final String id, final String status,
                                               final String remark, final String picID,
                                               final Long actionDateMillis,
                                               final String number,
                                               final String conditions) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.CHECKLISTITEM);
        serviceURL = serviceURL.replace(" ", "%20");

        JSONObject params = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("status", status);
            // The conditions parameter is sent under the key condition, and number under number.
            object.put("action_date", Function.convertMilliSecondToAnyFormatAPI(actionDateMillis, "yyyy-MM-dd HH:mm:ss"));
            object.put("remark", remark);
            object.put("pic_id", picID);
            object.put("condition", conditions);
            object.put("number", number);
            // The body is always a data array, even for one item, e.g.
            // {"data":[{"id":…,"status":…}]}.
            JSONArray array = new JSONArray();
            array.put(object);
            params.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                try {
                    // This callback reads obj directly, and the stored rows come from the echoed
                    // data array, not from the values that were sent.
                    if (obj.has("data")) {
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        String timefield[] = {"actual_date", "action_date"};
                        JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                        db.insertChecklistItemFromJSON(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        updateChecklistItemData(context, callback, id, status, remark, picID,
                                actionDateMillis, number, conditions);
                    }
                });
            }
        });

    }

    /**
     * Posts a checklist's sign-off and contact details as a one-element data array. It stores the
     * echoed checklist with the same five fields converted as getChecklist. The error path resends
     * all 26 values after getting a token.
     */
    public static void updateChecklistData(final Context context, final ServiceCallback callback,
                                           final String id, final String status,
                                           final Long signedOffDateMillis,
                                           final String percentageCompleted,
                                           final String authPersonName,
                                           final String authPersonNRIC,
                                           final String authPersonTitle,
                                           final String authPersonEmail,
                                           final String authPersonPhone,
                                           final String picName,
                                           final String picNRIC,
                                           final String picTitle,
                                           final String picEmail,
                                           final String picPhone,
                                           final String authPerson2Name,
                                           final String authPerson2NRIC,
                                           final String authPerson2Title,
                                           final String authPerson2Email,
                                           final String authPerson2Phone,
                                           final String pic2Name,
                                           final String pic2NRIC,
                                           final String pic2Title,
                                           final String pic2Email,
                                           final String pic2Phone,
                                           final String lastUpdatedBy,
                                           final Long lastUpdatedDateTimeMillis) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.CHECKLIST);
        serviceURL = serviceURL.replace(" ", "%20");

        JSONObject params = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("status", status);
            // Both Long inputs go through the API formatter; the other values are strings sent as
            // given.
            object.put("signed_off_date", Function.convertMilliSecondToAnyFormatAPI(signedOffDateMillis, "yyyy-MM-dd HH:mm:ss"));
            object.put("percentage_completed", percentageCompleted);
            object.put("authorised_person_name", authPersonName);
            object.put("authorised_person_title", authPersonTitle);
            object.put("authorised_person_email", authPersonEmail);
            object.put("authorised_person_phone", authPersonPhone);
            object.put("authorised_person_nric", authPersonNRIC);
            object.put("pic_name", picName);
            object.put("pic_title", picTitle);
            object.put("pic_email", picEmail);
            object.put("pic_phone", picPhone);
            object.put("pic_nric", picNRIC);
            // The second authorised person and second person in charge use different key shapes
            // from the first. Title parameters go to *_position keys, and the second person in
            // charge uses person_in_charge_2_* instead of pic_2_*.
            object.put("authorised_person_2_name", authPerson2Name);
            object.put("authorised_person_2_phone", authPerson2Phone);
            object.put("authorised_person_2_position", authPerson2Title);
            object.put("authorised_person_2_email", authPerson2Email);
            object.put("authorised_person_2_nric", authPerson2NRIC);

            object.put("person_in_charge_2_name", pic2Name);
            object.put("person_in_charge_2_phone", pic2Phone);
            object.put("person_in_charge_2_position", pic2Title);
            object.put("person_in_charge_2_email", pic2Email);
            object.put("person_in_charge_2_nric", pic2NRIC);

            object.put("last_updated_by", lastUpdatedBy);
            object.put("last_updated_datetime", Function.convertMilliSecondToAnyFormatAPI(lastUpdatedDateTimeMillis, "yyyy-MM-dd HH:mm:ss"));
            JSONArray array = new JSONArray();
            array.put(object);
            params.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                try {
                    // Conversion mutates the data array inside obj, so the callback sees the
                    // numeric date fields too.
                    if (obj.has("data")) {
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        String timefield[] = {"target_date", "created", "expected_date", "signed_off_date", "last_updated_datetime"};
                        JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                        db.insertChecklistFromJSON(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        updateChecklistData(context, callback, id, status, signedOffDateMillis,
                                percentageCompleted, authPersonName, authPersonNRIC, authPersonTitle,
                                authPersonEmail, authPersonPhone, picName, picNRIC, picTitle,
                                picEmail, picPhone, authPerson2Name, authPerson2NRIC, authPerson2Title,
                                authPerson2Email, authPerson2Phone, pic2Name, pic2NRIC, pic2Title, pic2Email, pic2Phone,
                                lastUpdatedBy, lastUpdatedDateTimeMillis
                        );
                    }
                });
            }
        });

    }

    /**
     * Uploads checklist sign-off images and the company stamp to the CHECKLISTIMAGE path. Image
     * values are Objects put into the JSON as given, so a caller can pass a string or
     * JSONObject.NULL. The first element of the response data array is converted and stored as the
     * updated checklist.
     */
    public static void updateChecklistSignOffImage(final Context context, final ServiceCallback callback,
                                                   final String id, final Long lastUpdatedDateTimeMillis,
                                                   final Object authPersonSignature,
                                                   final Object companyStamp,
                                                   final Object picSignature,
                                                   final Object authPerson2Signature,
                                                   final Object pic2Signature) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.CHECKLISTIMAGE);
        serviceURL = serviceURL.replace(" ", "%20");

        // params is assigned only inside the try, and the return in the catch means no request
        // goes out with a half-built body, unlike the update methods above.
        JSONObject params;
        try {
            params = new JSONObject();
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("last_updated_datetime", Function.convertMilliSecondToAnyFormatAPI(lastUpdatedDateTimeMillis, "yyyy-MM-dd HH:mm:ss"));
            object.put("authorised_person_signature_img", authPersonSignature);

            object.put("authorised_person_2_signature_image", authPerson2Signature);
            // pic2Signature is sent under a key ending in _image_url, while the other images use
            // _img or _image.
            object.put("person_in_charge_2_signature_image_url", pic2Signature);
            object.put("pic_signature_img", picSignature);
            object.put("company_stamp_img", companyStamp);

            JSONArray array = new JSONArray();
            array.put(object);
            params.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                try {
                    if (obj.has("data")) {
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        String timefield[] = {"target_date", "created", "expected_date", "signed_off_date", "last_updated_datetime"};
                        // Only element 0 of the echoed data array is stored.
                        // fromDateTimeToTimestamp takes its single-object branch for it, so a
                        // negative converted value is stored as 0.
                        JSONObject json = (JSONObject) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data").get(0), timefield);
                        // insertChecklistFromJSON is called with a JSONObject here and with a
                        // JSONArray in getChecklist.
                        db.insertChecklistFromJSON(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        updateChecklistSignOffImage(context, callback, id, lastUpdatedDateTimeMillis,
                                authPersonSignature, companyStamp, picSignature,
                                authPerson2Signature, pic2Signature);
                    }
                });
            }
        });

    }

    /**
     * Variant of updateChecklistSignOffImage for three images. The images for the second
     * authorised person and the second person in charge are sent as explicit JSON nulls, so those
     * keys are present with null values instead of being absent.
     */
    public static void updateChecklistSignOffImageHandover(final Context context, final ServiceCallback callback,
                                                           final String id, final Long lastUpdatedDateTimeMillis,
                                                           final String authPersonSignature,
                                                           final String companyStamp,
                                                           final String picSignature) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.CHECKLISTIMAGE);
        serviceURL = serviceURL.replace(" ", "%20");

        JSONObject params;
        try {
            params = new JSONObject();
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("last_updated_datetime", Function.convertMilliSecondToAnyFormatAPI(lastUpdatedDateTimeMillis, "yyyy-MM-dd HH:mm:ss"));
            object.put("authorised_person_signature_img", authPersonSignature);

            // JSONObject.NULL keeps the key in the body with a null value; putting a Java null
            // would remove the key instead.
            object.put("authorised_person_2_signature_image", JSONObject.NULL);
            object.put("person_in_charge_2_signature_image_url", JSONObject.NULL);
            object.put("pic_signature_img", picSignature);
            object.put("company_stamp_img", companyStamp);

            JSONArray array = new JSONArray();
            array.put(object);
            params.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                try {
                    if (obj.has("data")) {
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        String timefield[] = {"target_date", "created", "expected_date", "signed_off_date", "last_updated_datetime"};
                        JSONObject json = (JSONObject) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data").get(0), timefield);
                        db.insertChecklistFromJSON(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        updateChecklistSignOffImageHandover(context, callback, id, lastUpdatedDateTimeMillis,
                                authPersonSignature, companyStamp, picSignature);
                    }
                });
            }
        });

    }

    /**
     * Asks the PDF service to build a checklist document. It gets a token first on every call
     * instead of retrying on error, and err is passed straight to the request helper, so failures
     * go to the caller without a retry. On a success status it stores the checklist's PDF URL and
     * update time.
     */
    public static void createPDF(final Context context, final ServiceCallback callback, final String checklistId,
                                 final String propertyName, final String type, final String unitNumber,
                                 final String picID, final String mmName, final ErrorCallback err) {

        getAccessToken(context, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                // The PDF endpoint resource is used as is, without BASE_URL in front.
                String serviceURL = context.getString(R.string.PDF_DOWNLOAD);
                serviceURL = serviceURL.replace(" ", "%20");

                JSONObject params = new JSONObject();
                try {
                    params.put("property_name", propertyName);
                    params.put("checklist_id", checklistId);
                    params.put("type", type);
                    params.put("unit_number", unitNumber);
                    params.put("pic_id", picID);
                    params.put("module_name", mmName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        try {
                            // status is compared ignoring case, so "Success" and "SUCCESS" both
                            // count. A body without status skips the update, but the callback
                            // still runs.
                            if (obj.has("status") && obj.getString("status").equalsIgnoreCase("success")) {
                                DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                                // last_updated_datetime is converted with
                                // Function.convertStringToSecond and stored as its decimal string,
                                // e.g. a returned 42 becomes "42". Negative results are not
                                // clamped here.
                                db.updateChecklistPDF(checklistId, obj.getString("pdf_url"), String.valueOf(Function.convertStringToSecond(obj.getString("last_updated_datetime"))));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.execute(obj);
                        }
                    }
                }, err);
            }
        });
    }

    /**
     * Posts one remark, with an optional image, tied to whichever of the checklist item, daily
     * checklist item, request or task IDs are non-empty. Empty IDs are sent as explicit nulls. On
     * success, the image value the server returns is passed to updateImageRemarks together with
     * awsId.
     */
    public static void insertRemarks(final Context context, final ServiceCallback callback,
                                     final String awsId, final String checklistItemID,
                                     final String dailyChecklistItemID,
                                     final String requestID,
                                     final String taskID,
                                     final String picID,
                                     final Long actionDateMillis,
                                     final String remarks, final String type, final String image,
                                     final String object_id, final String object_type) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.REMARKS);
        serviceURL = serviceURL.replace(" ", "%20");

        JSONObject params;
        try {
            params = new JSONObject();
            // TextUtils.isEmpty treats null and "" alike, so both give a JSON null under the key,
            // never an empty string or a missing key.
            if (TextUtils.isEmpty(checklistItemID)) {
                params.put("checklist_item_id", JSONObject.NULL);
            } else {
                params.put("checklist_item_id", checklistItemID);
            }
            if (TextUtils.isEmpty(dailyChecklistItemID)) {
                params.put("daily_checklist_item_id", JSONObject.NULL);
            } else {
                params.put("daily_checklist_item_id", dailyChecklistItemID);
            }
            if (TextUtils.isEmpty(requestID)) {
                params.put("request_id", JSONObject.NULL);
            } else {
                params.put("request_id", requestID);
            }
            if (TextUtils.isEmpty(taskID)) {
                params.put("task_id", JSONObject.NULL);
            } else {
                params.put("task_id", taskID);
            }

            params.put("pic_id", picID);
            params.put("aws_id", awsId);
            params.put("remarks", remarks);
            // actionDateMillis is a Long and goes through the API formatter like in the other
            // update methods.
            params.put("action_date", Function.convertMilliSecondToAnyFormatAPI(actionDateMillis, "yyyy-MM-dd HH:mm:ss"));
            params.put("type", type);
            // The image follows the same rule as the IDs: text when non-empty, an explicit null
            // otherwise.
            if (!TextUtils.isEmpty(image)) {
                params.put("image_img", image);
            } else {
                params.put("image_img", JSONObject.NULL);
            }
            params.put("object_id", object_id);
            params.put("object_type", object_type);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here means no request is sent if building the body fails.
            return;
        }
        // The whole body is logged, including the image value when one is present.
        Log.d("remarks: ", params.toString());
        POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                try {
                    // getString throws if status is missing. The catch prints the error, the
                    // callback still runs, and no local image update happens.
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        if (obj.has("image_img")) {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            // awsId picks the local remark row, and image_img from the response is
                            // what updateImageRemarks receives for it.
                            db.updateImageRemarks(awsId, obj.getString("image_img"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        insertRemarks(context, callback, awsId, checklistItemID, dailyChecklistItemID,
                                requestID, taskID, picID, actionDateMillis, remarks, type, image, object_id, object_type);
                    }
                });
            }
        });

    }

    /**
     * Fetches daily checklists and converts six fields. The field here is last_update_datetime,
     * while regular checklists use last_updated_datetime.
     */
    public static void getDailyChecklist(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.DAILYCHECKLIST)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            // Each element must carry all six keys, including start_date and
                            // end_date, or conversion stops at the first missing one.
                            String timefield[] = {"target_date", "expected_date", "signed_off_date", "last_update_datetime", "start_date", "end_date"};
                            JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                            db.insertDailyChecklistFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getDailyChecklist(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches daily checklist items and converts actual_datetime and last_update_datetime, the
     * same two fields updateDailyChecklistItemData converts on its echoed item.
     */
    public static void getDailyChecklistItem(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.DAILYCHECKLISTITEM)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            String timefield[] = {"actual_datetime", "last_update_datetime"};
                            JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                            db.insertDailyChecklistItemFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getDailyChecklistItem(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches assigned shifts. from_time and to_time go through fromTimeToTimestamp and
     * Function.convertTimeStringToSecond instead of the date-time converter.
     */
    public static void getDailyAssignedShift(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.DAILYASSIGNEDSHIFT)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            String timefield[] = {"from_time", "to_time"};
                            JSONArray json = (JSONArray) Engine.fromTimeToTimestamp(obj.getJSONArray("data"), timefield);
                            db.insertAssignedShiftFromJSON(json);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getDailyAssignedShift(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches daily remarks, converts action_date and stores them through insertRemarksToDB,
     * sharing that store with getRemarks.
     */
    public static void getDailyRemarks(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.DAILYREMARKS)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            String timefield[] = {"action_date"};
                            JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                            db.insertRemarksToDB(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getDailyRemarks(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches daily contacts for the stored ID plus lastRefresh and stores them with the same
     * insertContactFromJSON that getContact uses.
     */
    public static void getDailyContact(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.DAILYCONTACT)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray json = obj.getJSONArray("data");
                            db.insertContactFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getDailyContact(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches permission sets for the stored ID plus lastRefresh and stores the data array
     * unchanged.
     */
    public static void getPermissionSet(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.PERMISSIONSET)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray json = obj.getJSONArray("data");
                            db.insertPermissionSetFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getPermissionSet(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Posts a resolution for one feedback option at a location, then reloads all toilet data
     * through getToiletData. The callback gets that reloaded object, not the resolve response. The
     * callback is invoked with no null check, so callers must supply one.
     */
    public static void resolveToiletFeedback(final Context context, final String locationID,
                                             final String feedbackOptionId, final String resolvedByID, final long resolvedDateTime,
                                             final ServiceCallback callback) {

        String serviceURL = context.getString(R.string.BASE_URL) + context.getString(R.string.TOILET)+"/resolve";
        serviceURL = serviceURL.replace(" ", "%20");

        JSONObject params = new JSONObject();
        try {
            params.put("location_id", locationID);
            params.put("feedback_option_id", feedbackOptionId);
            params.put("resolved_by_id", resolvedByID);
            // resolvedDateTime is a primitive long and uses
            // Function.convertMilliSecondToAnyFormat, not the API variant the checklist updates
            // use.
            params.put("resolved_datetime", Function.convertMilliSecondToAnyFormat(resolvedDateTime, "yyyy-MM-dd HH:mm:ss"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                // A null resolve response ends here: no reload and no callback.
                if(obj != null){
                    Engine.getToiletData(context, new ServiceCallback() {
                        @Override
                        public void execute(JSONObject obj) {
                            // The callback fires only if the reload returned a body; a null reload
                            // leaves the caller with no callback.
                            if (obj != null) {
                                callback.execute(obj);
                            }
                        }
                    });
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        resolveToiletFeedback(context, locationID, feedbackOptionId, resolvedByID,
                                resolvedDateTime, callback);
                    }
                });
            }
        });

    }

    /**
     * Posts a daily checklist's status as a flat object, not wrapped in a data array. It stores
     * the echoed data object with four fields converted.
     */
    public static void updateDailyChecklistData(final Context context, final ServiceCallback callback,
                                                final String awsId, final String status,
                                                final String lastUpdatedBy,
                                                final Long lastUpdateDatetime) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.DAILYCHECKLIST);
        serviceURL = serviceURL.replace(" ", "%20");

        JSONObject params = new JSONObject();
        try {
            params.put("id", awsId);
            params.put("status", status);
            params.put("last_update_datetime", Function.convertMilliSecondToAnyFormatAPI(lastUpdateDatetime, "yyyy-MM-dd HH:mm:ss"));
            params.put("last_updated_by", lastUpdatedBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                try {
                    if (obj.has("data")) {
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        String timefield[] = {"target_date", "expected_date", "signed_off_date", "last_update_datetime"};
                        // The response data is a single object here, so fromDateTimeToTimestamp
                        // takes its single-object branch and negative results become 0.
                        JSONObject json = (JSONObject) Engine.fromDateTimeToTimestamp(obj.getJSONObject("data"), timefield);
                        db.insertDailyChecklistFromJSON(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        updateDailyChecklistData(context, callback, awsId, status,
                                lastUpdatedBy, lastUpdateDatetime);
                    }
                });
            }
        });
    }

    /**
     * Posts one daily checklist item's status, update time and person in charge as a flat object.
     * It stores the echoed item with the same two fields getDailyChecklistItem converts.
     */
    public static void updateDailyChecklistItemData(final Context context, final ServiceCallback callback,
                                                    final String awsId, final String status,
                                                    final Long lastUpdateDatetime,
                                                    final String picID) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.DAILYCHECKLISTITEM);
        serviceURL = serviceURL.replace(" ", "%20");

        JSONObject params = new JSONObject();
        try {
            params.put("id", awsId);
            params.put("status", status);
            params.put("last_update_datetime", Function.convertMilliSecondToAnyFormatAPI(lastUpdateDatetime, "yyyy-MM-dd HH:mm:ss"));
            params.put("pic_id", picID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                try {
                    if (obj.has("data")) {
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        String timefield[] = {"actual_datetime", "last_update_datetime"};
                        JSONObject json = (JSONObject) Engine.fromDateTimeToTimestamp(obj.getJSONObject("data"), timefield);
                        db.insertDailyChecklistItemFromJSON(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        updateDailyChecklistItemData(context, callback, awsId, status, lastUpdateDatetime, picID);
                    }
                });
            }
        });

    }

    /**
     * Fetches open, closed and completed requests for the stored ID. The body holds three arrays,
     * request, closed_request and completed_request, and each is converted with the same four
     * fields and inserted in that order.
     */
    public static void getRequest(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.REQUEST)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    // There is no data-key check in this method, and all three steps share one
                    // try. If closed_request is missing, request rows are already stored, but
                    // completed_request is skipped as well.
                    try {
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        String timefield[] = {"datetime_closed", "datetime_opened", "last_update_datetime", "requested_completion_date"};
                        JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("request"), timefield);
                        db.insertRequestFromJSON(json);
                        JSONArray closedRequests = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("closed_request"), timefield);
                        db.insertRequestFromJSON(closedRequests);
                        JSONArray completedRequests = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("completed_request"), timefield);
                        db.insertRequestFromJSON(completedRequests);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getRequest(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches tasks for the stored ID and converts four date fields, the same list the task create
     * and update methods use for their echoed task.
     */
    public static void getTask(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.TASK)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        // The URL is logged before spaces are encoded.
        Log.d("url", serviceURL);
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            String timefield[] = {"due_date", "estimated_completion", "reminder_date", "last_update_datetime"};
                            JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("data"), timefield);
                            db.insertTaskFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getTask(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches remarks for requests and tasks as two arrays, request and task. It converts
     * action_date in both, then stores request remarks before task remarks.
     */
    public static void getReqTaskRemarks(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.REQTASKREMARKS)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    try {
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        String timefield[] = {"action_date"};
                        JSONArray requestRemarks = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("request"), timefield);
                        // Both conversions happen before either insert, so a missing task array
                        // means neither set is stored.
                        JSONArray taskRemarks = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("task"), timefield);
                        db.insertRemarksToDB(requestRemarks);
                        db.insertRemarksToDB(taskRemarks);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getReqTaskRemarks(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches accounts. lastRefresh is appended directly to the ACCOUNT path, with no stored-ID
     * segment and no slash.
     */
    public static void getAccount(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.ACCOUNT)+ lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray json = obj.getJSONArray("data");
                            db.insertAccountFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getAccount(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Fetches mobile key-value entries. As in getAccount, the URL is the resource path plus
     * lastRefresh, with no stored ID.
     */
    public static void getMobileKeyvalue(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.MOBILEKEYVALUE)+ lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if(obj != null){
                    if(obj.has("data")){
                        try {
                            DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                            JSONArray json = obj.getJSONArray("data");
                            db.insertMobileKeyvalueFromJSON(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.execute(obj);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getMobileKeyvalue(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Creates an ad-hoc request. A token is fetched first, and the body includes only non-empty
     * fields. A response without data, or any request error, goes to callbackError with no retry.
     * On success the echoed request is converted and stored before the callback runs.
     */
    public static void createNewRequest(final Context context, final ServiceCallback callback,
                                        final ErrorCallback callbackError, final String contactID,
                                        final String location, final String equipment, final String tenant,
                                        final String description, final String requestType,
                                        final String department, final String property,
                                        final String reason, final String PIC, final String remarks) {

        getAccessToken(context, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                String serviceURL = context.getString(R.string.BASE_URL)
                        + context.getString(R.string.REQUEST);
                serviceURL = serviceURL.replace(" ", "%20");

                JSONObject params = new JSONObject();
                try {
                    // contactID fills both contact_id and requested_by; an empty contactID leaves
                    // out both keys.
                    if (!TextUtils.isEmpty(contactID)) {
                        params.put("contact_id", contactID);
                        params.put("requested_by", contactID);
                    }
                    if (!TextUtils.isEmpty(location)) {
                        params.put("location", location);
                    }
                    if (!TextUtils.isEmpty(equipment)) {
                        params.put("equipment", equipment);
                    }
                    if (!TextUtils.isEmpty(tenant)) {
                        params.put("tenant", tenant);
                    }

                    if (!TextUtils.isEmpty(description)) {
                        params.put("description", description);
                    }

                    if (!TextUtils.isEmpty(requestType)) {
                        params.put("request_type", requestType);
                    }
                    // type is always "Ad-hoc", whatever the other fields hold.
                    params.put("type", "Ad-hoc");
                    if (!TextUtils.isEmpty(department)) {
                        params.put("dept_in_charge", department);
                    }

                    if (!TextUtils.isEmpty(property)) {
                        params.put("property", property);
                    }
                    if (!TextUtils.isEmpty(reason)) {
                        params.put("reason", reason);
                    }

                    if (!TextUtils.isEmpty(PIC)) {
                        params.put("person_in_charge", PIC);
                    }
                    if (!TextUtils.isEmpty(remarks)) {
                        params.put("action_remarks", remarks);
                    }

                    // datetime_opened is the device's current time, taken when the token callback
                    // runs rather than when this method was called.
                    params.put("datetime_opened", Function.convertMilliSecondToAnyFormat(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
                    Log.i("sending", params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("New Request: ", params.toString());

                POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        Log.i("iOPS", obj.toString());
                        // success becomes true only after the insert returns. A response lacking
                        // data, or whose data is not an object, goes to callbackError instead of
                        // callback.
                        boolean success = false;
                        try {
                            if (obj.has("data")) {
                                DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                                String timefield[] = {"datetime_closed", "datetime_opened", "last_update_datetime", "requested_completion_date"};
                                JSONObject json = (JSONObject) Engine.fromDateTimeToTimestamp(obj.getJSONObject("data"), timefield);
                                db.insertRequestFromJSON(json);
                                success = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (success) {
                            if (callback != null) {
                                callback.execute(obj);
                            }
                        } else {
                            // callbackError may be null. It is also handed to the request helper
                            // below, so the caller can receive it both for request errors and for
                            // bodies without data.
                            if (callbackError != null)
                                callbackError.execute();
                        }
                    }
                }, callbackError);
            }
        });

    }

    /**
     * Updates a request's description and status as the requester, with contactID recorded as both
     * contact and last updater. It follows createNewRequest's token-first pattern and stores the
     * echoed request with the same four fields converted.
     */
    public static void updateRequestRequester(final Context context, final ServiceCallback callback,
                                              final ErrorCallback callbackError, final String contactID,
                                              final String requestID, final String description,
                                              final String last_update_datetime, final String status) {

        getAccessToken(context, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                String serviceURL = context.getString(R.string.BASE_URL)
                        + context.getString(R.string.UPDATEREQUESTER);
                serviceURL = serviceURL.replace(" ", "%20");

                JSONObject params = new JSONObject();
                try {
                    params.put("contact_id", contactID);
                    params.put("last_updated_by", contactID);
                    params.put("request_id", requestID);
                    params.put("description", description);
                    params.put("status", status);
                    // last_update_datetime arrives as a String and is parsed with Long.valueOf, so
                    // it must be a decimal number such as "1500", not a formatted date.
                    params.put("last_update_datetime", Function.convertMilliSecondToAnyFormat(Long.valueOf(last_update_datetime), "yyyy-MM-dd HH:mm:ss"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        Log.i("iOPS", obj.toString());
                        boolean success = false;
                        try {
                            if (obj.has("data")) {
                                DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                                String timefield[] = {"datetime_closed", "datetime_opened", "last_update_datetime", "requested_completion_date"};
                                JSONObject json = (JSONObject) Engine.fromDateTimeToTimestamp(obj.getJSONObject("data"), timefield);
                                db.insertRequestFromJSON(json);
                                success = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (success) {
                            if (callback != null) {
                                callback.execute(obj);
                            }
                        } else {
                            if (callbackError != null)
                                callbackError.execute();
                        }
                    }
                }, callbackError);
            }
        });

    }

    /**
     * Updates a request as its person in charge. The new person in charge, action remarks and
     * status are sent with contactID as last updater, and results are handled as in
     * updateRequestRequester.
     */
    public static void updateRequestPIC(final Context context, final ServiceCallback callback,
                                        final ErrorCallback callbackError, final String contactID,
                                        final String requestID, final String person_in_charge,
                                        final String last_update_datetime, final String action_remarks,
                                        final String status) {

        getAccessToken(context, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                String serviceURL = context.getString(R.string.BASE_URL)
                        + context.getString(R.string.UPDATEPIC);
                serviceURL = serviceURL.replace(" ", "%20");

                JSONObject params = new JSONObject();
                try {
                    params.put("contact_id", contactID);
                    params.put("last_updated_by", contactID);
                    params.put("request_id", requestID);

                    params.put("person_in_charge", person_in_charge);
                    params.put("action_remarks", action_remarks);
                    params.put("status", status);
                    // Same decimal-string precondition as in updateRequestRequester.
                    params.put("last_update_datetime", Function.convertMilliSecondToAnyFormat(Long.valueOf(last_update_datetime), "yyyy-MM-dd HH:mm:ss"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        Log.i("iOPS", obj.toString());
                        boolean success = false;
                        try {
                            if (obj.has("data")) {
                                DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                                String timefield[] = {"datetime_closed", "datetime_opened", "last_update_datetime", "requested_completion_date"};
                                JSONObject json = (JSONObject) Engine.fromDateTimeToTimestamp(obj.getJSONObject("data"), timefield);
                                db.insertRequestFromJSON(json);
                                success = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (success) {
                            if (callback != null) {
                                callback.execute(obj);
                            }
                        } else {
                            if (callbackError != null)
                                callbackError.execute();
                        }
                    }
                }, callbackError);
            }
        });

    }

    /**
     * Creates a task linked to a request. Only non-empty fields are sent, and the PIC argument
     * goes out under the key name. The echoed task is converted with the task date fields and
     * stored before callback; otherwise callbackError runs.
     */
    public static void createNewTask(final Context context, final ServiceCallback callback,
                                     final ErrorCallback callbackError, final String contactID,
                                     final String requestId, final String description,
                                     final String subject, final String instructions, final String PIC,
                                     final String due_date, final String property) {

        getAccessToken(context, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                String serviceURL = context.getString(R.string.BASE_URL)
                        + context.getString(R.string.TASK);
                serviceURL = serviceURL.replace(" ", "%20");

                JSONObject params = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(contactID)) {
                        params.put("contact_id", contactID);
                        params.put("created_by", contactID);
                    }
                    if (!TextUtils.isEmpty(requestId)) {
                        params.put("request_id", requestId);
                    }
                    if (!TextUtils.isEmpty(description)) {
                        params.put("description", description);
                    }

                    if (!TextUtils.isEmpty(subject)) {
                        params.put("subject", subject);
                    }
                    if (!TextUtils.isEmpty(instructions)) {
                        params.put("instructions", instructions);
                    }
                    if (!TextUtils.isEmpty(PIC)) {
                        params.put("name", PIC);
                    }

                    if (!TextUtils.isEmpty(property)) {
                        params.put("property", property);
                    }
                    // due_date must be a decimal string. It is sent with both date and time, while
                    // updateTaskCreator sends its due date as a date only.
                    if (!TextUtils.isEmpty(due_date)) {
                        params.put("due_date", Function.convertMilliSecondToAnyFormat(Long.valueOf(due_date), "yyyy-MM-dd HH:mm:ss"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        Log.i("iOPS", obj.toString());
                        boolean success = false;
                        try {
                            if (obj.has("data")) {
                                DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                                String timefield[] = {"due_date", "estimated_completion", "reminder_date", "last_update_datetime"};
                                JSONObject json = (JSONObject) Engine.fromDateTimeToTimestamp(obj.getJSONObject("data"), timefield);
                                db.insertTaskFromJSON(json);
                                success = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (success) {
                            if (callback != null) {
                                callback.execute(obj);
                            }
                        } else {
                            if (callbackError != null)
                                callbackError.execute();
                        }
                    }
                }, callbackError);
            }
        });

    }

    /**
     * Updates a task as its creator. Every field is sent with no emptiness checks, and both
     * dueDate and lastUpdateDatetime are parsed with Long.valueOf, so both must be decimal
     * strings.
     */
    public static void updateTaskCreator(final Context context, final ServiceCallback callback,
                                         final ErrorCallback callbackError, final String contactID,
                                         final String taskId, final String PIC,
                                         final String dueDate, final String status, final String description,
                                         final String instruction, final String lastUpdateDatetime) {

        getAccessToken(context, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                String serviceURL = context.getString(R.string.BASE_URL)
                        + context.getString(R.string.UPDATETASK);
                serviceURL = serviceURL.replace(" ", "%20");

                JSONObject params = new JSONObject();

                try {
                    params.put("contact_id", contactID);
                    params.put("last_updated_by", contactID);
                    params.put("task_id", taskId);
                    params.put("name", PIC);
                    params.put("status", status);

                    params.put("description", description);
                    params.put("instructions", instruction);
                    params.put("last_update_datetime", Function.convertMilliSecondToAnyFormat(Long.valueOf(lastUpdateDatetime), "yyyy-MM-dd HH:mm:ss"));
                    // The due date is formatted as "yyyy-MM-dd" only, dropping the time of day,
                    // unlike in createNewTask.
                    params.put("due_date", Function.convertMilliSecondToAnyFormat(Long.valueOf(dueDate), "yyyy-MM-dd"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i("submitData: ", params.toString());
                POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        boolean success = false;
                        try {
                            if (obj.has("data")) {
                                DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                                String timefield[] = {"due_date", "estimated_completion", "reminder_date", "last_update_datetime"};
                                JSONObject json = (JSONObject) Engine.fromDateTimeToTimestamp(obj.getJSONObject("data"), timefield);
                                db.insertTaskFromJSON(json);
                                success = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (success) {
                            if (callback != null) {
                                callback.execute(obj);
                            }
                        } else {
                            if (callbackError != null)
                                callbackError.execute();
                        }
                    }
                }, callbackError);
            }
        });
    }

    /**
     * Updates a task as its person in charge, with action remarks and status. Unlike the other
     * token-first methods, the POST is issued inside the try that builds the body, so a failed put
     * means no request is sent at all.
     */
    public static void UpdateTaskPic(final Context context,
                                     final ServiceCallback callback, final ErrorCallback errorCallback,
                                     final String contactId, final String taskID, final String lastUpdateTime,
                                     final String actionRemarks, final String status) {
        getAccessToken(context, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                String serviceURL = context.getString(R.string.BASE_URL)
                        + context.getString(R.string.UPDATETASKPIC);
                serviceURL = serviceURL.replace(" ", "%20");

                JSONObject params = new JSONObject();
                try {
                    params.put("contact_id", contactId);
                    params.put("last_updated_by", contactId);
                    params.put("task_id", taskID);

                    params.put("action_remarks", actionRemarks);
                    params.put("last_update_datetime", Function.convertMilliSecondToAnyFormat(Long.valueOf(lastUpdateTime), "yyyy-MM-dd HH:mm:ss"));
                    params.put("status", status);
                    POSTJSONRequestNoTimeout(context, serviceURL, params, new ServiceCallback() {
                        @Override
                        public void execute(JSONObject obj) {
                            Log.i("iOPS", obj.toString());
                            boolean success = false;
                            try {
                                if (obj.has("data")) {
                                    DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                                    String timefield[] = {"due_date", "estimated_completion", "reminder_date", "last_update_datetime"};
                                    JSONObject json = (JSONObject) Engine.fromDateTimeToTimestamp(obj.getJSONObject("data"), timefield);
                                    db.insertTaskFromJSON(json);
                                    success = true;
                                }
                                // The choice of callback sits inside the try, so a JSONException
                                // thrown earlier in this block skips both callback and
                                // errorCallback.
                                if (success) {
                                    if (callback != null) {
                                        callback.execute(obj);
                                    }
                                } else {
                                    if (errorCallback != null)
                                        errorCallback.execute();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, errorCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches teams and team members. Each array is optional and converted with its own field
     * list. The callback runs inside the try after both inserts, so a JSONException from either
     * block skips the callback.
     */
    public static void getTeamAndMemberRequest(final Context context, final ServiceCallback callback, final String lastRefresh) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.REQTEAM)+ "/"
                +Function.readID(context.getApplicationContext()) + lastRefresh;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                try {
                    if (obj.has("team")) {
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        String timefield[] = {"created_at", "updated_at"};
                        JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("team"), timefield);
                        db.insertTeamFromJSON(json);
                    }
                    if (obj.has("team_member")) {
                        DatabaseHelper db = DatabaseHelper.getInstance(context.getApplicationContext());
                        // Team members are also converted on start_date, which the team list does
                        // not include.
                        String timefield[] = {"start_date", "created_at", "updated_at"};
                        JSONArray json = (JSONArray) Engine.fromDateTimeToTimestamp(obj.getJSONArray("team_member"), timefield);
                        db.insertTeamMemberFromJSON(json);
                    }
                    if (callback != null) {
                        callback.execute(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getTeamAndMemberRequest(context, callback, lastRefresh);
                    }
                });
            }
        });

    }

    /**
     * Searches archived requests by appending query after a slash, with only spaces in the query
     * encoded. Nothing is stored locally, and the callback is skipped when the response is null,
     * unlike the fetch methods above.
     */
    public static void getRequestArchive(final Context context, final String query, final ServiceCallback callback) {

        String serviceURL = context.getString(R.string.BASE_URL)
                + context.getString(R.string.REQSEARCH)
                + "/" + query;
        serviceURL = serviceURL.replace(" ", "%20");
        GETJSONRequestNoTimeout(context, serviceURL, new ServiceCallback() {
            @Override
            public void execute(JSONObject obj) {
                if (obj != null) {
                    if (callback != null) {
                        callback.execute(obj);
                    }
                }
            }
        }, new ErrorCallback() {
            @Override
            public void execute() {
                getAccessToken(context, new ServiceCallback() {
                    @Override
                    public void execute(JSONObject obj) {
                        getRequestArchive(context, query, callback);
                    }
                });
            }
        });

    }

    /**
     * Converts the named date-time string fields to the Long returned by
     * Function.convertStringToSecond, in place, and returns the same object. A JSONArray is
     * treated as an array of objects; anything else is cast to JSONObject. Only the single-object
     * branch replaces a negative result with 0. Example: if convertStringToSecond gives -1 for a
     * field, a lone object stores 0, but the same element inside an array keeps -1.
     */
    public static Object fromDateTimeToTimestamp(Object o, String[] timefield) {
        try {
            if (o instanceof JSONArray) {
                JSONArray arr = (JSONArray) o;

                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject jo = arr.getJSONObject(i);
                    for (int j = 0; j < timefield.length; ++j) {
                        // getString throws if the key is absent. The single catch at the bottom
                        // then ends the whole loop, so earlier elements stay converted, later ones
                        // keep their strings, and the partly converted array is returned.
                        String getdate = jo.getString(timefield[j]);
                        if (getdate != null) {
                            // The field is removed and put back at the same key with the numeric
                            // value. The element is looked up again by index, but it is the same
                            // object as jo.
                            arr.getJSONObject(i).remove(timefield[j]);
                            arr.getJSONObject(i).put(timefield[j], Function.convertStringToSecond(getdate));
                        }
                    }
                }
                // arr is the same reference as o; callers depend on getting that reference back so
                // they can cast it.
                o = arr;
            } else {
                JSONObject obj = (JSONObject) o;
                for (int j = 0; j < timefield.length; ++j) {
                    String getdate = obj.getString(timefield[j]);
                    if (getdate != null) {
                        obj.remove(timefield[j]);
                        // Despite the variable name, this is whatever convertStringToSecond
                        // returns; only its sign is checked.
                        Long millis = Function.convertStringToSecond(getdate);
                        // Negative results become 0, e.g. -5 becomes 0 and 30 stays 30.
                        if (millis < 0) {
                            millis = new Long(0);
                        }
                        obj.put(timefield[j], millis);

                    }
                }
                o = obj;
            }
        } catch (JSONException e) {
            // Errors are only printed, and the input is returned as far as it got converted, so
            // callers cannot tell whether every field was converted.
            e.printStackTrace();
        }

        return o;
    }

    /**
     * Same in-place structure as fromDateTimeToTimestamp, but using
     * Function.convertTimeStringToSecond. In this class only getDailyAssignedShift calls it, and
     * again only the single-object branch clamps negatives to 0.
     */
    static Object fromTimeToTimestamp(Object o, String[] timefield) {
        try {
            if (o instanceof JSONArray) {
                JSONArray arr = (JSONArray) o;

                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject jo = arr.getJSONObject(i);
                    for (int j = 0; j < timefield.length; ++j) {
                        // A missing field ends conversion for that element and for every later
                        // one, as in the date-time converter.
                        String getdate = jo.getString(timefield[j]);
                        if (getdate != null) {
                            arr.getJSONObject(i).remove(timefield[j]);
                            arr.getJSONObject(i).put(timefield[j], Function.convertTimeStringToSecond(getdate));
                        }
                    }
                }
                o = arr;
            } else {
                JSONObject obj = (JSONObject) o;
                for (int j = 0; j < timefield.length; ++j) {
                    String getdate = obj.getString(timefield[j]);
                    if (getdate != null) {
                        obj.remove(timefield[j]);
                        Long millis = Function.convertTimeStringToSecond(getdate);
                        if (millis < 0) {
                            millis = new Long(0);
                        }
                        obj.put(timefield[j], millis);

                    }
                }
                o = obj;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o;
    }

}
