/*
 * A KeyboardView that adds one convenience: it shows itself and animates in a single call. The two
 * constructors are the ones layout inflation needs.
 */
package es.meldatra.geogestion.utils;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

/**
 * On-screen keyboard of a form screen (digits and a scan key, R.xml.keyboard). It is shown
 * together with the system keyboard and hidden with it.
 */
public class BarcodeKeyboardView extends KeyboardView {

    public BarcodeKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarcodeKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the keyboard visible and runs the given animation on it.
     */
    public void showWithAnimation(Animation animation) {
        // Visibility is set first so the animation runs on a view that is drawn.
        setVisibility(View.VISIBLE);
        startAnimation(animation);
    }
}
