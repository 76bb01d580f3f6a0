/*
 * Reads the content part of a chart package into an AxisSettings tree by recursive descent.
 * readChartDocument builds an import context, and readContentDocument loads styles and then walks
 * document-content, body, the office chart element and the chart element. Each reader fills one
 * model object from its element's attributes and then from its children. All readers share the
 * context's current element as a cursor: a reader walks the attributes first and then loops over
 * children while isAt still reports its element. Names are turned into integers through
 * ELEMENT_NAMES; unknown attributes and unsupported nodes are reported through the context, and
 * unknown child elements are skipped.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.StringIndexMap2;

final class ChartParser
{
   /**
    * One lookup table serves both attribute and element names, and every case label in this class
    * is a position in it, so inserting or reordering an entry changes the meaning of cases in all
    * readers. The single "chart" entry at position 4 matches both the office chart wrapper in
    * readBody and the chart element inside it in readOfficeChart.
    */
   private static final StringIndexMap2 ELEMENT_NAMES = new StringIndexMap2("automatic-styles", "body", "font-face-decls", "scripts", "chart", "text", "database", "drawing", "image", "presentation", "spreadsheet", "user-field-decls", "calculation-settings", "consolidation", "content-validations", "database-ranges", "data-pilot-tables", "dde-links", "label-ranges", "named-expressions", "alphabetical-index-auto-mark-file", "dde-connection-decls", "sequence-decls", "variable-decls", "class", "style-name", "height", "width", "column-mapping", "row-mapping", "table", "legend", "plot-area", "title", "footer", "subtitle", "x", "y", "cell-range", "p", "data-source-has-labels", "ambient-color", "distance", "focal-length", "lighting-mode", "projection", "shade-mode", "shadow-slant", "transform", "vpn", "vrp", "vup", "cell-range-address", "axis", "series", "stock-gain-marker", "stock-loss-marker", "stock-range-line", "floor", "wall", "light", "attached-axis", "label-cell-address", "values-cell-range-address", "data-point", "data-label", "domain", "error-indicator", "mean-value", "regression-curve", "repeated", "dimension", "name", "categories", "grid", "major", "minor", "legend-align", "legend-position", "legend-expansion", "legend-expansion-aspect-ratio", "z", "bottom-end", "bottom-start", "top-end", "top-start", "bottom", "end", "start", "top", "chart:area", "chart:bar", "chart:bubble", "chart:circle", "chart:filled-radar", "chart:gantt", "chart:line", "chart:radar", "chart:ring", "chart:scatter", "chart:stock", "chart:surface");

   /**
    * Maps a chart class value to a type number by its table position. chart:area gives 0,
    * chart:bubble 2 and so on up to chart:surface at 11, while chart:bar and any value not in the
    * table give 1. readChart and readSeries store the result, and readChart passes its value to
    * readPlotArea as the default series type.
    */
   private static int parseAlignment(String value)
   {
      switch(ELEMENT_NAMES.indexOf(value)) {
      case 90:
         return 0;
      case 91:
      default:
         return 1;
      case 92:
         return 2;
      case 93:
         return 3;
      case 94:
         return 4;
      case 95:
         return 5;
      case 96:
         return 6;
      case 97:
         return 7;
      case 98:
         return 8;
      case 99:
         return 9;
      case 100:
         return 10;
      case 101:
         return 11;
      }
   }

   /**
    * Returns 1 only for "start" and 0 for every other value, including "end" and unknown ones;
    * readLegend uses it for legend-align.
    */
   private static int parseFlag(String value)
   {
      switch(ELEMENT_NAMES.indexOf(value)) {
      case 88:
         return 1;
      default:
         return 0;
      }
   }

   /**
    * Maps legend-position values to 1 through 8 in table order: bottom-end 1, bottom-start 2,
    * top-end 3, top-start 4, bottom 5, end 6, start 7, top 8. Any unrecognised value falls to 6,
    * the same as end.
    */
   private static int parseLabelPosition(String value)
   {
      switch(ELEMENT_NAMES.indexOf(value)) {
      case 82:
         return 1;
      case 83:
         return 2;
      case 84:
         return 3;
      case 85:
         return 4;
      case 86:
         return 5;
      case 87:
      default:
         return 6;
      case 88:
         return 7;
      case 89:
         return 8;
      }
   }

   // "x", "y" and "z" map to 0, 1 and 2
   private static int parseAxisType(String value)
   {
      // Nothing in this class catches the exception thrown for other values, so a bad dimension on
      // any axis propagates out of readChartDocument instead of being reported like an unknown
      // attribute.
      switch(ELEMENT_NAMES.indexOf(value)) {
      case 36:
         return 0;
      case 37:
         return 1;
      case 81:
         return 2;
      default:
         throw new IllegalArgumentException("Unexpected axis type");
      }
   }

   /**
    * legend-align is reduced by parseFlag and legend-position by parseLabelPosition. x and y are
    * converted to points through LengthParser before they are stored.
    */
   private static LayoutPoint readLegend(OdtImportContext context)
   {
      LayoutPoint point = new LayoutPoint(context.getStyleContainer());

      // style-name becomes the name, legend-align goes through parseFlag into the depth and
      // legend-position through parseLabelPosition into the index. The legend-expansion attributes
      // are reported as unsupported and any other attribute as unexpected, without ending the
      // loop.
      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 25:
            point.setName(context.getCurrentElement().currentValue());
            break;
         case 36:
            // x is stored as the point's width and y as its height, both in points.
            point.setWidth(LengthParser.toPoints(context.getCurrentElement().currentValue()));
            break;
         case 37:
            point.setHeight(LengthParser.toPoints(context.getCurrentElement().currentValue()));
            break;
         case 77:
            point.setDepth(parseFlag(context.getCurrentElement().currentValue()));
            break;
         case 78:
            point.setIndex(parseLabelPosition(context.getCurrentElement().currentValue()));
            break;
         case 79:
         case 80:
            context.reportUnsupportedNode(1, false, "chart:legend");
            break;
         default:
            context.reportUnexpectedAttribute("chart:legend", context.getCurrentElement().currentName());
         }
      }

      // Only p children are reported as unsupported; any other child is skipped.
      while(context.getCurrentElement().isAt("legend")) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 39:
            context.reportUnsupportedNode(1, true, "chart:legend");
            break;
         default:
            context.getCurrentElement().skipElement();
         }
      }

      return point;
   }

   /**
    * Returns the cell-range-address attribute of a categories element, or the empty string when it
    * has none; if the attribute repeats, the last value wins. Child elements are not read here.
    */
   private static String readCategories(OdtImportContext context)
   {
      String address = "";

      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 52:
            address = context.getCurrentElement().currentValue();
            break;
         default:
            context.reportUnexpectedAttribute("chart:categories", context.getCurrentElement().currentName());
         }
      }

      return address;
   }

   private static ChartSeries3 readAxis(OdtImportContext context)
   {
      // Builds one axis. style-name goes to setName and name to setName2, while dimension goes
      // through parseAxisType, so a dimension value other than x, y or z throws. A title child
      // becomes the parent axis and a categories child supplies the source reference. Each grid
      // child is applied by readGrid, so a second grid of the same class replaces the first
      // reference.
      ChartSeries3 axis = new ChartSeries3(context.getStyleContainer());

      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 25:
            axis.setName(context.getCurrentElement().currentValue());
            break;
         case 71:
            axis.setIndex(parseAxisType(context.getCurrentElement().currentValue()));
            break;
         case 72:
            axis.setName2(context.getCurrentElement().currentValue());
            break;
         default:
            context.reportUnexpectedAttribute("chart:axis", context.getCurrentElement().currentName());
         }
      }

      // Moves back from the attributes to the element before the child loop reads element names.
      context.getCurrentElement().moveToElement();

      while(context.getCurrentElement().isAt("axis")) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 33:
            axis.setParentAxis(readTitle(context));
            break;
         case 73:
            axis.setSourceRef(readCategories(context));
            break;
         case 74:
            readGrid(axis, context);
            break;
         default:
            context.getCurrentElement().skipElement();
         }
      }

      return axis;
   }

   /**
    * Reads a data-point. style-name and the repeated count, parsed as an int, go onto the
    * ListState, and the last data-label child becomes its label options. readSeries appends every
    * result to the series' data-point list in document order.
    */
   private static ListState readDataPoints(OdtImportContext context)
   {
      ListState dataPoint = new ListState(context.getStyleContainer());

      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 25:
            dataPoint.setName(context.getCurrentElement().currentValue());
            break;
         case 70:
            dataPoint.setLevel(context.getCurrentElement().getIntValue());
            break;
         default:
            context.reportUnexpectedAttribute("chart:data-point", context.getCurrentElement().currentName());
         }
      }

      context.getCurrentElement().moveToElement();

      while(context.getCurrentElement().isAt("data-point")) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 65:
            dataPoint.setLabelOptions(readDataLabel(context));
            break;
         default:
            context.getCurrentElement().skipElement();
         }
      }

      return dataPoint;
   }

   private static PlaceholderShape readDataLabel(OdtImportContext context)
   {
      // Reads a data-label into a PlaceholderShape. x and y are read as plain doubles without
      // LengthParser, x into setOffsetY and y into setOffsetX. The text of a p child becomes the
      // label, and a later p replaces an earlier one.
      PlaceholderShape label = new PlaceholderShape(context.getStyleContainer());

      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 25:
            label.setName(context.getCurrentElement().currentValue());
            break;
         case 36:
            label.setOffsetY(context.getCurrentElement().getDoubleValue());
            break;
         case 37:
            label.setOffsetX(context.getCurrentElement().getDoubleValue());
            break;
         default:
            context.reportUnexpectedAttribute("data-label", context.getCurrentElement().currentName());
         }
      }

      context.getCurrentElement().moveToElement();

      while(context.getCurrentElement().isAt("data-label")) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 39:
            label.setLabel(context.getCurrentElement().getValue());
            break;
         default:
            context.getCurrentElement().skipElement();
         }
      }

      return label;
   }

   private static String readDomain(OdtImportContext context)
   {
      // Follows the same rule as readCategories: the last cell-range-address attribute, or the
      // empty string if it is absent. readSeries stores the result as the series domain, and with
      // several domain children the last one is kept.
      String address = "";

      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 52:
            address = context.getCurrentElement().currentValue();
            break;
         default:
            context.reportUnexpectedAttribute("chart:domain", context.getCurrentElement().currentName());
         }
      }

      return address;
   }

   private static String readOptionalText(OdtImportContext context)
   {
      // Shared by the three stock marker elements in readPlotArea. The element's own name is
      // captured before the attribute loop moves the cursor, and that name is used both for error
      // reports and to find the end of the element. Only style-name is kept, and the method
      // returns null when it is absent; all children, p included, are skipped.
      String elementName = context.getCurrentElement().currentName();
      String styleName = null;

      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 25:
            styleName = context.getCurrentElement().currentValue();
            break;
         default:
            context.reportUnexpectedAttribute(elementName, context.getCurrentElement().currentName());
         }
      }

      context.getCurrentElement().moveToElement();

      while(context.getCurrentElement().isAt(elementName)) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 39:
         default:
            context.getCurrentElement().skipElement();
         }
      }

      return styleName;
   }

   private static ChartSeries readTitle(OdtImportContext context)
   {
      // Reads a title into a ChartSeries. x and y become its min and max values in points,
      // cell-range becomes its description and the last p child's text becomes its label.
      // readChart uses it for the chart title and readAxis for axis titles.
      ChartSeries title = new ChartSeries(context.getStyleContainer());

      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 25:
            title.setName(context.getCurrentElement().currentValue());
            break;
         case 36:
            title.setMinValue(LengthParser.toPoints(context.getCurrentElement().currentValue()));
            break;
         case 37:
            title.setMaxValue(LengthParser.toPoints(context.getCurrentElement().currentValue()));
            break;
         case 38:
            title.setDescription(context.getCurrentElement().currentValue());
            break;
         default:
            context.reportUnexpectedAttribute("chart:title", context.getCurrentElement().currentName());
         }
      }

      context.getCurrentElement().moveToElement();

      while(context.getCurrentElement().isAt("title")) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 39:
            title.setLabel(context.getCurrentElement().getValue());
            break;
         default:
            context.getCurrentElement().skipElement();
         }
      }

      return title;
   }

   private static AxisSettings readChart(OdtImportContext context)
   {
      // Reads the chart element. All attributes are consumed before any child, so the class value
      // is already in chart.getIndex() when a plot-area child passes it to readPlotArea. height is
      // stored through setOffsetX and width through setOffsetY, both in points, and the column and
      // row mappings are reported as unsupported.
      AxisSettings chart = new AxisSettings(context.getStyleContainer());

      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 24:
            chart.setIndex(parseAlignment(context.getCurrentElement().currentValue()));
            break;
         case 25:
            chart.setName(context.getCurrentElement().currentValue());
            break;
         case 26:
            chart.setOffsetX(LengthParser.toPoints(context.getCurrentElement().currentValue()));
            break;
         case 27:
            chart.setOffsetY(LengthParser.toPoints(context.getCurrentElement().currentValue()));
            break;
         case 28:
         case 29:
            context.reportUnsupportedNode(1, false, "chart:chart");
            break;
         default:
            context.reportUnexpectedAttribute("chart:chart", context.getCurrentElement().currentName());
         }
      }

      context.getCurrentElement().moveToElement();

      while(context.getCurrentElement().isAt("chart")) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 30:
            // The grid is attached to the chart before readTableElements fills it, so the table
            // rows land in the instance the chart holds.
            chart.setPrimaryAxis(new TableGrid(context.getStyleContainer()));
            TableConverter.readTableElements(context, chart.getPrimaryAxis());
            break;
         // Legend, plot area and title each replace any earlier child of the same kind, while
         // footer and subtitle are only reported as unsupported.
         case 31:
            chart.setSecondaryAxis(readLegend(context));
            break;
         case 32:
            chart.setGridLines(readPlotArea(context, chart.getIndex()));
            break;
         case 33:
            chart.setLegend(readTitle(context));
            break;
         case 34:
         case 35:
            context.reportUnsupportedNode(1, true, "chart:chart");
            break;
         default:
            context.getCurrentElement().skipElement();
         }
      }

      return chart;
   }

   private static AxisSettings readOfficeChart(OdtImportContext context)
   {
      // Walks the office chart element and returns the last chart child read, or null when there
      // is none. User-field declarations are handed to UserFieldParser, and the declarations at
      // table positions 12 to 23 are reported as unsupported.
      AxisSettings chart = null;

      while(context.getCurrentElement().isAt("chart")) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 4:
            chart = readChart(context);
            break;
         case 11:
            UserFieldParser.parseUserFieldDecls(context);
            break;
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
            context.reportUnsupportedNode(1, true, "office:chart");
            break;
         default:
            context.getCurrentElement().skipElement();
         }
      }

      return chart;
   }

   private static AxisSettings readBody(OdtImportContext context)
   {
      // Returns the chart read from the body's chart child, or null. Text, database, drawing,
      // image, presentation and spreadsheet bodies are reported as unsupported, and a later chart
      // child replaces an earlier result.
      AxisSettings chart = null;

      while(context.getCurrentElement().isAt("body")) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 4:
            chart = readOfficeChart(context);
            break;
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
            context.reportUnsupportedNode(1, true, "office:body");
            break;
         default:
            context.getCurrentElement().skipElement();
         }
      }

      return chart;
   }

   private static AxisSettings readContentDocument(OdtImportContext context)
   {
      // Returns null without loading anything when the package has no /content.xml entry.
      PackagePart part = context.getArchive().findEntry("/content.xml");
      if(part == null) {
         return null;
      } else {
         // Styles are loaded first, and only then does the content reader become the context's
         // current element, which every reader below walks.
         StylesLoader.loadStyles(context);
         ValueReader reader = new ValueReader(part.getContentInfo());
         context.setCurrentElement(reader);
         OdtImportContext.readVersion(context, "document-content");
         AxisSettings chart = null;

         while(reader.isAt("document-content")) {
            switch(ELEMENT_NAMES.indexOf(reader.currentName())) {
            case 0:
               StylesReader.readAutomaticStyles(context, null);
               break;
            case 1:
               chart = readBody(context);
               break;
            case 2:
            case 3:
               context.reportUnsupportedNode(1, true, "office:document-content");
               break;
            default:
               reader.skipElement();
            }
         }

         return chart;
      }
   }

   private static SeriesModel readSeries(OdtImportContext context, int chartType)
   {
      // Reads one series. The chart-level type is stored first, so a series without its own class
      // keeps the chart's type; for example, a chart:line chart gives 6, and a series with class
      // chart:bar is then stored as 1. attached-axis, label-cell-address and
      // values-cell-range-address are kept as raw strings.
      SeriesModel series = new SeriesModel(context.getStyleContainer());
      series.setChartType(chartType);

      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 24:
            // a series-level class overrides the chart's type
            chartType = parseAlignment(context.getCurrentElement().currentValue());
            series.setChartType(chartType);
            break;
         case 25:
            series.setName(context.getCurrentElement().currentValue());
            break;
         case 61:
            series.setAttachedAxis(context.getCurrentElement().currentValue());
            break;
         case 62:
            series.setLabelAddress(context.getCurrentElement().currentValue());
            break;
         case 63:
            series.setValuesAddress(context.getCurrentElement().currentValue());
            break;
         default:
            context.reportUnexpectedAttribute("chart:series", context.getCurrentElement().currentName());
         }
      }

      context.getCurrentElement().moveToElement();

      // Data points accumulate in document order, while data-label and domain keep the last child
      // read. Error indicators, mean values and regression curves are reported as unsupported.
      while(context.getCurrentElement().isAt("series")) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 64:
            series.getDataPoints().add(readDataPoints(context));
            break;
         case 65:
            series.setDataLabel(readDataLabel(context));
            break;
         case 66:
            series.setDomain(readDomain(context));
            break;
         case 67:
         case 68:
         case 69:
            context.reportUnsupportedNode(1, true, "chart:series");
            break;
         default:
            context.getCurrentElement().skipElement();
         }
      }

      return series;
   }

   static AxisSettings readChartDocument(ByteSink2 document, Document docx)
   {
      // This is the entry point. It wraps the package bytes and the docx in a fresh import context
      // with null as the second argument, and returns null when the package has no content part or
      // no chart element.
      OdtImportContext context = new OdtImportContext(document, null, docx);
      return readContentDocument(context);
   }

   private static ChartModel readPlotArea(OdtImportContext context, int chartType)
   {
      // Reads a plot area; chartType is only handed down to readSeries. height, width, x and y are
      // converted to points. The attributes at table positions 40 to 52, from
      // data-source-has-labels through cell-range-address, are reported as unsupported, so the
      // plot area's own cell range is not kept.
      ChartModel plotArea = new ChartModel(context.getStyleContainer());

      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 25:
            plotArea.setName(context.getCurrentElement().currentValue());
            break;
         case 26:
            plotArea.setHeight(LengthParser.toPoints(context.getCurrentElement().currentValue()));
            break;
         case 27:
            plotArea.setWidth(LengthParser.toPoints(context.getCurrentElement().currentValue()));
            break;
         case 36:
            plotArea.setX(LengthParser.toPoints(context.getCurrentElement().currentValue()));
            break;
         case 37:
            plotArea.setY(LengthParser.toPoints(context.getCurrentElement().currentValue()));
            break;
         case 40:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
            context.reportUnsupportedNode(1, false, "chart:plot-area");
            break;
         default:
            context.reportUnexpectedAttribute("chart:plot-area", context.getCurrentElement().currentName());
         }
      }

      context.getCurrentElement().moveToElement();

      // Axes and series are added in document order. The stock gain, stock loss and range-line
      // elements each keep only their style name through readOptionalText, and floor, wall and
      // light are reported as unsupported.
      while(context.getCurrentElement().isAt("plot-area")) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 53:
            plotArea.addAxisItem(readAxis(context));
            break;
         case 54:
            plotArea.addSeries(readSeries(context, chartType));
            break;
         case 55:
            plotArea.setUpBarsName(readOptionalText(context));
            break;
         case 56:
            plotArea.setDownBarsName(readOptionalText(context));
            break;
         case 57:
            plotArea.setDropLinesName(readOptionalText(context));
            break;
         case 58:
         case 59:
         case 60:
            context.reportUnsupportedNode(1, true, "chart:plot-area");
            break;
         default:
            context.getCurrentElement().skipElement();
         }
      }

      return plotArea;
   }

   private static void readGrid(ChartSeries3 axis, OdtImportContext context)
   {
      // Applies one grid element to its axis.
      String gridClass = "";
      String styleName = "";

      while(context.getCurrentElement().moveToNextAttribute()) {
         switch(ELEMENT_NAMES.indexOf(context.getCurrentElement().currentName())) {
         case 24:
            gridClass = context.getCurrentElement().currentValue();
            break;
         case 25:
            styleName = context.getCurrentElement().currentValue();
            break;
         default:
            context.reportUnexpectedAttribute("chart:grid", context.getCurrentElement().currentName());
         }
      }

      // The class is examined only after all attributes are read, so it may come before or after
      // style-name. A major grid's style name is stored as the secondary chart reference and a
      // minor grid's as the primary one. Any other class, including the empty default, leaves the
      // axis unchanged.
      switch(ELEMENT_NAMES.indexOf(gridClass)) {
      case 75:
         axis.setSecondaryChartRef(styleName);
         break;
      case 76:
         axis.setPrimaryChartRef(styleName);
         break;
      default:
      }

   }
}
