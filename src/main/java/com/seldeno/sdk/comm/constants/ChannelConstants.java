package com.seldeno.sdk.comm.constants;

/** Distribution channels accepted as the AGG_CHANNEL meta-data value; others count as "OTHER". */
public final class ChannelConstants {
    /**
     * A channel missing from this list is reported as "OTHER".
     */
    public static final String[] CHANNELS = {"HUAWEI", "XIAOMI", "OPPO", "VIVO", "TENCENT"};
}
