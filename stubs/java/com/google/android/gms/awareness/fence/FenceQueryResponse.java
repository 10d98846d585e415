package com.google.android.gms.awareness.fence;

/**
 * Stand-in for Google Play services' Awareness API (play-services-awareness), which no registry here
 * serves. The answer to a fence query.
 */
public class FenceQueryResponse {
    private final FenceStateMap fenceStateMap;

    public FenceQueryResponse(FenceStateMap fenceStateMap) {
        this.fenceStateMap = fenceStateMap;
    }

    public FenceStateMap getFenceStateMap() {
        return fenceStateMap;
    }
}
