/*
 * Static helpers that turn table, row and cell properties into CSS style sheets, plus small
 * mappings between numeric codes and CSS keywords. Lengths arrive in twips and are divided by 20
 * into points, and numeric values are written with unit code 4. Borders reduce sizes by half their
 * width. tableStyle and cellStyle build a fresh CssStyleSheet2 on each call from the document
 * context or cursor. The parsing helpers look values up in the KEYWORDS index map and the
 * VALUE_CODES registry. Several of them return -Double.MAX_VALUE as a no-value marker, which
 * callers test with MathUtil.isMinValue.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.FontNameRegistry;
import app.core.RegexMatcher;
import app.core.Pattern2;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

/**
  Converts WordprocessingML properties to their CSS equivalents.
**/
final class CssConverter  {
  /**
   Calculates half the width of the given border, or 0 if it is not styled.
  
   @param border The border.
   @return Half the border width.
  **/
  private static double borderWidth(LineFormat border)  {
    // A null or unstyled border contributes 0, so callers may pass missing borders directly.
    if (border != null && border.isStyled())
      return BorderStyles.borderWidth(border) / 2.00F;

    return 0;
  }

  /**
   Returns whether the cell text direction is neither 0 nor 4.
  
   @param props The ShapeProps.
  **/
  static boolean hasPadding(ShapeProps props)  {
    return props.getStyleC() != 0 && props.getStyleC() != 4;
  }

  /**
   Gets the border-spacing value.
  
   @param context The document context.
   @return The value.
  **/
  static double borderSpacing(DocumentContext3 context)  {
    return 2.00F * context.getCellSpacing();
  }

  /**
   Builds the CSS height style using the specified row format.
  
   @param row The row format.
   @return A CSS style.
  **/
  static CssStyleSheet2 heightStyle(TableFrame.RowState row)  {
    CssStyleSheet2 style = new CssStyleSheet2();
    DocumentSettings rules = row.getRow().getHelper();

    // The lowest double marks the height as unset, so the property is written only when one branch
    // yields a positive value.
    double height = -Double.MAX_VALUE;
    // An explicit row height wins. Otherwise the zoom factor is used unless the zoom level is 2.
    // With a row height of 0 and zoom level 2, no height is written.
    if (row.getHeight() > 0.00F)
      height = row.getHeight();
    else if (rules.getZoomLevel() != 2)
      height = rules.getZoomFactor();;
    if (height > 0.00F)
      style.setNumeric("height", height, 4);

    return style;
  }

  /**
   Converts the twips value to points, optionally reduced by half the border
   width.
  
   @param value         The value to adjust.
   @param border        The border.
   @param isPreStrategy Whether to subtract the border width.
   @return The adjusted value.
  **/
  private static double paddingValue(int value, LineFormat border, boolean isPreStrategy)  {
    // Converts twips to points, for example 108 twips to 5.4. With isPreStrategy and a 4-point
    // border (half is 2), that becomes 3.4, and the result never drops below 0.
    double num = (double)value / 20.00F;
    if (isPreStrategy)
      num = Math.max(num - borderWidth(border), 0.00F);
    return num;
  }

  /**
   Gets the content width of a cell, if applicable.
  
   @param props         The cell properties.
   @param isPreStrategy Whether to subtract the border width from the paddings.
   @return The content width, or 0.
  **/
  private static double contentWidth(ShapeProps props, boolean isPreStrategy)  {
    double right = 0;
    // Only an absolute, positive fill width counts. For example, width 100, paddings of 108 twips
    // and 1-point borders give 100 - 5.4 - 5.4 - 0.5 - 0.5 = 88.2, or 89.2 when isPreStrategy
    // first reduces each padding to 4.9.
    if (props.getFill().isAbsolute() && props.getFill().hasPositiveValue())
      right = props.getFill().getValue() - paddingValue(props.getStyleB(), props.getImageF(), isPreStrategy) - paddingValue(props.getStyleD(), props.getImageE(), isPreStrategy) - borderWidth(props.getImageF()) - borderWidth(props.getImageE());

    return Math.max(right, 0);
  }

