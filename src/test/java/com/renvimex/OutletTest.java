/*
 * Follows the outlet screens of a logged-in field user. It covers the list, the new-outlet form
 * filled partly from a GPS fix, editing, validation and duplicate refusals, and remarks that are
 * sent once a fused location fix arrives. openList builds the starting state. shownList is called
 * again after each change with the total number of list requests the stub server should have seen
 * by then, so 1, 2 and 3 follow the reloads. One test stops the server and replaces it, pointing
 * the base URL at the new port.
 */
package com.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvimex.making.Activity.Act_Home;
import com.renvimex.making.Fragment.Fragment_Add_Remark;
import com.renvimex.making.Fragment.Fragment_Outlet_Details;
import com.renvimex.making.Fragment.Fragment_Pin_Location;
import com.renvimex.stubs.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

public class OutletTest extends AppTest {
    private Act_Home home;

    // The outlet list of the logged-in field user, with the device's location known.
    private View openList(int loads) throws Exception {
        loggedIn();
        locationAvailable();
        home = startHome();
        deliverFusedFix(fix(18.5204, 73.8567));
        click(home, R.id.tr_dealer_enquiry);
        return shownList(loads);
    }

    private View shownList(int loads) throws Exception {
        // The list is a Fragment_Pin_Location page; waiting for it covers both the first opening
        // and the return after a submit.
        waitFor("the outlet list", () -> page(home) instanceof Fragment_Pin_Location);
        View list = page(home).getView();
        // loads is a running total, so a reload after a change is told apart from the requests
        // already made.
        waitForCall(server, "get_dealer_details", loads);
        waitFor("the outlets", AppTest::loaded);
        return list;
    }

    // Fills the new-outlet form; the GPS fix fills the address and chooses the state.
    private View fillNewOutlet(View list, String name, String email) throws Exception {
        list.findViewById(R.id.btn_add_outlet).performClick();
        View form = page(home).getView();
        waitFor("the states", () -> size(form, R.id.spinner_state_name) == 3);
        // Reported only after the states exist, so the state chosen from the fix is there to
        // select.
        reportGps(fix(18.5205, 73.8568));
        waitFor("the districts", () -> size(form, R.id.spinner_dist_name) == 3 && loaded());
        assertEquals("Market Yard, Pune", ((EditText) form.findViewById(R.id.et_address)).getText().toString());
        type(form, R.id.et_outlet_name, name);
        type(form, R.id.et_contact_person, "Anil Pawar");
        type(form, R.id.et_mobile_no, "9833000001");
        type(form, R.id.et_mobile_no2, "9833000002");
        type(form, R.id.et_email, email);
        select(form, R.id.spinner_dist_name, 1);
        // Position 2 of the taluka list is sent as taluka 112.
        select(form, R.id.spinner_taluka_name, 2);
        return form;
    }

    private static String rowName(View list, int position) {
        return ((TextView) row(list, R.id.rv_outlets, position).findViewById(R.id.tv_outlet_name)).getText().toString();
    }

    @Test
    public void addAnOutletSeeItListedAndEditIt() throws Exception {
        View list = openList(1);
        // The stub server starts with one outlet.
        assertEquals(1, count(list, R.id.rv_outlets));
        fillNewOutlet(list, "Shree Krishi Seva", "shree.krishi@example.com");
        click(home, R.id.btn_submit);
        waitForCall(server, "pin_location", 1);
        list = shownList(2);
        // A count of 2 means the new outlet was added after the existing one, at position 1.
        waitFor("the new outlet", () -> count(page(home).getView(), R.id.rv_outlets) == 2);
        assertEquals("Shree Krishi Seva", rowName(list, 1));
        Map<String, String> pinned = server.received("pin_location").get(0);
        assertEquals("112", pinned.get("taluka"));
        assertEquals("18.5205", pinned.get("latitude"));

        // The new row's edit button opens its details with the saved values. The taluka spinner
        // returns to position 2 once its list loads.
        row(list, R.id.rv_outlets, 1).findViewById(R.id.btn_edit).performClick();
        idle();
        View form = page(home).getView();
        assertTrue(page(home) instanceof Fragment_Outlet_Details);
        assertEquals("Shree Krishi Seva", ((EditText) form.findViewById(R.id.et_outlet_name)).getText().toString());
        waitFor("the outlet's taluka", () -> ((Spinner) form.findViewById(R.id.spinner_taluka_name)).getSelectedItemPosition() == 2);
        type(form, R.id.et_outlet_name, "Shree Krishi Kendra");
        click(home, R.id.btn_submit);
        waitForCall(server, "update_pin_location", 1);
        // The update still sends taluka 112, taken from the restored selection.
        assertEquals("112", server.received("update_pin_location").get(0).get("taluka"));
        list = shownList(3);
        waitFor("the edited outlet", () -> count(page(home).getView(), R.id.rv_outlets) == 2);
        assertEquals("Shree Krishi Kendra", rowName(list, 1));
    }

