/*
 * Exercises farmer registration from the home menu against the stub server. It covers loading the
 * state, category and district lists and filling the village from a GPS fix, with the address
 * taken from GeocoderAnswer.addresses. It also covers picking crops and products in dialogs, each
 * validation toast and the server's duplicate refusals. The form opens only once an In punch for
 * today is stored in preferences; without it an alert offers the punch instead. The helpers share
 * the home and form fields and run in the order startAfterTodaysIn, showForm, then pick or fill.
 */
package com.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvimex.making.Activity.Act_Home;
import com.renvimex.making.Fragment.Fragment_Farmer_Registration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FarmerTest extends AppTest {
    /**
     * Set by startAfterTodaysIn and used by every later click and pick.
     */
    private Act_Home home;
    /**
     * Root view of the registration page, replaced each time showForm opens it again.
     */
    private View form;

    // The registration page after today's In punch, its lists loaded and the location reported.
    private void openForm() throws Exception {
        startAfterTodaysIn();
        showForm(1);
    }

    // Home, logged in, after today's In punch, with the location available.
    private void startAfterTodaysIn() {
        loggedIn();
        locationAvailable();
        // isAttend together with attend_date set to today (day first) counts as today's In punch.
        // commit writes both before home starts.
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).commit();
        home = startHome();
    }

    /**
     * count is the total number of crop list requests expected so far: 1 on the first opening, 2
     * when the form is opened a second time in the same test.
     */
    private void showForm(int count) throws Exception {
        click(home, R.id.tr_farmer);
        form = page(home).getView();
        waitForCall(server, "getCropAndIrigationDetails", count);
        // The lists are ready when the state spinner holds 3 entries and the category spinner 4.
        waitFor("states and person categories", () -> size(form, R.id.spinner_state_name) == 3 && size(form, R.id.spinner_spicial_person_cate) == 4);
        // The fix is reported only after the states exist, because the districts then loaded
        // belong to the state found from it.
        reportGps(fix(18.5204, 73.8567));
        waitFor("the districts of the state found by GPS", () -> size(form, R.id.spinner_dist_name) == 3 && loaded());
    }

    private void pick(int textView, String acres) {
        click(home, textView);
        // The crop or product dialog is the most recent dialog, and its first row is used in both
        // cases.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View row = row(dialog.findViewById(R.id.rv_crop).getRootView(), R.id.rv_crop, 0);
        // The product pick passes null, so no acre value is typed for it.
        if (acres != null) {
            ((EditText) row.findViewById(R.id.etAcer)).setText(acres);
        }
        row.findViewById(R.id.rl_select_row).performClick();
        dialog.findViewById(R.id.tv_ok).performClick();
        // Runs what the OK click posted before the next step reads the form.
        idle();
    }

    private void fill(String name, String mobile, boolean category) {
        type(form, R.id.et_farmer_name, name);
        type(form, R.id.et_mobile_no, mobile);
        select(form, R.id.spinner_dist_name, 1);
        select(form, R.id.spinner_taluka_name, 1);
        // false leaves the category spinner at its placeholder, position 0, which the submit
        // refuses.
        select(form, R.id.spinner_spicial_person_cate, category ? 2 : 0);
        pick(R.id.tvCrop, "2");
        pick(R.id.tvProduct, null);
    }

    @Test
    public void filledFormIsAcceptedByTheServer() throws Exception {
        openForm();
        // The village is already filled from the geocoder address of the fix reported in showForm.
        assertEquals("Haveli", ((EditText) form.findViewById(R.id.et_village)).getText().toString());
        fill("Ganesh More", "9811111111", true);
        // The crop label shows the chosen crop followed by its acres in brackets.
        assertEquals("Grapes (2)", ((TextView) form.findViewById(R.id.tvCrop)).getText().toString());
        click(home, R.id.btn_submit);
        waitForCall(server, "add_farmer_details", 1);
        waitFor("the answer", () -> "Record Submitted Successfully.!".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> farmer = server.received("add_farmer_details").get(0);
        assertEquals("Ganesh More", farmer.get("fld_farmer_name"));
        // Category position 2 is sent as id 2. State 1 comes from the GPS fix, while district 11
        // and taluka 111 come from position 1 of each spinner.
        assertEquals("2", farmer.get("fld_category_id"));
        assertEquals("1", farmer.get("state"));
        assertEquals("11", farmer.get("district"));
        assertEquals("111", farmer.get("taluka"));
        assertEquals("1", farmer.get("selectedCropId"));
        assertEquals("2", farmer.get("selectedAcers"));
        assertEquals("1", farmer.get("selectedProductId"));
        // The latitude comes from the fix reported in showForm.
        assertEquals("18.5204", farmer.get("latitude"));
    }

    @Test
    public void aFixWithoutAnAddressLeavesTheVillageToTheNextFix() throws Exception {
        startAfterTodaysIn();
        // The shared geocoder answer is kept so it can be put back before the second fix.
        List<Address> known = GeocoderAnswer.addresses;
        GeocoderAnswer.addresses = Collections.emptyList();
        click(home, R.id.tr_farmer);
        form = page(home).getView();
        waitFor("the states", () -> size(form, R.id.spinner_state_name) == 3);
        reportGps(fix(18.5204, 73.8567));
        // An empty address list leaves the village blank.
        assertEquals("", ((EditText) form.findViewById(R.id.et_village)).getText().toString());
        GeocoderAnswer.addresses = known;
        // A second fix, made after the address list is restored, fills the village.
        reportGps(fix(18.5205, 73.8568));
        assertEquals("Haveli", ((EditText) form.findViewById(R.id.et_village)).getText().toString());
    }

    @Test
    public void personCategoryLeftAtItsPlaceholderStopsTheSubmit() throws Exception {
        openForm();
        fill("Ganesh More", "9811111111", false);
        click(home, R.id.btn_submit);
        // The placeholder category is caught at submit only after the other fields have passed.
        assertEquals("Please Select Person Category", ShadowToast.getTextOfLatestToast());
        select(form, R.id.spinner_spicial_person_cate, 1);
        click(home, R.id.btn_submit);
        waitForCall(server, "add_farmer_details", 1);
    }

    @Test
    public void cropsConfirmedWithAnAcreMissingAreNotSent() throws Exception {
        openForm();
        type(form, R.id.et_farmer_name, "Ganesh More");
        type(form, R.id.et_mobile_no, "9811111111");
        select(form, R.id.spinner_dist_name, 1);
        select(form, R.id.spinner_taluka_name, 1);
        select(form, R.id.spinner_spicial_person_cate, 2);
        click(home, R.id.tvCrop);
        Dialog crops = ShadowDialog.getLatestDialog();
        View grapes = row(crops.findViewById(R.id.rv_crop).getRootView(), R.id.rv_crop, 0);
        ((EditText) grapes.findViewById(R.id.etAcer)).setText("2");
        grapes.findViewById(R.id.rl_select_row).performClick();
        // The second crop is selected without acres, so OK is refused with a count toast; after
        // Cancel no crop is kept, and the submit asks for one.
        row(crops.findViewById(R.id.rv_crop).getRootView(), R.id.rv_crop, 1).findViewById(R.id.rl_select_row).performClick();
        crops.findViewById(R.id.tv_ok).performClick();
        assertEquals("Please Enter Valid Count ..!", ShadowToast.getTextOfLatestToast());
        crops.findViewById(R.id.tv_cancel).performClick();
        pick(R.id.tvProduct, null);
        click(home, R.id.btn_submit);
        assertEquals("Please Select Crop", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("add_farmer_details").isEmpty());
    }

    @Test
    public void emptyOrWrongFieldsSendNothing() throws Exception {
        openForm();
        // The checks fire one at a time in this order: name, then mobile (a five-digit number is
        // refused), then district, then crop.
        click(home, R.id.btn_submit);
        assertEquals("Please Enter Farmer Name", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_farmer_name, "Ganesh More");
        type(form, R.id.et_mobile_no, "98111");
        click(home, R.id.btn_submit);
        assertEquals("Please Enter Valid Mobile No.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_mobile_no, "9811111111");
        click(home, R.id.btn_submit);
        assertEquals("Please Select District", ShadowToast.getTextOfLatestToast());
        select(form, R.id.spinner_dist_name, 1);
        select(form, R.id.spinner_taluka_name, 1);
        select(form, R.id.spinner_spicial_person_cate, 1);
        click(home, R.id.btn_submit);
        assertEquals("Please Select Crop", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("add_farmer_details").isEmpty());
    }

    @Test
    public void registeredFarmerAndUsedMobileAreRefused() throws Exception {
        openForm();
        fill("Ganesh More", "9811111111", true);
        click(home, R.id.btn_submit);
        waitForCall(server, "add_farmer_details", 1);
        waitFor("the answer", () -> "Record Submitted Successfully.!".equals(ShadowToast.getTextOfLatestToast()));

        // Opens the form again in the same activity, which makes the second crop list request.
        showForm(2);
        // The same name with a new mobile is refused as an existing farmer; next, a new name with
        // the first mobile is refused as a used number.
        fill("Ganesh More", "9822222222", true);
        click(home, R.id.btn_submit);
        waitFor("the refusal", () -> "Farmer already exits.....!".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.et_farmer_name, "Sunil More");
        type(form, R.id.et_mobile_no, "9811111111");
        click(home, R.id.btn_submit);
        waitFor("the refusal", () -> "Mobile No already exits.....!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutTodaysInPunchAnInPunchIsOffered() {
        loggedIn();
        locationAvailable();
        Act_Home home = startHome();
        click(home, R.id.tr_farmer);
        // Either no page or another page is shown, but not the registration form.
        assertTrue(page(home) == null || !(page(home) instanceof Fragment_Farmer_Registration));
        assertEquals("Currently you don't have done IN Punch, Do it Now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
