/*
 * Writes the draw:enhanced-geometry element of a custom shape as ODF attributes through the
 * context's XML writer. writeShape is the entry point: it sets the context's layout size and opens
 * the element. It then either writes a fixed rounded-rectangle path for shape code 2 or computes
 * adjustValues and writes modifiers, view box, path, text areas, mirroring, extrusion, glue points
 * and handles. adjustValues is shared state: formatHandleValue, resolvePosition and
 * resolveRangeLimit index into it, so it is set before any of them runs. Most coordinates are
 * scaled by the context's scale factor.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.XmlWriter2;

/**
 * Writes the enhanced geometry of a custom shape as ODF attributes.
 */
final class ShapeExporter
{
    /**
     * Adjustment values from ShapeGeometry4.computeAdjustments for the shape being written;
     * reference coordinates are indices into this array.
     */
    private int[] adjustValues;

    /** The export context. */
    private DocumentContext5 context;

    /**
     * The context's XML writer, captured once; each attribute goes onto whichever element is
     * currently open on it.
     */
    private OdfXmlWriter output;

    /**
     * Set to null here and not reassigned in this class, so resolveRangeLimit counts it as length
     * zero.
     */
    private FormulaSpec[] guideHandles;

    /**
     * Initializes a new instance of the ShapeExporter class.
     *
     * @param context The export context used by the shape writer.
     */
    ShapeExporter(DocumentContext5 context)
    {
        this.context = context;
        this.output = context.getXmlWriter();
        this.guideHandles = null;
    }

    /**
     * Writes the glue points of a shape.
     *
     * @param glue The glue points, or null.
     */
    private void writeGluePoints(Object glue)
    {
        // A null value means the shape has no glue points, and no attribute is written.
        if (glue == null)
            return ;

        Point2[] points = (Point2[])glue;

        // Compute string.
        String temp = "";
        // Starting from an empty string, each point adds its own leading space, so points (10,20)
        // and (30,40), if scaling leaves them unchanged, give " 10 20 30 40" before
        // stripRepeatedChar is applied.
        for (Point2 point : points)
            temp = StringUtils2.format("{0} {1} {2}", temp, formatHandleValue(point.getX(), false), formatHandleValue(point.getY(), false));

        // Write string.
        output.writeStringIfNotBlank("draw:glue-points", StringUtils2.stripRepeatedChar(temp,' '));
    }

    /**
     * Writes the enhanced path of a shape.
     *
     * @param shape The shape to write.
     */
    private void writeEnhancedPath(ChartPart shape)
    {
        // Without lines there is no path. The points are consumed in order by the segments below.
        Point2[] points = shape.getLines();

        // Return if nothing to write.
        if (points == null)
            return ;

        String temp = "";
        String prevValue = "";
        // Index in points of the current segment's first point, advanced by each written segment's
        // point count; segments skipped by the continue statements below do not advance it.
        int startIndex = 0;
        PathSegmentType[] items = shape.getPathItems();

        for (int index = 0; index < items.length; ++index)
        {
            PathSegmentType pathItem = items[index];
            int segmentType = pathItem.getKind();
            // Kind -1 is skipped without consuming any points.
            if (segmentType == -1)
                continue;

            // Get segment type.
            String value = StyleValueMapper.symbolLetterName(segmentType);
            // A segment whose kind maps to no symbol letter is skipped, again without advancing
            // startIndex.
            if (!StringUtils3.isNotEmpty(value))
                continue;

            int pointCount = pathItem.pointCount();

            // Append path symbol if not same as already added.
            if (!StringUtils2.equalsNullSafe(prevValue, value) && !isXyPair(value, prevValue))
                temp = StringUtils2.format("{0} {1}", temp, value);

            // At this point the symbol has been appended only if it differs from prevValue and the
            // pair is not an X/Y switch, so segments L, L, X, Y produce one L and one X, each
            // followed by the points of all those segments.
            for (int pointIndex = startIndex; pointIndex < startIndex + pointCount; pointIndex++)
            {
                Point2 point = points[pointIndex];

                // Append point.
                boolean scaleAdjust = isRepeatingSegment(segmentType, pointIndex, startIndex);
                // For segment types 161 and 162, every third point of the segment (1-based
                // positions 3, 6, ...) is divided by 65536 instead of being scaled by the context
                // factor; for example, with startIndex 4, pointIndex 6 gives (6 - 4 + 1) % 3 == 0.
                temp = StringUtils2.format("{0} {1} {2}", temp, formatHandleValue(point.getX(), scaleAdjust), formatHandleValue(point.getY(), scaleAdjust));
            }

            // Only written segments update prevValue, so a skipped segment does not affect whether
            // the next symbol repeats.
            prevValue = value;
            startIndex += pointCount;
        }

        // Write path.
        output.writeStringIfNotBlank("draw:enhanced-path", StringUtils2.trim(temp));
    }

