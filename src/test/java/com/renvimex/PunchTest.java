package com.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.renvimex.greendaodb.TblLocationMaster;
import com.renvimex.making.Activity.Act_Home;
import com.renvimex.utils.App;

import org.json.JSONArray;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class PunchTest extends AppTest {

    private static String punchRow(Act_Home home) {
        return ((TextView) home.findViewById(R.id.tv_in_out)).getText().toString();
    }

    private void punch(int count) throws Exception {
        Act_Home home = startHome();
        click(home, R.id.tr_in_out);
        confirm();
        // The fix comes a few seconds later, well within the stored timeout of 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        deliverFusedFix(fix(18.5205, 73.8568));
        waitForCall(server, "add_in_out_details", count);
        waitFor("the punch's answer", home::isFinishing);
    }

    @Test
    public void inPunchThenOutPunch() throws Exception {
        loggedIn();
        locationAvailable();
        assertEquals("IN PUNCH", punchRow(startHome()));
        punch(1);
        assertEquals("OUT PUNCH", punchRow(startHome()));
        punch(2);
        assertEquals("IN PUNCH", punchRow(startHome()));

        List<Map<String, String>> punches = server.received("add_in_out_details");
        assertEquals("1", punches.get(0).get("in_out_status"));
        assertEquals("2", punches.get(1).get("in_out_status"));
        assertEquals("18.5205", punches.get(0).get("latitude"));
        assertEquals("Market Yard, Pune", punches.get(0).get("geoAddress"));
    }

    @Test
    public void anInPunchOfAnotherDayCountsForNothing() {
        loggedIn();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        prefs().edit().putBoolean("isAttend", true)
                .putString("attend_date", new SimpleDateFormat("dd-MM-yyyy").format(yesterday.getTime())).commit();
        assertEquals("IN PUNCH", punchRow(startHome()));
        assertFalse(prefs().getBoolean("isAttend", true));
    }

    @Test
    public void fusedFixBecomesTheCurrentLocationAndARoutePointThatASuccessfulPunchCarriesAway() throws Exception {
        loggedIn();
        locationAvailable();
        startHome();
        deliverFusedFix(fix(18.5204, 73.8567));
        deliverFusedFix(fix(18.5294, 73.8567));
        assertEquals("18.5294", prefs().getString("currentLatitude", ""));
        assertEquals("73.8567", prefs().getString("currentLongitude", ""));
        List<TblLocationMaster> points = ((App) app).getDaoSession().getTblLocationMasterDao().loadAll();
        assertEquals(2, points.size());
        assertEquals(0.0, points.get(0).getLocationDiffByAndroid(), 0.0);
        assertEquals(1000, points.get(1).getLocationDiffByAndroid(), 5);
        assertEquals(1000, points.get(1).getLocationDiffByHaversine(), 5);
        assertEquals(1000, points.get(1).getLocationDiffByInverse(), 5);

        punch(1);
        JSONArray history = new JSONArray(server.received("add_in_out_details").get(0).get("locationHistoryString"));
        assertTrue(history.length() >= 2);
        assertEquals(18.5204, history.getJSONObject(0).getDouble("latitude"), 1e-9);
        assertEquals(0, ((App) app).getDaoSession().getTblLocationMasterDao().count());
    }

    @Test
    public void startingTheAppSendsTheDeviceInfo() throws Exception {
        loggedIn();
        startHome();
        waitForCall(server, "update_mobile_info", 1);
        Map<String, String> info = server.received("update_mobile_info").get(0);
        assertEquals("1", info.get("user_id"));
        assertEquals("Field Officer", info.get("user_type"));
        assertTrue(info.get("mobileInfo"), info.get("mobileInfo").matches("MODEL_.+#APK_2\\.1#API_35#OS_.+"));
    }
}
