package app.layout2;

import app.core.IntFormat;
import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;
import app.core.StringUtils2;

/**
 * Writes the VML shape-defining elements of a shape: the path attributes,
 * formulas, handles, path and adjustment values. The values are collected
 * through setProperty and written on demand.
 */
final class VmlShapeWriter {
    /**
     * fillOk, strokeOk, shadowOk and extrusionOk start true and the rest false. These match the
     * defaults passed to writeBooleanIfChanged and tested in needsPathElement.
     */
    private boolean arrowOk, fillOk = true, strokeOk = true, shadowOk = true,
        extrusionOk = true, gradientShapeOk, textPathOk;
    private int limoX, limoY;    
    private PathSegmentType[] pathSegments; 
    private String connectType;
    private RectBounds[] textBoxRects;
    private int[] connectAngles;
    private FormulaSpec formulas[];
    private FlagSet[] handles;
    private Point2[] pathParams, connectLocs;
    /**
     * Ten slots for property ids 327 to 336. A null slot is an unset value.
     */
    private String[] adjustments = new String[10];
    private PropertyWriter output;
    private AttributeWriter2 valueWriter;
    private ShapeBase shape;

    /**
     * Creates a new VML shape writer for a given shape.
     *
     * @param shape the shape.
     * @param output the property writer.
     */
    VmlShapeWriter(ShapeBase shape, PropertyWriter output) {
        this.output = output;
        valueWriter = new AttributeWriter2(output);
        this.shape = shape;
    }

    /**
     * Creates a text string containing the given text token strings, with
     * space delimiters between.
     *
     * @param values the values to write.
     * @return text value.
     */
    private static String joinValues(String ... values) {
        StringBuilder str = new StringBuilder(32);
        // Needs at least one value. Separators are written even for null values, so ("a", null,
        // "c") gives "a  c".
        StringBuilders.appendIfNotNull(str, values[0]);
        for (int i = 1; i < values.length; i++) {
            str.append(' ');
            StringBuilders.appendIfNotNull(str, values[i]);
        }
        return str.toString();
    }

    /**
     * Formats a point value: a direction name, '@' followed by a formula
     * index, '#' followed by an adjustment index, or a plain integer.
     *
     * @param point the reference point.
     * @return point's value string.
     */
    private static String formatPointValue(Coordinate point) {
        if (point.isReference()) {
            // Reference values 0 to 2 are names, 3 to 255 are formulas offset by 3, and 256 and up
            // are adjustments offset by 256. For example, 5 gives "@2" and 258 gives "#2".
            switch (point.getValue()) {
            case 0:
                return "topLeft";
            case 1:
                return "bottomRight";
            case 2:
                return "center";
            default:
                return (point.getValue() < 256)
                    ? "@" + (point.getValue() - 3) : "#" + (point.getValue() - 256);
            }
        } else {
            return Integer.toString(point.getValue());
        }
    }

    /**
     * Formats a formula reference with '@' prefix or a plain value.
     *
     * @param point the reference or value point.
     * @return the formatted string value.
     */
    private static String formatPointCoordinate(Coordinate point) {
        if (point.isReference()) {
            // Unlike formatPointValue, the reference value is used with no offset.
            return "@" + point.getValue();
        } else {
            return IntFormat.formatIntOrEmpty(point.getValue());
        }
    }

