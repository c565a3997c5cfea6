/*
 * Checks, under Robolectric, the static helpers of Function that the rest of the app relies on.
 * Stored login fields, the token pair and the last refresh time must read back as they were
 * written. Date texts and millisecond values must convert both ways. checkVersion must rank a
 * server version against this build's. A null bitmap must encode to null. Every call is given the
 * same application context, and the session test's first assertion expects that nothing has been
 * stored yet.
 */
package com.obrefen.iops.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.obrefen.iops.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The session, date, version and image rules that the screens, downloads and push rest on. */
@RunWith(RobolectricTestRunner.class)
public class FunctionTest {

    /**
     * Each Function read and write below is given this application context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Joins the six stored values with "|" so that one assertEquals checks the whole session at
     * once.
     */
    private String session() {
        return Function.readUsername(app) + "|" + Function.readName(app) + "|" + Function.readPassword(app)
                + "|" + Function.readID(app) + "|" + Function.readTokens(app) + "|" + Function.readLastRefresh(app);
    }

    @Test
    public void sessionSurvivesAsLoginAndLogoutWriteIt() {
        // Before any write, each field reads as empty text and the last refresh time reads as 0.
        assertEquals("|||||0", session());
        // Login with "remember me", then the token grant and a finished download.
        Function.writeUsernamePassword(app, "alice", "Alice Tan", "alice123", "1");
        // Both tokens are kept as one string, the access token and the refresh token joined by
        // "###".
        Function.writeTokens(app, "acc###ref");
        Function.writeLastRefresh(app, 1700000000000L);
        assertEquals("alice|Alice Tan|alice123|1|acc###ref|1700000000000", session());
        // Logout (MenuActivity) keeps the remembered login and forgets who is signed in.
        Function.writeUsernamePassword(app, Function.readUsername(app), "", Function.readPassword(app), "");
        // Passing back the read username and password keeps them, while the name and the ID are
        // cleared.
        assertEquals("alice||alice123||acc###ref|1700000000000", session());
        // Login without "remember me".
        Function.writeUsernamePassword(app, "", "Bob Lim", "", "2");
        // Neither of these writes touches the last refresh time, so it is still 1700000000000 in
        // the next check.
        Function.writeTokens(app, "");
        assertEquals("|Bob Lim||2||1700000000000", session());
    }

    @Test
    public void dateTextsRoundTripIncludingHour24() {
        // With SimpleDateFormat, "kk" is the hour of day from 1 to 24, so the midnight hour prints
        // as 24.
        String pattern = "yyyy-MM-dd kk:mm:ss";
        Calendar c = Calendar.getInstance();
        // Clearing zeroes the milliseconds and every other field, so the value can match exactly
        // one parsed from whole seconds.
        c.clear();
        c.set(2024, Calendar.JANUARY, 15, 0, 30, 15);
        long halfPastMidnight = c.getTimeInMillis();
        assertEquals("2024-01-15 24:30:15", Function.convertMilliSecondToAnyFormat(halfPastMidnight, pattern));
        // Hour 24 and hour 00 both parse to the same instant, and that value is in milliseconds,
        // equal to the Calendar's value.
        assertEquals(halfPastMidnight, (long) Function.convertStringToSecond("2024-01-15 24:30:15"));
        assertEquals(halfPastMidnight, (long) Function.convertStringToSecond("2024-01-15 00:30:15"));
        long afternoon = Function.convertStringToSecond("2024-01-15 13:05:09");
        assertEquals("2024-01-15 13:05:09", Function.convertMilliSecondToAnyFormat(afternoon, pattern));
        assertEquals("2024-01-15 13:05:09", Function.convertMilliSecondToAnyFormatAPI(afternoon, pattern));
        // With the API variant, both 0 and null give empty text rather than a date.
        assertEquals("", Function.convertMilliSecondToAnyFormatAPI(0L, pattern));
        assertEquals("", Function.convertMilliSecondToAnyFormatAPI(null, pattern));
        // Text that cannot be parsed gives zero or less instead of throwing.
        assertTrue(Function.convertStringToSecond("null") <= 0);

        long midnight = Function.convertTimeStringToSecond("00:00:00");
        long morning = Function.convertTimeStringToSecond("08:30:00");
        long night = Function.convertTimeStringToSecond("23:59:59");
        // Only the order and non-negativity of the time-only values are checked, not their
        // absolute amounts.
        assertTrue(midnight >= 0 && midnight < morning && morning < night);
        assertTrue(Function.convertTimeStringToSecond("null") < 0);
    }

    @Test
    public void checkVersionNamesTheFirstNewerSegment() {
        // The build's version is pinned because every expected result below is computed against
        // 1.11.7.
        assertEquals("1.11.7", BuildConfig.VERSION_NAME);
        // The result is the index of the first segment where the given version is higher. 2.0.0
        // differs at the major segment (0), 1.12.0 at the minor (1), and 1.11.10 at the patch (2),
        // because 10 beats 7 as a number. Equal or older versions give -1. 1.10.20 gives -1
        // because minor 10 < 11 decides the result before the patch is looked at.
        assertEquals(0, Function.checkVersion(app, "2.0.0"));
        assertEquals(1, Function.checkVersion(app, "1.12.0"));
        assertEquals(2, Function.checkVersion(app, "1.11.10"));
        assertEquals(-1, Function.checkVersion(app, "1.11.7"));
        assertEquals(-1, Function.checkVersion(app, "1.9.9"));
        assertEquals(-1, Function.checkVersion(app, "1.10.20"));
    }

    @Test
    public void noSignatureEncodesToNull() {
        // The format and quality do not matter here: no bitmap means no Base64 text.
        assertNull(Function.encodeToBase64(null, Bitmap.CompressFormat.JPEG, 10));
    }
}
