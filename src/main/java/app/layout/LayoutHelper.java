/*
 * Sizes, places and draws a chart legend, and reserves room for it by shrinking the plot rectangle
 * and the owner's defaultRect. computeBoundsFor and computeLegendSize build a legend size from two
 * measurements: measureTotal gives the widest single entry, and measureEntries gives the summed
 * width of one row. From these they choose a single row, a wrapped grid or a column. placeLegend
 * and placeModelLegend then set the legend frame from the session's position code, and
 * adjustScroll can later re-center that frame. drawLabels and drawEntries repeat the row-or-grid
 * choice inside the model's contentBounds under a saved, clipped canvas state. They draw each key
 * through drawItem or drawLegendEntry, which hand markers to drawMarker.
 */
package app.layout;

import java.util.ArrayList;
import app.font.cff.FillStyle;
import app.font.cff.FillStyle;
import java.util.ArrayList;

/**
 * Static helpers only; the class keeps no state apart from the two package-visible static fields,
 * which any caller can change.
 */
final class LayoutHelper {
   /**
    * Ratio of key height used as the key width in measureLabel and as the default or threshold
    * marker size in drawNode, drawItem and drawLegendEntry; for a 20 px key height it gives 8.
    */
   static float widthFactor = 0.4F;
   static int padding = 4;

   /**
    * Returns a slot number from 1 to 10. An index of -1 gives 3 and node type 12 gives 7; the -1
    * test runs first, so it wins even for type 12. For any other index the result is index % 9 +
    * 2, so index 11 gives 4 and the results cycle through 2..10. For other negative indices,
    * Java's remainder is negative, so the switch value is at most 1 and the default returns 1; for
    * example, -5 gives -3, which returns 1.
    */
   static int resolveSlot(DataPoint node, int index) {
      if (index == -1) {
         return 3;
      } else if (node.getType() == 12) {
         return 7;
      } else {
         switch(index % 9 + 2) {
         case 2:
            return 2;
         case 3:
            return 3;
         case 4:
            return 4;
         case 5:
            return 5;
         case 6:
            return 6;
         case 7:
            return 7;
         case 8:
            return 8;
         case 9:
            return 9;
         case 10:
            return 10;
         default:
            return 1;
         }
      }
   }

   // Positions the legend on the owner sheet (0 bottom, 1 corner, 2 left, 3 custom, 4 right, 5 top) and shrinks the plot area.
   static Point placeLegend(Canvas2 canvas, ViewSession session, DataPoint node, Rect2[] plotAreas) {
      // With auto-size off this is the fixed size; otherwise it is measured against the owner
      // sheet's dimensions.
      IntSize size = computeBoundsFor(canvas, session, node);
      int height = session.getOwner().getHeight();
      int width = session.getOwner().getWidth();
      ImageChartBuilder owner = session.getOwner();
      session.getModel().frame.setSize(size);
      int position = session.getPosition();
      float x = 0.0F;
      float y;
      // Bottom: centered horizontally, 10 px above the sheet's bottom edge. The plot loses the
      // legend height plus an 8 px gap, and defaultRect is cut to end at the new plot bottom. For
      // example, a 400 px sheet and a 30 px legend give y = 360 and take 38 px from the plot
      // height.
      if (position == 0) {
         x = (width - size.getWidth()) / 2.0F;
         y = height - 10 - size.getHeight();
         plotAreas[0].setHeight(plotAreas[0].getHeight() - (size.getHeight() + 8));
         owner.defaultRect.setHeight(plotAreas[0].getBottom() - owner.defaultRect.getY());
      } else if (position == 1) {
         // Corner: right-aligned 10 px from the edge; the top sits below the sheet menu box plus
         // 18 px when the menu is visible, or 10 px otherwise.
         x = width - 10 - size.getWidth();
         y = session.getOwner().getSheetMenu().isVisible() ? (float)(session.getOwner().getSheetMenu().getBox().frame.getHeight() + 10 + 8) : 10;
         plotAreas[0].setWidth(plotAreas[0].getWidth() - (size.getWidth() + 8));
         // The plot height shrinks only when the legend is less than half the plot height, and the
         // plot's y is left unchanged here.
         if (size.getHeight() * 2 < plotAreas[0].getHeight()) {
            plotAreas[0].setHeight(plotAreas[0].getHeight() - (size.getHeight() + 8));
         }
      } else if (position == 2) {
         x = 10;
         y = (height - size.getHeight()) / 2.0F;
         // Left: the plot moves right by the legend width plus 8 and narrows by the same amount.
         plotAreas[0].setX(plotAreas[0].getX() + size.getWidth() + 8);
         plotAreas[0].setWidth(plotAreas[0].getWidth() - (size.getWidth() + 8));
         // If the plot's left edge minus the 8 px gap now lies to the right of defaultRect's left
         // edge, defaultRect is cut from the left so that its right edge stays where it was.
         if (plotAreas[0].getX() - 8 - owner.defaultRect.getX() > 0) {
            Rect2 plot = owner.defaultRect;
            plot.setWidth(plot.getWidth() - (plotAreas[0].getX() - 8 - owner.defaultRect.getX()));
            owner.defaultRect.setX(plotAreas[0].getX() - 8);
         }
      } else if (position == 3) {
         // custom position is stored in 1/4000 of the sheet size
         float customX = (float)session.getModel().getCustomX() * session.getOwner().getWidth() / 4000.0F;
         // For example, customY 1000 on a 600 px sheet gives 150 px.
         float customY = (float)session.getModel().getCustomY() * session.getOwner().getHeight() / 4000.0F;
         session.getModel().frame.setX((int)customX);
         session.getModel().frame.setY((int)customY);
         session.getModel().frame.setSize(size);
         // Custom placement returns at once and leaves plotAreas and defaultRect untouched.
         return new Point(session.getModel().frame.getX(), session.getModel().frame.getY());
      } else if (position == 4) {
         // Right: 10 px from the right edge and centered vertically. The plot narrows, and
         // defaultRect is cut to end at the plot's new right edge.
         x = width - 10 - size.getWidth();
         y = (height - size.getHeight()) / 2.0F;
         plotAreas[0].setWidth(plotAreas[0].getWidth() - (size.getWidth() + 8));
         owner.defaultRect.setWidth(plotAreas[0].getRight() - owner.defaultRect.getX());
      } else if (position == 5) {
         x = (width - size.getWidth()) / 2.0F;
         // Top: the offset uses the sheet menu box height without checking whether the menu is
         // visible, unlike the corner case.
         y = session.getOwner().getSheetMenu().getBox().frame.getHeight() + 10 + 8;
         // The plot moves down and shortens by the legend height plus 8. defaultRect is then
         // trimmed from the top in the same way the left case trims it from the left.
         plotAreas[0].setY(plotAreas[0].getY() + size.getHeight() + 8);
         plotAreas[0].setHeight(plotAreas[0].getHeight() - (size.getHeight() + 8));
         if (plotAreas[0].getY() - 8 - owner.defaultRect.getY() > 0) {
            Rect2 plot = owner.defaultRect;
            plot.setHeight(plot.getHeight() - (plotAreas[0].getY() - 8 - owner.defaultRect.getY()));
            owner.defaultRect.setY(plotAreas[0].getY() - 8);
         }
      } else {
         // An unrecognized position places the frame at 0,0 and reserves no plot space.
         y = 0.0F;
      }

      // Coordinates are truncated to whole pixels before being stored, and the returned point is
      // read back from the frame.
      session.getModel().frame.setX((int)x);
      session.getModel().frame.setY((int)y);
      session.getModel().frame.setSize(size);
      return new Point(session.getModel().frame.getX(), session.getModel().frame.getY());
   }