    /**
     * Writes the adjust values of a shape.
     *
     * @param shape The shape to write.
     */
    private void writeModifiers(ChartPart shape)
    {
        String temp = "";
        // Reads up to ten adjust values from property ids 327 to 336; the shape's own value takes
        // priority over the shape-type default from ShapeTypeTable.
        for (int index = 0; index < 10; index++)
        {
            // Get modifier for single shape.
            Object modifier = shape.getPropertySet().getLocal(index + 327);

            // If not set check shape type default.
            if (modifier == null)
            {
                // Get Adjustments or null.
                FontFaceParser shapeInfo = ShapeTypeTable.getShapeInfo(shape.getShapeCode());
                if (shapeInfo != null)
                    modifier = shapeInfo.getLocal(index + 327);
            }

            // An index with no value at either level is omitted, not written as zero, so later
            // values move left in the list: values only at 327 and 329 produce two numbers. Each
            // value must be an Integer and is scaled by the context factor.
            if (modifier != null)
                temp = StringUtils2.format("{0} {1}", temp, NumberFormatHelper.intToText(OdfStyleUtil.scaleInt((Integer)modifier, context.getScaleFactor())));
        }

        // Trim string.
        temp = StringUtils2.trim(temp);

        // Write modifiers.
        output.writeStringIfNotBlank("draw:modifiers", temp);
    }

    /**
     * Writes the text area of a shape.
     *
     * @param shape The shape to write.
     */
    private void writeTextAreas(ChartPart shape)
    {
        // The array must not be null; when it is empty, no attribute is written.
        RectBounds[] textAreas = shape.getTextAreas();
        if (textAreas.length <= 0)
            return ;

        // If there are several rectangles, take the second.
        RectBounds rect = textAreas[textAreas.length == 1 ? 0 : 1];

        // Generate text string.
        String temp = StringUtils2.format("{0} {1} {2} {3}", formatHandleValue(rect.minX, false), formatHandleValue(rect.minY, false), formatHandleValue(rect.maxX, false), formatHandleValue(rect.maxY, false));

        // Write text areas.
        output.writeStringIfNotBlank("draw:text-areas", temp);
    }

