package app.layout2;

import app.core.FontNameRegistry;
import app.core.MatchCollection;
import app.core.MathUtil;
import app.core.Pattern2;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class CssConverter {
    /**
     * Methods compare by position here: 0–2 writing modes, 3–5 vertical alignments, 6–8 element
     * names, so reordering these entries breaks them.
     */
    private static final StringIndexMap2 KEYWORDS = new StringIndexMap2("horizontal-tb", "vertical-rl", "vertical-lr", "middle", "top", "bottom", "body", "blockquote", "div");
    /**
     * Maps codes 0–9, 85, 87 and 88 to CSS names; getFontCode and lookupWritingMode read it in
     * both directions.
     */
    private static FontNameRegistry VALUE_CODES = createPropertyMap();
    /**
     * Matches runs of non-whitespace characters, which splitTokens returns as tokens.
     */
    private static Pattern2 WHITESPACE = new Pattern2("[^ \\t\\r\\n\\f]+", 0);

    /**
     * False for either extreme sentinel, so only real lengths count as set.
     */
    private static boolean isFiniteNumber(double d) {
        return (MathUtil.isMinValue(d) || MathUtil.isMaxValue(d)) ? false : true;
    }

    /**
     * Codes 1 and 5 give 1; every other code gives 0.
     */
    static int breakTypeFlag(int i) {
        if (i == 1 || i == 5) {
            return 1;
        }
        return 0;
    }

    static int fontVariantCode(int i) {
        if (i == 1 || i == 2) {
            return 1 == i ? 1 : 2;
        }
        return 0;
    }

    static void applyBoxProperties(PageSettings pageSettings, CssStyleSheet2 cssStyleSheet2) {
        cssStyleSheet2.setSize(pageSettings.getPageHeightTwips(), pageSettings.getPageHeight());
        cssStyleSheet2.setMargin(pageSettings.getLeftMargin(), pageSettings.getGutter(), pageSettings.getTopMargin(), pageSettings.getHeaderHeight());
    }

    /**
     * Code 2 selects RIGHT and anything else selects LEFT, wrapped as a one-value list.
     */
    static ValueList createFontFamilyFor(int i) {
        StringValue stringValue;
        if (i == 2) {
            stringValue = CssValue.RIGHT;
        } else {
            stringValue = CssValue.LEFT;
        }
        return new ValueList(new CssValueList(new CssValue[]{stringValue}));
    }

    /**
     * Returns 1 for ltr and 2 for rtl; it returns 0 when the style or property is missing or holds
     * any other value.
     */
    static int getDirection(ComputedStyle computedStyle) {
        if (computedStyle != null) {
            Declaration property = computedStyle.getProperty("direction");
            if (property != null) {
                if (property.getValue().matchesSingle(CssValue.LTR)) {
                    return 1;
                }
                if (property.getValue().matchesSingle(CssValue.RTL)) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * In points; a missing, multi-valued or non-convertible font-size falls back to 12.
     */
    static double getFontSize(ComputedStyle computedStyle) {
        double d;
        if (computedStyle != null) {
            Declaration property = computedStyle.getProperty("font-size");
            if (property == null || property.getValue().getCount() != 1) {
                d = -1.7976931348623157E308d;
            } else {
                d = getNumericValue(property.getValue().first());
            }
        } else {
            d = -1.7976931348623157E308d;
        }
        return MathUtil.isMinValue(d) ? 12.0d : d;
    }

    static String lookupWritingMode(int i) {
        return VALUE_CODES.lookupName(i);
    }

    /**
     * Only a single string value that the registry knows returns its id; all else gives 12287.
     */
    static int getFontCode(ValueList valueList) {
        if (valueList.getCount() == 1 && valueList.first().getType() == 0) {
            int lookupId = VALUE_CODES.lookupId(((StringValue) valueList.first()).getText());
            if (!FontNameRegistry.isUnset(lookupId)) {
                return lookupId;
            }
        }
        return 12287;
    }

    static int getUnicodeBidiFlag(ComputedStyle computedStyle, boolean z) {
        Declaration property;
        // Returns 1 only when the flag is false and unicode-bidi is exactly embed.
        if (z || computedStyle == null || (property = computedStyle.getProperty("unicode-bidi")) == null || !property.getValue().matchesSingle(CssValue.EMBED)) {
            return 0;
        }
        return 1;
    }

    /**
     * Keywords thin, medium and thick give 1.5, 3 and 4.5; otherwise one length in points, or 0
     * when none resolves.
     */
    static double getSpacingEm(ValueList valueList) {
        if (valueList.matchesSingle(CssValue.THIN)) {
            return 1.5d;
        }
        if (valueList.matchesSingle(CssValue.MEDIUM)) {
            return 3.0d;
        }
        if (valueList.matchesSingle(CssValue.THICK)) {
            return 4.5d;
        }
        double fontSizeValue = getFontSizeValue(valueList);
        return !MathUtil.isMinValue(fontSizeValue) ? fontSizeValue : 0.0d;
    }

    /**
     * Only length values resolve. Unit 7 gives d × n, unit 8 gives d × n × 0.5 (d=12, n=2 gives
     * 12), unit 9 gives the font size × n; other units give -Double.MAX_VALUE.
     */
    static double resolveLength(CssValue cssValue, ComputedStyle computedStyle, double d) {
        if (cssValue.getType() != 4) {
            return -1.7976931348623157E308d;
        }
        LengthValue lengthValue = (LengthValue) cssValue;
        int unit = lengthValue.getUnit();
        if (unit != 7) {
            if (unit != 8) {
                if (unit != 9) {
                    return -1.7976931348623157E308d;
                }
                return getFontSize(computedStyle) * lengthValue.getNumber();
            }
            d *= lengthValue.getNumber();
        } else {
            return d * lengthValue.getNumber();
        }
        return d * 0.5d;
    }

    static void applyPageBreak(int i, CssStyleSheet2 cssStyleSheet2) {
        // Each code adds one break property; the section-break type and clear:both are always
        // added after it.
        if (i == 0) {
            cssStyleSheet2.addTextProperty("page-break-before", "auto");
        } else if (i == 1) {
            cssStyleSheet2.addTextProperty("mso-column-break-before", "always");
        } else if (i == 3) {
            cssStyleSheet2.addTextProperty("page-break-before", "left");
        } else if (i != 4) {
            cssStyleSheet2.addTextProperty("page-break-before", "always");
        } else {
            cssStyleSheet2.addTextProperty("page-break-before", "right");
        }
        cssStyleSheet2.addTextProperty("mso-break-type", "section-break");
        cssStyleSheet2.addTextProperty("clear", "both");
    }

    static int parseTextDirection(String str) {
        int indexOf = KEYWORDS.indexOf(StringUtils2.toUpperAscii(str));
        // Keyword index 3 gives 1, 4 gives 0, 5 gives 3, and any other index, including no match,
        // gives 2.
        if (indexOf != 3) {
            if (indexOf != 4) {
                return indexOf != 5 ? 2 : 3;
            }
            return 0;
        }
        return 1;
    }

    static int parseLayoutFlow(String str) {
        // Only "tb-rl", in any case, gives 5, which writingModeName maps back to "tb-rl".
        if (StringUtils3.equalsIgnoreCase(str, "tb-rl")) {
            return 5;
        }
        return 0;
    }

    static int parseWritingMode(String str) {
        // vertical-rl gives 1 and vertical-lr gives 2; horizontal-tb and unknown values give 0.
        int indexOf = KEYWORDS.indexOf(str);
        if (indexOf == 1) {
            return 1;
        }
        return indexOf == 2 ? 2 : 0;
    }

    static String[] splitTokens(String str) {
        // Empty or whitespace-only input gives an empty array.
        MatchCollection matches = WHITESPACE.matches(str);
        String[] tokens = new String[matches.getCount()];
        for (int i = 0; i < matches.getCount(); i++) {
            tokens[i] = matches.get(i).getGroup();
        }
        return tokens;
    }

    static double getLength(CssValue cssValue) {
        double numericValue = getNumericValue(cssValue);
        // Lengths not convertible to points resolve relative to a base of 12, with no style, so
        // font-size also falls back to 12.
        return MathUtil.isMinValue(numericValue) ? resolveLength(cssValue, null, 12.0d) : numericValue;
    }

    static String writingModeFor(int i) {
        if (i != 1) {
            return i != 2 ? "lr-tb" : "tb-lr";
        }
        return "tb-rl";
    }

    static boolean isBlockDisplay(String str, ComputedStyle computedStyle, boolean z) {
        // blockquote and div are always block; body is block only when the flag is set or the
        // style has visible spacing.
        int indexOf = KEYWORDS.indexOf(str);
        if (indexOf != 6) {
            return indexOf == 7 || indexOf == 8;
        }
        return z || hasExplicitSpacing(computedStyle);
    }

    static int isVerticalWritingMode(int i) {
        return (i == 1 || i == 2) ? 1 : 0;
    }

    static double getFontSizeValue(ValueList valueList) {
        // Returns -Double.MAX_VALUE unless the list has exactly one value.
        if (valueList.getCount() == 1) {
            return getLength(valueList.first());
        }
        return -1.7976931348623157E308d;
    }

    static String writingModeName(int i) {
        if (i == 1 || i == 3 || i == 5) {
            return "tb-rl";
        }
        return "lr-tb";
    }

    static String textOrientationName(int i) {
        if (i == 1) {
            return "vertical-rl";
        }
        return i == 2 ? "vertical-lr" : "horizontal-tb";
    }

    static CssValue toDirectionValue(int i) {
        if (i == 0) {
            return CssValue.TOP;
        }
        if (i == 1) {
            return CssValue.MIDDLE;
        }
        // 0 gives top, 1 middle and 3 bottom; every other code gives baseline.
        if (i != 3) {
            return CssValue.BASELINE;
        }
        return CssValue.BOTTOM;
    }

    private static double getNumericValue(CssValue cssValue) {
        int type = cssValue.getType();
        // Type 3 returns its value directly; type 4 converts only units 0–6 to points, leaving 7–9
        // to resolveLength.
        if (type != 3) {
            if (type == 4) {
                LengthValue lengthValue = (LengthValue) cssValue;
                switch (lengthValue.getUnit()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return lengthValue.toPoints();
                    default:
                        break;
                }
            }
            return -1.7976931348623157E308d;
        }
        return ((CssLengthValue) cssValue).getValue();
    }

    static int getWritingModeOf(StyledBox styledBox) {
        // A box without a header gives 0.
        if (styledBox.getHeader() != null) {
            return breakTypeFlag(styledBox.getHeader().getMetrics().getTextFlow());
        }
        return 0;
    }

    private static FontNameRegistry createPropertyMap() {
        FontNameRegistry fontNameRegistry = new FontNameRegistry(false);
        fontNameRegistry.put(0, CssValue.NORMAL.getText());
        fontNameRegistry.put(1, CssValue.HEADING1.getText());
        fontNameRegistry.put(2, CssValue.HEADING2.getText());
        fontNameRegistry.put(3, CssValue.HEADING3.getText());
        fontNameRegistry.put(4, CssValue.HEADING4.getText());
        fontNameRegistry.put(5, CssValue.HEADING5.getText());
        fontNameRegistry.put(6, CssValue.HEADING6.getText());
        fontNameRegistry.put(7, CssValue.HEADING7.getText());
        fontNameRegistry.put(8, CssValue.HEADING8.getText());
        fontNameRegistry.put(9, CssValue.HEADING9.getText());
        fontNameRegistry.put(88, CssValue.EMPHASIS.getText());
        fontNameRegistry.put(85, CssValue.HYPERLINK.getText());
        fontNameRegistry.put(87, CssValue.STRONG.getText());
        return fontNameRegistry;
    }

    /**
     * True at the first sign of spacing: a visible border on any side, a margin that is set or
     * auto, or any border colour declared.
     */
    private static boolean hasExplicitSpacing(ComputedStyle computedStyle) {
        // Side codes are checked in this order, and the check stops at the first hit.
        int[] iArr = {3, 2, 0, 1};
        for (int i = 0; i < 4; i++) {
            BorderDescriptor2 forSideWithFlag = BorderDescriptor2.forSideWithFlag(computedStyle, iArr[i], false);
            if (forSideWithFlag != null && forSideWithFlag.getStyleIndex() != 0 && forSideWithFlag.getBaseWidth() > 0.0d) {
                return true;
            }
        }
        String[] strArr = {"margin-left", "margin-right", "margin-top", "margin-bottom"};
        for (int i2 = 0; i2 < 4; i2++) {
            String str = strArr[i2];
            if ("auto".equals(computedStyle.getRawFontFamily(str))) {
                return true;
            }
            if (isFiniteNumber(computedStyle.getLength(str)) || isFiniteNumber(computedStyle.getDoubleValue(str))) {
                return true;
            }
        }
        String[] strArr2 = {"border-left-color", "border-right-color", "border-top-color", "border-bottom-color"};
        for (int i3 = 0; i3 < 4; i3++) {
            if (computedStyle.getProperty(strArr2[i3]) != null) {
                return true;
            }
        }
        return false;
    }
}