  /**
   Builds a table style using the specified context.
  
   @param context  The document context.
   @param leftInd  The table indent.
   @param autofit  The autofit behavior.
   @return The style.
  **/
  static CssStyleSheet2 tableStyle(DocumentContext3 context, double leftInd, int autofit, boolean parseAll, boolean watermark)  {
    CssStyleSheet2 style = new CssStyleSheet2();
    PreferredWidth pc = context.getPreferredWidth();
    if (!pc.isAutoOrZero()) {
      // A fixed width is written only with autofit 0, and a positive width is widened by half the
      // right and left table borders. A percentage width is written unless autofit is 2.
      if (pc.isAbsolute() && autofit == 0) {
        double width = pc.getValue();
        if (pc.hasPositiveValue()) {
          BorderedTable auto = context.getOwnerContext();
          // For example, a 400-point width with 1-point left and right borders becomes 401.
          width += borderWidth(auto.getRight()) + borderWidth(auto.getLeft());
        }
        style.setNumeric("width", width, 4);
      }
      else if (pc.isPercent() && autofit != 2)
        style.setProperty("width", pc.getValue());
    }

    // The table-level properties (floating, alignment, bidi) are kept on the rows; the first row's count.
    ParseContext ti = context.getFirstRow().getData();
    if (ti.isFloating() || ti.isAbsolutePositioned()) {
      int floatAlignment = ti.getFloatAlignment();
      // When the float alignment is 2, bidi decides the side (right when bidi). Otherwise the
      // table floats right only for alignment 3, and left in every other case.
      style.addTextProperty("float", (floatAlignment != 2 ? floatAlignment == 3 : ti.isBidi()) ? "right" : "left");

      // The wrap distances are twips and are converted to points for the four margins.
      double distLeft = ti.getLeftDistance() / 20.0;
      double distRight = ti.getRightDistance() / 20.0;
      style.setMargin(ti.getTopDistance() / 20.0, distRight, ti.getBottomDistance() / 20.0, distLeft);
    }
    else {
      CssValue marginStart = new LengthValue(0, 4);
      CssValue inlineStart, marginEnd;
      // Alignment 0 places leftInd in the start slot with 0 at the end. Alignment 1 makes both
      // slots auto. Alignment 2 makes the start auto and the end 0. Any other alignment throws.
      switch (ti.getTableAlignment()) {
        case 0:
          inlineStart = new LengthValue(leftInd, 4);
          marginEnd = marginStart;
          break;

        case 1:
          inlineStart = CssValue.AUTO;
          marginEnd = inlineStart;
          break;

        case 2:
          marginEnd = marginStart;
          inlineStart = CssValue.AUTO;
          break;

        default:
        throw new IllegalStateException("Unknown table alignment.");
      }

      // The start and end slots are exchanged for non-bidi rows. For alignment 0 with leftInd 36,
      // the second margin argument becomes 0 and the fourth becomes 36.
      if (!ti.isBidi()) {
        CssValue swapped = marginEnd;
        marginEnd = inlineStart;
        inlineStart = swapped;
      }

      style.setMargins(marginStart, inlineStart, marginStart, marginEnd);
    }

    LineFormat top, left, bottom, right;
    boolean rtl;
    // With cell spacing, borders are kept separate and spaced by twice the cell spacing, and table
    // borders are written whenever an owner table exists. Without spacing, borders collapse and
    // are written only when parseAll is set, an owner exists and there is a first row.
    if (context.hasCellSpacing()) {
      style.addTextProperty("border-collapse", "separate");
      style.setNumeric("border-spacing", borderSpacing(context), 4);

      if (context.getOwnerContext() != null) {
        BorderedTable table = context.getOwnerContext();
        left = table.getLeft();
        right = table.getRight();
        top = table.getTop();
        bottom = table.getBottom();
        rtl = context.isRightToLeft();

        BorderStyles.writeAllBorders(style, top, left, bottom, right, false, rtl, watermark, false);
      }
    }
    else {
      style.addTextProperty("border-collapse", "collapse");
      if (parseAll && context.getOwnerContext() != null && context.getFirstRow() != null) {
        BorderedTable collapsed = context.getOwnerContext();
        left = collapsed.getLeft();
        right = collapsed.getRight();
        top = collapsed.getTop();
        bottom = collapsed.getBottom();
        rtl = context.isRightToLeft();

        BorderStyles.writeAllBorders(style, top, left, bottom, right, false, rtl, watermark, false);
      }
    }

    // Inside borders are added only for watermark output with collapsed borders. Every other case
    // returns here.
    if (!watermark || context.hasCellSpacing())
      return style;

    LineFormat insideTop = context.getOwnerContext().getInsideHorizontal();
    if (insideTop != null && insideTop.isStyled())
      BorderStyles.writeInsideBorder(style, insideTop, 4);

    LineFormat insideBottom = context.getOwnerContext().getInsideVertical();
    if (insideBottom != null && insideBottom.isStyled())
      BorderStyles.writeInsideBorder(style, insideBottom, 5);

    return style;
  }

