package com.google.android.gms.awareness;

import android.content.Context;

/**
 * Stand-in for Google Play services' Awareness API (play-services-awareness), which no registry here
 * serves. Awareness is a device and cloud service this stand-in does not rebuild: it hands out
 * a FenceClient that answers fence queries.
 */
public final class Awareness {
    private Awareness() {
    }

    public static FenceClient getFenceClient(Context context) {
        // Ignores context; nothing reaches Play services.
        return new FenceClient();
    }
}
