package com.google.android.gms.awareness.fence;

/**
 * Stand-in for Google Play services' Awareness API (play-services-awareness), which no registry here
 * serves. The state of one fence: current and previous (UNKNOWN, FALSE or TRUE) and the
 * time of its last change.
 */
public class FenceState {
    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    private final String fenceKey;
    private final int currentState, previousState;
    private final long lastFenceUpdateTimeMillis;

    public FenceState(String fenceKey, int currentState, int previousState, long lastFenceUpdateTimeMillis) {
        this.fenceKey = fenceKey;
        this.currentState = currentState;
        this.previousState = previousState;
        this.lastFenceUpdateTimeMillis = lastFenceUpdateTimeMillis;
    }

    public String getFenceKey() {
        return fenceKey;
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
