/*
 * Turns CSS width, min-width, padding and border values of table cells into preferred widths.
 * parseWidth reads one value as either a percent or a point length. resolveWidth combines width
 * with min-width, and resolveSpannedWidth adds up the widths of the styles a spanning cell covers.
 * applyCellWidth stores the result on the cell settings and widens point widths by padding and
 * half borders. applyPreferredWidth stores the table width on the document context and narrows it
 * by half of the outer cell borders.
 */
package app.layout2;

import app.core.MathUtil;

// Cell width computation for tables
final class CellWidths
{
    /**
     * Gives 0 when the declaration is missing or when the converter returns -Double.MAX_VALUE,
     * which this code treats as no usable value.
     */
    private static double paddingOf(Declaration decl)
    {
        if (decl == null) return 0;
        double v = CssConverter.getFontSizeValue(decl.getValue());
        return !MathUtil.isEqual(v, -Double.MAX_VALUE) ? v : 0;
    }

    // Parses a single-valued list into a <PreferredWidth>; null for anything else or a negative value.
    static PreferredWidth parseWidth(ValueList values)
    {
        // Empty lists and shorthands with two or more values give null, so callers fall back to
        // other properties.
        if (values.getCount() != 1)
            return null;

        CssValue value = values.first();

        // Type 5 values are read as percents through getMinValue, and every other type goes
        // through the length converter. The !(x >= 0) tests reject NaN as well as negatives before
        // clamping.
        if (value.getType() == 5)
        {
            double percent = value.getMinValue();
            if (!(percent >= 0)) return null;
            return PreferredWidth.fromPercent(PreferredWidth.clampPercent(percent));
        }
        else
        {
            double length = CssConverter.getLength(value);
            if (!(length >= 0)) return null;
            return PreferredWidth.fromPoints(PreferredWidth.clampPoints(length));
        }
    }

    /**
     * Resolves width against min-width for one style. A percent min-width is dropped, so min-width
     * only raises a width of the same type: width 50 with min-width 80 gives 80. A width
     * declaration that fails to parse returns null without falling back to min-width. min-width
     * alone is returned only when width is absent and fallbackToMinWidth is set.
     */
    private static PreferredWidth resolveWidth(ComputedStyle style, boolean fallbackToMinWidth)
    {
        PreferredWidth minWidth = null;

        Declaration decl = style.getProperty("min-width");
        if (decl != null)
        {
            minWidth = parseWidth(decl.getValue());
            if (minWidth != null && minWidth.getType() == 2)
                minWidth = null;
        }

        decl = style.getProperty("width");
        if (decl != null)
        {
            PreferredWidth w = parseWidth(decl.getValue());
            if (w != null && minWidth != null && minWidth.getType() == w.getType() && w.getValue() < minWidth.getValue())
                w = minWidth;

            return w;
        }

        if (!fallbackToMinWidth)
            return null;

        return minWidth;
    }

    // Returns 0 if the border is missing or not styled.
    private static double marginOf(LineFormat border, BorderDescriptor2 descriptor)
    {
        double v = 0;
        // When a descriptor is given, its resolved width takes precedence over the border's own
        // effective width.
        if (border != null && border.isStyled())
            v = descriptor != null ? descriptor.getResolvedWidth() : border.getEffectiveWidth();

        return v;
    }

    /**
     * Tries the cell's own width first, then the span style's. With otherStyles, each other style
     * must resolve to a width of the span's type, and the stored values are summed: span 2000 plus
     * others 1000 and 1500 gives 4500. Any missing or differently typed width makes the result
     * null, and an empty array returns the span width unchanged.
     */
    private static PreferredWidth resolveSpannedWidth(ComputedStyle style, ComputedStyle spanStyle, ComputedStyle[] otherStyles, boolean fallbackToMinWidth)
    {
        PreferredWidth w = resolveWidth(style, fallbackToMinWidth);
        if (w != null)
            return w;

        w = resolveWidth(spanStyle, fallbackToMinWidth);

        if (w == null || otherStyles == null)
            return w;

        int type = w.getType();
        int total = w.getStoredValue();

        for (ComputedStyle other : otherStyles)
        {
            w = resolveWidth(other, fallbackToMinWidth);
            if (w == null || w.getType() != type) return null;
            total += w.getStoredValue();
        }

        return PreferredWidth.create(type, total);
    }

