/*
 * Builds an Android Paint whose typeface comes from Typeface.create(family, style) and whose text
 * size is textSize.
 */
package app.core;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class TextPaintFactory {
    public static Paint createPaint(String family, float textSize, int style) {
        Typeface typeface = Typeface.create(family, style);
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return paint;
    }
}
