/*
 * readPageLayoutElement builds a new ColumnInfo and reads the element's attributes. It then
 * applies per-side border distances and spacing, derives an indent from the layout-grid values,
 * reads child elements, and attaches the ColumnInfo as the frame only if its count is above zero.
 * Column widths are gathered in two passes: readColumnChildren records each column's relative
 * width and indents, then normalizeColumnWidths scales them to the width between the margins.
 * Unknown and unsupported attributes and children are reported to the import context rather than
 * stopping the import.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.IntList;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import app.core.TokenReader;

/**
 * Reads a page-layout-properties element into a ColumnInfo plus the margins, borders and grid
 * values held on ElementContext2.
 */
final class PageLayoutReader
{
  /**
   * Limit shared by crossesThreshold and applyMargin: 31 points converted by CoordinateCodec. A
   * distance above it is clamped in applyMargin.
   */
  private static double pageBreakThreshold     = CoordinateCodec.convertFromPoints(31.0D);
  /**
   * Every switch in this class matches on a position in this table, from 0 for column up to 49 for
   * table-centering.
   */
  private static final StringIndexMap2 layoutAttributeNames = new StringIndexMap2(
      new String[] { "column", "column-sep", "rel-width", "start-indent", "end-indent", "space-before", "space-after", "style", "width", "height", "vertical-align", "color", "columns", "background-image", "footnote-sep", "num-format", "page-width", "page-height", "print-orientation", "writing-mode", "shadow", "background-color", "layout-grid-standard-mode", "layout-grid-mode", "layout-grid-lines", "layout-grid-base-height", "layout-grid-ruby-height", "border-line-width", "border-line-width-bottom", "border-line-width-left", "border-line-width-right", "border-line-width-top", "first-page-number", "footnote-max-height", "layout-grid-base-width", "layout-grid-color", "layout-grid-display", "layout-grid-print", "layout-grid-ruby-below", "layout-grid-snap-to", "num-letter-sync", "num-prefix", "num-suffix", "paper-tray-name", "print", "print-page-order", "register-truth-ref-style-name", "scale-to", "scale-to-pages", "table-centering" });
  
  /**
   * binary-data children are reported as unsupported; any other child of background-image is
   * skipped.
   */
  private static void stripBinaryBackgrounds(OdtImportContext context)
  {
    TokenReader reader = context.getCurrentElement();
    while (reader.nextChild("background-image")) {
      if ("binary-data".equals(context.getCurrentElement().getLocalName()))
      {
        context.reportUnsupportedNode(1, true, "style:background-image");
        continue;
      }
      reader.skip();
    }
  }

  private static void readBackgroundImage(OdtImportContext context)
  {
    // The image is converted into a new ChartPart first. It becomes the document background, with
    // background display turned on, only when its image data reports isHorizontal.
    ChartPart shapeProps = new ChartPart(context.getDocument(), 75);
    ObjectConverter.convertWithoutStyle(context, shapeProps, "background-image");
    stripBinaryBackgrounds(context);
    if (shapeProps.getImageData().isHorizontal())
    {
      context.getDocument().setBackgroundShape(shapeProps);
      context.getDocument().getNotesSettings().setDisplayBackgroundShape(true);
    }
  }
  
  private static void readColumnSeparator(OdtImportContext context)
  {
    for (TokenReader reader = context.getCurrentElement(); reader.nextAttribute();) {
      // The recognised column-sep attributes (style, width, height, vertical-align, color) are
      // reported as unsupported, and any other is reported as unexpected.
      switch (layoutAttributeNames.indexOf(reader.getLocalName())) {
      case 7: 
      case 8: 
      case 9: 
      case 10: 
      case 11: 
        context.reportUnsupportedNode(256, false, "style:column-sep");
        break;
      default: 
        context.reportUnexpectedAttribute("style:column-sep", reader.getLocalName());
      }
    }
  }
  
  private static void applyLayoutGrid(OdtImportContext importContext, ColumnInfo output)
  {
    BooleanLabels context = importContext.getTextContext();
    // Acts only when the text context exists and its true value is the string "true". Property
    // 2120 defaults to 1 and is replaced by the parsed first text when that text is non-empty. The
    // second text is stored under 2400 after toTwips, and a false value of "true" sets 2110 to 0.
    if ((context != null) && ("true".equals(context.getTrueValue()))) {
      output.setValue2(2120, 1);
      if (StringUtils3.isNotEmpty(context.getFirstText())) {
        output.setValue2(2120, NumberFormatHelper.parseIntSafe(context.getFirstText()));
      }
      if (StringUtils3.isNotEmpty(context.getSecondText())) {
        output.setValue2(2400, LengthParser.toTwips(context.getSecondText()));
      }
      if ("true".equals(context.getFalseValue())) {
        output.setValue2(2110, 0);
      }
    }
  }
  
