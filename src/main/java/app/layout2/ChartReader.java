/*
 * Parses the XML of a chart part into a ContainerNode5 and the chart, plot, axis and series
 * objects beneath it. Element and attribute local names are turned into positions in tagIndex, and
 * each section reader loops with hasElement on its own parent tag, dispatching every child by that
 * position and passing unlisted ones to skipUnexpected. readChartPart is the entry for a chart
 * reference: it switches to the referenced part, runs readChartSpace, then attaches theme,
 * color-style and chart-style data, closing each pushed context with popContext. The instance
 * methods all read through the builder held in reader.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.IntDictionary;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class ChartReader extends ShapeTagHandler {
  /**
   * Case labels throughout are positions in this list counted from 0, for example 19 is fmtOvr, 43
   * plotArea, 59 barChart and 105 wireframe, so inserting or reordering a name shifts every later
   * case.
   */
  private static final StringIndexMap2 tagIndex = new StringIndexMap2("id",
      "chart", "date1904", "externalData", "lang", "pivotSource", "protection",
      "roundedCorners", "spPr", "style", "txPr", "userShapes",
      "AlternateContent", "clrMapOvr", "extLst", "printSettings", "chartData",
      "fmtOvrs", "data", "fmtOvr", "bg1", "tx1", "bg2", "tx2", "accent1",
      "accent2", "accent3", "accent4", "accent5", "accent6", "hlink",
      "folHlink", "autoUpdate", "numDim", "strDim", "Fallback", "Choice",
      "autoTitleDeleted", "backWall", "dispBlanksAs", "floor", "legend",
      "pivotFmts", "plotArea", "plotVisOnly", "showDLblsOverMax", "sideWall",
      "title", "view3D", "areaChart", "area3DChart", "lineChart", "line3DChart",
      "stockChart", "radarChart", "scatterChart", "pieChart", "pie3DChart",
      "doughnutChart", "barChart", "bar3DChart", "ofPieChart", "surfaceChart",
      "surface3DChart", "bubbleChart", "valAx", "catAx", "dateAx", "serAx",
      "layout", "dTable", "plotAreaRegion", "axis", "plotSurface", "series",
      "axId", "dLbls", "dropLines", "ser", "varyColors", "grouping", "gapDepth",
      "barDir", "gapWidth", "shape", "overlap", "serLines", "bubble3D",
      "bubbleScale", "showNegBubbles", "sizeRepresents", "firstSliceAng",
      "holeSize", "hiLowLines", "marker", "smooth", "upDownBars", "custSplit",
      "ofPieType", "secondPieSize", "splitPos", "splitType", "radarStyle",
      "scatterStyle", "bandFmts", "wireframe");
  /**
   * Builder whose token reader every instance method pulls from; readChartSpace creates one
   * ChartReader per chart space so readChartGroups and readAlternateContent can reach it.
   */
  private AbstractBodyBuilder reader;

  private ChartReader(AbstractBodyBuilder builder) {
    reader = builder;
  }

  /**
   * Runs after a region's series are read: each collected context gets as owner whatever the
   * resolver returns for the integer recorded against it.
   */
  private static void applyValues(Resolver resolver,
      IntDictionary<ChartContext> values) {
    for (ChartContext context : values.keys())
      context.setOwner(resolver.get(values.getValue(context)));
  }

  /**
   * Entry for a chart space whose ContainerNode5 the caller already built; unlike readChartPart it
   * pushes no context and reads no theme or styles.
   */
  static void read(AbstractBodyBuilder builder, ContainerNode5 chartNode) {
    readChartSpace(builder, chartNode);
  }

  /**
   * Collects every fmtOvr child of fmtOvrs in document order as parsed by ChartReader2;
   * moveToContent first steps from the attributes to the children.
   */
  private static void readFormatOverrides(ArrayList<FormatOverride> list,
      AbstractBodyBuilder builder) {
    ElementReader elements = builder.getReader();
    elements.moveToContent();
    while (elements.hasElement("fmtOvrs")) {
      switch (tagIndex.indexOf(elements.currentName())) {
      case 19:
        list.add(ChartReader2.parseFormatOverride(builder));
        break;
      default:
        skipUnexpected(elements);
        break;
      }
    }
  }

  /**
   * Builds a ChartElement from the children of chart: flag elements read their val attribute with
   * true as default, so an element without val sets true, and larger children are handed to
   * ChartReader2, GraphicFrameReader or readPlotArea. A repeated child overwrites the value set by
   * the earlier one.
   */
  private ChartElement readChartGroups() {
    ChartElement chart = new ChartElement();
    while (reader.getReader().hasElement("chart")) {
      switch (tagIndex.indexOf(reader.getReader().currentName())) {
      case 37:
        chart.setHidden(reader.getReader().readBool("val", true));
        break;
      case 39:
        chart.setRenderMode(ChartEnumTags
            .parseBlanksAs(reader.getReader().readString("val", "")));
        break;
      case 44:
        chart.setDirty(reader.getReader().readBool("val", true));
        break;

      case 45:
        chart.setAutoScale(reader.getReader().readBool("val", true));
        break;
      case 14:
        chart.setItems(GraphicFrameReader.read(reader));
        break;
      case 47:
        chart.setTitle(ChartReader2.parseTitle(chart, reader));
        break;
      case 46:
        chart.setOverlay(ChartReader2.parseSeriesData(reader));
        break;
      case 48:
        chart.setGridlines(ChartReader2.parseView3D(reader));
        break;
      case 41:
        chart.setAxis(ChartReader2.parseLegend(reader, chart));
        break;
      case 42:
        chart.setFrame(ChartReader2.parsePivotFormats(reader));
        break;
      case 43:
        // The plot area is constructed with the chart so it can refer back to it.
        chart.setChartData(readPlotArea(chart));
        break;
      case 40:
        chart.setLegend(ChartReader2.parseSeriesData(reader));
        break;
      case 38:
        chart.setSeriesLabels(ChartReader2.parseSeriesData(reader));
        break;
      default:
        skipUnexpected(reader.getReader());
        break;
      }
    }
    return chart;
  }

  /**
   * Reads the clrMapOvr attributes: the twelve names at positions 20 to 31, bg1 through folHlink,
   * are each copied as a raw string into one AttributeSet field and other attributes are ignored;
   * afterwards every child element is skipped unread.
   */
  private static AttributeSet readSettings(AbstractBodyBuilder builder) {
    AttributeSet settings = new AttributeSet();
    ElementReader elements = builder.getReader();
    while (elements.moveToNextAttribute()) {
      switch (tagIndex.indexOf(elements.currentName())) {
      case 20:
        settings.fontFamily = elements.readString();
        break;
      case 21:
        settings.fontStyle = elements.readString();
        break;
      case 22:
        settings.fontWeight = elements.readString();
        break;
      case 23:
        settings.fontSize = elements.readString();
        break;
      case 24:
        settings.color = elements.readString();
        break;
      case 25:
        settings.fill = elements.readString();
        break;
      case 26:
        settings.stroke = elements.readString();
        break;
      case 27:
        settings.opacity = elements.readString();
        break;
      case 28:
        settings.clipPath = elements.readString();
        break;
      case 29:
        settings.mask = elements.readString();
        break;
      case 30:
        settings.transform = elements.readString();
        break;
      case 31:
        settings.filter = elements.readString();
        break;
      }
    }
    elements.moveToContent();
    while (elements.hasElement("clrMapOvr"))
      skipUnsupported(elements);
    return settings;
  }

  static ChartPart readChartPart(AbstractBodyBuilder builder) {
    // Returns null when the current element is not chart or carries no non-empty id attribute;
    // otherwise the id names the part whose content is read.
    TokenReader tokens = builder.getReader();
    if (!"chart".equals(tokens.currentName()))
      return null;
    String id = null;
    while (tokens.moveToNextAttribute()) {
      switch (tagIndex.indexOf(tokens.currentName())) {
      case 0:
        id = tokens.readString();
        break;
      }
    }
    // isNotEmpty covers both an id that was never found, still null, and an empty one.
    if (!StringUtils3.isNotEmpty(id))
      return null;
    // Switches reading to the part the id points at; the last popContext in this method undoes
    // this.
    SourceNode source = builder.pushResourceContext(id);
    ChartPart chartPart = new ChartPart(builder.getStyles(), (byte) 0);
    // The ChartPart takes the place of the builder's current node before its body is read.
    builder.replaceCurrentNode(chartPart);
    // True only when the part source's name equals ChartUtil.namespaceUri(28, false), compared
    // null-safely.
    boolean nameMatches = StringUtils2.equalsNullSafe(source.getName(),
        ChartUtil.namespaceUri(28, false));
    ContainerNode5 chartNode = new ContainerNode5(id, nameMatches);
    chartPart.setChartBody(chartNode);
    readChartSpace(builder, chartNode);
    // The theme reference is read after the whole chart space has been consumed.
    chartNode.setPageSetup(ThemeReader.readThemeReference(builder));
    // Strict OOXML packages are unit-metrics mode 2 (see AbstractBodyBuilder.getFieldHelper).
    boolean strict = builder.getUnitMetrics().getMode() == 2;
    // Color style and chart style are optional: each is read only when findElement locates it for
    // the part's source, and only that success is followed by its own popContext, keeping the
    // calls balanced with the lookups.
    if (builder.findElement(source.getSource(), ChartUtil.namespaceUri(22, strict)) != null) {
      chartNode.setListProps(ColorStyleReader.parseColorStyle(builder));
      builder.popContext();
    }
    if (builder.findElement(source.getSource(), ChartUtil.namespaceUri(23, strict)) != null) {
      chartNode.setTableProps(ChartStyleReader.readChartStyle(builder));
      builder.popContext();
    }
    // closeNode(18) runs while the part's context is still current; the popContext after it then
    // undoes pushResourceContext.
    builder.closeNode(18);
    builder.popContext();
    return chartPart;
  }

  /**
   * Maps the sixteen chart-type tags, positions 49 (areaChart) to 64 (bubbleChart), onto 0 to 15
   * in the same order, so barChart at 59 gives 10, and ChartFactory2 builds the plot from that
   * number. Any other tag throws; readChartType is only reached from readPlotArea's sixteen
   * chart-type cases.
   */
  private static int chartTypeIndex(String tag) {
    switch (tagIndex.indexOf(tag)) {
    case 49:
      return 0;
    case 50:
      return 1;
    case 51:
      return 2;
    case 52:
      return 3;
    case 53:
      return 4;
    case 54:
      return 5;
    case 55:
      return 6;
    case 56:
      return 7;
    case 57:
      return 8;
    case 58:
      return 9;
    case 59:
      return 10;
    case 60:
      return 11;
    case 61:
      return 12;
    case 62:
      return 13;
    case 63:
      return 14;
    case 64:
      return 15;
    }
    throw new IllegalArgumentException("Unexpected tag name");
  }

  /**
   * Builds the plot area: axes, layout, data table, regions, shape properties and extensions are
   * dispatched, and each chart-type child becomes one plot added in document order.
   */
  private ChartPlotArea readPlotArea(ChartElement chart) {
    ChartPlotArea layout = new ChartPlotArea(chart);
    // When the reader's current name equals namespace URI 28, a RangeMetrics plot is added before
    // any child is read, so it is in place when axes and regions are handed layout.firstChild().
    if (StringUtils2.equalsNullSafe(reader.getReader().getName(),
        ChartUtil.namespaceUri(28, false))) {
      Parent plot = new RangeMetrics();
      plot.setDataSource(reader.getStyles());
      layout.addPlot(plot);
    }
    while (reader.getReader().hasElement("plotArea")) {
      switch (tagIndex.indexOf(reader.getReader().currentName())) {
      case 65:
      case 66:
      case 67:
      case 68:
      case 72:
        // Each axis kind, valAx, catAx, dateAx, serAx and axis, is parsed against the plot area's
        // first child as it stands when the axis appears.
        layout.addAxis(AxisParser.readAxis(reader, layout.firstChild()));
        break;
      case 69:
        layout.setTableSettings(ChartReader2.parseLayout(reader));
        break;
      case 70:
        layout.setStyleSettings(ChartReader2.parseDataTable(reader));
        break;
      case 71:
        readPlotAreaRegions(layout);
        break;
      case 8:
        ChartReader2.parseShapeProperties(reader, layout.getParagraphSettings());
        break;
      case 14:
        layout.addGraphicFrame(GraphicFrameReader.read(reader));
        break;
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
        layout.addPlot(readChartType(reader.getStyles()));
        break;
      default:
        skipUnexpected(reader.getReader());
        break;
      }
    }
    // Axes whose model is still null after parsing get the first child as source; this runs after
    // the loop, once every plot has been added.
    for (ChartSeries2 series : layout.getAxes())
      if (series.getModel() == null)
        series.setSource(layout.firstChild());
    // resolveAxes reads setting 15 of the plots, so it runs only after all of them are built.
    resolveAxes(layout);
    return layout;
  }

  /**
   * Creates the plot for the current chart-type tag and fills its settings map from the children,
   * keyed by small integers; the tag is saved first because the reader's current name changes as
   * children are read. Integer options fall back to their own defaults when val is missing: 150
   * for gapDepth and gapWidth, 10 for holeSize, 75 for secondPieSize and 0 for the others.
   */
  private Parent readChartType(DocumentNode2 document) {
    String tag = reader.getReader().currentName();
    Parent plot = ChartFactory2.createChart(chartTypeIndex(tag));
    plot.setDataSource(document);
    while (reader.getReader().hasElement(tag)) {
      switch (tagIndex.indexOf(reader.getReader().currentName())) {
      case 75:
        // Each axId appends its val, so repeated axId elements accumulate in document order.
        plot.addAxisValue(reader.getReader().getIntAttr("val", 0));
        break;
      case 79:
        plot.getSettings().set(14,
            Boolean.valueOf(reader.getReader().readBool("val", true)));
        break;
      case 80:
        plot.getSettings().set(12,
            ChartEnumTags.parseGrouping(reader.getReader().readString("val", "")));
        break;
      case 84:
        plot.getSettings().set(16,
            ChartEnumTags.parseShapeType(reader.getReader().readString("val", "")));
        break;
      case 82:
        plot.getSettings().set(15,
            ChartEnumTags.parseBarDir(reader.getReader().readString("val", "")));
        break;
      case 85:
        plot.getSettings().set(17,
            Integer.valueOf(reader.getReader().getIntAttr("val", 0)));
        break;
      case 81:
        plot.getSettings().set(10,
            Integer.valueOf(reader.getReader().getIntAttr("val", 150)));
        break;
      case 83:
        plot.getSettings().set(11,
            Integer.valueOf(reader.getReader().getIntAttr("val", 150)));
        break;
      case 78: {
        // A ser with no points is parsed but dropped; null is passed where readPlotAreaRegions
        // passes its dictionary, so no integers are recorded here.
        ChartContext ctx = SeriesReader.readSeries(reader, plot, null);
        if (ctx.getPointCount() > 0)
          plot.getSeriesCollection().add(ctx);
        break;
      }
      case 76:
        plot.getSettings().set(3, ChartReader2.parseAxis(reader, plot, null));
        break;
      case 77:
        // dropLines, serLines and hiLowLines each set a presence flag and parse into the
        // FormatState2 already stored at keys 4, 8 or 6; the cast fails unless the created plot
        // holds one there.
        plot.getSettings().set(5, Boolean.valueOf(true));
        ChartReader2.parseSeriesShape(reader,
            (FormatState2) plot.getSettings().get(4));
        break;
      case 86:
        plot.getSettings().set(9, Boolean.valueOf(true));
        ChartReader2.parseSeriesShape(reader,
            (FormatState2) plot.getSettings().get(8));
        break;
      case 87:
        plot.getSettings().set(18,
            Boolean.valueOf(reader.getReader().readBool("val", true)));
        break;
      case 88:
        plot.getSettings().set(19,
            Integer.valueOf(reader.getReader().getIntAttr("val", 0)));
        break;
      case 89:
        plot.getSettings().set(20,
            Boolean.valueOf(reader.getReader().readBool("val", true)));
        break;
      case 90:
        plot.getSettings().set(21,
            ChartEnumTags.parseViewType(reader.getReader().readString("val", "")));
        break;
      case 91:
        plot.getSettings().set(22,
            Integer.valueOf(reader.getReader().getIntAttr("val", 0)));
        break;
      case 92:
        plot.getSettings().set(23,
            Integer.valueOf(reader.getReader().getIntAttr("val", 10)));
        break;
      case 93:
        plot.getSettings().set(7, Boolean.valueOf(true));
        ChartReader2.parseSeriesShape(reader,
            (FormatState2) plot.getSettings().get(6));
        break;
      case 14:
        plot.getSettings().set(36, GraphicFrameReader.read(reader));
        break;
      case 94:
        plot.getSettings().set(24,
            Boolean.valueOf(reader.getReader().readBool("val", true)));
        break;
      case 95:
        plot.getSettings().set(25,
            Boolean.valueOf(reader.getReader().readBool("val", true)));
        break;
      case 96: {
        // upDownBars gets a fresh ShapeOptions3 each time, so a second element replaces the first.
        ShapeOptions3 shapeOptions = new ShapeOptions3();
        ChartReader2.parseUpDownBars(reader, shapeOptions);
        plot.getSettings().set(26, shapeOptions);
        break;
      }
      case 97:
        plot.getSettings().set(27,
            ChartReader2.parseCustomSplit(reader.getReader()));
        break;
      case 98:
        plot.getSettings().set(28, ChartEnumTags
            .parseOfPieType(reader.getReader().readString("val", "")));
        break;
      case 99:
        plot.getSettings().set(29,
            Integer.valueOf(reader.getReader().getIntAttr("val", 75)));
        break;
      case 100:
        plot.getSettings().set(30,
            Double.valueOf(reader.getReader().getDoubleAttr("val", 0)));
        break;
      case 101:
        plot.getSettings().set(31, ChartEnumTags
            .parseDataLabelType(reader.getReader().readString("val", "")));
        break;
      case 102:
        plot.getSettings().set(32, ChartEnumTags
            .parseRadarStyle(reader.getReader().readString("val", "")));
        break;
      case 103:
        plot.getSettings().set(33, ChartEnumTags
            .parseLineChartStyle(reader.getReader().readString("val", "")));
        break;
      case 104:
        // bandFmts is parsed into the IndexedMatrixMap the plot already holds at key 34 rather
        // than replacing it.
        ChartReader2.parseBandFormats(reader,
            (IndexedMatrixMap) plot.getSettings().get(34));
        break;
      case 105:
        plot.getSettings().set(35,
            Boolean.valueOf(reader.getReader().readBool("val", true)));
        break;
      default:
        skipUnexpected(reader.getReader());
        break;
      }
    }
    return plot;
  }

  /**
   * Reads AlternateContent: a style inside Choice sets the outline level, a style inside Fallback
   * sets the column count, and other children of either branch are skipped as unsupported. Both
   * branches are read when both are present, so a Fallback style overwrites a column count set
   * earlier by a plain style element.
   */
  private void readAlternateContent(ContainerNode5 chartNode) {
    while (reader.getReader().hasElement("AlternateContent")) {
      switch (tagIndex.indexOf(reader.getReader().currentName())) {
      case 36:
        while (reader.getReader().hasElement("Choice")) {
          switch (tagIndex.indexOf(reader.getReader().currentName())) {
          case 9:
            chartNode.setOutlineLevel(reader.getReader().getIntAttr("val", 0));
            break;
          default:
            skipUnsupported(reader.getReader());
            break;
          }
        }
        break;
      case 35:
        while (reader.getReader().hasElement("Fallback")) {
          switch (tagIndex.indexOf(reader.getReader().currentName())) {
          case 9:
            chartNode.setColumnCount(reader.getReader().getIntAttr("val", 0));
            break;
          default:
            skipUnsupported(reader.getReader());
            break;
          }
        }
        break;
      default:
        skipUnexpected(reader.getReader());
        break;
      }
    }
  }

  /**
   * Reads one data element into a ShapeGroup indexed by its id attribute, -1 when absent; each
   * numDim or strDim child becomes a VersionedValue in document order, and the group is then
   * stored as a row of the chart node's second settings.
   */
  private static void readData(ContainerNode5 chartNode, AbstractBodyBuilder builder) {
    ElementReader elements = builder.getReader();
    ShapeGroup group = new ShapeGroup();
    group.setIndex(elements.getIntAttr("id", -1));
    while (elements.hasElement("data"))
      switch (tagIndex.indexOf(elements.currentName())) {
      case 34:
      case 33:
        VersionedValue value = new VersionedValue();
        value.setRawValue(ChartReader2.parseSeries(builder));
        group.getItems4().add(value);
        break;
      case 14:
        group.setItems(GraphicFrameReader.read(builder));
        break;
      default:
        skipUnexpected(elements);
        break;
      }
    chartNode.getSettings2().putRow(group);
  }

  /**
   * Applies only to plots that report isRightAligned and have setting 15 equal to 0. Setting 15
   * must hold an Integer and the plot must be a LayoutPair, otherwise the casts throw.
   */
  private static void resolveAxes(ChartPlotArea layout) {
    for (Parent plot : layout.getChildren())
      if (plot.isRightAligned()
          && ((Integer) plot.getSettings().get(15)).intValue() == 0) {
        // For such a plot the first axis moves to position 1 and the second to position 0, each
        // followed by its default rotation; a deleted axis keeps its position.
        LayoutPair holder = (LayoutPair) plot;
        if (!holder.first().isDeleted()) {
          holder.first().setPosition(1);
          AxisParser.applyDefaultRotation(holder.first());
        }
        if (!holder.second().isDeleted()) {
          holder.second().setPosition(0);
          AxisParser.applyDefaultRotation(holder.second());
        }
      }
  }

  /**
   * Links the chart to external data: the id attribute is looked up with builder.find and, only
   * when that yields nothing, resolved to a URL instead. An empty or missing id returns at once,
   * before the children are stepped into.
   */
  private static void readExternalData(ContainerNode5 chartNode,
      AbstractBodyBuilder builder) {
    ElementReader elements = builder.getReader();
    String id = elements.readString("id", "");
    if (!StringUtils3.isNotEmpty(id))
      return;
    chartNode.setHyperlink(builder.find(id));
    if (chartNode.getHyperlink() == null)
      chartNode.setUrl(builder.resolveName(id));
    // autoFit starts from the autoUpdate attribute, true when absent, and an autoUpdate child
    // element read below overrides it.
    chartNode.setAutoFit(elements.readBool("autoUpdate", true));
    elements.moveToContent();
    while (elements.hasElement("externalData")) {
      switch (tagIndex.indexOf(elements.currentName())) {
      case 32:
        chartNode.setAutoFit(elements.readBool("val", true));
        break;
      default:
        skipUnexpected(elements);
        break;
      }
    }
  }

  /**
   * Reads a plotAreaRegion into the layout's first plot: plotSurface and extensions go to the
   * layout, and each series is added to that plot's collection while SeriesReader records integers
   * for it in values.
   */
  private void readPlotAreaRegions(ChartPlotArea layout) {
    Parent plot = layout.firstChild();
    IntDictionary<ChartContext> values = new IntDictionary<>();
    while (reader.getReader().hasElement("plotAreaRegion")) {
      switch (tagIndex.indexOf(reader.getReader().currentName())) {
      case 14:
        layout.setSectionProps(GraphicFrameReader.read(reader));
        break;
      case 73:
        layout.setFrameSettings(ChartReader2.parseSeriesData(reader));
        break;
      case 74:
        plot.getSeriesCollection().add(SeriesReader.readSeries(reader, plot, values));
        break;
      default:
        skipUnexpected(reader.getReader());
        break;
      }
    }
    // Owners are assigned only after the loop, when the collection holds every series of the
    // region, with the collection itself serving as resolver.
    applyValues(plot.getSeriesCollection(), values);
  }

  /**
   * Top-level dispatch for chartSpace children; boolean children default to true when val is
   * absent, lang gives an empty title when val is missing, and printSettings is skipped as
   * unsupported.
   */
  private static void readChartSpace(AbstractBodyBuilder builder,
      ContainerNode5 chartNode) {
    ElementReader elements = builder.getReader();
    ChartReader reader = new ChartReader(builder);
    while (elements.hasElement("chartSpace")) {
      switch (tagIndex.indexOf(elements.currentName())) {
      case 2:
        chartNode.setEnabled(elements.readBool("val", true));
        break;
      case 3:
        readExternalData(chartNode, builder);
        break;
      case 5:
        chartNode.setRunProps(ChartReader2.parsePivotSource(builder));
        break;
      case 4:
        chartNode.setTitle(elements.readString("val", ""));
        break;
      case 1:
        // The instance methods run on the per-call reader created above, which shares this
        // builder.
        chartNode.setSection(reader.readChartGroups());
        break;
      case 7:
        chartNode.setLocked(elements.readBool("val", true));
        break;
      case 6:
        chartNode.setFrameProps(ChartReader2.parseProtection(elements));
        break;
      case 8:
        ChartReader2.parseShapeProperties(builder, chartNode.getProperties());
        break;
      case 9:
        chartNode.setColumnCount(elements.getIntAttr("val", 0));
        break;
      case 10:
        ChartReader2.parseTextProperties(builder, chartNode.getLayout2());
        break;
      case 16:
        readChartDataSection(chartNode, builder);
        break;
      case 11:
        // userShapes only passes its id to ShapeTreeReader; nothing is stored on chartNode here.
        ShapeTreeReader.readShapeTree(builder, elements.readString("id", ""));
        break;
      case 12:
        reader.readAlternateContent(chartNode);
        break;
      case 15:
        skipUnsupported(elements);
        break;
      case 17:
        readFormatOverrides(chartNode.getItems5(), builder);
        break;
      case 14:
        chartNode.addGraphicFrame(GraphicFrameReader.read(builder));
        break;
      case 13:
        chartNode.setStyleRef(readSettings(builder));
        break;
      default:
        skipUnexpected(elements);
        break;
      }
    }
  }

  /**
   * Reads chartData: externalData shares readExternalData with chartSpace, and each data child
   * adds one row through readData.
   */
  private static void readChartDataSection(ContainerNode5 chartNode,
      AbstractBodyBuilder builder) {
    ElementReader elements = builder.getReader();
    elements.moveToContent();
    while (elements.hasElement("chartData")) {
      switch (tagIndex.indexOf(elements.currentName())) {
      case 3:
        readExternalData(chartNode, builder);
        break;
      case 14:
        chartNode.getSettings2().setItems(GraphicFrameReader.read(builder));
        break;
      case 18:
        readData(chartNode, builder);
        break;
      default:
        skipUnexpected(elements);
        break;
      }
    }
  }
}