   // Same placement as placeLegend, measured against the model's own sheet view.
   static Point placeModelLegend(Canvas2 canvas, ViewSession session, Rect2[] plotAreas) {
      // Measured without overflow, so the overflow flag is not set on this first pass.
      IntSize size = computeLegendSize(canvas, session, false);
      // Height and width come from the model's sheet view rather than the session owner, and they
      // drive every position except custom.
      int height = session.getModel().getSheetView().getHeight();
      int width = session.getModel().getSheetView().getWidth();
      ImageChartBuilder owner = session.getOwner();
      int position = session.getPosition();
      float x = 0.0F;
      float y;
      if (position == 0) {
         x = (width - size.getWidth()) / 2.0F;
         y = height - 10 - size.getHeight();
         plotAreas[0].setHeight(plotAreas[0].getHeight() - (size.getHeight() + 8));
         owner.defaultRect.setHeight(plotAreas[0].getBottom() - owner.defaultRect.getY());
      } else if (position == 1) {
         x = width - 10 - size.getWidth();
         y = session.getModel().getSheetView().getSheetMenu().isVisible() ? (float)(session.getModel().getSheetView().getSheetMenu().getBox().frame.getHeight() + 10 + 8) : 10;
         plotAreas[0].setWidth(plotAreas[0].getWidth() - (size.getWidth() + 8));
         // Unlike placeLegend's corner case, this one also moves the plot's top down when the
         // legend is less than half the plot height.
         if (plotAreas[0].getHeight() > size.getHeight() * 2) {
            plotAreas[0].setY(plotAreas[0].getY() + size.getHeight() + 8);
            plotAreas[0].setHeight(plotAreas[0].getHeight() - (size.getHeight() + 8));
         }
      } else if (position == 2) {
         x = 10;
         y = (height - size.getHeight()) / 2.0F;
         plotAreas[0].setX(plotAreas[0].getX() + size.getWidth() + 8);
         plotAreas[0].setWidth(plotAreas[0].getWidth() - (size.getWidth() + 8));
         if (plotAreas[0].getX() - 8 - owner.defaultRect.getX() > 0) {
            Rect2 plot = owner.defaultRect;
            plot.setWidth(plot.getWidth() - (plotAreas[0].getX() - 8 - owner.defaultRect.getX()));
            owner.defaultRect.setX(plotAreas[0].getX() - 8);
         }
      } else if (position == 3) {
         // Converts the legend size into 1/4000 units of the owner size less 10 px, using integer
         // division. For example, a 200 px legend on an 810 px owner gives 200*4000/800 = 1000.
         int relativeWidth = size.getWidth() * 4000 / (session.getOwner().getWidth() - 10);
         int relativeHeight = size.getHeight() * 4000 / (session.getOwner().getHeight() - 10);
         // Only when the legend would run past the right edge is it remeasured with overflow
         // allowed. Then customX and customY are both clamped into 0..4000 minus the fitted size.
         // When the legend does not overrun, no clamping happens, not even for Y.
         if (session.getModel().getCustomX() + relativeWidth > 4000) {
            size = computeLegendSize(canvas, session, true);
            int fittedWidth = size.getWidth() * 4000 / (session.getOwner().getWidth() - 10);
            int fittedHeight = size.getHeight() * 4000 / (session.getOwner().getHeight() - 10);
            if (session.getModel().getCustomX() + fittedWidth > 4000) {
               session.getModel().setCustomX(4000 - fittedWidth);
            }

            if (session.getModel().getCustomX() < 0) {
               session.getModel().setCustomX(0);
            }

            if (session.getModel().getCustomY() + fittedHeight > 4000) {
               session.getModel().setCustomY(4000 - fittedHeight);
            }

            if (session.getModel().getCustomY() < 0) {
               session.getModel().setCustomY(0);
            }
         }

         // The frame is placed from the model's absolute position, not directly from the custom
         // units.
         float left = session.getModel().getAbsoluteX();
         float top = session.getModel().getAbsoluteY();
         int manualWidth = session.getModel().getManualWidth();
         // When the manual width is wider than the measured legend, the legend is centered inside
         // it; for example, manual width 300 and legend width 200 move it 50 px right.
         float centeredLeft = manualWidth > size.getWidth() ? left + (manualWidth - size.getWidth()) / 2.0F : left;
         session.getModel().frame.setX((int)centeredLeft);
         session.getModel().frame.setY((int)top);
         session.getModel().frame.setSize(size);
         return new Point(session.getModel().frame.getX(), session.getModel().frame.getY());
      } else if (position == 4) {
         x = width - 10 - size.getWidth();
         y = (height - size.getHeight()) / 2.0F;
         plotAreas[0].setWidth(plotAreas[0].getWidth() - (size.getWidth() + 8));
         owner.defaultRect.setWidth(plotAreas[0].getRight() - owner.defaultRect.getX());
      } else if (position == 5) {
         x = (width - size.getWidth()) / 2.0F;
         y = session.getModel().getSheetView().getSheetMenu().getBox().frame.getHeight() + 10 + 8;
         plotAreas[0].setY(plotAreas[0].getY() + size.getHeight() + 8);
         plotAreas[0].setHeight(plotAreas[0].getHeight() - (size.getHeight() + 8));
         if (plotAreas[0].getY() - 8 - owner.defaultRect.getY() > 0) {
            Rect2 plot = owner.defaultRect;
            plot.setHeight(plot.getHeight() - (plotAreas[0].getY() - 8 - owner.defaultRect.getY()));
            owner.defaultRect.setY(plotAreas[0].getY() - 8);
         }
      } else {
         y = 0.0F;
      }

      session.getModel().frame.setX((int)x);
      session.getModel().frame.setY((int)y);
      session.getModel().frame.setSize(size);
      return new Point(session.getModel().frame.getX(), session.getModel().frame.getY());
   }

