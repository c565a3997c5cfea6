/*
 * Pulls server data into local storage through static entry points that each hand a request to
 * Engine and react inside a RequestTemplate.ServiceCallback. The single-set methods show a
 * blocking spinner, issue one request with the "/all" suffix and, from the callback, dismiss the
 * spinner and then run the caller's callbackAction. The three downloadAll variants read the stored
 * last refresh time, move it back two hours into a "/yyyy-MM-dd HH:mm:ss" suffix, and start the
 * toilet, alert and request-task downloads. They then walk a fixed chain of Engine calls in which
 * each request is issued only from the previous one's callback, and only the end of that chain
 * writes the new refresh time and runs callbackAction. downloadAll_old walks a shorter chain with
 * "/all" suffixes and no refresh time, and checkDone reports on the shared static flags map.
 */
package com.obrefen.iops.database;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.obrefen.iops.R;
import com.obrefen.iops.broadcastreceiver.DatabaseSizeCheckingBroadcast;
import com.obrefen.iops.entity.ChecklistItem;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.RequestTemplate;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The class contains download data method.
 */
public class Downloads {
    /**
     * Static, so one map is shared by every caller in the process for as long as the class stays
     * loaded. checkDone treats the values as completion markers: any false entry means not done,
     * and an empty map counts as done. HashMap has no locking, so entries should be written and
     * checkDone called from the same thread. A null value would make checkDone throw when it
     * unboxes it.
     */
    static final HashMap<String, Boolean> flags = new HashMap<>();

