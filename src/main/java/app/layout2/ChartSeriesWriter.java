/*
 * Writes the series elements of a chart plot. writeChartSeries takes the plot's series list and
 * passes it to one per-type writer chosen by plot type; all of these writers work on the writer's
 * current part. Each per-type writer walks the series in list order and opens a series element. It
 * then writes the shared text and shape properties through writeSeriesCommon, then the children
 * its type uses. It ends with writeSeriesExtensions, which writes any extensions and closes the
 * element, so that call has to stay last in every loop body.
 */
package app.layout2;

import app.core.ChildList;
import app.core.XmlWriter2;
import java.util.ArrayList;

final class ChartSeriesWriter {
    /**
     * Writes series in the chartex form, with tagName called with true; it is used for plot type
     * 16. Unlike the other writers, it sets attributes on the opened element before any child, and
     * writeSeriesCommon skips idx and order here.
     */
    private static void writeSurfaceSeries(final ArrayList<ChartContext> series, final DocxWriter writer) {
        final AttributeWriter attributes = writer.getCurrentPart();

        for (ChartContext s : series) {
            attributes.startElement(ChartXmlWriter.tagName("series", true));
            attributes.writeStringIfNotBlank("layoutId", ChartEnumTags.chartExTypeToString(s.getChartExType()));

            // hidden is only written when true, so a visible series leaves the attribute out.
            if (s.isHidden()) {
                attributes.writeOnOffAttribute("hidden", s.isHidden());
            }

            // ownerIdx is the owner's position in this same list, found by indexOf. For example,
            // an owner at position 2 gives ownerIdx 2, while an owner missing from the list
            // (indexOf returns -1) writes nothing.
            if (s.getOwner() != null) {
                int ownerIndex = series.indexOf(s.getOwner());
                if (ownerIndex >= 0) {
                    attributes.writeIntValue("ownerIdx", ownerIndex);
                }
            }

            attributes.writeStringIfNotBlank("uniqueId", s.getUniqueId());

            // A negative format index means none, so the attribute is left out; dataId and axisId
            // below follow the same rule.
            if (s.getFormatIndex() >= 0) {
                attributes.writeIntValue("formatIdx", s.getFormatIndex());
            }

            writeSeriesCommon(s, writer, true);
            // Children follow the attributes in a fixed order: common text and shape, color scale,
            // data points, optional labels, dataId, layout properties, axisId, then extensions.
            ChartXmlWriter.writeColorScale(s.getValueColors(), writer);
            ChartXmlWriter.writeDataPoints(s, writer, true);

            if (s.hasDataLabels()) {
                ChartXmlWriter.writeDataLabels(s.getDataLabels(), writer, true);
            }

            if (s.getDataId() >= 0) {
                attributes.writeElement(ChartXmlWriter.tagName("dataId", true), "val", s.getDataId());
            }

            ChartXmlWriter.writeLayoutProperties(s.getLayoutProps(), writer);

            if (s.getAxisId() >= 0) {
                attributes.writeElement(ChartXmlWriter.tagName("axisId", true), "val", s.getAxisId());
            }

            writeSeriesExtensions(s, writer, true);
        }
    }

    /**
     * Writes classic ser elements for plot types 10 and 11. invertIfNegative is always written,
     * between the common properties and the picture options.
     */
    private static void writeBarSeries(final ArrayList<ChartContext> series, final DocxWriter writer) {
        final AttributeWriter attributes = writer.getCurrentPart();

        for (ChartContext s : series) {
            attributes.startElement(ChartXmlWriter.tagName("ser", false));
            writeSeriesCommon(s, writer, false);
            attributes.writeElement(ChartXmlWriter.tagName("invertIfNegative", false), "val", s.getSeriesFormat().getInvertValue());
            ChartXmlWriter.writePictureOptions(s.getSeriesFormat().getPictureOptions(), attributes, false);
            ChartXmlWriter.writeDataPoints(s, writer, false);

            if (s.hasDataLabels()) {
                ChartXmlWriter.writeDataLabels(s.getDataLabels(), writer, false);
            }

            // Trendlines, X error bars and Y error bars come before the category and value
            // sources, in this order.
            ChartXmlWriter.writeTrendlines(s.getTrendlines(), writer);
            ChartXmlWriter.writeErrorBars(s.getXErrorBars(), writer);
            ChartXmlWriter.writeErrorBars(s.getYErrorBars(), writer);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("cat", false), s.getCategoryRef().getSource(), writer, false);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("val", false), s.getValueRef().getSource(), writer, false);

