package com.google.android.gms.awareness;

import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceQueryResponse;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceStateMap;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' Awareness API (play-services-awareness), which no registry here
 * serves. Registering and removing fences succeeds and is remembered in this process;
 * with no sensing behind it, a query answers each asked-for fence that is registered, in the
 * unknown state since its registration.
 */
public class FenceClient {
    // Fence key -> time of its registration, shared by every client of the process
    private static final Map<String, Long> REGISTERED = new HashMap<>();

    FenceClient() {
    }

    public Task<Void> updateFences(FenceUpdateRequest request) {
        synchronized (REGISTERED) {
            for (String key : request.getRemovedKeys()) REGISTERED.remove(key);
            for (String key : request.getAddedKeys()) REGISTERED.put(key, System.currentTimeMillis());
        }
        return Tasks.forResult(null);
    }

    public Task<FenceQueryResponse> queryFences(FenceQueryRequest request) {
        Map<String, FenceState> states = new LinkedHashMap<>();
        synchronized (REGISTERED) {
            for (String key : request.getFenceKeys()) {
                Long since = REGISTERED.get(key);
                if (since != null) states.put(key, new FenceState(key, FenceState.UNKNOWN, FenceState.UNKNOWN, since));
            }
        }
        return Tasks.forResult(new FenceQueryResponse(new FenceStateMap(states)));
    }
}
