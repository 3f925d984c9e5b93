package com.renvimex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.renvimex.making.Activity.Act_Home;
import com.renvimex.utils.GetLocationUsingGoogleApi;
import com.renvimex.stubs.StubServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a fresh server stand-in on 127.0.0.1. The test does the
 * host's part only: permissions, the location a device reports, the geocoder's answer and
 * Picasso's content provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderAnswer.class)
public abstract class AppTest {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        GeocoderAnswer.addresses = Collections.emptyList();
        server = new StubServer(0, Paths.get("stubs"));
        Class_Global.Base_Url = "http://127.0.0.1:" + server.port() + "/api/";
        Class_Global.IMAGE_URL = "http://127.0.0.1:" + server.port() + "/images/";
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renvimex.com.squareup.picasso");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
    }

    // The session that a login with the seeded field user stores.
    protected void loggedIn() {
        prefs().edit().putString("is_login", "yes").putString("user_id", "1").putString("user_name", "Ravi Patil")
                .putString("user_type", "Field Officer").putInt("locationTryTimeout", 30).commit();
    }

    // Location permission granted, GPS on, and the geocoder knows the address of every point.
    protected void locationAvailable() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Market Yard, Pune");
        address.setLocality("Haveli");
        address.setAdminArea("Maharashtra");
        GeocoderAnswer.addresses = Collections.singletonList(address);
    }

    protected static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    // A fix from the platform's GPS, as a device would report it.
    protected void reportGps(Location location) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    protected Act_Home startHome() {
        return Robolectric.buildActivity(Act_Home.class).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper (where Volley delivers answers) until the condition holds.
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void waitForCall(StubServer server, String name, int count) throws InterruptedException {
        waitFor(name, () -> server.received(name).size() >= count);
    }

    protected static Fragment page(Activity activity) {
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void select(View root, int id, int position) {
        ((Spinner) root.findViewById(id)).setSelection(position);
        idle();
    }

    // A fix that Play services hands to the fused location callback of the app's helper.
    protected static void deliverFusedFix(Location location) throws Exception {
        Field field = GetLocationUsingGoogleApi.class.getDeclaredField("locationCallback");
        field.setAccessible(true);
        ((LocationCallback) field.get(Act_Home.getLocationUsingGoogleApi))
                .onLocationResult(LocationResult.create(Collections.singletonList(location)));
        idle();
    }

    // Presses the positive button of the dialog on screen.
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // The view of a list's row, the list laid out first.
    protected static View row(View root, int listId, int position) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // No request of the page's is waiting for its answer (each shows a progress dialog meanwhile).
    protected static boolean loaded() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    // How many entries a spinner offers.
    protected static int size(View root, int spinner) {
        return ((Spinner) root.findViewById(spinner)).getAdapter().getCount();
    }

    protected static int count(View root, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
