package com.obrefen.iops.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.obrefen.iops.entity.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP calls, sent through the one Volley queue of VolleySingleton. Replies and errors
 * are delivered on the main thread. Requests are never retried automatically: the callers' error
 * handlers re-authenticate and send again themselves. Nothing here touches the UI, because these
 * calls also run from job threads and the push service.
 */
public class RequestTemplate {

    /**
     * "NoTimeout": long enough for slow server work such as creating a PDF.
     */
    private static final int TIMEOUT_MS = 120000;

    public interface ServiceCallback {
        void execute(JSONObject obj);
    }

    public interface ErrorCallback {
        void execute();
    }

    /**
     * GETs a JSON object. The reply goes to callback; any failure (401/403 from an expired token,
     * another HTTP error, no connection, an unparsable body) goes to error, which may be null.
     */
    public static void GETJSONRequestNoTimeout(final Context context, String url,
                                               final ServiceCallback callback, final ErrorCallback error) {
        sendJson(context, Request.Method.GET, url, null, callback, error);
    }

    /**
     * POSTs a JSON object and reads a JSON object back. The reply goes to callback (never null);
     * any failure goes to error, which may be null.
     */
    public static void POSTJSONRequestNoTimeout(final Context context, String url, JSONObject body,
                                                final ServiceCallback callback, final ErrorCallback error) {
        sendJson(context, Request.Method.POST, url, body, callback, error);
    }

    /** Sends a JSON request with the auth header; replies go to callback, failures to error. */
    private static void sendJson(final Context context, int method, String url, JSONObject body,
                                 final ServiceCallback callback, final ErrorCallback error) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            callback.execute(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (error != null) {
                    error.execute();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders(context);
            }
        };
        if (method == Request.Method.GET) {
            request.setShouldCache(false);
        }
        send(context, request);
    }

    /**
     * Posts the OAuth token request as a form (params) and hands the parsed JSON reply to
     * callback. A failed request or a reply that is not a JSON object runs onError, which may be
     * null.
     */
    public static void OAuth(Context context, String url, final Map<String, String> params,
                             final ServiceCallback callback, final Function.callbackAction onError) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (onError != null) {
                                onError.execute();
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.execute(obj);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (onError != null) {
                    onError.execute();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        send(context, request);
    }

    private static <T> void send(Context context, Request<T> request) {
        RetryPolicy noRetry = new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(noRetry);
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * "Authorization: Bearer <access token>". The token is the part of the stored tokens before
     * "###", or the in-memory copy when none is stored. No header without a token.
     */
    private static Map<String, String> authHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        String token = null;
        String tokens = Function.readTokens(context.getApplicationContext());
        if (!TextUtils.isEmpty(tokens)) {
            token = tokens.split("###")[0];
        }
        if (TextUtils.isEmpty(token)) {
            token = User.getUser().getAccess_token();
        }
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
