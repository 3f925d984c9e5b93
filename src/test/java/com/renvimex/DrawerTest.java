/*
 * Checks the home screen's side menu: which rows show and what the login row reads with and
 * without a stored session, and which page each plain row opens. Each test starts its own home
 * activity. For the logged-in case the session is set before home starts, so the screen is built
 * already logged in.
 */
package com.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.renvimex.making.Activity.Act_Home;
import com.renvimex.making.Fragment.Fragment_About_US;
import com.renvimex.making.Fragment.Fragment_Category_Product;
import com.renvimex.making.Fragment.Fragment_Contact_Us;
import com.renvimex.making.Fragment.Fragment_LocationRoutes;
import com.renvimex.making.Fragment.Fragment_Login;
import com.renvimex.making.Fragment.Fragment_Notifications;

import org.junit.Test;

public class DrawerTest extends AppTest {
    /**
     * Menu rows that only a logged-in user should see. Both login-state tests loop over this
     * array, so a row added here is checked in both.
     */
    private static final int[] USER_ROWS = {R.id.tr_farmer, R.id.tr_expenses_master, R.id.tr_in_out, R.id.tr_dealer_enquiry};

    @Test
    public void loggedOutOffersLoginAndHidesTheUsersRows() {
        Act_Home home = startHome();
        assertEquals("LOGIN", ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
        for (int row : USER_ROWS) {
            // GONE rather than INVISIBLE, so the hidden rows also take no layout space.
            assertEquals(View.GONE, home.findViewById(row).getVisibility());
        }
    }

    @Test
    public void loggedInShowsTheUsersRowsAndLogout() {
        loggedIn();
        Act_Home home = startHome();
        assertEquals("LOGOUT", ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
        for (int row : USER_ROWS) {
            assertEquals(View.VISIBLE, home.findViewById(row).getVisibility());
        }
    }

    @Test
    public void eachPlainRowOpensItsPage() {
        Act_Home home = startHome();
        // Each pair is a clicked view id and the fragment class expected on screen afterwards;
        // tr_crops and btnAboutUs also lead to the about page.
        Object[][] rows = {
                {R.id.tr_products, Fragment_Category_Product.class}, {R.id.tr_contactus, Fragment_Contact_Us.class},
                {R.id.tr_notifications, Fragment_Notifications.class}, {R.id.trLocations, Fragment_LocationRoutes.class},
                {R.id.tr_login, Fragment_Login.class}, {R.id.tr_about_us, Fragment_About_US.class},
                {R.id.tr_crops, Fragment_About_US.class}, {R.id.btnAboutUs, Fragment_About_US.class}};
        for (Object[] row : rows) {
            click(home, (Integer) row[0]);
            assertEquals(row[1], page(home).getClass());
            // The count stays at 1 after each of the eight clicks, so opening a page never leaves
            // more than one entry on the back stack.
            assertEquals(1, home.getFragmentManager().getBackStackEntryCount());
        }
        // The home row is checked last because it starts a new Act_Home and finishes the current
        // one, which the loop above still needs.
        click(home, R.id.tr_home);
        assertEquals(Act_Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