    // Set width of this cell based on style.
    static void applyCellWidth(SettingsAccessor settings, ComputedStyle style, ComputedStyle spanStyle, ComputedStyle[] otherStyles, BorderSet3 borders, boolean includePadding, boolean addDefaultPadding, boolean fallbackToMinWidth)
    {
        // Padding on the settings is adjusted first, so this step runs even when no width is found
        // below.
        if (includePadding && addDefaultPadding)
            addMissingPadding(style, borders, settings);

        PreferredWidth width = resolveSpannedWidth(style, spanStyle, otherStyles, fallbackToMinWidth);
        // When neither the cell nor its span yields a width, the settings keep everything except
        // the padding change above.
        if (width == null)
            return;

        // If the width is percent, we just set the preferred width to percent.
        if (width.getType() == 2)
        {
            settings.setBorder(width);
            return;
        }

        double total = width.getValue();

        // Include the padding and half of the border widths.
        if (includePadding)
        {
            // Example: width 100 with padding 5 on each side and 2-wide borders gives 100 + 5 + 1
            // + 5 + 1 = 112.
            total += paddingOf(style.getProperty("padding-left"));
            total += marginOf(settings.getBorderSet().getLeft(), borders.getLeft()) / 2;
            total += paddingOf(style.getProperty("padding-right"));
            total += marginOf(settings.getBorderSet().getRight(), borders.getRight()) / 2;
        }

        // A total of zero or less leaves the settings as they were, and larger totals are capped
        // at 1080.
        if (total > 0)
            settings.setBorder(PreferredWidth.fromPoints(Math.min(total, 1080))); // 0.75inch
    }

    // Applies the width property to the <DocumentContext3>.
    static void applyPreferredWidth(ComputedStyle style, DocumentContext3 context, BorderDescriptor2 leftDescriptor, BorderDescriptor2 rightDescriptor)
    {
        double p;
        PreferredWidth w;

        Declaration decl = style.getProperty("width");
        if (decl == null)
            return;

        w = parseWidth(decl.getValue());
        if (w == null) return;

        // Only absolute widths above zero are narrowed; percent and zero widths are stored exactly
        // as parsed.
        if (w.isAbsolute() && w.hasPositiveValue())
        {
            p = w.getValue();

            final boolean rtl = context.isRightToLeft();
            final BorderSet2 borders = context.getFirstRow().getFirstCell().getSiblingView().getBorderSet();

            // Half of the first cell's border and half of the last cell's border come off the
            // width. In right-to-left tables the first cell gives its left border and the last
            // cell its top border; otherwise the first gives its top and the last its left.
            // Example: 200 with borders 4 and 6 gives 200 - 2 - 3 = 195.
            p -= marginOf(rtl ? borders.getLeft() : borders.getTop(), leftDescriptor) / 2;

            final BorderSet2 outer = context.getFirstRow().getLastCell().getSiblingView().getBorderSet();

            p -= marginOf(rtl ? outer.getTop() : outer.getLeft(), rightDescriptor) / 2;

            // Clamping keeps the result between 0 and 1080 even when the borders exceed the width.
            p = MathUtil.clamp(p, 0, 1080); // 0.75inch

            w = PreferredWidth.fromPoints(p);
        }

        context.setPreferredWidth(w);
    }

    // Adds half of the border width to the padding when the padding is not given explicitly in the style.
    private static void addMissingPadding(ComputedStyle style, BorderSet3 borders, SettingsAccessor settings)
    {
        // Only a padding already above zero is widened, and an explicit -aw-padding-right in the
        // style leaves it alone; the left side below follows the same rule. Each call adds the
        // half border again.
        if (settings.getRightPadding() > 0 && style.getProperty("-aw-padding-right") == null)
            settings.setRightPadding(settings.getRightPadding() + marginOf(settings.getBorderSet().getRight(), borders.getRight()) / 2);

        if (settings.getLeftPadding() > 0 && style.getProperty("-aw-padding-left") == null)
            settings.setLeftPadding(settings.getLeftPadding() + marginOf(settings.getBorderSet().getLeft(), borders.getLeft()) / 2);
    }
}
