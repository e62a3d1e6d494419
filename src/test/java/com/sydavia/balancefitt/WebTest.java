/*
 * Exercises the app's WebFragment by calling its WebViewClient and WebChromeClient callbacks
 * directly through Robolectric shadows. It covers the loading spinner and the injected script, the
 * order of Back handling, a main menu asked for before the page loads, and the answers to
 * file-chooser and location requests. open reaches the web page in one of two ways, depending on
 * the menu type. The fragment is then found by its "WebFragment" tag, and every test reads that
 * field.
 */
package com.sydavia.balancefitt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.sydavia.balancefitt.fragments.WebFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private WebServiceStub stub;
    private MainActivity activity;
    private WebFragment web;

    private void open(String menuType) throws Exception {
        stub = AppHost.stub("<menuType>Tiles", "<menuType>" + menuType);
        activity = AppHost.launch(null).get();
        // Tiles mode needs a click on tile 1 (Blog) to open the web page. Standard mode shows the
        // web page on its home screen, so no click is made there.
        if (menuType.equals("Tiles")) {
            activity.findViewById(1).performClick();
            AppHost.waitFor(() -> true);
        }
        web = (WebFragment) activity.getSupportFragmentManager().findFragmentByTag("WebFragment");
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    @Test
    public void pageLoadShowsTheSpinnerAndRunsTheScript() throws Exception {
        open("Tiles");
        View spinner = activity.findViewById(R.id.loading_spinner);
        // onPageStarted must show the spinner and mark the menu unloaded. onPageFinished must hide
        // the spinner, mark the menu loaded and evaluate the script that adds the in-app class.
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, "https://example.com/blog", null);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertFalse(web.isMenuLoaded());
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, "https://example.com/blog");
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(web.isMenuLoaded());
        assertEquals("document.documentElement.className += ' in-app';", shadowOf(web.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void backClosesThePopupThenGoesBackInHistoryThenLeaves() throws Exception {
        open("Tiles");
        WebView.WebViewTransport transport = web.webView.new WebViewTransport();
        // onCreateWindow gets a Message that carries a WebViewTransport, as WebView hands it over;
        // a popup must be showing afterwards.
        shadowOf(web.webView).getWebChromeClient().onCreateWindow(web.webView, false, true,
                Message.obtain(new Handler(), 0, transport));
        assertTrue(web.webView.isShowingPopup());
        // Two history entries make going back possible, so the second Back press can call goBack.
        shadowOf(web.webView).pushEntryToHistory("https://example.com/blog");
        shadowOf(web.webView).pushEntryToHistory("https://example.com/blog/2");

        // Back is handled in a fixed order. The first press closes the popup without goBack, the
        // second calls goBack once, and the third leaves the fragment.
        activity.onBackPressed();
        assertFalse(web.webView.isShowingPopup());
        assertEquals(0, shadowOf(web.webView).getGoBackInvocations());
        activity.onBackPressed();
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        activity.onBackPressed();
        AppHost.waitFor(() -> true);
        assertFalse(web.isVisible());
    }

    @Test
    public void backInStandardClosesTheOpenScreenThenGoesBackInTheWebPage() throws Exception {
        open("Standard");
        shadowOf(web.webView).pushEntryToHistory("https://example.com/blog");
        shadowOf(web.webView).pushEntryToHistory("https://example.com/blog/2");
        ActionMenuView bar = (ActionMenuView) activity.findViewById(R.id.actionMenuView);
        // Opening the map gives Back a screen to close above the Standard web page.
        bar.getMenu().performIdentifierAction(R.id.action_map, 0);
        AppHost.waitFor(() -> true);

        activity.onBackPressed();
        AppHost.waitFor(() -> true);
        // The first Back press removes the map, so no fragment is current and goBack is still
        // untouched. The second press goes back in the page, and the activity must keep running.
        assertEquals(null, AppHost.current(activity));
        assertEquals(0, shadowOf(web.webView).getGoBackInvocations());
        activity.onBackPressed();
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mainMenuAskedForEarlyOpensWhenThePageHasLoaded() throws Exception {
        open("Standard");
        ActionMenuView bar = (ActionMenuView) activity.findViewById(R.id.actionMenuView);
        // Before the page has loaded, the menu request only shows the info_menu_loading toast,
        // sets impatientUser and opens an early popup. The test dismisses that popup itself.
        bar.getMenu().performIdentifierAction(R.id.action_main_menu, 0);
        assertEquals(activity.getString(R.string.info_menu_loading), ShadowToast.getTextOfLatestToast());
        assertTrue(web.webView.impatientUser);
        PopupWindow early = shadowOf(activity.getApplication()).getLatestPopupWindow();
        early.dismiss();

        // Finishing the page must clear impatientUser and show the main menu in a new popup, not
        // reuse the early one.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, "https://example.com/");
        AppHost.waitFor(() -> true);
        assertFalse(web.webView.impatientUser);
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotSame(early, menu);
        assertTrue(menu.isShowing());
    }

    @Test
    public void activityResultsAnswerTheFileChooserAndTheLocationRequest() throws Exception {
        open("Standard");
        WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        final Uri[][] files = {null};
        // The file callback is a lambda that stores the chosen URIs. createIntent supplies the
        // GET_CONTENT intent the app starts for a result, and an OK result with one data URI must
        // arrive as a one-element array.
        chrome.onShowFileChooser(web.webView, value -> files[0] = value, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Uri file = Uri.parse("content://files/1");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, files[0]);

        final boolean[] allowed = {false};
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> allowed[0] = allow);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED. It must reach the geolocation
        // callback as allow true.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(allowed[0]);
    }
}
