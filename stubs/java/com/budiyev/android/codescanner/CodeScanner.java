package com.budiyev.android.codescanner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

/**
 * Stand-in for the code scanner library's scanner (com.budiyev.android.codescanner), which no
 * registry here serves. The camera is a device it cannot see: it keeps the preview state and the
 * decode callback, and a code reaches the callback only when one is handed to decode() while the
 * preview runs. As in single-scan mode, the preview stops after each decoded code.
 */
public class CodeScanner {
    private DecodeCallback decodeCallback;
    private boolean previewActive;

    /** The camera preview would show in scannerView; with no camera there is nothing to draw. */
    public CodeScanner(@NonNull Context context, @NonNull CodeScannerView scannerView) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        this.previewActive = true;
    }

    /** Stops the preview and frees the camera. */
    public void releaseResources() {
        this.previewActive = false;
    }

    /**
     * Takes a code decoded from the camera image: it goes to the decode callback while the preview
     * runs, and is dropped otherwise.
     */
    public void decode(@NonNull Result result) {
        // The library has no public decode(): codes come from its camera frames, and it runs the
        // callback on its decoder thread rather than the caller's.
        DecodeCallback callback = this.decodeCallback;
        if (!this.previewActive || callback == null) {
            return;
        }
        this.previewActive = false;
        callback.onDecoded(result);
    }
}
