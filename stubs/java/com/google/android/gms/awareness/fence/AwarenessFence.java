package com.google.android.gms.awareness.fence;

/**
 * Stand-in for Google Play services' Awareness API (play-services-awareness), which no registry here
 * serves. A condition on the user's context that a registered fence watches.
 */
public abstract class AwarenessFence {
}
