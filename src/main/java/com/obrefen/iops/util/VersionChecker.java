package com.obrefen.iops.util;

import android.os.AsyncTask;

import com.obrefen.iops.iOPS;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the latest published version of the app from its store page. Run with
 * execute().get(); the result is a dotted version such as "1.11.8", or null on any failure.
 */
public class VersionChecker extends AsyncTask<String, Void, String> {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?hl=en&id=";

    /** The version as the store page has shown it: in a softwareVersion element or a data array. */
    private static final Pattern VERSION = Pattern.compile(
            "itemprop=\"softwareVersion\">\\s*(\\d+(?:\\.\\d+)+)\\s*<|\\[\\[\\[\"(\\d+(?:\\.\\d+)+)\"\\]\\]");

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(STORE_PAGE + iOPS.getInstance().getPackageName());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    page.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            Matcher m = VERSION.matcher(page);
            if (m.find()) {
                return m.group(1) != null ? m.group(1) : m.group(2);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
