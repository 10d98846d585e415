package com.google.android.gms.awareness;

import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceQueryResponse;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceStateMap;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' Awareness API (play-services-awareness), which no registry here
 * serves. With no sensing behind it, a query answers each fence it was asked about, in the unknown
 * state.
 */
public class FenceClient {
    FenceClient() {
    }

    public Task<FenceQueryResponse> queryFences(FenceQueryRequest request) {
        Map<String, FenceState> states = new LinkedHashMap<>();
        for (String key : request.getFenceKeys()) {
            states.put(key, new FenceState(FenceState.UNKNOWN, FenceState.UNKNOWN, System.currentTimeMillis()));
        }
        // The task here is already complete; the library's query task completes later, once Play
        // services answers.
        return Tasks.forResult(new FenceQueryResponse(new FenceStateMap(states)));
    }
}
