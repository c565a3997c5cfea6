/*
 * Tests of signing off handover and takeover checklists. A test opens a checklist's detail screen,
 * picks the sign-off action, then taps a signer's slot; that queues a for-result start of the
 * signature screen carrying the slot's page number. The test builds the signature screen itself
 * from that intent and keeps its controller so it can recreate the screen. Helpers draw strokes on
 * pads, photograph the stamp through a faked camera result and hand the signature screen's result
 * back with receiveResult. submit then checks the stored sign-off date, and sent polls the fake
 * backend until the upload arrives.
 */
package com.obrefen.iops.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonObject;
import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.fragment.FragmentCaptureStamp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 and 18: signing off a handover or takeover checklist with signatures and the company stamp. */
public class SignoffTest extends AppTestBase {

    /** Job 17: landlord and tenant sign, the stamp is photographed; the sign-off is stored and sent. */
    @Test
    public void handoverIsSignedOffAndSent() throws Exception {
        login("alice", "alice123");
        // handover("1") returns the detail screen for checklist 1; the sign-off screen's title
        // must read "Handover".
        HandoverSignoffActivity so = signoff(handover("1"), "Handover", HandoverSignoffActivity.class);
        assertEquals("Alice Tan", text(so, R.id.tvLandlordName));
        assertEquals("Carol Ng", text(so, R.id.tvTenantName));
        assertEquals("Kopi Corner", text(so, R.id.tvStampName));

        // The landlord slot must ask for page 0 of the signature screen.
        ShadowActivity.IntentForResult open = slot(so, R.id.layoutLandlord, 0);
        // Robolectric does not launch activities that are started for result, so the screen is
        // built from the captured intent; the controller is kept so the screen can be recreated
        // later.
        ActivityController<HandoverSignatureActivity> c = Robolectric.buildActivity(HandoverSignatureActivity.class, open.intent).setup();
        AppCompatActivity sig = c.get();
        sign(sig, "landlord");
        click(sig, R.id.layoutTabTenant);
        // The tenant page comes with the tenant's phone filled in, and it is changed so that the
        // new number has to reach both the database and the backend.
        EditText phone = (EditText) page(sig, "tenant").findViewById(R.id.etPhone);
        assertEquals("+65 9100 0003", phone.getText().toString());
        phone.setText("+65 9100 0099");
        sign(sig, "tenant");
        // the screen is turned: Done saves what the recreated pages show
        sig = c.recreate().get();
        stamp(sig, R.id.layoutTabStamp, "Kopi Corner");
        done(so, sig, open);
        submit(so);

        // The edited phone is stored on the local checklist as well as sent.
        assertEquals("+65 9100 0099", DatabaseHelper.getInstance(so).getChecklistById("1").getAuthorisedPersonPhone());
        JsonObject r = sent("1");
        assertEquals("+65 9100 0099", r.get("authorised_person_phone").getAsString());
        for (String k : new String[]{"pic_signature_img", "authorised_person_signature_img", "company_stamp_img"}) {
            assertTrue(k, r.get(k).getAsString().startsWith("http://"));
        }
        // A handover has no second authorised person, so that key must be missing or JSON null.
        assertFalse(r.has("authorised_person_2_signature_image") && !r.get("authorised_person_2_signature_image").isJsonNull());
    }

