package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the code scanner library's preview view (com.budiyev.android.codescanner), which no
 * registry here serves. The camera is a device this stand-in does not drive, so the view is a plain
 * frame where the preview would show.
 */
public class CodeScannerView extends FrameLayout {
    /**
     * Unlike the library's view, draws no viewfinder frame.
     */
    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
