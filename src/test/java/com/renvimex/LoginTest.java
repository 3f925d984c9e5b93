/*
 * Covers logging in and out from the home menu against the stub server. It checks the session
 * values saved in shared preferences, the server's refusals, the empty-field checks, and a login
 * whose answer arrives after the activity is recreated. A successful login starts a new Act_Home
 * and finishes the old one; a home started afterwards reads LOGOUT.
 */
package com.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renvimex.making.Activity.Act_Home;
import com.renvimex.utils.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoginTest extends AppTest {

    private Act_Home loginWith(String username, String password) {
        return loginWith(startHome(), username, password);
    }

    /**
     * Static so that it can drive an activity taken from a controller as well as one from
     * startHome. It opens the login page, fills both fields and taps btn_sign_up to send.
     */
    private static Act_Home loginWith(Act_Home home, String username, String password) {
        click(home, R.id.tr_login);
        View form = page(home).getView();
        type(form, R.id.et_username, username);
        type(form, R.id.et_password, password);
        click(home, R.id.btn_sign_up);
        return home;
    }

    @Test
    public void seededUserLogsInAndHomeComesBackLoggedIn() throws Exception {
        Act_Home home = loginWith("ravi", "ravi@123");
        // The session is stored only after the answer arrives, so the test waits for is_login
        // before reading the other values.
        waitFor("the session", () -> prefs().getString("is_login", "").equals("yes"));
        assertEquals("1", prefs().getString("user_id", ""));
        assertEquals("Ravi Patil", prefs().getString("user_name", ""));
        assertEquals("Field Officer", prefs().getString("user_type", ""));
        // The login also stores a location timeout of 30, which the remark tests in OutletTest
        // stay within.
        assertEquals(30, prefs().getInt("locationTryTimeout", 0));
        assertEquals(Act_Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("LOGOUT", ((android.widget.TextView) startHome().findViewById(R.id.tv_login)).getText().toString());
    }

    @Test
    public void wrongPasswordAndDeactivatedUserAreRefused() throws Exception {
        loginWith("ravi", "wrong");
        waitFor("the refusal", () -> "Invalid Username or password..!!".equals(ShadowToast.getTextOfLatestToast()));
        loginWith("suresh", "suresh@123");
        waitFor("the refusal", () -> "Account Activation is required by Admin.!!".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal leaves any session value behind.
        assertFalse(prefs().contains("is_login"));
    }

    @Test
    public void emptyFieldsSendNothing() {
        loginWith("", "ravi@123");
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        // A password of a single space counts as empty.
        loginWith("ravi", " ");
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("user_login").isEmpty());
    }

    @Test
    public void logoutClearsTheSession() {
        loggedIn();
        Act_Home home = startHome();
        click(home, R.id.tr_login);
        confirm();
        assertFalse(prefs().contains("is_login"));
        assertFalse(prefs().contains("user_id"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anAnswerThatComesAfterTheScreenTurnedLeavesTheNewScreenWorking() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        // Sets the flag once the first screen's login request has finished, whether or not any
        // screen handled the answer.
        App.getRequestQueue(app).addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("user_login")) {
                answered.set(true);
            }
        });
        ActivityController<Act_Home> controller = Robolectric.buildActivity(Act_Home.class).setup();
        // The server answers only once the screen has turned.
        synchronized (server) {
            loginWith(controller.get(), "ravi", "ravi@123");
            controller.recreate();
        }
        waitFor("the answer to the first screen", answered::get);
        // The recreated activity still shows the login page, and a second login made from it must
        // complete normally.
        View form = page(controller.get()).getView();
        type(form, R.id.et_username, "ravi");
        type(form, R.id.et_password, "ravi@123");
        click(controller.get(), R.id.btn_sign_up);
        waitFor("the session", () -> prefs().getString("is_login", "").equals("yes"));
    }
}
