/*
 * Holds one font program at one size, with style flags, and turns font-unit data into sizes for
 * layout: ascent, height, line spacing, advances, widths and underline geometry. Most values come
 * from a FontMetricsAccessor that getMetrics creates on first use, or that setMetrics supplies
 * once before that. Four rounded values are cached, with -1 meaning not yet computed. scale()
 * rescales the metrics and the size and clears those caches. The full constructor can shrink or
 * rescale the requested size from the font's bounds before storing it.
 */
package app.core;

import app.layout2.CodeRun;
import app.layout2.LayoutRecord;
import java.util.ArrayList;
import java.util.Objects;

public final class FontLayout
{
    private boolean              kerning;
    private float                baseScale;
    private float                spaceScale;
    private FontProgram          font;
    private int                  flags;
    private float                size;
    /**
     * Built on the first getUnderline call and then kept; scale() does not clear it.
     */
    private RectGeometry         cachedUnderline;
    /**
     * Null until getMetrics creates it or setMetrics supplies it; once it is set, setMetrics
     * throws.
     */
    private FontMetricsAccessor metrics;
    private boolean              useTrueTypeMetrics;
    private boolean              ligatures;
    private int cachedLineSpacing;
    private int cachedDescent;
    private int cachedAscent;
    private int cachedHeight;

    {
        // -1 marks a cache as empty; the getters fill these and scale() sets them back, so a
        // rounded value that is itself -1 is recomputed on every call.
        cachedLineSpacing = -1;
        cachedDescent     = -1;
        cachedAscent      = -1;
        cachedHeight      = -1;
    }

    public FontLayout(
            final float size,
            final int fontStyle,
            final FontProgram font)
    {
        // Defaults: font metrics not forced, kerning on, ligatures off.
        this(size, fontStyle, font, false, true, false);
    }

    public FontLayout(
        final float    size,
        final int      fontStyle,
        final FontProgram  font,
        final boolean  forceFontMetrics,
        final boolean  kernValues,
        final boolean  useLigatures)
    {
        // No italic or scaling adjustment, so the size is stored unchanged.
        this(size, fontStyle, font, forceFontMetrics, kernValues, useLigatures, false, false, false);
    }

    public FontLayout(
            final float    size,
            final int      fontStyle,
            final FontProgram  font,
            final boolean  forceFontMetrics,
            final boolean  kernValues,
            final boolean  useLigatures,
            final boolean              isItalic,
            final boolean  isScaleX,
            final boolean  isScaleY)
    {
        // Checked first, because the scale fields below dereference the font.
        Objects.requireNonNull(font, "trueTypeFont");

        this.font               = font;
        this.flags              = fontStyle;
        this.useTrueTypeMetrics = forceFontMetrics;
        this.kerning            = kernValues;
        this.ligatures          = useLigatures;
        // baseScale is twice the stem width per em unit; e.g. stem 80 at 1000 units per em gives
        // 0.16. spaceScale divides in float, so a zero leftSideBearing(32) yields infinity or NaN
        // rather than an exception.
        baseScale               = font.getStemWidth() * 2f / this.font.getUnitsPerEm();
        spaceScale              = font.getStemWidth() / 2f / this.font.leftSideBearing(32);

        // adjustSize reads only font data and never this.size, which is still 0 here.
        if (isItalic || isScaleX || isScaleY)
        {
            this.size = adjustSize(size, isItalic, isScaleX, isScaleY);
        }
        else
        {
            this.size = size;
        }
    }

    private float getRightBearing()
    {
        return size + 2 - getHeight();
    }

    private float getBottomOffset()
    {
        return getAscent() + getHeight() - size;
    }

    /**
     * Rounds four font bounds to the pixel size and checks each against a range built from integer
     * fractions of it; e.g. 12 needs x and y in 5..12, w in 0..6 and z in 3..9. x reads
     * getRawMaxX, which returns font.getMinX().
     */
    private boolean fitsInBounds(final int pixelSize)
    {
        final int fourthSize = pixelSize / 4;
        final int halfSize   = pixelSize / 2;
        final int thirdSize  = pixelSize / 3;

        final int minX0 = thirdSize + 1;

        final int x = scaleMetric(getRawMaxX(), pixelSize);
        final int y = scaleMetric(getRawMaxY(), pixelSize);
        final int z = scaleMetric(getRawMinY(), pixelSize);
        final int w = scaleMetric(getRawMinX(), pixelSize);

        return minX0 <= x && x <= pixelSize &&
               minX0 <= y && y <= pixelSize &&
               0     <= w && w <= halfSize  &&
               fourthSize <= z && z <= halfSize + fourthSize;
    }

