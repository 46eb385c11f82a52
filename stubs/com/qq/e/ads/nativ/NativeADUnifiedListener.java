// Stand-in for the GDT (Tencent) ad SDK: unified native load callbacks.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onNoAD(AdError adError);

    void onADLoaded(List<NativeUnifiedADData> list);
}
