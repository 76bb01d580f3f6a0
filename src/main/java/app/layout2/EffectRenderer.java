/*
 * Draws a text shape's glyphs as a row of effect bitmaps, one per code point, and returns them in
 * an Options list with a fresh matrix. renderText, renderShadow and renderGlow each pick a colour
 * and a width from their effect and call buildEffect with effect type 6, 1 or 5. buildEffect first
 * stores transparentText and sizeClass on the instance; glyphBytes, renderBitmap and the
 * select*Cache methods read those fields later in the same call. Bitmaps are cached in layers: a
 * base glyph bitmap per font and code point, then an effect bitmap per font, inset, code point and
 * colour.
 */
package app.layout2;

import app.core.RenderUtil;
import app.core.ChildList;
import app.core.CodePointIterator;
import app.core.CodePoints;
import app.core.Color2;
import app.core.DrawCommand2;
import app.core.CoordinateCodec;
import app.core.FloatMatrix;
import app.core.FontProgram;
import app.core.FontLayout;
import app.core.IntKeyDictionary;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.FloatPacker;
import app.core.PdfStreamObject;
import app.core.Rectangle;
import app.core.TextShape;

final class EffectRenderer {
    private boolean transparentText;
    private ChildList<IntKeyDictionary<byte[]>> glyphCache =
            new ChildList<>();
    private ChildList<IntKeyDictionary<IntKeyDictionary<IntKeyDictionary<byte[]>>>>
            outlineCache = new ChildList<>();
    private ChildList<IntKeyDictionary<IntKeyDictionary<IntKeyDictionary<byte[]>>>>
            shadowCache = new ChildList<>();
    private ChildList<IntKeyDictionary<IntKeyDictionary<IntKeyDictionary<byte[]>>>>
            glowCache = new ChildList<>();
    private ChildList<IntKeyDictionary<byte[]>> smallGlyphCache =
            new ChildList<>();
    private ChildList<IntKeyDictionary<IntKeyDictionary<IntKeyDictionary<byte[]>>>>
            smallOutlineCache = new ChildList<>();
    private ChildList<IntKeyDictionary<IntKeyDictionary<IntKeyDictionary<byte[]>>>>
            smallShadowCache = new ChildList<>();
    private ChildList<IntKeyDictionary<IntKeyDictionary<IntKeyDictionary<byte[]>>>>
            smallGlowCache = new ChildList<>();
    /**
     * Always 26 or 70, from pickSizeClass. It decides both the render scale and which set of
     * caches is used, so one instance keeps separate entries per size class.
     */
    private int sizeClass = 26;

    /**
     * MathUtil.lessOrEqual decides the boundary, so a size of 12 gives 26 and a size of 30 gives
     * 70.
     */
    static int pickSizeClass(float size) {
        if (MathUtil.lessOrEqual(size, 26f)) {
            return 26;
        }

        return 70;
    }

    private Options buildEffect(TextShape shape, Color2 color, float outlineWidth,
                                int effectType) {
        // Only types 1, 5 and 6 have a cache and an applyEffect branch, so any other type is
        // rejected before any field changes.
        if (effectType != 5
                && effectType != 6
                && effectType != 1) {
            throw new IllegalArgumentException("Unexpected effect type");
        }

        transparentText = shape.getColor().isTransparent();
        sizeClass = pickSizeClass(shape.getFont().getSize());
        // For a font size of 13, sizeClass is 26, so the scale is 52 for type 1 and 26 otherwise;
        // the same rule is repeated in renderBitmap.
        int scale = effectType == 1 ? sizeClass * 2 : sizeClass;
        float scaleFactor = shape.getFont().getSize() / scale;
        float fullHeight = shape.getFont().getFullHeight();
        Options drawables = new Options();
        // badGap comes from the unscaled width and is passed on as the effect's padding value p,
        // while scaledInset uses the width times scaleFactor to place and size each drawable.
        int badGap = MathUtil.snap(CoordinateCodec.toFixed(outlineWidth));
        float scaledInset = (float) (MathUtil.snap(CoordinateCodec.toFixed(outlineWidth
                * scaleFactor)) / (double) CoordinateCodec.FIXED_ONE);
        // The cursor starts one inset left of and below the shape, so each padded bitmap reaches
        // past the glyph by the inset on every side.
        long cursor = PackedPoint.pack(shape.getX() - scaledInset,
                shape.getBottom() - scaledInset);
        CodePointIterator chars = new CodePointIterator(shape.getText());

        try {
            for (int c : chars) {
                float advance = shape.getFont().getRawAdvance(c);

                // Code points with an advance of zero or less get no drawable, but the cursor
                // still moves by their advance below.
                if (advance > 0F) {
                    byte[] bytes = cachedEffectBytes(shape.getFont(), c, badGap,
                            color, effectType);
                    float doubleInset = 2F * scaledInset;
                    // Each box is the raw advance widened by the inset on both sides, and the full
                    // font height raised by the inset above and below.
                    long size = FloatPacker.pack(advance + doubleInset,
                            doubleInset + fullHeight);
                    drawables.add(new PdfStreamObject(cursor, size, bytes));
                }

                cursor = PackedPoint.add(cursor, FloatPacker.pack(advance, 0F));
            }
        } finally {
        }

        drawables.setCurrent(new FloatMatrix());
        return drawables;
    }