    /** Job 18: both contractors and both landlords sign on their pages, with the company stamp. */
    @Test
    public void takeoverIsSignedOffAndSent() throws Exception {
        login("alice", "alice123");
        // Takeover checklist 3; the second landlord is prefilled as Bob Lim, and the stamp belongs
        // to the property's developer.
        TakeoverSignoffActivity so = signoff(takeover("3"), "Takeover", TakeoverSignoffActivity.class);
        assertEquals("Bob Lim", text(so, R.id.tvLandlord2Name));
        assertEquals("Harbour Point Development Pte Ltd", text(so, R.id.tvStampName));

        // The second landlord's slot asks for page 4 of the takeover signature screen.
        ShadowActivity.IntentForResult open = slot(so, R.id.layoutLandlord2, 4);
        ActivityController<TakeoverSignatureActivity> c = Robolectric.buildActivity(TakeoverSignatureActivity.class, open.intent).setup();
        AppCompatActivity sig = c.get();
        assertEquals("Bob Lim", text(page(sig, "landlord2"), R.id.etName));
        // The pages are signed starting from the opened one, then by switching tabs, so each of
        // the four pads is reached through its own tab.
        sign(sig, "landlord2");
        click(sig, R.id.layoutTabLandlord);
        sign(sig, "landlord");
        click(sig, R.id.layoutTabContractor);
        sign(sig, "contractor");
        click(sig, R.id.layoutTabContractor2);
        sign(sig, "contractor2");
        sig = c.recreate().get();
        stamp(sig, R.id.layoutTabStamp, "Harbour Point Development Pte Ltd");
        done(so, sig, open);
        submit(so);

        JsonObject r = sent("3");
        // All four signatures and the stamp have to be uploaded as URLs.
        for (String k : new String[]{"pic_signature_img", "person_in_charge_2_signature_image_url",
                "authorised_person_signature_img", "authorised_person_2_signature_image", "company_stamp_img"}) {
            assertTrue(k, r.get(k).getAsString().startsWith("http://"));
        }
    }