    /**
     * When both scale flags are set, the x factor wins. E.g. px 20 that fails fitsInBounds drops
     * to 12, rounds to 12 and, without italic, returns 6. The final division by 2 halves the
     * rounded value, so the result can end in .5.
     */
    private float adjustSize(
            final float    size,
            final boolean  isItalic,
            final boolean  isScaleX,
            final boolean  isScaleY)
        {
            final float  px           = CoordinateCodec.toPixelSize(size);
            final float  constant0    = 0.8f;
            final float  constant1    = 0.6f;
            final float  floatX       = getMaxXEm();
            final float  floatY       = getMaxYEm();
            final float  adjustedSize;

            if (isScaleX || isScaleY)
            {
                if (fitsInBounds((int) px))
                {
                    // scale by the em-relative width / height
                    adjustedSize = isScaleX ? px * floatX :
                               isScaleY ?      px * floatY : px;
                }
                else
                {
                    // drop to 60%, but not below 2
                    final float newSize = px * constant1;

                    adjustedSize = newSize < 2 ? 2 : newSize;
                }
            }
            else
            {
                adjustedSize = px;
            }

            return (int) DecimalMath.roundWithMode(isItalic ? adjustedSize * constant0 :
                    adjustedSize, 0, Ids.first) / 2f;
    }

    /**
     * Converts a font-unit metric to the given size and rounds it to a whole number, using the
     * same rounding mode as adjustSize.
     */
    private int scaleMetric(
            final float m,
            final int sizeAdjustment)
    {
        return (int) DecimalMath.roundWithMode(font.unscaleToUnits(m, sizeAdjustment), 0, Ids.first);
    }

    private float getBoundsHeight()
    {
        return getMetrics().getWeight();
    }

    private float getAscentValue()
    {
        return getScaledAdvance(font.getAscent());
    }

    private float getDescentValue()
    {
        return getScaledAdvance(font.getDescent());
    }

    /**
     * Forced metrics choose Interpolator1, which gets no ligature setting; otherwise
     * CourierAwareFont gets it. Both take the size as it is at creation and the synthetic-bold
     * flag.
     */
    private FontMetricsAccessor getMetrics()
    {
        if (metrics == null)
        {
            metrics = useTrueTypeMetrics ? new Interpolator1(
                                               font,
                                               size,
                                               isSyntheticBold(),
                                               kerning) :
                                           new CourierAwareFont(
                                               font,
                                               size,
                                               isSyntheticBold(),
                                               kerning,
                                               ligatures);
        }

        return metrics;
    }
    /**
     * Reads font.getMaxY(). The four raw getters map min x, min y, max y and max x to the font's
     * max y, min y, max x and min x, in that order.
     */
    private float getRawMinX()
    {
        return font.getMaxY();
    }
    private float getRawMinY()
    {
        return font.getMinY();
    }
    private float getRawMaxY()
    {
        return font.getMaxX();
    }
    private float getRawMaxX()
    {
        return font.getMinX();
    }
    /**
     * Em-relative extent used by adjustSize; e.g. 600 units at 1000 per em gives 0.6.
     */
    private float getMaxXEm()
    {
        return getRawMaxX() / font.getUnitsPerEm();
    }

    private float getMaxYEm()
    {
        return getRawMaxY() / font.getUnitsPerEm();
    }
    public final boolean isBold()
    {
        return font.isBold();
    }
    public final boolean isItalic()
    {
        return font.isItalic();
    }
    public final float getSpaceScale()
    {
        return spaceScale;
    }

    public final float getBaseScale()
    {
        return baseScale;
    }
    /**
     * The sum of the two rounded values, e.g. ascent 10 and height 3 give 13; it is recomputed
     * after scale().
     */
    public final int getLineSpacing()
    {
        if (cachedLineSpacing == -1) cachedLineSpacing = getRoundedAscent() + getRoundedHeight();

        return cachedLineSpacing;
    }
    public final int getRoundedMaxDescent()
    {
        return CoordinateCodec.roundToInt(getRawMaxDescent());
    }
    public final int getRoundedBoundsHeight()
    {
        return CoordinateCodec.roundToInt(getBoundsHeight());
    }