  /**
   * True when a side's base distance exceeds the threshold, its offset is at or below it, and that
   * side is enabled.
   */
  private static boolean crossesThreshold(double beforeValue, double afterValue, boolean enabled)
  {
    return (beforeValue > pageBreakThreshold) && (afterValue <= pageBreakThreshold) && (enabled);
  }
  

  /**
   * columns, background-image and footnote-sep children are handled; other children are skipped.
   */
  private static void readPageLayoutChildren(OdtImportContext context, ColumnInfo result)
  {
    TokenReader reader = context.getCurrentElement();
    while (reader.nextChild("page-layout-properties")) {
      switch (layoutAttributeNames.indexOf(reader.getLocalName())) {
      case 12: 
        readColumns(context, result);
        break;
      case 13: 
        readBackgroundImage(context);
        break;
      case 14: 
        context.reportUnsupportedNode(256, true, "style:page-layout-properties");
        break;
      default:  reader.skip(); continue;
      }
    }
  }
  
  /**
   * Reads one column element. rel-width gives the relative width with any star removed.
   * start-indent is added to the previous column's space after and becomes this column's entry in
   * columnSpacings (0 when absent), so each call adds exactly one entry. end-indent is added to
   * this column's space after and also overwrites columnWidth, which therefore ends up holding the
   * last end-indent read in any column.
   */
  private static ColumnWidth readColumnWidths(OdtImportContext importContext, ColumnInfo tableSettings, IntList columnSpacings, Cursor2 columnWidth)
  {
    TokenReader reader = importContext.getCurrentElement();
    ColumnWidth result = new ColumnWidth();
    int currentSpacing = 0;
    while (reader.nextAttribute()) {
      String attrValue = reader.getValue();
      switch (layoutAttributeNames.indexOf(reader.getLocalName())) {
      case 2: 
        if (attrValue.indexOf(42) != -1) {
          importContext.reportUnsupportedValue("style:column", "style:rel-width", "number followed by a '*' character");
        }
        
        result.setWidth(NumberFormatHelper.parseIntSafe(attrValue.replace("*", "")));
        break;
      
      case 3: 
        currentSpacing = LengthParser.toTwips(attrValue);
        if (tableSettings.getColumnList().size() > 0) {
          tableSettings.getColumnList().getItem(tableSettings.getColumnList().size() - 1).setSpaceAfter(tableSettings.getColumnList().getItem(tableSettings.getColumnList().size() - 1).getSpaceAfter() + currentSpacing);
        }
        
        break;
      
      case 4: 
        columnWidth.set(LengthParser.toTwips(attrValue));
        result.setSpaceAfter(result.getSpaceAfter() + LengthParser.toTwips(attrValue));
        break;
      case 5: 
      case 6: 
        importContext.reportUnsupportedNode(256, false, "style:column");
        break;
      default: 
        importContext.reportUnexpectedAttribute("style:column", reader.getLocalName());
      }
    }
    
    columnSpacings.add(currentSpacing); return result;
  }
  
  /**
   * Scales the relative widths and removes the indents. ratio is the total relative width over the
   * space between the margins, and a ratio that is not above zero, including 0/0, falls back to 1.
   * For each column but the last, space after holds its own end-indent plus the next column's
   * start-indent, so subtracting the next start leaves its end-indent. Example: widths 2000 and
   * 2000 with 8000 available give a ratio of 0.5, so each scales to 4000; with indents 0/200 and
   * 200/0, each column ends at 3800.
   */
  private static void normalizeColumnWidths(ColumnInfo maxValue, int frameGap, int totalWidth, IntList output)
  {
    ItemList13 columnWidth = maxValue.getColumnList();
    int count = columnWidth.size();
    if (count > 0) {
      // The last column's space after loses frameGap, the final end-indent recorded by
      // readColumnWidths.
      columnWidth.getItem(count - 1).setSpaceAfter(columnWidth.getItem(count - 1).getSpaceAfter() - frameGap);
    }
    int availableWidth = maxValue.getPageWidth() - maxValue.getMarginLeft() - maxValue.getMarginRight();
    double ratio = (double) totalWidth / availableWidth;
    if (!(ratio > 0.0D)) {
      ratio = 1.0D;
    }
    for (int i = 0; i < count; i++) {
      ColumnWidth column = columnWidth.getItem(i);
      int scaled = (int)(column.getWidth() / ratio);
      int nextSpacing = i < count - 1 ? column.getSpaceAfter() - output.get(i + 1) : 0;
      column.setWidth(scaled - output.get(i) - nextSpacing);
    }
  }
  