  /**
   Builds a cell style using the specified parameters.
  
   @param context         The cell.
   @param preferredLayout The preferred layout.
   @param isPreStrategy   Whether to subtract the border width from the paddings.
   @return The style.
  **/
  static CssStyleSheet2 cellStyle(CursorState context, int preferredLayout, boolean parseAll, boolean watermark, boolean isPreStrategy)  {
    CssStyleSheet2 style = new CssStyleSheet2();
    boolean endArg;

    ShapeProps props = context.getBase().ensureWritable();
    // A width is written unless the cell has a numerator above 1 together with fill type 2. Type 2
    // is written as given unless the preferred layout is 2. Type 3 is written as the computed
    // content width, only for preferred layout 0 and only when positive.
    if (context.getNumerator() <= 1 || props.getFill().getType() != 2) {
      switch (props.getFill().getType()) {
        case 2:
          if (preferredLayout != 2)
            style.setProperty("width", props.getFill().getValue());
          break;

        case 3:
          if (preferredLayout == 0) {
            double width = contentWidth(props, isPreStrategy);
            if (width > 0)
              style.setNumeric("width", width, 4);
          }
          break;
      }
    }

    style.addTextProperty("vertical-align", OoxmlValues.verticalAlignName(props.getStyleF()));

    // Top and bottom paddings are plain twips-to-points values. Right and left paddings are
    // reduced by half of the end and start borders when isPreStrategy is set.
    writePadding(props.getStyleE() / 20.0, paddingValue(props.getStyleD(), props.getImageE(), isPreStrategy),
      props.getSpacing() / 20.0, paddingValue(props.getStyleB(), props.getImageF(), isPreStrategy),
      style);

    if (watermark)
      writeAwPaddings(props, style);

    BackgroundColorReader.applyBackground(props.getGeometry(), style);
    // Map the border properties to the CSS properties.
    LineFormat top = props.getImageH();
    LineFormat bottom = props.getImageG();
    LineFormat start = props.getImageF();
    LineFormat end = props.getImageE();

    // With parseAll, edge borders are dropped: top and bottom when the parent row is the first or
    // last child, and start and end when the cell is first or last in its row.
    if (parseAll && context.getOwner() != null) {
      top = (context.getOwner().getParentLayoutNode().isFirstChild() ? null : top);
      bottom = (context.getOwner().getParentLayoutNode().isLastChild() ? null : bottom);
      start = (context.getOwner().isFirstInRow() ? null : start);
      end = (context.getOwner().isLastInRow() ? null : end);
    }

    // The direction comes from the owning row's data and is false when the cell has no owner.
    endArg = context.getOwner() != null && context.getOwner().getParentLayoutNode().getData().isBidi();
    BorderStyles.writeAllBorders(style, top, start, bottom, end, false, endArg, watermark, true);

    // Rotation is written only for text directions other than 0 and 4, and only when the cell has
    // an owner.
    if (!hasPadding(props) || context.getOwner() == null)
      return style;

    writeRotation(style, context.getOwner());

    // Direction 3 also flips the content by 180 degrees through the unprefixed transform and three
    // vendor-prefixed copies.
    if (props.getStyleC() == 3) {
      CssValueList degrees180 = new CssValueList(new AngleValue(180));
      style.setFunctionValue("-moz-transform", "rotate", degrees180);
      style.setFunctionValue("transform", "rotate", degrees180);
      style.setFunctionValue("-webkit-transform", "rotate", degrees180);
      style.setFunctionValue("-ms-transform", "rotate", degrees180);
    }

    return style;
  }

