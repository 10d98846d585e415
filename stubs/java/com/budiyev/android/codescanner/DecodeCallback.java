package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

/**
 * Stand-in for the code scanner library's decode callback (com.budiyev.android.codescanner), which no
 * registry here serves: receives each code the scanner decodes.
 */
public interface DecodeCallback {
    void onDecoded(@NonNull Result result);
}
