/*
 * Converts paragraph and run property collections into CSS style builders. buildParagraphStyle
 * walks each paragraph property once. Keyword properties are written at the bottom of its loop
 * through a shared prop and alignment pair, while borders, line height, shading and widow settings
 * are written directly. Indent presence is collected during the loop and turned into margins after
 * it. applyRunProperties mostly records run values during its loop and writes font size, weight,
 * family, decorations, vertical alignment and colors afterwards, because several of these combine
 * more than one key. In both methods keepDefaults makes values that would be skipped as defaults
 * get written.
 */
package app.layout2;

import app.core.Color2;
import app.core.DecimalMath;

final class ParagraphStyles {

    /**
     * Converts the four paragraph border keys to the side index that BorderStyles.writeSide takes;
     * any other key throws, so only the border case may call it.
     */
    private static int mapBorderType(int type) {
        switch (type) {
        case 1350: return 3;
        case 1360: return 1;
        case 1370: return 0;
        case 1380: return 2;
        default:
            throw new IllegalStateException("Unknown border type.");
        }
    }

    // Returns -1 when nothing is to be written, otherwise 1 for on and 0 for off.
    // A NULL_FLAGGED value gives 1 only when the stored value for the key is missing or FALSE.
    private static byte resolveTriState(final Object value, final IndexedStore3 store,
            final int key, final boolean keepDefaults) {
        final boolean isTrue = value == BoolExpr.TRUE;
        final boolean isNull = value == BoolExpr.NULL_FLAGGED;
        // For example, FALSE with keepDefaults off returns -1, and FALSE with keepDefaults on
        // returns 0.
        boolean emit = isTrue || isNull || keepDefaults;
        if (!emit) {
            return -1;
        }
        boolean addKeyword;
        if (isNull) {
            // A null store counts as a missing entry, so NULL_FLAGGED then resolves to 1.
            Object fallback = store != null ? store.getEntry2(key) : null;
            addKeyword = fallback == null || fallback == BoolExpr.FALSE;
        } else {
            addKeyword = isTrue;
        }
        return (byte) (addKeyword ? 1 : 0);
    }