  /**
   Adds padding to the content style.
  
   @param top
   @param right
   @param bottom
   @param left
   @param style
  **/
  private static void writePadding(double top, double right, double bottom, double left, CssStyleSheet2 style)  {
    // Each side is tested on its own, and the shorthand is used only when all four are non-zero.
    // For example, a top of 0 with the other sides set yields three separate longhand properties.
    boolean writeTop = !MathUtil.isNearZero(top);
    boolean writeRight = !MathUtil.isNearZero(right);
    boolean writeBottom = !MathUtil.isNearZero(bottom);
    boolean writeLeft = !MathUtil.isNearZero(left);

    if (writeTop && writeRight && writeBottom && writeLeft)
      style.setPadding(top, right, bottom, left);
    else {
      if (writeTop)
        style.setNumeric("padding-top", top, 4);

      if (writeRight)
        style.setNumeric("padding-right", right, 4);

      if (writeBottom)
        style.setNumeric("padding-bottom", bottom, 4);

      if (writeLeft)
        style.setNumeric("padding-left", left, 4);
    }
  }

  /**
   Adds the CSS property when the value is set and half the border width is
   at least as large as the value.
  
   @param twips    The value in twips.
   @param border   The border to check.
   @param property The property to write.
   @param style    The style to write to.
  **/
  private static void writeAwPadding(int twips, LineFormat border, String property, CssStyleSheet2 style)  {
    // A zero value writes nothing. Otherwise the points value is written only when half the border
    // is at least as large; for example, 40 twips (2 points) with a 4-point border is written.
    if (twips == 0)
      return;

    double points = twips / 20.0;
    if (borderWidth(border) >= points)
      style.setNumeric(property, points, 4);
  }

  /**
   Adds the writing mode of the container to CSS.
  
   @param output The output style.
   @param group  The input entity.
  **/
  static void writeRotation(CssStyleSheet2 output, PropertyElement group)
  {
    int direction = group.getProperties().ensureWritable().getStyleC();
    output.addTextProperty("writing-mode", CssConverter.writingModeName(direction));
    // Directions 1, 3 and 5 (the same set writingModeName maps to tb-rl) also hide overflow.
    // Vertical alignment 0 sets the left margin to auto, and alignment 1 sets both margins to auto
    // to center the cell.
    if (direction == 1 || direction == 3 || direction == 5) {
      output.addTextProperty("overflow", "hidden");
      int styleF = group.getProperties().ensureWritable().getStyleF();
      if (styleF == 0) {
        output.addTextProperty("margin-left", "auto");
      } else if (styleF == 1) {
        output.addTextProperty("margin-left", "auto");
        output.addTextProperty("margin-right", "auto");
      }
    }
    // The height always comes from the parent row's data, converted from twips to points.
    output.setNumeric("height", group.getParentLayoutNode().getData().getHeight() / 20.0, 4);
  }

  /**
   Adds the -aw- padding properties to the style builder.
  
   @param props    The ShapeProps.
   @param iterator The style to write to.
  **/
  private static void writeAwPaddings(ShapeProps props, CssStyleSheet2 iterator)  {
    // Each side pairs its padding with the same border that cellStyle uses for that side: top with
    // H, right with E, bottom with G and left with F.
    writeAwPadding(props.getStyleE(), props.getImageH(), "-aw-padding-top", iterator);
    writeAwPadding(props.getStyleD(), props.getImageE(), "-aw-padding-right", iterator);
    writeAwPadding(props.getSpacing(), props.getImageG(), "-aw-padding-bottom", iterator);
    writeAwPadding(props.getStyleB(), props.getImageF(), "-aw-padding-left", iterator);
  }

    /**
     * The lookup positions 0 to 8 of these keywords are the indices tested by parseTextDirection,
     * parseWritingMode and isBlockDisplay.
     */
    private static final StringIndexMap2 KEYWORDS = new StringIndexMap2("horizontal-tb", "vertical-rl", "vertical-lr", "middle", "top", "bottom", "body", "blockquote", "div");
    /**
     * Built once when the class loads; it maps numeric codes to keyword texts in both directions.
     */
    private static FontNameRegistry VALUE_CODES = createPropertyMap();
    /**
     * Matches runs of characters other than space, tab, CR, LF and form feed; splitTokens uses it.
     */
    private static Pattern2 WHITESPACE = new Pattern2("[^ \\t\\r\\n\\f]+", 0);

    private static boolean isFiniteNumber(double d) {
        // Returns false for either extreme double, since those mark a value that was never set.
        return (MathUtil.isMinValue(d) || MathUtil.isMaxValue(d)) ? false : true;
    }

