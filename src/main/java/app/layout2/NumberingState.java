package app.layout2;

/**
 * Records which newer or non-strict Office Open XML features a document uses. A reader marks what
 * it meets while it reads (percent units, logical start/end sides, table look attributes, elements
 * of the extended namespaces); a document keeps one to know the lowest Word version its content
 * needs when it is written out again.
 */
class NumberingState
{
    /** A value was given as a percent string, which strict markup does not allow. */
    static final int PERCENT_UNITS = 1;

    /** A logical side (start/end) was used in place of left/right. */
    static final int LOGICAL_SIDES = 2;

    /** A table look was given as separate attributes rather than as one bit mask. */
    static final int TABLE_LOOK = 4;

    /** A logical alignment value (start, end, both) was used. */
    static final int LOGICAL_ALIGNMENT = 8;

    /** A structured document tag with extended properties was written. */
    static final int EXTENDED_TAGS = 16;

    /** A chart with extended data was written. */
    static final int EXTENDED_CHARTS = 32;

    /** A DrawingML shape whose adjustments are pending was met. */
    static final int PENDING_SHAPES = 64;

    /** The document's content was saved in the extended form. */
    static final int EXTENDED_CONTENT = 128;

    private int features;

    /** How many elements of the extended namespaces were read. */
    private int extensionCount;

    /** The conformance mode: 0 none met yet, 1 transitional, 2 strict. */
    private int mode;

    /** The lowest Word compatibility level the content needs; 0 when nothing raised it. */
    private int requiredLevel;

    NumberingState()
    {
    }

    NumberingState(int mode)
    {
        this.mode = mode;
    }

    final NumberingState copy()
    {
        NumberingState state = new NumberingState(this.mode);
        state.features = this.features;
        state.extensionCount = this.extensionCount;
        state.requiredLevel = this.requiredLevel;
        return state;
    }

    final boolean hasFeature(int feature)
    {
        return (this.features & feature) != 0;
    }

    final void setFeature(int feature)
    {
        this.features |= feature;
    }

    final void markUnitUsed()
    {
        setFeature(PERCENT_UNITS);
    }

    /**
     * Same as markUnitUsed: the caller met a percent value.
     */
    final void markUsed()
    {
        markUnitUsed();
    }

    final void markFlag()
    {
        setFeature(LOGICAL_SIDES);
    }

    final void markModified()
    {
        setFeature(TABLE_LOOK);
    }

    final void markLogicalAlignment()
    {
        setFeature(LOGICAL_ALIGNMENT);
    }

    final void markExtendedContent()
    {
        setFeature(EXTENDED_CONTENT);
    }

    /**
     * Counts one more element read from an extended namespace.
     */
    final void advance()
    {
        this.extensionCount++;
    }

    final int getExtensionCount()
    {
        return this.extensionCount;
    }

    final int getMode()
    {
        return this.mode;
    }

    final void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * An element that only transitional markup has was met, so the mode falls back to
     * transitional.
     */
    final void resetMode()
    {
        this.mode = 1;
    }

    final int getRequiredLevel()
    {
        return this.requiredLevel;
    }

    final void requireLevel(int level)
    {
        this.requiredLevel = Math.max(this.requiredLevel, level);
    }

    /**
     * Forgets all that was recorded, as before a new read.
     */
    final void invalidate()
    {
        this.features = 0;
        this.extensionCount = 0;
        this.mode = 0;
        this.requiredLevel = 0;
    }

    /**
     * Starts a fresh record for an imported document.
     */
    final void initialize()
    {
        invalidate();
    }

    /**
     * An imported document counts as Word 2013 content (compatibility mode 15) in transitional
     * markup.
     */
    final void applyDefaults()
    {
        this.mode = 1;
        requireLevel(15);
    }

    private static NumberingState of(Document doc)
    {
        if (doc.getWatermarkHelperValue() == null)
        {
            doc.setWatermarkHelper(new NumberingState());
        }
        return doc.getWatermarkHelperValue();
    }

    static void markExtendedTags(Document doc)
    {
        of(doc).setFeature(EXTENDED_TAGS);
    }

    static void requireLevel(Document doc, int level)
    {
        of(doc).requireLevel(level);
    }

    static void markExtendedCharts(Document doc)
    {
        of(doc).setFeature(EXTENDED_CHARTS);
    }

    static void refreshNumbering(Document doc)
    {
        of(doc).setFeature(PENDING_SHAPES);
    }

    /**
     * The value of a compatibilityMode setting; 0 when it is not a number.
     */
    static int parseCompatMode(String value)
    {
        if (value == null)
        {
            return 0;
        }
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * How DrawingML shapes are written: 0 replaced by their fallback (Word 2007 and earlier,
     * compatibility mode below 14), 1 kept with a fallback (mode 14), 2 kept as they are (mode 15
     * and later, or a strict save format).
     */
    static int resolveFormatMode(int compatMode, SaveOptions2 options)
    {
        if (options != null && (options.getSaveFormat() == 60 || options.getSaveFormat() == 61))
        {
            return 2;
        }
        if (compatMode >= 15)
        {
            return 2;
        }
        return compatMode == 14 ? 1 : 0;
    }

    /**
     * The DrawingML format mode (as {@link #resolveFormatMode}) for the Word level the recorded
     * content needs; no record counts as level 0.
     */
    static int countWith(NumberingState state, SaveOptions2 options)
    {
        return resolveFormatMode(state == null ? 0 : state.getRequiredLevel(), options);
    }
}