    /**
     * Writes the handles of a shape.
     *
     * @param shape The shape to write.
     */
    private void writeHandles(ChartPart shape)
    {
        // With no connection sites there are no handles; otherwise each entry opens and closes one
        // draw:handle element.
        FlagSet[] handles = shape.getConnectionSites();
        if (handles == null)
            return ;

        XmlWriter2 styleWriter = output;

        for (FlagSet h : handles)
        {
            // Each handle gets its own element, closed by endInlineElement at the end of the
            // iteration, so the attributes written in between belong to that handle.
            styleWriter.setStyle("draw:handle");

            // Handle position.
            String temp = resolveHandlePosition(shape, h.startAnchor, h.endAnchor);
            output.writeStringIfNotBlank("draw:handle-position", temp);

            // Extra properties.
            boolean temp2 = h.featureF;
            // The mirror and switched flags are written only when they are set, so a false flag
            // leaves no attribute instead of an explicit off value.
            if (temp2) output.writeOnOffAttribute("draw:handle-mirror-horizontal", temp2);
            temp2 = h.featureG;
            if (temp2) output.writeOnOffAttribute("draw:handle-mirror-vertical", temp2);
            temp2 = h.featureE;
            if (temp2) output.writeOnOffAttribute("draw:handle-switched", temp2);

            // Write range properties.
            if (h.featureA || h.featureB)
            {
                // Range limits are written only when featureA or featureB is set, and each bound
                // only when it differs from its open-ended sentinel: Integer.MIN_VALUE for
                // minimums and Integer.MAX_VALUE for maximums. The x bounds pass isWidth true and
                // the y bounds pass false.
                if (h.offsetProps.getValue() != Integer.MIN_VALUE)
                    writeRangeAttribute("draw:handle-range-x-minimum", shape, h.offsetProps, true);
                if (h.sizeProps.getValue() != Integer.MAX_VALUE)
                    writeRangeAttribute("draw:handle-range-x-maximum", shape, h.sizeProps, true);
                if (h.marginProps.getValue() != Integer.MIN_VALUE)
                    writeRangeAttribute("draw:handle-range-y-minimum", shape, h.marginProps, false);
                if (h.spacingProps.getValue() != Integer.MAX_VALUE)
                    writeRangeAttribute("draw:handle-range-y-maximum", shape, h.spacingProps, false);
            }

            styleWriter.endInlineElement();
        }
    }

    /**
     * Writes the text path flag of a shape.
     *
     * @param shape The shape to write.
     */
    private void writeTextPath(ChartPart shape)
    {
        // Property 241 is optional; when it is absent or false, no draw:text-path attribute
        // appears.
        Object obj = shape.getPropertySet().getLocal(241);
        if (obj == null)
            return ;

        boolean textPath = (Boolean)obj;
        if (textPath)
            output.writeStringIfNotBlank("draw:text-path", "true");
    }

    /**
     * Writes the glue point type of a shape.
     *
     * @param shape The shape to write.
     */
    private void writeGluePointType(ChartPart shape)
    {
        Object obj = shape.getPropertySet().getLocal(344);
        if (obj == null)
            return ;

        // Property 344 must hold an Integer, which StyleValueMapper.boundaryName turns into the
        // attribute text.
        String temp = StyleValueMapper.boundaryName((Integer)obj);

        // Write glue point type.
        output.writeStringIfNotBlank("draw:glue-point-type", temp);
    }

    /**
     * Writes the geometry attributes of a custom shape.
     *
     * @param shape The shape to write.
     */
    private void writeCustomShapeProperties(ChartPart shape)
    {
        // Write type.
        output.writeStringIfNotBlank("draw:type", "non-primitive");

        // The order of these calls fixes the order of attributes on the element; writeEnhancedPath
        // and writeTextAreas resolve references through adjustValues, which writeShape sets before
        // calling this method.
        writeTextPath(shape);
        writeModifiers(shape);
        writeViewBox(shape);
        writeEnhancedPath(shape);
        writeTextAreas(shape);
        // Z-order index 1 sets horizontal mirroring, 2 sets vertical, and 3 sets both (see
        // writeMirrorFlag).
        writeMirrorFlag(shape.getZOrderIndex(), 1, "draw:mirror-horizontal");
        writeMirrorFlag(shape.getZOrderIndex(), 2, "draw:mirror-vertical");
        writeExtrusion(shape.getPropertySet());
        writeGluePointType(shape);
        // Raw properties 337 and 338 are passed as Object; the called methods cast them to
        // Point2[] and int[].
        writeGluePoints(shape.getRawProperty(337));
        writeGluePointDirections(shape.getRawProperty(338));
    }

    private static boolean isRepeatingSegment(int segmentType, int pointIndex, int startIndex) {
        // Example: for type 161 with startIndex 0, points 2 and 5 match, because (2 + 1) % 3 and
        // (5 + 1) % 3 are both 0.
        return (segmentType == 162 || segmentType == 161) && (pointIndex - startIndex + 1) % 3 == 0;
    }