    /**
     * Kinds 1 and 5 map to 1; every other kind maps to 0.
     */
    static int breakTypeFlag(int i) {
        if (i == 1 || i == 5) {
            return 1;
        }
        return 0;
    }

    static int fontVariantCode(int i) {
        if (i == 1 || i == 2) {
            // 1 maps to 1 and 2 maps to 2; everything else maps to 0.
            return 1 == i ? 1 : 2;
        }
        return 0;
    }

    static void applyBoxProperties(PageSettings pageSettings, CssStyleSheet2 cssStyleSheet2) {
        cssStyleSheet2.setSize(pageSettings.getWidth(), pageSettings.getPageHeight());
        cssStyleSheet2.setMargin(pageSettings.getLeftMargin(), pageSettings.getGutter(), pageSettings.getTopMargin(), pageSettings.getHeaderHeight());
    }

    static ValueList createFontFamilyFor(int i) {
        StringValue stringValue;
        if (i == 2) {
            stringValue = CssValue.RIGHT;
        } else {
            stringValue = CssValue.LEFT;
        }
        // Kind 2 gives a single-item list holding RIGHT; any other kind gives LEFT.
        return new ValueList(new CssValueList(new CssValue[]{stringValue}));
    }

    /**
     * Returns 1 for ltr and 2 for rtl. A null style, a missing direction or any other value gives
     * 0.
     */
    static int getDirection(ComputedStyle computedStyle) {
        if (computedStyle != null) {
            Declaration property = computedStyle.getProperty("direction");
            if (property != null) {
                if (property.getValue().matchesSingle(CssValue.LTR)) {
                    return 1;
                }
                if (property.getValue().matchesSingle(CssValue.RTL)) {
                    return 2;
                }
            }
        }
        return 0;
    }

    static double getFontSize(ComputedStyle computedStyle) {
        double d;
        if (computedStyle != null) {
            Declaration property = computedStyle.getProperty("font-size");
            // A missing property, a multi-value declaration or a value that getNumericValue cannot
            // convert all lead to the default of 12 below.
            if (property == null || property.getValue().getCount() != 1) {
                d = -1.7976931348623157E308d;
            } else {
                d = getNumericValue(property.getValue().first());
            }
        } else {
            d = -1.7976931348623157E308d;
        }
        return MathUtil.isMinValue(d) ? 12.0d : d;
    }

    static String lookupWritingMode(int i) {
        return VALUE_CODES.lookupName(i);
    }

    static int getFontCode(ValueList valueList) {
        if (valueList.getCount() == 1 && valueList.first().getType() == 0) {
            int lookupId = VALUE_CODES.lookupId(((StringValue) valueList.first()).getText());
            // Only a single string-typed value that the registry knows is accepted; anything else
            // yields the fixed code 12287.
            if (!FontNameRegistry.isUnset(lookupId)) {
                return lookupId;
            }
        }
        return 12287;
    }

    static int getUnicodeBidiFlag(ComputedStyle computedStyle, boolean z) {
        Declaration property;
        // Returns 1 only when z is false and unicode-bidi is exactly embed.
        if (z || computedStyle == null || (property = computedStyle.getProperty("unicode-bidi")) == null || !property.getValue().matchesSingle(CssValue.EMBED)) {
            return 0;
        }
        return 1;
    }

    static double getSpacingEm(ValueList valueList) {
        // The keywords thin, medium and thick map to 1.5, 3 and 4.5. Any other value must be a
        // single length, and an unconvertible one gives 0.
        if (valueList.matchesSingle(CssValue.THIN)) {
            return 1.5d;
        }
        if (valueList.matchesSingle(CssValue.MEDIUM)) {
            return 3.0d;
        }
        if (valueList.matchesSingle(CssValue.THICK)) {
            return 4.5d;
        }
        double fontSizeValue = getFontSizeValue(valueList);
        return !MathUtil.isMinValue(fontSizeValue) ? fontSizeValue : 0.0d;
    }

