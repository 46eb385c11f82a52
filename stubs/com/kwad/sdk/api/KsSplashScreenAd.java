// Stand-in for the KS (Kuaishou) ad SDK: a splash given as a fragment showing a placeholder; it reports
// show start when its view is made, then show end a few seconds later.
package com.kwad.sdk.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import standin.AdNetworkStandIn;

public class KsSplashScreenAd {
    KsSplashScreenAd() {
    }

    public Fragment getFragment(SplashScreenAdInteractionListener listener) {
        SplashFragment fragment = new SplashFragment();
        fragment.listener = listener;
        return fragment;
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String msg);

        void onAdShowStart();

        void onAdShowEnd();

        void onSkippedAd();
    }

    public static class SplashFragment extends Fragment {
        private SplashScreenAdInteractionListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return AdNetworkStandIn.placeholder(inflater.getContext(), "KS splash", AdNetworkStandIn.KS, v -> {
                if (listener != null) listener.onAdClicked();
            });
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            if (listener != null) {
                listener.onAdShowStart();
                AdNetworkStandIn.postDelayed(listener::onAdShowEnd, AdNetworkStandIn.SHOW_MS);
            }
        }
    }
}