    /**
     * Writes the predefined geometry used for shape type 2.
     *
     * @param shape The shape to write.
     */
    private void writeBracketGeometry(ChartPart shape)
    {
        int modifier;
        PropertyWriter writer = output;

        // Write type.
        writer.writeStringIfNotBlank("draw:type", "non-primitive");

        // Get the scaled first modifier.
        Object obj = shape.getPropertySet().getLocal(327);
        // Without property 327 the modifier is 0, which makes the corners square.
        if (obj == null)
             modifier = 0;
        else
             modifier = OdfStyleUtil.scaleInt((Integer)obj, context.getScaleFactor());

        // The modifier and the 21600-unit square are scaled by the same factor. With an unscaled
        // modifier of 3600, the path starts "M 3600 0 X 0 3600 L 0 18000" and the view box spans
        // 21600 by 21600.
        int size = OdfStyleUtil.scaleInt(21600, context.getScaleFactor());

        // Write path.
        String temp = StringUtils2.format(
            "M {0} 0 X 0 {0} L 0 {1} Y {0} {2} L {1} {2} X {2} {1} L {2} {0} Y {1} 0 Z N",
            modifier,
            size - modifier,
            size);

        // Write attributes.
        writer.writeIntValue("draw:modifiers", modifier);
        writer.writeStringIfNotBlank("svg:viewBox", StringUtils2.format("0 0 {0} {0}", size));
        writer.writeStringIfNotBlank("draw:enhanced-path", temp);

        // Write text areas.
        adjustValues = ShapeGeometry4.computeAdjustments(shape);
        // adjustValues is set just before this call because writeTextAreas resolves reference
        // coordinates through it.
        writeTextAreas(shape);
    }

    /**
     * Writes an attribute made of two values.
     *
     * @param attributeName The name of the attribute being set.
     * @param value1 The first value.
     * @param value2 The second value.
     */
    private void setPairAttribute(String attributeName, String value1, String value2)
    {
        // Joins the two values with one space, for example "left top".
        output.writeStringIfNotBlank(attributeName, StringUtils2.format("{0} {1}", value1, value2));
    }

    private void writeMirrorFlag(int zOrderIndex, int bitMask, String attributeName) {
        // Uses an equality test rather than a bit test: index 3 matches both masks, and 0 writes
        // neither attribute.
        if (zOrderIndex == bitMask || zOrderIndex == 3)
            output.writeStringIfNotBlank(attributeName, "true");
    }

    private void writeTriple(String attributeName, String value1, String value2, String value3) {
        // Writes the three values in parentheses, separated by spaces.
        output.writeStringIfNotBlank(attributeName, StringUtils2.format("({0} {1} {2})", value1, value2, value3));
    }

    private static boolean hasRotationCenter(RenderDefaults lighting) {
        // A rotation center counts as present only when it is not hidden and at least one
        // coordinate is non-zero.
        return !lighting.hidden && (lighting.originX != 0 || lighting.startY != 0 || lighting.startZ != 0);
    }

    private void writeRotationCenter(RenderDefaults lighting) {
        if (!hasRotationCenter(lighting))
            return;

        writeTriple("draw:extrusion-rotation-center",
            OdfStyleUtil.formatFraction(lighting.originX),
            OdfStyleUtil.formatFraction(lighting.startY),
            OdfStyleUtil.formatFraction(lighting.startZ));
    }

