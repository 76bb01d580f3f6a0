package app.layout2;

import app.core.ChildList;

/**
 * Writes one plot of a classic chart's plot area: the chart-group element of its type
 * (c:barChart, c:lineChart, ...) with the group settings ChartReader read into the plot's settings,
 * its series (ChartSeriesWriter) and its axis ids, each element in the order of its schema type.
 * Settings that were never read are left out, so the reader's defaults apply again on reading.
 */
final class PlotSeriesWriter {
    /** The element names by plot type, in ChartReader's chart-type order (chartTypeIndex). */
    private static final String[] TAGS = { "areaChart", "area3DChart", "lineChart", "line3DChart",
            "stockChart", "radarChart", "scatterChart", "pieChart", "pie3DChart", "doughnutChart",
            "barChart", "bar3DChart", "ofPieChart", "surfaceChart", "surface3DChart", "bubbleChart" };

    private PlotSeriesWriter() {
    }

    /**
     * Writes the chart-group element of the plot. A plot type outside 0..15 (the chartEx plot,
     * written by the plot area region instead) writes nothing.
     */
    static void writePlot(Parent plot, DocxWriter writer, boolean isRoot) {
        int type = plot.getType();
        if (type < 0 || type >= TAGS.length) {
            return;
        }
        PropertySet2 settings = plot.getSettings();
        AttributeWriter xml = writer.getCurrentPart();
        String tag = ChartXmlWriter.tagName(TAGS[type], isRoot);
        xml.startElement(tag);

        // The style element that leads the group.
        switch (type) {
            case 5:
                writeEnum(xml, "radarStyle", settings.get(32), ChartEnumTags.radarStyleToString(intOf(settings.get(32))), isRoot);
                break;
            case 6:
                writeEnum(xml, "scatterStyle", settings.get(33), ChartEnumTags.lineChartStyleToString(intOf(settings.get(33))), isRoot);
                break;
            case 10:
            case 11:
                writeEnum(xml, "barDir", settings.get(15), ChartEnumTags.barDirToString(intOf(settings.get(15))), isRoot);
                break;
            case 12:
                writeEnum(xml, "ofPieType", settings.get(28), ChartEnumTags.ofPieTypeToString(intOf(settings.get(28))), isRoot);
                break;
            case 13:
            case 14:
                writeValue(xml, "wireframe", settings.get(35), isRoot);
                break;
            default:
                break;
        }

        // Grouping: area, line and bar groups.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 10:
            case 11:
                writeEnum(xml, "grouping", settings.get(12), ChartEnumTags.groupingToString(intOf(settings.get(12))), isRoot);
                break;
            default:
                break;
        }

        // varyColors: every group but the stock and surface ones.
        if (type != 4 && type != 13 && type != 14) {
            writeValue(xml, "varyColors", settings.get(14), isRoot);
        }

        ChartSeriesWriter.writeChartSeries(plot, writer);

        if (type == 13 || type == 14) {
            ChartXmlWriter.writeBandFormats((IndexedMatrixMap) settings.get(34), writer, isRoot);
        } else {
            Object labels = settings.get(3);
            if (labels != null) {
                ChartXmlWriter.writeDataLabels((StyledElementList) labels, writer, isRoot);
            }
        }

