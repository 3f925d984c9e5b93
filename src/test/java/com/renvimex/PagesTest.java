/*
 * Robolectric tests that drive Act_Home through its menu rows against the stub server that AppTest
 * starts for each test, and check what each page shows. Volley delivers answers on the main
 * looper, so each test clicks and then runs that looper with waitFor until the server's answer is
 * on screen. Besides views, the tests check the requests the server received, toasts, dialogs and
 * the intents the activity starts. One test points Base_Url at a second local server and puts it
 * back afterwards, and the route tests feed fused fixes, each of which GetLocationUsingGoogleApi
 * stores as a route point.
 */
package com.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvimex.making.Activity.Act_Home;
import com.renvimex.making.Fragment.Fragment_FullScreenProduct;
import com.renvimex.making.Fragment.Fragment_FullScreenViewActivity;
import com.renvimex.making.Fragment.Fragment_Product;
import com.renvimex.utils.App;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class PagesTest extends AppTest {

    @Test
    public void categoriesThenProductsThenAProductsPageThenItsImage() throws Exception {
        Act_Home home = startHome();
        click(home, R.id.tr_products);
        View categories = page(home).getView();
        // The category list starts empty and fills only after the server's answer is delivered, so
        // the row count is polled rather than read once.
        waitFor("the categories", () -> count(categories, R.id.rv_category) == 2);
        View fungicides = row(categories, R.id.rv_category, 0);
        assertEquals("Fungicides", ((TextView) fungicides.findViewById(R.id.tv_category_name)).getText().toString());
        // The server records each image request with its path under the images folder, so the path
        // checks show that every category's picture was asked for under its own name.
        waitFor("the category images", () -> server.received("images").size() >= 2);
        assertTrue(server.received("images").stream().map(get -> get.get("path")).collect(Collectors.toList())
                .containsAll(Arrays.asList("category/fungicides.png", "category/plant nutrition.png")));

        fungicides.findViewById(R.id.llCategory).performClick();
        assertTrue(page(home) instanceof Fragment_Product);
        View products = page(home).getView();
        assertEquals("Fungicides", ((TextView) products.findViewById(R.id.tv_category_name)).getText().toString());
        assertEquals(2, count(products, R.id.rv_product));
        // The second product row is position 1, which is why the full-screen pager is expected to
        // open at item 1.
        row(products, R.id.rv_product, 1).findViewById(R.id.llCategory).performClick();

        assertTrue(page(home) instanceof Fragment_FullScreenProduct);
        ViewPager pager = (ViewPager) page(home).getView().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        View shield = null;
        // A ViewPager also keeps its neighbouring pages as children, so the shown product's page
        // is found by its name and not by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView name = (TextView) pager.getChildAt(i).findViewById(R.id.tv_product_name);
            if (name.getText().toString().equals("Renvi Shield")) {
                shield = pager.getChildAt(i);
            }
        }
        TextView marathi = (TextView) shield.findViewById(R.id.tvMarathi);
        marathi.performClick();
        assertEquals(home.getColor(R.color.white), marathi.getCurrentTextColor());
        assertEquals(home.getColor(R.color.tabTextColor), ((TextView) shield.findViewById(R.id.tvEnglish)).getCurrentTextColor());
        assertEquals(View.VISIBLE, shield.findViewById(R.id.llDiseases).getVisibility());
        // The page's HTML goes to the web view as it is, not read as a URL where % and # mean more.
        assertTrue(shadowOf((WebView) shield.findViewById(R.id.webViewProductDetails)).getLastLoadDataWithBaseURL().data.startsWith("<h3>रेनवी शील्ड</h3>"));

        shield.findViewById(R.id.productImage).performClick();
        assertTrue(page(home) instanceof Fragment_FullScreenViewActivity);
        ImageView image = (ImageView) page(home).getView().findViewById(R.id.imgDisplay);
        waitFor("the product's image", () -> server.received("images").stream().anyMatch(get -> get.get("path").equals("products/renvi shield.png")));
        waitFor("the image on screen", () -> image.getDrawable() != null);
        assertNotEquals(R.mipmap.noimage, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aBadFirstAnswerIsNotKeptAndTheCategoriesAreAskedForAgain() throws Exception {
        // This server answers every path with 200 and an HTML page, so the request itself succeeds
        // but its body is not the data the page expects.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] page = "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        failing.start();
        // The stub server's prefix is saved so that it can be restored before the second visit,
        // which must reach the real stub again.
        String api = Class_Global.Base_Url;
        Class_Global.Base_Url = "http://127.0.0.1:" + failing.getAddress().getPort() + "/api/";
        Act_Home home = startHome();
        click(home, R.id.tr_products);
        waitFor("the bad answer", () -> "No Match Record Found".equals(ShadowToast.getTextOfLatestToast()));
        failing.stop(0);
        Class_Global.Base_Url = api;

        // Asking again through the same menu row must reach the server once more; the categories
        // appear only if the bad first answer was not kept in place of a new request.
        click(home, R.id.tr_products);
        View categories = page(home).getView();
        waitFor("the categories", () -> count(categories, R.id.rv_category) == 2);
    }

    @Test
    public void categoriesThatComeAfterTheScreenTurnedShowOnTheNewScreen() throws Exception {
        AtomicInteger answers = new AtomicInteger();
        // The listener sees every request that finishes on the app's one queue, and only the
        // category endpoint's are counted, one for the first screen and one for the recreated
        // screen.
        App.getRequestQueue(app).addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("get_category_product_details")) {
                answers.incrementAndGet();
            }
        });
        ActivityController<Act_Home> controller = Robolectric.buildActivity(Act_Home.class).setup();
        // The server answers only once the screen has turned and asked again.
        synchronized (server) {
            click(controller.get(), R.id.tr_products);
            controller.recreate();
        }
        // Both requests must finish before the page is read; the page is then taken from
        // controller.get(), which is the recreated activity, not the first one.
        waitFor("the answers to both screens", () -> answers.get() == 2);
        View categories = page(controller.get()).getView();
        waitFor("the categories", () -> count(categories, R.id.rv_category) == 2);
    }

    @Test
    public void routePointsBetweenTheDatesAreListed() throws Exception {
        locationAvailable();
        Act_Home home = startHome();
        android.location.Location old = fix(18.50, 73.80);
        // Dated three days back, this first fix falls outside the page's starting date range, so
        // only the two later points are listed.
        old.setTime(System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        deliverFusedFix(old);
        deliverFusedFix(fix(18.5204, 73.8567));
        deliverFusedFix(fix(18.5294, 73.8567));
        click(home, R.id.trLocations);
        click(home, R.id.btnSearch);
        assertTrue("the search's progress dialog is gone", loaded());
        click(home, R.id.btnReport);
        View report = page(home).getView();
        assertEquals(View.VISIBLE, report.findViewById(R.id.recyclerView).getVisibility());
        // Two of the three stored points are listed because the three-day-old fix is left out.
        assertEquals(2, count(report, R.id.recyclerView));
        View newest = row(report, R.id.recyclerView, 0);
        assertEquals("18.5294", ((TextView) newest.findViewById(R.id.tvLat)).getText().toString());
        // The newest point comes first. Both fixes share a longitude and differ by 0.009 degrees
        // of latitude, so the haversine distance is 6371000 × 0.009 × π/180 ≈ 1000.8 metres, which
        // the row shows as about 1.0.
        assertEquals(1.0, Double.parseDouble(((TextView) newest.findViewById(R.id.tvHaversineDiff)).getText().toString()), 0.01);
    }

    // Korean AM/PM markers are not "AM" and "PM".
    @Test
    public void datesAreReadInALocaleWithOtherAmPmMarkers() throws Exception {
        // The default locale is saved here and restored in finally, so later tests do not run
        // under Korean.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.KOREA);
        try {
            locationAvailable();
            Act_Home home = startHome();
            Location old = fix(18.50, 73.80);
            old.setTime(System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
            deliverFusedFix(old);
            deliverFusedFix(fix(18.5204, 73.8567));
            click(home, R.id.trLocations);
            click(home, R.id.btnSearch);
            View page = page(home).getView();
            // With the starting dates, the three-day-old fix is left out and only one point is
            // listed.
            assertEquals(1, count(page, R.id.recyclerView));

            click(home, R.id.etFromDate);
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DAY_OF_YEAR, -3);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Moving the From date back three days widens the search so that it takes in the old
            // fix, giving two rows.
            picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            click(home, R.id.btnSearch);
            assertEquals(2, count(page, R.id.recyclerView));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void notificationsOfTheServerAreListed() throws Exception {
        Act_Home home = startHome();
        click(home, R.id.tr_notifications);
        View list = page(home).getView();
        waitFor("the notifications", () -> count(list, R.id.recyclerView) == 2);
        View first = row(list, R.id.recyclerView, 0);
        assertEquals("Kharif meeting", ((TextView) first.findViewById(R.id.tv_noti_title)).getText().toString());
        assertEquals("15-12-2026 10:30 AM", ((TextView) first.findViewById(R.id.tv_noti_date)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.tvNoRecords).getVisibility());
        // No session is stored in this test, and the notification request tells the server so with
        // isLogin set to "false".
        assertEquals("false", server.received("getNotificationList").get(0).get("isLogin"));
    }

    @Test
    public void contactUsCallsWithThePermissionAndMailsThroughTheChooser() {
        Act_Home home = startHome();
        click(home, R.id.tr_contactus);
        View page = page(home).getView();
        shadowOf(home).getNextStartedActivity(); // the permission request of the start
        page.findViewById(R.id.tv_mobile1).performClick();
        // CALL_PHONE has not been granted yet, so tapping the number shows this toast instead of
        // starting a call.
        assertEquals("Unable To Call.!", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.tv_mobile1).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once the permission is granted, the call intent's data is "tel:" followed by the number
        // exactly as the page shows it.
        assertEquals("tel:" + ((TextView) page.findViewById(R.id.tv_mobile1)).getText(), call.getDataString());

        page.findViewById(R.id.tv_link1).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT, and its first recipient
        // is the address shown in the link.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(mail);
        assertEquals(((TextView) page.findViewById(R.id.tv_link1)).getText().toString(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