  /**
   * Resets spacing to 0 and even spacing to off first, so both stay that way unless column-gap is
   * present. column-count and column-gap are matched by name, not through the table.
   */
  private static void readColumnAttributes(ColumnInfo maxValue, ValueReader reader)
  {
    boolean hasGap = false;
    maxValue.setColumnSpacing(0);
    maxValue.setEvenlySpaced(hasGap);
    while (reader.nextAttribute()) {
      if ("column-count".equals(reader.getLocalName())) {
        maxValue.setColumnCount(reader.getIntValue());
      } else if ("column-gap".equals(reader.getLocalName())) {
        maxValue.setColumnSpacing(LengthParser.toTwips(reader.getValue()));
        hasGap = true;
        maxValue.setEvenlySpaced(hasGap);
      }
    }
  }
  
  private static void applyPageMargins(ColumnInfo result, ElementContext2 context)
  {
    SpacingValues props = context.getProps();
    Bounds4 sharedSet = context.getSharedSet();
    StylePair settings = context.getSettings();
    // If any side crosses the threshold, default spacing is set once before the four sides are
    // written. Each side pairs one border property with one spacing property.
    if (hasMarginOverlap(sharedSet, settings))
      result.setDefaultSpacing();
    applyMargin(result, context, 2130, 2300, props.getLeft(), sharedSet.getLeft(), settings.getScripts().getFirst(), settings.getScripts().hasFirst());
    applyMargin(result, context, 2150, 2310, props.getRight(), sharedSet.getWidth(), settings.getScripts().getSecond(), settings.getScripts().hasSecond());
    applyMargin(result, context, 2140, 2280, props.getTop(), sharedSet.getTop(), settings.getStyles().getFirstValue(), settings.getStyles().hasFirstValue());
    applyMargin(result, context, 2160, 2290, props.getBottom(), sharedSet.getHeightValue(), settings.getStyles().getSecondValue(), settings.getStyles().hasSecondValue());
  }
  
  /**
   * Picks the line distance for one side and a remainder. If baseDistance is at or under the
   * threshold and getIndentRight() is not 1, the distance is baseDistance and the remainder is
   * offsetDistance. Otherwise the distance is clamped to the threshold with offsetDistance as the
   * remainder. The exception is an enabled side whose offsetDistance fits under the threshold:
   * default spacing is set, offsetDistance becomes the distance, and baseDistance is the
   * remainder. The spacing is the remainder plus the distance after toTwips, plus the border
   * weight when props exist, and is written only for enabled sides.
   */
  private static void applyMargin(ColumnInfo result, ElementContext2 context, int borderProperty, int spacingProperty, BorderStyle props, double baseDistance, double offsetDistance, boolean spacingEnabled)
  {
    LineFormat borderLine = new LineFormat();
    if (props != null) {
      borderLine.setStyle(props.getColor());
      borderLine.setTheme(props.getFill());
      borderLine.setWeight(OdfStyleUtil.toEighthPoints(borderLine, props.getWidth()));
    }
    double maxValue;
    if (!(baseDistance > pageBreakThreshold) && (result.getIndentRight() != 1)) {
      maxValue = baseDistance;
      baseDistance = offsetDistance;
    } else {
      maxValue = pageBreakThreshold;
      if ((offsetDistance <= maxValue) && (spacingEnabled)) {
        result.setDefaultSpacing();
        maxValue = offsetDistance;
      } else {
        baseDistance = offsetDistance;
      }
    }
    // centimetres to points
    borderLine.setDistanceChecked(MathUtil.round(28.34645669291339D * maxValue));
    // Visibility follows the flag that the shadow attribute stored on the context during
    // readPageAttributes.
    borderLine.setVisible(context.isLocked());
    if (borderLine.equalsIgnoreParent(LineFormat.defaultInstance)) {
      borderLine.setSelected(true);
    }
    result.setValue2(borderProperty, borderLine);
    if (spacingEnabled) {
      int spacingValue = CoordinateCodec.toTwips(baseDistance + maxValue) + (props == null ? 0 : CoordinateCodec.weightToTwips(borderLine.getWeightRaw()));
      result.setValue2(spacingProperty, spacingValue);
    }
  }
  
