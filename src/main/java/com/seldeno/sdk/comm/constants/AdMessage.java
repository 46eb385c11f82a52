/*
 * An error code and message passed with ad failures; only the message has a getter.
 */
package com.seldeno.sdk.comm.constants;

public class AdMessage {
    private final int code;
    private final String msg;

    public AdMessage(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
