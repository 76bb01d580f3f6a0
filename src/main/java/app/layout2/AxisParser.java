package app.layout2;

/**
 * Reads the axes of a chart's plot area (c:catAx, c:valAx, c:dateAx, c:serAx) into ChartSeries2
 * objects and gives axis titles their default text rotation.
 */
final class AxisParser extends ShapeTagHandler {
    /** The default rotation of the title of a vertical axis: -90 degrees in 60000ths. */
    private static final double VERTICAL_TITLE_ROTATION = -5400000.0;

    private AxisParser() {
    }

    /**
     * Reads the axis element the reader stands on. The axis type is kept as the axis index:
     * 0 category, 1 date, 2 value (the index AxisScale gives a "0%" format in percent charts),
     * 3 series. The axis belongs to plot.
     */
    static ChartSeries2 readAxis(AbstractBodyBuilder builder, Parent plot) {
        ElementReader reader = builder.getReader();
        String tag = reader.getLocalName();
        ChartSeries2 axis = new ChartSeries2(axisType(tag), plot);
        while (reader.nextChild(tag)) {
            switch (reader.getLocalName()) {
            case "axId":
                axis.setOrder(reader.getIntAttr("val", 0));
                break;
            case "scaling":
                ChartReader2.parseAxisSettings(reader, axis);
                break;
            case "delete":
                axis.setDeleted(reader.getBoolAttr("val", true));
                break;
            case "axPos":
                axis.setPosition(ChartEnumTags.parseSidePosition(reader.getAttr("val", "")));
                break;
            case "title":
                axis.setTitle(ChartReader2.parseTitle(axis, builder));
                break;
            case "majorTickMark":
                axis.setRow(ChartEnumTags.parseTickMarkType(reader.getAttr("val", "")));
                break;
            case "minorTickMark":
                axis.setDepth(ChartEnumTags.parseTickMarkType(reader.getAttr("val", "")));
                break;
            case "tickLblPos":
                axis.setAlignment(ChartEnumTags.parseTickLabelPos(reader.getAttr("val", "")));
                break;
            case "spPr":
                ChartReader2.parseShapeProperties(builder, axis.getBasePlot());
                break;
            case "txPr":
                ChartReader2.parseTextProperties(builder, axis.getDataSource());
                break;
            case "crossAx":
                axis.cachedCopy(reader.getIntAttr("val", 0));
                break;
            case "crosses":
                axis.setSize(ChartEnumTags.parseCrosses(reader.getAttr("val", "")));
                break;
            case "crossesAt":
                // An explicit crossing value (crosses id 3).
                axis.setSize(3);
                axis.setValue(reader.getDoubleAttr("val", 0.0));
                break;
            case "crossBetween":
                axis.setSeriesIndexValue(ChartEnumTags.parseCrossBetween(reader.getAttr("val", "")));
                break;
            case "tickLblSkip":
                axis.setOverlap(reader.getIntAttr("val", 1));
                break;
            case "numFmt":
                // formatCode and sourceLinked (key 21).
                axis.setSeriesData(ChartReader2.parseSelection(reader));
                break;
            case "tickMarkSkip":
                axis.setSpacing(reader.getIntAttr("val", 1));
                break;
            case "majorUnit":
                axis.getTickOptions().setValue(reader.getDoubleAttr("val", 0.0));
                break;
            case "minorUnit":
                axis.setMinorUnit(reader.getDoubleAttr("val", 0.0));
                break;
            case "dispUnits":
                axis.setChildren(ChartReader2.parseDisplayUnits(axis, builder));
                break;
            case "baseTimeUnit":
                axis.setBaseTimeUnit(ChartEnumTags.parseTimeUnit(reader.getAttr("val", "days")));
                break;
            case "majorTimeUnit":
                axis.setMajorTimeUnit(ChartEnumTags.parseTimeUnit(reader.getAttr("val", "days")));
                break;
            case "minorTimeUnit":
                axis.setMinorTimeUnit(ChartEnumTags.parseTimeUnit(reader.getAttr("val", "days")));
                break;
            default:
                // Gridlines, label alignment and offset, extensions: the next
                // nextChild call skips the element.
                break;
            }
        }
        return axis;
    }

    private static int axisType(String tag) {
        switch (tag) {
        case "dateAx":
            return 1;
        case "valAx":
            return 2;
        case "serAx":
            return 3;
        default:
            return 0;
        }
    }

    /**
     * Gives the axis title the rotation of its position: -90 degrees on a vertical axis (axPos
     * l or r, positions 1 and 2), none on a horizontal one. A rotation other than these two
     * defaults was set on purpose and is kept.
     */
    static void applyDefaultRotation(ChartSeries2 axis) {
        TextPositions title = axis.getTitle();
        if (title == null) {
            return;
        }
        DocumentProperties2 body = title.getTextProperties().getActive();
        Object current = body.getRawProperty(8);
        if (current != null) {
            double millis = ((ClockTime) current).getMillis();
            if (millis != 0.0 && millis != VERTICAL_TITLE_ROTATION) {
                return;
            }
        }
        boolean vertical = axis.getPosition() == 1 || axis.getPosition() == 2;
        body.setRotation(new ClockTime(vertical ? VERTICAL_TITLE_ROTATION : 0.0));
    }
}
