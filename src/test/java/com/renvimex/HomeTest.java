/*
 * Checks the home screen's language tabs and the single permission request made when home first
 * starts.
 */
package com.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.renvimex.making.Activity.Act_Home;

import org.junit.Test;

import java.util.Arrays;

public class HomeTest extends AppTest {

    @Test
    public void eachLanguageTabShowsTheCompanyInThatLanguage() {
        Act_Home home = startHome();
        int[][] tabs = {
                {R.id.tvMarathi, R.string.company_name_marathi, R.string.tag_line_marathi, R.string.description_marathi},
                {R.id.tvHindi, R.string.company_name_hindi, R.string.tag_line_hindi, R.string.description_hindi},
                {R.id.tvEnglish, R.string.company_name_english, R.string.tag_line_english, R.string.description_english}};
        // Each tab must switch all three texts (company name, tagline and description), which are
        // compared with that language's string resources.
        for (int[] tab : tabs) {
            click(home, tab[0]);
            assertEquals(home.getString(tab[1]), ((TextView) home.findViewById(R.id.company_name)).getText().toString());
            assertEquals(home.getString(tab[2]), ((TextView) home.findViewById(R.id.tagline)).getText().toString());
            assertEquals(home.getString(tab[3]), ((TextView) home.findViewById(R.id.activity_main_jtv_text)).getText().toString());
        }
    }

    // An activity runs one permission request at a time: a second one made meanwhile is dropped.
    @Test
    public void aFreshInstallAsksForAllItsPermissionsInOneRequest() {
        Act_Home home = startHome();
        // Under Robolectric a permission request shows up as a started activity that carries the
        // permission names in its extras.
        Intent request = shadowOf(home).getNextStartedActivity();
        assertTrue(Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)));
        // No second request follows, so all five permissions must be in this first one.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
