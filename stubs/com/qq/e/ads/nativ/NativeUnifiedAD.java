// Stand-in for the GDT (Tencent) ad SDK: loads unified native ads (a placeholder video ad per request).
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import standin.AdNetworkStandIn;

public class NativeUnifiedAD {
    private final Context context;
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVastClassName(String className) {
    }

    public void setVideoADContainerRender(int render) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    /**
     * Builds count placeholder ads without any request, where the SDK fetches its ads from its
     * server.
     */
    public void loadData(int count) {
        AdNetworkStandIn.post(() -> {
            if (!AdNetworkStandIn.hasId(posId)) {
                listener.onNoAD(AdError.noPosId());
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeUnifiedADData(context));
            }
            listener.onADLoaded(ads);
        });
    }
}