    private byte[] glyphBytes(FontLayout font, int c, int effectType) {
        FontProgram source = font.getFont();
        // Effect type 1 renders at twice the size class, and transparent text swaps fill and
        // outline, so each is cached apart.
        String key = source.getKey() + (effectType == 1 ? "|x2" : "") + (transparentText ? "|t" : "");
        // selectGlyphCache reads sizeClass, so buildEffect must have set it before this lookup.
        IntKeyDictionary<byte[]> glyphs = selectGlyphCache().get(key);
        if (glyphs == null) {
            glyphs = new IntKeyDictionary<>();
            selectGlyphCache().put(key, glyphs);
        }

        if (glyphs.get(c) == null) {
            glyphs.set(c, renderBitmap(source, c, effectType));
        }

        return glyphs.get(c);
    }

    private byte[] applyEffect(FontLayout font, int c, int p, int effectType) {
        byte[] bytes = glyphBytes(font, c, effectType);

        switch (effectType) {
            case 1:
                // Type 1 always goes through invertAndEncode, even when p is 0.
                return BitmapOps.invertAndEncode(bytes, p);
            case 5:
                // With no padding the base bitmap is returned as is. That is the same array held
                // in the glyph cache.
                if (p == 0) {
                    return bytes;
                }

                return BitmapOps.padBytesWithEdges(bytes, p, true, true);
            case 6:
                if (p == 0) {
                    return bytes;
                }

                return BitmapOps.padBytes(bytes, p, true);
            default:
                throw new IllegalArgumentException("Unexpected effect type");
        }
    }

    // Cached by font and text transparency, inset, code point and colour; the opaque rendering is the base for other colours.
    private byte[] cachedEffectBytes(FontLayout font, int c, int p, Color2 color,
                                     int effectType) {
        // The effect cache is chosen by type: type 1 uses the glow caches, 5 the shadow caches and
        // 6 the outline caches, each split again by sizeClass.
        ChildList<IntKeyDictionary<IntKeyDictionary<IntKeyDictionary<byte[]>>>> cache;

        switch (effectType) {
            case 1:
                cache = selectGlowCache();
                break;
            case 5:
                cache = selectShadowCache();
                break;
            case 6:
                cache = selectOutlineCache();
                break;
            default:
                throw new IllegalArgumentException("Unexpected effect type");
        }

        FontProgram source = font.getFont();
        String key = source.getKey() + (transparentText ? "|t" : "");
        IntKeyDictionary<IntKeyDictionary<IntKeyDictionary<byte[]>>> next =
                cache.get(key);
        if (next == null) {
            next = new IntKeyDictionary<>();
            cache.put(key, next);
        }

        IntKeyDictionary<IntKeyDictionary<byte[]>> sizes = next.get(p);
        if (sizes == null) {
            sizes = new IntKeyDictionary<>();
            next.set(p, sizes);
        }

        IntKeyDictionary<byte[]> glyphs = sizes.get(c);
        if (glyphs == null) {
            glyphs = new IntKeyDictionary<>();
            sizes.set(c, glyphs);
        }

        int ckey = color.getArgb();

        // When the colour itself is Color2.OPAQUE, ckey equals dkey. The unfiltered bitmap is
        // stored first, then replaced by its filtered copy under the same key.
        if (glyphs.get(ckey) == null) {
            int dkey = Color2.OPAQUE.getArgb();
            byte[] bytes = glyphs.get(dkey);
            if (bytes == null) {
                bytes = applyEffect(font, c, p, effectType);
                glyphs.set(dkey, bytes);
            }

            glyphs.set(ckey, BitmapOps.applyFilter(bytes, color));
        }

        return glyphs.get(ckey);
    }