    public final int getRoundedHeight()
    {
        if (cachedHeight == -1) cachedHeight = CoordinateCodec.roundToInt(getHeight());

        return cachedHeight;
    }

    public final int getRoundedAscent()
    {
        if (cachedAscent == -1) cachedAscent = CoordinateCodec.roundToInt(getAscent());

        return cachedAscent;
    }

    /**
     * Units per em is halved in integer arithmetic before scaling, so 1001 becomes 500.
     */
    public final int getRoundedHalfEm()
    {
        return CoordinateCodec.roundToInt(getScaledAdvance(font.getUnitsPerEm() / 2));
    }

    public final int getRoundedDescender()
    {
        if (cachedDescent == -1) cachedDescent = CoordinateCodec.roundToInt(getDescent());

        return cachedDescent;
    }

    public final int getRoundedRightBearing()
    {
        return CoordinateCodec.roundToInt(getRightBearing());
    }

    public final int getRoundedBottomOffset()
    {
        return CoordinateCodec.roundToInt(getBottomOffset());
    }

    /**
     * Converts a width to whole pixels at the current size through the font.
     */
    public final int quantizeWidth(final float s)
    {
        return font.scaleToPixels(s, size);
    }

    /**
     * Each setter receives a different metric times factor. Order matters because later calls read
     * values that earlier ones set: descent is set from the line gap, then ascent from that new
     * descent, so line gap 10 with factor 2 gives descent 20 and ascent 40. It goes through
     * getMetrics, creating metrics if absent, and it clears the four int caches but not the
     * underline.
     */
    public final void scale(final float factor)
    {
        getMetrics().setDescent(getMetrics().getLineGap()          * factor);
        getMetrics().setWeight(getMetrics().getWeight()            * factor);
        getMetrics().setLineGap(getMetrics().getSize()             * factor);
        getMetrics().setWidth(getMetrics().getAscent()             * factor);
        getMetrics().setAscent(getMetrics().getDescent()           * factor);
        size *= factor;
        cachedDescent             = -1;
        cachedLineSpacing         = -1;
        cachedAscent              = -1;
        cachedHeight              = -1;
    }

    /**
     * The height of the math axis above the baseline, in points: where fraction bars and the
     * minus sign sit, taken as half the x-height (0.25 em when the font gives no x-height).
     */
    public final float getAxisHeight()
    {
        return font.getXHeight() > 0 ? getScaledAdvance(font.getXHeight()) / 2f : size * 0.25f;
    }

    /**
     * Converts font units to this size; the parameter takes only whole units.
     */
    public final float getScaledAdvance(final int advance)
    {
        return font.unscaleToUnits(advance, size);
    }

    public final int getRoundedAdvance(final int glyphId)
    {
        return CoordinateCodec.roundToInt(getRawAdvance(glyphId));
    }

    public final float getAdvance(final int glyphId)
    {
        return getMetrics().getWidth(glyphId, size);
    }

    public final float getRawAdvance(final int glyphId)
    {
        return getMetrics().getHeight(glyphId, size);
    }

    /**
     * Must be called before anything that calls getMetrics, such as getAscent, measureWidth or
     * scale; after that, metrics exist and this throws IllegalStateException.
     */
    public final void setMetrics(final FontMetricsAccessor metrics)
    {
        Objects.requireNonNull(metrics, "metrics");

        if (this.metrics != null)
        {
            throw new IllegalStateException("Font metrics already initialized.");
        }

        this.metrics = metrics;
    }
    /**
     * Each value from the iterator is used as a glyph id and becomes its own CodeRun holding one
     * LayoutRecord. The record's start comes from the font's glyph entry, its advance is the raw
     * advance plus cursorMove quantized to pixels (e.g. 6.4 + 1 = 7.4 before quantizing), and its
     * other two fields are 0. The advance is narrowed to short, so values outside that range wrap.
     */
    public final CodeRun[] layoutGlyphs(final String target, final float cursorMove)
    {
        final ArrayList<CodeRun> vector = new ArrayList<>(target.length());
        final CodePointIterator text = new CodePointIterator(target);

        text.iterator();
        while (text.hasNext())
        {
            final int glyphId = text.next().intValue();
            final float advance        = getRawAdvance(glyphId) + cursorMove;
            final LayoutSlot queueEntry =
                    font.getGlyphs().getGlyphOrNull(glyphId);

            final int advFu            = quantizeWidth(advance);
            final LayoutRecord split0  =
                    new LayoutRecord(queueEntry.getStart(), (short)advFu, (short)0, (short)0);
            final CodeRun split      =
                    new CodeRun(new int[]{glyphId}, new LayoutRecord[]{split0});

            Lists.addAndGetIndex(vector, split);
        }

        return vector.toArray(new CodeRun[0]);
    }

