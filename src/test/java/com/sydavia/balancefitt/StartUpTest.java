/*
 * Checks what a launch builds from the configuration and how that configuration is downloaded,
 * kept and reused. It compares home screens through the text from AppHost.describe. Each
 * AppHost.stub call takes pattern and replacement pairs that edit the served configuration; for
 * example, "<menuType>Tiles" and "<menuType>Standard" switch the menu type. A test that needs a
 * second configuration stops the first stub before making another. Later launches within a test
 * find what earlier ones kept.
 */
package com.sydavia.balancefitt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * The slot order is also the view-id order that other tests click by: Home is 0, History 7,
     * Email 8.
     */
    private static final String TILES = "slots: [Home] [Blog] [Shop] [Notes] [Map] [Contact] [Alerts] [History] [Email]";
    private WebServiceStub stub;

    @After
    public void stopStub() {
        // The null check is needed because the first test stops its stub and sets the field to
        // null.
        if (stub != null)
            stub.stop();
    }

    @Test
    public void firstLaunchDownloadsThenLaterLaunchesStartFromWhatWasKept() throws Exception {
        stub = AppHost.stub();
        MainActivity first = AppHost.launch(null).get();
        assertEquals("Loading for the first time, please wait...", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, first.getRequestedOrientation());
        // Indices 1 and 3 pin the first-launch order, with the script fetched second and the app
        // configuration fourth. The requests at 0 and 2 are not checked.
        assertTrue(stub.requests.get(1).startsWith("getScript"));
        assertTrue(stub.requests.get(3).startsWith("getAppConfig"));
        String home = AppHost.describe(first);
        assertTrue(home, home.contains(TILES));
        assertTrue(home, home.contains("drawer: [Menu] [Home] [Blog]"));
        assertEquals("guid-menu", Config.guids.get(first.getString(R.string.flurry_code_menu)));

        // After the log is cleared, a second launch must send only the two update checks, script
        // version 3 and the kept Config.date, and then build the same home.
        stub.requests.clear();
        assertEquals(home, AppHost.describe(AppHost.launch(null).get()));
        assertEquals("[checkScriptUpdate {applicationId=demo, deviceType=android, version=3},"
                + " checkForUpdate {applicationId=demo, lastUpdated=" + Config.date + "}]", stub.requests.toString());

        // With no web service at all, a third launch must rebuild the same home from what was
        // kept. Nulling the field stops stopStub from stopping the stub twice.
        stub.stop();
        stub = null;
        assertEquals(home, AppHost.describe(AppHost.launch(null).get()));
    }

    @Test
    public void eachMenuTypeReachesItsHomeScreen() throws Exception {
        stub = AppHost.stub("<menuType>Tiles", "<menuType>Standard");
        String home = AppHost.describe(AppHost.launch(null).get());
        assertTrue(home, home.contains("bottom bar: [Menu] [Contact] [Email] [Map] [Alerts]\n"
                + "main menu: [Home] [Blog] [Shop] [Notes] [Map] [Contact] [Alerts] [History] [Email]\n"
                + "web page: https://example.com/"));
        stub.stop();

        stub = AppHost.stub("<menuType>Tiles", "<menuType>Classic");
        MainActivity classic = AppHost.launch(null).get();
        assertTrue(AppHost.describe(classic).contains(TILES));
        // Classic hides the top toolbar and locks the navigation drawer closed, which MenuTest
        // opens only through button_more.
        assertEquals(View.GONE, classic.findViewById(R.id.toolbar_top).getVisibility());
        DrawerLayout drawer = (DrawerLayout) classic.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(classic.findViewById(R.id.navigation)));
        stub.stop();

        // The List type keeps tile slots, but the item pattern and empty replacement remove five
        // items. That leaves four slots, and the "\n" proves none follow Notes.
        stub = AppHost.stub("<menuType>Tiles", "<menuType>List", "<item title=\"(Map|Contact|Alerts|History|Email)\".*", "");
        assertTrue(AppHost.describe(AppHost.launch(null).get()).contains("slots: [Home] [Blog] [Shop] [Notes]\n"));
    }

    @Test
    public void bottomBarFollowsTheConfiguration() throws Exception {
        // Removing <phone> and <target> drops Contact and Alerts from the bar, and History takes a
        // place: [Menu] [Email] [Map] [History].
        stub = AppHost.stub("<menuType>Tiles", "<menuType>Standard", "<phone>.*", "", "<target>.*", "");
        String home = AppHost.describe(AppHost.launch(null).get());
        assertTrue(home, home.contains("bottom bar: [Menu] [Email] [Map] [History]\n"));
        stub.stop();

        // Setting <cancelled> to true removes the bottom bar entirely.
        stub = AppHost.stub("<menuType>Tiles", "<menuType>Standard", "<cancelled>false", "<cancelled>true");
        assertFalse(AppHost.describe(AppHost.launch(null).get()).contains("bottom bar"));
    }

    @Test
    public void adIsShownAndLoadedOnlyWhenOnAndThePlanIsFree() throws Exception {
        stub = AppHost.stub();
        AdView ad = (AdView) AppHost.launch(null).get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // getLoadedRequest exists only on the stub AdView and shows whether loadAd was called.
        assertTrue(ad.getLoadedRequest() != null);
        stub.stop();

        // A Premium plan must both hide the ad and skip loadAd, so the request stays null.
        stub = AppHost.stub("<plan>Free", "<plan>Premium");
        ad = (AdView) AppHost.launch(null).get().findViewById(R.id.adView);
        assertEquals(View.GONE, ad.getVisibility());
        assertNull(ad.getLoadedRequest());
        stub.stop();

        stub = AppHost.stub("<showAd>true", "<showAd>false");
        assertEquals(View.GONE, AppHost.launch(null).get().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void configurationThatFailsToParseLeavesTheKeptOneInUse() throws Exception {
        stub = AppHost.stub();
        String home = AppHost.describe(AppHost.launch(null).get());
        stub.stop();

        // The plan value "Gold" makes this configuration fail to parse. The Standard menu type it
        // also carries is therefore not applied, and the kept home stays.
        stub = AppHost.stub("<menuType>Tiles", "<menuType>Standard", "<plan>Free", "<plan>Gold");
        assertEquals(home, AppHost.describe(AppHost.launch(null).get()));
        stub.stop();

        // (?s) lets .* cross line breaks, so the whole document becomes one XML comment holding
        // only the date attribute.
        stub = AppHost.stub("(?s).*(date=\"\\d+\").*", "<!-- $1 -->");
        assertEquals(home, AppHost.describe(AppHost.launch(null).get()));
    }

    @Test
    public void recreatedActivityShowsItsHomeScreenAgain() throws Exception {
        stub = AppHost.stub();
        ActivityController<MainActivity> controller = AppHost.launch(null);
        String home = AppHost.describe(controller.get());
        controller.recreate();
        // After recreate, waitFor polls until the new activity has its container view, and only
        // then is the home described.
        AppHost.waitFor(() -> controller.get().findViewById(R.id.container) != null);
        assertEquals(home, AppHost.describe(controller.get()));
    }
}