    static double resolveLength(CssValue cssValue, ComputedStyle computedStyle, double d) {
        // Only values of type 4 are resolved. Unit 7 scales d, unit 8 scales half of d, and unit 9
        // scales the font size; every other unit gives the marker. For example, unit 8 with number
        // 2 and d 12 gives 12 * 2 * 0.5 = 12.
        if (cssValue.getType() != 4) {
            return -1.7976931348623157E308d;
        }
        LengthValue lengthValue = (LengthValue) cssValue;
        int unit = lengthValue.getUnit();
        if (unit != 7) {
            if (unit != 8) {
                if (unit != 9) {
                    return -1.7976931348623157E308d;
                }
                return getFontSize(computedStyle) * lengthValue.getNumber();
            }
            d *= lengthValue.getNumber();
        } else {
            return d * lengthValue.getNumber();
        }
        return d * 0.5d;
    }

    static void applyPageBreak(int i, CssStyleSheet2 cssStyleSheet2) {
        // Codes 0, 1, 3 and 4 have their own keywords, and every other code means always. Every
        // branch also tags the section break and clears both sides.
        if (i == 0) {
            cssStyleSheet2.addTextProperty("page-break-before", "auto");
        } else if (i == 1) {
            cssStyleSheet2.addTextProperty("mso-column-break-before", "always");
        } else if (i == 3) {
            cssStyleSheet2.addTextProperty("page-break-before", "left");
        } else if (i != 4) {
            cssStyleSheet2.addTextProperty("page-break-before", "always");
        } else {
            cssStyleSheet2.addTextProperty("page-break-before", "right");
        }
        cssStyleSheet2.addTextProperty("mso-break-type", "section-break");
        cssStyleSheet2.addTextProperty("clear", "both");
    }

    static int parseTextDirection(String str) {
        // The text is upper-cased (ASCII only) before lookup. Index 3 gives 1, index 4 gives 0,
        // index 5 gives 3, and anything else, including no match, gives 2.
        int indexOf = KEYWORDS.indexOf(StringUtils2.toUpperAscii(str));
        if (indexOf != 3) {
            if (indexOf != 4) {
                return indexOf != 5 ? 2 : 3;
            }
            return 0;
        }
        return 1;
    }

    static int parseLayoutFlow(String str) {
        // Only tb-rl, in any letter case, gives 5.
        if (StringUtils3.equalsIgnoreCase(str, "tb-rl")) {
            return 5;
        }
        return 0;
    }

    static int parseWritingMode(String str) {
        // Looked up without case folding. Index 1 gives 1, index 2 gives 2, and anything else
        // gives 0.
        int indexOf = KEYWORDS.indexOf(str);
        if (indexOf == 1) {
            return 1;
        }
        return indexOf == 2 ? 2 : 0;
    }

    static String[] splitTokens(String str) {
        // A string with no non-whitespace characters gives an empty array.
        java.util.ArrayList<RegexMatcher> matches = WHITESPACE.findAll(str);
        String[] tokens = new String[matches.size()];
        for (int i = 0; i < matches.size(); i++) {
            tokens[i] = matches.get(i).getGroup();
        }
        return tokens;
    }

    static double getLength(CssValue cssValue) {
        double numericValue = getNumericValue(cssValue);
        // Values that cannot convert straight to points are resolved as relative units against a
        // base of 12.
        return MathUtil.isMinValue(numericValue) ? resolveLength(cssValue, null, 12.0d) : numericValue;
    }

    static String writingModeFor(int i) {
        // 1 gives tb-rl, 2 gives tb-lr, and every other value gives lr-tb.
        if (i != 1) {
            return i != 2 ? "lr-tb" : "tb-lr";
        }
        return "tb-rl";
    }

    static boolean isBlockDisplay(String str, ComputedStyle computedStyle, boolean z) {
        int indexOf = KEYWORDS.indexOf(str);
        // Index 6 counts as block only when z is set or the style has explicit borders or margins.
        // Indices 7 and 8 always count as block.
        if (indexOf != 6) {
            return indexOf == 7 || indexOf == 8;
        }
        return z || hasExplicitSpacing(computedStyle);
    }

    static int isVerticalWritingMode(int i) {
        // 1 and 2 are the vertical modes and give 1.
        return (i == 1 || i == 2) ? 1 : 0;
    }

    static double getFontSizeValue(ValueList valueList) {
        if (valueList.getCount() == 1) {
            return getLength(valueList.first());
        }
        return -1.7976931348623157E308d;
    }