   static IntSize computeLegendSize(Canvas2 canvas, ViewSession session, boolean allowOverflow) {
      // The key symbol size for one entry, which is added to each label width below.
      Size key = measureContent(canvas, session);
      boolean autoSize = session.getModel().isAutoSize();
      int contentHeight = 0;
      // With auto-size off, the fixed size is returned as-is. Only the column flag is decided
      // here: it is a column when fewer than two key-plus-label items fit across the fixed width.
      // For example, a 250 px width and a 100 px item give floor(2.5) = 2, so row layout is used.
      if (!autoSize) {
         IntSize fixedSize = session.getModel().getFixedSize();
         Size text = measureTotal(canvas, session, new Size(session.getModel().getSheetView().getWidth(), session.getModel().getSheetView().getHeight()));
         int itemWidth = MathUtil2.ceil(key.getWidth() + text.getWidth());
         if (MathUtil2.floor((float)fixedSize.getWidth() / itemWidth) >= 2) {
            session.setColumnLayout(false);
         } else {
            session.setColumnLayout(true);
         }

         return fixedSize;
      }

      // Custom position: the overflow flag is set only when allowOverflow is true, the row is
      // wider than the manual width, and the manual width is under one and a half items. This
      // method never clears the flag.
      if (session.getPosition() == 3) {
         int maxHeight = session.getModel().getSheetView().getZoomModel().getHeight() - 20;
         int maxTextWidth = MathUtil2.floor(session.getModel().getSheetView().getWidth() / 3 - session.computeMinSpacing() - key.getWidth());
         Size limit = new Size(maxTextWidth, maxHeight);
         Size text = measureTotal(canvas, session, limit);
         int itemWidth = MathUtil2.ceil(session.computeMinSpacing() + key.getWidth() + text.getWidth());
         int manualWidth = session.getModel().getManualWidth();
         Size total = measureEntries(canvas, session, limit);
         int rowWidth = MathUtil2.ceil(key.getWidth() * session.getBottomLayer().getVisibleCount() + total.getWidth());
         if (allowOverflow && rowWidth > manualWidth && manualWidth < itemWidth * 3 / 2) {
            session.setOverflow(true);
         }
      }

      int spacing = session.computeMinSpacing();
      int entryPadding = session.computeMinPadding();
      session.getModel().getSheetView().getChildViews();
      int count = session.getBottomLayer().getVisibleCount();
      int height;
      int width;
      // Column layout is used for corner, left, right and vertical custom legends. The height is
      // capped at the zoom height minus 20 and the width at a third of the sheet width, and the
      // measured content replaces a cap only when it is smaller.
      if (session.getPosition() != 5 && session.getPosition() != 0 && (session.getPosition() != 3 || session.isVertical())) {
         session.setColumnLayout(true);
         height = session.getModel().getSheetView().getZoomModel().getHeight() - 20;
         width = session.getModel().getSheetView().getWidth() / 3;
         int maxTextWidth = MathUtil2.floor(width - spacing - key.getWidth());
         Size text = measureTotal(canvas, session, new Size(maxTextWidth, height));
         float spacingF = spacing;
         int neededWidth = MathUtil2.ceil(key.getWidth() + spacingF + text.getWidth());
         // Each visible entry takes one text height plus padding, and spacing is added once; for
         // example, spacing 4, three entries, text height 14 and padding 2 give 4 + 3*16 = 52.
         contentHeight = MathUtil2.ceil(spacingF + count * (text.getHeight() + entryPadding));
         if (neededWidth <= width) {
            width = neededWidth;
         }

         if (contentHeight <= height) {
            height = contentHeight;
         }
      } else {
         // Top, bottom and horizontal custom legends may use at most the sheet width minus 20 and
         // half the zoom height minus 10.
         Size limit = new Size(session.getModel().getSheetView().getWidth() - 20, session.getModel().getSheetView().getZoomModel().getHeight() / 2 - 10);
         Size text = measureTotal(canvas, session, limit);
         int itemWidth = MathUtil2.ceil(key.getWidth() + text.getWidth());
         int available = MathUtil2.round(limit.getWidth()) - spacing;
         // Integer division gives the number of whole items per row, raised to at least 1 so the
         // grid math below never divides by zero rows.
         int perRow = available / itemWidth;
         if (perRow == 0) {
            perRow = 1;
         }

         Size total = measureEntries(canvas, session, limit);
         float keyWidth = key.getWidth();
         float countF = count;
         int rowWidth = MathUtil2.ceil(keyWidth * countF + total.getWidth());
         // When every label fits in one row, the height is the tallest label plus spacing on both
         // sides.
         if (rowWidth <= available) {
            session.setColumnLayout(false);
            contentHeight = MathUtil2.ceil(total.getHeight() + spacing * 2);
            width = rowWidth + spacing + entryPadding;
         } else {
            // With only one item per row the column flag is left as it was set before this call.
            if (perRow > 1) {
               session.setColumnLayout(false);
            }

            width = itemWidth * perRow + spacing + entryPadding;
            float perRowF = perRow;
            // For example, 7 entries at 3 per row make ceil(7/3) = 3 rows, each the rounded-up
            // text height plus padding.
            int rowsHeight = MathUtil2.ceil(countF / perRowF) * (MathUtil2.ceil(text.getHeight()) + entryPadding);
            int margins = spacing * 2;
            int fullHeight = rowsHeight + margins;
            int maxHeight = session.getModel().getSheetView().getZoomModel().getHeight() / 2 - 10;
            if (fullHeight > maxHeight) {
               // contentHeight still holds 0 here. Each update computes the height for the current
               // shown count and then adds one row of entries, so the loop stops one row past
               // maxHeight. For example, with maxHeight 60, rows of 20, margins 8, 3 per row and
               // 20 entries, the heights go 8, 28, 48, 68. Because 68 > 60 and entries remain, one
               // row is removed, leaving 48.
               int shown = 0;
               // grow row by row until the height limit is passed
               for (; contentHeight <= maxHeight && shown <= count; contentHeight = MathUtil2.ceil(shown / perRowF) * (MathUtil2.ceil(text.getHeight()) + entryPadding) + margins, shown += perRow) {
               }

               // If the loop ran past count, meaning every entry fitted, no adjustment is made. A
               // result that exactly equals maxHeight is also kept.
               if (shown < count && contentHeight != maxHeight) {
                  if (contentHeight > maxHeight) {
                     contentHeight -= MathUtil2.ceil(text.getHeight()) + entryPadding;
                  } else {
                     contentHeight = fullHeight;
                  }
               }
            } else {
               contentHeight = fullHeight;
            }
         }

         // A final cap of the zoom height minus 20 applies in every row or grid case.
         if (contentHeight > session.getModel().getSheetView().getZoomModel().getHeight() - 20) {
            contentHeight = session.getModel().getSheetView().getZoomModel().getHeight() - 20;
         }

         height = contentHeight;
      }

      return new IntSize(width, height);
   }

   /**
    * True only when the sheet has exactly one child view, its type is one of the 50 listed codes,
    * and its points either vary in color or carry styles that differ from one another.
    */
   static boolean isSimpleChart(ImageChartBuilder view) {
      if (view.getChildViews().getCount() != 1) {
         return false;
      } else {
         DataPoint node = view.getChildViews().getNode(0);
         int[] types = new int[]{14, 16, 17, 20, 18, 19, 15, 6, 8, 11, 9, 7, 37, 39, 42, 43, 38, 41, 40, 60, 61, 62, 63, 64, 57, 59, 58, 12, 13, 28, 30, 31, 33, 32, 34, 29, 21, 23, 22, 24, 26, 25, 27, 50, 52, 53, 55, 54, 56, 51};

         int index;
         // Linear search; an index that reaches 50, the table length, means the type was not
         // found.
         for(index = 0; index < 50 && node.getType() != types[index]; ++index) {
         }

         if (index == 50) {
            return false;
         } else {
            BaseStream styles = node.getPointStyles();
            node.getType();
            if (node.hasVariedColors()) {
               return true;
            } else {
               // A node with no point styles is never simple unless it varies colors.
               return styles.getCount() > 0 && !allSameStyle(styles);
            }
         }
      }
   }

   /**
    * Compares every style with style 0 by fill, outline and marker. A list with zero or one style
    * counts as all the same.
    */
   private static boolean allSameStyle(BaseStream styles) {
      for(int index = 1; index < styles.getCount(); ++index) {
         if (!styles.getStyle(0).getFill().isEquivalentTo(styles.getStyle(index).getFill()) || !styles.getStyle(0).getOutline().sameAs(styles.getStyle(index).getOutline()) || !styles.getStyle(0).getMarker().sameAs(styles.getStyle(index).getMarker())) {
            return false;
         }
      }

      return true;
   }

   static Size measureLabel(Canvas2 canvas, ViewSession session) {
      // The largest label width and the largest label height are taken separately, so they may
      // come from different labels.
      Size maxLabel = maxSize(canvas, session);
      boolean wide = needsExtraSpace(session.getModel().getSheetView().getChildViews());
      // A zero width means there are no child views or all names measure empty. The key then falls
      // back to computeLevel wide, or 28 px when extra space is needed, and computeIndent high.
      if (maxLabel.getWidth() == 0.0F) {
         return wide ? new Size(28.0F, session.computeIndent()) : new Size(session.computeLevel(), session.computeIndent());
      } else if (maxLabel.getWidth() != 0.0F) {
         // Only the label height is used: the key is widthFactor of it, so 20 px gives 8 px, or
         // one and a half times the height (30 px) when extra space is needed.
         float width = maxLabel.getHeight() * widthFactor;
         float height = maxLabel.getHeight();
         if (wide) {
            width = 3.0F * height / 2.0F;
         }

         return new Size(width, height);
      } else {
         IntSize sample = CanvasTextMetrics.measureCharSize(canvas, "This is a girl", session.getModel().getFont());
         float width = sample.getHeight() * widthFactor;
         float height = sample.getHeight();
         if (wide) {
            width = 3.0F * height / 2.0F;
         }

         return new Size(width, height);
      }
   }