    /**
     * Builds a fresh RenderDefaults from every non-null entry in the set. Each id is tried by the
     * center, first-light and second-light readers before the general switch, and ids that none of
     * them match are ignored. Fields with no entry keep their RenderDefaults initial values. Each
     * cast assumes the id holds the boxed type used here; any other type throws
     * ClassCastException.
     */
    private static RenderDefaults readExtrusion(FontFaceParser shape) {
        RenderDefaults lighting = new RenderDefaults();

        for (int i = 0; i < shape.getCount(); ++i) {
            int id = shape.keyAt(i);
            Object value = shape.valueAt(i);

            if (value == null)
                continue;

            // Each reader returns true when it has consumed the id, so an id is assigned at most
            // once and never reaches the switch.
            if (readCenterProperty(lighting, id, value))
                continue;

            if (readLightProperty(lighting, id, value))
                continue;

            if (readSecondLightProperty(lighting, id, value))
                continue;

            switch (id) {
                case 644:
                    lighting.rotation = (Integer) value;
                    break;
                case 645:
                    lighting.marginEmu = (Integer) value;
                    break;
                case 647:
                    lighting.hasColor = true;
                    break;
                case 701:
                    lighting.metal = (Boolean) value;
                    break;
                case 713:
                    lighting.count = (Integer) value;
                    break;
                case 765:
                    lighting.visible = (Boolean) value;
                    break;
                case 704:
                    lighting.offsetY = (Integer) value;
                    break;
                case 705:
                    lighting.offsetX = (Integer) value;
                    break;
                case 640:
                    lighting.specularity = (Integer) value;
                    break;
                case 641:
                    lighting.stepCount = (Integer) value;
                    break;
                case 642:
                    lighting.lineWidth = (Integer) value;
                    break;
                case 715:
                    lighting.maxAngle = (Integer) value;
                    break;
                case 716:
                    lighting.minAngle = (Integer) value;
                    break;
                case 717:
                    lighting.maxLength = (Integer) value;
                    break;
                case 718:
                    lighting.maxAdjust = (Integer) value;
                    break;
                case 719:
                    lighting.minAdjust = (Integer) value;
                    break;
                case 720:
                    lighting.widthLimit = (Integer) value;
                    break;
                case 721:
                    lighting.scaleLimit = (Integer) value;
                    break;
                case 722:
                    lighting.adjustHalf = (Integer) value;
                    break;
            }
        }

        return lighting;
    }

    private void writeLighting(RenderDefaults data) {
        PropertyWriter output = this.output;
        // An empty string is passed when fillEnabled is true, so only the false case carries a
        // value; the harsh flags always give "true" or "false".
        output.writeStringIfNotBlank("draw:extrusion-light-face", data.fillEnabled ? "" : "false");
        output.writeStringIfNotBlank("draw:extrusion-first-light-harsh", data.strokeEnabled ? "true" : "false");
        output.writeStringIfNotBlank("draw:extrusion-first-light-level", OdfStyleUtil.formatFraction(data.adjustFraction));
        writeTriple("draw:extrusion-first-light-direction",
            OdfStyleUtil.formatFraction(data.adjustLimit),
            OdfStyleUtil.formatFraction(data.zeroOffset),
            OdfStyleUtil.formatFraction(data.minimum));
        output.writeStringIfNotBlank("draw:extrusion-second-light-harsh", data.flipped ? "true" : "false");
        output.writeStringIfNotBlank("draw:extrusion-second-light-level", OdfStyleUtil.formatFraction(data.fractionLow));
        writeTriple("draw:extrusion-second-light-direction",
            OdfStyleUtil.formatFraction(data.negativeLimit),
            OdfStyleUtil.formatFraction(data.zeroAlt),
            OdfStyleUtil.formatFraction(data.minStep));
    }

