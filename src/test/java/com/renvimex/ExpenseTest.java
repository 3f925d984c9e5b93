/*
 * Drives the daily travel expense form and the other-expense form from the home menu. It checks
 * the running totals, each validation toast and the fields posted to the stub server. Each test
 * logs in, starts home and opens the form's menu row through open, which keeps the activity in
 * home for later clicks. A successful submit is detected by waiting first for the recorded request
 * and then for home to finish.
 */
package com.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvimex.making.Activity.Act_Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ExpenseTest extends AppTest {
    private Act_Home home;

    /**
     * Logs in before starting home, because the expense master row is hidden without a session;
     * returns the root view of the page then shown.
     */
    private View open(int row) {
        loggedIn();
        home = startHome();
        click(home, row);
        return page(home).getView();
    }

    private static String total(View form) {
        return ((TextView) form.findViewById(R.id.tv_total_amount)).getText().toString();
    }

    @Test
    public void filledDailyTravelExpenseReachesTheServer() throws Exception {
        View form = open(R.id.tr_expenses_master);
        type(form, R.id.et_starting_kilometer, "1200");
        type(form, R.id.et_closing_kilometer, "1245");
        type(form, R.id.et_visited_place, "Baramati");
        type(form, R.id.et_travaling_amount, "100.4");
        type(form, R.id.et_da_allowances, "20.3");
        click(home, R.id.bt_submit);
        // Waits first for the request and then for the answer to finish the activity, so the
        // assertions run only after the answer has been handled.
        waitForCall(server, "add_expense_details", 1);
        waitFor("the answer", home::isFinishing);
        Map<String, String> sent = server.received("add_expense_details").get(0);
        // This date uses the default locale with the year first; the other-expense form below
        // sends the day first.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sent.get("expenses_date"));
        // Closing minus starting reading: 1245 - 1200 = 45.
        assertEquals("45", sent.get("total_kilometer"));
        // 100.4 + 20.3 = 120.7 is sent as 121, so the total is rounded to a whole number.
        assertEquals("121", sent.get("total_amount"));
        assertEquals("100.4", sent.get("travaling_amount"));
        // The other-expenses field, left empty, is sent as 0.
        assertEquals("0", sent.get("other_expenses"));
        assertEquals("Bike", sent.get("travaling_mode"));
        assertEquals("Baramati", sent.get("visited_place"));
    }

    @Test
    public void totalsAndChecksOfTheDailyTravelExpense() {
        View form = open(R.id.tr_expenses_master);
        type(form, R.id.et_travaling_amount, "100");
        type(form, R.id.et_lodging_expenses, "250.5");
        type(form, R.id.et_petrol_allowances, "x");
        // A non-number shows this toast and adds nothing: the total below is 100 + 250.5 = 350.5,
        // shown as 351.
        assertEquals("please enter number \nPlease try again..!", ShadowToast.getTextOfLatestToast());
        assertEquals("351", total(form));
        // Cleared again so the bad value does not interfere with the checks that follow.
        type(form, R.id.et_petrol_allowances, "");

        // Reversed readings still show a total of -45, but the submit is refused.
        type(form, R.id.et_starting_kilometer, "1245");
        type(form, R.id.et_closing_kilometer, "1200");
        assertEquals("-45", ((TextView) form.findViewById(R.id.et_total_kilometer)).getText().toString());
        click(home, R.id.bt_submit);
        assertEquals("closing KM cannot be less than starting km", ShadowToast.getTextOfLatestToast());

        type(form, R.id.et_closing_kilometer, "1300");
        click(home, R.id.bt_submit);
        assertEquals("Please Enter Place visited!", ShadowToast.getTextOfLatestToast());

        type(form, R.id.et_visited_place, "Baramati");
        // Clearing the traveling amount alone and then also the lodging gives two different
        // refusals, in that order.
        type(form, R.id.et_travaling_amount, "");
        click(home, R.id.bt_submit);
        assertEquals("Please Enter Valid Traveling Amount..!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_lodging_expenses, "");
        click(home, R.id.bt_submit);
        assertEquals("Traveling Amount should be greter than 0  ....!", ShadowToast.getTextOfLatestToast());

        ((Spinner) form.findViewById(R.id.spinner_traveling_mode)).setSelection(2);
        // Position 2 of the travel mode spinner hides the kilometre rows and resets the total to
        // 0; idle lets the selection listener run first.
        idle();
        assertEquals(View.GONE, form.findViewById(R.id.tbStartKm).getVisibility());
        assertEquals("0", ((TextView) form.findViewById(R.id.et_total_kilometer)).getText().toString());
        // None of the refused submits reached the server.
        assertTrue(server.received("add_expense_details").isEmpty());
    }

    @Test
    public void otherExpenseLoadsTheDealersAndReachesTheServer() throws Exception {
        View form = open(R.id.tr_other_expenses);
        Spinner dealers = (Spinner) form.findViewById(R.id.sp_dealer);
        // The spinner holds a placeholder at position 0 plus the one dealer, so a count of 2 means
        // the list has arrived.
        waitFor("the dealers", () -> dealers.getAdapter().getCount() == 2);
        assertEquals("Mahesh Shinde - Kisan Agro Centre, Pune", dealers.getAdapter().getItem(1).toString());
        type(form, R.id.et_location, "Pune");
        type(form, R.id.et_venue, "Hotel Shreyas");
        type(form, R.id.et_tentative_member, "25");
        type(form, R.id.et_expected_food_coste, "5000");
        type(form, R.id.et_remark, "Farmer meeting");
        click(home, R.id.bt_submit);
        // The submit is refused while the dealer spinner is still on its placeholder.
        assertEquals("Please Select Dealer!", ShadowToast.getTextOfLatestToast());
        select(form, R.id.sp_dealer, 1);
        // A lone dot looks like a number but is refused as one.
        type(form, R.id.et_expected_food_coste, ".");
        click(home, R.id.bt_submit);
        assertEquals("Please Enter Valid Number!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_expected_food_coste, "5000");
        click(home, R.id.bt_submit);
        waitForCall(server, "add_other_expense_details", 1);
        waitFor("the answer", home::isFinishing);
        Map<String, String> sent = server.received("add_other_expense_details").get(0);
        // Unlike the daily form, this date puts the day first and is formatted with Locale.US.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()), sent.get("expenses_date"));
        // Spinner position 1 is sent as dealer id 1, and the untouched gift quantity as 0.
        assertEquals("1", sent.get("dealer_id"));
        assertEquals("0", sent.get("gift_qty"));
        assertEquals("Hotel Shreyas", sent.get("venue"));
    }
}
