package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Awareness API (play-services-awareness), which no registry here
 * serves. Fences to register (each with a key and the PendingIntent that would receive its
 * changes) and fence keys to remove.
 */
public class FenceUpdateRequest {
    private final List<String> addedKeys;
    private final List<String> removedKeys;

    private FenceUpdateRequest(Builder builder) {
        this.addedKeys = new ArrayList<>(builder.addedKeys);
        this.removedKeys = new ArrayList<>(builder.removedKeys);
    }

    public List<String> getAddedKeys() {
        return addedKeys;
    }

    public List<String> getRemovedKeys() {
        return removedKeys;
    }

    public static class Builder {
        private final List<String> addedKeys = new ArrayList<>();
        private final List<String> removedKeys = new ArrayList<>();

        public Builder addFence(String fenceKey, AwarenessFence fence, PendingIntent pendingIntent) {
            this.addedKeys.add(fenceKey);
            return this;
        }

        public Builder removeFence(String fenceKey) {
            this.removedKeys.add(fenceKey);
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(this);
        }
    }
}