    /**
     * Formats a formula operand, either as a plain integer or, for
     * references, as a named value, '@' formula or '#' adjustment reference.
     *
     * @param operand the operand integer value.
     * @param isConstant whether the operand is a reference.
     * @return the operand value.
     */
    private static String formatFormulaOperand(int operand, boolean isConstant) {
        // isConstant true means the operand is a reference code, not a literal.
        if (isConstant) {
            switch (operand) {
            case 320:
                return "xcenter";
            case 321:
                return "ycenter";
            case 322:
                return "width";
            case 323:
                return "height";
            case 327:
            case 328:
            case 329:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
                // Codes 327 to 334 give "#0" to "#7".
                return "#" + (operand - 327);
            case 339:
                return "xlimo";
            case 340:
                return "ylimo";
            case 508:
                return "lineDrawn";
            case 1271:
                return "pixelLineWidth";
            case 1272:
                return "pixelWidth";
            case 1273:
                return "pixelHeight";
            case 1276:
                return "emuWidth";
            case 1277:
                return "emuHeight";
            case 1278:
                return "emuWidth2";
            case 1279:
                return "emuHeight2";
            default:
                // Codes 1024 and up give formula references; for example, 1030 gives "@6". Any
                // other unlisted code throws.
                if (operand >= 1024) {
                    return "@" + (operand - 1024);
                }
                throw new IllegalStateException(
                    "Unrecognized operand value in the formula.");
            }
        } else {
            return NumberFormatHelper.intToText(operand);
        }
    }

    /**
     * Formats a formula to the plain-text format used by VML.
     *
     * @param formula the formula to format.
     * @return the formatted formula string.
     */
    private static String formatFormula(FormulaSpec formula) {
        int op = formula.operation;
        // Operation 0 with zero second and third operands is written as "val" plus the first
        // operand.
        if (op == 0 && formula.secondOperand == 0 && formula.thirdOperand == 0) {
            return joinValues("val", formatFormulaOperand(formula.firstOperand,
                formula.isFirstReference()));
        }
        String name = EnumMappings.formulaFunctionName(op);
        // Operations 13 and 3 take one operand; 8, 9, 10, 2, 4 and 5 take two; all others take
        // three.
        switch (formula.operation) {
        case 13:
            return joinValues(name, formatFormulaOperand(formula.firstOperand,
                formula.isFirstReference()));
        case 8:
        case 9:
        case 10:
            return joinValues(name, formatFormulaOperand(formula.firstOperand,
                formula.isFirstReference()),
                formatFormulaOperand(formula.secondOperand, formula.isSecondReference()));
        case 2:
        case 4:
        case 5:
            return joinValues(name, formatFormulaOperand(formula.firstOperand,
                formula.isFirstReference()),
                formatFormulaOperand(formula.secondOperand, formula.isSecondReference()));
        case 3:
            return joinValues(name, formatFormulaOperand(formula.firstOperand,
                formula.isFirstReference()));
        default:
            return joinValues(name, formatFormulaOperand(formula.firstOperand,
                formula.isFirstReference()),
                formatFormulaOperand(formula.secondOperand, formula.isSecondReference()),
                formatFormulaOperand(formula.thirdOperand, formula.isThirdReference()));
        }
    }

