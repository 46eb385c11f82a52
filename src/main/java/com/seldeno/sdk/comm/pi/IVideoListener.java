/*
 * A single callback that asks the implementer to show a video now.
 */
package com.seldeno.sdk.comm.pi;

public interface IVideoListener {
    void showVideo();
}