    private void writeExtrusion(FontFaceParser shape) {
        Object value = shape.getLocal(700);

        // Extrusion attributes are written only when property 700 is present and true.
        if (value == null || !(Boolean)value)
            return;

        // Read extrusion data from properties.
        RenderDefaults data = readExtrusion(shape);

        // Write attributes.
        output.writeStringIfNotBlank("draw:extrusion", "true");
        writeRotationCenter(data);
        writeLighting(data);
        writeOrigin(data);
        writeTriple("draw:extrusion-viewpoint",
                context.formatOffset(data.maxAngle),
                context.formatOffset(data.minAngle),
                context.formatOffset(data.maxLength));
        // Shade mode is written only when count is 1, and projection only when visible is false.
        output.writeStringIfNotBlank("dr3d:shade-mode", data.count == 1 ? "draft" : "");
        output.writeStringIfNotBlank("dr3d:projection", data.visible ? "" : "perspective");
        writeRotationAngle(data);
        // The skew pair mixes formats: scaleLimit is written as a plain integer and widthLimit as
        // a fraction.
        setPairAttribute("draw:extrusion-skew", NumberFormatHelper.intToText(data.scaleLimit),
                OdfStyleUtil.formatFraction(data.widthLimit));
        writeDepth(data);
        output.writeStringIfNotBlank("draw:extrusion-color", data.hasColor ? "true" : "");
        // A specularity of 0 and a diffusion of 1 are treated as defaults and passed as empty
        // strings.
        output.writeStringIfNotBlank("draw:extrusion-specularity", data.specularity == 0 ? "" :
                OdfStyleUtil.formatPercentFraction(data.specularity));
        output.writeStringIfNotBlank("draw:extrusion-diffusion", data.stepCount == 1 ? "" :
                OdfStyleUtil.formatPercentFraction(data.stepCount));
        output.writeStringIfNotBlank("draw:extrusion-metal", !data.metal ? "" : "true");
        // Brightness always gets a formatted value, even when adjustHalf is still its initial
        // value.
        output.writeStringIfNotBlank("draw:extrusion-brightness", OdfStyleUtil.formatPercentFraction(data.adjustHalf));
        writeShininess(data);
    }

    private static boolean isDefaultOrigin(RenderDefaults lighting) {
        // Counts as default only when both values match: 32768 and -32768.
        return lighting.maxAdjust == 32768 && lighting.minAdjust == -32768;
    }

    private void writeOrigin(RenderDefaults data) {
        if (isDefaultOrigin(data))
            return;

        setPairAttribute("draw:extrusion-origin",
                OdfStyleUtil.formatFraction(data.maxAdjust),
                OdfStyleUtil.formatFraction(data.minAdjust));
    }

    private void writeRotationAngle(RenderDefaults data) {
        // The rotation angle is skipped only when both offsets are zero; otherwise both are
        // written, including a zero one.
        if (data.offsetX == 0 && data.offsetY == 0)
            return;

        setPairAttribute("draw:extrusion-rotation-angle",
                OdfStyleUtil.formatFraction(data.offsetX),
                OdfStyleUtil.formatFraction(data.offsetY));
    }

    /**
     * Returns true when the id was consumed, which stops readExtrusion from trying the other
     * readers.
     */
    private static boolean readCenterProperty(RenderDefaults data, int id, Object value) {
        switch (id) {
            case 710:
                data.originX = (Integer) value;
                return true;
            case 711:
                data.startY = (Integer) value;
                return true;
            case 712:
                data.startZ = (Integer) value;
                return true;
            case 764:
                data.hidden = (Boolean) value;
                return true;
        }

        return false;
    }

    private void writeDepth(RenderDefaults data) {
        // Skipped only for the exact pair marginEmu 457200 and rotation 0. Otherwise the second
        // value is "0.5" when rotation exceeds marginEmu, and rotation / 12700 in all other cases:
        // rotation 25400 with marginEmu 457200 gives 2.
        if (data.marginEmu == 457200 && data.rotation == 0)
            return;

        String depth1 = context.formatOffset(data.marginEmu);
        String depth2 = data.rotation > data.marginEmu ? "0.5" : NumberFormatHelper.formatDoubleNine(data.rotation / 12700d);
        setPairAttribute("draw:extrusion-depth", depth1, depth2);
    }

    /**
     * Handles the first-light direction, level and flags; returns false for any other id.
     */
    private static boolean readLightProperty(RenderDefaults data, int id, Object value) {
        switch (id) {
            case 723:
                data.adjustLimit = (Integer) value;
                return true;
            case 724:
                data.zeroOffset = (Integer) value;
                return true;
            case 725:
                data.minimum = (Integer) value;
                return true;
            case 726:
                data.adjustFraction = (Integer) value;
                return true;
            case 703:
                data.fillEnabled = (Boolean) value;
                return true;
            case 766:
                data.strokeEnabled = (Boolean) value;
                return true;
        }

        return false;
    }

