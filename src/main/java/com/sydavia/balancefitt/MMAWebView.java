/*
 * Sets up a web view that runs scripts, keeps DOM storage and may open windows, and ties its page
 * and browser events to MainActivity. Page loads drive the activity's loading indicator and the
 * mLoaded flag, and each finished page runs Config.script. A file chooser or location prompt keeps
 * its callback in a field until the owner passes the activity's result to onActivityResult or
 * onRequestPermissionsResult. A new window becomes a second web view laid over this one in the
 * same parent, until it closes or dismissPopUp is called.
 */
package com.sydavia.balancefitt;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.ActionMenuView;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of WebFragment: links stay in it, the downloaded script runs in each loaded page,
 * a page's popup window shows over it, and the activity's results answer a page's file chooser and
 * location request.
 */
public class MMAWebView extends WebView {
    static final int FILE_CHOOSER_REQUEST = 7001;
    static final int LOCATION_REQUEST = 7002;

    /** Set when the user asked for the main menu before the page had loaded. */
    public boolean impatientUser;
    /**
     * False from a page's start until its finish, so isLoaded reports whether the current page and
     * its script are done.
     */
    private boolean mLoaded;
    private WebView mPopup;
    private ValueCallback<Uri[]> mFileCallback;
    private GeolocationPermissions.Callback mLocationCallback;
    private String mLocationOrigin;

    public MMAWebView(final MainActivity activity) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoaded = false;
                activity.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                activity.hideLoading();
                // Config.script is handed to the page first, and only then is the page counted as
                // loaded.
                evaluateJavascript(Config.script, null);
                mLoaded = true;
                // A main-menu request made while loading is replayed once, through the action menu
                // view's main-menu action, and the flag is cleared so a later load does not replay
                // it.
                if (impatientUser) {
                    impatientUser = false;
                    ActionMenuView menuView = activity.findViewById(R.id.actionMenuView);
                    if (menuView != null)
                        menuView.getMenu().performIdentifierAction(R.id.action_main_menu, 0);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Only one popup at a time: a previous one is removed and destroyed first.
                dismissPopUp();
                mPopup = new WebView(activity);
                mPopup.getSettings().setJavaScriptEnabled(true);
                mPopup.setWebViewClient(new WebViewClient());
                // Sharing this client sends the popup's own window close to onCloseWindow, which
                // dismisses it.
                mPopup.setWebChromeClient(this);
                ((ViewGroup) getParent()).addView(mPopup);
                ((WebViewTransport) resultMsg.obj).setWebView(mPopup);
                // Handing the new view back through the transport and sending the message is what
                // lets the page's window open; returning true says a window was created.
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                dismissPopUp();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                mFileCallback = callback;
                // Returning true commits to answering mFileCallback, which onActivityResult does;
                // a second chooser before then replaces the kept callback.
                activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (ActivityCompat.checkSelfPermission(activity, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    mLocationOrigin = origin;
                    mLocationCallback = callback;
                    ActivityCompat.requestPermissions(activity, new String[]{permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public boolean isShowingPopup() {
        return mPopup != null;
    }

    public void dismissPopUp() {
        if (mPopup == null)
            return;
        ((ViewGroup) mPopup.getParent()).removeView(mPopup);
        mPopup.destroy();
        mPopup = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_REQUEST && mFileCallback != null) {
            // A cancel, no intent or no data URI answers null, which tells the page nothing was
            // chosen; only the single data URI is passed back.
            boolean chosen = resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null;
            mFileCallback.onReceiveValue(chosen ? new Uri[]{intent.getData()} : null);
            mFileCallback = null;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_REQUEST && mLocationCallback != null) {
            // An empty grantResults, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            mLocationCallback.invoke(mLocationOrigin, granted, false);
            mLocationCallback = null;
        }
    }
}
