/*
 * Serializes a cell property set as a w:tcPr element. writeCellProperties opens the element. When
 * the set carries a revision, it first writes a normalized deep clone, then a w:tcPrChange record
 * holding the set as given. writeCellAttributes collects each known key into a local and emits
 * child elements in a fixed order. The context's package format chooses between element-name
 * spellings, and package format with flags 2 also switches to the strict start/end border names.
 */
package app.layout2;

final class CellPropertiesWriter {
    /**
     * Collects all values in one pass, so a key that appears twice keeps its last value and
     * unknown keys are ignored. Elements are then written in a fixed order, whatever order the
     * keys came in.
     */
    private static void writeCellAttributes(PropertySet4 properties, WriteContext context) {
        PreferredWidth rightMargin = null;
        String rightBorderName;
        boolean packageFormat = context.isPackageFormat();
        // strict selects the w:start/w:end border names and is passed on to the width and margin
        // writers.
        boolean strict = packageFormat && context.getFlags() == 2;
        PropertyWriter writer = context.getWriter();
        Integer gridSpan = null;
        String verticalMerge = null;
        PreferredWidth width = null;
        PreferredWidth topMargin = null;
        PreferredWidth bottomMargin = null;
        PreferredWidth leftMargin = null;
        String horizontalMerge = null;
        Boolean noWrap = null;
        Boolean fitText = null;
        String verticalAlign = null;
        String textDirection = null;
        Boolean hideMark = null;
        LineFormat topBorder = null;
        LineFormat leftBorder = null;
        LineFormat bottomBorder = null;
        LineFormat rightBorder = null;
        LineFormat diagonalDownBorder = null;
        LineFormat diagonalUpBorder = null;
        LineFormat insideHBorder = null;
        LineFormat insideVBorder = null;
        BorderDescriptor shading = null;
        for (int i2 = 0; i2 < properties.getCount(); i2++) {
            int key = properties.keyAt(i2);
            Object value = properties.valueAt(i2);
            switch (key) {
                case 3020:
                    width = (PreferredWidth) value;
                    break;
                case 3030:
                    verticalMerge = AlignmentMapper.formatTabLeader((Integer) value);
                    break;
                case 3040:
                    horizontalMerge = AlignmentMapper.formatTabLeader((Integer) value);
                    break;
                case 3050:
                    textDirection = JustifyUtil.formatTextDirection((Integer) value, packageFormat, context.getFlags());
                    break;
                case 3060:
                    verticalAlign = AlignmentMapper.formatVerticalAlign((Integer) value);
                    break;
                case 3070:
                    topMargin = PreferredWidth.fromTwips((Integer) value);
                    break;
                case 3080:
                    bottomMargin = PreferredWidth.fromTwips((Integer) value);
                    break;
                case 3090:
                    leftMargin = PreferredWidth.fromTwips((Integer) value);
                    break;
                case 3100:
                    rightMargin = PreferredWidth.fromTwips((Integer) value);
                    break;
                case 3110:
                    topBorder = (LineFormat) value;
                    break;
                case 3120:
                    leftBorder = (LineFormat) value;
                    break;
                case 3130:
                    bottomBorder = (LineFormat) value;
                    break;
                case 3140:
                    rightBorder = (LineFormat) value;
                    break;
                case 3150:
                    diagonalDownBorder = (LineFormat) value;
                    break;
                case 3160:
                    diagonalUpBorder = (LineFormat) value;
                    break;
                case 3170:
                    shading = (BorderDescriptor) value;
                    break;
                case 3180:
                    // The stored flag is inverted, so a stored true yields noWrap false.
                    noWrap = !((Boolean) value).booleanValue();
                    break;
                case 3190:
                    fitText = (Boolean) value;
                    break;
                case 3200:
                    insideHBorder = (LineFormat) value;
                    break;
                case 3210:
                    insideVBorder = (LineFormat) value;
                    break;
                case 3220:
                    // A false value leaves hideMark null, the same as when the key is absent.
                    if (((Boolean) value).booleanValue()) {
                        hideMark = Boolean.TRUE;
                        break;
                    } else {
                        break;
                    }
                case 3900:
                    gridSpan = (Integer) value;
                    break;
            }
        }
        writer.writeWidthIfSet("w:tcW", width, strict);
        // For example, a span of 3 with merge continue is written, but a span of 3 with merge
        // restart is not, and a span of 1 never is.
        if (!"restart".equals(horizontalMerge) && gridSpan != null && gridSpan.intValue() > 1) {
            writer.writeValueObject("w:gridSpan", gridSpan);
        }
        String horizontalMergeName = packageFormat ? "w:hMerge" : "w:hmerge";
        // continue becomes an element with no value, and any other merge value is written as
        // element text. Package format uses the camel-case names.
        if ("continue".equals(horizontalMerge)) {
            writer.writeElement(horizontalMergeName, null);
        } else {
            writer.writeStringIfNotBlank(horizontalMergeName, horizontalMerge);
        }
        String verticalMergeName = packageFormat ? "w:vMerge" : "w:vmerge";
        if ("continue".equals(verticalMerge)) {
            writer.writeElement(verticalMergeName, null);
        } else {
            writer.writeStringIfNotBlank(verticalMergeName, verticalMerge);
        }
        String leftBorderName = strict ? "w:start" : "w:left";
        if (strict) {
            rightBorderName = "w:end";
        } else {
            rightBorderName = "w:right";
        }
        // Borders are given as name/value pairs, with the diagonal-down border under w:tl2br and
        // the diagonal-up border under w:tr2bl.
        writer.writeChildProperties("w:tcBorders", "w:top", topBorder, leftBorderName, leftBorder, "w:bottom", bottomBorder, rightBorderName, rightBorder, "w:insideH", insideHBorder, "w:insideV", insideVBorder, "w:tl2br", diagonalDownBorder, "w:tr2bl", diagonalUpBorder);
        writer.onBeginTable(shading);
        writer.writeValueObject("w:noWrap", noWrap);
        writer.writeSideWidths("w:tcMar", topMargin, leftMargin, bottomMargin, rightMargin, strict);
        writer.writeStringIfNotBlank(packageFormat ? "w:textDirection" : "w:textFlow", textDirection);
        writer.writeValueObject("w:tcFitText", fitText);
        writer.writeStringIfNotBlank("w:vAlign", verticalAlign);
        writer.writeValueObject("w:hideMark", hideMark);
    }

