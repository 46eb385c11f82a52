/*
 * Mutable holder of a click's start and end points, an action point and start and end times.
 * video_duration has no setter in this class and defaults to 0.
 */
package com.seldeno.sdk.comm.models;

/** Touch points and times of a click, substituted into tracking URLs by DeviceInfo. */
public class ClickEvent {
    private Vec2 startPoint;
    private Vec2 endPoint;
    /**
     * Defaults to (0,0), so getActionPoint returns null only if null is explicitly set.
     */
    private Vec2 actionPoint = new Vec2(0, 0);
    private long startTime;
    private long endTime;
    private long video_duration;

    /**
     * Start and end times stay 0 until set.
     */
    public ClickEvent(Vec2 startPoint, Vec2 endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public Vec2 getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Vec2 startPoint) {
        this.startPoint = startPoint;
    }

    public Vec2 getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Vec2 endPoint) {
        this.endPoint = endPoint;
    }

    public Vec2 getActionPoint() {
        return actionPoint;
    }

    public void setActionPoint(Vec2 actionPoint) {
        this.actionPoint = actionPoint;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getVideo_duration() {
        return video_duration;
    }
}
