// Stand-in for the ads SDK (not served here, and an ad service is not rebuilt): the banner view.
// There is no ad network here, so every load fails with a network error.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    static final int NETWORK_ERROR = 2;
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers after the current message, as a real load answers later. */
    public void loadAd(AdRequest request) {
        // Ignores the request, where the SDK's AdView fetches an ad for it.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(NETWORK_ERROR);
                }
            }
        });
    }
}
