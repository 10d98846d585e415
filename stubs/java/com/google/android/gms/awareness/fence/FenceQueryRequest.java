package com.google.android.gms.awareness.fence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Google Play services' Awareness API (play-services-awareness), which no registry here
 * serves. A query for the state of the fences with the given keys.
 */
public class FenceQueryRequest {
    private final List<String> fenceKeys;

    private FenceQueryRequest(Collection<String> fenceKeys) {
        this.fenceKeys = new ArrayList<>(fenceKeys);
    }

    public static FenceQueryRequest forFences(Collection<String> fenceKeys) {
        return new FenceQueryRequest(fenceKeys);
    }

    public List<String> getFenceKeys() {
        return fenceKeys;
    }
}
