/*
 * Robolectric tests of starting the app, logging in and logging out, driving the real screens the
 * way a user does. launch resolves the package's launcher intent and builds LoginActivity from it.
 * submit sets the "remember me" box before it hands the form to the inherited login. logout
 * presses Back on the menu and confirms the dialog. The tests chain these helpers (launch, submit,
 * logout, submit again) and check what each step leaves behind: the stored name and ID, the
 * contact, the local property rows and what the login form shows.
 */
package com.obrefen.iops.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.util.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: start and auto-login, log in, log out. */
public class SessionTest extends AppTestBase {

    /** Starts the app as the launcher icon does. */
    static LoginActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails here if the manifest's launcher entry stops pointing at LoginActivity, before any
        // test logic runs.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so any forwarding it does
        // on start is already queued when this returns.
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    /** Logs in on the form, "remember me" ticked if asked; returns the menu once its download is done. */
    static MenuActivity submit(LoginActivity form, String username, String password, boolean remember) {
        ((CheckBox) form.findViewById(R.id.checkBox)).setChecked(remember);
        // The box is ticked first, so its state is the one in place when the inherited login
        // submits the form.
        return login(form, username, password);
    }

    /** Back on the menu, Yes in the dialog: the login form it opens. */
    static LoginActivity logout(MenuActivity menu) {
        // Back on the menu does not leave at once; it opens the logout question that the next
        // press answers.
        menu.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        // Returns the LoginActivity the menu started after the confirmation.
        return next(menu, LoginActivity.class);
    }

    @Test
    public void launchWithStoredNameOpensMenu() {
        // A first login stores the contact's name, so the next launch finds it.
        login("alice", "alice123");
        // a new start of the process: no signed-in contact in memory
        User.getUser().setContact(null);

        // With a stored name but no contact in memory, the form is expected to forward straight to
        // the menu and reload the contact.
        LoginActivity login = launch();

        assertEquals(MenuActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Alice Tan", User.getUser().getContact().getName());
        // No username is filled in on this path, unlike the form shown after a remembered logout.
        assertEquals("", text(login, R.id.etUsername));
    }

    @Test
    public void loginStoresContactAndOpensMenu() {
        MenuActivity menu = login("alice", "alice123");

        // Name and ID come back through Function from what the login stored, and the username
        // stays empty because remember was not ticked.
        assertEquals("Alice Tan", Function.readName(menu));
        assertEquals("1", Function.readID(menu));
        assertEquals("", Function.readUsername(menu));
        assertEquals("alice@example.com", DatabaseHelper.getInstance(menu).getContactById("1").getEmail());
        assertEquals("1", User.getUser().getContact().getId());
        // Two property rows are expected after alice's download; otherUserWipesLocalDatabase
        // relies on this count.
        assertEquals(2, DatabaseHelper.getInstance(menu).getPropertyCount());
    }

    @Test
    public void wrongPasswordShowsLoginError() {
        LoginActivity login = launch();
        // A clean start with nothing stored forwards nowhere and shows an empty, unticked form.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", text(login, R.id.etUsername));
        assertFalse(((CheckBox) login.findViewById(R.id.checkBox)).isChecked());

        type(login, R.id.etUsername, "alice");
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        // The alert shows up after the click returns, so the check waits until some dialog exists
        // before reading it.
        await("the error alert", () -> ShadowDialog.getLatestDialog() != null);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // Title and message are compared with string resources, so a change of wording in the
        // resources does not break the test.
        assertEquals(login.getString(R.string.error_login_title), ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(login.getString(R.string.error_incorrect_usernameoremail),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // A failed login must neither open the menu nor store a name.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Function.readName(login));
    }

    @Test
    public void otherUserWipesLocalDatabase() {
        MenuActivity menu = submit(launch(), "alice", "alice123", true);
        // Alice's download leaves two properties in the local database.
        assertEquals(2, DatabaseHelper.getInstance(menu).getPropertyCount());

        // bob holds permission sets of property 1 only: alice's property 2 must go with the wipe
        MenuActivity bobMenu = submit(logout(menu), "bob", "bob123", false);

        assertEquals("Bob Lim", Function.readName(bobMenu));
        // After bob's login only the one property his permission sets cover is left: 2 rows become
        // 1.
        assertEquals(1, DatabaseHelper.getInstance(bobMenu).getPropertyCount());
        assertEquals("Harbour Point Mall", DatabaseHelper.getInstance(bobMenu).getAllProperty().get(0).getName());
    }

    @Test
    public void logoutFromMenuAsksThenShowsForm() {
        MenuActivity menu = submit(launch(), "alice", "alice123", true);

        // Back opens the logout question; its title is checked to make sure it is that dialog and
        // not another.
        menu.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.logout_title), ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        // The negative button dismisses the question and leaves the user signed in, with nothing
        // started and the name kept.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("Alice Tan", Function.readName(menu));

        // The toolbar's home item leads to the same question, and this time it is confirmed.
        shadowOf(menu).clickMenuItem(android.R.id.home);
        press(DialogInterface.BUTTON_POSITIVE);
        // the login screen starts a new task in place of the old one: Back does not return to the menu
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // peek leaves the intent queued so that next() can still take it, and masking with both
        // flags checks that each is set whatever other flags there are.
        assertEquals(task, shadowOf(menu).peekNextStartedActivity().getFlags() & task);

        // The form opened by logout does not forward to the menu, because the stored name was
        // cleared.
        LoginActivity form = next(menu, LoginActivity.class);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("", Function.readName(form));
        // Because remember was ticked at login, username, password and the box are restored on the
        // form.
        assertEquals("alice", text(form, R.id.etUsername));
        assertEquals("alice123", text(form, R.id.etPassword));
        assertTrue(((CheckBox) form.findViewById(R.id.checkBox)).isChecked());
        // A fresh launch after logout also stays on the form.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }
}