    private byte[] renderBitmap(FontProgram font, int c, int n) {
        int scale = n == 1 ? sizeClass * 2 : sizeClass;
        // The glyph is laid out at the scale, not at the shape's own font size, so one cached
        // bitmap serves every size in the class.
        FontLayout layout = new FontLayout(scale, font.getFlags(), font);
        String span = CodePoints.toChars(c);
        DrawCommand2 drawables = new Options();
        // Transparent text swaps the colours: outline becomes transparent and fill opaque.
        Color2 outline = transparentText ? Color2.TRANSPARENT : Color2.OPAQUE;
        Color2 fill = transparentText ? Color2.OPAQUE : Color2.TRANSPARENT;
        // The baseline sits at the ascent, so the glyph's top meets the top edge of the box
        // measured below, which starts at the origin.
        drawables.add(new TextShape(layout, outline, fill,
                PackedPoint.pack(0F, layout.getAscent()), span, 0F));
        long size = layout.measurePacked(span);
        return RenderUtil.renderThumbnail(drawables, new Rectangle(PackedPoint.pack(0F, 0F), size), 96F);
    }

    private ChildList<IntKeyDictionary<IntKeyDictionary<IntKeyDictionary<byte[]>>>> selectShadowCache() {
        // Size class 26 uses shadowCache; the only other value, 70, uses smallShadowCache. The
        // three other selectors follow the same rule.
        if (sizeClass == 26) {
            return shadowCache;
        }

        return smallShadowCache;
    }

    private ChildList<IntKeyDictionary<IntKeyDictionary<IntKeyDictionary<byte[]>>>> selectGlowCache() {
        if (sizeClass == 26) {
            return glowCache;
        }

        return smallGlowCache;
    }

    private ChildList<IntKeyDictionary<IntKeyDictionary<IntKeyDictionary<byte[]>>>> selectOutlineCache() {
        if (sizeClass == 26) {
            return outlineCache;
        }

        return smallOutlineCache;
    }

    private ChildList<IntKeyDictionary<byte[]>> selectGlyphCache() {
        if (sizeClass == 26) {
            return glyphCache;
        }

        return smallGlyphCache;
    }

    final Options renderText(TextShape shape, ShadowEffect effect,
                             ColumnSource contents) {
        RotatedBox layout = new RotatedBox(effect, contents);
        // The outline effect is drawn with the colour at index 0 of the RotatedBox and the blur
        // radius as its width.
        Options drawables = buildEffect(shape, layout.colorAt(0), (float) effect.getBlurRadius(), 6);
        long size = FloatPacker.pack(Float.intBitsToFloat((int) shape.getSpacing()),
                shape.getFont().getFullHeight());
        Rectangle bounds = new Rectangle(shape.getCenterPoint(), size);

        // The shape's own transform is joined first, and only when it is set; the tile transform
        // from the box is always joined after it.
        if (shape.getCurrent() != null) {
            drawables.getCurrent().concat(shape.getCurrent(), 0);
        }

        drawables.getCurrent().concat(layout.layoutTile(bounds), 1);
        return drawables;
    }

    final Options renderShadow(TextShape shape, ScaledCurveShape effect,
                               ColumnSource contents) {
        return buildEffect(shape, effect.getCurve().getColor(contents, null),
                (float) effect.getLowerBound(), 1);
    }

    final Options renderGlow(TextShape shape, BorderSpec effect,
                             ColumnSource contents) {
        return buildEffect(shape, effect.getOutline().getColor(contents, null),
                (float) effect.getRotation(), 5);
    }
}
