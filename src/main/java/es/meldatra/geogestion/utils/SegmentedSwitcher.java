/*
 * Restyles its RadioButton children once, after XML inflation. It replaces each child's button
 * drawable, background, padding, text colours and, in a horizontal group, width. Children that are
 * not RadioButtons are left alone. Buttons added in code after inflation keep their default look,
 * since styling runs only in onFinishInflate.
 */
package es.meldatra.geogestion.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import es.talbetro.mycompany.R;

/**
 * RadioGroup drawn as a segmented control: each RadioButton child becomes one equal segment
 * without its radio circle, filled with the primary colour while checked and outlined otherwise.
 * Selection and the checked-change listener are those of RadioGroup.
 */
public class SegmentedSwitcher extends RadioGroup {

    public SegmentedSwitcher(Context context) {
        super(context);
    }

    public SegmentedSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int tint = ContextCompat.getColor(getContext(), R.color.erigeo_blue_primary);
        // One pixel per density unit, rounded: 1 px on a 1.0 density screen and 3 px on a 3.0 one.
        // The padding is eight times that, about 8 dp.
        int stroke = Math.round(getResources().getDisplayMetrics().density);
        int padding = 8 * stroke;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton)) continue;
            RadioButton button = (RadioButton) child;
            // The cast selects the setButtonDrawable overload that takes a Drawable; null removes
            // the radio circle.
            button.setButtonDrawable((Drawable) null);
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            StateListDrawable background = new StateListDrawable();
            // A StateListDrawable uses the first entry that matches, so the checked state must
            // come before the empty catch-all set.
            background.addState(new int[]{android.R.attr.state_checked}, segment(tint, tint, stroke));
            background.addState(new int[]{}, segment(Color.WHITE, tint, stroke));
            button.setBackground(background);
            // White text on the filled checked segment and primary-coloured text on the white one,
            // in the same state order as the background.
            button.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                    new int[]{Color.WHITE, tint}));
            if (getOrientation() == HORIZONTAL) {
                // Width 0 with weight 1 shares the row equally. In a vertical group the buttons
                // keep their own layout params.
                button.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
    }

    /**
     * A rectangle filled with one colour and outlined with another. The checked segment uses the
     * tint for both, so its border merges into the fill.
     */
    private static GradientDrawable segment(int fill, int border, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(stroke, border);
        return drawable;
    }
}
