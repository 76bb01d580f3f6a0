/*
 * Reads the attributes and children of a chart-properties element into the chart context of a
 * shape. Each local name is looked up in one shared name table, and its index picks a parser and a
 * numbered context slot; slot numbers follow the index but are shifted or swapped in places. Once
 * the attributes are done, the reader goes back to the element and walks its children, where a
 * label-separator child fills its own slot. Unknown or unsupported names are reported to the
 * import context and reading goes on.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class ChartPropertiesReader {
    /**
     * Indexes 0 to 65 are attributes stored by the first loop, 66 and 67 are attributes reported
     * as unsupported, 68 and 69 are child element names, and 70 is the paragraph name looked for
     * inside label-separator.
     */
    private static final StringIndexMap2 SERIES_ATTRIBUTE_NAMES = new StringIndexMap2("angle-offset", "auto-position", "auto-size", "axis-label-position", "axis-position", "connect-bars", "data-label-number", "data-label-symbol", "data-label-text", "deep", "display-label", "error-category", "error-lower-indicator", "error-lower-limit", "error-lower-range", "error-margin", "error-percentage", "error-upper-indicator", "error-upper-limit", "error-upper-range", "gap-width", "group-bars-per-axis", "hole-size", "include-hidden-cells", "interpolation", "interval-major", "interval-minor-divisor", "japanese-candle-stick", "label-arrangement", "label-position", "label-position-negative", "lines", "link-data-style-to-source", "logarithmic", "maximum", "mean-value", "minimum", "origin", "overlap", "percentage", "pie-offset", "regression-type", "reverse-direction", "right-angled-axes", "scale-text", "series-source", "solid-type", "sort-by-x-values", "spline-order", "spline-resolution", "stacked", "symbol-height", "symbol-name", "symbol-type", "symbol-width", "text-overlap", "three-dimensional", "tick-mark-position", "tick-marks-major-inner", "tick-marks-major-outer", "tick-marks-minor-inner", "tick-marks-minor-outer", "treat-empty-cells", "vertical", "visible", "rotation-angle", "direction", "line-break", "label-separator", "symbol-image", "p");

    ChartPropertiesReader() {
    }

    /**
     * Each "p" child (index 70) replaces the result with its text, so the last paragraph wins, and
     * other children are skipped; with no paragraph child the separator stays a single space.
     */
    private static String readLabelSeparator(OdtImportContext consumer) {
        String labelSeparator = " ";
        while (consumer.getCurrentElement().moveToNextChild("label-separator")) {
            if (SERIES_ATTRIBUTE_NAMES.indexOf(consumer.getCurrentElement().getLocalName()) != 70) {
                consumer.getCurrentElement().skip();
            } else {
                labelSeparator = consumer.getCurrentElement().readText();
            }
        }
        return labelSeparator;
    }

    /**
     * Attributes are read before children; the loop leaves the reader on the last attribute, which
     * is why moveToElement comes before the child walk.
     */
    static void readChartProperties(OdtImportContext consumer, ShapeContextHolder contextHolder) {
        TokenReader xtr = consumer.getCurrentElement();
        while (xtr.moveToNextAttribute()) {
            switch (SERIES_ATTRIBUTE_NAMES.indexOf(xtr.getLocalName())) {
                case 0:
                    // The parsed angle is divided by 65536, so a parsed 5898240 stores 90.0 in
                    // slot 0; rotation-angle in case 65 uses the same scaling.
                    double angle = OdfStyleUtil.parseAngle(xtr.getValue()) / 65536.0d;
                    contextHolder.getContext().setValue(0, angle);
                    break;
                case 1:
                    contextHolder.getContext().setValue(1, xtr.getBooleanValue());
                    break;
                case 2:
                    contextHolder.getContext().setValue(2, xtr.getBooleanValue());
                    break;
                case 3:
                    contextHolder.getContext().setValue(3, Integer.valueOf(ChartValueParser.parseLabelPlacement(xtr.getValue())));
                    break;
                case 4:
                    contextHolder.getContext().setValue(4, Double.valueOf(ChartValueParser.parseNumberOrLimit(xtr.getValue())));
                    break;
                case 5:
                    contextHolder.getContext().setValue(5, xtr.getBooleanValue());
                    break;
                case 6:
                    contextHolder.getContext().setValue(6, Integer.valueOf(ChartValueParser.parseLabelValueType(xtr.getValue())));
                    break;
                case 7:
                    contextHolder.getContext().setValue(7, xtr.getBooleanValue());
                    break;
                case 8:
                    contextHolder.getContext().setValue(8, xtr.getBooleanValue());
                    break;
                case 9:
                    // From "deep" onward the slot is the index plus one, because slot 9 is kept
                    // for the label separator read from the child element.
                    contextHolder.getContext().setValue(10, xtr.getBooleanValue());
                    break;
                case 10:
                    contextHolder.getContext().setValue(11, xtr.getBooleanValue());
                    break;
                case 11:
                    contextHolder.getContext().setValue(12, Integer.valueOf(ChartValueParser.parseErrorType(xtr.getValue())));
                    break;
                case 12:
                    contextHolder.getContext().setValue(13, xtr.getBooleanValue());
                    break;
                case 13:
                    // Unlike the other numeric limits, error-lower-limit goes through unboxed
                    // here; autoboxing stores the same Double.
                    contextHolder.getContext().setValue(14, xtr.getDoubleValue());
                    break;
                case 14:
                    // Both error range attributes (14 and 19) store the raw attribute text without
                    // parsing.
                    contextHolder.getContext().setValue(15, xtr.getValue());
                    break;
                case 15:
                    contextHolder.getContext().setValue(16, Double.valueOf(xtr.getDoubleValue()));
                    break;
                case 16:
                    // The rounded percent is scaled by 65536, so a raw 32768 stores 0.5. This
                    // writes slot 17.
                    double percent = OdfStyleUtil.parseRoundedPercent(xtr.getValue()) / 65536.0d;
                    contextHolder.getContext().setValue(17, percent);
                    break;
                case 17:
                    contextHolder.getContext().setValue(18, xtr.getBooleanValue());
                    break;
                case 18:
                    contextHolder.getContext().setValue(19, Double.valueOf(xtr.getDoubleValue()));
                    break;
                case 19:
                    contextHolder.getContext().setValue(20, xtr.getValue());
                    break;
                case 20:
                    contextHolder.getContext().setValue(21, Integer.valueOf(xtr.getIntValue()));
                    break;
                case 21:
                    contextHolder.getContext().setValue(22, xtr.getBooleanValue());
                    break;
                case 22:
                    // Hole size uses the same 65536 division as error-percentage, so a parsed
                    // 16384 stores 0.25.
                    double holeSize = OdfStyleUtil.parseRoundedPercent(xtr.getValue()) / 65536.0d;
                    contextHolder.getContext().setValue(23, Double.valueOf(holeSize));
                    break;
                case 23:
                    contextHolder.getContext().setValue(24, xtr.getBooleanValue());
                    break;
                case 24:
                    contextHolder.getContext().setValue(25, Integer.valueOf(ChartValueParser.parseSplineType(xtr.getValue())));
                    break;
                case 25:
                    contextHolder.getContext().setValue(26, Double.valueOf(xtr.getDoubleValue()));
                    break;
                case 26:
                    contextHolder.getContext().setValue(27, Integer.valueOf(xtr.getIntValue()));
                    break;
                case 27:
                    contextHolder.getContext().setValue(28, xtr.getBooleanValue());
                    break;
                case 28:
                    contextHolder.getContext().setValue(29, Integer.valueOf(ChartValueParser.parseStagger(xtr.getValue())));
                    break;
                case 29:
                    contextHolder.getContext().setValue(30, Integer.valueOf(ChartValueParser.parseChartKind(xtr.getValue())));
                    break;
                case 30:
                    contextHolder.getContext().setValue(31, Integer.valueOf(ChartValueParser.parseChartKind(xtr.getValue())));
                    break;
                case 31:
                    contextHolder.getContext().setValue(32, xtr.getBooleanValue());
                    break;
                case 32:
                    contextHolder.getContext().setValue(33, xtr.getBooleanValue());
                    break;
                case 33:
                    contextHolder.getContext().setValue(34, xtr.getBooleanValue());
                    break;
                case 34:
                    contextHolder.getContext().setValue(35, Double.valueOf(xtr.getDoubleValue()));
                    break;
                case 35:
                    contextHolder.getContext().setValue(36, xtr.getBooleanValue());
                    break;
                case 36:
                    contextHolder.getContext().setValue(37, Double.valueOf(xtr.getDoubleValue()));
                    break;
                case 37:
                    contextHolder.getContext().setValue(38, Double.valueOf(xtr.getDoubleValue()));
                    break;
                case 38:
                    contextHolder.getContext().setValue(39, Integer.valueOf(xtr.getIntValue()));
                    break;
                case 39:
                    // percentage and pie-offset swap slots: percentage (index 39) goes to slot 41
                    // and pie-offset (index 40) to slot 40, after which the index-plus-one rule
                    // resumes.
                    contextHolder.getContext().setValue(41, xtr.getBooleanValue());
                    break;
                case 40:
                    contextHolder.getContext().setValue(40, Integer.valueOf(xtr.getIntValue()));
                    break;
                case 41:
                    contextHolder.getContext().setValue(42, Integer.valueOf(ChartValueParser.parseBarShape(xtr.getValue())));
                    break;
                case 42:
                    contextHolder.getContext().setValue(43, xtr.getBooleanValue());
                    break;
                case 43:
                    contextHolder.getContext().setValue(44, xtr.getBooleanValue());
                    break;
                case 44:
                    contextHolder.getContext().setValue(45, xtr.getBooleanValue());
                    break;
                case 45:
                    contextHolder.getContext().setValue(46, Integer.valueOf(ChartValueParser.parseBooleanFlag(xtr.getValue())));
                    break;
                case 46:
                    // solid-type (index 46) and sort-by-x-values (index 47) swap slots as well, to
                    // 48 and 47.
                    contextHolder.getContext().setValue(48, Integer.valueOf(ChartValueParser.parseSurfaceShape(xtr.getValue())));
                    break;
                case 47:
                    contextHolder.getContext().setValue(47, xtr.getBooleanValue());
                    break;
                case 48:
                    contextHolder.getContext().setValue(49, Integer.valueOf(xtr.getIntValue()));
                    break;
                case 49:
                    contextHolder.getContext().setValue(50, Integer.valueOf(xtr.getIntValue()));
                    break;
                case 50:
                    contextHolder.getContext().setValue(51, xtr.getBooleanValue());
                    break;
                case 51:
                    // Symbol height and width (cases 51 and 54) are lengths converted to points by
                    // LengthParser before storing.
                    contextHolder.getContext().setValue(52, Double.valueOf(LengthParser.toPoints(xtr.getValue())));
                    break;
                case 52:
                    contextHolder.getContext().setValue(53, Integer.valueOf(ChartValueParser.parseMarkerSymbol(xtr.getValue())));
                    break;
                case 53:
                    contextHolder.getContext().setValue(54, Integer.valueOf(ChartValueParser.parseTickMark(xtr.getValue())));
                    break;
                case 54:
                    contextHolder.getContext().setValue(55, Double.valueOf(LengthParser.toPoints(xtr.getValue())));
                    break;
                case 55:
                    contextHolder.getContext().setValue(56, xtr.getBooleanValue());
                    break;
                case 56:
                    contextHolder.getContext().setValue(57, xtr.getBooleanValue());
                    break;
                case 57:
                    // tick-mark-position jumps to slot 62 so that the four tick-marks flags that
                    // follow keep slots 58 to 61, equal to their indexes; from treat-empty-cells
                    // on the slot is again the index plus one.
                    contextHolder.getContext().setValue(62, Integer.valueOf(ChartValueParser.parseTickMarkPosition(xtr.getValue())));
                    break;
                case 58:
                    contextHolder.getContext().setValue(58, xtr.getBooleanValue());
                    break;
                case 59:
                    contextHolder.getContext().setValue(59, xtr.getBooleanValue());
                    break;
                case 60:
                    contextHolder.getContext().setValue(60, xtr.getBooleanValue());
                    break;
                case 61:
                    contextHolder.getContext().setValue(61, xtr.getBooleanValue());
                    break;
                case 62:
                    contextHolder.getContext().setValue(63, Integer.valueOf(ChartValueParser.parseMissingValueTreatment(xtr.getValue())));
                    break;
                case 63:
                    contextHolder.getContext().setValue(64, xtr.getBooleanValue());
                    break;
                case 64:
                    contextHolder.getContext().setValue(65, xtr.getBooleanValue());
                    break;
                case 65:
                    double rotationAngle = OdfStyleUtil.parseAngle(xtr.getValue()) / 65536.0d;
                    contextHolder.getContext().setValue(66, Double.valueOf(rotationAngle));
                    break;
                case 66:
                case 67:
                    // direction and line-break store nothing; they are only reported as
                    // unsupported and the loop moves to the next attribute.
                    consumer.reportUnsupportedNode(256, false, "style:chart-properties");
                    break;
                default:
                    // Any attribute name not in the table, or a child name such as "p", lands here
                    // and is reported with its local name.
                    consumer.reportUnexpectedAttribute("style:chart-properties", xtr.getLocalName());
                    break;
            }
        }
        xtr.moveToElement();
        // Children are walked until the end of the chart-properties element, whatever the
        // attribute loop did.
        while (xtr.moveToNextChild("chart-properties")) {
            switch (SERIES_ATTRIBUTE_NAMES.indexOf(xtr.getLocalName())) {
                case 68:
                    // readLabelSeparator walks the whole label-separator subtree, and its text
                    // ends up in slot 9, the slot the attribute cases leave free.
                    String labelSeparator = readLabelSeparator(consumer);
                    contextHolder.getContext().setValue(9, labelSeparator);
                    break;
                case 69:
                    // symbol-image stores no value; it is only reported as unsupported.
                    consumer.reportUnsupportedNode(1, true, "chart:chart-properties");
                    break;
                default:
                    // Any other child, including a name that matches an attribute index, is
                    // skipped as a whole.
                    xtr.skip();
                    break;
            }
        }
    }
}