    /**
     * A null or empty set writes nothing at all, not even an empty w:tcPr.
     */
    static void writeCellProperties(ShapeProps properties, WriteContext context) {
        if (properties == null) {
            return;
        }
        if (properties.getCount() == 0) {
            return;
        }
        PropertyWriter writer = context.getWriter();
        writer.startElement("w:tcPr");
        if (properties.getRevision() != null) {
            // The normalized deep clone is written as the current properties, and the set as given
            // is then written inside w:tcPrChange.
            CellProperties normalized = (CellProperties) properties.deepClone();
            normalized.normalize();
            writeCellAttributes(normalized, context);
            // The primary marker wins over the secondary. Each write takes a fresh id from the
            // context, so under a revision the same marker is written twice with two different
            // ids.
            CloneableNode marker = properties.getPrimaryMarker() != null ? properties.getPrimaryMarker() : properties.getSecondaryMarker();
            if (marker != null) {
                writer.writeSectionContent(marker, context.allocateId());
            }
            writer.writeParagraphContent(properties.getRevision(), "w:tcPrChange", context.allocateId());
            // Only package format wraps the earlier properties in an inner w:tcPr inside the
            // change record.
            if (context.isPackageFormat()) {
                writer.startElement("w:tcPr");
            }
            writeCellAttributes(properties, context);
            if (marker != null) {
                writer.writeSectionContent(marker, context.allocateId());
            }
            if (context.isPackageFormat()) {
                writer.endElement();
            }
            writer.writeChildren();
        } else {
            // Without a revision, the marker is written before the attributes.
            CloneableNode marker = properties.getPrimaryMarker() != null ? properties.getPrimaryMarker() : properties.getSecondaryMarker();
            if (marker != null) {
                writer.writeSectionContent(marker, context.allocateId());
            }
            writeCellAttributes(properties, context);
        }
        writer.endElement();
    }
}
