package app.layout2;

import app.core.FontLayout;

/**
 * The document's text layout options as one run sees them (RunStyle.getSettings()): the
 * compatibility switches of the document settings (w:compat) that change how text is fitted,
 * and the widths of the run's font they are applied to. Widths are in layout units.
 */
final class RunLayoutOptions
{
    private final CompatSettings compatibility;
    private final FontLayout font;
    private final FormatOptions formatOptions;
    private final LineBreakOptions lineBreakOptions;

    RunLayoutOptions(CompatSettings compatibility, FontLayout font)
    {
        this.compatibility = compatibility;
        this.font = font;
        // Key 15 is w:balanceSingleByteDoubleByteWidth (SettingsXmlWriter2 writes it from
        // getOption15); the document then measures half-width text per character.
        this.formatOptions = new FormatOptions(compatibility.getOption15(), compatibility.isCompatAtLeast15());
        // Key 47 is w:doNotUseEastAsianBreakRules.
        this.lineBreakOptions = new LineBreakOptions(compatibility.getOption47());
    }

    /**
     * The compatibility options of the document settings, or empty ones (all switches off, no
     * version) for a run that belongs to no document.
     */
    static CompatSettings compatibilityOf(Document document)
    {
        return document != null ? document.getCompatibilityOptions() : CompatSettings.createEmpty();
    }

    final FormatOptions getFormatOptions()
    {
        return this.formatOptions;
    }

    final LineBreakOptions getLineBreakOptions()
    {
        return this.lineBreakOptions;
    }

    /**
     * True while the document targets a Word release before 2007 (compatibility mode below 12,
     * or no mode given): spaces and list indents are then laid out on the full-width grid.
     */
    final boolean isLegacyLayout()
    {
        return this.compatibility.getCompatMode() < 12;
    }

    /** The width of one full-width (ideographic) character of the font: its em. */
    final int getBaseWidth()
    {
        return 2 * this.font.getRoundedHalfEm();
    }

    /** The width of the character ch in the font, rounded to layout units. */
    final int getDefaultWidth(int ch)
    {
        return this.font.getRoundedWidth(String.valueOf((char) ch));
    }

    /**
     * The factor that stretches a space of the font to half the base width, so single-byte
     * spaces line up with double-byte text; 1 when the font has no space width.
     */
    final float getScale()
    {
        int spaceWidth = this.getDefaultWidth(' ');
        return spaceWidth == 0 ? 1.0f : this.getBaseWidth() / (2.0f * spaceWidth);
    }

    /**
     * The width a collapsible span (font alignment 5121, LayoutNode6.getMaxWidth) takes: one
     * full-width character of the font, its em.
     */
    final float getPageSize()
    {
        return this.getBaseWidth();
    }

    /**
     * A width scaled by the options' factor when scaled is set, else the width as it is; for
     * example 100 with scale 1.25 gives 125.
     */
    static int scaleWidth(int width, RunLayoutOptions settings, boolean scaled)
    {
        return scaled ? Math.round(width * settings.getScale()) : width;
    }

    /** How strictly the document follows the current layout rules. */
    static final class FormatOptions
    {
        private final boolean compatible;
        private final boolean strict;

        FormatOptions(boolean compatible, boolean strict)
        {
            this.compatible = compatible;
            this.strict = strict;
        }

        /** True when single-byte and double-byte widths are balanced (w:balanceSingleByteDoubleByteWidth). */
        final boolean isCompatible()
        {
            return this.compatible;
        }

        /** True when the document targets Word 2013 or later (compatibility mode 15 and up). */
        final boolean isStrict()
        {
            return this.strict;
        }
    }

    /** The East Asian line breaking switch of the document. */
    static final class LineBreakOptions
    {
        private final boolean disabled;

        LineBreakOptions(boolean disabled)
        {
            this.disabled = disabled;
        }

        /** True when East Asian line breaking rules are off (w:doNotUseEastAsianBreakRules). */
        final boolean isDisabled()
        {
            return this.disabled;
        }
    }
}