  /**
   * Order matters: the attributes reset column spacing first, then the children fill
   * columnSpacings and both cursors, and only after that can the widths be normalised.
   */
  static void readColumns(OdtImportContext context, ColumnInfo tableSettings)
  {
    IntList columnSpacings = new IntList();
    readColumnAttributes(tableSettings, context.getCurrentElement());
    Cursor2 columnWidth = new Cursor2(0);
    Cursor2 totalColumnWidth = new Cursor2(0);
    readColumnChildren(context, tableSettings, columnSpacings, columnWidth, totalColumnWidth);
    normalizeColumnWidths(tableSettings, columnWidth.get(), totalColumnWidth.get(), columnSpacings);
  }
  
  private static void readColumnChildren(OdtImportContext context, ColumnInfo result, IntList columnSpacings, Cursor2 columnWidth, Cursor2 totalColumnWidth)
  {
    TokenReader reader = context.getCurrentElement();
    // Starts a new column list on each call, replacing any earlier one.
    result.setColumnList(new ItemList13());
    while (reader.nextChild("columns")) {
      switch (layoutAttributeNames.indexOf(reader.getLocalName())) {
      case 0: 
        ColumnWidth c = readColumnWidths(context, result, columnSpacings, columnWidth);
        result.getColumnList().add(c);
        // Running total of relative widths, used later as the numerator of the scaling ratio.
        totalColumnWidth.set(totalColumnWidth.get() + c.getWidth());
        break;
      case 1: 
        // A column-sep child marks the settings as breakable; its own attributes are only
        // reported.
        result.setBreakable(true);
        readColumnSeparator(context);
        break;
      default: 
        reader.skip();
      }
    }
  }
  
  /**
   * Attributes must be read before margins and spacing because those steps use values stored
   * during the attribute pass. Children are read last so that column scaling sees the page size
   * and margins.
   */
  static void readPageLayoutElement(OdtImportContext context, ElementContext2 result)
  {
    ColumnInfo tableSettings = new ColumnInfo();
    readPageAttributes(context, result, tableSettings);
    applyPageMargins(tableSettings, result);
    applyPageSpacing(result, context, tableSettings);
    readPageLayoutChildren(context, tableSettings);
    if (tableSettings.getCount() > 0)
      result.setFrame(tableSettings);
  }
  
  private static void readPageAttributes(OdtImportContext importContext, ElementContext2 context, ColumnInfo tableSettings)
  {
    ValueReader reader = importContext.getCurrentElement();
    while (reader.nextAttribute()) {
      String attrName = reader.getLocalName();
      // The three context parsers get first claim on each attribute; only attributes that none of
      // them consumes reach the switch.
      if ((!OdtImportContext.parseShadowOffsets(reader, context.getProps())) && (!OdtImportContext.parseMargins(reader, context.getSettings())))
      {
        if (!OdtImportContext.parseBorderOrPadding(reader, context.getSharedSet())) {
          String attrValue = reader.getValue();
          switch (layoutAttributeNames.indexOf(attrName)) {
          case 15: 
            // A num-format of "1" keeps the default; any other value is looked up with
            // NumberingFormats.findIndex.
            if (!"1".equals(attrValue))
              tableSettings.setRowCount(NumberingFormats.findIndex(attrValue));
            break;
          
          case 16: 
            tableSettings.setValue2(2260, LengthParser.toTwips(attrValue));
            break;
          
          case 17: 
            tableSettings.setValue2(2270, LengthParser.toTwips(attrValue));
            break;
          
          case 18: 
            tableSettings.setValue2(2210, StyleValueMapper.orientationCode(attrValue));
            break;
          
          case 19: 
            readWritingMode(importContext, tableSettings, attrValue);
            break;
          
          case 20: 
            context.setLocked(OdfStyleUtil.hasBorderStyle(attrValue));
            break;
          
          case 21: 
            importContext.getDocument().setBackgroundColor(OdfStyleUtil.parseColor(attrValue).getArgb());
            break;
          
          case 22: 
            context.setFlag(reader.getBooleanValue());
            break;
          
          case 23: 
            tableSettings.setValue2(2430, StyleValueMapper.lineEndCodeFromName(attrValue));
            break;
          
          case 24: 
            context.setDepth(reader.getIntValue());
            break;
          
          case 25: 
            context.setHeight(LengthParser.toTwips(attrValue));
            break;
          
          case 26: 
            context.setWidth(LengthParser.toTwips(attrValue));
            break;
          
          case 27: case 28: case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38: case 39: case 40: case 41: case 42: case 43: case 44: case 45: case 46: case 47: case 48: case 49: 
            // Recognised but not imported: each of these is reported as unsupported.
            importContext.reportUnsupportedNode(256, false, "style:page-layout-properties");
            break;
          
          default: 
            importContext.reportUnexpectedAttribute("style:page-layout-properties", attrName);
          }
          
        }
      }
    }
    // Grid values are applied once, after every attribute has been read.
    applyLayoutGrid(importContext, tableSettings);
  }
  