    static CssStyleSheet2 buildParagraphStyle(final DocumentProperties properties,
            final boolean keepDefaults, final boolean emitBorderSides) {
        CssStyleSheet2 builder = new CssStyleSheet2();
        IndentState indentState = new IndentState();
        // In a right-to-left paragraph a stored alignment of 0 becomes 2, and the same flag is
        // passed to withValue when indents become margins.
        boolean bidiActive = ((Boolean) properties.getOrDefault(1560)).booleanValue();
        int propertyCount = properties.getCount();
        String alignment;
        int indentFlags = 0;
        boolean hasLeft = false;
        boolean hasRight = false;
        boolean hasFirst = false;
        // Cases that produce a keyword property set prop and alignment, then break to the
        // addTextProperty call after the switch; every other case writes directly or skips with
        // continue.
        for (int i = 0; i < propertyCount; i++) {
            int type = properties.keyAt(i);
            Object element = properties.get(type);
            // Reset on each pass so that a case keeping the reset value writes auto.
            alignment = "auto";
            String prop;
            switch (type) {
            case 1040: {
                boolean avoidInside = ((Boolean) element).booleanValue();
                if (avoidInside || keepDefaults) {
                    alignment = avoidInside ? "avoid" : "auto";
                    prop = "page-break-inside";
                    break;
                }
                continue;
            }
            case 1050: {
                boolean avoidAfter = ((Boolean) element).booleanValue();
                if (avoidAfter || keepDefaults) {
                    alignment = avoidAfter ? "avoid" : "auto";
                    prop = "page-break-after";
                    break;
                }
                continue;
            }
            case 1060: {
                boolean breakBefore = ((Boolean) element).booleanValue();
                if (breakBefore || keepDefaults) {
                    // With the break off and keepDefaults on, the reset value auto is written.
                    alignment = breakBefore ? "always" : alignment;
                    prop = "page-break-before";
                    break;
                }
                continue;
            }
            case 1350: case 1360: case 1370: case 1380: {
                LineFormat border = (LineFormat) element;
                // Borders that have a parent are not written here.
                if (border.hasParent()) {
                    continue;
                }
                BorderStyles.writeSide(builder, border, mapBorderType(type), true, false, emitBorderSides, false);
                continue;
            }
            case 1020: {
                int alignValue = ((Integer) element).intValue();
                // For example, alignment 0 in a right-to-left paragraph becomes 2 and is written
                // even without keepDefaults.
                if (alignValue == 0 && bidiActive) {
                    alignValue = 2;
                }
                if (alignValue == 0 && !keepDefaults) {
                    continue;
                }
                alignment = OoxmlValues.paragraphAlignName(alignValue);
                prop = "text-align";
                break;
            }
            case 1120:
                // Nonzero flags later make every nonzero indent amount count as specified.
                indentFlags = ((Integer) element).intValue();
                continue;
            case 1160:
                // Only presence is noted here; the amounts are read after the loop through
                // getOrDefault.
                hasLeft = true;
                continue;
            case 1150:
                hasRight = true;
                continue;
            case 1200:
                indentState.setLeft(((Integer) element).intValue() / 20.0);
                continue;
            case 1220:
                indentState.setRight(((Integer) element).intValue() / 20.0);
                continue;
            case 1170:
                hasFirst = true;
                continue;
            case 1650: {
                LineSpacing2 spacing = (LineSpacing2) element;
                int rule = spacing.getColumn();
                double points = 0.0;
                // Rule 0 with a zero amount writes nothing; a nonzero amount falls through to rule
                // 1, which writes points, so 240 becomes 12. Rule 2 counts multiples of 240, so
                // 360 gives 1.5.
                switch (rule) {
                case 0:
                    points = spacing.getRow() / 20.0;
                    if (points == 0.0d) {
                        continue;
                    }
                case 1:
                    points = spacing.getRow() / 20.0;
                    builder.setNumeric("line-height", points, 4);
                    continue;
                case 2:
                    double value = spacing.getRow() / 240.0d;
                    // Single spacing, an amount of 240, is written only when keepDefaults is set,
                    // and then as normal.
                    if (value == 1.0d && !keepDefaults) {
                        continue;
                    } else {
                        addLineHeight(builder, value);
                        continue;
                    }
                default:
                    throw new IllegalStateException("Unknown line spacing rule.");
                }
            }
            case 1460: {
                BorderDescriptor shading = (BorderDescriptor) element;
                // Empty shading writes nothing.
                if (!shading.isEmpty()) {
                    BackgroundColorReader.applyBackground(shading, builder);
                }
                continue;
            }
            case 1480: {
                // The writing-mode key is ignored unless PropertyChecks.hasSpecialFormatting
                // accepts the whole property set.
                if (!PropertyChecks.hasSpecialFormatting(properties)) {
                    continue;
                }
                String writingMode = CssConverter.writingModeName(((Integer) element).intValue());
                boolean isHorizontal = "lr-tb".equals(writingMode);
                // lr-tb is written only when keepDefaults is set.
                if (!isHorizontal || keepDefaults) {
                    alignment = writingMode;
                    prop = "writing-mode";
                    break;
                }
                continue;
            }
            case 1470: {
                boolean widowControl = ((Boolean) element).booleanValue();
                // Widow control on is skipped without keepDefaults; when written, on gives 2 for
                // both widows and orphans and off gives 0.
                if (widowControl && !keepDefaults) {
                    continue;
                } else {
                    double lines = widowControl ? 2.0d : 0.0d;
                    builder.setScalar("widows", lines);
                    builder.setScalar("orphans", lines);
                    continue;
                }
            }
            default:
                continue;
            }
            builder.addTextProperty(prop, alignment);
        }
        // Amounts are in twentieths of a point, so 720 becomes 36; getOrDefault supplies a value
        // for absent keys.
        double start = ((Integer) properties.getOrDefault(1160)).intValue() / 20.0;
        double end = ((Integer) properties.getOrDefault(1150)).intValue() / 20.0;
        double first = ((Integer) properties.getOrDefault(1170)).intValue() / 20.0;
        // With nonzero indentFlags, every nonzero amount counts as specified even when its own key
        // was absent.
        if (indentFlags != 0) {
            if (start != 0.0d) {
                hasLeft = true;
            }
            if (end != 0.0d) {
                hasRight = true;
            }
            if (first != 0.0d) {
                hasFirst = true;
            }
        }
        // A first-line indent is written only when it counts as specified, and a value of 0 only
        // with keepDefaults.
        if (hasFirst && (first != 0.0d || keepDefaults)) {
            builder.setNumeric("text-indent", first, 4);
        }
        indentState.setLeft(start);
        indentState.setLeftSpecified(hasLeft);
        indentState.setRight(end);
        indentState.setRightSpecified(hasRight);
        // When hasBoxValues reports values, all four sides go to setMargin; otherwise applyTo
        // writes the result into the builder.
        EdgeInsets indentResult = indentState.withValue(0, bidiActive);
        if (indentResult.hasBoxValues()) {
            builder.setMargin(indentResult.getTop(), indentResult.getRight(),
                    indentResult.getBottom(), indentResult.getLeft());
        } else {
            indentResult.applyTo(builder);
        }
        return builder;
    }

    private static void addLineHeight(final CssStyleSheet2 builder, final double multiplier) {
        // Rounds the multiplier to a whole percentage: 1.5 gives 150, while 1.004 gives 100 and is
        // written as normal.
        double percentage = DecimalMath.rint(multiplier * 100.0d);
        if (percentage != 100.0d) {
            builder.setProperty("line-height", percentage);
        } else {
            builder.addTextProperty("line-height", "normal");
        }
    }

