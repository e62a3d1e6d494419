/*
 * Wraps one MMAWebView in a fresh FrameLayout each time the fragment's view is built; the frame
 * also takes the web view's popups. The URL and title are plain fields set by newInstance and
 * navigateToPage.
 */
package com.sydavia.balancefitt.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydavia.balancefitt.MMAWebView;
import com.sydavia.balancefitt.MainActivity;

/**
 * Shows a web page with its title. The web view outlives the fragment's view, so its history stays
 * when the fragment comes back from the back stack.
 */
public class WebFragment extends Fragment {
    private static final String TAG = "WebFragment";
    public MMAWebView webView;
    private String mUrl;
    private String mTitle;

    public static WebFragment newInstance(String url, String title) {
        WebFragment f = new WebFragment();
        f.mUrl = url;
        f.mTitle = title;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(mTitle);
        // The first view creates the web view and loads mUrl; later views reuse it, detaching it
        // from the previous frame first, since a view that has a parent cannot be added to
        // another.
        if (webView == null) {
            webView = new MMAWebView((MainActivity) getActivity());
            webView.loadUrl(mUrl);
        } else if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        FrameLayout frame = new FrameLayout(getActivity());
        frame.addView(webView);
        return frame;
    }

    /** Loads another page in this fragment, shown with its title when the fragment is next shown. */
    public void navigateToPage(String url, String title) {
        mUrl = url;
        mTitle = title;
        // Before the first view exists only the fields change, and onCreateView then loads the new
        // URL.
        if (webView != null)
            webView.loadUrl(url);
    }

    /** True once the page, and the script run in it, has finished loading. */
    public boolean isMenuLoaded() {
        return webView != null && webView.isLoaded();
    }
}
