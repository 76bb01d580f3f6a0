package app.layout2;

import app.core.MathUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import app.core.TokenReader;

/**
 * Imports the style:text-properties of an ODF style into the style's run properties (its content
 * style), under the keys the Word readers use: 60 bold, 70 italic, 80 strike, 300 double strike,
 * 90 outline, 100 shadow, 110 small caps, 120 caps, 130 hidden, 140 underline kind, 450 underline
 * color, 150 spacing (twips), 160 color, 190 size (half-points), 200 position (half-points), 210
 * vertical alignment, 230/240/235/270 the font names, 250/260/350 the complex-script bold, italic
 * and size. A relative fo:font-size is kept as the style's width (a percentage), which
 * OdtImportContext.applyColumnWidths resolves against the parent style's size.
 */
final class TextPropertiesImporter {

    /** Maps ODF attribute names to the cases of the switch in importTextProperties. */
    private static final StringIndexMap2 TEXT_ATTRIBUTE_NAMES = new StringIndexMap2(
            "font-size",                 // 0
            "font-weight",               // 1
            "font-style",                // 2
            "color",                     // 3
            "use-window-font-color",     // 4
            "text-line-through-style",   // 5
            "text-line-through-type",    // 6
            "text-underline-style",      // 7
            "text-underline-type",       // 8
            "text-underline-width",      // 9
            "text-underline-color",      // 10
            "text-underline-mode",       // 11
            "font-variant",              // 12
            "text-transform",            // 13
            "text-outline",              // 14
            "text-shadow",               // 15
            "display",                   // 16
            "letter-spacing",            // 17
            "text-position",             // 18
            "font-name",                 // 19
            "font-family",               // 20
            "font-name-asian",           // 21
            "font-family-asian",         // 22
            "font-name-complex",         // 23
            "font-family-complex",       // 24
            "font-size-complex",         // 25
            "font-weight-complex",       // 26
            "font-style-complex"         // 27
    );

    private TextPropertiesImporter() {
    }

    /**
     * Reads the attributes of the current text-properties element into the style's content style,
     * creating it when the style has none, then skips the element's children. A null style (a
     * family that has no text properties) only has the element skipped.
     */
    static void importTextProperties(OdtImportContext context, ListLevelRule style) {
        TokenReader reader = context.getCurrentElement();
        if (style != null) {
            RunSource props = style.getContentStyle();
            if (props == null) {
                props = new RunSource();
                style.setContentStyle(props);
            }
            // Underline parts come in separate attributes and are combined after the loop.
            String underlineStyle = null;
            String underlineType = null;
            String underlineWidth = null;
            boolean wordsOnly = false;
            boolean doubleStrike = false;
            boolean strike = false;
            while (reader.moveToNextAttribute()) {
                String value = reader.getValue();
                switch (TEXT_ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
                    case 0:
                        readFontSize(props, style, value, 190);
                        break;
                    case 1:
                        props.setValue2(60, OdfStyleUtil.parseFontWeight(context, value));
                        break;
                    case 2:
                        props.setValue2(70, OdfStyleUtil.parseFontStyle(value));
                        break;
                    case 3:
                        if (StringUtils3.isNotEmpty(value)) {
                            props.setValue2(160, OdfStyleUtil.parseColor(value));
                        }
                        break;
                    case 4:
                        // The window color is the automatic one; ParagraphImporter then drops an
                        // explicit color.
                        style.setFlagSet("true".equals(value));
                        break;
                    case 5:
                        strike = isLineDrawn(value);
                        break;
                    case 6:
                        doubleStrike = "double".equals(value);
                        break;
                    case 7:
                        underlineStyle = value;
                        break;
                    case 8:
                        underlineType = value;
                        break;
                    case 9:
                        underlineWidth = value;
                        break;
                    case 10:
                        // "font-color" means the text color, which is the default.
                        if (StringUtils3.isNotEmpty(value) && value.charAt(0) == '#') {
                            props.setValue2(450, OdfStyleUtil.parseColor(value));
                        }
                        break;
                    case 11:
                        wordsOnly = "skip-white-space".equals(value);
                        break;
                    case 12:
                        props.setValue2(110, BoolExpr.valueOf("small-caps".equals(value)));
                        break;
                    case 13:
                        props.setValue2(120, BoolExpr.valueOf("uppercase".equals(value)));
                        break;
                    case 14:
                        props.setValue2(90, BoolExpr.valueOf("true".equals(value)));
                        break;
                    case 15:
                        props.setValue2(100, BoolExpr.valueOf(value != null && !"none".equals(value)));
                        break;
                    case 16:
                        props.setValue2(130, BoolExpr.valueOf("none".equals(value)));
                        break;
                    case 17:
                        readLetterSpacing(props, value);
                        break;
                    case 18:
                        readTextPosition(props, value);
                        break;
                    case 19:
                    case 20:
                        // The ASCII and high-ANSI fonts take the same name.
                        NameBuilder.applyLinkValue(props, 230, unquote(value), false);
                        NameBuilder.applyLinkValue(props, 240, unquote(value), false);
                        break;
                    case 21:
                    case 22:
                        NameBuilder.applyLinkValue(props, 235, unquote(value), false);
                        break;
                    case 23:
                    case 24:
                        NameBuilder.applyLinkValue(props, 270, unquote(value), false);
                        break;
                    case 25:
                        readFontSize(props, null, value, 350);
                        break;
                    case 26:
                        props.setValue2(250, OdfStyleUtil.parseFontWeight(context, value));
                        break;
                    case 27:
                        props.setValue2(260, OdfStyleUtil.parseFontStyle(value));
                        break;
                    default:
                        break;
                }
            }
            if (strike) {
                // A double line-through type makes it a double strikethrough.
                props.setValue2(doubleStrike ? 300 : 80, BoolExpr.TRUE);
            }
            if (underlineStyle != null) {
                props.setValue2(140, underlineKind(underlineStyle, underlineType, underlineWidth, wordsOnly));
            }
        }

        reader.moveToElement();
        TokenReader children = context.getCurrentElement();
        while (children.readChildOf("text-properties")) {
            children.skip();
        }
    }

