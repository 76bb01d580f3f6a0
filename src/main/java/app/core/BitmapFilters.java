/*
 * Android bitmap color filters. applyFilter runs an ImageEffects description through four steps in
 * a fixed order: it makes pixels in a color range transparent, swaps exact colors, applies a color
 * matrix through a Canvas, then turns pixels black or white against a threshold taken from the
 * effect's opacity. Each step returns its input when it has nothing to do, and several steps
 * change a mutable bitmap in place instead of copying it. applyColorMode, applyColorAdjust and
 * applyAlpha build preset effects on top of these, and replaceColors can also be called directly
 * with a flat old/new color array.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

public final class BitmapFilters {
    private static Bitmap thresholdBitmap(float threshold, Bitmap source) {
        // A threshold outside 0..1 leaves the bitmap untouched; a mutable source is changed in
        // place, and an immutable one is copied first.
        if (threshold < 0.0f || threshold > 1.0f) return source;

        Bitmap bitmap = source.isMutable() ? source : source.copy(source.getConfig(), true);

        float level = threshold * 255.0f;
        int pixelCount = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int idx = 0; idx < pixels.length; idx++) {
            int color = pixels[idx];
            int alpha = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            // A pixel turns white when any single channel reaches level, otherwise black. With
            // threshold 0.5, level is 127.5, so (120, 130, 10) becomes white because green is 130.
            // Alpha is kept.
            int gray = (r >= level || g >= level || b >= level) ? 0xFF : 0x00;

            pixels[idx] = Color.argb(alpha, gray, gray, gray);
        }

        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    public static Bitmap applyColorMode(Bitmap bitmap, int colorMode) {
    	ImageEffects effect = new ImageEffects();
        // Mode 2 sets opacity 0.5, which applyFilter passes to thresholdBitmap, so the grayscale
        // image is then cut to black and white at level 127.5. Any mode outside 0..2 throws.
        switch (colorMode) {
            case 0:
                return bitmap;
            case 1:
            	effect.applyColorMatrix(ColorMatrices.grayscale());
            	return applyFilter(bitmap, effect);
            case 2:
            	effect.applyColorMatrix(ColorMatrices.grayscale());
            	effect.setOpacity(0.5f);
            	return applyFilter(bitmap, effect);
            default:
                throw new IllegalStateException("Unknown color mode.");
        }
    }
    
    public static Bitmap applyAlpha(float alpha, Bitmap source) {
        // The negated range test also returns source for alpha 1.0 or above, for negative values
        // and for NaN. The new bitmap is always ARGB_8888 so the reduced alpha can be stored, e.g.
        // alpha 0.5 draws at 127.
        if (!(alpha >= 0.0 && alpha < 1.0)) return source;

        Bitmap transformed = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transformed);

        Paint paint = new Paint();
        // Paint alpha spans 0..255, so this sets alpha * 255.
        paint.setAlpha((int) (alpha * 255));

        canvas.drawBitmap(source, 0, 0, paint);
        return transformed;
    }

    public static Bitmap applyColorAdjust(Bitmap bitmap, float amount, float midpoint) {
        // The bitmap is returned as is only when both GradientStop2 checks pass; otherwise a
        // contrast matrix from ColorMatrices goes through applyFilter.
        if (GradientStop2.isNearMidpoint(midpoint) && GradientStop2.isNearMidpointCheck(amount)) return bitmap;
    	ImageEffects effect = new ImageEffects();
    	effect.applyColorMatrix(ColorMatrices.contrast(amount, midpoint));
        return  applyFilter(bitmap, effect);
    }

    public static Bitmap applyFilter(Bitmap source, ImageEffects effect) {
    	// Order matters: the color key runs before replacements, so keyed pixels take part in
    	// replacement with alpha already zero, and the threshold runs last, on the matrix output.
    	try {
            Bitmap result = applyColorKey(effect.getClipShape(),source);
            result = applyColorReplacements(effect.getColorMaps(),result);
            result = applyColorMatrix(effect.getColorMatrix(),result);
            return thresholdBitmap(effect.getOpacity(), result);
    	}
    	catch(Exception e) {return source;}
    }

    private static Bitmap applyColorMatrix(ColorTransform2 effect,Bitmap source) {
    	if (effect == null || effect.isIdentity()) return source;

    	Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
    	if (!result.isMutable()) result = result.copy(result.getConfig(), true);

    	Canvas canvas = new Canvas(result);
    	Paint paint = new Paint();

    	// Values are read row by row with effect.get(col, row), so get takes the column first.
    	// Android's ColorMatrix is 4x5, and its fifth column (indices 4, 9, 14 and 19) holds the
    	// per-channel offsets, so an offset of 0.1 becomes 25.5.
    	float[] matrixValues = new float[25];
    	int valueIndex = 0;
    	for (int row = 0; row < 5; row++) {
    	    for (int col = 0; col < 5; col++) {
    	        matrixValues[valueIndex++] = effect.get(col, row);
    	    }
    	}

    	// Android expects offsets in 0..255 units.
    	matrixValues[4] *= 255;  // offset_r
    	matrixValues[9] *= 255;  // offset_g
    	matrixValues[14] *= 255; // offset_b
    	matrixValues[19] *= 255; // offset_a

    	ColorMatrix colorMatrix = new ColorMatrix(matrixValues);
    	paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    	// Drawing source through the filter onto the new bitmap leaves source itself unchanged.
    	canvas.drawBitmap(source, 0, 0, paint);

    	return result;
    }

    private static Bitmap applyColorKey(ColorRange effect, Bitmap source) {
        Bitmap result;

        // The key is skipped only when both bounds are null; a single bound still goes through
        // containsRgb.
        if (effect == null || (effect.getLow() == null && effect.getHigh() == null)) return source;

        // Pixels are rewritten in a mutable ARGB_8888 bitmap so a zero alpha can be stored, and
        // hasAlpha is set so the bitmap is treated as having transparency.
        if (!source.isMutable() || source.getConfig() != Bitmap.Config.ARGB_8888)  result = source.copy(Bitmap.Config.ARGB_8888, true);
        else result = source;
        if (!result.hasAlpha()) {
            ColorUtil.setHasAlpha(result, true);
        }

        int pixelCount = result.getWidth() * result.getHeight();
        int[] pixels = new int[pixelCount];
        result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());

        for (int idx = 0; idx < pixels.length; idx++) {
            int color = pixels[idx];
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            // Matching pixels keep their RGB and only get alpha 0, so later steps still see their
            // colors.
            if (effect.containsRgb(r, g, b)) {
                pixels[idx] = Color.argb(0, r, g, b);
            }
        }

        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }

    private static Bitmap applyColorReplacements(ColorPair[] effect, Bitmap source) {
        if (effect == null || effect.length == 0) {
            return source; // Return original bitmap if no color replacements
        }

        // Flattens the pairs into the [old, new, ...] layout that replaceColors expects.
        Color2[] colorMap = new Color2[effect.length * 2];
        int index = 0;
        for(ColorPair pair:effect) {
        	colorMap[index++] = pair.getKey();
        	colorMap[index++] = pair.getValue();
        }
        return replaceColors(colorMap, source);
    }

    /**
     * Replace RGB values of the image with new ones according to the palette being used.
     * The palette is specified by an array of the following form:
     * <pre><code>[old1, new1, old2, new2, ... oldn, newn]</code></pre>
     * Any RGB values not specified in the palette stay unchanged.
     */
    public static Bitmap replaceColors(Color2[] colorMap, Bitmap source) {
        // At least one old/new pair is needed; with an odd length the last entry has no partner
        // and is dropped by length / 2.
        if (colorMap == null || colorMap.length < 2)
    		return source;
        // A mutable source is changed in place; an immutable one is copied as ARGB_8888.
        Bitmap result = source.isMutable() ? source	: source.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int pixelCount = width * height;

        // Copy pixels once
        int[] pixels = new int[pixelCount];
        result.getPixels(pixels, 0, width, 0, 0, width, height);

        // Create color mapping dictionary
        Map<Integer, Integer> m = new HashMap<>();
        // Keys are compared as whole packed pixel ints from toIndex, so a pixel matches only when
        // all four channels agree. If an old color appears twice, the later pair wins because put
        // overwrites.
        int rsl = colorMap.length / 2;
        for (int i=0; i<rsl; i++) {
        	m.put(colorMap[2 * i].toIndex(), colorMap[2 * i + 1].toIndex());
        }

        // Apply replacements in-memory
        for (int i = 0; i < pixelCount; i++) {
        	// Each pixel is looked up once, so replacements never chain: with pairs A to B and B
        	// to C, an A pixel becomes B, not C.
        	Integer v = m.get(pixels[i]);
            if (v != null) pixels[i] = v;
        }
        ColorUtil.setHasAlpha(result, true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
