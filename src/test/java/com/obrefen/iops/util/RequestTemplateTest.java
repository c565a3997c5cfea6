/*
 * Shows that Engine's downloads still succeed when the stored access token is no longer accepted.
 * After each one, the stored tokens have been replaced. The test makes the token stale by
 * rewriting the first half of the "access###refresh" text that Function keeps. It waits on each
 * callback with AppTestBase's await.
 */
package com.obrefen.iops.util;

import android.content.Context;

import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.database.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A call refused for an expired token re-authenticates through Engine and is sent again. */
public class RequestTemplateTest extends AppTestBase {

    @Test
    public void staleAccessTokenIsRefreshedAndTheCallSentAgain() {
        Context app = RuntimeEnvironment.getApplication();
        // Signs in as ID 1 without a remembered username or password.
        Function.writeUsernamePassword(app, "", "Alice Tan", "", "1");
        // A one-element array lets the lambda callbacks hand their reply back to the test.
        JSONObject[] reply = new JSONObject[1];
        Engine.getAccessToken(app, obj -> reply[0] = obj);
        await("the first token grant", () -> reply[0] != null);
        String refresh = Function.readTokens(app).split("###")[1];
        // The access token has expired on the server.
        Function.writeTokens(app, "stale###" + refresh);

        // Cleared so that await waits for this call's reply, not the previous one.
        reply[0] = null;
        Engine.getProperty(app, obj -> reply[0] = obj, "/all");
        await("the property download", () -> reply[0] != null);
        assertTrue(reply[0].has("data"));
        // The download was also written to the database, not just handed to the callback.
        assertEquals(2, DatabaseHelper.getInstance(app).getPropertyCount());
        String[] tokens = Function.readTokens(app).split("###");
        // Both halves were reissued, so a second refresh must use the new refresh token.
        assertNotEquals("stale", tokens[0]);
        assertNotEquals(refresh, tokens[1]);

        // The checklist download too, after its token has expired.
        Function.writeTokens(app, "stale###" + tokens[1]);
        reply[0] = null;
        Engine.getChecklist(app, obj -> reply[0] = obj, "/all");
        await("the checklist download", () -> reply[0] != null);
        assertTrue(reply[0].has("data"));
    }
}