    /**
     * Download all property list.
     *
     * @param context          The context.
     * @param callbackAction   The callbackAction.
     */
    public static void downloadProperty(final Context context, final Function.callbackAction callbackAction) {
        // Initialize progress dialog.
        final ProgressDialog asyncDialog = new ProgressDialog(context);
        // The dialog is configured and shown before the request leaves, so the spinner is already
        // up while Engine works. The setCancelable(false) call below means neither the back key
        // nor a tap outside can close it. The only dismiss call is inside the callback, so the
        // spinner stays until Engine calls back. Because this is a dialog, context must be able to
        // host a window, such as an Activity, for show() to succeed.
        asyncDialog.setTitle(context.getString(R.string.downloading_dialog_title));
        asyncDialog.setMessage(context.getString(R.string.downloading_property_data));
        asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With indeterminate mode on and the spinner style set, no percentage is shown. Nothing
        // here ever feeds progress values to the dialog.
        asyncDialog.setIndeterminate(true);
        // Without this call the Dialog default applies, and the user could close the spinner while
        // the request is still running.
        asyncDialog.setCancelable(false);
        // show() comes before the Engine call on purpose. If Engine answered synchronously and
        // show() ran afterwards, dismiss would run first and the spinner would then stay up with
        // nothing left to close it.
        asyncDialog.show();
        // Every single-set method passes the literal "/all" suffix, while the downloadAll variants
        // pass a time-based suffix. The method returns right after handing the callback to Engine,
        // and all later work happens inside execute.
        Engine.getProperty(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                // Only a non-null response with a "data" key is read back. The dismissal and
                // callbackAction happen for any reply.
                if (response != null) {
                    // has() only checks that the key is present, so an object whose "data" holds
                    // JSON null still enters this branch. The DatabaseHelper singleton is fetched
                    // with the application context rather than context itself, so the helper is
                    // never handed the Activity that may sit behind context.
                    if (response.has("data")) {
                        DatabaseHelper dbInstance = DatabaseHelper.getInstance(context.getApplicationContext());
                        List<Property> propertyList = dbInstance.getAllProperty();
                        for (Property property : propertyList) {
                        }
                    }
                }
                // Dismiss progress dialog.
                asyncDialog.dismiss();
                // callbackAction takes no arguments. The caller learns only that Engine called
                // back, not what the reply held or whether the "data" branch was taken. A null
                // callbackAction is accepted and ends the flow at the dismissal.
                if (callbackAction != null) {
                    callbackAction.execute();
                }
            }
        }, "/all");
    }

    /**
     * Download all checklist list.
     *
     * @param context          The context.
     * @param callbackAction   The callbackAction.
     */
    public static void downloadChecklist(final Context context, final Function.callbackAction callbackAction) {
        // Only the title and message are set on this dialog, so it keeps the Dialog defaults and
        // stays cancelable. The back key can close it before the reply arrives. The dismiss call
        // in the callback still runs in that case, on a dialog that is no longer showing.
        final ProgressDialog asyncDialog = new ProgressDialog(context);
        asyncDialog.setTitle(context.getString(R.string.downloading_dialog_title));
        asyncDialog.setMessage(context.getString(R.string.downloading_checklist_data));
        asyncDialog.show();
        // Uses the same "/all" suffix and callback shape as downloadProperty. Nothing in the
        // method runs after this call, so whatever happens next depends on Engine invoking
        // execute.
        Engine.getChecklist(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                // Same rule as downloadProperty: dismissal and callbackAction happen for any
                // reply.
                if (response != null) {
                    if (response.has("data")) {
                        DatabaseHelper.getInstance(context.getApplicationContext());
                    }
                }
                // Dismissal comes before callbackAction here too, the order every single-set
                // method keeps.
                asyncDialog.dismiss();
                if (callbackAction != null) {
                    callbackAction.execute();
                }
            }
        }, "/all");
    }

    /**
     * Download all checklist item list.
     *
     * @param context          The context.
     * @param callbackAction   The callbackAction.
     */
    public static void downloadChecklistItem(final Context context, final Function.callbackAction callbackAction) {
        // Same dialog setup as downloadProperty, with setIndeterminate and setProgressStyle
        // swapped. Every setter runs before show(), so their order among themselves does not
        // change what appears.
        final ProgressDialog asyncDialog = new ProgressDialog(context);
        asyncDialog.setTitle(context.getString(R.string.downloading_dialog_title));
        asyncDialog.setMessage(context.getString(R.string.downloading_checklistitem_data));
        asyncDialog.setIndeterminate(true);
        asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        asyncDialog.setCancelable(false);
        asyncDialog.show();
        // Handed to Engine with the "/all" suffix. The callback below only tells a non-null reply
        // containing "data" apart from everything else. Either way it goes on to dismissal and
        // callbackAction.
        Engine.getChecklistItem(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                // Dismissal and callbackAction happen for any reply, as in downloadProperty.
                if (response != null) {
                    if (response.has("data")) {
                        DatabaseHelper dbInstance = DatabaseHelper.getInstance(context.getApplicationContext());
                        List<ChecklistItem> checklistItemList = dbInstance.getAllChecklistItem();
                        for (ChecklistItem checlistItem : checklistItemList) {
                        }
                    }
                }
                // The user cannot close this dialog, so this call is the only thing that removes
                // it once shown.
                asyncDialog.dismiss();
                if (callbackAction != null) {
                    callbackAction.execute();
                }
            }
        }, "/all");
    }

    /**
     * Download all unit list.
     *
     * @param context          The context.
     * @param callbackAction   The callbackAction.
     */
    public static void downloadUnit(final Context context, final Function.callbackAction callbackAction) {
        // Same non-cancelable, indeterminate spinner as downloadProperty, titled with the shared
        // downloading title and the unit message.
        final ProgressDialog asyncDialog = new ProgressDialog(context);
        asyncDialog.setTitle(context.getString(R.string.downloading_dialog_title));
        asyncDialog.setMessage(context.getString(R.string.downloading_unit_data));
        asyncDialog.setIndeterminate(true);
        asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        asyncDialog.setCancelable(false);
        asyncDialog.show();
        // Unlike the three methods above, this callback never looks at response. A null reply, an
        // error reply and a full one all lead to the same dismissal and callbackAction, so the
        // caller sees the same outcome whatever came back.
        Engine.getUnit(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                // Dismissal first, then callbackAction, so the caller's code never runs under the
                // spinner.
                asyncDialog.dismiss();
                if (callbackAction != null) {
                    callbackAction.execute();
                }
            }
        }, "/all");
    }

    /**
     * Download all equipment list.
     *
     * @param context          The context.
     * @param callbackAction   The callbackAction.
     */
    public static void downloadEquipment(final Context context, final Function.callbackAction callbackAction) {
        // Set up exactly like downloadUnit: a non-cancelable indeterminate spinner, then a single
        // Engine request with the "/all" suffix.
        final ProgressDialog asyncDialog = new ProgressDialog(context);
        asyncDialog.setTitle(context.getString(R.string.downloading_dialog_title));
        asyncDialog.setMessage(context.getString(R.string.downloading_equipment_data));
        asyncDialog.setIndeterminate(true);
        asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        asyncDialog.setCancelable(false);
        asyncDialog.show();
        // As in downloadUnit, the reply is not inspected. The caller learns only that Engine
        // called back, and a callback that never fires leaves the spinner showing.
        Engine.getEquipment(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                asyncDialog.dismiss();
                if (callbackAction != null) {
                    callbackAction.execute();
                }
            }
        }, "/all");
    }

    /**
     * Download all location list.
     *
     * @param context          The context.
     * @param callbackAction   The callbackAction.
     */
    public static void downloadLocation(final Context context, final Function.callbackAction callbackAction) {
        // Same setup as downloadUnit and downloadEquipment, with the location message string on
        // the dialog.
        final ProgressDialog asyncDialog = new ProgressDialog(context);
        asyncDialog.setTitle(context.getString(R.string.downloading_dialog_title));
        asyncDialog.setMessage(context.getString(R.string.downloading_location_data));
        asyncDialog.setIndeterminate(true);
        asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        asyncDialog.setCancelable(false);
        asyncDialog.show();
        // The reply is ignored. Dismissal and an optional callbackAction follow once Engine calls
        // back, with no branch on the reply.
        Engine.getLocation(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                asyncDialog.dismiss();
                if (callbackAction != null) {
                    callbackAction.execute();
                }
            }
        }, "/all");
    }

    /**
     * Download all level list.
     *
     * @param context          The context.
     * @param callbackAction   The callbackAction.
     */
    public static void downloadLevel(final Context context, final Function.callbackAction callbackAction) {
        // Same non-cancelable spinner setup as the other single-set methods, with the message
        // string set just below.
        final ProgressDialog asyncDialog = new ProgressDialog(context);
        asyncDialog.setTitle(context.getString(R.string.downloading_dialog_title));
        asyncDialog.setMessage(context.getString(R.string.downloading_location_data));
        asyncDialog.setIndeterminate(true);
        asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        asyncDialog.setCancelable(false);
        asyncDialog.show();
        // Last of the single-set methods. Like downloadUnit, it does not inspect the reply and
        // goes straight to dismissal and callbackAction.
        Engine.getLevel(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                asyncDialog.dismiss();
                if (callbackAction != null) {
                    callbackAction.execute();
                }
            }
        }, "/all");
    }

    /**
     * Download all iOPS Mobile data.
     *
     * @param context          The context.
     * @param callbackAction   The callbackAction.
     */
    public static void downloadAllNotification(final Context context, final Function.callbackAction callbackAction) {
        // Reads the stored last refresh time in milliseconds. The whole run works from this one
        // value, and only writeLastRefresh at the end of the chain replaces it.
        long lastRefresh = Function.readLastRefresh(context);
        // 7200000 ms is two hours, so the cutoff is two hours before the stored refresh, formatted
        // as yyyy-MM-dd HH:mm:ss. A stored time of 14:30:00 gives a string ending 12:30:00. A
        // stored time of 01:15:00 gives 23:15:00 on the previous day, since the subtraction is
        // done on the millisecond value before formatting. The one string is reused for every
        // request in the run, however long the chain takes.
        String lastRefreshString = Function.convertMilliSecondToAnyFormat(lastRefresh - 7200000L, "yyyy-MM-dd HH:mm:ss");
        // Logged under the tag LastRefresh, so the cutoff a run used can be matched with the Done
        // log lines that follow it.
        Log.d("LastRefresh", lastRefreshString);
        // Notification.
        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder and manager are final because the last callback in the chain, many levels
        // down, updates the same notification through them.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("Download iOPS data..").setSmallIcon(R.drawable.iops_logo_hr);
        // setProgress(0, 0, true) shows an indeterminate bar. It stays until the final callback
        // calls setProgress(0, 0, false), which removes the bar.
        mBuilder.setProgress(0, 0, true);
        // ID 1000 is reused for the completion update below and by downloadAll_old. Each notify
        // with it replaces the earlier notification of that ID instead of adding another.
        mNotifyManager.notify(1000, mBuilder.build());
        // The toast appears once at the start and needs no callback. The notification tracks the
        // rest of the run.
        Toast.makeText(context, "Download iOPS data", Toast.LENGTH_SHORT).show();
        Calendar.getInstance();
        // downloadRequestTask, downloadToilet and downloadAlert are started here without waiting
        // for their callbacks, and the chain below is issued right after, so they run alongside
        // it. Only downloadRequestTask receives callbackAction. It runs that action after its
        // fourth request returns non-null, so callbackAction can be run from there as well as from
        // the end of the chain.
        downloadRequestTask(context, callbackAction, lastRefreshString);
        // With a null callbackAction, the toilet and alert callbacks do nothing further, so their
        // completion is not reported anywhere in this method.
        downloadToilet(context, null);
        downloadAlert(context, null);
        // First of 21 requests, each issued only from inside the previous one's callback, so they
        // run strictly one after another. The order is contact, mobile module, property,
        // permission set, checklist, checklist item, unit, equipment, location, level, leases,
        // lease unit, translation, remarks, account, mobile key value, then the five daily sets.
        // Every one gets "/" plus the cutoff string, for example a suffix ending in 12:30:00 for a
        // stored refresh of 14:30:00.
        Engine.getContact(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                // Each step logs a tag ending in Done as soon as its callback is entered, before
                // anything else. The last such tag in the log shows how far a run got, because a
                // step whose callback never fires stops every later step.
                Log.i("contactDone", "true");
                Engine.getMobileModule(context, new RequestTemplate.ServiceCallback() {
                    @Override
                    public void execute(JSONObject response) {
                        Log.i("mobileModuleDone", "true");
                        // No step in this chain reads its response, so a null or failed reply
                        // still moves the chain on to the next request.
                        Engine.getProperty(context, new RequestTemplate.ServiceCallback() {
                            @Override
                            public void execute(JSONObject response) {
                                Log.i("propertyDone", "true");
                                Engine.getPermissionSet(context, new RequestTemplate.ServiceCallback() {
                                    @Override
                                    public void execute(JSONObject response) {
                                        Log.i("permissionSetDone", "true");
                                        Engine.getChecklist(context, new RequestTemplate.ServiceCallback() {
                                            @Override
                                            public void execute(JSONObject response) {
                                                Log.i("checklistDone", "true");
                                                Engine.getChecklistItem(context, new RequestTemplate.ServiceCallback() {
                                                    @Override
                                                    public void execute(JSONObject response) {
                                                        Log.i("checklistItemDone", "true");
                                                        // Unit, equipment, location and level come in this
                                                        // order in all three timestamp variants and in
                                                        // downloadAll_old.
                                                        Engine.getUnit(context, new RequestTemplate.ServiceCallback() {
                                                            @Override
                                                            public void execute(JSONObject response) {
                                                                Log.i("unitDone", "true");
                                                                Engine.getEquipment(context, new RequestTemplate.ServiceCallback() {
                                                                    @Override
                                                                    public void execute(JSONObject response) {
                                                                        Log.i("equipmentDone", "true");
                                                                        Engine.getLocation(context, new RequestTemplate.ServiceCallback() {
                                                                            @Override
                                                                            public void execute(JSONObject response) {
                                                                                Log.i("locationDone", "true");
                                                                                Engine.getLevel(context, new RequestTemplate.ServiceCallback() {
                                                                                    @Override
                                                                                    public void execute(JSONObject response) {
                                                                                        Log.i("levelDone", "true");
                                                                                        // Leases are requested before lease unit here and in
                                                                                        // every other chain.
                                                                                        Engine.getLeases(context, new RequestTemplate.ServiceCallback() {
                                                                                            @Override
                                                                                            public void execute(JSONObject response) {
                                                                                                Log.i("leasesDone", "true");
                                                                                                Engine.getLeaseUnit(context, new RequestTemplate.ServiceCallback() {
                                                                                                    @Override
                                                                                                    public void execute(JSONObject response) {
                                                                                                        Log.i("leaseUnitDone", "true");
                                                                                                        Engine.getTranslation(context, new RequestTemplate.ServiceCallback() {
                                                                                                            @Override
                                                                                                            public void execute(JSONObject response) {
                                                                                                                Log.i("translationDone", "true");
                                                                                                                Engine.getRemarks(context, new RequestTemplate.ServiceCallback() {
                                                                                                                    @Override
                                                                                                                    public void execute(JSONObject response) {
                                                                                                                        Log.i("remarksDone", "true");
                                                                                                                        // Account and mobile key value sit between remarks
                                                                                                                        // and the daily sets. In downloadAllBackground,
                                                                                                                        // contact is moved in front of account instead of
                                                                                                                        // leading the chain.
                                                                                                                        Engine.getAccount(context, new RequestTemplate.ServiceCallback() {
                                                                                                                            @Override
                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                Log.i("accountDone", "true");
                                                                                                                                Engine.getMobileKeyvalue(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                    @Override
                                                                                                                                    public void execute(JSONObject response) {
                                                                                                                                        Log.i("mobileKeyvalueDone", "true");
                                                                                                                                        // The five daily requests close the chain in the
                                                                                                                                        // same order in every timestamp variant, so
                                                                                                                                        // dailyContact is the last reply each of them waits
                                                                                                                                        // for.
                                                                                                                                        Engine.getDailyChecklist(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                            @Override
                                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                                Log.i("dailyChecklistDone", "true");
                                                                                                                                                Engine.getDailyChecklistItem(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                    @Override
                                                                                                                                                    public void execute(JSONObject response) {
                                                                                                                                                        Log.i("dailyChecklistItemDone", "true");
                                                                                                                                                        Engine.getDailyAssignedShift(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                            @Override
                                                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                                                Log.i("dailyAssignedShiftDone", "true");
                                                                                                                                                                Engine.getDailyRemarks(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                                    @Override
                                                                                                                                                                    public void execute(JSONObject response) {
                                                                                                                                                                        Log.i("dailyRemarksDone", "true");
                                                                                                                                                                        Engine.getDailyContact(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                                            @Override
                                                                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                                                                Log.i("dailyContactDone", "true");
                                                                                                                                                                                // Send intent and start broadcast receiver.
                                                                                                                                                                                Intent dbBroadcastIntent = new Intent(context, DatabaseSizeCheckingBroadcast.class);
                                                                                                                                                                                // The intent names DatabaseSizeCheckingBroadcast by
                                                                                                                                                                                // class, so only that receiver gets it. It is sent
                                                                                                                                                                                // before the notification and refresh time are
                                                                                                                                                                                // updated. Of the download methods shown, only this
                                                                                                                                                                                // one sends it.
                                                                                                                                                                                context.sendBroadcast(dbBroadcastIntent);
                                                                                                                                                                                // This is the same builder as at the start, so the
                                                                                                                                                                                // title and icon carry over. setProgress(0, 0,
                                                                                                                                                                                // false) removes the indeterminate bar, and the new
                                                                                                                                                                                // text marks completion.
                                                                                                                                                                                mBuilder.setContentText("Complete downloading data").setProgress(0, 0, false);
                                                                                                                                                                                // Same ID 1000, so this replaces the in-progress
                                                                                                                                                                                // notification rather than adding a second one.
                                                                                                                                                                                mNotifyManager.notify(1000, mBuilder.build());
                                                                                                                                                                                // Write last refresh.
                                                                                                                                                                                long currentTimeMil = Calendar.getInstance().getTimeInMillis();
                                                                                                                                                                                // The time is taken when the last reply arrives, not
                                                                                                                                                                                // when the run started. A run that started at
                                                                                                                                                                                // 10:00:00 and finished at 10:03:00 stores 10:03:00,
                                                                                                                                                                                // which gives the next run a cutoff of 08:03:00. If
                                                                                                                                                                                // any step never calls back, this line is not
                                                                                                                                                                                // reached and the stored time stays as it was.
                                                                                                                                                                                Function.writeLastRefresh(context.getApplicationContext(), currentTimeMil);
                                                                                                                                                                                // Runs after the last refresh time is written, so code in
                                                                                                                                                                                // callbackAction that reads it sees this run's time.
                                                                                                                                                                                if (callbackAction != null) {
                                                                                                                                                                                    callbackAction.execute();
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                                                                    }
                                                                                                                                                                }, "/" + lastRefreshString);
                                                                                                                                                            }
                                                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                                                    }
                                                                                                                                                }, "/" + lastRefreshString);
                                                                                                                                            }
                                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                                    }
                                                                                                                                }, "/" + lastRefreshString);
                                                                                                                            }
                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                    }
                                                                                                                }, "/" + lastRefreshString);
                                                                                                            }
                                                                                                        }, "/" + lastRefreshString);
                                                                                                    }
                                                                                                }, "/" + lastRefreshString);
                                                                                            }
                                                                                        }, "/" + lastRefreshString);
                                                                                    }
                                                                                }, "/" + lastRefreshString);
                                                                            }
                                                                        }, "/" + lastRefreshString);
                                                                    }
                                                                }, "/" + lastRefreshString);
                                                            }
                                                        }, "/" + lastRefreshString);
                                                    }
                                                }, "/" + lastRefreshString);
                                            }
                                        }, "/" + lastRefreshString);
                                    }
                                }, "/" + lastRefreshString);
                            }
                        }, "/" + lastRefreshString);
                    }
                }, "/" + lastRefreshString);
            }
        }, "/" + lastRefreshString);
    }

    /**
     * Download all iOPS Mobile data.
     *
     * @param context          The context.
     * @param callbackAction   The callbackAction.
     */
    public static void downloadAllPopup(final Context context, final Function.callbackAction callbackAction) {
        // Same cutoff as downloadAllNotification: the stored refresh time minus two hours,
        // formatted once and reused for every request of this run.
        long lastRefresh = Function.readLastRefresh(context);
        String lastRefreshString = Function.convertMilliSecondToAnyFormat(lastRefresh - 7200000L, "yyyy-MM-dd HH:mm:ss");
        Log.d("LastRefresh", lastRefreshString);
        // Progress dialog.
        final ProgressDialog asyncDialog = new ProgressDialog(context);
        // A blocking, non-cancelable spinner takes the place of the notification used by
        // downloadAllNotification. It stays on screen through all 21 chained requests and is
        // closed only in the final callback.
        asyncDialog.setTitle(context.getString(R.string.downloading_dialog_title));
        asyncDialog.setMessage("Downloading iOPS data..");
        asyncDialog.setIndeterminate(true);
        asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        asyncDialog.setCancelable(false);
        asyncDialog.show();
        // The toast is shown once, right after the spinner, and is not updated later.
        Toast.makeText(context, "Download iOPS data", Toast.LENGTH_SHORT).show();
        Calendar.getInstance();
        // Here downloadToilet receives callbackAction, while downloadAllNotification passes null.
        // downloadRequestTask also gets it, so callbackAction can be run by the toilet reply, by
        // the end of the request-task chain and by the end of the main chain, each on its own.
        downloadToilet(context, callbackAction);
        // Alert gets null, so its reply triggers nothing here.
        downloadAlert(context, null);
        // Started before the chain and not waited on. Its four requests use the same cutoff string
        // as the main chain.
        downloadRequestTask(context, callbackAction, lastRefreshString);
        // The chain has the same 21 steps in the same order as in downloadAllNotification,
        // starting with contact, and as there no step reads its response.
        Engine.getContact(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                // These log tags match those of downloadAllNotification, so the log lines alone do
                // not show which of the two variants produced them.
                Log.i("contactDone", "true");
                Engine.getMobileModule(context, new RequestTemplate.ServiceCallback() {
                    @Override
                    public void execute(JSONObject response) {
                        Log.i("mobileModuleDone", "true");
                        Engine.getProperty(context, new RequestTemplate.ServiceCallback() {
                            @Override
                            public void execute(JSONObject response) {
                                Log.i("propertyDone", "true");
                                Engine.getPermissionSet(context, new RequestTemplate.ServiceCallback() {
                                    @Override
                                    public void execute(JSONObject response) {
                                        Log.i("permissionSetDone", "true");
                                        // A stall at any step from here on leaves the later sets,
                                        // including all daily ones, unrequested, keeps the refresh
                                        // time unchanged and leaves the spinner up.
                                        Engine.getChecklist(context, new RequestTemplate.ServiceCallback() {
                                            @Override
                                            public void execute(JSONObject response) {
                                                Log.i("checklistDone", "true");
                                                Engine.getChecklistItem(context, new RequestTemplate.ServiceCallback() {
                                                    @Override
                                                    public void execute(JSONObject response) {
                                                        Log.i("checklistItemDone", "true");
                                                        Engine.getUnit(context, new RequestTemplate.ServiceCallback() {
                                                            @Override
                                                            public void execute(JSONObject response) {
                                                                Log.i("unitDone", "true");
                                                                Engine.getEquipment(context, new RequestTemplate.ServiceCallback() {
                                                                    @Override
                                                                    public void execute(JSONObject response) {
                                                                        Log.i("equipmentDone", "true");
                                                                        Engine.getLocation(context, new RequestTemplate.ServiceCallback() {
                                                                            @Override
                                                                            public void execute(JSONObject response) {
                                                                                Log.i("locationDone", "true");
                                                                                Engine.getLevel(context, new RequestTemplate.ServiceCallback() {
                                                                                    @Override
                                                                                    public void execute(JSONObject response) {
                                                                                        Log.i("levelDone", "true");
                                                                                        Engine.getLeases(context, new RequestTemplate.ServiceCallback() {
                                                                                            @Override
                                                                                            public void execute(JSONObject response) {
                                                                                                Log.i("leasesDone", "true");
                                                                                                Engine.getLeaseUnit(context, new RequestTemplate.ServiceCallback() {
                                                                                                    @Override
                                                                                                    public void execute(JSONObject response) {
                                                                                                        Log.i("leaseUnitDone", "true");
                                                                                                        Engine.getTranslation(context, new RequestTemplate.ServiceCallback() {
                                                                                                            @Override
                                                                                                            public void execute(JSONObject response) {
                                                                                                                Log.i("translationDone", "true");
                                                                                                                Engine.getRemarks(context, new RequestTemplate.ServiceCallback() {
                                                                                                                    @Override
                                                                                                                    public void execute(JSONObject response) {
                                                                                                                        Log.i("remarksDone", "true");
                                                                                                                        Engine.getAccount(context, new RequestTemplate.ServiceCallback() {
                                                                                                                            @Override
                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                Log.i("accountDone", "true");
                                                                                                                                Engine.getMobileKeyvalue(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                    @Override
                                                                                                                                    public void execute(JSONObject response) {
                                                                                                                                        Log.i("mobileKeyvalueDone", "true");
                                                                                                                                        Engine.getDailyChecklist(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                            @Override
                                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                                Log.i("dailyChecklistDone", "true");
                                                                                                                                                Engine.getDailyChecklistItem(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                    @Override
                                                                                                                                                    public void execute(JSONObject response) {
                                                                                                                                                        Log.i("dailyChecklistItemDone", "true");
                                                                                                                                                        Engine.getDailyAssignedShift(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                            @Override
                                                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                                                Log.i("dailyAssignedShiftDone", "true");
                                                                                                                                                                Engine.getDailyRemarks(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                                    @Override
                                                                                                                                                                    public void execute(JSONObject response) {
                                                                                                                                                                        Log.i("dailyRemarksDone", "true");
                                                                                                                                                                        // dailyContact is the 21st request. Its callback is
                                                                                                                                                                        // the only place where this run writes the refresh
                                                                                                                                                                        // time, calls back and closes the dialog.
                                                                                                                                                                        Engine.getDailyContact(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                                            @Override
                                                                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                                                                Log.i("dailyContactDone", "true");
                                                                                                                                                                                // Write last refresh.
                                                                                                                                                                                long currentTimeMil = Calendar.getInstance().getTimeInMillis();
                                                                                                                                                                                // Taken at the end of the chain, so the next cutoff
                                                                                                                                                                                // is two hours before this moment. If any of the 21
                                                                                                                                                                                // callbacks never fires, neither this write nor the
                                                                                                                                                                                // dismissal below happens and the spinner remains.
                                                                                                                                                                                Function.writeLastRefresh(context.getApplicationContext(), currentTimeMil);
                                                                                                                                                                                // Runs after the refresh time is written and before the
                                                                                                                                                                                // dialog is dismissed, so the dialog is still showing
                                                                                                                                                                                // while callbackAction runs.
                                                                                                                                                                                if (callbackAction != null) {
                                                                                                                                                                                    callbackAction.execute();
                                                                                                                                                                                }
                                                                                                                                                                                // Dismiss progress dialog.
                                                                                                                                                                                if (asyncDialog != null && asyncDialog.isShowing()) {
                                                                                                                                                                                    asyncDialog.dismiss();
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                                                                    }
                                                                                                                                                                }, "/" + lastRefreshString);
                                                                                                                                                            }
                                                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                                                    }
                                                                                                                                                }, "/" + lastRefreshString);
                                                                                                                                            }
                                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                                    }
                                                                                                                                }, "/" + lastRefreshString);
                                                                                                                            }
                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                    }
                                                                                                                }, "/" + lastRefreshString);
                                                                                                            }
                                                                                                        }, "/" + lastRefreshString);
                                                                                                    }
                                                                                                }, "/" + lastRefreshString);
                                                                                            }
                                                                                        }, "/" + lastRefreshString);
                                                                                    }
                                                                                }, "/" + lastRefreshString);
                                                                            }
                                                                        }, "/" + lastRefreshString);
                                                                    }
                                                                }, "/" + lastRefreshString);
                                                            }
                                                        }, "/" + lastRefreshString);
                                                    }
                                                }, "/" + lastRefreshString);
                                            }
                                        }, "/" + lastRefreshString);
                                    }
                                }, "/" + lastRefreshString);
                            }
                        }, "/" + lastRefreshString);
                    }
                }, "/" + lastRefreshString);
            }
        }, "/" + lastRefreshString);
    }

    /**
     * Download all iOPS Mobile data background.
     *
     * @param context          The context.
     * @param callbackAction   The callbackAction.
     */
    public static void downloadAllBackground(final Context context, final Function.callbackAction callbackAction) {
        // Same cutoff computation as the other two variants. This one shows no dialog,
        // notification or toast and sends no broadcast at the end.
        long lastRefresh = Function.readLastRefresh(context);
        String lastRefreshString = Function.convertMilliSecondToAnyFormat(lastRefresh - 7200000L, "yyyy-MM-dd HH:mm:ss");
        Log.d("LastRefresh", lastRefreshString);
        // Both downloadToilet and downloadRequestTask get callbackAction, as in downloadAllPopup,
        // so the caller can be called back from either of them as well as from the end of the
        // chain.
        downloadToilet(context, callbackAction);
        downloadAlert(context, null);
        downloadRequestTask(context, callbackAction, lastRefreshString);
        // This chain starts with mobile module and has contact as its 14th step, right after
        // remarks, instead of first. The other 20 steps keep the order of the other variants. Each
        // request waits for the previous callback, and none reads its response.
        Engine.getMobileModule(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                Log.i("mobileModuleDone", "true");
                Engine.getProperty(context, new RequestTemplate.ServiceCallback() {
                    @Override
                    public void execute(JSONObject response) {
                        Log.i("propertyDone", "true");
                        Engine.getPermissionSet(context, new RequestTemplate.ServiceCallback() {
                            @Override
                            public void execute(JSONObject response) {
                                Log.i("PermissionSetDone", "true");
                                Engine.getChecklist(context, new RequestTemplate.ServiceCallback() {
                                    @Override
                                    public void execute(JSONObject response) {
                                        Log.i("checklistDone", "true");
                                        Engine.getChecklistItem(context, new RequestTemplate.ServiceCallback() {
                                            @Override
                                            public void execute(JSONObject response) {
                                                Log.i("checklistItemDone", "true");
                                                Engine.getUnit(context, new RequestTemplate.ServiceCallback() {
                                                    @Override
                                                    public void execute(JSONObject response) {
                                                        Log.i("unitDone", "true");
                                                        Engine.getEquipment(context, new RequestTemplate.ServiceCallback() {
                                                            @Override
                                                            public void execute(JSONObject response) {
                                                                Log.i("equipmentDone", "true");
                                                                // Location is the eighth step here, one earlier than
                                                                // in the other two variants, because contact no
                                                                // longer leads the chain.
                                                                Engine.getLocation(context, new RequestTemplate.ServiceCallback() {
                                                                    @Override
                                                                    public void execute(JSONObject response) {
                                                                        Log.i("locationDone", "true");
                                                                        Engine.getLevel(context, new RequestTemplate.ServiceCallback() {
                                                                            @Override
                                                                            public void execute(JSONObject response) {
                                                                                Log.i("levelDone", "true");
                                                                                Engine.getLeases(context, new RequestTemplate.ServiceCallback() {
                                                                                    @Override
                                                                                    public void execute(JSONObject response) {
                                                                                        Log.i("leasesDone", "true");
                                                                                        Engine.getLeaseUnit(context, new RequestTemplate.ServiceCallback() {
                                                                                            @Override
                                                                                            public void execute(JSONObject response) {
                                                                                                Log.i("leaseUnitDone", "true");
                                                                                                Engine.getTranslation(context, new RequestTemplate.ServiceCallback() {
                                                                                                    @Override
                                                                                                    public void execute(JSONObject response) {
                                                                                                        Log.i("translationDone", "true");
                                                                                                        Engine.getRemarks(context, new RequestTemplate.ServiceCallback() {
                                                                                                            @Override
                                                                                                            public void execute(JSONObject response) {
                                                                                                                Log.i("remarksDone", "true");
                                                                                                                // Contact is requested only after the remarks reply
                                                                                                                // returns, so in this variant it is fetched in the
                                                                                                                // second half of the run.
                                                                                                                Engine.getContact(context, new RequestTemplate.ServiceCallback() {
                                                                                                                    @Override
                                                                                                                    public void execute(JSONObject response) {
                                                                                                                        Log.i("contactDone", "true");
                                                                                                                        Engine.getAccount(context, new RequestTemplate.ServiceCallback() {
                                                                                                                            @Override
                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                Log.i("accountDone", "true");
                                                                                                                                Engine.getMobileKeyvalue(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                    @Override
                                                                                                                                    public void execute(JSONObject response) {
                                                                                                                                        Log.i("mobileKeyvalueDone", "true");
                                                                                                                                        Engine.getDailyChecklist(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                            @Override
                                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                                Log.i("dailyChecklistDone", "true");
                                                                                                                                                Engine.getDailyChecklistItem(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                    @Override
                                                                                                                                                    public void execute(JSONObject response) {
                                                                                                                                                        Log.i("dailyChecklistItemDone", "true");
                                                                                                                                                        Engine.getDailyAssignedShift(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                            @Override
                                                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                                                Log.i("dailyAssignedShiftDone", "true");
                                                                                                                                                                Engine.getDailyRemarks(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                                    @Override
                                                                                                                                                                    public void execute(JSONObject response) {
                                                                                                                                                                        Log.i("dailyRemarksDone", "true");
                                                                                                                                                                        // dailyContact is again the 21st and last request,
                                                                                                                                                                        // and its callback is the only place this variant
                                                                                                                                                                        // finishes.
                                                                                                                                                                        Engine.getDailyContact(context, new RequestTemplate.ServiceCallback() {
                                                                                                                                                                            @Override
                                                                                                                                                                            public void execute(JSONObject response) {
                                                                                                                                                                                Log.i("dailyContactDone", "true");
                                                                                                                                                                                // Write last refresh.
                                                                                                                                                                                long currentTimeMil = Calendar.getInstance().getTimeInMillis();
                                                                                                                                                                                // As in the other variants, the stored time is the
                                                                                                                                                                                // moment the 21st reply arrives. A run that stalls
                                                                                                                                                                                // midway leaves the stored time unchanged.
                                                                                                                                                                                Function.writeLastRefresh(context.getApplicationContext(), currentTimeMil);
                                                                                                                                                                                // Runs after the refresh time is written, the same order
                                                                                                                                                                                // as the other two variants.
                                                                                                                                                                                if (callbackAction != null) {
                                                                                                                                                                                    callbackAction.execute();
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                                                                    }
                                                                                                                                                                }, "/" + lastRefreshString);
                                                                                                                                                            }
                                                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                                                    }
                                                                                                                                                }, "/" + lastRefreshString);
                                                                                                                                            }
                                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                                    }
                                                                                                                                }, "/" + lastRefreshString);
                                                                                                                            }
                                                                                                                        }, "/" + lastRefreshString);
                                                                                                                    }
                                                                                                                }, "/" + lastRefreshString);
                                                                                                            }
                                                                                                        }, "/" + lastRefreshString);
                                                                                                    }
                                                                                                }, "/" + lastRefreshString);
                                                                                            }
                                                                                        }, "/" + lastRefreshString);
                                                                                    }
                                                                                }, "/" + lastRefreshString);
                                                                            }
                                                                        }, "/" + lastRefreshString);
                                                                    }
                                                                }, "/" + lastRefreshString);
                                                            }
                                                        }, "/" + lastRefreshString);
                                                    }
                                                }, "/" + lastRefreshString);
                                            }
                                        }, "/" + lastRefreshString);
                                    }
                                }, "/" + lastRefreshString);
                            }
                        }, "/" + lastRefreshString);
                    }
                }, "/" + lastRefreshString);
            }
        }, "/" + lastRefreshString);
    }

    /**
     * Download all toilet.
     */
    public static void downloadToilet(final Context context, final Function.callbackAction callbackAction) {
        // Fires one Engine request with no path suffix. callbackAction runs only for a non-null
        // reply and only if one was given, so a null reply ends the flow silently and the caller
        // is never told. downloadAllPopup and downloadAllBackground pass their callbackAction
        // here, while downloadAllNotification passes null.
        Engine.getToiletData(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                if (response != null && callbackAction != null) {
                    callbackAction.execute();
                }
            }
        });
    }

    /**
     * Download all alert.
     */
    public static void downloadAlert(final Context context, final Function.callbackAction callbackAction) {
        // Same shape as downloadToilet: no path suffix, and callbackAction only on a non-null
        // reply. Every caller in this class passes null, so within this class the reply triggers
        // nothing further.
        Engine.getAlertData(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                if (response != null && callbackAction != null) {
                    callbackAction.execute();
                }
            }
        });
    }

    /**
     * Download request and task.
     *
     * @param context       The context.
     * @param callbackAction    The callback action.
     */
    public static void downloadRequestTask(final Context context, final Function.callbackAction callbackAction, final String lastRefreshString) {
        // Runs four requests strictly in sequence: request, task, request-task remarks, then team
        // and member, each started from the previous callback and each given "/" plus
        // lastRefreshString. The first three replies are not inspected, and only the fourth
        // decides whether callbackAction runs. lastRefreshString is used as given, so each
        // downloadAll variant passes the same two-hours-earlier cutoff it uses for its own chain.
        Engine.getRequest(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                Log.i("requestDone", "true");
                Engine.getTask(context, new RequestTemplate.ServiceCallback() {
                    @Override
                    public void execute(JSONObject response) {
                        // Reached whatever the request reply held, so a failed request step does
                        // not stop the task request from going out.
                        Log.i("taskDone", "true");
                        Engine.getReqTaskRemarks(context, new RequestTemplate.ServiceCallback() {
                            @Override
                            public void execute(JSONObject response) {
                                Log.i("reqTaskRemarksDone", "true");
                                Engine.getTeamAndMemberRequest(context, new RequestTemplate.ServiceCallback() {
                                    @Override
                                    public void execute(JSONObject response) {
                                        Log.i("reqTaskTeamAndMember", "true");
                                        // A null fourth reply, or a null callbackAction, ends the
                                        // flow here without notice. A reply that is non-null but
                                        // holds an error still triggers callbackAction, since
                                        // nothing inside it is checked.
                                        if (response != null && callbackAction != null) {
                                            callbackAction.execute();
                                        }
                                    }
                                }, "/" + lastRefreshString);
                            }
                        }, "/" + lastRefreshString);
                    }
                }, "/" + lastRefreshString);
            }
        }, "/" + lastRefreshString);
    }

    /**
     * Scans every value without stopping at the first false, and returns true exactly when no
     * value is false. An empty map gives true, and a map holding a=true and b=false gives false. A
     * null value would throw NullPointerException when !flag unboxes it.
     */
    public static boolean checkDone() {
        boolean done = true;
        for (Boolean flag : flags.values()) {
            // Only a false value changes done. Nothing sets it back to true, so true values seen
            // later cannot undo it.
            if (!flag) {
                done = false;
            }
        }
        return done;
    }

    /**
     * Download all iOPS data.
     *
     * @param context          The context.
     * @param callbackAction   The callbackAction.
     */
    public static void downloadAll_old(final Context context, final Function.callbackAction callbackAction) {
        // Notification.
        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Walks a 13-step chain in which each request is issued from the previous callback and
        // each gets the literal "/all" suffix. No last refresh time is read or written, and no
        // toilet, alert or request-task download is started.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("Download iOPS data").setSmallIcon(R.drawable.iops_logo_hr);
        // An indeterminate bar is shown from the start. It is removed only when the contact reply,
        // the 13th, arrives.
        mBuilder.setProgress(0, 0, true);
        // Uses the same ID 1000 as downloadAllNotification, so if both run they update one shared
        // notification.
        mNotifyManager.notify(1000, mBuilder.build());
        Toast.makeText(context, "Download iOPS data", Toast.LENGTH_SHORT).show();
        Engine.getMobileModule(context, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject response) {
                // Each callback first sets the text naming the next data set and re-posts under ID
                // 1000, then issues that request, so the text names the request in flight. At this
                // point the mobile module reply has arrived and property is next.
                mBuilder.setContentText(context.getString(R.string.downloading_property_data));
                mNotifyManager.notify(1000, mBuilder.build());
                Engine.getProperty(context, new RequestTemplate.ServiceCallback() {
                    @Override
                    public void execute(JSONObject response) {
                        mBuilder.setContentText(context.getString(R.string.downloading_checklist_data));
                        mNotifyManager.notify(1000, mBuilder.build());
                        Engine.getChecklist(context, new RequestTemplate.ServiceCallback() {
                            @Override
                            public void execute(JSONObject response) {
                                mBuilder.setContentText(context.getString(R.string.downloading_checklistitem_data));
                                mNotifyManager.notify(1000, mBuilder.build());
                                Engine.getChecklistItem(context, new RequestTemplate.ServiceCallback() {
                                    @Override
                                    public void execute(JSONObject response) {
                                        // Replies are never inspected in this chain, so a null or
                                        // failed reply still advances both the text and the chain.
                                        mBuilder.setContentText(context.getString(R.string.downloading_unit_data));
                                        mNotifyManager.notify(1000, mBuilder.build());
                                        Engine.getUnit(context, new RequestTemplate.ServiceCallback() {
                                            @Override
                                            public void execute(JSONObject response) {
                                                mBuilder.setContentText(context.getString(R.string.downloading_equipment_data));
                                                mNotifyManager.notify(1000, mBuilder.build());
                                                Engine.getEquipment(context, new RequestTemplate.ServiceCallback() {
                                                    @Override
                                                    public void execute(JSONObject response) {
                                                        mBuilder.setContentText(context.getString(R.string.downloading_location_data));
                                                        mNotifyManager.notify(1000, mBuilder.build());
                                                        Engine.getLocation(context, new RequestTemplate.ServiceCallback() {
                                                            @Override
                                                            public void execute(JSONObject response) {
                                                                mBuilder.setContentText(context.getString(R.string.downloading_level_data));
                                                                mNotifyManager.notify(1000, mBuilder.build());
                                                                Engine.getLevel(context, new RequestTemplate.ServiceCallback() {
                                                                    @Override
                                                                    public void execute(JSONObject response) {
                                                                        mBuilder.setContentText(context.getString(R.string.downloading_leases_data));
                                                                        mNotifyManager.notify(1000, mBuilder.build());
                                                                        Engine.getLeases(context, new RequestTemplate.ServiceCallback() {
                                                                            @Override
                                                                            public void execute(JSONObject response) {
                                                                                mBuilder.setContentText(context.getString(R.string.downloading_leaseunit_data));
                                                                                mNotifyManager.notify(1000, mBuilder.build());
                                                                                Engine.getLeaseUnit(context, new RequestTemplate.ServiceCallback() {
                                                                                    @Override
                                                                                    public void execute(JSONObject response) {
                                                                                        mBuilder.setContentText(context.getString(R.string.downloading_translation_data));
                                                                                        mNotifyManager.notify(1000, mBuilder.build());
                                                                                        Engine.getTranslation(context, new RequestTemplate.ServiceCallback() {
                                                                                            @Override
                                                                                            public void execute(JSONObject response) {
                                                                                                mBuilder.setContentText(context.getString(R.string.downloading_remark_data));
                                                                                                mNotifyManager.notify(1000, mBuilder.build());
                                                                                                Engine.getRemarks(context, new RequestTemplate.ServiceCallback() {
                                                                                                    @Override
                                                                                                    public void execute(JSONObject response) {
                                                                                                        // Contact is the last of the 13 requests here, while
                                                                                                        // in downloadAllNotification and downloadAllPopup it
                                                                                                        // is the first.
                                                                                                        mBuilder.setContentText(context.getString(R.string.downloading_contact_data));
                                                                                                        mNotifyManager.notify(1000, mBuilder.build());
                                                                                                        Engine.getContact(context, new RequestTemplate.ServiceCallback() {
                                                                                                            @Override
                                                                                                            public void execute(JSONObject response) {
                                                                                                                // On completion the progress bar is removed and the
                                                                                                                // text is replaced. Unlike downloadAllNotification,
                                                                                                                // there is no broadcast and no refresh-time write.
                                                                                                                mBuilder.setContentText("Complete downloading data").setProgress(0, 0, false);
                                                                                                                mNotifyManager.notify(1000, mBuilder.build());
                                                                                                                // callbackAction runs only here, after the 13th
                                                                                                                // reply. If a step's callback never fires, the
                                                                                                                // notification keeps naming that step's data set
                                                                                                                // with the bar still moving.
                                                                                                                if (callbackAction != null) {
                                                                                                                    callbackAction.execute();
                                                                                                                }
                                                                                                            }
                                                                                                        }, "/all");
                                                                                                    }
                                                                                                }, "/all");
                                                                                            }
                                                                                        }, "/all");
                                                                                    }
                                                                                }, "/all");
                                                                            }
                                                                        }, "/all");
                                                                    }
                                                                }, "/all");
                                                            }
                                                        }, "/all");
                                                    }
                                                }, "/all");
                                            }
                                        }, "/all");
                                    }
                                }, "/all");
                            }
                        }, "/all");
                    }
                }, "/all");
            }
        }, "/all");
    }
}
