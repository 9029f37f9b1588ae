/*
 * Applies one asset font to the spanned text; the typeface is loaded once, when the span is made,
 * from fonts/ plus fontName.
 */
package com.brimelin.catalogapp.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text in a font from assets/fonts.
 */
public class TypeFaceSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;

    public TypeFaceSpan(Context context, String fontName) {
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    /**
     * Setting the font while measuring as well as drawing keeps the laid-out width in step with
     * the glyphs drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
