// Stand-in for Google Play services (not served in a form that fits here): only the members that this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Shows no ad; it keeps the last request that it was asked to load. */
public class AdView extends View {
    private AdRequest mRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the request, unlike Play services' AdView, which fetches an ad.
     */
    public void loadAd(AdRequest request) {
        mRequest = request;
    }

    public AdRequest getLoadedRequest() {
        return mRequest;
    }
}
