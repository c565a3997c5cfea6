/*
 * Checks the detail screens' PDF download and email actions against the backend, with storage
 * permissions set on the application before login. The download tests wait for the viewer intent,
 * then compare the backend's pdf_url with the local record. They also find the file by name in the
 * public Documents folder and read its first bytes. Email tests unwrap the started chooser through
 * mail. The permission tests expect an empty pdf_url on the backend whenever write access is
 * refused.
 */
package com.obrefen.iops.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: the PDF report of a handover or takeover checklist, and the form by email. */
public class ChecklistPdfTest extends AppTestBase {

    /**
     * Granted or denied as a pair in the first three tests.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Job 15 (handover) and 16 with today's PDF: made, stored, downloaded, opened, then attached. */
    @Test
    public void handoverPdfIsDownloadedOpenedAndMailed() throws Exception {
        // Granted before login, so the detail screen does not ask for permission when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        login("alice", "alice123");
        HandoverChecklistDetailActivity a = handover("1");
        // menu asserts that the item is visible, so the detail tab has to be selected first.
        click(a, R.id.layoutTabDetail);
        menu(a, R.id.action_download);
        // The PDF is made and fetched in the background; the viewer intent starting marks the end.
        await("the PDF viewer", () -> shadowOf(a).peekNextStartedActivity() != null);

        String url = backend.record("checklist", "id", "1").get("pdf_url").getAsString();
        assertEquals(url, DatabaseHelper.getInstance(a).getChecklistById("1").getPdfURL());
        // Splitting on "/" puts the file name at index 2; for example, "x/y/name.pdf" gives ["x",
        // "y", "name.pdf"].
        String name = url.split("/")[2];
        // The name ends with an eight-digit and a six-digit group that change from run to run, so
        // only the pattern is checked.
        assertTrue(name, name.matches("HPM-OH-_01-01-\\d{8}-\\d{6}\\.pdf"));
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), name);
        // Decodes the first four bytes as ISO-8859-1 and compares them with the PDF header.
        assertEquals("%PDF", new String(Arrays.copyOf(Files.readAllBytes(pdf.toPath()), 4), "ISO-8859-1"));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a FileProvider content uri under the documents path, not a file uri.
        assertEquals(Uri.parse("content://com.obrefen.iops.provider/documents/" + name), view.getData());
        assertEquals("Handover PDF downloaded.", ShadowToast.getTextOfLatestToast());

        menu(a, R.id.action_email);
        Intent send = mail(a);
        assertEquals("Handover form", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"carol@kopicorner.example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The attachment is the same content uri the viewer received.
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Jobs 16 without a PDF of today (both authorised persons, no attachment) and 15 on the takeover screen. */
    @Test
    public void takeoverFormIsMailedThenItsPdfDownloaded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        login("alice", "alice123");
        TakeoverChecklistDetailActivity a = takeover("3");
        click(a, R.id.layoutTabDetail);
        menu(a, R.id.action_email);
        // Mailed before any PDF exists for checklist 3, so no attachment is expected.
        Intent send = mail(a);
        assertEquals("Takeover form", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"carol@kopicorner.example.com", "david@kopicorner.example.com"},
                send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(a, R.id.action_download);
        await("the PDF viewer", () -> shadowOf(a).peekNextStartedActivity() != null);
        // Here the name comes from the local checklist record, not from the backend.
        String name = DatabaseHelper.getInstance(a).getChecklistById("3").getPdfURL().split("/")[2];
        assertTrue(name, name.matches("HPM-OT-_02-01-\\d{8}-\\d{6}\\.pdf"));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), name).isFile());
        assertEquals(Uri.parse("content://com.obrefen.iops.provider/documents/" + name),
                shadowOf(a).getNextStartedActivity().getData());
    }

    /** Job 15 when the user refuses the storage permission: the screen says so and downloads nothing. */
    @Test
    public void deniedStorageStopsTheDownload() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        login("alice", "alice123");
        HandoverChecklistDetailActivity a = handover("1");
        // Opening the screen requests write access alone, shown as a started request-permissions
        // intent.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        // Delivers the denial the way the system would.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You can't download PDF and save it to your storage", ShadowToast.getTextOfLatestToast());

        click(a, R.id.layoutTabDetail);
        menu(a, R.id.action_download);
        // With write access still refused, the download stops at this toast.
        assertEquals("Please grant application permission for external storage on Settings",
                ShadowToast.getTextOfLatestToast());
        // pdf_url stays empty on the backend, so nothing was uploaded.
        assertEquals("", backend.record("checklist", "id", "1").get("pdf_url").getAsString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Job 15 with read access only: the handover screen gives its reason for write access and the
     * user cancels; the takeover screen, asked before, does not ask again. Neither downloads.
     */
    @Test
    public void readAccessAloneStopsTheDownload() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the rationale flag set, the handover screen shows its explanation dialog instead of
        // requesting at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        login("alice", "alice123");
        HandoverChecklistDetailActivity h = handover("1");
        assertEquals("We need this you to allow this permission to access your gallery", message());
        // The negative button dismisses the rationale without requesting.
        press(DialogInterface.BUTTON_NEGATIVE);
        TakeoverChecklistDetailActivity t = takeover("3");
        // The takeover screen makes no request at all.
        assertNull(shadowOf(t).getLastRequestedPermission());

        for (Activity a : new Activity[]{h, t}) {
            click(a, R.id.layoutTabDetail);
            menu(a, R.id.action_download);
            assertEquals("Please grant application permission for external storage on Settings",
                    ShadowToast.getTextOfLatestToast());
        }
        assertEquals("", backend.record("checklist", "id", "1").get("pdf_url").getAsString());
        assertEquals("", backend.record("checklist", "id", "3").get("pdf_url").getAsString());
    }

    /** The mail intent inside the "Compose email" chooser the screen started. */
    private static Intent mail(Activity a) {
        // Fails unless the chooser wraps an ACTION_SEND of type text/plain. It returns that inner
        // intent so the callers can check subject, recipients and attachment.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Compose email", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }
}
