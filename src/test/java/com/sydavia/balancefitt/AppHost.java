/*
 * Test helpers that run the app in Robolectric against a local web service stub and print what its
 * home screen shows. stub prepares the stub's data, launch builds MainActivity, and waitFor pumps
 * the main looper until a condition holds; describe then renders the screen as text, with slots
 * and titles walking views and menus.
 */
package com.sydavia.balancefitt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavia.balancefitt.fragments.WebFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stub.WebServiceStub;

/** Runs the app in its host, Robolectric, against the web service stub. */
public class AppHost {
    /** The port of the app's URL setting (R.string.sydavia_json_webservice_url). */
    public static final int PORT = 8980;

    /**
     * Starts the stub on a copy of stubs/data whose config.xml is edited by (regex, replacement)
     * pairs and dated later than any before, so that a running app takes it as newer.
     */
    public static WebServiceStub stub(String... edits) throws IOException {
        // The temp copy has the same demo layout as stubs/data, so the stub finds script.json and
        // config.xml at the same relative paths.
        Path dir = Files.createTempDirectory("stub");
        Path app = Files.createDirectory(dir.resolve("demo"));
        Files.copy(Paths.get("stubs/data/demo/script.json"), app.resolve("script.json"));
        String config = new String(Files.readAllBytes(Paths.get("stubs/data/demo/config.xml")), UTF_8);
        // Only the first date attribute changes; nanoTime makes each call's value greater than the
        // last within one run.
        config = config.replaceFirst("date=\"[^\"]*\"", "date=\"" + System.nanoTime() + "\"");
        // Edits come in pairs applied in order with replaceAll, so each sees the earlier ones'
        // result; an odd count throws on the missing replacement.
        for (int i = 0; i < edits.length; i += 2)
            config = config.replaceAll(edits[i], edits[i + 1]);
        Files.write(app.resolve("config.xml"), config.getBytes(UTF_8));
        return new WebServiceStub(PORT, dir.toFile());
    }

    /** Builds and resumes MainActivity, and waits until its start-up chain has run startApp. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // setup drives create, start, post-create, resume and visible; the start-up chain
        // continues on the main looper, which waitFor then runs.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> controller.get().findViewById(R.id.container) != null);
        return controller;
    }

    /** Runs the main looper until the condition holds (web service answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        // Fails after ten seconds of wall time rather than hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Each round runs the tasks queued on the main looper, then sleeps briefly, letting
            // background requests post their answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last run executes whatever the step that met the condition queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment shown in R.id.container. */
    public static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** What the home screen shows: title, slots, menus, web page and ad. */
    public static String describe(MainActivity activity) {
        StringBuilder s = new StringBuilder("menu type: " + Config.menuType + "\ntitle: " + activity.getTitle());
        s.append("\nslots:").append(slots(activity.findViewById(R.id.container)));
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation);
        if (navigation != null)
            s.append("\ndrawer:").append(titles(navigation.getMenu()));
        ActionMenuView bar = (ActionMenuView) activity.findViewById(R.id.actionMenuView);
        if (bar != null && bar.getVisibility() == View.VISIBLE) {
            s.append("\nbottom bar:").append(titles(bar.getMenu()));
            if (bar.getMenu().findItem(R.id.action_main_menu) != null)
                s.append("\nmain menu:").append(titles(bar.getMenu().findItem(R.id.action_main_menu).getSubMenu()));
        }
        // Found by tag rather than in R.id.container, so its page is reported even when another
        // fragment is shown.
        WebFragment web = (WebFragment) activity.getSupportFragmentManager().findFragmentByTag("WebFragment");
        if (web != null && web.webView != null)
            s.append("\nweb page: ").append(shadowOf(web.webView).getLastLoadedUrl());
        // Expects R.id.adView in the layout; without it this line throws.
        s.append("\nad shown: ").append(activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        return s.toString();
    }

    private static String slots(View v) {
        if (v instanceof ViewGroup) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s.append(slots(((ViewGroup) v).getChildAt(i)));
            return s.toString();
        }
        // Depth-first, leaves only: each visible TextView adds " [text]", and other leaves and
        // hidden text add nothing.
        return v instanceof TextView && v.isShown() ? " [" + ((TextView) v).getText() + "]" : "";
    }

    private static String titles(Menu menu) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            s.append(" [").append(menu.getItem(i).getTitle()).append("]");
        return s.toString();
    }
}