    /**
     * An absolute size goes to key as half-points. A percentage of the parent's size is kept as
     * the style's width (only for fo:font-size; style is null for the complex-script size).
     */
    private static void readFontSize(RunSource props, ListLevelRule style, String value, int key) {
        if (!StringUtils3.isNotEmpty(value)) {
            return;
        }
        if (value.endsWith("%")) {
            if (style != null) {
                style.setWidth(NumberFormatHelper.parseDouble(value.substring(0, value.length() - 1)));
            }
        } else if (LengthParser.isValidLength(value)) {
            props.setValue2(key, MathUtil.roundToInt(LengthParser.toPoints(value) * 2.0));
        }
    }

    /** fo:letter-spacing in twips; "normal" is no extra spacing. */
    private static void readLetterSpacing(RunSource props, String value) {
        if ("normal".equals(value)) {
            props.setValue2(150, 0);
        } else if (value != null && LengthParser.isValidLength(value)) {
            props.setValue2(150, MathUtil.roundToInt(LengthParser.toPoints(value) * 20.0));
        }
    }

    /**
     * style:text-position is "super", "sub" or an offset percentage, optionally followed by the
     * relative font height. The keywords make superscript (210 = 1) or subscript (210 = 2); a
     * plain percentage is a raised or lowered position, kept in half-points of a 12 point font.
     */
    private static void readTextPosition(RunSource props, String value) {
        if (!StringUtils3.isNotEmpty(value)) {
            return;
        }
        String position = OdfStyleUtil.getScriptPosition(value);
        if ("super".equals(position)) {
            props.setValue2(210, 1);
            return;
        }
        if ("sub".equals(position)) {
            props.setValue2(210, 2);
            return;
        }
        String offset = value.trim().split("\\s+")[0];
        if (offset.endsWith("%")) {
            double percent = NumberFormatHelper.parseDouble(offset.substring(0, offset.length() - 1));
            if (percent == 0.0) {
                props.setValue2(210, 0);
            } else {
                props.setValue2(200, MathUtil.roundToInt(percent / 100.0 * 24.0));
            }
        }
    }

    private static boolean isLineDrawn(String style) {
        return StringUtils3.isNotEmpty(style) && !"none".equals(style);
    }

    /**
     * The Word underline kind for the ODF line style, type (single or double) and width ("bold"
     * is heavy), as in StyleValueNames.parseBorderStyle: 1 single, 2 words, 3 double, 6 thick,
     * 4 dotted, 20 dotted heavy, 7 dash, 23 dash heavy, 39 long dash, 55 long dash heavy, 9 dot
     * dash, 25 dot dash heavy, 10 dot dot dash, 26 dot dot dash heavy, 11 wave, 27 heavy wave, 43
     * double wave; 0 no underline.
     */
    private static int underlineKind(String style, String type, String width, boolean wordsOnly) {
        if (!isLineDrawn(style)) {
            return 0;
        }
        boolean isDouble = "double".equals(type);
        boolean heavy = "bold".equals(width) || "thick".equals(width);
        switch (style) {
            case "dotted":
                return heavy ? 20 : 4;
            case "dash":
                return heavy ? 23 : 7;
            case "long-dash":
                return heavy ? 55 : 39;
            case "dot-dash":
                return heavy ? 25 : 9;
            case "dot-dot-dash":
                return heavy ? 26 : 10;
            case "wave":
                return isDouble ? 43 : (heavy ? 27 : 11);
            default:
                if (isDouble) {
                    return 3;
                }
                if (heavy) {
                    return 6;
                }
                return wordsOnly ? 2 : 1;
        }
    }

    /** Font names may be quoted in style:font-family attributes. */
    private static String unquote(String value) {
        if (value != null && value.length() >= 2) {
            char first = value.charAt(0);
            if ((first == '\'' || first == '"') && value.charAt(value.length() - 1) == first) {
                return value.substring(1, value.length() - 1);
            }
        }
        return value;
    }
}
