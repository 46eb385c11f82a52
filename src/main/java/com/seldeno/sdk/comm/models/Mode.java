package com.seldeno.sdk.comm.models;

/** The adapters pass "" + !getValue() as the views' "mode" pragma, which reads "true" as LIVE. */
public enum Mode {
    LIVE(false), TEST(true);

    private final boolean value;

    Mode(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
