package app.layout2;

/**
 * Writes the axes of a chart's plot area from the ChartSeries2 objects AxisParser read: the
 * classic axis elements (c:catAx, c:dateAx, c:valAx, c:serAx by the axis type kept as the axis
 * index: 0 category, 1 date, 2 value, 3 series) and the chartEx cx:axis element. Elements follow
 * the order of their schema types.
 */
final class AxisWriter {
    private static final String[] CLASSIC_TAGS = { "catAx", "dateAx", "valAx", "serAx" };

    private AxisWriter() {
    }

    /**
     * The classic axis element. axId, scaling, axPos and crossAx are required by the schema and
     * always written; crossesAt replaces crosses for the explicit crossing value (crosses id 3).
     */
    static void writeAxisBasic(ChartSeries2 axis, DocxWriter writer) {
        int type = axis.getIndex();
        if (type < 0 || type >= CLASSIC_TAGS.length) {
            type = 0;
        }
        AttributeWriter xml = writer.getCurrentPart();
        xml.startElement(ChartXmlWriter.tagName(CLASSIC_TAGS[type], false));
        xml.writeElement(ChartXmlWriter.tagName("axId", false), "val", axis.getOrder());
        ChartXmlWriter.writeScaling(axis.getDirection(), writer, false);
        xml.writeElement(ChartXmlWriter.tagName("delete", false), "val", axis.isDeleted());
        xml.writeElement(ChartXmlWriter.tagName("axPos", false), "val", ChartEnumTags.sidePositionToString(axis.getPosition()));
        ChartXmlWriter.writeTitle(axis.getTitle(), writer, false, false, false);
        ChartXmlWriter.writeNumberFormat(axis.getDataSet(), xml, false);
        xml.writeElement(ChartXmlWriter.tagName("majorTickMark", false), "val", ChartEnumTags.tickMarkTypeToString(axis.getRow()));
        xml.writeElement(ChartXmlWriter.tagName("minorTickMark", false), "val", ChartEnumTags.tickMarkTypeToString(axis.getDepth()));
        xml.writeElement(ChartXmlWriter.tagName("tickLblPos", false), "val", ChartEnumTags.tickLabelPosToString(axis.getCrossing()));
        ChartXmlWriter.writeShapeProperties(axis.getBasePlot(), writer, false, null);
        ChartXmlWriter.writeTextProperties(axis.getDataSource(), writer, false);
        xml.writeElement(ChartXmlWriter.tagName("crossAx", false), "val", axis.getSeriesIndex());
        if (axis.getSize() == 3) {
            xml.writeElement(ChartXmlWriter.tagName("crossesAt", false), "val",
                    NumberFormatHelper.formatDoubleRoundTrip(axis.getValue()));
        } else {
            xml.writeElement(ChartXmlWriter.tagName("crosses", false), "val", ChartEnumTags.crossesToString(axis.getSize()));
        }
        switch (type) {
            case 2:
                xml.writeElement(ChartXmlWriter.tagName("crossBetween", false), "val",
                        ChartEnumTags.crossBetweenToString(axis.getSeriesIndexValue()));
                writeUnits(axis, xml);
                ChartXmlWriter.writeDisplayUnits((SimpleRecord) axis.getProperties().getValue(9), writer, false);
                break;
            case 1:
                writeTimeUnit(xml, "baseTimeUnit", axis.getBaseTimeUnit());
                if (!axis.isAutoMajorUnit()) {
                    xml.writeElement(ChartXmlWriter.tagName("majorUnit", false), "val",
                            NumberFormatHelper.formatDoubleRoundTrip(axis.getMajorUnit()));
                }
                writeTimeUnit(xml, "majorTimeUnit", axis.getMajorTimeUnit());
                if (!axis.isAutoMinorUnit()) {
                    xml.writeElement(ChartXmlWriter.tagName("minorUnit", false), "val",
                            NumberFormatHelper.formatDoubleRoundTrip(axis.getMinorUnit()));
                }
                writeTimeUnit(xml, "minorTimeUnit", axis.getMinorTimeUnit());
                break;
            default:
                // Category and series axes: the label and tick mark skips, when set.
                writeSkips(axis, xml);
                break;
        }
        xml.endBlock();
    }