    @Test
    public void duplicateOutletAndWrongFieldsAreRefused() throws Exception {
        View list = openList(1);
        View form = fillNewOutlet(list, "Kisan Agro Centre", "kisan@example");
        click(home, R.id.btn_submit);
        assertEquals("Please Enter Valid Email Id.!", ShadowToast.getTextOfLatestToast());
        // The checks come one at a time (email, then alternate mobile, then taluka), and each must
        // pass before the next is shown.
        type(form, R.id.et_mobile_no2, "98330");
        click(home, R.id.btn_submit);
        assertEquals("Please Enter Valid Alternate Mobile No.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_mobile_no2, "9833000002");
        type(form, R.id.et_email, "kisan@example.com");
        // A taluka left at the placeholder, position 0, is refused before anything is sent.
        select(form, R.id.spinner_taluka_name, 0);
        click(home, R.id.btn_submit);
        assertEquals("Please Select Taluka", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("pin_location").isEmpty());
        select(form, R.id.spinner_taluka_name, 1);
        click(home, R.id.btn_submit);
        // The name matches an outlet the server already has, so the server refuses it; a new name
        // is then inserted.
        waitFor("the refusal", () -> "Dealer already exits.....!".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.et_outlet_name, "Kisan Seva Kendra");
        click(home, R.id.btn_submit);
        waitFor("the new outlet", () -> "Record Inserted Successfully.!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void remarkAddedToAnOutletShowsInItsList() throws Exception {
        View list = openList(1);
        row(list, R.id.rv_outlets, 0).findViewById(R.id.btn_remark).performClick();
        idle();
        assertTrue(page(home) instanceof Fragment_Add_Remark);
        // The outlet has no remarks yet, so the remark page first shows the empty-list toast.
        waitFor("the empty list", () -> "No record found..!".equals(ShadowToast.getTextOfLatestToast()));
        click(home, R.id.btn_submit);
        assertEquals("Please Enter Remark..!", ShadowToast.getTextOfLatestToast());
        type(page(home).getView(), R.id.et_remark, "Wants 20 boxes of Renvi Guard");
        click(home, R.id.btn_submit);
        // The fix comes a few seconds later, well within the stored timeout of 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        deliverFusedFix(fix(18.5206, 73.8566));
        waitForCall(server, "add_remark", 1);
        Map<String, String> sent = server.received("add_remark").get(0);
        // Outlet 1 is the first row. The sent latitude, 18.5206, comes from the fix delivered
        // after the submit, not the 18.5204 used when the list opened.
        assertEquals("1", sent.get("outlet_id"));
        assertEquals("18.5206", sent.get("latitude"));

        list = shownList(2);
        row(list, R.id.rv_outlets, 0).findViewById(R.id.btn_remark).performClick();
        View remarks = page(home).getView();
        waitFor("the remark", () -> count(remarks, R.id.rv_remark) == 1);
        View remark = row(remarks, R.id.rv_remark, 0);
        // The remark is listed under the logged-in user's name.
        assertEquals("Ravi Patil", ((TextView) remark.findViewById(R.id.tv_emp_name)).getText().toString());
        assertEquals("Wants 20 boxes of Renvi Guard", ((TextView) remark.findViewById(R.id.tv_remark)).getText().toString());
    }

    @Test
    public void aRemarkThatTheServerDidNotTakeCanBeSentAgain() throws Exception {
        View list = openList(1);
        row(list, R.id.rv_outlets, 0).findViewById(R.id.btn_remark).performClick();
        waitFor("the empty list", () -> "No record found..!".equals(ShadowToast.getTextOfLatestToast()));
        type(page(home).getView(), R.id.et_remark, "Wants 20 boxes of Renvi Guard");
        // With the server stopped the remark request fails, and the error toast appears once the
        // fix has been delivered.
        server.stop();
        click(home, R.id.btn_submit);
        deliverFusedFix(fix(18.5206, 73.8566));
        waitFor("the failure", () -> "Internal Server Error, \n Please Try Again..!".equals(ShadowToast.getTextOfLatestToast()));

        // A new server replaces the stopped one. The base URL is rebuilt from its port() so the
        // retry goes to it and not to the old port.
        server = new StubServer(0, Paths.get("stubs"));
        Class_Global.Base_Url = "http://127.0.0.1:" + server.port() + "/api/";
        // The remark text is still in the field, so submitting again with a fresh fix sends it.
        click(home, R.id.btn_submit);
        deliverFusedFix(fix(18.5206, 73.8566));
        waitForCall(server, "add_remark", 1);
    }
}
