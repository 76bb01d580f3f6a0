/*
 * Converts a chart part that embeds a chart model into a chart container, and through apply
 * renders that container into picture bytes stored back on the part. transform stores the part and
 * its exporter value in fields, builds a template chart for the model's type index and empties its
 * plots and axes. buildSeries then adds one plot per distinct series chart type and fills it with
 * values, categories and names read from worksheet cells by A1-style references. After that,
 * plot-area options, the main axis and the title are applied. buildAxisLimits and the
 * ChartConverter mapping calls read the locale and context fields, so they only work once
 * transform has set them; the compact flag chooses the image save format in renderBytes.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ChildList;
import app.core.FloatPacker;
import app.core.IntKeyDictionary;
import app.core.IntRect;
import app.core.PointPacker;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class StockChartConverter implements Transformer {
    // Optional sheet prefix followed by an A1-style cell reference (column in group 4, row in group 5).
    private static Pattern2 cellReferencePattern = new Pattern2("^(([^\\.]+)?\\.)?(\\$?([A-Z]+)\\$?(\\d+)$)", 66);

    /**
     * Exporter value of the part's document, set at the start of each transform and passed to the
     * ChartConverter mapping helpers.
     */
    private EventHandler locale;

    /**
     * Part being transformed; its width and height are the divisors buildAxisLimits uses to turn
     * absolute sizes into fractions.
     */
    private ChartPart context;
    /**
     * False by default; once enableCompact sets it, nothing here clears it, and renderBytes then
     * uses save option code 101 instead of 103.
     */
    private boolean compact;

    /**
     * Lays out the part's shape and writes it at the part's width and height into a buffer,
     * returning the written bytes; apply stores whatever this returns, including null.
     */
    private byte[] renderBytes(ChartPart chartPart) {
        RenderState renderState = new RenderState();

        renderState.setSettings(new ErrorListener(chartPart.getDocument().getExporterValue()));

        CacheEntry buildShape = ShapeRenderer5.buildShape(chartPart, renderState);

        // A zero-width shape has nothing to draw, and returning here, before the buffer exists,
        // means there is nothing to release.
        if (MathUtil.isZero(buildShape.getBounds().getWidth())) {
            return null;
        }

        Buffer2 ms = new Buffer2();

        // toByteArray runs inside the try, so the bytes are taken before the finally block
        // releases the buffer, and release also happens when writing throws.
        try {
            ImageSaveOptions options = new ImageSaveOptions(this.compact ? 101 : 103);

            options.setEmbedFonts(false);

            // Width and height are narrowed to float and packed into the one size value that
            // ImageWriter takes.
            ImageWriter.write(buildShape.getOptions(), app.core.FloatPacker.pack((float) chartPart.getWidth(), (float) chartPart.getHeight()), ms, options,
                    chartPart.getDocument().getExporterValue(),
                    chartPart.getDocument().getSettings());

            return StreamUtil.toByteArray(ms);
        } finally {
            ms.release();
        }
    }

    /**
     * Default category names used when a series has no category or domain reference, e.g.
     * pointCount 3 gives "Category 1", "Category 2", "Category 3"; 0 gives an empty array.
     */
    private static String[] categoryLabels(int pointCount) {
        String[] categories = new String[pointCount];

        for (int i = 0; i < pointCount; i++) {
            categories[i] = StringUtils2.format("Category {0}", new Object[]{Integer.valueOf(i + 1)});
        }
        return categories;
    }

    /**
     * Maps two tick flags to a code: neither set gives 3, both give 0, only positiveOutside gives
     * 1 and only negativeOutside gives 2; applyValueAxis passes the outside flag first, so
     * outside-only ticks give 1.
     */
    private static int directionCode(boolean positiveOutside, boolean negativeOutside) {
        if (!positiveOutside && !negativeOutside) {
            return 3;
        }
        if (positiveOutside && negativeOutside) {
            return 0;
        }
        return positiveOutside ? 1 : 2;
    }

    // Packs the zero-based column index into the low and the zero-based row index into the high 32 bits.
    private static long parseCellRef(String ref) {
        RegexMatcher match = cellReferencePattern.matcher(ref);

        return PointPacker.pack(NumberFormatter2.parseFormatCode(match.groups().get(4).text()),
                NumberFormatHelper.parseIntTrim(match.groups().get(5).text()) - 1);
    }

    /**
     * Splits at ':' so "A1:A5" gives two packed corners, while a lone "A1" uses the same corner
     * twice and gives a one-cell rectangle.
     */
    private static IntRect parseRange(String ref) {
        String[] parts = StringUtils2.splitChar(ref, ':');
        long a = parseCellRef(parts[0]);
        long b = parts.length == 1 ? a : parseCellRef(parts[1]);

        // Casting a packed value to int keeps the low 32 bits (the column), and shifting right by
        // 32 gives the row, so "A1:A5" becomes left and right column 0, top row 0, bottom row 4.
        return IntRect.ofLtrb((int) a, (int) (a >> 32), (int) b, (int) (b >> 32));
    }

    /**
     * Only the plot stored under chart type key 10 is renamed, after all series exist; 3 series
     * become Low, High, Close and 4 become Open, Low, High, Close, replacing any names read from
     * cells, while other counts are left as they are.
     */
    private static void applyOhlcLabels(IntKeyDictionary<ReaderContext> seriesMap) {
        ReaderContext priceSeries = seriesMap.get(10);

        if (priceSeries == null) {
            return;
        }

        if (priceSeries.getSeriesCollection().getCount() == 3) {
            priceSeries.getSeriesCollection().get(0).setName("Low");
            priceSeries.getSeriesCollection().get(1).setName("High");
            priceSeries.getSeriesCollection().get(2).setName("Close");
            return;
        }

        if (priceSeries.getSeriesCollection().getCount() == 4) {
            priceSeries.getSeriesCollection().get(0).setName("Open");
            priceSeries.getSeriesCollection().get(1).setName("Low");
            priceSeries.getSeriesCollection().get(2).setName("High");
            priceSeries.getSeriesCollection().get(3).setName("Close");
        }
    }

    /**
     * With no secondary axis object the section's axis is set to null; otherwise a new
     * presentation is attached to the section, and its layout mode is mapped from the axis index
     * with the locale.
     */
    private void applyMainAxis(AxisSettings axisModel, ContainerNode5 chart) {
        if (axisModel.getSecondaryAxis() == null) {
            chart.getSection().setAxis(null);
            return;
        }

        DocumentContext2 axisPresentation = new DocumentContext2(chart.getSection());

        chart.getSection().setAxis(axisPresentation);
        axisPresentation.setLayoutMode(
                ChartConverter.legendPosition(axisModel.getSecondaryAxis().getIndex(), this.locale));

        // Only index 0 gets a layout, built from the secondary axis height and width as the
        // default pair with NaN as the explicit pair, so only flag 1 and the part size matter
        // there.
        if (axisModel.getSecondaryAxis().getIndex() == 0) {
            axisPresentation.setTableProps(
                    buildAxisLimits(axisModel.getSecondaryAxis().getHeight(),
                            axisModel.getSecondaryAxis().getWidth(), Double.NaN, Double.NaN,
                            axisModel.getSecondaryAxis().getChart()));
        }

        if (axisModel.getChart().getFormats() != null) {
            ChartConverter.applyChartFormat(axisModel.getChart().getFormats(),
                    axisPresentation.getBorderProps().getStyleProperties());

            // Tabs spacing is attached only when applyChartFormat produced at least one style
            // property, so an empty format leaves the border untouched.
            if (!axisPresentation.getBorderProps().getStyleProperties().isEmpty()) {
                axisPresentation.getBorderProps().getActive().setTabs(new Spacing2());
            }
        }

        ChartConverter.applyProperties(axisModel.getChart(), axisPresentation.getShadingProps(), false);
    }

    /**
     * Returns the raw text of the cells in the range's origin column, one per row from top to
     * bottom; the count is height + 1 because both bounds are inclusive, e.g. "B2:B5" covers rows
     * 1 to 4, giving 4 entries. Other columns of a wider range are not read.
     */
    private static String[] readRangeLabels(TableGrid worksheet, String ref) {
        IntRect range = parseRange(ref);

        // Normalizing comes before the height and origin are read, so both are taken from the
        // normalized rectangle.
        range.normalize();

        int elementCount = range.getHeight() + 1;
        String[] nonNumeric = new String[elementCount];

        // The origin is packed like parseCellRef's result: the column in the low 32 bits and the
        // row in the high 32 bits.
        long start = range.getPackedOrigin();

        for (int i = 0; i < nonNumeric.length; i++) {
            nonNumeric[i] = worksheet.getRow((int) (start >> 32) + i).getItem((int) start).getText();
        }

        return nonNumeric;
    }

    /**
     * Keeps one plot per distinct source chart type in seriesMap, so later series of the same type
     * share the first one's reader context. activeSeries is keyed by group name ("" when the
     * series has none). The first plot of a group adds its axes to the chart and gets price
     * formats; later plots of that group copy settings 0 to 2 from the group's first plot and add
     * no axes.
     */
    private ReaderContext getOrCreateSeries(SeriesModel source, AxisSettings axisModel, ContainerNode5 chart,
                                            IntKeyDictionary<ReaderContext> seriesMap,
                                            ChildList<Parent> activeSeries) {
        if (!seriesMap.containsKey(source.getChartType())) {
            ContainerNode5 tempChart = createChartForType(source.getChartType(),
                    axisModel.getGridLines().getLayoutCache());
            Parent tempSeries = tempChart.getSection().getChartData().getPrimaryPlot();
            String titleText = "";

            // Every new chart type gets its plot added to the chart, whether or not its group is
            // already known.
            chart.getSection().getChartData().addPlot(tempSeries);

            if (StringUtils3.isNotEmpty(source.getGroupName())) {
                titleText = source.getGroupName();
            }

            // Group lookup uses titleText, which stays "" for series without a group name, so all
            // ungrouped types form one group.
            if (!activeSeries.contains(titleText)) {
                for (ChartSeries2 plotRow : tempChart.getSection().getChartData().getAxes()) {
                    chart.getSection().getChartData().addAxis(plotRow);
                }

                applyPriceFormats(source, axisModel, tempSeries);
                activeSeries.put(titleText, tempSeries);
            } else {
                PropertySet2 existingProps = activeSeries.get(titleText).getSettings();
                PropertySet2 currentProps = tempSeries.getSettings();

                // Settings 0, 1 and 2 are copied from the group's first plot so that this plot is
                // set up the same way as the plot whose axes were added.
                currentProps.set(0, existingProps.get(0));
                currentProps.set(1, existingProps.get(1));
                currentProps.set(2, existingProps.get(2));
            }

            // The template plot's own series are cleared, so only series added later by
            // buildSeries remain in it.
            tempSeries.getAxisHelper().getSeriesCollection().clear();

            // Plot type 4 alone takes drop lines (setting 6) and up/down bars (setting 26), each
            // only when the model names them.
            if (tempSeries.getType() == 4) {
                if (StringUtils3.isNotEmpty(axisModel.getGridLines().getDropLinesName())) {
                    FormatState2 dropLineProps = new FormatState2();

                    ChartConverter.applyProperties(axisModel.getGridLines().getDropLinesOptions(), dropLineProps,
                            false);
                    tempSeries.getSettings().set(6, dropLineProps);
                }

                if (StringUtils3.isNotEmpty(axisModel.getGridLines().getUpBarsName())
                        || StringUtils3.isNotEmpty(axisModel.getGridLines().getDownBarsName())) {
                    ShapeOptions3 styleMap = new ShapeOptions3();

                    ChartConverter.applyProperties(axisModel.getGridLines().getUpBarsOptions(),
                            styleMap.getRightOptions(), false);
                    ChartConverter.applyProperties(axisModel.getGridLines().getDownBarsOptions(),
                            styleMap.getLeftOptions(), false);

                    // firstProps is cleared on both bar option sets before the empty checks, so
                    // the enabled flags depend only on the properties that remain.
                    styleMap.getRightOptions().setFirstProps(null);
                    styleMap.getLeftOptions().setFirstProps(null);

                    styleMap.setRightEnabled(!styleMap.getRightOptions().isEmpty());
                    styleMap.setLeftEnabled(!styleMap.getLeftOptions().isEmpty());

                    tempSeries.getSettings().set(26, styleMap);
                }
            }

            // The axis helper is cached rather than the plot, because buildSeries adds series into
            // that helper's collection.
            seriesMap.put(source.getChartType(), tempSeries.getAxisHelper());
        }

        return seriesMap.get(source.getChartType());
    }

    /**
     * Returns null for a null source; otherwise builds labels owned by owner, with fixed text only
     * when the source has a non-empty label. The layout uses the source's min and max values as
     * the default pair of buildAxisLimits.
     */
    private TextPositions buildDataLabel(ChartSeries source, Titled owner) {
        if (source == null) {
            return null;
        }

        TextPositions dataLabels = new TextPositions(owner);

        if (StringUtils3.isNotEmpty(source.getLabel())) {
            dataLabels.setText(source.getLabel());
        }

        ChartConverter.applyProperties(source.getChart(), dataLabels.getFormat(), false);

        // Font formats go to the first rich text item when rich text exists, otherwise to the
        // plain text properties.
        StyleProperties textProperties = dataLabels.getRichText() == null ?
                dataLabels.getTextProperties().getStyleProperties()
                : dataLabels.getRichText().getItems().get(0).getProperties().getExtraProps();

        ChartConverter.applyChartFormat(source.getChart().getFormats(),
                textProperties);

        dataLabels.setLayout(
                buildAxisLimits(source.getMinValue(), source.getMaxValue(), Double.NaN, Double.NaN, source.getChart()));
        return dataLabels;
    }

    /**
     * Maps the model type code through chartTypeCode, lets ChartTypeTester build the template
     * chart, then changes the primary plot's settings. Stroked or hidden defaults on types other
     * than 4 and 7 set setting 17 to 100 and setting 12 to 2 when stroked, else 1. Type 4 sets
     * setting 32 to 0 and type 7 sets it to 2.
     */
    private ContainerNode5 createChartForType(int azChartType, ShapeProperties2 defaultDataPoint) {
        ContainerNode5 chart = new ContainerNode5("");
        int ridgeToRidgeChartType = ChartConverter.chartTypeCode(azChartType, defaultDataPoint, this.locale);

        new ChartTypeTester().handleRecord(chart, ridgeToRidgeChartType);

        Parent plotBase = chart.getSection().getChartData().getPrimaryPlot();
        PropertySet2 typeProperties = plotBase.getSettings();

        if ((defaultDataPoint.isStroked() || defaultDataPoint.isHiddenFlag()) && azChartType != 7
                && azChartType != 4) {
            typeProperties.set(17, Integer.valueOf(100));
            typeProperties.set(12, Integer.valueOf(defaultDataPoint.isStroked() ? 2 : 1));
        }

        if (azChartType == 4) {
            typeProperties.set(32, Integer.valueOf(0));
        }

        if (azChartType == 7) {
            typeProperties.set(32, Integer.valueOf(2));
        }

        // When the defaults are not locked and setting 2 is present, its integer picks an axis
        // cell that is removed from the chart, and the setting is cleared so it no longer refers
        // to that axis.
        if (!defaultDataPoint.isLocked() && plotBase.getSettings().has(2)) {
            int scatterStyle = ((Integer) typeProperties.get(2)).intValue();

            chart.getSection().getChartData().getAxes().remove(
                    chart.getSection().getChartData().getCell(scatterStyle));
            typeProperties.set(2, null);
        }

        return chart;
    }

    /**
     * Turns absolute sizes into fractions of the current part: the default pair goes to the third
     * (over width) and fourth (over height) values unless flag 1 is set, and the explicit pair
     * goes to the second and first values unless flag 2 is set. For example, with a part width of
     * 400, a default left inset of 100 gives 0.25.
     */
    private Predicate buildAxisLimits(double defaultLeftInset, double defaultRightInset,
                                       double explicitLeftInset, double explicitRightInset, ShapeContextHolder options) {
        Predicate tableSettings = new Predicate();

        if (!hasFlag(options, 1)) {
            // NaN inputs and a zero part width or height are skipped, which also keeps the
            // division from running with a zero divisor.
            if (!Double.isNaN(defaultLeftInset) && !MathUtil.isZero(
                    this.context.getWidth())) {
                tableSettings.setThirdValue(defaultLeftInset / this.context.getWidth());
            }

            if (!Double.isNaN(defaultRightInset) && !MathUtil.isZero(this.context.getHeight())) {
                tableSettings.setFourthValue(defaultRightInset / this.context.getHeight());
            }
        }

        if (!hasFlag(options, 2)) {
            if (!Double.isNaN(explicitLeftInset) && !MathUtil.isZero(
                    this.context.getWidth())) {
                tableSettings.setSecondValue(explicitLeftInset / this.context.getWidth());
            }

            if (!Double.isNaN(explicitRightInset) && !MathUtil.isZero(this.context.getHeight())) {
                tableSettings.setFirstValue(explicitRightInset / this.context.getHeight());
            }

        }

        // Null means no value applied, so callers leave the target layout unset rather than
        // storing an empty one.
        if (tableSettings.isEmpty()) {
            return null;
        }

        tableSettings.setFourthUnit(0);
        tableSettings.setFifthUnit(0);
        return tableSettings;
    }

    /**
     * Returns null for a null model, so applyValueAxis clears the matching border when the source
     * has none.
     */
    private static CopyableProperties buildBorder(ShapeContextHolder model) {
        if (model == null) {
            return null;
        }

        CopyableProperties borderProps = new CopyableProperties();

        ChartConverter.applyProperties(model, borderProps.getProperties(), false);
        return borderProps;
    }

    /**
     * Reads one cell for a series name; unlike readRangeLabels the text is trimmed before it is
     * returned.
     */
    private static String lookupLabel(TableGrid worksheet, String ref) {
        long start = parseCellRef(ref);
        // Reads a single cell (its text, the cell's string value 70) and trims it.
        String text = worksheet.getRow((int) (start >> 32)).getItem((int) start).getText();

        return StringUtils2.trim(text);
    }

    private void applySeriesOptions(ChartPlotArea seriesTarget, ChartModel chartOptions,
                                    int azChartType) {
        // Plot-area layout uses x and y as the default pair and width and height as the explicit
        // pair, so flags 1 and 2 of the chart context each suppress one pair.
        seriesTarget.setTableSettings(
                buildAxisLimits(chartOptions.getX(), chartOptions.getY(),
                        chartOptions.getWidth(), chartOptions.getHeight(), chartOptions.getChart()));

        ChartConverter.applyProperties(chartOptions.getChart(), seriesTarget.getParagraphSettings(), false);

        // Type 9 keeps the template's gap width.
        // chart:gap-width (property 21) set on the plot-area style goes to every plot (plot
        // setting 11, as applyPriceFormats does for one plot).
        Object gapWidth = chartOptions.getChart().getContext().getValue(21);

        if (gapWidth != null && azChartType != 9) {
            for (Parent plot : seriesTarget.getPlots()) {
                plot.getSettings().set(11, gapWidth);
            }
        }

    }

    /**
     * Does nothing for null properties or for formats that are missing or empty; otherwise it
     * stores formatted section props with tab spacing under label key 17.
     */
    private static void applyDropLines(ShapeContextHolder properties, DataLabels targetLabels) {
        if (properties == null) {
            return;
        }

        RunSource format = properties.getFormats();

        if (format == null || format.getCount() == 0) {
            return;
        }

        SectionState2 dropLineProps = new SectionState2();

        ChartConverter.applyChartFormat(format, dropLineProps.getStyleProperties());
        dropLineProps.getActive().setTabs(new Spacing2());
        targetLabels.set(17, dropLineProps);
    }

    /**
     * The depth code picks the anchor keys: 1 sets key 10 true, 2 sets key 12 true, and any other
     * value sets both to whether the code is 3, so 3 turns both on and, for example, 0 turns both
     * off. Keys 8 and 9 always get the enabled and visible flags, and key 6 gets a style name only
     * when one is present.
     */
    private void applyStateFlags(ShapeContextHolder properties, DataLabels targetLabels, int seriesType) {
        if (properties == null) {
            return;
        }

        FlagReader flags = new FlagReader(properties.getContext());
        int anchorCode = flags.getDepth();

        // For codes 1 and 2 only one key is written, so the other keeps whatever value the labels
        // already had.
        if (anchorCode == 1) {
            targetLabels.set(10, Boolean.TRUE);
        } else if (anchorCode == 2) {
            targetLabels.set(12, Boolean.TRUE);
        } else {
            targetLabels.set(12, Boolean.valueOf(anchorCode == 3));
            targetLabels.set(10, Boolean.valueOf(anchorCode == 3));
        }

        targetLabels.set(8, Boolean.valueOf(flags.isEnabled()));
        targetLabels.set(9, Boolean.valueOf(flags.isVisible()));

        if (StringUtils3.isNotEmpty(flags.getStyleName())) {
            targetLabels.set(6, flags.getStyleName());
        }

        targetLabels.set(2,
                ChartConverter.mapPosition(flags.getFirstIndent(), seriesType, this.locale));
    }

    /**
     * Formats from the fallback properties are applied first and the flags of the main properties
     * second. A series name entry (key 5, stored disabled) is added only when seriesOptions exists
     * and has a non-null title.
     */
    private void applyPointStyle(ShapeContextHolder markerProperties, ShapeContextHolder fallbackMarkerProperties,
                                 ChartHolder seriesOptions, DataLabels targetLabels, int seriesType) {
        applyDropLines(fallbackMarkerProperties, targetLabels);
        applyStateFlags(markerProperties, targetLabels, seriesType);

        if (seriesOptions == null) {
            return;
        }

        String seriesName = seriesOptions.getChartTitle();

        if (seriesName == null) {
            return;
        }

        NamedValue seriesNameOptions = new NamedValue();

        seriesNameOptions.setValue(seriesName);
        seriesNameOptions.setEnabled(false);
        targetLabels.set(5, seriesNameOptions);
    }

    /**
     * Applies the series defaults and labels, then walks the point runs, using getLevel as each
     * run's length. Unnamed runs only advance the point index. Each named run adds one customized
     * data point per position, e.g. runs (unnamed, 2) then (named, 3) create points 2, 3 and 4.
     */
    private void buildSeriesPoints(SeriesModel chartSeries, ChartContext azChartSeries) {
        Parent targetSeries = azChartSeries.getPlot();

        applyDataPoint(chartSeries.getDefaultPoint(), azChartSeries.getDefaultPoint());

        applyPointStyle(chartSeries.getOptions(),
                chartSeries.getLabelOptions() == null || chartSeries.getLabelOptions().getChart() == null
                        ? chartSeries.getOptions()
                        : chartSeries.getLabelOptions().getChart(),
                chartSeries, azChartSeries.getLabels().getProperties(), targetSeries.getType());

        // The series is marked customized only when at least one label property was written.
        if (azChartSeries.getLabels().getProperties().size2() > 0) {
            azChartSeries.setCustomized(true);
        }

        // Plot type 11 also takes setting 16 from the default point's alignment property.
        if (targetSeries.getType() == 11) {
            targetSeries.getSettings().set(16, ChartConverter.mapAlignment(
                    chartSeries.getDefaultPoint().getStyleSet().getIntegerProperty48()));
        }

        int sourcePointIndex = 0;

        for (ListState data : chartSeries.getPoints()) {
            if (!StringUtils3.isNotEmpty(data.getName())) {
                sourcePointIndex += data.getLevel();
            } else {
                // The point's property context is linked to the series options context before its
                // points are built.
                data.getChart().getContext().setParent(chartSeries.getOptions().getContext());

                for (int i1 = 0; i1 < data.getLevel(); i1++) {
                    LayerOptions targetPoint = new LayerOptions(targetSeries);

                    targetPoint.setIndex(sourcePointIndex);
                    targetPoint.setBorder(new FormatState2());

                    applyDataPoint(data, targetPoint);

                    azChartSeries.getDataPoints().add(targetPoint);
                    azChartSeries.setCustomized(true);

                    // The label element is looked up by the same index as the data point, so the
                    // label styling lines up with the point it belongs to.
                    ChartDataLabel targetPointOptions = azChartSeries.getLabels().getElement(sourcePointIndex);
                    ShapeContextHolder fallbackMarkerProperties = data.getLabelOptions() == null
                            || data.getLabelOptions().getChart() == null ? data.getChart()
                            : data.getLabelOptions().getChart();

                    applyPointStyle(data.getChart(),
                            fallbackMarkerProperties, data.getLabelOptions(),
                            targetPointOptions.getProperties(), targetSeries.getType());
                    sourcePointIndex++;
                }
            }
        }
    }

    /**
     * Finds the model axis items 0, 1 and 2 for this series and pairs each with the plot axis of
     * the same index. A missing source marks its axis deleted, and a missing target is skipped.
     */
    private void applyPriceFormats(SeriesModel source, AxisSettings axis, Parent targetSeries) {
        ChartModel model = axis.getGridLines();
        ChartSeries3 openSource = model.findAxisItemFor(source, 0, false);
        ChartSeries3 highSource = model.findAxisItemFor(source, 1, false);
        ChartSeries3 lowSource = model.findAxisItemFor(source, 2, false);

        ChartSeries2 openSeries = ChartConverter.lookupObject(targetSeries, 0);
        ChartSeries2 highSeries = ChartConverter.lookupObject(targetSeries, 1);
        ChartSeries2 lowSeries = ChartConverter.lookupObject(targetSeries, 2);

        applyValueAxis(openSource, openSeries);
        applyValueAxis(highSource, highSeries);
        applyValueAxis(lowSource, lowSeries);

        // For axis index 1 with item 1 present, the gap width goes to setting 11, and the overlap
        // goes to setting 17 only when the defaults are neither stroked nor hidden, which are the
        // cases where createChartForType already set 17 to 100.
        if (axis.getIndex() == 1 && highSource != null) {
            targetSeries.getSettings().set(11, highSource.getChartData().getGapWidth());

            if (!axis.getGridLines().getLayoutCache().isStroked()
                    && !axis.getGridLines().getLayoutCache().isHiddenFlag()) {
                targetSeries.getSettings().set(17, highSource.getChartData().getOverlap());
            }
        }

        // Hidden defaults on types other than 4 and 7 give plot axis 1 a named value of "0%".
        if (model.getLayoutCache().isHiddenFlag() && axis.getIndex() != 7
                && axis.getIndex() != 4) {
            highSeries.setSeriesData(new NamedValue());
            highSeries.getDataSet().setValue("0%");
        }

    }

    /**
     * Does nothing when the source has no chart properties. Explosion is copied only when
     * positive. Property 54 equal to 2 turns markers on (parent setting 24 true) with a mapped
     * symbol and a size truncated to int; 0 turns them off with style 5; other values leave the
     * marker as it was.
     */
    private static void applyDataPoint(ListState source, LayerOptions targetPoint) {
        if (source.getChart() == null) {
            return;
        }

        ChartConverter.applyProperties(source.getChart(), targetPoint.getBorder(), false);

        if (source.getStyleSet().getIntegerProperty40() > 0) {
            targetPoint.setExplosion(source.getStyleSet().getIntegerProperty40());
        }

        ChartMarker targetMarkerFormat = targetPoint.getShape();

        if (source.getStyleSet().getIntegerProperty54() == 2) {
            targetPoint.getParent().getSettings().set(24, Boolean.TRUE);
            targetMarkerFormat.setMarkerStyle(
                    ChartConverter.mapMarkerSymbol(source.getStyleSet().getIntegerProperty53()));
            targetMarkerFormat.setMarkerSize((int) source.getStyleSet().getDoubleProperty());

            targetMarkerFormat.getPropertyMap().set(2, new FormatState2());
            ChartConverter.applyProperties(source.getChart(), targetMarkerFormat.getFormatState(), false);
            targetMarkerFormat.getFormatState().getSecondProps().setStyle(1);
        }

        if (source.getStyleSet().getIntegerProperty54() == 0) {
            targetPoint.getParent().getSettings().set(24, Boolean.FALSE);
            targetMarkerFormat.setMarkerStyle(5);
        }

        // This check runs after the marker handling, so style 5 set just above counts. For a type
        // 6 parent with geometry type 3, one new placeholder becomes both the first props and the
        // geometry of the second props.
        if (targetPoint.getParent().getType() == 6 && targetPoint.getBorder().getSecondProps().getGeometry().getType() == 3
                && targetPoint.getShape().getMarkerStyle() == 5) {
            targetPoint.getBorder().setFirstProps(new NullPlaceholder());
            targetPoint.getBorder().getSecondProps().setGeometry(targetPoint.getBorder().getFirstProps());
        }

    }

    /**
     * Skips a null target, marks the axis deleted when there is no source, and otherwise copies
     * the title, formats, visibility, ticks, scale, crossing, borders and name from the model axis
     * item.
     */
    private void applyValueAxis(ChartSeries3 source, ChartSeries2 targetAxis) {
        if (targetAxis == null) {
            return;
        }

        if (source == null) {
            targetAxis.setDeleted(true);
            return;
        }

        targetAxis.setTitle(buildDataLabel(source.getParentAxis(), targetAxis));
        AxisParser.applyDefaultRotation(targetAxis);
        ChartConverter.applyProperties(source.getChart(), targetAxis.getBasePlot(), false);
        ChartConverter.applyChartFormat(source.getChart().getFormats(),
                targetAxis.getDataSource().getStyleProperties());

        CellMetrics intervals = source.getChartData();

        targetAxis.setDeleted(!intervals.isVisible());
        targetAxis.setAlignment(ChartConverter.axisLabelPosition(source, this.locale));

        // A NaN length locks the tick options instead of setting a value.
        if (!Double.isNaN(intervals.getLength())) {
            targetAxis.getTickOptions().setValue(intervals.getLength());
        } else {
            targetAxis.getTickOptions().setLocked(true);
        }

        // The minor unit is derived only for a positive divisor and a fixed major unit, e.g. major
        // 10 with divisor 4 gives 2.5; the positive check also keeps the divisor from being zero.
        if (intervals.getUnitDivisor() > 0 && !targetAxis.isAutoMajorUnit()) {
            targetAxis.setMinorUnit(targetAxis.getMajorUnit() / intervals.getUnitDivisor());
        }

        // Major ticks set the row code and minor ticks set the depth code, each as outside then
        // inside.
        targetAxis.setRow(directionCode(intervals.isMajorOutside(), intervals.isMajorInside()));
        targetAxis.setDepth(directionCode(intervals.isMinorOutside(), intervals.isMinorInside()));
        // chart:logarithmic makes the axis scale logarithmic (ODF uses base 10).
        if (intervals.isLogScale()) {
            targetAxis.getDirection().setLogBase(10);
        }

        if (!Double.isNaN(intervals.getMinimum())) {
            targetAxis.getDirection().setMin(new AxisBound(intervals.getMinimum()));
        }

        if (!Double.isNaN(intervals.getMaximum())) {
            targetAxis.getDirection().setMax(new AxisBound(intervals.getMaximum()));
        }

        // The crossing value has three fixed markers: Double.MAX_VALUE gives size code 1, its
        // negative gives 2 and zero gives 0; any other number gives 3 and is stored, e.g. 5.0
        // gives size 3 and value 5.0.
        if (!MathUtil.areEqual(intervals.getCrossValue(), Double.MAX_VALUE)) {
            if (!MathUtil.areEqual(intervals.getCrossValue(),
                    -1.7976931348623157E308d)) {
                if (MathUtil.isZero(intervals.getCrossValue())) {
                    targetAxis.setSize(0);
                } else {
                    targetAxis.setSize(3);
                    targetAxis.setValue(intervals.getCrossValue());
                }
            } else {
                targetAxis.setSize(2);
            }

        } else {
            targetAxis.setSize(1);
        }

        // The secondary chart becomes the marker data and the primary chart the data, each null
        // when absent.
        targetAxis.setMarkerData(buildBorder(source.getSecondaryChart()));
        targetAxis.setData(buildBorder(source.getPrimaryChart()));

        String rawSeriesName = source.getName8();

        if (rawSeriesName != null) {
            targetAxis.getDataSource().setName(rawSeriesName);
        }

    }

    /**
     * Adds one series per model series that has a values reference and a value source at item
     * index 0, skipping the others. seriesIndex counts only the series actually added, so index
     * and order stay contiguous.
     */
    private void buildSeries(AxisSettings axisModel, ContainerNode5 chart) {
        IntKeyDictionary<ReaderContext> seriesMap = new IntKeyDictionary<>();
        ChildList<Parent> activeSeries = new ChildList<>();
        int seriesIndex = 0;

        for (SeriesModel series : axisModel.getGridLines().getSeries()) {
            if (StringUtils3.isNotEmpty(series.getValuesRef())) {
                ReaderContext targetSeries = getOrCreateSeries(series, axisModel, chart, seriesMap,
                        activeSeries);
                ChartSeries3 valueSource = axisModel.getGridLines().findAxisItemFor(series, 0, true);

                if (valueSource != null) {
                    // blankAsZero is true, so cells that parse to NaN become 0 and this call never
                    // returns null.
                    double[] values = readNumbers(axisModel.getPrimaryAxis(), series.getValuesRef(), true);
                    double[] categoryValues = null;
                    double[] scatterY = null;

                    // Chart type 2 with a domain takes the bubble path: the domain gives the
                    // second value array and the source reference the first, and when that
                    // reference has non-numeric cells the first array falls back to 1..n, e.g. 1,
                    // 2, 3 for three points.
                    if (series.getChartType() == 2 && StringUtils3.isNotEmpty(series.getDomain())) {
                        scatterY = readNumbers(axisModel.getPrimaryAxis(), series.getDomain(), true);
                        categoryValues = readNumbers(axisModel.getPrimaryAxis(), valueSource.getSourceRef(),
                                false);

                        if (categoryValues == null) {
                            categoryValues = new double[scatterY.length];

                            for (int i = 0; i < scatterY.length; i++) {
                                categoryValues[i] = i + 1;
                            }
                        }

                    }

                    String seriesName = StringUtils3.isNotEmpty(series.getNameRef())
                            ? lookupLabel(axisModel.getPrimaryAxis(), series.getNameRef()) : null;
                    ChartContext targetLevels;

                    // Without bubble data the categories come, in order of preference, from the
                    // source reference as text, from the domain as numbers, or from generated
                    // labels.
                    if (scatterY == null) {
                        if (StringUtils3.isNotEmpty(valueSource.getSourceRef())) {
                            String[] categoriesSource = readRangeLabels(axisModel.getPrimaryAxis(),
                                    valueSource.getSourceRef());

                            targetLevels = targetSeries.getSeriesCollection().addWithCategories(seriesName,
                                    categoriesSource, values);
                        } else if (StringUtils3.isNotEmpty(series.getDomain())) {
                            double[] categories = readNumbers(axisModel.getPrimaryAxis(), series.getDomain(),
                                    true);

                            targetLevels = targetSeries.getSeriesCollection().addWithXValues(seriesName, categories,
                                    values);
                        } else {
                            String[] categories = categoryLabels(values.length);

                            targetLevels = targetSeries.getSeriesCollection().addWithCategories(seriesName, categories,
                                    values);
                        }

                    } else {
                        targetLevels = targetSeries.getSeriesCollection().addWithBubbleSizes(seriesName,
                                categoryValues, scatterY, values);
                    }

                    buildSeriesPoints(series, targetLevels);
                    targetLevels.setSeriesIndex(seriesIndex);
                    targetLevels.setOrder(seriesIndex);
                    seriesIndex++;

                    // Line, radar and scatter series (kinds 6, 7 and 9) draw no area, so the
                    // fill taken from the graphic style is dropped.
                    if (!ChartConverter.isSupportedKind(
                            series.getChartType())) {
                        targetLevels.getDefaultPoint().getBorder().setFirstProps(null);
                    }

                    // Any non-zero colour mode in the defaults makes the series vary its colours.
                    if (axisModel.getGridLines().getLayoutCache().getColorMode() != 0) {
                        targetLevels.setVaryColors(true);
                    }

                }
            }
        }

        // Called after the loop, so the series counts it checks are final.
        applyOhlcLabels(seriesMap);
    }

    /**
     * A missing value counts as false; a present value must be a Boolean, or the cast throws.
     */
    private static boolean hasFlag(ShapeContextHolder model, int index) {
        Object rawValue = model.getContext().getValue(index);

        return rawValue != null && ((Boolean) rawValue).booleanValue();
    }

    /**
     * Parses each cell's text as a double. With blankAsZero, NaN results become 0; without it, the
     * first NaN makes the whole result null, which buildSeries uses to fall back to 1..n.
     */
    private static double[] readNumbers(TableGrid worksheet, String ref, boolean blankAsZero) {
        String[] nonNumeric = readRangeLabels(worksheet, ref);

        double[] numbers = new double[nonNumeric.length];

        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = NumberFormatHelper.parseDoubleValue(nonNumeric[i]);
            numbers[i] =
                    Double.isNaN(numbers[i]) && blankAsZero ? 0.0d : numbers[i];
            if (Double.isNaN(numbers[i])) {
                return null;
            }
        }

        return numbers;
    }


    /**
     * Sets locale and context first, because the helpers called below read them; returns null when
     * the part has no embedded chart model, and the part itself is not changed.
     */
    @Override
    public final ChartPart transform(ChartPart chartPart) {
        this.locale = chartPart.getDocument().getExporterValue();
        this.context = chartPart;

        AxisSettings axisModel = ChartConverter.embeddedChart(chartPart, new Document(1));

        if (axisModel == null) {
            return null;
        }

        // The template is built for the model's type index, and its plots and axes are then
        // emptied, so buildSeries adds back only the plots for the series that are present.
        ContainerNode5 chart = createChartForType(axisModel.getIndex(),
                axisModel.getGridLines().getLayoutCache());
        ChartPart transformed = ChartConverter.cloneStripped(chartPart);

        transformed.setContainer(chart);

        ChartElement chartElement = chart.getSection();

        chartElement.getChartData().getPlots().clear();
        chartElement.getChartData().getAxes().clear();

        buildSeries(axisModel, chart);

        ChartConverter.applyProperties(axisModel.getChart(), chart.getProperties(), true);
        applySeriesOptions(chartElement.getChartData(), axisModel.getGridLines(),
                axisModel.getIndex());
        applyMainAxis(axisModel, chart);

        // When the model has a legend item it becomes the section title; otherwise the section is
        // hidden.
        if (axisModel.getLegend() != null) {
            chartElement.setTitle(buildDataLabel(axisModel.getLegend(), chart.getSection()));
        } else {
            chart.getSection().setHidden(true);
        }

        return transformed;
    }

    /**
     * Renders only when transform produced a result; otherwise the part's picture bytes are left
     * as they were.
     */
    @Override
    public final void apply(ChartPart part) {
        ChartPart transformed = transform(part);

        if (transformed != null) {
            part.getImageData().setPictureBytes(renderBytes(transformed));
        }

    }

    /**
     * Affects renders after the call, so it must come before apply to change the save option.
     */
    final void enableCompact() {
        this.compact = true;
    }
}