    /**
     * Formats a list of RectBounds objects to the textboxrect property value.
     *
     * @param rects the RectBounds objects to format.
     * @return formatted String value.
     */
    private static String formatTextRects(RectBounds[] rects) {
        // Produces "x1,y1,x2,y2" per rectangle, joined by ';' with no trailing ';'. An empty array
        // gives "".
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < rects.length; i++) {
            RectBounds rect = rects[i];
            String x1 = ValueFormatter.formatReference(rect.minX);
            String y1 = ValueFormatter.formatReference(rect.minY);
            String x2 = ValueFormatter.formatReference(rect.maxX);
            String y2 = ValueFormatter.formatReference(rect.maxY);
            StringBuilders.appendIfNotNull(str, x1);
            str.append(',');
            StringBuilders.appendIfNotNull(str, y1);
            str.append(',');
            StringBuilders.appendIfNotNull(str, x2);
            str.append(',');
            StringBuilders.appendIfNotNull(str, y2);
            if (i < rects.length - 1) {
                StringBuilders.appendIfNotNull(str, ";");
            }
        }
        return str.toString();
    }

    /**
     * Writes the 'textboxrect' property, either from the set rectangles or,
     * for shape type 202, from the shape's own rectangles.
     */
    private void writeTextBoxRect() {
        if (this.textBoxRects != null) {
            String rects = formatTextRects(textBoxRects);
            output.writeStringIfNotBlank("textboxrect", rects);
        } else if (this.shape.hasTextStorage()) {
            // For shape code 202 without set rectangles, the shape is cast to ChartPart for its
            // own rectangles.
            if (this.shape.getShapeCode() == 202) {
                String rects = formatTextRects(((ChartPart) shape).getRectBounds());
                output.writeStringIfNotBlank("textboxrect", rects);
            }
        }
    }

    /**
     * Writes the 'o:connectangles' property as a comma-delimited list.
     */
    private void writeConnectAngles() {
        if (this.connectAngles != null && this.connectAngles.length > 0) {
            StringBuilder str = new StringBuilder(32);
            for (int i = 0; i < this.connectAngles.length; i++) {
                StringBuilders.appendIfNotNull(str,
                    ValueFormatter.formatFixed16(this.connectAngles[i]));
                str.append(',');
            }
            // Delete the trailing comma.
            str.delete(str.length() - 1, str.length() - 1 + 1);
            output.writeStringIfNotBlank("o:connectangles", str.toString());
        }
    }

    /**
     * Writes the 'o:connectlocs' property as a list of coordinate pairs.
     */
    private void writeConnectLocs() {
        if (this.connectLocs == null || this.connectLocs.length <= 0) {
            return;
        }
        String locs = ValueFormatter.joinBorderPairs(this.connectLocs,
            ',', ';');
        output.writeStringIfNotBlank("o:connectlocs", locs);
    }

    /**
     * Detects whether text rectangles are set.
     * 
     * @return true if set.
     */
    private boolean hasTextRects() {
        return this.textBoxRects != null;
    }

    /**
     * Detects whether connection angles are set.
     * 
     * @return true if set and not empty.
     */
    private boolean hasConnectAngles() {
        return this.connectAngles != null
            && this.connectAngles.length > 0;
    }

    /**
     * Detects whether connection locations are set.
     * 
     * @return true if set and not empty.
     */
    private boolean hasConnectLocs() {
        return this.connectLocs != null
            && this.connectLocs.length > 0;
    }

    /**
     * Detects whether a connection type other than 'none' is set.
     * 
     * @return true if set.
     */
    private boolean hasConnectType() {
        return this.connectType != null
            && !"none".equals(this.connectType);
    }

    /**
     * Detects whether path attributes require writing of 'v:path' element.
     * 
     * @return true if any path attribute differs from its default.
     */
    private boolean needsPathElement() {
        return arrowOk || !fillOk || !strokeOk
            || !shadowOk || !extrusionOk || gradientShapeOk
            || textPathOk || hasConnectType() || hasConnectLocs()
            || hasConnectAngles() || hasTextRects()
            || limoX != 0 || limoY != 0;
    }

    /**
     * Formats two values as a pair, separated by a comma.
     */
    private static String formatPair(String first, String second) {
        return StringUtils2.format("{0},{1}", first, second);
    }

    /**
     * Writes a pair of point values as a handle property.
     * 
     * @param name the property name to write.
     * @param first the first value to write.
     * @param second the second value to write.
     */
    private void writeRange(String name, Coordinate first, Coordinate second) {
        String v1 = formatPointValue(first);
        String v2 = formatPointValue(second);
        output.writeAttribute(name, formatPair(v1, v2));
    }

    /**
     * Writes the formulas of the shape, each as a 'v:f' element with an
     * 'eqn' property.
     */
    final void writeFormulas() {
        if (this.formulas != null) {
            output.startElement("v:formulas");
            for (int i = 0; i < this.formulas.length; i++) {
                FormulaSpec formula = this.formulas[i];
                output.startElement("v:f");
                output.writeAttribute("eqn", formatFormula(formula));
                output.endElement();
            }
            output.endElement();
        }
    }

    /**
     * Writes the handles of the shape, each as a 'v:h' element.
     */
    final void writeHandles() {
        if (this.handles != null && this.handles.length > 0) {
            output.startElement("v:handles");
            for (int i = 0; i < this.handles.length; i++) {
                FlagSet handle = this.handles[i];
                output.startElement("v:h");
                // Anchor indices are treated as references, so index 0 is written as "topLeft" and
                // 3 as "@0".
                Coordinate first = new Coordinate(handle.startAnchor.toInt(), true);
                Coordinate second = new Coordinate(handle.endAnchor.toInt(), true);
                writeRange("position", first, second);
                if (handle.featureE) {
                    output.writeAttribute("switch", "");
                }
                if (handle.featureD) {
                    writeRange("polar", handle.widthProps, handle.heightProps);
                }
                if (handle.featureC) {
                    writeRange("map", handle.widthProps, handle.heightProps);
                }
                if (handle.featureA) {
                    writeRange("radiusrange", handle.offsetProps, handle.sizeProps);
                }
                if (handle.featureB) {
                    // Ranges spanning the whole int range are left out.
                    if (handle.offsetProps.getValue() != Integer.MIN_VALUE
                        || handle.sizeProps.getValue() != Integer.MAX_VALUE) {
                        writeRange("xrange", handle.offsetProps, handle.sizeProps);
                    }
                    if (handle.marginProps.getValue() != Integer.MIN_VALUE
                        || handle.spacingProps.getValue() != Integer.MAX_VALUE) {
                        writeRange("yrange", handle.marginProps, handle.spacingProps);
                    }
                }
                output.endElement();
            }
            output.endElement();
        }
    }

    /**
     * Writes the path attributes of the drawing object.
     */
    final void writePathAttributes() {
        // Write path only if there's any non-default property.
        if (!needsPathElement()) {
            return;
        }

        this.output.startElement("v:path");

        this.valueWriter.writeBooleanIfChanged("arrowok", arrowOk, false);
        this.valueWriter.writeBooleanIfChanged("fillok", fillOk, true);
        this.valueWriter.writeBooleanIfChanged("strokeok", strokeOk, true);
        this.valueWriter.writeBooleanIfChanged("shadowok", shadowOk, true);
        this.valueWriter.writeBooleanIfChanged(
            "o:extrusionok", extrusionOk, true);
        this.valueWriter.writeBooleanIfChanged(
            "gradientshapeok", gradientShapeOk, false);
        this.valueWriter.writeBooleanIfChanged("textpathok", textPathOk, false);

        // Write the limo property if applicable.
        if (this.limoX != 0 || limoY != 0) {
            String limo = StringUtils2.format("{0},{1}", limoX, limoY);
            output.writeStringIfNotBlank("limo", limo);
        }

        // With connection points but no connection type, write 'custom'.
        if (connectLocs != null && connectLocs.length > 0 && connectType == null) {
            output.writeStringIfNotBlank("o:connecttype", "custom");
        } else {
            output.writeStringIfDifferent("o:connecttype", connectType, "none");
        }

        writeConnectLocs();
        writeConnectAngles();
        writeTextBoxRect();

        output.endElement();
    }

    /**
     * Writes the path of the drawing object as VML path commands, each
     * followed by its comma-delimited coordinate parameters.
     */
    final void writePath() {
        if (this.pathParams == null || this.pathParams.length == 0
            || this.pathSegments == null || this.pathSegments.length == 0) {
            return;
        }
        
        StringBuilder str = new StringBuilder();

        // Parameters are consumed across all segments in order. Too few throws; extra ones are
        // ignored. For example, segments needing 1 and 2 parameters use entries 0, then 1 and 2.
        int paramIndex = 0;
        for (int i = 0; i < this.pathSegments.length; i++) {
            PathSegmentType segment = this.pathSegments[i];
            String pathCommand = EnumMappings.pathCommandName(segment.getKind());
            StringBuilders.appendIfNotNull(str, pathCommand);

            // Write each parameter pair followed by a comma.
            int parameters = segment.pointCount();
            for (int j = 0; j < parameters; j++) {
                if (paramIndex >= this.pathParams.length) {
                    throw new IllegalStateException(
                        "Not enough parameters in geometry path.");
                }

                Point2 path = pathParams[paramIndex];
                StringBuilders.appendIfNotNull(str,
                    formatPointCoordinate(path.getX()));
                str.append(',');
                StringBuilders.appendIfNotNull(str,
                    formatPointCoordinate(path.getY()));
                str.append(',');
                ++paramIndex;
            }

            // Delete the last comma if at least one parameter was added.
            if (parameters > 0) {
                // Commas separate the pairs within a segment. Nothing separates one segment's last
                // pair from the next command.
                str.delete(str.length() - 1, str.length() - 1 + 1);
            }
        }
        output.writeStringIfNotBlank("path", str.toString());
    }

    /**
     * Writes the adjustment values of the drawing object as a single
     * comma-delimited string.
     */
    final void writeAdjustments() {
        // Shape code 2 never gets an 'adj' value.
        if (this.shape.getShapeCode() == 2) {
            return;
        }
        // Shape type 100 has defaults for the first and third adjustments.
        if (this.shape.getShapeCode() == 100) {
            if (this.adjustments[0] == null) {
                // The defaults are stored into the array, so they remain for later calls.
                this.adjustments[0] = "-11796480";
            }
            if (this.adjustments[2] == null) {
                this.adjustments[2] = "5400";
            }
        }
        StringBuilder str = new StringBuilder();
        // Empty slots keep their comma so later values keep their positions; trailing commas are
        // stripped. For example, slot 0 "5" and slot 2 "7" give "5,,7".
        for (int i = 0; i <= 9; i++) {
            if (this.adjustments[i] != null) {
                StringBuilders.appendIfNotNull(str, this.adjustments[i]);
            }
            str.append(',');
        }
        this.valueWriter.writeValue("adj", StringUtils2.stripTrailingChar(
            str.toString(), ','));
    }

    /**
     * Stores a shape property value for later writing; unknown property
     * ids are ignored.
     *
     * @param name the property id.
     * @param value the value to set.
     */
    final void setProperty(int name, Object value) {
        switch (name) {
        case 327:
        case 328:
        case 329:
        case 330:
        case 331:
        case 332:
        case 333:
        case 334:
        case 335:
        case 336:
            // Ids 327 to 336 map to slots 0 to 9. A non-Integer value throws ClassCastException,
            // and null throws on unboxing.
            adjustments[name - 327] = NumberFormatHelper.intToText((Integer)value);
            break;
        case 325:
            pathParams = (Point2[]) value;
            break;
        case 507:
            arrowOk = (Boolean) value;
            break;
        case 326:
            pathSegments = (PathSegmentType[]) value;
            break;
        case 337:
            connectLocs = (Point2[]) value;
            break;
        case 338:
            connectAngles = (int[]) value;
            break;
        case 339:
            limoX = (Integer) value;
            break;
        case 340:
            limoY = (Integer) value;
            break;
        case 343:
            textBoxRects = (RectBounds[]) value;
            break;
        case 341:
            handles = (FlagSet[]) value;
            break;
        case 342:
            formulas = (FormulaSpec[]) value;
            break;
        case 344:
            // Stored as a name. "none" counts as unset in hasConnectType.
            connectType = EnumMappings.geometryName((Integer) value);
            break;
        case 383:
            fillOk = (Boolean) value;
            break;
        case 380:
            strokeOk = (Boolean) value;
            break;
        case 378:
            shadowOk = (Boolean) value;
            break;
        case 379:
            extrusionOk = (Boolean) value;
            break;
        case 382:
            gradientShapeOk = (Boolean) value;
            break;
        case 381:
            textPathOk = (Boolean) value;
            break;
        default:
            break;
        }
    }
}