    static String writingModeName(int i) {
        // 1, 3 and 5 are the vertical directions and give tb-rl; every other value gives lr-tb.
        if (i == 1 || i == 3 || i == 5) {
            return "tb-rl";
        }
        return "lr-tb";
    }

    static String textOrientationName(int i) {
        if (i == 1) {
            return "vertical-rl";
        }
        return i == 2 ? "vertical-lr" : "horizontal-tb";
    }

    static CssValue toDirectionValue(int i) {
        // 0 gives TOP, 1 gives MIDDLE and 3 gives BOTTOM; every other value, including 2, gives
        // BASELINE.
        if (i == 0) {
            return CssValue.TOP;
        }
        if (i == 1) {
            return CssValue.MIDDLE;
        }
        if (i != 3) {
            return CssValue.BASELINE;
        }
        return CssValue.BOTTOM;
    }

    private static double getNumericValue(CssValue cssValue) {
        int type = cssValue.getType();
        // Type 3 is read as a plain number. Type 4 converts to points only for units 0 to 6.
        // Everything else gives the no-value marker.
        if (type != 3) {
            if (type == 4) {
                LengthValue lengthValue = (LengthValue) cssValue;
                switch (lengthValue.getUnit()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return lengthValue.toPoints();
                    default:
                        break;
                }
            }
            return -1.7976931348623157E308d;
        }
        return ((CssLengthValue) cssValue).getNumber();
    }

    static int getWritingModeOf(StyledBox styledBox) {
        // Without a header the result is 0. Otherwise the header's section number is mapped by
        // breakTypeFlag, so 1 or 5 gives 1.
        if (styledBox.getHeader() != null) {
            return breakTypeFlag(styledBox.getHeader().getPageSetup().getSectionNumber());
        }
        return 0;
    }

    private static FontNameRegistry createPropertyMap() {
        // Codes 0 to 9 plus 85, 87 and 88 are registered; lookupName and lookupId translate
        // between these codes and the texts.
        FontNameRegistry fontNameRegistry = new FontNameRegistry(false);
        fontNameRegistry.put(0, CssValue.NORMAL.getText());
        fontNameRegistry.put(1, CssValue.HEADING1.getText());
        fontNameRegistry.put(2, CssValue.HEADING2.getText());
        fontNameRegistry.put(3, CssValue.HEADING3.getText());
        fontNameRegistry.put(4, CssValue.HEADING4.getText());
        fontNameRegistry.put(5, CssValue.HEADING5.getText());
        fontNameRegistry.put(6, CssValue.HEADING6.getText());
        fontNameRegistry.put(7, CssValue.HEADING7.getText());
        fontNameRegistry.put(8, CssValue.HEADING8.getText());
        fontNameRegistry.put(9, CssValue.HEADING9.getText());
        fontNameRegistry.put(88, CssValue.EMPHASIS.getText());
        fontNameRegistry.put(85, CssValue.HYPERLINK.getText());
        fontNameRegistry.put(87, CssValue.STRONG.getText());
        return fontNameRegistry;
    }

    private static boolean hasExplicitSpacing(ComputedStyle computedStyle) {
        // Returns true at the first hit. A hit is any side border with a non-zero style and
        // positive width, any margin that is auto or has a set length or number, or any declared
        // border color.
        int[] sides = {3, 2, 0, 1};
        for (int i = 0; i < 4; i++) {
            BorderDescriptor2 forSideWithFlag = BorderDescriptor2.forSideWithFlag(computedStyle, sides[i], false);
            if (forSideWithFlag != null && forSideWithFlag.getStyleIndex() != 0 && forSideWithFlag.getBaseWidth() > 0.0d) {
                return true;
            }
        }
        String[] marginNames = {"margin-left", "margin-right", "margin-top", "margin-bottom"};
        for (int i = 0; i < 4; i++) {
            String marginName = marginNames[i];
            if ("auto".equals(computedStyle.getRawFontFamily(marginName))) {
                return true;
            }
            if (isFiniteNumber(computedStyle.getLength(marginName)) || isFiniteNumber(computedStyle.getDoubleValue(marginName))) {
                return true;
            }
        }
        String[] borderColorNames = {"border-left-color", "border-right-color", "border-top-color", "border-bottom-color"};
        for (int i = 0; i < 4; i++) {
            if (computedStyle.getProperty(borderColorNames[i]) != null) {
                return true;
            }
        }
        return false;
    }
}