   /**
    * Extra space is needed when the list has owner nodes, or when any node has a visible outline,
    * a type that isLabelable rejects, and no box key.
    */
   private static boolean needsExtraSpace(DataPointList nodes) {
      if (nodes.hasOwnerNodes()) {
         return true;
      } else {
         for(int index = 0; index < nodes.getCount(); ++index) {
            DataPoint node = nodes.getNode(index);
            if (node.getOutline().isVisible() && !isLabelable(node.getType()) && !node.usesBoxKey()) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * False for the 13 listed type codes and true for every other code; callers draw true types as
    * a filled square key.
    */
   private static boolean isLabelable(int type) {
      return type != 37 && type != 40 && type != 41 && type != 42 && type != 38 && type != 39 && type != 60 && type != 63 && type != 64 && type != 61 && type != 62 && type != 57 && type != 12;
   }

   /**
    * Code 58 also passes isLabelable, so drawNode and drawItem take their square-key branch for it
    * before this test is reached.
    */
   static boolean isMarkerShape(int type) {
      return type == 40 || type == 41 || type == 42 || type == 60 || type == 63 || type == 61 || type == 58 || type == 12;
   }

   static void drawNode(Canvas2 canvas, Rect3 bounds, DataPoint node) {
      int type = node.getType();
      if (isLabelable(type)) {
         float side = bounds.getWidth();
         // The square's side equals the bounds width, and it is centered vertically on the bounds'
         // middle line, then snapped by snapRect.
         Rect3 box = MathUtil2.snapRect(new Rect3(bounds.getX(), bounds.getY() + bounds.getHeight() / 2.0F - side / 2.0F, side, side));
         ImageDraw.paint(canvas, box, node.getFill());
         ShapeDraw.drawBounds(canvas, box, node.getOutline());
      } else {
         // The line runs across the full bounds width at mid-height, drawn with the node's
         // outline.
         if (node.getOutline().isVisible()) {
            ShapeDraw.drawFill(canvas, bounds.getX(), bounds.getY() + bounds.getHeight() / 2.0F, bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight() / 2.0F, node.getOutline());
         }

         if (isMarkerShape(type)) {
            float centerX = bounds.getX() + bounds.getWidth() / 2.0F;
            float centerY = bounds.getY() + bounds.getHeight() / 2.0F;
            float markerSize;
            // A zero marker size defaults to widthFactor of the key height. Otherwise the size is
            // converted to points (size*72/dpi) and kept if it fits under that default. A larger
            // size is rescaled so that at most twice the default is drawn. For example, a 20 px
            // key, dpi 96 and a ratio of at least 1 give (int)(8*2*96/72 + 0.5) = 21.
            if (node.getMarker().getSize() == 0) {
               markerSize = bounds.getHeight() * widthFactor;
            } else {
               int extent = (int)(node.getMarker().getSize() * 72 / canvas.getDpi());
               int size;
               if (extent <= bounds.getHeight() * widthFactor) {
                  size = node.getMarker().getSize();
               } else {
                  float ratio = extent / SymbolSpec.MAX_SIZE;
                  float scale = ratio > 1.0F ? 1.0F : ratio;
                  size = (int)(bounds.getHeight() * widthFactor * (scale + 1.0F) * canvas.getDpi() / 72.0F + 0.5);
               }

               markerSize = size;
            }

            // The computed size is written back into the node's own marker, so the model changes
            // as a side effect of drawing.
            node.getMarker().setSize((int)markerSize);
            drawMarker(canvas, centerX, centerY, node.getMarker(), node.getMarker().getSize(), true);
         }
      }

   }

   static void drawItem(Canvas2 canvas, Rect3 bounds, DataPoint node, int index) {
      int type = node.getType();
      // Selects the node's current series before the style lookup, so the per-index style below
      // belongs to that series.
      node.select(node.getSeriesIndex());
      PointStyle style = node.getPointStyles().getStyle(index);
      // A missing per-point style falls back to the node's default style.
      if (style == null) {
         style = node.getDefaultStyle();
      }

      if (node.usesBoxKey()) {
         // The box side comes from the builder's drag handler, not from the bounds. The fill and
         // stroke resources are disposed in finally blocks even if painting throws.
         float side = node.getBuilder().getDragHandler().computeLevel();
         Rect3 box = new Rect3(bounds.getX(), bounds.getY() + (bounds.getHeight() - side) / 2.0F, side, side);
         ImageResource fill = ImageDraw.createPaint(style.getFill(), box);

         try {
            canvas.fillArea(fill, box);
         } finally {
            if (fill != null) {
               fill.dispose();
            }

         }

         FillStyle stroke = ShapeDraw.createStyle(style.getOutline());

         try {
            canvas.strokeArea(stroke, box);
         } finally {
            if (stroke != null) {
               stroke.dispose();
            }

         }
      } else {
         if (isLabelable(type)) {
            float side = bounds.getWidth();
            Rect3 box = MathUtil2.snapRect(new Rect3(bounds.getX(), bounds.getY() + bounds.getHeight() / 2.0F - side / 2.0F, side, side));
            ImageDraw.paint(canvas, box, style.getFill());
            ShapeDraw.drawBounds(canvas, box, style.getOutline());
            return;
         }

         // The line uses the node's outline visibility but the per-point style's outline, and it
         // is skipped for types 12 and 13.
         if (node.getOutline().isVisible() && node.getType() != 12 && node.getType() != 13) {
            ShapeDraw.drawFill(canvas, bounds.getX(), bounds.getY() + bounds.getHeight() / 2.0F, bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight() / 2.0F, style.getOutline());
         }

         if (isMarkerShape(type)) {
            float centerX = bounds.getX() + bounds.getWidth() / 2.0F;
            float centerY = bounds.getY() + bounds.getHeight() / 2.0F;
            float markerSize;
            // Same sizing rule as drawNode, but the result is passed straight to drawMarker with
            // the style's marker and is not stored on the node.
            if (node.getMarker().getSize() == 0) {
               markerSize = bounds.getHeight() * widthFactor;
            } else {
               int extent = (int)(node.getMarker().getSize() * 72 / canvas.getDpi());
               int size;
               if (extent <= bounds.getHeight() * widthFactor) {
                  size = node.getMarker().getSize();
               } else {
                  float ratio = extent / SymbolSpec.MAX_SIZE;
                  float scale = ratio > 1.0F ? 1.0F : ratio;
                  size = (int)(bounds.getHeight() * widthFactor * (scale + 1.0F) * canvas.getDpi() / 72.0F + 0.5);
               }

               markerSize = size;
            }

            drawMarker(canvas, centerX, centerY, style.getMarker(), markerSize, true);
         }
      }

   }

   static void drawLabels(Canvas2 canvas, ViewSession session, DataPoint node) {
      // Refreshes the model and applies the rescaler before any measuring, so contentBounds and
      // fonts are current.
      session.getModel().refresh();
      SeriesList entries = session.getBottomLayer();
      int count = session.getBottomLayer().getVisibleCount();
      ImageChartBuilder owner = session.getOwner();
      Rescaler.apply(canvas, session.getModel());
      float textLimitHeight = owner.getHeight() / 3.0F;
      Size key = measureContent(canvas, session);
      int spacing = session.computeMinSpacing();
      int entryPadding = session.computeMinPadding();
      float minGap = session.computeShift();
      float gap = session.computeOffset();
      int areaWidth = session.getModel().contentBounds.getWidth();
      int areaHeight = session.getModel().contentBounds.getHeight();
      Size text = Size.zero();
      Size textLimit = Size.zero();
      // The summed single-row width of the unselected entries, measured against the owner size.
      Size total = measureEntries(canvas, session, new Size(owner.getWidth(), owner.getHeight()));
      float keyWidth = key.getWidth();
      float countF = count;
      int rowWidth = (int)(keyWidth * countF + total.getWidth());
      int available = areaWidth - spacing;
      int perRow = 1;
      float rowGap;
      int rowLines;
      int itemWidth;
      float columnGap;
      int singleRow;
      // Single row: the spare width is shared equally among the entries. For example, 300
      // available, a 240 row and 3 entries give a column gap of 20. The row gap is the area height
      // less the indent.
      if (rowWidth <= available) {
         columnGap = (available - rowWidth) / countF;
         rowGap = (float)(areaHeight - session.computeIndent() * 1) / 1;
         perRow = count;
         rowLines = 1;
         itemWidth = 0;
         singleRow = 1;
      } else {
         int innerWidth = session.getModel().contentBounds.getWidth() - spacing;
         // Grid: every label wraps within the inner width less the key and within a third of the
         // owner height. The widest wrapped label fixes the cell width.
         int textWidth = innerWidth - (int)key.getWidth();
         textLimit = new Size(textWidth, textLimitHeight);
         text = measureTotal(canvas, session, textLimit);
         itemWidth = (int)(key.getWidth() + text.getWidth());
         if (itemWidth != 0) {
            perRow = MathUtil2.floor((float)innerWidth / itemWidth);
         }

         if (perRow < 1) {
            perRow = 1;
         }

         int rows = MathUtil2.ceil(countF / perRow);
         // Balances the rows when there are more columns than rows. For example, 7 entries at 6
         // per row make 2 rows, so ceil(7/2) = 4 per row gives rows of 4 and 3.
         if (rows > 1 && perRow > rows) {
            int balanced = (int)Math.ceil(countF / rows);
            if (balanced < perRow) {
               perRow = balanced;
            }
         }

         // Spare width per column; it can come out negative and is clamped to 0 below.
         columnGap = (float)(innerWidth - itemWidth * perRow) / perRow;
         float heightF = areaHeight;
         float textHeight = text.getHeight();
         float rowsF = rows;
         // The number of lines in the tallest wrapped label, measured in model line heights.
         rowLines = MathUtil2.ceil(text.getHeight() / session.getModel().getLineHeight());
         rowGap = (heightF - textHeight * rowsF) / rowsF;
         singleRow = 0;
      }

      if (columnGap < 0.0F) {
         columnGap = 0.0F;
      }

      // Multi-line labels keep the computeOffset gap unless the row gap is at least as large.
      // Single-line labels use the row gap but never less than computeShift.
      if (rowLines > 1) {
         if (!(rowGap < gap)) {
            gap = rowGap;
         }
      } else if (rowGap < minGap) {
         gap = minGap;
      } else {
         gap = rowGap;
      }

      float left = session.getModel().contentBounds.getX();
      float top = session.getModel().contentBounds.getY();
      float halfGap = columnGap / 2.0F;
      // The first row starts half a gap below the top. abs is used because the row gap can be
      // negative when the rows overfill the area.
      float y = top + Math.abs(gap) / 2.0F;
      // The canvas state is saved, then reset and clipped to contentBounds; the state is restored
      // after the loop, so the clip does not leak to later drawing.
      GraphicsState state = canvas.saveState();
      canvas.reset();
      canvas.clipRect(session.getModel().contentBounds);
      PaintState paint = new PaintState(PaintState.genericDefault());
      float x = left + spacing + halfGap;

      // Iterates every entry; once the row start passes the area bottom, the remaining entries are
      // skipped.
      for(int index = 0; index < entries.getCount(); ++index) {
         CachedPaintSource entry = entries.getEntry(index);
         if (y > session.getModel().contentBounds.getBottom()) {
            break;
         }

         drawItem(canvas, new Rect3(x, y, key.getWidth(), key.getHeight()), node, index);
         String label = entry.getLabel();
         float paddingF = entryPadding;
         Point origin = new Point(x + key.getWidth() + paddingF, y);
         if (singleRow != 0) {
            // Single row: each entry advances by its key, its measured label width, two paddings
            // and the column gap.
            canvas.drawString(label, entry.getScaledBounds(), new ColorFill(entry.getSource()), origin.getX(), origin.getY(), paint);
            IntSize areaSize = session.getModel().contentBounds.getSize();
            // Raises the measuring height to at least one line plus 1 px, so a very short area
            // still measures the label on one line.
            if (areaSize.getHeight() < session.getModel().getLineHeight()) {
               areaSize.setHeight(MathUtil2.round(session.getModel().getLineHeight() + 1.0F));
            }

            Size labelSize = MathUtil2.measureText(canvas, owner.isPrinting, label, session.getModel().getFont(), new Size(areaSize.getWidth(), areaSize.getHeight()));
            float next = x + (key.getWidth() + labelSize.getWidth() + entryPadding * 2);
            // In color-scheme mode 2, fonts of 8 or smaller get the same length-based extra width
            // that measureEntries adds, so the advance matches the measured row.
            if (owner.getColorScheme().getMode() == 2 && entry.getScaledBounds().getSize() <= 8.0F) {
               if (entry.getScaledBounds().getSize() <= 6.0F) {
                  next += (float)label.length() / 5.0F * paddingF;
               } else if (entry.getScaledBounds().getSize() <= 8.0F) {
                  next += (float)label.length() / 10.0F * paddingF;
               }
            }

            x = next + columnGap;
         } else {
            // Grid: each label is drawn inside a box the size of the wrap limit. After every
            // perRow entries, x returns to the left margin and y drops one text height plus the
            // gap.
            float boxWidth = MathUtil2.ceil(textLimit.getWidth());
            float boxHeight = MathUtil2.ceil(textLimit.getHeight());
            Rect3 box = new Rect3(origin.getX(), origin.getY(), boxWidth, boxHeight);
            canvas.drawStringInBox(label, entry.getScaledBounds(), new ColorFill(entry.getSource()), box, paint);
            x = x + itemWidth + columnGap;
            if ((index + 1) % perRow == 0) {
               x = session.getModel().contentBounds.getX() + spacing + halfGap;
               y = y + text.getHeight() + gap;
            }
         }
      }

      canvas.restoreState(state);
   }

   static void drawMarker(Canvas2 canvas, float x, float y, SymbolSpec marker, float size, boolean inLegend) {
      // Shape 1 draws nothing. Otherwise a fill and a stroke are created, plus a second fill from
      // the outline color used only by the bar shapes; nested finally blocks dispose all three.
      if (marker.getShape() != 1) {
         ImageResource fill = new ColorFill(marker.getFill().getTime());

         try {
            FillStyle stroke = new FillStyle(marker.getOutline().getColor());

            try {
               ImageResource outlineFill = new ColorFill(marker.getOutline().getColor());

               try {
                  switch(marker.getShape()) {
                  // A diamond through four points at half of size minus 1 from the center; for
                  // example, size 9 gives points 4 px out.
                  case 2: {
                     Point[] points = new Point[4];
                     MathUtil2.initPoints(points);
                     float half = (size - 1.0F) / 2.0F;
                     points[0].setX(x - half);
                     points[0].setY(y);
                     points[1].setX(x);
                     points[1].setY(y - half);
                     points[2].setX(x + half);
                     points[2].setY(y);
                     points[3].setX(x);
                     points[3].setY(y + half);
                     canvas.fillPolygon(fill, points);
                     canvas.drawPolygon(stroke, points);
                     break;
                  }
                  // A filled and outlined square with side size minus 2, centered on x,y.
                  case 3: {
                     float side = size - 2.0F;
                     float half = side / 2.0F;
                     float left = x - half;
                     float top = y - half;
                     canvas.fillRect(fill, left, top, side, side);
                     canvas.drawRect(stroke, left, top, side, side);
                     break;
                  }
                  // A triangle pointing up: two bottom corners at y plus half and the apex at y
                  // minus half.
                  case 4: {
                     Point[] points = new Point[3];
                     MathUtil2.initPoints(points);
                     float half = (size - 1.0F) / 2.0F;
                     points[0].setX(x - half);
                     float bottom = y + half;
                     points[0].setY(bottom);
                     points[1].setX(x);
                     points[1].setY(y - half);
                     points[2].setX(half + x);
                     points[2].setY(bottom);
                     canvas.fillPolygon(fill, points);
                     canvas.drawPolygon(stroke, points);
                     break;
                  }
                  // A full-size filled square, crossed by two diagonals inset 2 px from each
                  // corner.
                  case 5: {
                     float half = size / 2.0F;
                     float left = x - half;
                     float top = y - half;
                     canvas.fillRect(fill, left, top, size, size);
                     float x1 = left + 2.0F;
                     float y1 = top + 2.0F;
                     float x2 = left + size - 2.0F;
                     float y2 = top + size - 2.0F;
                     canvas.drawLine(stroke, x1, y1, x2, y2);
                     canvas.drawLine(stroke, x1, y2, x2, y1);
                     break;
                  }
                  // A square with side size minus 2, drawn with both diagonals and a vertical
                  // center line.
                  case 6: {
                     float side = size - 2.0F;
                     float half = side / 2.0F;
                     float left = x - half;
                     float top = y - half;
                     canvas.fillRect(fill, left, top, side, side);
                     float right = left + side;
                     float bottom = side + top;
                     canvas.drawLine(stroke, left, top, right, bottom);
                     canvas.drawLine(stroke, left, bottom, right, top);
                     float middle = left + half;
                     canvas.drawLine(stroke, middle, top, middle, bottom);
                     break;
                  }
                  case 7: {
                     // A circle; inside a legend and above 4 px the diameter is size minus 2,
                     // otherwise size minus 1.
                     float side = inLegend && !(size <= 4.0F) ? size - 2.0F : size - 1.0F;
                     float half = side / 2.0F;
                     float left = x - half;
                     float top = y - half;
                     canvas.fillOval(fill, left, top, side, side);
                     canvas.drawOval(stroke, left, top, side, side);
                     break;
                  }
                  // A square with side size minus 2, crossed by a horizontal and a vertical center
                  // line.
                  case 8: {
                     float side = size - 2.0F;
                     float half = side / 2.0F;
                     float left = x - half;
                     float top = y - half;
                     canvas.fillRect(fill, left, top, side, side);
                     float middleY = top + half;
                     canvas.drawLine(stroke, left, middleY, left + side, middleY);
                     float middleX = left + half;
                     canvas.drawLine(stroke, middleX, top, middleX, top + side);
                     break;
                  }
                  case 9: {
                     // A bar drawn from x to the right in the outline color. Its width is
                     // ceil(size)/2 + 1, truncated, and its height is size/5 rounded down to an
                     // even number, with a floor of 2. For example, size 23 gives width 12 and
                     // height 4.
                     float width = (int)(Math.ceil(size) / 2.0 + 1.0);
                     float height = (int)(size / 5.0F) / 2 * 2;
                     if (height < 2.0F) {
                        height = 2.0F;
                     }

                     canvas.fillRect(outlineFill, x, y - height / 2.0F, width, height);
                     break;
                  }
                  case 10: {
                     // Twice the case 9 width, centered on x; size 12 gives width 14 and height 2.
                     float width = (int)(Math.ceil(size) / 2.0 + 1.0) * 2.0F;
                     float height = (int)(size / 5.0F) / 2 * 2;
                     if (height < 2.0F) {
                        height = 2.0F;
                     }

                     canvas.fillRect(outlineFill, x - width / 2.0F, y - height / 2.0F, width, height);
                     break;
                  }
                  case 11:
                     // The picture is drawn at its natural image size, centered on x,y, and only
                     // when image data is present; the size argument is ignored.
                     if (marker.getFill().hasPicture() && marker.getFill().getPicture().getImageSource() != null && marker.getFill().getPicture().getImageSource().getData() != null) {
                        IntSize pictureSize = marker.getFill().getPicture().getImageSize();
                        float left = x - pictureSize.getWidth() / 2.0F;
                        float top = y - pictureSize.getHeight() / 2.0F;
                        Rect3 box = new Rect3(left, top, pictureSize.getWidth(), pictureSize.getHeight());
                        ImageDraw.paint(canvas, box, marker.getFill());
                        ShapeDraw.drawBounds(canvas, box, marker.getOutline());
                     }
                     break;
                  default:
                     break;
                  }
               } finally {
                  outlineFill.dispose();
               }
            } finally {
               stroke.dispose();
            }
         } finally {
            fill.dispose();
         }

      }
   }

   static void drawEntries(Canvas2 canvas, ViewSession session, boolean filterHidden, boolean reverse, DataPoint node) {
      // Works like drawLabels but draws a background and border, takes its entries from
      // collectEntries, and draws keys through drawLegendEntry.
      session.getModel().refresh();
      Rect2 area = new Rect2(session.getModel().contentBounds.getX(), session.getModel().contentBounds.getY(), session.getModel().contentBounds.getWidth(), session.getModel().contentBounds.getHeight());
      // An auto-sized legend with neither dimension fixed is centered inside a larger manual size;
      // for example, manual width 300 and content width 260 shift the area 20 px right.
      if (!session.getModel().isFixedWidth() && !session.getModel().isFixedHeight() && session.getModel().isAutoSize()) {
         int manualWidth = session.getModel().getManualWidth();
         if (manualWidth > session.getModel().contentBounds.getWidth()) {
            area.setX(area.getX() + (manualWidth - session.getModel().contentBounds.getWidth()) / 2);
         }

         int manualHeight = session.getModel().getManualHeight();
         if (manualHeight > session.getModel().contentBounds.getHeight()) {
            area.setY(area.getY() + (manualHeight - session.getModel().contentBounds.getHeight()) / 2);
         }
      }

      // The entry count doubles as the per-row count for the single-row case.
      ArrayList entries = session.getBottomLayer().collectEntries(session.isVisible(), filterHidden, reverse);
      int perRow = entries.size();
      ImageChartBuilder owner = session.getOwner();
      // The background and border are drawn only when the legend is not transparent, and the paint
      // is disposed even if filling throws.
      if (!session.getModel().isTransparent()) {
         ImageResource background = ImageDraw.createPaint(session.getModel().getFill(), new Rect3(area.getX(), area.getY(), area.getWidth(), area.getHeight()));

         try {
            canvas.fillBounds(background, area);
         } finally {
            if (background != null) {
               background.dispose();
            }

         }

         if (session.getModel().getBorder().isDrawn()) {
            ShapeDraw.drawRect(canvas, area, session.getModel().getBorder());
         }
      }

      float textLimitHeight = owner.getHeight() / 3.0F;
      Size key = measureContent(canvas, session);
      int spacing = session.computeMinSpacing();
      int entryPadding = session.computeMinPadding();
      float minGap = session.computeShift();
      float gap = session.computeOffset();
      int areaWidth = area.getWidth();
      int areaHeight = area.getHeight();
      Size text = Size.zero();
      Size textLimit = Size.zero();
      Size total = measureEntries(canvas, session, new Size(owner.getWidth(), owner.getHeight()));
      float keyWidth = key.getWidth();
      float entryCount = perRow;
      int rowWidth = (int)(keyWidth * entryCount + total.getWidth());
      int available = areaWidth - spacing;
      float rowGap;
      int rowLines;
      int itemWidth;
      float columnGap;
      int singleRow;
      if (rowWidth <= available) {
         columnGap = (available - rowWidth) / entryCount;
         rowGap = (float)(areaHeight - session.computeIndent() * 1) / 1;
         rowLines = 1;
         itemWidth = 0;
         singleRow = 1;
      } else {
         int innerWidth = area.getWidth() - spacing;
         int textWidth = innerWidth - (int)key.getWidth();
         textLimit = new Size(textWidth, textLimitHeight);
         text = measureTotal(canvas, session, textLimit);
         itemWidth = (int)(key.getWidth() + text.getWidth());
         // A zero item width forces one entry per row, which also keeps the division below from
         // being by zero.
         if (itemWidth == 0) {
            perRow = 1;
         } else {
            perRow = MathUtil2.floor((float)innerWidth / itemWidth);
         }

         if (perRow < 1) {
            perRow = 1;
         }

         int rows = MathUtil2.ceil(entryCount / perRow);
         if (rows > 1 && perRow > rows) {
            int balanced = (int)Math.ceil(entryCount / rows);
            if (balanced < perRow) {
               perRow = balanced;
            }
         }

         columnGap = (float)(innerWidth - itemWidth * perRow) / perRow;
         float heightF = areaHeight;
         float textHeight = text.getHeight();
         float rowsF = rows;
         rowLines = MathUtil2.ceil(text.getHeight() / session.getModel().getLineHeight());
         rowGap = (heightF - textHeight * rowsF) / rowsF;
         singleRow = 0;
      }

      if (columnGap < 0.0F) {
         columnGap = 0.0F;
      }

      if (rowLines > 1) {
         if (!(rowGap < gap)) {
            gap = rowGap;
         }
      } else if (rowGap < minGap) {
         gap = minGap;
      } else {
         gap = rowGap;
      }

      float left = area.getX();
      float top = area.getY();
      float halfGap = columnGap / 2.0F;
      float y = top + Math.abs(gap) / 2.0F;
      GraphicsState state = canvas.saveState();
      canvas.reset();
      canvas.clipRect(area);
      PaintState paint = new PaintState(PaintState.genericDefault());
      float x = left + spacing + halfGap;

      for(int index = 0; index < entries.size(); ++index) {
         CachedPaintSource entry = (CachedPaintSource)entries.get(index);
         if (y > area.getBottom()) {
            break;
         }

         drawLegendEntry(canvas, session, new Rect3(x, y, key.getWidth(), key.getHeight()), entry);
         String label = entry.getLabel();
         float paddingF = entryPadding;
         Point origin = new Point(x + key.getWidth() + paddingF, y);
         // superscript and subscript text is moved to the baseline shifted by its offset
         if (entry.getEffects().isSuperscript() || entry.getEffects().isSubscript()) {
            DrawingFont baseFont = entry.getBounds();
            float baseSize = (float)Math.ceil(baseFont.getSize() * canvas.getDpi() / 72f);
            float baseAscent = baseFont.getFamily().getAscent(baseFont.getStyle()) * baseSize / baseFont.getFamily().getUnitsPerEm(baseFont.getStyle());
            baseFont.getFamily().getDescent(baseFont.getStyle());
            baseFont.getFamily().getUnitsPerEm(baseFont.getStyle());
            float baseLineSpacing = baseFont.getFamily().getLineSpacing(baseFont.getStyle()) * baseSize / baseFont.getFamily().getUnitsPerEm(baseFont.getStyle());
            float baseline = origin.getY() - (baseLineSpacing - baseSize) / 2.0F + baseAscent;
            DrawingFont scaledFont = entry.getScaledBounds();
            float scaledSize = (float)Math.ceil(scaledFont.getSize() * canvas.getDpi() / 72f);
            scaledFont.getFamily().getDescent(scaledFont.getStyle());
            scaledFont.getFamily().getUnitsPerEm(scaledFont.getStyle());
            float scaledAscent = scaledSize * scaledFont.getFamily().getAscent(scaledFont.getStyle()) / scaledFont.getFamily().getUnitsPerEm(scaledFont.getStyle());
            scaledFont.getFamily().getLineSpacing(scaledFont.getStyle());
            scaledFont.getFamily().getUnitsPerEm(scaledFont.getStyle());
            origin.setY(baseline - scaledAscent - 1.0F - (float)(entry.getEffects().getShiftPercent() / 100.0 * baseSize));
         }

         if (singleRow != 0) {
            canvas.drawString(label, entry.getScaledBounds(), new ColorFill(entry.getSource()), origin.getX(), origin.getY(), paint);
            IntSize areaSize = area.getSize();
            if (areaSize.getHeight() < session.getModel().getLineHeight()) {
               areaSize.setHeight(MathUtil2.round(session.getModel().getLineHeight() + 1.0F));
            }

            Size labelSize = MathUtil2.measureText(canvas, owner.isPrinting, label, session.getModel().getFont(), new Size(areaSize.getWidth(), areaSize.getHeight()));
            float next = x + (key.getWidth() + labelSize.getWidth() + entryPadding * 2);
            if (owner.getColorScheme().getMode() == 2 && entry.getScaledBounds().getSize() <= 8.0F) {
               if (entry.getScaledBounds().getSize() <= 6.0F) {
                  next += (float)label.length() / 5.0F * paddingF;
               } else if (entry.getScaledBounds().getSize() <= 8.0F) {
                  next += (float)label.length() / 10.0F * paddingF;
               }
            }

            x = next + columnGap;
         } else {
            float boxWidth = MathUtil2.ceil(textLimit.getWidth());
            // The box height is the raw wrap-limit height, not rounded up as drawLabels does.
            float boxHeight = textLimit.getHeight();
            Rect3 box = new Rect3(origin.getX(), origin.getY(), boxWidth, boxHeight);
            canvas.drawStringInBox(label, entry.getScaledBounds(), new ColorFill(entry.getSource()), box, paint);
            x = x + itemWidth + columnGap;
            if ((index + 1) % perRow == 0) {
               x = area.getX() + spacing + halfGap;
               y = y + text.getHeight() + gap;
            }
         }
      }

      canvas.restoreState(state);
   }

   static void drawLegendEntry(Canvas2 canvas, ViewSession session, Rect3 bounds, CachedPaintSource entry) {
      // Kind 2 draws a mid-height line with the listener's outline. Kind 1 draws from its layer.
      // Any other kind draws no key.
      if (entry.getKind() == 2) {
         ShapeDraw.drawLine(canvas, new Point(bounds.getX(), bounds.getY() + bounds.getHeight() / 2.0F), new Point(bounds.getRight(), bounds.getY() + bounds.getHeight() / 2.0F), entry.getListener().getOutline());
      } else if (entry.getKind() == 1) {
         DataPoint layer = entry.getLayer();
         if (layer.usesBoxKey()) {
            // Box key: a square with side computeLevel, centered vertically in the bounds.
            float side = session.computeLevel();
            Rect3 box = new Rect3(bounds.getX(), bounds.getY() + (bounds.getHeight() - side) / 2.0F, side, side);
            ImageResource fill = ImageDraw.createPaint(layer.getFill(), box);

            try {
               canvas.fillArea(fill, box);
            } finally {
               if (fill != null) {
                  fill.dispose();
               }

            }

            FillStyle stroke = ShapeDraw.createStyle(layer.getOutline());

            try {
               canvas.strokeArea(stroke, box);
            } finally {
               if (stroke != null) {
                  stroke.dispose();
               }

            }
         } else if (layer.usesLineKey()) {
            if (layer.getOutline().isVisible()) {
               ShapeDraw.drawFill(canvas, bounds.getX(), bounds.getY() + bounds.getHeight() / 2.0F, bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight() / 2.0F, layer.getOutline());
            }

            // Line key: the marker uses the same size rule as drawNode, and the layer's marker is
            // left unchanged.
            if (layer.getMarker().getShape() != 1) {
               float centerX = bounds.getX() + bounds.getWidth() / 2.0F;
               float centerY = bounds.getY() + bounds.getHeight() / 2.0F;
               float markerSize;
               if (layer.getMarker().getSize() == 0) {
                  markerSize = bounds.getHeight() * widthFactor;
               } else {
                  int extent = (int)(layer.getMarker().getSize() * 72 / canvas.getDpi());
                  int size;
                  if (extent <= bounds.getHeight() * widthFactor) {
                     size = layer.getMarker().getSize();
                  } else {
                     float ratio = extent / SymbolSpec.MAX_SIZE;
                     float scale = ratio > 1.0F ? 1.0F : ratio;
                     size = (int)(bounds.getHeight() * widthFactor * (scale + 1.0F) * canvas.getDpi() / 72.0F + 0.5);
                  }

                  markerSize = size;
               }

               drawMarker(canvas, centerX, centerY, layer.getMarker(), markerSize, true);
            }
         } else {
            // Any other layer gets a rectangle of the full bounds width and computeLevel height,
            // centered vertically and snapped.
            float width = bounds.getWidth();
            float side = session.computeLevel();
            Rect3 box = MathUtil2.snapRect(new Rect3(bounds.getX(), bounds.getY() + bounds.getHeight() / 2.0F - side / 2.0F, width, side));
            ImageDraw.paint(canvas, box, layer.getFill());
            ShapeDraw.drawBounds(canvas, box, layer.getOutline());
         }
      }

   }

   static Size measureContent(Canvas2 canvas, ViewSession session) {
      // The key is a custom size when the layer asks for one; otherwise it is computeLevel wide
      // and one model line high.
      return session.getBottomLayer().isCustomKeySize() ? session.createRange() : new Size(session.computeLevel(), session.getModel().getLineHeight());
   }

   /**
    * Widest and tallest child view names, each tracked on its own; an empty list gives 0 by 0.
    */
   private static Size maxSize(Canvas2 canvas, ViewSession session) {
      DataPointList nodes = session.getModel().getSheetView().getChildViews();
      Size result = new Size(0.0F, 0.0F);

      for(int index = 0; index < nodes.getCount(); ++index) {
         Size size = canvas.measureString(nodes.getNode(index).getName(), session.getModel().getFont());
         if (result.getWidth() < size.getWidth()) {
            result.setWidth(size.getWidth());
         }

         if (result.getHeight() < size.getHeight()) {
            result.setHeight(size.getHeight());
         }
      }

      return result;
   }

   /**
    * Sums the widths of all unselected entries, each widened by two paddings, and keeps the
    * tallest height; this is the width of all entries laid out in one row.
    */
   static Size measureEntries(Canvas2 canvas, ViewSession session, Size limit) {
      ImageChartBuilder view = session.getModel().getSheetView();
      SeriesList entries = session.getBottomLayer();
      Size result = new Size(0.0F, 0.0F);
      int entryPadding = session.computeMinPadding();

      for(int index = 0; index < entries.getCount(); ++index) {
         String label = entries.getEntry(index).getLabel();
         if (!entries.getEntry(index).isSelected()) {
            Size size = MathUtil2.measureText(canvas, view.isPrinting, label, entries.getEntry(index).getScaledBounds(), limit);
            size.setWidth(size.getWidth() + (float)(entryPadding * 2));
            // Mode 2 adds width for small fonts by label length. At 6 or less it adds length/5
            // paddings, at 8 or less length/10, and at 10 or less length/25. For example, a
            // 10-character label at size 6 with padding 2 gains 4 px.
            if (view.getColorScheme().getMode() == 2) {
               float fontSize = entries.getEntry(index).getScaledBounds().getSize();
               if (fontSize <= 10.0F) {
                  if (entries.getEntry(index).getScaledBounds().getSize() <= 6.0F) {
                     size.setWidth(size.getWidth() + (float)label.length() / 5.0F * (float)entryPadding);
                  } else if (entries.getEntry(index).getScaledBounds().getSize() <= 8.0F) {
                     size.setWidth(size.getWidth() + (float)label.length() / 10.0F * (float)entryPadding);
                  } else if (entries.getEntry(index).getScaledBounds().getSize() <= 10.0F) {
                     size.setWidth(size.getWidth() + (float)label.length() / 25.0F * (float)entryPadding);
                  }
               }
            }

            result.setWidth(result.getWidth() + size.getWidth());
            if (result.getHeight() < size.getHeight()) {
               result.setHeight(size.getHeight());
            }
         }
      }

      return result;
   }

   /**
    * Same per-entry widths as measureEntries, but it keeps the widest single entry instead of the
    * sum, and reads printing and color mode from the owner.
    */
   static Size measureTotal(Canvas2 canvas, ViewSession session, Size limit) {
      ImageChartBuilder view = session.getOwner();
      SeriesList entries = session.getBottomLayer();
      Size result = new Size(0.0F, 0.0F);
      int entryPadding = session.computeMinPadding();

      for(int index = 0; index < entries.getCount(); ++index) {
         BaseAnnotation entry = entries.getEntry(index);
         if (!entry.isSelected()) {
            String label = entry.getLabel();
            Size size = MathUtil2.measureText(canvas, view.isPrinting, entry.getLabel(), entries.getEntry(index).getScaledBounds(), limit);
            size.setWidth(size.getWidth() + (float)(entryPadding * 2));
            if (view.getColorScheme().getMode() == 2) {
               float fontSize = entries.getEntry(index).getScaledBounds().getSize();
               if (fontSize <= 10.0F) {
                  if (entries.getEntry(index).getScaledBounds().getSize() <= 6.0F) {
                     size.setWidth(size.getWidth() + (float)label.length() / 5.0F * (float)entryPadding);
                  } else if (entries.getEntry(index).getScaledBounds().getSize() <= 8.0F) {
                     size.setWidth(size.getWidth() + (float)label.length() / 10.0F * (float)entryPadding);
                  } else if (entries.getEntry(index).getScaledBounds().getSize() <= 10.0F) {
                     size.setWidth(size.getWidth() + (float)label.length() / 25.0F * (float)entryPadding);
                  }
               }
            }

            if (result.getWidth() < size.getWidth()) {
               result.setWidth(size.getWidth());
            }

            if (result.getHeight() < size.getHeight()) {
               result.setHeight(size.getHeight());
            }
         }
      }

      return result;
   }

   static void adjustScroll(ViewSession session, Rect2 area) {
      IntSize size = session.getModel().frame.getSize();
      int height = area.getHeight();
      int width = area.getWidth();
      int position = session.getPosition();
      // Positions 0 and 5 are centered horizontally and positions 2 and 4 vertically, and only
      // when the area is larger than the frame. For example, an area at x 10 that is 500 wide,
      // with a 300 px frame, gives x 110. The inner switch always leaves through the labeled
      // break.
      positions:
      switch(position) {
      case 0:
      case 5:
         if (width > size.getWidth()) {
            session.getModel().frame.setX(area.getX() + (width - size.getWidth()) / 2);
         }
         break;
      case 1:
      case 3:
      default:
         break;
      case 2:
      case 4:
         switch(position) {
         case 2:
         case 4:
            if (height > size.getHeight()) {
               session.getModel().frame.setY(area.getY() + (height - size.getHeight()) / 2);
            }
         case 1:
         case 3:
         default:
            break positions;
         }
      }

   }

   /**
    * Owner-based counterpart of computeLegendSize. It adds 1 px to truncated widths, ignores entry
    * padding, and sets no layout flags.
    */
   static IntSize computeBoundsFor(Canvas2 canvas, ViewSession session, DataPoint node) {
      if (!session.getModel().isAutoSize()) {
         return session.getModel().getFixedSize();
      } else {
         int count = session.getBottomLayer().getVisibleCount();
         int spacing = session.computeMinSpacing();
         int height;
         int width;
         int contentHeight;
         if (session.getPosition() != 5 && session.getPosition() != 0 && (session.getPosition() != 3 || session.isVertical())) {
            height = session.getOwner().getZoomModel().getHeight() - 20;
            width = session.getOwner().getWidth() / 3;
            Size limit = new Size(width, height);
            Size key = measureContent(canvas, session);
            Size text = measureTotal(canvas, session, limit);
            int neededWidth = (int)(spacing + key.getWidth() + text.getWidth()) + 1;
            // Equals count text heights plus spacing on both sides.
            contentHeight = (int)(text.getHeight() + spacing * 2 + (count - 1) * text.getHeight());
            if (neededWidth <= width) {
               width = neededWidth;
            }

            if (contentHeight <= height) {
               height = contentHeight;
            }
         } else {
            Size limit = new Size(session.getOwner().getWidth() - 20, session.getOwner().getZoomModel().getHeight() / 2 - 10);
            Size key = measureContent(canvas, session);
            Size text = measureTotal(canvas, session, limit);
            int itemWidth = (int)(key.getWidth() + text.getWidth()) + 1;
            // Whole items per row are counted against the zoom model width, while labels are
            // measured against the owner width.
            int available = session.getOwner().getZoomModel().getWidth() - 20 - spacing;
            int perRow = available / itemWidth;
            if (perRow == 0) {
               perRow = 1;
            }

            Size total = measureEntries(canvas, session, limit);
            float keyWidth = key.getWidth();
            float countF = count;
            int rowWidth = (int)(keyWidth * countF + total.getWidth()) + 1;
            if (rowWidth <= available) {
               contentHeight = (int)total.getHeight() + spacing * 2;
               width = rowWidth + spacing;
            } else {
               width = itemWidth * perRow + spacing;
               float perRowF = perRow;
               // Every row is as tall as the tallest label from measureEntries; the loop below
               // trims the rows to the height limit the same way computeLegendSize does.
               int rowsHeight = MathUtil2.ceil(countF / perRowF) * (int)total.getHeight();
               int margins = spacing * 2;
               int fullHeight = rowsHeight + margins;
               int maxHeight = session.getOwner().getZoomModel().getHeight() / 2 - 10;
               if (fullHeight > maxHeight) {
                  contentHeight = 0;
                  int shown = 0;
                  // grow row by row until the height limit is passed
                  for (; contentHeight <= maxHeight && shown <= count; contentHeight = MathUtil2.ceil(shown / perRowF) * (int)total.getHeight() + margins, shown += perRow) {
                  }

                  if (shown < count && contentHeight != maxHeight) {
                     if (contentHeight > maxHeight) {
                        contentHeight -= (int)total.getHeight();
                     } else {
                        contentHeight = fullHeight;
                     }
                  }
               } else {
                  contentHeight = fullHeight;
               }
            }

            if (contentHeight > session.getOwner().getZoomModel().getHeight() - 20) {
               contentHeight = session.getOwner().getZoomModel().getHeight() - 20;
            }

            height = contentHeight;
         }

         return new IntSize(width, height);
      }
   }

   static String formatText(ImageChartBuilder view, OutlineNode item, boolean compact) {
      String format = item.getText();
      // Non-numeric items format their value with the item text as the pattern. Numeric items
      // first turn the value into a date through AngleMath.toFloat and CellReferences.fromSerial,
      // with the compact flag passed to both the conversion and the formatting.
      if (!item.isNumeric()) {
         return DisplayFormatter.formatWithPattern(view.getPrintSettings().getSource(), item.getValue(), format);
      } else {
         CalendarDate date = CellReferences.fromSerial(AngleMath.toFloat(item.getValue()), compact);
         return DisplayFormatter.formatValue(view.getPrintSettings().getSource(), date, format, compact);
      }
   }
}
