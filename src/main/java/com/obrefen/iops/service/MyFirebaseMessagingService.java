/*
 * Handles each incoming push message by reading a nested JSON object from its data payload and
 * branching on its type field. Feedback, request and task messages first start a download through
 * Downloads, and post a notification only when that download calls back. A revoke message either
 * sends the user to LoginActivity at once or hands that step to LogoutService until an activity is
 * visible. A version message either sends a local broadcast or rewrites saved login data and posts
 * a notification that opens LoginActivity. Types that match no branch are ignored, and a JSON
 * error in any branch stops handling of that message.
 */
package com.obrefen.iops.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obrefen.iops.R;
import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.database.Downloads;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        try {

            // The payload map is turned into text with Map.toString and parsed again. Only its
            // nested "data" object is read; if it is missing or is not an object, a JSONException
            // jumps to the catch at the end.
            JSONObject obj = new JSONObject(data.toString()).getJSONObject("data");
            String type = obj.getString("type");
            // Type matching ignores case, so "ToiletFeedback" and "toiletfeedback" both land here.
            if (type.equalsIgnoreCase("toiletFeedback")) {

                // Each getString throws JSONException when its key is absent, so a message missing
                // any of these four keys posts no notification.
                String locID = obj.getString("locationId");
                String propID = obj.getString("propertyId");
                String locName = obj.getString("locationName");
                String shortCode = obj.getString("short_code");


                // The tap intent carries the property id, location id, location name and the type
                // "toiletFeedback" as extras for LoginActivity.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("property_id", propID);
                intent.putExtra("location_name", locName);
                intent.putExtra("location_id", locID);
                intent.putExtra("type", "toiletFeedback");
                //setting the FLAGS will make sure that the the activity is not opened multiple times
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // PendingIntents that differ only in their extras count as the same one. A random
                // request code keeps each notification's extras apart; with a shared code,
                // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification that
                // is still showing.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);


                //Vibrator for notification
                final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


                // Declared final because the download callback below captures it. The text joins
                // short code and location name, so "B2" and "Lobby" show as "B2 - Lobby".
                final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.iops_logo_hr)
                        .setContentTitle("Obrefen iOPS")
                        .setContentText(shortCode + " - " + locName)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setVibrate(new long[]{1000, 500, 1000, 500, 1000})
                        .setContentIntent(pendingIntent);

                final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                //Start downloading TOILETS VERSION
                Downloads.downloadToilet(getApplicationContext(), new Function.callbackAction() {
                    // Runs only after downloadToilet reports completion, so the notification
                    // appears once the download is done. A random id adds each notification beside
                    // earlier ones instead of replacing them.
                    @Override
                    public void execute() {
                        //When download completed
                        //Notification with sound and notification
                        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
                        // The pattern alternates wait and vibrate times in ms: wait 1 s, buzz 0.5
                        // s, wait 1 s, buzz 0.5 s, wait 1 s. The repeat index -1 plays it once
                        // instead of looping.
                        vibrator.vibrate(new long[]{1000, 500, 1000, 500, 1000}, -1);
                    }
                });

            } else if (type.equalsIgnoreCase("revokeUser")) {

                Log.d("onMessageReceived: ", "revoked user");
                // Which path runs depends on whether an activity is on screen at the moment the
                // message arrives.
                if (iOPS.isActivityVisible()) {
                    NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.iops_logo_hr)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setContentTitle("Your login id has been revoked by admin")
                            .setPriority(Notification.PRIORITY_HIGH);

                    NotificationManager notification = (NotificationManager) getSystemService
                            (Context.NOTIFICATION_SERVICE);

                    // Both revoke paths use the fixed id 2345, so a later revoke notification
                    // replaces an earlier one rather than stacking.
                    notification.notify(2345, mNotifyBuilder.build());


                    String username = Function.readUsername(getApplicationContext());
                    String password = Function.readPassword(getApplicationContext());

                    // Writes back the username and password just read, with empty strings for the
                    // other two arguments. The same read-and-write sequence comes before every
                    // move to LoginActivity in this method.
                    Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");

                    Intent i = new Intent(this, LoginActivity.class);
                    // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK
                    // with it discards the existing task, so Back cannot return to screens shown
                    // before the revoke.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                } else {
                    // Bring back login activity
                    Intent logoutIntent = new Intent(this, LogoutService.class);
                    // With no activity on screen, LogoutService checks every 5 s on the main
                    // thread and does the same login-data rewrite and LoginActivity start once an
                    // activity becomes visible.
                    startService(logoutIntent);


                    // Ongoing keeps this notification from being swiped away while the logout is
                    // still pending.
                    NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.iops_logo_hr)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setOngoing(true)
                            .setContentTitle("Revoked User")
                            .setPriority(Notification.PRIORITY_HIGH);

                    NotificationManager notification = (NotificationManager) getSystemService
                            (Context.NOTIFICATION_SERVICE);

                    notification.notify(2345, mNotifyBuilder.build());

                }
            } else if (type.equalsIgnoreCase("updateOnAws")) {
                Log.d("updateOnAWS", "download all background");

                // The completion callback is empty, so nothing runs after the background download
                // finishes.
                Downloads.downloadAllBackground(getApplicationContext(), new Function.callbackAction() {
                    @Override
                    public void execute() {

                    }
                });
            } else if (type.equalsIgnoreCase("updateversion")) {
                // Read before the visibility check because every branch below uses it; a missing
                // "version" key aborts the whole message.
                String versionId = obj.getString("version");

                if (iOPS.isActivityVisible()) { // App in foreground


                    Log.d("onMessageReceived: ", "Activity visible");

                    // The broadcast goes through LocalBroadcastManager, so only receivers
                    // registered with it inside this app process get "mandatory_update".
                    Intent updateIntent = new Intent("mandatory_update");
                    updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Only results 0 to 3 are handled; 0 and 1 take the same action, and any other
                    // value does nothing.
                    int check = Function.checkVersion(this, versionId);
                    if (check == 0) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
                    } else if (check == 1) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
                    } else if (check == 2) {

                        // Results 2 and 3 differ only in that 2 marks its notification high
                        // priority. Both rewrite login data and post a notification showing the
                        // version text.
                        String username = Function.readUsername(getApplicationContext());
                        String password = Function.readPassword(getApplicationContext());

                        Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");

                        Intent loginActivityIntent = new Intent(this, LoginActivity.class);
                        loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Flags 0 lets the system hand back an existing PendingIntent with the
                        // same request code and intent unchanged. The random code makes such a
                        // match unlikely.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), loginActivityIntent, 0);


                        //Vibrator for notification
                        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        Log.d("onMessageReceived: ", "Activity not visible");

                        // Tapping the notification opens LoginActivity through pendingIntent; its
                        // text is just the received version string.
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.iops_logo_hr)
                                .setContentTitle("Obrefen iOPS")
                                .setContentText(versionId)
                                .setAutoCancel(true)
                                .setSound(soundUri)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setVibrate(new long[]{1000, 500, 1000, 500, 1000})
                                .setContentIntent(pendingIntent);

                        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // Random ids let several version notifications stand side by side.
                        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
                        vibrator.vibrate(new long[]{1000, 500, 1000, 500, 1000}, -1);

                    } else if (check == 3) {
                        String username = Function.readUsername(getApplicationContext());
                        String password = Function.readPassword(getApplicationContext());

                        Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");

                        Intent loginActivityIntent = new Intent(this, LoginActivity.class);
                        loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), loginActivityIntent, 0);


                        //Vibrator for notification
                        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        Log.d("onMessageReceived: ", "Activity not visible");

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.iops_logo_hr)
                                .setContentTitle("Obrefen iOPS")
                                .setContentText(versionId)
                                .setAutoCancel(true)
                                .setSound(soundUri)
                                .setVibrate(new long[]{1000, 500, 1000, 500, 1000})
                                .setContentIntent(pendingIntent);

                        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
                        vibrator.vibrate(new long[]{1000, 500, 1000, 500, 1000}, -1);
                    }
                } else {// App in background

                    // In the background no version check is made: every updateversion message
                    // rewrites login data and posts the notification, whatever version was sent.
                    String username = Function.readUsername(getApplicationContext());
                    String password = Function.readPassword(getApplicationContext());

                    Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");

                    Intent actIntent = new Intent(this, LoginActivity.class);
                    actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), actIntent, 0);


                    //Vibrator for notification
                    final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    Log.d("onMessageReceived: ", "Activity not visible");

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.iops_logo_hr)
                            .setContentTitle("Obrefen iOPS")
                            .setContentText(versionId)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setVibrate(new long[]{1000, 500, 1000, 500, 1000})
                            .setContentIntent(pendingIntent);

                    final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
                    vibrator.vibrate(new long[]{1000, 500, 1000, 500, 1000}, -1);
                }

            } else if (type.equalsIgnoreCase("newRequest") || type.equalsIgnoreCase("updateRequest")) {

                String request_id = obj.getString("request_id");
                // The id is read from the "property" key but passed on as the "property_id" extra,
                // with type "request".
                String property_id = obj.getString("property");
                String description = obj.getString("description");

                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("property_id", property_id);
                intent.putExtra("request_id", request_id);
                intent.putExtra("type", "request");
                //setting the FLAGS will make sure that the the activity is not opened multiple times
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The random request code keeps each request notification's extras separate, as in
                // the feedback branch.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);


                //Vibrator for notification
                final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                String message = "";
                // The fixed prefix ends in two spaces, so "Pump fault" gives "You have new request
                // Pump fault".
                if (type.equalsIgnoreCase("newRequest")) {
                    message = "You have new request  " + description;
                } else {
                    message = "You have an updated request  " + description;
                }

                final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.iops_logo_hr)
                        .setContentTitle("Obrefen iOPS")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setVibrate(new long[]{1000, 500, 1000, 500, 1000})
                        .setContentIntent(pendingIntent);

                final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Shifts the last refresh time back by 2 * 60 * 60 * 1000 = 7,200,000 ms (two
                // hours). For example, a last refresh at 2020-01-01 10:30:00 gives "2020-01-01
                // 08:30:00". The HH pattern prints hours 00-23, so midnight appears as 00.
                String s = Function.convertMilliSecondToAnyFormat(Function.readLastRefresh(getApplicationContext()) - (2 * 60 * 60 * 1000), "yyyy-MM-dd HH:mm:ss");

                //Start downloading Request and Tasks
                Downloads.downloadRequestTask(getApplicationContext(), new Function.callbackAction() {
                    // The notification and vibration fire only once downloadRequestTask calls back
                    // after downloading from start time s.
                    @Override
                    public void execute() {
                        //When download completed
                        //Notification with sound and notification
                        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
                        vibrator.vibrate(new long[]{1000, 500, 1000, 500, 1000}, -1);
                    }
                }, s);


            } else if (type.equalsIgnoreCase("newTask") || type.equalsIgnoreCase("updateTaskCreator")) {

                // The same fields as the request branch plus task_id; the type extra here is
                // "task" instead of "request".
                String request_id = obj.getString("request_id");
                String property_id = obj.getString("property");
                String description = obj.getString("description");
                String taskId = obj.getString("task_id");

                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("property_id", property_id);
                intent.putExtra("request_id", request_id);
                intent.putExtra("task_id", taskId);
                intent.putExtra("type", "task");
                //setting the FLAGS will make sure that the the activity is not opened multiple times
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);


                //Vibrator for notification
                final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                String message = "";
                if (type.equalsIgnoreCase("newTask")) {
                    message = "You have new task  " + description;
                } else {
                    message = "You have an updated task  " + description;
                }

                final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.iops_logo_hr)
                        .setContentTitle("Obrefen iOPS")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setVibrate(new long[]{1000, 500, 1000, 500, 1000})
                        .setContentIntent(pendingIntent);

                final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Computed the same way as in the request branch, so task messages download from
                // the same start time a request message would.
                String s = Function.convertMilliSecondToAnyFormat(Function.readLastRefresh(getApplicationContext()) - (2 * 60 * 60 * 1000), "yyyy-MM-dd HH:mm:ss");

                //Start downloading Request and Tasks
                Downloads.downloadRequestTask(getApplicationContext(), new Function.callbackAction() {
                    // Runs after the download completes, as in the request branch; newTask and
                    // updateTaskCreator differ only in the message text.
                    @Override
                    public void execute() {
                        //When download completed
                        //Notification with sound and notification
                        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
                        vibrator.vibrate(new long[]{1000, 500, 1000, 500, 1000}, -1);
                    }
                }, s);
            }

        } catch (JSONException e) {
            // Only JSON errors are caught here; they are printed and the message is dropped
            // without a notification. Other exceptions leave the method.
            e.printStackTrace();
        }


    }

}
