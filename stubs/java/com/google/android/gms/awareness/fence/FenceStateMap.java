package com.google.android.gms.awareness.fence;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' Awareness API (play-services-awareness), which no registry here
 * serves. The state of each fence a query found, by fence key.
 */
public class FenceStateMap {
    private final Map<String, FenceState> states;

    public FenceStateMap(Map<String, FenceState> states) {
        this.states = states;
    }

    public Set<String> getFenceKeys() {
        return states.keySet();
    }

    public FenceState getFenceState(String fenceKey) {
        return states.get(fenceKey);
    }
}
