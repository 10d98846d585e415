package com.google.android.gms.awareness.fence;

/**
 * Stand-in for Google Play services' Awareness API (play-services-awareness), which no registry here
 * serves. Fences on the user's detected activity (in a vehicle, on foot, still...).
 */
public final class DetectedActivityFence extends AwarenessFence {
    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    public static final int WALKING = 7;
    public static final int RUNNING = 8;

    // With no activity recognition behind the stand-in, a fence keeps nothing to evaluate.
    private DetectedActivityFence() {
    }

    /** True while the user does one of the activities. */
    public static AwarenessFence during(int... activityTypes) {
        return new DetectedActivityFence();
    }

    /** True for a while after the user starts one of the activities. */
    public static AwarenessFence starting(int... activityTypes) {
        return new DetectedActivityFence();
    }

    /** True for a while after the user stops one of the activities. */
    public static AwarenessFence stopping(int... activityTypes) {
        return new DetectedActivityFence();
    }
}
