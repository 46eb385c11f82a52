// Stand-in for the GDT (Tencent) ad SDK: an interstitial shown as a dialog holding a placeholder.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.comm.util.AdError;

import standin.AdNetworkStandIn;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private UnifiedInterstitialADListener listener;
    private boolean loaded;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which fetches an ad over the network, this stub requests nothing: any
     * non-empty posId gives onADReceive on the main thread, and appId is ignored.
     */
    public void loadAD() {
        AdNetworkStandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (!AdNetworkStandIn.hasId(posId)) {
                listener.onNoAD(AdError.noPosId());
                return;
            }
            loaded = true;
            listener.onADReceive();
        });
    }

    /** Shows the loaded ad once (on the main thread); does nothing before it is loaded. */
    public void show() {
        AdNetworkStandIn.post(() -> {
            if (!loaded || dialog != null || listener == null) {
                return;
            }
            dialog = new Dialog(activity);
            dialog.setContentView(AdNetworkStandIn.placeholder(activity, "GDT interstitial", AdNetworkStandIn.GDT, v -> {
                if (listener != null) listener.onADClicked();
            }));
            dialog.setOnDismissListener(d -> {
                if (listener != null) listener.onADClosed();
            });
            dialog.show();
            listener.onADOpened();
            listener.onADExposure();
        });
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        listener = null;
        close();
    }
}
