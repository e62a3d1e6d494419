/*
 * Drives the app's navigation under Robolectric and checks where each route leads: tile clicks,
 * drawer items, the Standard bar's main menu and the Contact dialog. Each test checks the fragment
 * shown, the activity title, the URL the WebView last loaded, or the intent that was started.
 * Every test first builds a web-service stub through AppHost, sometimes with edits to the
 * configuration it serves, and then launches MainActivity. The click and select helpers fire a
 * view or a menu item and then call AppHost.waitFor before the test reads any state.
 */
package com.sydavia.balancefitt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.widget.ListView;

import com.sydavia.balancefitt.fragments.NoteFragment;
import com.sydavia.balancefitt.fragments.TilesFragment;
import com.sydavia.balancefitt.fragments.WebFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Every test must assign this before it finishes, because stopStub calls stop on it with no
     * null check.
     */
    private WebServiceStub stub;

    @After
    public void stopStub() {
        stub.stop();
    }

    /**
     * The position is used directly as a view id, so tiles are found by slot index in the order of
     * StartUpTest's TILES: 0 is Home, 1 Blog, 2 Shop, 3 Notes, 4 Map, 5 Contact.
     */
    private static void click(MainActivity activity, int position) {
        activity.findViewById(position).performClick();
        AppHost.waitFor(() -> true);
    }

    /**
     * The index counts items in menu order. In the drawer, "[Menu] [Home] [Blog]..." puts Menu at
     * 0 and Blog at 2, and index 5 reaches the item that titles the screen "Directions".
     */
    private static void select(Menu menu, int index) {
        ((MenuBuilder) menu).performItemAction(menu.getItem(index), 0);
        AppHost.waitFor(() -> true);
    }

    @Test
    public void tilesOpenWebPagesLinksAndModules() throws Exception {
        stub = AppHost.stub();
        MainActivity activity = AppHost.launch(null).get();
        click(activity, 1);
        // The cast also checks that the Blog tile opened a WebFragment; any other fragment would
        // end the test with a ClassCastException.
        WebFragment web = (WebFragment) AppHost.current(activity);
        assertEquals("Blog", activity.getTitle());
        assertEquals("https://example.com/blog", shadowOf(web.webView).getLastLoadedUrl());

        activity.onBackPressed();
        AppHost.waitFor(() -> true);
        click(activity, 0);
        // assertSame shows that the Home tile reuses the WebFragment already opened for Blog and
        // only loads a new URL into it.
        assertSame(web, AppHost.current(activity));
        assertEquals("Home", activity.getTitle());
        assertEquals("https://example.com/", shadowOf(web.webView).getLastLoadedUrl());

        activity.onBackPressed();
        AppHost.waitFor(() -> true);
        click(activity, 2);
        // The Shop tile leaves the app through an ACTION_VIEW intent instead of a fragment. That
        // is why no Back press comes before the Notes tile is clicked.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/shop", link.getDataString());
        click(activity, 3);
        assertTrue(AppHost.current(activity) instanceof NoteFragment);
    }

    @Test
    public void drawerItemsOpenAndTheMainMenuItemReturnsToTheTiles() throws Exception {
        stub = AppHost.stub();
        MainActivity activity = AppHost.launch(null).get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation)).getMenu();
        select(drawer, 2);
        assertEquals("https://example.com/blog", shadowOf(((WebFragment) AppHost.current(activity)).webView).getLastLoadedUrl());
        select(drawer, 5);
        assertEquals("Directions", activity.getTitle());

        select(drawer, 0);
        assertTrue(AppHost.current(activity) instanceof TilesFragment);
        // Selecting Menu must clear the back stack as well as show the tiles, so the count is 0
        // and not merely lower.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void classicMoreButtonOpensTheLockedDrawer() throws Exception {
        stub = AppHost.stub("<menuType>Tiles", "<menuType>Classic");
        MainActivity activity = AppHost.launch(null).get();
        // Classic locks the drawer closed (see StartUpTest). DrawerLayout's lock stops only the
        // user's swipe, so the button can still open the drawer from code.
        activity.findViewById(R.id.button_more).performClick();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer slides open by animation. Fifty rounds of 20 ms give one second of looper
        // time, and computeScroll on each round moves the slide on until isDrawerOpen can report
        // true.
        for (int i = 0; i < 50; i++) {
            shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.navigation)));
    }

    @Test
    public void standardMainMenuItemsOpenWhatTheyName() throws Exception {
        stub = AppHost.stub("<menuType>Tiles", "<menuType>Standard");
        MainActivity activity = AppHost.launch(null).get();
        ActionMenuView bar = (ActionMenuView) activity.findViewById(R.id.actionMenuView);
        // In Standard mode the main menu is the submenu of action_main_menu; in it, index 1 is
        // Blog and index 2 is Shop.
        Menu mainMenu = bar.getMenu().findItem(R.id.action_main_menu).getSubMenu();
        select(mainMenu, 1);
        // The WebFragment is looked up by the container_webview id, where Standard mode keeps the
        // web page.
        WebFragment web = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_webview);
        assertEquals("https://example.com/blog", shadowOf(web.webView).getLastLoadedUrl());
        select(mainMenu, 2);
        assertEquals("https://example.com/shop", shadowOf(activity).getNextStartedActivity().getDataString());

        bar.getMenu().performIdentifierAction(R.id.action_email, 0);
        // The email action starts its mailto intent with no wait. The map action below needs
        // waitFor before the title reads "Directions".
        assertEquals("mailto:info@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
        bar.getMenu().performIdentifierAction(R.id.action_map, 0);
        AppHost.waitFor(() -> true);
        assertEquals("Directions", activity.getTitle());
    }

    @Test
    public void contactOffersPhoneAndSmsOnlyWithAPhoneNumber() throws Exception {
        stub = AppHost.stub();
        MainActivity activity = AppHost.launch(null).get();
        click(activity, 5);
        // With a phone number in the configuration, the Contact tile offers three choices.
        // Position 2 sends an SMS to +15550100, position 0 starts an ACTION_SENDTO, and position 1
        // is not exercised here.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, choices.getCount());
        choices.performItemClick(null, 2, 2);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:+15550100", sms.getDataString());
        choices.performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        // This stub is stopped by hand before the field is overwritten, since stopStub only stops
        // whichever stub is stored last.
        stub.stop();

        // Removing the <phone> element leaves a single choice, so both phone-based entries depend
        // on a phone number.
        stub = AppHost.stub("<phone>.*", "");
        activity = AppHost.launch(null).get();
        click(activity, 5);
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }
}
