/*
 * Works in two passes. getItemOffsets reserves room under every row but the last, and onDraw
 * paints a line centred in that room for each attached child.
 */
package es.meldatra.geogestion.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given colour and height (in dp) below every row of a RecyclerView but the
 * last.
 */
public class SeparatorDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint;

    public SeparatorDecoration(Context context, @ColorInt int color, float heightDp) {
        mPaint = new Paint();
        mPaint.setColor(color);
        // The stroke width doubles as the line height, converted once from dp to pixels: 1 dp on a
        // 2.0 density screen gives 2 px.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // The last row gets no space, the others as much as the line needs.
        if (position < state.getItemCount() - 1) {
            // Rounded up, so a stroke of 1.5 px still gets 2 px of room rather than 1.
            outRect.set(0, 0, 0, (int) Math.ceil(mPaint.getStrokeWidth()));
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Half the stroke below the row's bottom centres the line in the reserved room. A 2 px
        // stroke drawn at bottom+1 covers bottom to bottom+2.
        int offset = (int) (mPaint.getStrokeWidth() / 2);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            // Same last-row test as getItemOffsets, so lines are drawn only where room was
            // reserved.
            if (position < state.getItemCount() - 1) {
                float y = view.getBottom() + offset;
                c.drawLine(view.getLeft(), y, view.getRight(), y, mPaint);
            }
        }
    }
}
