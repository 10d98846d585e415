package com.google.android.gms.awareness.fence;

/**
 * Stand-in for Google Play services' Awareness API (play-services-awareness), which no registry here
 * serves. The state of one fence: current and previous (with no sensing behind it, UNKNOWN) and the
 * time of its last change.
 */
public class FenceState {
    /**
     * Only UNKNOWN is defined here; the library's FenceState also has TRUE and FALSE.
     */
    public static final int UNKNOWN = 0;

    private final int currentState, previousState;
    private final long lastFenceUpdateTimeMillis;

    public FenceState(int currentState, int previousState, long lastFenceUpdateTimeMillis) {
        this.currentState = currentState;
        this.previousState = previousState;
        this.lastFenceUpdateTimeMillis = lastFenceUpdateTimeMillis;
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getPreviousState() {
        return previousState;
    }

    public long getLastFenceUpdateTimeMillis() {
        return lastFenceUpdateTimeMillis;
    }
}
