/*
 * Immutable width and height in integers, set once by the constructor and exposed through getters
 * only.
 */
package com.seldeno.sdk.comm.models.bean;

public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
