// Stand-in for the KS (Kuaishou) ad SDK: a feed ad whose view is a placeholder with a dislike (close) mark.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import standin.AdNetworkStandIn;

public class KsFeedAd {
    private AdInteractionListener listener;
    private View view;

    KsFeedAd() {
    }

    public void setVideoPlayConfig(KsAdVideoPlayConfig config) {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Made once; shown is reported after it is handed out. */
    public View getFeedView(Context context) {
        if (view == null) {
            view = AdNetworkStandIn.withClose(AdNetworkStandIn.placeholder(context, "KS feed", AdNetworkStandIn.KS, v -> {
                if (listener != null) listener.onAdClicked();
            }), v -> {
                if (listener != null) listener.onDislikeClicked();
            });
            AdNetworkStandIn.post(() -> {
                if (listener != null) listener.onAdShow();
            });
        }
        return view;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }
}