    /**
     * The chartEx axis: id and hidden as attributes, then its scaling (valScaling for a value axis,
     * catScaling otherwise), title, display units, tick marks, tick labels, number format and
     * formatting.
     */
    static void writeAxisFull(ChartSeries2 axis, DocxWriter writer) {
        AttributeWriter xml = writer.getCurrentPart();
        xml.startElement(ChartXmlWriter.tagName("axis", true));
        xml.writeIntValue("id", axis.getOrder());
        xml.writeFlagAttribute("hidden", axis.isDeleted());
        if (axis.getIndex() == 2) {
            xml.startElement(ChartXmlWriter.tagName("valScaling", true));
            DrawingOptions scaling = axis.getDirection();
            if (!scaling.getMax().isAuto()) {
                xml.writeAttribute("max", NumberFormatHelper.formatDoubleRoundTrip(scaling.getMax().getValue()));
            }
            if (!scaling.getMin().isAuto()) {
                xml.writeAttribute("min", NumberFormatHelper.formatDoubleRoundTrip(scaling.getMin().getValue()));
            }
            if (!axis.isAutoMajorUnit()) {
                xml.writeAttribute("majorUnit", NumberFormatHelper.formatDoubleRoundTrip(axis.getMajorUnit()));
            }
            if (!axis.isAutoMinorUnit()) {
                xml.writeAttribute("minorUnit", NumberFormatHelper.formatDoubleRoundTrip(axis.getMinorUnit()));
            }
            xml.endInlineElement();
        } else {
            xml.startElement(ChartXmlWriter.tagName("catScaling", true));
            xml.endInlineElement();
        }
        ChartXmlWriter.writeTitle(axis.getTitle(), writer, false, true, false);
        ChartXmlWriter.writeDisplayUnits((SimpleRecord) axis.getProperties().getValue(9), writer, true);
        writeTickMarks(xml, "majorTickMarks", axis.getRow());
        writeTickMarks(xml, "minorTickMarks", axis.getDepth());
        // Tick labels are shown unless their position is none (3).
        if (axis.getCrossing() != 3) {
            xml.startElement(ChartXmlWriter.tagName("tickLabels", true));
            xml.endInlineElement();
        }
        ChartXmlWriter.writeNumberFormat(axis.getDataSet(), xml, true);
        ChartXmlWriter.writeShapeProperties(axis.getBasePlot(), writer, true, null);
        ChartXmlWriter.writeTextProperties(axis.getDataSource(), writer, true);
        xml.endBlock();
    }

    /** chartEx tick marks: the element with its type, left out for none (3). */
    private static void writeTickMarks(AttributeWriter xml, String name, int type) {
        if (type != 3) {
            xml.startElement(ChartXmlWriter.tagName(name, true));
            xml.writeAttribute("type", ChartEnumTags.tickMarkTypeToString(type));
            xml.endInlineElement();
        }
    }

    /** majorUnit and minorUnit of a value axis, each only when not automatic. */
    private static void writeUnits(ChartSeries2 axis, AttributeWriter xml) {
        if (!axis.isAutoMajorUnit()) {
            xml.writeElement(ChartXmlWriter.tagName("majorUnit", false), "val",
                    NumberFormatHelper.formatDoubleRoundTrip(axis.getMajorUnit()));
        }
        if (!axis.isAutoMinorUnit()) {
            xml.writeElement(ChartXmlWriter.tagName("minorUnit", false), "val",
                    NumberFormatHelper.formatDoubleRoundTrip(axis.getMinorUnit()));
        }
    }

    /** tickLblSkip when the label skip is not automatic, tickMarkSkip when it is not 1. */
    private static void writeSkips(ChartSeries2 axis, AttributeWriter xml) {
        if (!axis.isAutoOverlap()) {
            xml.writeElement(ChartXmlWriter.tagName("tickLblSkip", false), "val", axis.getOverlap());
        }
        if (axis.getSpacing() != 1) {
            xml.writeElement(ChartXmlWriter.tagName("tickMarkSkip", false), "val", axis.getSpacing());
        }
    }

    /** A date axis time unit; 0 (automatic) writes nothing. */
    private static void writeTimeUnit(AttributeWriter xml, String name, int unit) {
        if (unit != 0) {
            xml.writeElement(ChartXmlWriter.tagName(name, false), "val", ChartEnumTags.timeUnitToString(unit));
        }
    }
}