            // The shape element is left out when the series shape type is 6 or equals the plot's
            // setting 16, which is read with getValueOrDefault and unboxed from Integer. For
            // example, with the plot setting at 3, a series shape of 3 writes nothing while a
            // shape of 2 writes the element.
            if (s.getShapeType() != 6 && s.getShapeType() != ((Integer) s.getPlot().getSettings().getValueOrDefault(16)).intValue()) {
                attributes.writeElement(ChartXmlWriter.tagName("shape", false), "val", ChartEnumTags.shapeTypeToString(s.getShapeType()));
            }

            writeSeriesExtensions(s, writer, false);
        }
    }

    /**
     * Writes ser elements for plot types 0 and 1: common properties, picture options, data points,
     * optional labels, trendlines, error bars, then the cat and val sources. No marker and no
     * smooth element is written here.
     */
    private static void writeLineSeries(final ArrayList<ChartContext> series, final DocxWriter writer) {
        final AttributeWriter attributes = writer.getCurrentPart();

        for (ChartContext s : series) {
            attributes.startElement(ChartXmlWriter.tagName("ser", false));
            writeSeriesCommon(s, writer, false);
            ChartXmlWriter.writePictureOptions(s.getSeriesFormat().getPictureOptions(), attributes, false);
            ChartXmlWriter.writeDataPoints(s, writer, false);

            if (s.hasDataLabels()) {
                ChartXmlWriter.writeDataLabels(s.getDataLabels(), writer, false);
            }

            ChartXmlWriter.writeTrendlines(s.getTrendlines(), writer);
            ChartXmlWriter.writeErrorBars(s.getXErrorBars(), writer);
            ChartXmlWriter.writeErrorBars(s.getYErrorBars(), writer);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("cat", false), s.getCategoryRef().getSource(), writer, false);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("val", false), s.getValueRef().getSource(), writer, false);

            writeSeriesExtensions(s, writer, false);
        }
    }

    /**
     * Writes ser elements for plot type 5. The marker is always written, and no trendlines or
     * error bars are.
     */
    private static void writeRadarSeries(final ArrayList<ChartContext> series, final DocxWriter writer) {
        final XmlWriter2 xml = writer.getCurrentPart();

        for (ChartContext s : series) {
            xml.startElement(ChartXmlWriter.tagName("ser", false));
            writeSeriesCommon(s, writer, false);
            ChartXmlWriter.writeMarker(s.getSeriesFormat().getMarker(), writer, false);
            ChartXmlWriter.writeDataPoints(s, writer, false);

            if (s.hasDataLabels()) {
                ChartXmlWriter.writeDataLabels(s.getDataLabels(), writer, false);
            }

            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("cat", false), s.getCategoryRef().getSource(), writer, false);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("val", false), s.getValueRef().getSource(), writer, false);
            writeSeriesExtensions(s, writer, false);
        }
    }

    /**
     * Writes ser elements for plot type 6. The category reference becomes xVal and the value
     * reference becomes yVal, and smooth is always written after them.
     */
    private static void writeScatterSeries(final ArrayList<ChartContext> series, final DocxWriter writer) {
        final AttributeWriter attributes = writer.getCurrentPart();

        for (ChartContext s : series) {
            attributes.startElement(ChartXmlWriter.tagName("ser", false));
            writeSeriesCommon(s, writer, false);
            ChartXmlWriter.writeMarker(s.getSeriesFormat().getMarker(), writer, false);
            ChartXmlWriter.writeDataPoints(s, writer, false);

            if (s.hasDataLabels()) {
                ChartXmlWriter.writeDataLabels(s.getDataLabels(), writer, false);
            }

            ChartXmlWriter.writeTrendlines(s.getTrendlines(), writer);
            ChartXmlWriter.writeErrorBars(s.getXErrorBars(), writer);
            ChartXmlWriter.writeErrorBars(s.getYErrorBars(), writer);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("xVal", false), s.getCategoryRef().getSource(), writer, false);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("yVal", false), s.getValueRef().getSource(), writer, false);
            attributes.writeElement(ChartXmlWriter.tagName("smooth", false), "val", s.isSmooth());

            writeSeriesExtensions(s, writer, false);
        }
    }

    /**
     * Writes ser elements for plot types 13 and 14, with only the common properties and the cat
     * and val sources; data points and labels are not written for these types.
     */
    private static void writePieSeries(final ArrayList<ChartContext> series, final DocxWriter writer) {
        final XmlWriter2 xml = writer.getCurrentPart();

        for (ChartContext s : series) {
            xml.startElement(ChartXmlWriter.tagName("ser", false));
            writeSeriesCommon(s, writer, false);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("cat", false), s.getCategoryRef().getSource(), writer, false);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("val", false), s.getValueRef().getSource(), writer, false);
            writeSeriesExtensions(s, writer, false);
        }
    }

    /**
     * Writes ser elements for plot types 7, 8, 9 and 12.
     */
    private static void writeDoughnutSeries(final ArrayList<ChartContext> series, final DocxWriter writer) {
        final AttributeWriter attributes = writer.getCurrentPart();

        for (ChartContext s : series) {
            attributes.startElement(ChartXmlWriter.tagName("ser", false));
            writeSeriesCommon(s, writer, false);

            // An explosion of -1 means unset and leaves the element out; any other value, 0
            // included, is written.
            if (s.getSeriesFormat().getExplosion() != -1) {
                attributes.writeElement(ChartXmlWriter.tagName("explosion", false), "val", s.getSeriesFormat().getExplosion());
            }

            ChartXmlWriter.writeDataPoints(s, writer, false);

            if (s.hasDataLabels()) {
                ChartXmlWriter.writeDataLabels(s.getDataLabels(), writer, false);
            }

            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("cat", false), s.getCategoryRef().getSource(), writer, false);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("val", false), s.getValueRef().getSource(), writer, false);
            writeSeriesExtensions(s, writer, false);
        }
    }

    /**
     * Ends each series. It writes the extension list, if there is one, with the namespace prefix
     * for the chartex or classic form, then calls endBlock to close the series element its caller
     * opened. Every per-type loop calls this once per series as its last step, which keeps opens
     * and closes paired.
     */
    private static void writeSeriesExtensions(final ChartContext s, final DocxWriter writer, final boolean chartEx) {
        ChildList<DocumentPart> extensions = s.getExtensions();

        if (extensions != null) {
            ExtensionListWriter.writePrefixedExtensions(
                    ChartXmlWriter.namespacePrefix(chartEx),
                    extensions,
                    writer);
        }

        AttributeWriter xml = writer.getCurrentPart();
        ChartXmlWriter.tagName(chartEx ? "series" : "ser", chartEx);
        xml.endBlock();
    }

    /**
     * Writes ser elements for plot types 2, 3 and 4. Unlike writeRadarSeries and
     * writeScatterSeries, this writer writes the marker only when the format reports hasMarker;
     * smooth is always written after the sources.
     */
    private static void writeLineSmoothSeries(final ArrayList<ChartContext> series, final DocxWriter writer) {
        final AttributeWriter attributes = writer.getCurrentPart();

        for (ChartContext s : series) {
            attributes.startElement(ChartXmlWriter.tagName("ser", false));
            writeSeriesCommon(s, writer, false);

            if (s.getSeriesFormat().hasMarker()) {
                ChartXmlWriter.writeMarker(s.getSeriesFormat().getMarker(), writer, false);
            }

            ChartXmlWriter.writeDataPoints(s, writer, false);

            if (s.hasDataLabels()) {
                ChartXmlWriter.writeDataLabels(s.getDataLabels(), writer, false);
            }

            ChartXmlWriter.writeTrendlines(s.getTrendlines(), writer);
            ChartXmlWriter.writeErrorBars(s.getXErrorBars(), writer);
            ChartXmlWriter.writeErrorBars(s.getYErrorBars(), writer);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("cat", false), s.getCategoryRef().getSource(), writer, false);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("val", false), s.getValueRef().getSource(), writer, false);
            attributes.writeElement(ChartXmlWriter.tagName("smooth", false), "val", s.isSmooth());
            writeSeriesExtensions(s, writer, false);
        }
    }

    /**
     * Writes the children every series starts with. In the classic form, idx and order come first,
     * taken from the series index and order; the chartex form skips them. The series text and then
     * the shape properties follow, with null as the last argument to writeShapeProperties.
     */
    private static void writeSeriesCommon(final ChartContext s, final DocxWriter writer, final boolean chartEx) {
        final PropertyWriter propWriter = writer.getCurrentPart();

        if (!chartEx) {
            propWriter.writeElement(ChartXmlWriter.tagName("idx", chartEx), "val", s.getIndex());
            propWriter.writeElement(ChartXmlWriter.tagName("order", chartEx), "val", s.getOrder());
        }

        ChartXmlWriter.writeSeriesText(s.getSeriesText(), writer, chartEx);
        ChartXmlWriter.writeShapeProperties(s.getSeriesFormat().getShapeProperties(), writer, chartEx, null);
    }

    /**
     * Writes ser elements for plot type 15. Besides the xVal and yVal sources, it adds bubbleSize
     * from the bubble size reference, and it always writes invertIfNegative and bubble3D.
     */
    private static void writeBubbleSeries(final ArrayList<ChartContext> series, final DocxWriter writer) {
        final AttributeWriter attributes = writer.getCurrentPart();

        for (ChartContext s : series) {
            attributes.startElement(ChartXmlWriter.tagName("ser", false));
            writeSeriesCommon(s, writer, false);
            attributes.writeElement(ChartXmlWriter.tagName("invertIfNegative", false), "val", s.getSeriesFormat().getInvertValue());
            ChartXmlWriter.writeDataPoints(s, writer, false);

            if (s.hasDataLabels()) {
                ChartXmlWriter.writeDataLabels(s.getDataLabels(), writer, false);
            }

            ChartXmlWriter.writeTrendlines(s.getTrendlines(), writer);
            ChartXmlWriter.writeErrorBars(s.getXErrorBars(), writer);
            ChartXmlWriter.writeErrorBars(s.getYErrorBars(), writer);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("xVal", false), s.getCategoryRef().getSource(), writer, false);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("yVal", false), s.getValueRef().getSource(), writer, false);
            ChartXmlWriter.writeAlternateSource(ChartXmlWriter.tagName("bubbleSize", false), s.getBubbleSizeRef().getSource(), writer, false);
            attributes.writeElement(ChartXmlWriter.tagName("bubble3D", false), "val", s.getSeriesFormat().isBubble3D());
            writeSeriesExtensions(s, writer, false);
        }
    }

    /**
     * The series list comes from the plot's series collection. A null or empty list writes nothing. A plot type
     * without a case throws IllegalArgumentException.
     */
    static void writeChartSeries(final Parent plot, final DocxWriter writer) {
        ArrayList<ChartContext> series = plot.getSeriesCollection().toList();

        // Returning here writes no element at all for a plot without series, not even an empty
        // one.
        if (series == null || series.size() == 0) {
            return;
        }

        // Each case returns, so only a type that matches no case reaches the throw; for example,
        // 17 throws while 16 goes to writeSurfaceSeries. Several types share one writer: 0 and 1
        // use writeLineSeries, 2 to 4 use writeLineSmoothSeries, 7, 8, 9 and 12 use
        // writeDoughnutSeries, 10 and 11 use writeBarSeries, and 13 and 14 use writePieSeries.
        switch (plot.getType()) {
            case 0:
            case 1:
                writeLineSeries(series, writer);
                return;
            case 5:
                writeRadarSeries(series, writer);
                return;
            case 6:
                writeScatterSeries(series, writer);
                return;
            case 7:
            case 8:
            case 9:
            case 12:
                writeDoughnutSeries(series, writer);
                return;
            case 10:
            case 11:
                writeBarSeries(series, writer);
                return;
            case 13:
            case 14:
                writePieSeries(series, writer);
                return;
            case 15:
                writeBubbleSeries(series, writer);
                return;
            case 16:
                writeSurfaceSeries(series, writer);
                return;
            case 2:
            case 3:
            case 4:
                writeLineSmoothSeries(series, writer);
                return;
        }

        throw new IllegalArgumentException("Unexpected Dml chart type");
    }
}