    private static void addColor(final CssStyleSheet2 builder, final Color2 color,
            final boolean keepDefaults) {
        // The default color is written only with keepDefaults.
        if (!Color2.isSameColor(color, Color2.DEFAULT_COLOR) || keepDefaults) {
            builder.setCustomProperty("color", color);
        }
    }

    static void applyRunProperties(final RunSource properties, final CssStyleSheet2 builder,
            final boolean keepDefaults, final FontMapper fontMapper,
            final ColorResolver colorResolver, final Theme theme,
            final boolean emitBorderSides) {
        String backgroundValue;
        BorderDescriptor backgroundBorder = null;
        Color2 backgroundColor = null;
        String fontSpec = null;
        Color2 foregroundColor = null;
        Object element;
        int type;
        // Tri-state flags start at -1, meaning absent, and resolveTriState sets them to 0 for off
        // or 1 for on.
        byte boldValue = -1;
        byte italicValue = -1;
        byte strikeValue = -1;
        byte doubleStrikeValue = -1;
        byte boldDefaultValue = -1;
        byte boldComplexValue = -1;
        byte boldAsianValue = -1;
        boolean hasUnderline = false;
        int underlineValue = 0;
        boolean hasFontSize = false;
        double fontSizeValue = 0.0d;
        int verticalAlign = 0;
        boolean hasVerticalAlign = false;
        boolean hasVerticalOffset = false;
        double verticalOffset = 0.0d;
        int propertyCount = properties.getCount();
        for (int i = 0; i < propertyCount; i++) {
            type = properties.keyAt(i);
            element = properties.valueAt(i);
            // Reset on each pass; cases 120 and 130 keep it as a value, so text-transform off
            // writes none and display on writes none.
            backgroundValue = "none";
            switch (type) {
            case 160: {
                foregroundColor = (Color2) element;
                break;
            }
            case 20:
                backgroundColor = (Color2) element;
                break;
            case 140:
                underlineValue = ((Integer) element).intValue();
                hasUnderline = true;
                break;
            case 360: {
                LineFormat underline = (LineFormat) element;
                // Underline borders that have a parent are not written.
                if (!underline.hasParent()) {
                    BorderStyles.writeAllSides(underline, builder, emitBorderSides);
                }
                break;
            }
            case 370:
                backgroundBorder = (BorderDescriptor) element;
                break;
            case 150: {
                // Spacing is in twentieths of a point; 0 is written only with keepDefaults.
                double letterSpacing = ((Integer) element).intValue() / 20.0;
                if (letterSpacing == 0.0d && !keepDefaults) {
                    break;
                }
                builder.setNumeric("letter-spacing", letterSpacing, 4);
                break;
            }
            case 210:
                verticalAlign = ((Integer) element).intValue();
                hasVerticalAlign = true;
                break;
            case 200:
                // Stored in half points, so 6 gives an offset of 3.
                verticalOffset = ((Integer) element).intValue() / 2.0;
                hasVerticalOffset = true;
                break;
            case 180:
                boldDefaultValue = resolveTriState(element, properties, type, keepDefaults);
                break;
            case 170:
                boldAsianValue = resolveTriState(element, properties, type, keepDefaults);
                break;
            case 90:
                boldComplexValue = resolveTriState(element, properties, type, keepDefaults);
                break;
            case 60:
                boldValue = resolveTriState(element, properties, type, keepDefaults);
                break;
            case 300:
                doubleStrikeValue = resolveTriState(element, properties, type, keepDefaults);
                break;
            case 190:
                // Also in half points, so 24 gives a 12 point font.
                fontSizeValue = ((Integer) element).intValue() / 2.0;
                hasFontSize = true;
                break;
            case 80:
                strikeValue = resolveTriState(element, properties, type, keepDefaults);
                break;
            case 70:
                italicValue = resolveTriState(element, properties, type, keepDefaults);
                // Italic is written at once, but italicValue is kept so the font family lookup
                // after the loop can use it.
                if (isSet(italicValue)) {
                    backgroundValue = isTrue(italicValue) ? "italic" : "normal";
                    builder.addTextProperty("font-style", backgroundValue);
                }
                break;
            case 120: {
                byte flag = resolveTriState(element, properties, type, keepDefaults);
                if (isSet(flag)) {
                    backgroundValue = isTrue(flag) ? "uppercase" : backgroundValue;
                    builder.addTextProperty("text-transform", backgroundValue);
                }
                break;
            }
            case 110: {
                byte flag = resolveTriState(element, properties, type, keepDefaults);
                if (isSet(flag)) {
                    backgroundValue = isTrue(flag) ? "small-caps" : "normal";
                    builder.addTextProperty("font-variant", backgroundValue);
                }
                break;
            }
            case 130: {
                byte flag = resolveTriState(element, properties, type, keepDefaults);
                if (isSet(flag)) {
                    backgroundValue = isTrue(flag) ? backgroundValue : "inline";
                    builder.addTextProperty("display", backgroundValue);
                }
                break;
            }
            case 230:
                // Only the last font key seen is kept, and it is resolved against the theme.
                fontSpec = FontRef.resolveFont((FontRef) element, theme);
                break;
            default:
                break;
            }
        }
        // Sub- and superscript text is scaled down when a font size is given.
        boolean physicalFontSize;
        if (hasFontSize) {
            // A run counts as sub- or superscript when its own alignment is nonzero or, if it has
            // none, when getProperty(210) returns nonzero.
            physicalFontSize = verticalAlign != 0;
            if (!hasVerticalAlign) {
                physicalFontSize = ((Integer) properties.getProperty(210)).intValue() != 0;
            }
        } else {
            physicalFontSize = false;
        }
        if (hasFontSize || physicalFontSize) {
            if (!hasFontSize) {
                fontSizeValue = ((Integer) properties.getProperty(190)).intValue() / 2.0d;
            }
            if (physicalFontSize) {
                // For example, a 12 point superscript run is written as 8 points.
                fontSizeValue *= 0.6666666666666666d;
            }
            builder.setNumeric("font-size", fontSizeValue, 4);
        }
        if (isSet(boldValue) || isSet(boldComplexValue) || isSet(boldAsianValue) || isSet(boldDefaultValue)) {
            backgroundValue = "normal";
            // Any of the four bold keys being set writes font-weight; any of them being 1 makes it
            // bold and sets boldValue so the font lookup sees bold even when only a complex or
            // Asian key was on.
            if (isTrue(boldValue) || isTrue(boldComplexValue) || isTrue(boldAsianValue) || isTrue(boldDefaultValue)) {
                backgroundValue = "bold";
                boldValue = 1;
            }
            builder.addTextProperty("font-weight", backgroundValue);
        }
        if (fontSpec != null) {
            // Bold and italic are passed so the mapper can choose family names for that style.
            builder.setFontFamily(fontMapper.resolveNamesFor(fontSpec,
                    isTrue(boldValue), isTrue(italicValue)));
        }
        boolean hasStrike = isSet(strikeValue) || isSet(doubleStrikeValue);
        if (hasUnderline || hasStrike) {
            CssValueList textDecoration = new CssValueList();
            // Line-through needs a strike key that resolved to 1, and underline needs a nonzero
            // value; with neither, none is written only with keepDefaults and nothing otherwise.
            if (hasStrike && (isTrue(strikeValue) || isTrue(doubleStrikeValue))) {
                textDecoration.add(CssValue.LINE_THROUGH);
            }
            if (underlineValue != 0) {
                textDecoration.add(CssValue.UNDERLINE);
            }
            if (textDecoration.getCount() == 0 && keepDefaults) {
                textDecoration.add(CssValue.NONE);
            }
            if (textDecoration.getCount() != 0) {
                builder.setTextDecorations(textDecoration);
            }
        }
        // An explicit offset overrides the alignment key; alignment 2 maps to sub and 1 to super.
        if (hasVerticalOffset) {
            if (verticalOffset != 0.0d || keepDefaults) {
                builder.setNumeric("vertical-align", verticalOffset, 4);
            }
        } else if (hasVerticalAlign) {
            if (verticalAlign == 2) {
                builder.addTextProperty("vertical-align", "sub");
            } else if (verticalAlign == 1) {
                builder.addTextProperty("vertical-align", "super");
            } else if (keepDefaults) {
                builder.addTextProperty("vertical-align", "baseline");
            }
        }
        if (foregroundColor != null) {
            // The color is resolved before the default check, so a value that resolves to the
            // default color is skipped without keepDefaults.
            foregroundColor = colorResolver.resolve(foregroundColor);
            addColor(builder, foregroundColor, keepDefaults);
        }
        // A non-transparent background color takes precedence over shading; white is written only
        // with keepDefaults.
        if (backgroundColor != null && !backgroundColor.isTransparent()) {
            if (!Color2.isSameColor(backgroundColor, Color2.WHITE) || keepDefaults) {
                builder.setCustomProperty("background-color", backgroundColor);
            }
        } else if (backgroundBorder != null && !backgroundBorder.isEmpty()) {
            BackgroundColorReader.applyBackground(backgroundBorder, builder);
        }
    }

    private static boolean isTrue(final byte value) {
        return value == 1;
    }

    private static boolean isSet(final byte value) {
        // -1 marks a key that was absent or that resolveTriState chose not to write.
        return value != -1;
    }
}