  /**
   * tb-rl, tb and tb-lr store 1 under 2440. rl-tb and rl store 0 there and set 2450 to true. lr-tb
   * and lr only set 2450 to false. page is reported as unsupported, and any other value is
   * ignored.
   */
  private static void readWritingMode(OdtImportContext context, IndexedStore2 tableSettings, String mode)
  {
    if ("page".equals(mode)) {
      context.reportUnsupportedValue("style:page-layout-properties", "style:writing-mode", "page");
    }
    else if (("tb-rl".equals(mode)) || ("tb".equals(mode)) || ("tb-lr".equals(mode)))
    {
      tableSettings.put(2440, 1);
    }
    else if (("rl-tb".equals(mode)) || ("rl".equals(mode)))
    {
      tableSettings.put(2440, 0);
      tableSettings.put(2450, Boolean.TRUE);
    }
    else if (("lr-tb".equals(mode)) || ("lr".equals(mode)))
      tableSettings.put(2450, Boolean.FALSE);
  }
  
  /**
   * Does nothing when getPageEnd() is 0. The value is the grid base height, plus the ruby height
   * unless the root style has its flag set. If that comes to 0 and a line count is set, the page
   * extent minus both margins is divided across the lines with integer division. Example: an
   * extent of 15840 with margins of 1440 and 1440 and 40 lines gives (15840 − 1440 − 1440) / 40 =
   * 324. Which extent is used depends on the text direction, and a zero result leaves the indent
   * unchanged.
   */
  private static void applyPageSpacing(ElementContext2 context, OdtImportContext importContext, ColumnInfo tableSettings)
  {
    if (tableSettings.getPageEnd() == 0) {
      return;
    }
    ElementContext2 styles = Casts.tryCast(importContext.getStyleContainer().getRoot(), ElementContext2.class);
    boolean sideSpacing = (styles != null) && (styles.isFlag());
    
    int computedSpacing = 0;
    if (sideSpacing) {
      computedSpacing = context.getHeight();
    } else {
      computedSpacing = context.getHeight() + context.getWidth();
    }
    if ((computedSpacing == 0) && (context.getDepth() != 0)) {
      int viewWidth = 0;
      int viewHeight = 0;
      if ((tableSettings.getTextDirection() != 0) && (tableSettings.getTextDirection() != 4)) {
        viewWidth = tableSettings.getPageWidth() - tableSettings.getMarginLeft();
        viewHeight = tableSettings.getMarginRight();
      } else {
        viewWidth = tableSettings.getPageHeight() - tableSettings.getTopMargin();
        viewHeight = tableSettings.getBottomMargin();
      }
      computedSpacing = (viewWidth - viewHeight) / context.getDepth();
    }
    
    if (computedSpacing != 0) {
      tableSettings.setIndent(computedSpacing);
    }
  }
  
  /**
   * True if any of the four sides crosses the threshold, using the same side pairings as
   * applyPageMargins.
   */
  private static boolean hasMarginOverlap(Bounds4 sharedSet, StylePair settings)
  {
    return (crossesThreshold(sharedSet.getLeft(), settings.getScripts().getFirst(), settings.getScripts().hasFirst())) || 
      (crossesThreshold(sharedSet.getWidth(), settings.getScripts().getSecond(), settings.getScripts().hasSecond())) || 
      (crossesThreshold(sharedSet.getTop(), settings.getStyles().getFirstValue(), settings.getStyles().hasFirstValue())) || 
      (crossesThreshold(sharedSet.getHeightValue(), settings.getStyles().getSecondValue(), settings.getStyles().hasSecondValue()));
  }
}
