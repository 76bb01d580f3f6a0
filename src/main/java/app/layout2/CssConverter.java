package app.layout2;

import app.core.MathUtil;

/**
  Converts WordprocessingML properties to their CSS equivalents.
**/
final class CssConverter  {
  /**
   Calculates half the width of the given border, or 0 if it is not styled.
  
   @param border The border.
   @return Half the border width.
  **/
  private static double borderWidth(BorderInfo border)  {
    // A null or unstyled border counts as 0. A styled 1.5 pt border gives 0.75.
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
    // Doubles the context spacing value.
    return 2.00F * context.getSpacingTwips();
  }

  /**
   Builds the CSS height style using the specified row format.
  
   @param row The row format.
   @return A CSS style.
  **/
  static StyleBuilder heightStyle(RowProperties row)  {
    StyleBuilder style = new StyleBuilder();
    DocumentSettings rules = row.getOwner().getSettings();

    // Starting at the lowest double means no height is written when neither source gives a
    // positive value.
    double height = -Double.MAX_VALUE;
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
  private static double paddingValue(int value, BorderInfo border, boolean isPreStrategy)  {
    // Twips become points by dividing by 20, so 240 twips give 12 pt. With a 2 pt border this is
    // reduced by 1 to 11 pt, and it is clamped at 0.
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
    // Only a fixed, positive preferred width produces a value. For example, 100 pt minus 108-twip
    // paddings (5.4 pt each) and two 1 pt borders (0.5 each) gives 88.2. With isPreStrategy the
    // paddings drop to 4.9 each, giving 89.2.
    if (props.getFill().isFixed() && props.getFill().isPositive())
      right = props.getFill().getPreferredWidth() - paddingValue(props.getStyleB(), props.getImageF(), isPreStrategy) - paddingValue(props.getStyleD(), props.getImageE(), isPreStrategy) - borderWidth(props.getImageF()) - borderWidth(props.getImageE());

    return Math.max(right, 0);
  }

  /**
   Builds a table style using the specified context.
  
   @param context  The document context.
   @param leftInd  The table indent.
   @param autofit  The autofit behavior.
   @return The style.
  **/
  static StyleBuilder tableStyle(DocumentContext3 context, double leftInd, int autofit, boolean parseAll, boolean watermark)  {
    StyleBuilder style = new StyleBuilder();
    PreferredWidth pc = context.getPreferredWidth();
    if (!pc.isAutoOrNonPositive()) {
      // A fixed width is written only with autofit 0, and a positive width is widened by half the
      // top and left table borders. A percentage width is written unless autofit is 2.
      if (pc.isFixed() && autofit == 0) {
        double width = pc.getPreferredWidth();
        if (pc.isPositive()) {
          TableProperties auto = context.getOwnerContext().getTableContext().getTableContext().getBorders();
          width += borderWidth(auto.getTop()) + borderWidth(context.getOwnerContext().getLastTableContext().getTableContext().getBorders().getLeft());
        }
        style.setNumeric("width", width, 4);
      }
      else if (pc.isPercent() && autofit != 2)
        style.setProperty("width", pc.getPreferredWidth());
    }

    ParseContext ti = context.getOwnerContext().getTableInfo().getTableProps();
    if (ti.isFloating() || ti.isAbsolutePositioned()) {
      int floatAlignment = ti.getFloatAlignment();
      // Alignment 2 follows the text direction, alignment 3 always floats right, and every other
      // value floats left.
      style.addTextProperty("float", (floatAlignment != 2 ? floatAlignment == 3 : ti.isRightToLeft()) ? "right" : "left");

      double distLeft = ti.getLeftDistance() / 20.0;
      double distRight = ti.getRightDistance() / 20.0;
      style.setMargin(ti.getTopDistance() / 20.0, distRight, ti.getBottomDistance() / 20.0, distLeft);
    }
    else {
      CssValue marginStart = new LengthValue(0, 4);
      CssValue inlineStart, marginEnd;
      // These values are chosen for right-to-left tables. Any alignment other than 0, 1 or 2
      // throws.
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

      // For left-to-right tables the two sides are swapped. Under the top, right, bottom, left
      // order used by setMargin above, alignment 0 then puts the indent on the left.
      if (!ti.isRightToLeft()) {
        CssValue swapped = marginEnd;
        marginEnd = inlineStart;
        inlineStart = swapped;
      }

      style.setMargins(marginStart, inlineStart, marginStart, marginEnd);
    }

    BorderInfo top, left, bottom, right;
    boolean rtl;
    if (context.isSeparateBorders()) {
      style.addTextProperty("border-collapse", "separate");
      style.setNumeric("border-spacing", borderSpacing(context), 4);

      // Separate borders are written only when an owner context exists; border-spacing is written
      // either way.
      if (context.getOwnerContext() != null) {
        BorderSet2 table = context.getOwnerContext().getBorderOwner().getBorderSet();
        left = table.getBottom();
        right = table.getTop();
        top = table.getStart();
        bottom = table.getLeft();
        rtl = context.hasBorderFlag();

        BorderStyles.writeAllBorders(style, left, right, top, bottom, false, rtl, watermark, false);
      }
    }
    else {
      style.addTextProperty("border-collapse", "collapse");
      // Collapsed borders are written only when parseAll is set and a table context exists.
      if (parseAll && context.getOwnerContext() != null && context.getOwnerContext().getTableContext() != null) {
        TableProperties collapsed = context.getOwnerContext().getTableContext().getTableContext().getBorders();
        left = collapsed.getBottom();
        right = collapsed.getBottom();
        top = collapsed.getBottom();
        bottom = collapsed.getBottom();
        rtl = context.hasBorderFlag();

        BorderStyles.writeAllBorders(style, left, right, top, bottom, false, rtl, watermark, false);
      }
    }

    // Inside borders are written only for watermark output with collapsed borders.
    if (!watermark || context.isSeparateBorders())
      return style;

    BorderInfo insideTop = context.getOwnerContext().getTableInfo().getStartBorder();
    if (insideTop != null && insideTop.isStyled())
      BorderStyles.writeInsideBorder(style, insideTop, 4);

    BorderInfo insideBottom = context.getOwnerContext().getTableInfo().getEndBorder();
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
  static StyleBuilder cellStyle(CursorState context, int preferredLayout, boolean parseAll, boolean watermark, boolean isPreStrategy)  {
    StyleBuilder style = new StyleBuilder();
    boolean endArg;

    ShapeProps props = context.getBase().ensureWritable();
    // For a cell with fill type 2, a width is written only when the numerator is at most 1. Fill
    // type 3 writes the content width only for layout 0.
    if (context.getNumerator() <= 1 || props.getFill().getType() != 2) {
      switch (props.getFill().getType()) {
        case 2:
          if (preferredLayout != 2)
            style.setProperty("width", props.getFill().getPreferredWidth());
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

    // Top and bottom paddings are plain twips-to-points conversions. Left and right paddings may
    // be reduced by half their border width.
    writePadding(props.getStyleE() / 20.0, paddingValue(props.getStyleD(), props.getImageE(), isPreStrategy),
      props.getSpacing() / 20.0, paddingValue(props.getStyleB(), props.getImageF(), isPreStrategy),
      style);

    if (watermark)
      writeAwPaddings(props, style);

    BackgroundColorReader.applyBackground(props.getGeometry(), style);
    // Map the border properties to the CSS properties.
    BorderInfo top = props.getImageH();
    BorderInfo bottom = props.getImageG();
    BorderInfo start = props.getImageF();
    BorderInfo end = props.getImageE();

    // With parseAll, a side whose hidden or drawn flag is set is passed as null, so no border is
    // written for it.
    if (parseAll && context.getOwner() != null) {
      top = (context.getOwner().getBorderState().isLeftHidden() ? null : top);
      bottom = (context.getOwner().getBorderState().isRightHidden() ? null : bottom);
      start = (context.getOwner().isBottomHidden() ? null : start);
      end = (context.getOwner().isTopDrawn() ? null : end);
    }

    endArg = context.getOwner() != null && context.getOwner().getBorderState().getBorderMode().isCollapsed();
    BorderStyles.writeAllBorders(style, top, start, bottom, end, false, endArg, watermark, true);

    // Rotation is applied only for text directions other than 0 and 4, and only when the cell has
    // an owner.
    if (!hasPadding(props) || context.getOwner() == null)
      return style;

    writeRotation(style, context.getOwner());

    // Direction 3 is also turned 180 degrees, with prefixed properties written alongside the
    // standard transform.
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
  private static void writePadding(double top, double right, double bottom, double left, StyleBuilder style)  {
    boolean writeTop = !MathUtil.isNearZero(top);
    boolean writeRight = !MathUtil.isNearZero(right);
    boolean writeBottom = !MathUtil.isNearZero(bottom);
    boolean writeLeft = !MathUtil.isNearZero(left);

    // The shorthand is used only when all four sides are non-zero. Otherwise only the non-zero
    // sides are written, and all four near zero write nothing.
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
  private static void writeAwPadding(int twips, BorderInfo border, String property, StyleBuilder style)  {
    // For example, 40 twips are 2 pt and are written only if half the border width is at least 2
    // pt.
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
  static void writeRotation(StyleBuilder output, PropertyElement group)
  {
    int direction = group.getProperties().ensureWritable().getStyleC();
    output.addTextProperty("writing-mode", CssUtil.writingModeName(direction));
    // Directions 1, 3 and 5 hide overflow. Vertical alignment 0 sets only the left margin to auto,
    // and 1 sets both margins to auto.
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
    // The row height is written for every direction, not only the rotated ones.
    output.setNumeric("height", group.getBorderState().getRowProperties().getHeight(), 4);
  }

  /**
   Adds the -aw- padding properties to the style builder.
  
   @param props    The ShapeProps.
   @param iterator The style to write to.
  **/
  private static void writeAwPaddings(ShapeProps props, StyleBuilder iterator)  {
    writeAwPadding(props.getStyleE(), props.getImageH(), "-aw-padding-top", iterator);
    writeAwPadding(props.getStyleD(), props.getImageE(), "-aw-padding-right", iterator);
    writeAwPadding(props.getSpacing(), props.getImageG(), "-aw-padding-bottom", iterator);
    writeAwPadding(props.getStyleB(), props.getImageF(), "-aw-padding-left", iterator);
  }
}
