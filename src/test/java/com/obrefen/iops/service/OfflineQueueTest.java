/*
 * Checks that changes made while the network is gone are queued with JobScheduler and reach the
 * backend once the job service runs. Each test signs in, clears the active network through the
 * ConnectivityManager shadow, makes changes on screens and waits for a pending job. It then
 * restores a Wi-Fi connection and calls onStartJob on a newly built MyJobService with that job's
 * id and extras, as the system would once the network constraint is met. The backend records are
 * polled until they show every queued change.
 */
package com.obrefen.iops.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.activity.HandoverChecklistDetailActivity;
import com.obrefen.iops.activity.ToiletFeedbackItemsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 43: a change made without network waits in the job queue and is sent when it returns. */
public class OfflineQueueTest extends AppTestBase {

    @Test
    public void changeMadeOfflineIsSentWhenTheNetworkReturns() {
        Context app = RuntimeEnvironment.getApplication();
        login("alice", "alice123");
        ToiletFeedbackItemsActivity items = start(ToiletFeedbackItemsActivity.class,
                "property_id", "1", "location_name", "Male Toilet L1", "location_id", "2").get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees no connection; it is cleared after the screen
        // has started, so only the tick happens offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        // resolve "Wet Floor" (option 1) of the toilet
        row((ListView) items.findViewById(R.id.listView), 0).findViewById(R.id.ivCheck).performClick();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await("the queue to ask for the network", () -> !scheduler.getAllPendingJobs().isEmpty());
        // The backend still shows Open, so nothing was sent while offline.
        assertEquals("Open", backend.record("feedback", "aws_id", "FB000001").get("status").getAsString());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The first pending job is the one run below with its own id and extras.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        // A network type other than NONE is the constraint that keeps the job waiting for a
        // connection.
        assertTrue(job.getNetworkType() != JobInfo.NETWORK_TYPE_NONE);
        // what the system does once the job's network constraint is met
        Robolectric.buildService(MyJobService.class).create().get().onStartJob(new JobParameters(null, null, job.getId(),
                job.getExtras(), null, null, 0, false, false, false, null, null, null));
        await("the resolution to reach the backend",
                () -> "Closed".equals(backend.record("feedback", "aws_id", "FB000001").get("status").getAsString()));
        // resolved_by_id is alice's contact id, recorded at the tick and carried by the queued
        // job.
        assertEquals("1", backend.record("feedback", "aws_id", "FB000001").get("resolved_by_id").getAsString());
    }

    /**
     * Jobs of different types queued for the same id are all kept: the tick on item 5 queues
     * checklist 2's status, and the cross on item 2 of checklist 1 then queues item 2.
     */
    @Test
    public void changesOfDifferentKindsWithTheSameIdAreAllSent() {
        Context app = RuntimeEnvironment.getApplication();
        login("alice", "alice123");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        HandoverChecklistDetailActivity second = handover("2");
        row(second, 0).findViewById(R.id.ivComplete).performClick();
        HandoverChecklistDetailActivity first = handover("1");
        // The cross on row 1 of checklist 1 sets item 2 to New, as the backend check below
        // expects.
        row(first, 1).findViewById(R.id.ivNotComplete).performClick();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await("the queue to ask for the network", () -> !scheduler.getAllPendingJobs().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A single job run is expected to send all three queued changes.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        Robolectric.buildService(MyJobService.class).create().get().onStartJob(new JobParameters(null, null, job.getId(),
                job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // Checklist 2 and checklist item 2 share the id 2 in different tables; both arrive, so a
        // queued change does not replace one of another type with the same id.
        await("the three changes to reach the backend", () ->
                "Completed".equals(str(backend.record("checklist_item", "id", "5"), "status"))
                        && "In-Progress".equals(str(backend.record("checklist", "id", "2"), "status"))
                        && "New".equals(str(backend.record("checklist_item", "id", "2"), "status")));
    }
}