    private static boolean isXyPair(String value, String prevValue) {
        // True only when both symbols are X or Y in any combination; X after X is already caught
        // by the equality check in writeEnhancedPath.
        return ("X".equals(value) || "Y".equals(value))
            && ("X".equals(prevValue) || "Y".equals(prevValue));
    }

    private String resolveRangeLimit(ChartPart shape, Coordinate handleCoord, boolean isWidth) {

        int coord = handleCoord.getValue();

        // A plain value is written as its number; only reference values go through the code switch
        // below.
        if (!handleCoord.isReference())
            return NumberFormatHelper.intToText(coord);

        // Reference codes: 0 and 1 become side keywords, 2 the center of the coordinate space, and
        // 256 or above a "$n" reference with n = code - 256 (258 gives "$2"). Other codes may
        // index adjustValues.
        switch (coord) {
            case 0: // Top.
                return isWidth ? "left" : "top";
            case 1: // Bottom.
                return isWidth ? "right" : "bottom";
            case 2: { // Center.
                    // The center uses integer division: origin 0 and width 21601 give 10800.
                    if (isWidth)
                        return NumberFormatHelper.intToText(shape.getAttributes().getOriginX()
                                + shape.getAttributes().getCoordWidth() / 2);
                    return NumberFormatHelper.intToText(shape.getAttributes().getOriginY()
                            + shape.getAttributes().getCoordHeight() / 2);
                }
            default: {
                if (coord >= 256) // Reference to an adjust value.
                    return StringUtils2.format("${0}", NumberFormatHelper.intToText(coord - 256));
                else {
                    // A null guideHandles counts as zero entries.
                    int guideOffset = guideHandles != null ? guideHandles.length : 0;

                    // When the shape has no guides the result is null, and writeRangeAttribute
                    // passes that null on to the writer.
                    if (shape.getGuides() == null)
                        return null;

                    // A code below guideOffset plus the guide count reads adjustValues[coord - 3],
                    // so code 5 reads adjustValues[2]; that index must lie inside adjustValues.
                    // Larger codes are written as the raw code.
                    if (coord - 3 < guideOffset + shape
                        .getGuides().length)
                        // Custom defined values.
                        return NumberFormatHelper.intToText(adjustValues[coord - 3]);

                    return NumberFormatHelper.intToText(coord);
                }
            }
        }
    }

    private String resolveHandlePosition(ChartPart shape, PairValue x, PairValue y) {
        return StringUtils2.format("{0} {1}", resolvePosition(shape, x, true), resolvePosition(shape, y, false));
    }

    private String resolvePosition(ChartPart shape, PairValue x, boolean isX) {
        // The first part selects the meaning: 1 and 2 give side keywords, 3 the center, 4 an
        // adjustValues entry at the second part, 5 a "$n" reference, and anything else the second
        // part as a literal.
        switch (x.getFirst()) {
            case 1:
                return isX ? "left" : "top";
            case 2:
                return isX ? "right" : "bottom";
            case 3:
                if (isX)
                    return NumberFormatHelper.intToText(shape.getAttributes().getOriginX()
                            + shape.getAttributes().getCoordWidth() / 2);
                return NumberFormatHelper.intToText(shape.getAttributes().getOriginY()
                        + shape.getAttributes().getCoordHeight() / 2);
            case 4:
                return NumberFormatHelper.intToText(adjustValues[x.getSecond()]);
            case 5:
                return StringUtils2.format("${0}", NumberFormatHelper.intToText(x.getSecond()));
            default:
                return NumberFormatHelper.intToText(x.getSecond());
        }
    }

    private String formatHandleValue(Coordinate coord, boolean useGuideScale) {
        // A reference reads adjustValues at the coordinate's value. With guide scaling the value
        // is integer-divided by 65536 (131072 gives 2, 65535 gives 0); otherwise it is scaled by
        // the context factor.
        int value = coord.isReference() ? adjustValues[coord.getValue()] : coord.getValue();

        // Scale value to ODF.
        return NumberFormatHelper.intToText(useGuideScale ? value / 65536 :
            OdfStyleUtil.scaleInt(value, context.getScaleFactor()));
    }

