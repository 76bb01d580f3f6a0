/*
 * Draws a TextShape onto an Android Canvas. render applies synthetic italic, builds a Paint and
 * scales tiny fonts. It then draws either the whole string with drawText or, when the shape has
 * fragments, each glyph outline as a path. Each way, a fill pass runs for a non-transparent color
 * and a width-1 stroke pass for a non-transparent outline color. applyScale sets scaleX and
 * scaleInverse on every render and the draw methods read them, so applyScale must run first.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.layout2.CodeRun;
import app.layout2.LayoutRecord;

import java.io.Closeable;

final class TextRenderer implements Closeable {

    /**
     * These hold the canvas scale and its reciprocal; the reciprocal maps layout coordinates into
     * the scaled canvas.
     */
    private float scaleX, scaleInverse;
    /**
     * isFallbackFont matches these names exactly and case-sensitively; only they get the ascent
     * correction.
     */
    private final static String[] FALLBACK_FONTS = {"Arial Unicode MS", "Trebuchet MS", "Malgun Gothic", "Microsoft JhengHei", "Meiryo UI"};

    private void drawPlain(Canvas canvas, TextShape text, Paint paint) {
        final long origin = computeOrigin(text, paint);
        // The low 32 bits of the packed origin hold the float bits of x.
        final float x = Float.intBitsToFloat((int) origin) * scaleInverse;
        final float y = PackedPoint.getY(origin) * scaleInverse;
        // Fill is drawn before stroke, and each pass sets style and color itself because the same
        // Paint is reused.
        if (!Color2.isSameColor(text.getColor(), Color2.TRANSPARENT)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ColorConverter.toArgb(text.getColor()));
            canvas.drawText(text.getText(), x, y, paint);
        }
        if (!Color2.isSameColor(text.getOutlineColor(), Color2.TRANSPARENT)) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(ColorConverter.toArgb(text.getOutlineColor()));
            canvas.drawText(text.getText(), x, y, paint);
        }
    }

    /** The glyph ids of all parts of the runs. */
    private static IntList glyphsOf(CodeRun[] runs) {
        IntList ids = new IntList();
        for (CodeRun run : runs) {
            for (LayoutRecord part : run.getParts()) {
                ids.add(part.getPosition());
            }
        }
        return ids;
    }

    private void drawGlyphs(Canvas canvas, TextShape text, Paint paint) {
        final long origin = computeOrigin(text, paint);
        final CodeRun[] runs = text.getFragments();
        // Outlines for every glyph id in the shape are built once and reused by the loop.
        final GlyphOutlineBuilder cache = new GlyphOutlineBuilder(text.getFont().getFont(), text.getFont().getSize(), glyphsOf(text.getFragments()));
        final FontLayout fontLayout = text.getFont();
        float currentX = Float.intBitsToFloat((int) origin);
        final float baseY = PackedPoint.getY(origin);
        for (CodeRun run : runs) {
            final int[] runCodes = run.getCodes();
            final LayoutRecord[] runParts = run.getParts();
            int index = 0;
            for (LayoutRecord part : runParts) {
                // Each glyph sits at the pen position plus its scaled level, raised above the
                // baseline by its scaled length. The pen then advances by the scaled flags and
                // carries over into the next run. runCodes is indexed in step with the parts, so
                // it needs one code per part.
                final float glyphX = currentX + fontLayout.getScaledAdvance(part.getLevel());
                final float glyphY = baseY - fontLayout.getScaledAdvance(part.getLength());
                currentX += fontLayout.getScaledAdvance(part.getFlags());
                // Skip control/invisible glyphs (0-32)
                if (runCodes[index++] >= 33) {
                    PathSegments segs = cache.getOutline(part.getPosition());
                    segs.drawTo(new FloatMatrix(scaleInverse, 0, 0, scaleInverse, glyphX * scaleInverse, glyphY * scaleInverse)); // translate to the glyph position, undoing applyScale
                    canvas.drawPath(RegionConverter2.createPath(segs), paint);
                }
            }
        }
    }

    public TextRenderer(FontSource provider, ErrorListener handler) {
    }

    @Override
    public void close() {
    }

    private void drawRuns(Canvas canvas, TextShape text, Paint paint) {
        if (!Color2.isSameColor(text.getColor(), Color2.TRANSPARENT)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ColorConverter.toArgb(text.getColor()));
            drawGlyphs(canvas, text, paint);
        }
        if (!Color2.isSameColor(text.getOutlineColor(), Color2.TRANSPARENT)) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(ColorConverter.toArgb(text.getOutlineColor()));
            drawGlyphs(canvas, text, paint);
        }
    }

    /**
     * Shifts y only for fallback fonts with a positive paint size, by the gap between the layout
     * ascent and Android's integer ascent. For example, ascent 12 and Android ascent -10 move y up
     * by 22.
     */
    private static long computeOrigin(TextShape text, Paint paint) {
        float x = Float.intBitsToFloat((int) text.getPosition());
        float y = PackedPoint.getY(text.getPosition());
        if (isFallbackFont(text.getFont().getFontName()) && paint.getTextSize() > 0) {
            int ascentAndroid = paint.getFontMetricsInt().ascent;
            y = y - (text.getFont().getAscent() - ascentAndroid);
        }
        return PackedPoint.pack(x, y);
    }

    final void render(Canvas canvas, TextShape text, TypefaceCache rc) {
        if (text.getFont().isSyntheticItalic()) {
            // Only the scale is undone at the end, so this concat stays on the canvas after render
            // returns.
            canvas.concat(AffineMatrix.fromAffine(text.getRotatedTransform()));
        }
        Paint paint = createPaint(text.getFont(), rc);
        applyScale(canvas, text, paint);
        if (text.getFragments() == null) {
            drawPlain(canvas, text, paint);
        } else {
            drawRuns(canvas, text, paint);
        }
        // restore original size for subsequent drawing
        if (scaleX != 1f) {
            // Undoes applyScale by scaling by the reciprocal rather than restoring a saved canvas
            // state.
            canvas.scale(1f / scaleX, 1f / scaleX);
        }
    }

    private void applyScale(Canvas canvas, TextShape text, Paint paint) {
        scaleX = 1f;
        scaleInverse = 1f;
        // Fonts below size 1 are drawn at paint size 1 on a canvas scaled down by the font size,
        // and coordinates are multiplied by scaleInverse to land back in place. With size 0.5 the
        // canvas scales by 0.5 and x = 10 is drawn at 20, which appears at 10.
        if (text.getFont().getSize() < 1.0f) {
            paint.setTextSize(1f);
            scaleX = text.getFont().getSize() * 100f / 100f;
            scaleInverse = 1f / text.getFont().getSize();
            canvas.scale(scaleX, scaleX);
        }
    }

    private static boolean isFallbackFont(String name) {
        for (int i = 0; i < FALLBACK_FONTS.length; i++) {
            if (FALLBACK_FONTS[i].equals(name)) return true;
        }
        return false;
    }

    /**
     * The paint for text in font: its typeface from the cache (the default typeface when the font
     * cannot be loaded), its size, and fake bold for synthetic bold.
     */
    private static Paint createPaint(FontLayout font, TypefaceCache cache) {
        Typeface typeface;
        try {
            typeface = cache.load(font);
        } catch (java.io.IOException e) {
            typeface = Typeface.DEFAULT;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A null typeface from the cache also falls back to the default.
        paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        paint.setTextSize(font.getSize());
        paint.setFakeBoldText(font.isSyntheticBold());
        return paint;
    }
}
