/*
 * Resolves its typeface once, in the constructor, through a static cache keyed by file name. It
 * then applies the typeface to both the measuring and the drawing paint, so measured widths match
 * the drawn text.
 */
package es.meldatra.geogestion.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Span that draws its text with a font from the assets' "fonts/" folder, for example
 * "Telefonica-Regular.otf". Each font file is loaded once and kept for the life of the process.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private static final Map<String, Typeface> sTypefaceCache = new HashMap<>();

    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String typefaceName) {
        // The cache is a plain HashMap, so lookup and insert happen under its lock, and spans
        // built on several threads load each file at most once.
        synchronized (sTypefaceCache) {
            Typeface typeface = sTypefaceCache.get(typefaceName);
            if (typeface == null) {
                // The application context's assets are used because the cached typeface outlives
                // the screen that built the span.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + typefaceName);
                sTypefaceCache.put(typefaceName, typeface);
            }
            mTypeface = typeface;
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        apply(p);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(mTypeface);
        // Subpixel rendering keeps the custom font's spacing right at small sizes.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