    /** Job 17's check: a cleared pad is not kept, and an incomplete sign-off cannot be submitted. */
    @Test
    public void incompleteSignOffIsNotSubmitted() {
        login("alice", "alice123");
        HandoverSignoffActivity so = signoff(handover("1"), "Handover", HandoverSignoffActivity.class);
        // Opened from the tenant slot at page 1; the landlord page is still signed here.
        ShadowActivity.IntentForResult open = slot(so, R.id.layoutTenant, 1);
        AppCompatActivity sig = Robolectric.buildActivity(HandoverSignatureActivity.class, open.intent).setup().get();
        sign(sig, "landlord");
        SignaturePad tenant = sign(sig, "tenant");
        // The clear button must empty the pad, and a cleared pad must not be kept as a signature.
        page(sig, "tenant").findViewById(R.id.ivClearPad).performClick();
        assertTrue(tenant.isEmpty());
        // Done still returns RESULT_OK with one pad empty; the sign-off screen has to tell which
        // signer is missing.
        done(so, sig, open);

        // getCreatedFromResId shows which drawable each tick was made from: selected for the
        // landlord, blank for the tenant.
        assertEquals(R.drawable.tick_select, shadowOf(((ImageView) so.findViewById(R.id.ivLandlord)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tick_blank, shadowOf(((ImageView) so.findViewById(R.id.ivTenant)).getDrawable()).getCreatedFromResId());
        View submit = so.findViewById(R.id.btnSubmit);
        assertFalse(submit.isEnabled());
        String before = DatabaseHelper.getInstance(so).getChecklistById("1").getSignedOffDate();
        // The click is made even though the button is disabled; the screen must stay open and the
        // signed-off date must stay as it was.
        submit.performClick();
        assertFalse(so.isFinishing());
        assertEquals(before, DatabaseHelper.getInstance(so).getChecklistById("1").getSignedOffDate());
    }

    /** Opens the checklist's detail screen and picks "Sign Off" on its Checklist tab. */
    private static <T extends Activity> T signoff(Activity detail, String mmName, Class<T> type) {
        // Picks the sign-off item from the detail screen's menu; the started screen must have the
        // expected type.
        menu(detail, R.id.action_signout);
        T so = next(detail, type);
        assertEquals(mmName, so.getTitle().toString());
        // Submit starts disabled, since no one has signed yet.
        assertFalse(so.findViewById(R.id.btnSubmit).isEnabled());
        return so;
    }

    /** Taps a signer's slot; the signature screen is asked for on that signer's page. */
    private static ShadowActivity.IntentForResult slot(Activity so, int slot, int page) {
        click(so, slot);
        // Takes the queued for-result start off the queue; its intent and request code are used
        // again by done.
        ShadowActivity.IntentForResult open = shadowOf(so).getNextStartedActivityForResult();
        // The default of -1 makes a missing pageNumber extra fail the check instead of passing as
        // 0.
        assertEquals(page, open.intent.getIntExtra("pageNumber", -1));
        return open;
    }

    /** The page (fragment view) of the given signer on the signature screen. */
    private static View page(AppCompatActivity sig, String type) {
        for (Fragment f : sig.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "type" argument, and fragments without arguments are
            // skipped; the first match wins.
            if (f.getArguments() != null && type.equals(f.getArguments().getString("type"))) {
                return f.getView();
            }
        }
        // A page name with no matching fragment fails the test here rather than with a null view
        // later.
        throw new AssertionError("no page " + type);
    }

    /** Draws a stroke on the signer's pad with the finger. */
    private static SignaturePad sign(AppCompatActivity sig, String type) {
        SignaturePad pad = (SignaturePad) page(sig, type).findViewById(R.id.signature_pad);
        // The pad must start empty, so a signature left over from an earlier step or kept through
        // a recreate would fail here.
        assertTrue(pad.isEmpty());
        long t = SystemClock.uptimeMillis();
        float[][] points = {{10, 10}, {60, 40}, {120, 30}, {160, 70}};
        for (int i = 0; i < points.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and the two between ACTION_MOVE;
            // for four points that is DOWN at (10,10), MOVE, MOVE, UP at (160,70).
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step 30 ms from the down time t, so the four events fall at t, t+30,
            // t+60 and t+90.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, points[i][0], points[i][1], 0));
        }
        assertFalse(pad.isEmpty());
        return pad;
    }

    /** Opens the stamp page and takes the stamp's photo with the camera. */
    private static void stamp(AppCompatActivity sig, int tab, String company) throws Exception {
        click(sig, tab);
        Fragment stamp = null;
        // Scans every fragment, and if several are stamp fragments the last one is used.
        for (Fragment f : sig.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentCaptureStamp) {
                stamp = f;
            }
        }
        View page = stamp.getView();
        // The stamp page labels the company as "Company stamp: " followed by its name.
        assertEquals("Company stamp: " + company, text(page, R.id.tvCompanyName));
        page.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(sig).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the URI in EXTRA_OUTPUT, so an image is written there as a real
        // camera would before the result is given.
        writeImage(sig, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The result carries no data intent, because the photo is read from the output file.
        shadowOf(sig).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(((ImageView) page.findViewById(R.id.ivStamp)).getDrawable() != null);
    }

    /** Taps Done and hands the signature screen's result back to the sign-off screen. */
    private static void done(Activity so, Activity sig, ShadowActivity.IntentForResult open) {
        click(sig, R.id.tvDone);
        // Done has to finish the signature screen with RESULT_OK.
        assertTrue(sig.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sig).getResultCode());
        // Passing open.intent lets Robolectric match the request code the sign-off screen used, so
        // its onActivityResult receives the signatures.
        shadowOf(so).receiveResult(open.intent, shadowOf(sig).getResultCode(), shadowOf(sig).getResultIntent());
    }

    /** Submits a complete sign-off: the date is stored and the screen closes. */
    private static void submit(Activity so) {
        View submit = so.findViewById(R.id.btnSubmit);
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(so.isFinishing());
        // The checklist is found through the "id" extra the sign-off screen was started with.
        Checklist c = DatabaseHelper.getInstance(so).getChecklistById(so.getIntent().getStringExtra("id"));
        // The date is stored as a millisecond string; parsing fails if it is not numeric, and the
        // > 10 check rules out an unset small value.
        assertTrue(Long.parseLong(c.getSignedOffDate()) > 10);
    }

    /** The backend's checklist once the sign-off date and the stamp have reached it. */
    private JsonObject sent(String id) {
        // The upload is polled until the signed-off date is set and the stamp key is present and
        // not JSON null; the stamp is checked as well because the date alone can arrive first.
        await("the sign-off upload", () -> {
            JsonObject r = backend.record("checklist", "id", id);
            return !r.get("signed_off_date").isJsonNull() && r.has("company_stamp_img") && !r.get("company_stamp_img").isJsonNull();
        });
        // The record is read again after the wait, so callers get the state that passed the check.
        return backend.record("checklist", "id", id);
    }
}
