// Stand-in for the GDT (Tencent) ad SDK: the error its callbacks report.
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The error for a request without a position id. */
    public static AdError noPosId() {
        return new AdError(1, "no ad: empty pos id");
    }
}
