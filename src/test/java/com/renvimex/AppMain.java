/*
 * Runs the home screen off-device: starts the stub server with port 0, then reads the port it
 * reports and publishes that address in the renvimex.server property. It then runs the Launch test
 * under JUnit, prints any failure traces and exits with 0 on success, 1 otherwise. Launch builds
 * Act_Home and prints its header texts, its tab labels and the visible drawer rows.
 */
package com.renvimex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.renvimex.making.Activity.Act_Home;
import com.renvimex.stubs.StubServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/**
 * Starts the app: the server stand-in from stubs/ on 127.0.0.1, then Act_Home under Robolectric,
 * its host here, which does only the host's part (Picasso's content provider, which a device
 * installs from the manifest). Prints what the home screen shows.
 */
public class AppMain {

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(0, Paths.get("stubs"));
        System.setProperty("renvimex.server", "http://127.0.0.1:" + server.port() + "/");
        Result result = JUnitCore.runClasses(Launch.class);
        // Failures are printed here because the run's Result only collects them.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The server is stopped before System.exit, which ends the process whatever threads are
        // still running.
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void showHome() {
            // Registered before the activity is built, so Picasso's provider is in place when
            // Act_Home starts.
            Robolectric.setupContentProvider(PicassoProvider.class, "com.renvimex.com.squareup.picasso");
            // setup() takes the activity through create, start, resume and visible, so the views
            // read below are laid out and filled.
            Act_Home home = Robolectric.buildActivity(Act_Home.class).setup().get();
            System.out.println("== Home (server " + Class_Global.Base_Url + ") ==");
            for (int id : new int[]{R.id.company_name, R.id.tagline, R.id.activity_main_jtv_text}) {
                System.out.println(((TextView) home.findViewById(id)).getText());
            }
            System.out.println("Tabs: " + ((TextView) home.findViewById(R.id.tvEnglish)).getText() + " | "
                    + ((TextView) home.findViewById(R.id.tvMarathi)).getText() + " | " + ((TextView) home.findViewById(R.id.tvHindi)).getText());
            System.out.println("== Drawer ==");
            printRows(home.findViewById(R.id.nav_view));
        }

        private static void printRows(View view) {
            // A gone view is skipped with its whole subtree, so hidden drawer entries are not
            // printed.
            if (view.getVisibility() == View.GONE) {
                return;
            }
            if (view instanceof TableRow) {
                // Each table row prints the text of its first child, which must be a TextView or
                // the cast fails; the row's other children are ignored.
                System.out.println("  " + ((TextView) ((TableRow) view).getChildAt(0)).getText());
            } else if (view instanceof ViewGroup) {
                // Other view groups are walked depth-first in child order, so rows print in layout
                // order.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printRows(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