    public final float getAscent()
    {
        return getMetrics().getLineGap();
    }

    /**
     * Packs the measured width and the full height into one long through FloatPacker.
     */
    public final long measurePacked(final String text)
    {
        return FloatPacker.pack(measureWidth(text), getFullHeight());
    }

    public final float measureWidth(final String text)
    {
        return getMetrics().getKerning(text, size);
    }

    public final float getHeight()
    {
        return getMetrics().getSize();
    }

    public final float getRawMaxDescent()
    {
        return getMetrics().getAscent();
    }

    public final float getDescent()
    {
        return getMetrics().getDescent();
    }

    public final int getRoundedWidth(final String text)
    {
        return CoordinateCodec.roundToInt(measureWidth(text));
    }

    /** Same as {@link #getRoundedWidth(String)}: the rounded advance width of the text. */
    public final int measure(final String text)
    {
        return getRoundedWidth(text);
    }

    /**
     * Keeps the font, flags, forced metrics, kerning and ligatures but goes through the
     * six-argument constructor, so no italic or scale adjustment is applied. The new instance
     * starts with freshly created metrics, not ones that were set or scaled here.
     */
    public final FontLayout deriveWithSize(final float newSize)
    {
        return new FontLayout(newSize, flags, font, useTrueTypeMetrics, kerning, ligatures);
    }

    /**
     * Rounded descender minus line spacing; e.g. 3 - 13 gives -10.
     */
    public final int getRoundedLineSpan()
    {
        return getRoundedDescender() - getLineSpacing();
    }

    public final float getLeading()
    {
        return getDescent() - getFullHeight();
    }

    /**
     * getAscent() reads the metrics' line gap and getHeight() their size, so this is line gap plus
     * size.
     */
    public final float getFullHeight()
    {
        return getAscent() + getHeight();
    }

    public final float getSize()
    {
        return size;
    }

    /** The em size of the laid-out text: the font size in points (what the math layout scales by). */
    public final float getEmSize()
    {
        return size;
    }

    /** Same as {@link #getSize()}. */
    public final float getFontSize()
    {
        return size;
    }

    /** The height of one line of this font: ascent plus descent, as {@link #getFullHeight()}. */
    public final float getLineHeight()
    {
        return getFullHeight();
    }

    /** The natural height of a glyph of this font, which stretchy math delimiters compare against. */
    public final float getBaseSize()
    {
        return getFullHeight();
    }

    /** Same as {@link #getFont()}. */
    public final FontProgram getFace()
    {
        return font;
    }

    /** Same as {@link #getFont()}. */
    public final FontProgram getProgram()
    {
        return font;
    }

    /** Same as {@link #getFont()}. */
    public final FontProgram getFontData()
    {
        return font;
    }

    public final String getFontName()
    {
        return font.getPsName();
    }

    /**
     * Style flag value 2 counts only when the font is not serif; flag value 1, below, counts only
     * when the font is not fixed pitch.
     */
    public final boolean isSyntheticItalic()
    {
        return (flags & 2) != 0 && !font.isSerif();
    }

    public final boolean isSyntheticBold()
    {
        return (flags & 1) != 0 && !font.isFixedPitch();
    }

    public final int getFlags()
    {
        return flags;
    }

    public final FontProgram getFont()
    {
        return font;
    }

    /**
     * Bold fonts get the three-argument geometry with size / 20 as the third value, e.g. 0.6 at
     * size 12; other fonts get the two-argument form built from the scaled ascent and descent.
     */
    public final RectGeometry getUnderline()
    {
        if (cachedUnderline == null)
        {
            cachedUnderline =
                font.isBold() ?
                        new RectGeometry(getHeight(), -getAscentValue() , size / 20.0f) :
                        new RectGeometry(-getAscentValue() , getDescentValue());
        }

        return cachedUnderline;
    }
}