    /**
     * Handles the second-light level, direction and flag; returns false for any other id.
     */
    private static boolean readSecondLightProperty(RenderDefaults data, int id, Object value) {
        switch (id) {
            case 730:
                data.fractionLow = (Integer) value;
                return true;
            case 727:
                data.negativeLimit = (Integer) value;
                return true;
            case 728:
                data.zeroAlt = (Integer) value;
                return true;
            case 729:
                data.minStep = (Integer) value;
                return true;
            case 767:
                data.flipped = (Boolean) value;
                return true;
        }

        return false;
    }

    private void writeShininess(RenderDefaults data) {
        // A lineWidth of 5 is treated as the default and skipped; any other value is written as a
        // percentage of lineWidth times ten, so 8 gives "80%".
        if (data.lineWidth == 5)
            return;

        output.writeStringIfNotBlank("draw:extrusion-shininess",
                StringUtils2.format("{0}%", NumberFormatHelper.intToText(data.lineWidth * 10)));
    }

    private void writeRangeAttribute(String attribute, ChartPart shape, Coordinate handleCoord, boolean isWidth) {
        output.writeStringIfNotBlank(attribute, resolveRangeLimit(shape, handleCoord, isWidth));
    }

    /**
     * Writes the view box of a shape.
     *
     * @param shape The shape to write.
     */
    private void writeViewBox(ShapeBase shape)
    {
        // The view box always starts at 0 0; only the width and height are scaled.
        Object[] params = {0, 0, OdfStyleUtil.scaleInt(shape.getAttributes().getCoordWidth(), context.getScaleFactor()), OdfStyleUtil.scaleInt(shape.getAttributes().getCoordHeight(), context.getScaleFactor())};

        // Write box.
        output.writeStringIfNotBlank("svg:viewBox", StringUtils2.format("{0} {1} {2} {3}", params));
    }

    /**
     * Writes the leaving directions of the glue points.
     *
     * @param glue The directions, or null.
     */
    private void writeGluePointDirections(Object glue)
    {
        if (glue == null)
            return ;

        int[] points = (int[])glue;

        // Compute string.
        String temp = "";
        // Each value is appended after ", ", so the text begins with a separator, which stripChars
        // is then given to remove.
        for (int i = 0, count = points.length; i < count; i++)
            temp = StringUtils2.format("{0}, {1}", temp, OdfStyleUtil.formatFraction(points[i]));

        // Strip the separator characters.
        temp = StringUtils2.stripChars(temp, ", ".toCharArray());

        // Write directions.
        output.writeStringIfNotBlank("draw:glue-point-leaving-directions", temp);
    }

    /**
     * Writes the enhanced geometry element of a shape.
     *
     * @param shape The shape to write.
     */
    final void writeShape(ChartPart shape)
    {
        // Set the layout size from the shape dimensions.
        context.setLayoutSize(OdfStyleUtil.scaleFactor(shape.getAttributes().getCoordWidth(), shape.getAttributes().getCoordHeight()));

        // Write property container.
        XmlWriter2 styleWriter = output;
        // The element opened here is closed at the end of the method, so every attribute written
        // by either branch lands on it; only the general branch writes handles.
        styleWriter.setStyle("draw:enhanced-geometry");

        // Shape type 2 is written with a predefined path.
        if (shape.getShapeCode() == 2)
            writeBracketGeometry(shape);
        else
        {
            // Compute adjustment values and map them to guide values.
            adjustValues = ShapeGeometry4.computeAdjustments(shape);

            // Write custom shape parameter.
            writeCustomShapeProperties(shape);
            // Handles are written after all attributes of the geometry element, because each
            // handle opens its own child element.
            writeHandles(shape);
        }

        // Closing property container.
        styleWriter.endInlineElement();
    }
}