        switch (type) {
            case 0:
            case 1:
                writeLines(writer, "dropLines", settings, 4, 5, isRoot);
                if (type == 1) {
                    writeValue(xml, "gapDepth", settings.get(10), isRoot);
                }
                break;
            case 2:
            case 4:
                writeLines(writer, "dropLines", settings, 4, 5, isRoot);
                writeLines(writer, "hiLowLines", settings, 6, 7, isRoot);
                ChartXmlWriter.writeUpDownBars((ShapeOptions3) settings.get(26), writer, isRoot);
                if (type == 2) {
                    writeValue(xml, "marker", settings.get(24), isRoot);
                    writeValue(xml, "smooth", settings.get(25), isRoot);
                }
                break;
            case 3:
                writeLines(writer, "dropLines", settings, 4, 5, isRoot);
                writeValue(xml, "gapDepth", settings.get(10), isRoot);
                break;
            case 7:
                writeValue(xml, "firstSliceAng", settings.get(22), isRoot);
                break;
            case 9:
                writeValue(xml, "firstSliceAng", settings.get(22), isRoot);
                writeValue(xml, "holeSize", settings.get(23), isRoot);
                break;
            case 10:
                writeValue(xml, "gapWidth", settings.get(11), isRoot);
                writeValue(xml, "overlap", settings.get(17), isRoot);
                writeLines(writer, "serLines", settings, 8, 9, isRoot);
                break;
            case 11:
                writeValue(xml, "gapWidth", settings.get(11), isRoot);
                writeValue(xml, "gapDepth", settings.get(10), isRoot);
                writeEnum(xml, "shape", settings.get(16), ChartEnumTags.shapeTypeToString(intOf(settings.get(16))), isRoot);
                break;
            case 12:
                writeValue(xml, "gapWidth", settings.get(11), isRoot);
                writeEnum(xml, "splitType", settings.get(31), ChartEnumTags.dataLabelTypeToString(intOf(settings.get(31))), isRoot);
                writeValue(xml, "splitPos", settings.get(30), isRoot);
                Object split = settings.get(27);
                if (split != null) {
                    ChartXmlWriter.writeCustomSplit((int[]) split, xml, isRoot);
                }
                writeValue(xml, "secondPieSize", settings.get(29), isRoot);
                writeLines(writer, "serLines", settings, 8, 9, isRoot);
                break;
            case 15:
                writeValue(xml, "bubble3D", settings.get(18), isRoot);
                writeValue(xml, "bubbleScale", settings.get(19), isRoot);
                writeValue(xml, "showNegBubbles", settings.get(20), isRoot);
                writeEnum(xml, "sizeRepresents", settings.get(21), ChartEnumTags.viewTypeToString(intOf(settings.get(21))), isRoot);
                break;
            default:
                break;
        }

        // Pie groups have no axes.
        if (type != 7 && type != 8 && type != 9 && type != 12) {
            for (int key = 0; key <= 2; key++) {
                writeValue(xml, "axId", settings.get(key), isRoot);
            }
        }

        @SuppressWarnings("unchecked")
        ChildList<DocumentPart> extensions = (ChildList<DocumentPart>) settings.get(36);
        if (extensions != null) {
            ExtensionListWriter.writePrefixedExtensions(ChartXmlWriter.namespacePrefix(isRoot), extensions, writer);
        }

        xml.endBlock();
    }

    private static int intOf(Object value) {
        return value == null ? 0 : ((Integer) value).intValue();
    }

    /** An element with a val attribute; nothing when the setting was not read. */
    private static void writeValue(AttributeWriter xml, String name, Object value, boolean isRoot) {
        if (value != null) {
            xml.writeElement(ChartXmlWriter.tagName(name, isRoot), "val", value);
        }
    }

    /** An enumerated setting written by its token; nothing when the setting was not read. */
    private static void writeEnum(AttributeWriter xml, String name, Object value, String token, boolean isRoot) {
        if (value != null) {
            xml.writeElement(ChartXmlWriter.tagName(name, isRoot), "val", token);
        }
    }

    /**
     * Drop lines, high-low lines or series lines: written when the reader met the element (the flag
     * setting) or the format is not empty, with the format's c:spPr inside.
     */
    private static void writeLines(DocxWriter writer, String name, PropertySet2 settings, int formatKey, int flagKey,
            boolean isRoot) {
        boolean present = Boolean.TRUE.equals(settings.get(flagKey));
        FormatState2 format = (FormatState2) settings.get(formatKey);
        if (format == null) {
            if (present) {
                writer.getCurrentPart().writeElement(ChartXmlWriter.tagName(name, isRoot), (Object[]) null);
            }
            return;
        }
        ChartXmlWriter.writeOptionalShapeProperties(ChartXmlWriter.tagName(name, isRoot), format, writer, present, isRoot);
    }
}
