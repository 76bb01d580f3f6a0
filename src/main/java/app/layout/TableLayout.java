/*
 * Sizes, places and draws a box of items, each shown as a small symbol followed by a text label,
 * next to a plot area. measureCellSize and computeCellSize pick the box's width and height from
 * text measured by measureTotal, measureLabels and countFittingItems. The layout kind chooses
 * between one horizontal row (kinds 0 and 5, and in computeCellSize kind 3 without a fixed width)
 * and a column or grid for the other kinds. layoutAlignedBox and layoutAlignedBoxLegacy then place
 * the box by layout kind, shrink the caller's bounds[0] and the view's defaultRect to make room
 * for it, and store its position and size on the plot area's leftRuler. layoutItems and
 * layoutItemsWrapped draw every symbol (through layoutIcon or layoutEdge) and label inside
 * plotRect. measureLabels refills box.series, which fitsInRows reads, so it has to run first in
 * each layout pass.
 */
package app.layout;

import java.util.ArrayList;
import app.font.cff.FontRegistry;

/**
 * Holds only static helpers; sizeRatio is mutable static state, so changing it affects every later
 * call from any caller.
 */
final class TableLayout {
   static int spacingUnit = 4;
   /**
    * Fraction of the symbol frame height that layoutIcon uses for the circle radius, and the upper
    * bound for an explicit extent before that radius is scaled up.
    */
   static float sizeRatio = 0.4F;

   /**
    * Maps a font size to a stepped level that layoutEdge uses as the maximum line width. The bands
    * are tested in order, so the first bound the size does not pass wins: 11pt gives 6, 9pt gives
    * 4, 3pt gives 1.
    */
   private static int fontSizeLevel(DrawingFont font) {
      float fontSize = font.getSize();
      if (fontSize <= 4.0F) {
         return 1;
      } else if (fontSize <= 6.0F) {
         return 2;
      } else if (fontSize <= 8.0F) {
         return 3;
      } else if (fontSize <= 9.0F) {
         return 4;
      } else if (fontSize <= 10.0F) {
         return 5;
      } else if (fontSize <= 12.0F) {
         return 6;
      } else if (fontSize <= 13.0F) {
         return 7;
      } else {
         // Past 15pt the level is the size minus 8, truncated toward zero, so 20pt gives 12 and
         // 20.7pt also gives 12.
         return fontSize <= 15.0F ? 8 : (int)(fontSize - 8.0F);
      }
   }

   /**
    * Counts how many visible items fit in `available` height, stacked one per row, and writes the
    * total height of all visible items into usedHeight[0] as an out-parameter. The total includes
    * the items that do not fit as well. Example: available 100, spacing 0, items 30 high each: the
    * running totals 30, 60, 90 leave room, 120 does not, so it returns 3 with usedHeight[0] = 120.
    */
   private static int countFittingItems(Canvas2 canvas, ChartLayoutBox box, Size bounds, int available, int[] usedHeight) {
      PageView view = box.getPlotArea().getBuilder();
      Size limit = new Size(bounds.getWidth(), bounds.getHeight());
      OrderedItemList items = box.getDataList();
      int spacing = box.labelWidth();
      // Reset because callers read the array right after the call and may pass in an array holding
      // an old total.
      usedHeight[0] = 0;
      int fitting = 0;

      for(int index = 0; index < items.getCount(); ++index) {
         SetValue item = items.getItem(index);
         String text = item.getText();
         if (!item.isHidden()) {
            // Plain text is measured first; for rich items this result is replaced by the laid-out
            // size below.
            Size textSize = MathUtil2.measureText(canvas, view.isPrinting(), text, items.getItem(index).getFont(), limit);
            if (item.isRich()) {
               RenderState state = new RenderState();
               state.setLeft(0);
               state.setTop(0);
               // The frame sits at the origin and only its size matters, since just the resulting
               // layout size is kept.
               Rect3 frame = new Rect3(0.0F, 0.0F, limit.getWidth(), limit.getHeight());
               TextLayout layout = new TextLayout(frame, state, item.getFill(), item.getFont(), item.getPaint());
               layout.wrapHandler = ObjectLookup.castOrNull(item.getStyleTag(), TextRun.class);
               layout.listener = view.getOptions().getClipRegion();
               textSize = layout.layout(canvas, view.isPrinting()).getSize();
            }

            // Each item's height plus spacing is rounded up on its own, so rounding adds up across
            // items (e.g. three items of 10.2 give 33, not 31).
            usedHeight[0] += MathUtil2.ceilInt(textSize.getHeight() + spacing);
            // The test is strict, so an item that ends exactly at the available height is not
            // counted.
            if (available - usedHeight[0] > 0) {
               ++fitting;
            }
         }
      }

      return fitting;
   }

   /**
    * Returns a style number for a series index. -1 gives 3, a node of type 12 always gives 7, and
    * any other index cycles through 2..10 by index % 9 + 2: index 0 gives 2, index 8 gives 10,
    * index 9 wraps back to 2.
    */
   static int mapIndexToStyle(ElementNode2 node, int index) {
      if (index == -1) {
         return 3;
      } else if (node.getType() == 12) {
         return 7;
      } else {
         // For negative indices other than -1, Java's remainder is negative and lands on the
         // default: -2 gives 0, so the result is 1.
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
         case 10:
            return 10;
         case 9:
            return 9;
         default:
            return 1;
         }
      }
   }

   /**
    * Measures the box with measureCellSize (with the cache skipped) and places it by layout kind.
    * 0 is bottom centre, 1 is top right, 2 is left centre, 3 is an anchor point, 4 is right centre
    * and 5 is top centre. Every kind except 3 also shrinks bounds[0], and some also shrink
    * view.defaultRect, so the plot no longer overlaps the box. The chosen top-left point is stored
    * on leftRuler and returned.
    */
   static Point layoutAlignedBox(Canvas2 canvas, ChartLayoutBox box, ElementNode2 node, Rect2[] bounds) {
      PageView view = box.getPlotArea().getBuilder();
      IntSize size = measureCellSize(canvas, box, node, bounds[0], false);
      // The size is stored before the switch as well as at the end, because kind 3 returns early
      // and kind 0 calls refresh in between.
      box.getPlotArea().leftRuler.setSize(size);
      int layoutKind = box.getLayoutKind();
      float x = 0.0F;
      float y = 0.0F;
      switch(layoutKind) {
      case 0:
         // Centres horizontally in the available width: width 600 and box 200 give x = 200.
         x = (view.getAvailWidth() - size.getWidth()) / 2.0F;
         // Puts the box 10 units above the bottom margin edge.
         y = view.getMargins().getBottom() - 10 - size.getHeight();
         // Takes the box height plus an 8-unit gap off the bottom of bounds: a box 40 high removes
         // 48.
         bounds[0].setHeight(bounds[0].getHeight() - (size.getHeight() + 8));
         // Makes defaultRect end where the shortened bounds now ends.
         view.defaultRect.setHeight(bounds[0].getBottom() - view.defaultRect.getY());
         box.getPlotArea().refresh();
         // After refresh, if plotRect starts inside the bounds, bounds is cut off at plotRect's
         // top; a plotRect at y 0 or above is left alone.
         if (box.getPlotArea().plotRect.getY() > 0 && bounds[0].getBottom() > box.getPlotArea().plotRect.getY()) {
            bounds[0].setHeight(box.getPlotArea().plotRect.getY() - bounds[0].getY());
         }
         break;
      case 1:
         x = view.getMargins().getRight() - 10 - size.getWidth();
         // While the pager wraps, the box drops below the pager ruler by its height plus gaps of
         // 10 and 8.
         if (box.getPlotArea().getBuilder().getPager().isWrapping()) {
            y = view.getMargins().getY() + 10 + box.getPlotArea().getBuilder().getPager().getRulers().leftRuler.getHeight() + 8;
         } else {
            y = view.getMargins().getY() + 10;
         }

         // Only the width shrinks here; bounds keeps its X and top.
         bounds[0].setWidth(bounds[0].getWidth() - (size.getWidth() + 8));
         break;
      case 2:
         x = view.getMargins().getX() + 10;
         // When wrapping without alignment, the box is centred in the remaining bounds (less the 8
         // gap); otherwise it is centred in the whole available height.
         if (view.getPager().isWrapping() && !view.getPager().isAligned()) {
            y = bounds[0].getY() + (bounds[0].getHeight() - 8 - size.getHeight()) / 2;
         } else {
            y = (view.getAvailHeight() - size.getHeight()) / 2.0F;
         }

         // Moves the left edge of bounds right by the box width plus 8 and narrows it by the same
         // amount, so the right edge stays put.
         bounds[0].setX(bounds[0].getX() + size.getWidth() + 8);
         bounds[0].setWidth(bounds[0].getWidth() - (size.getWidth() + 8));
         // If the new left edge, less the gap, is past defaultRect's left edge, defaultRect is
         // trimmed by that overlap and its X moved so its right edge is unchanged: x 0, width 500
         // and a new bounds X of 158 give width 350 at x 150.
         if (bounds[0].getX() - 8 - view.defaultRect.getX() > 0) {
            view.defaultRect.setWidth(view.defaultRect.getWidth() - (bounds[0].getX() - 8 - view.defaultRect.getX()));
            view.defaultRect.setX(bounds[0].getX() - 8);
         }
         break;
      case 3:
         // Anchors the box at the plot area's column width and row height scaled by the margin
         // size over 4000: a column width of 1000 and a margin width of 800 give x = 200.
         float anchorX = box.getPlotArea().getColumnWidth() * view.getMargins().getWidth() / 4000.0F;
         float anchorY = box.getPlotArea().getRowHeight() * view.getMargins().getHeight() / 4000.0F;
         box.getPlotArea().leftRuler.setX((int)anchorX);
         box.getPlotArea().leftRuler.setY((int)anchorY);
         box.getPlotArea().leftRuler.setSize(size);
         // Returns before the shared tail, so bounds[0] and defaultRect are not changed for this
         // kind.
         return new Point(box.getPlotArea().leftRuler.getX(), box.getPlotArea().leftRuler.getY());
      case 4:
         x = view.getMargins().getRight() - 10 - size.getWidth();
         if (view.getPager().isWrapping() && !view.getPager().isAligned()) {
            y = bounds[0].getY() + (bounds[0].getHeight() - 8 - size.getHeight()) / 2;
         } else {
            y = (view.getAvailHeight() - size.getHeight()) / 2.0F;
         }

         bounds[0].setWidth(bounds[0].getWidth() - (size.getWidth() + 8));
         // Pulls defaultRect's right edge in to the narrowed bounds' right edge.
         view.defaultRect.setWidth(bounds[0].getRight() - view.defaultRect.getX());
         break;
      case 5:
         int gap = 10;
         x = (view.getAvailWidth() - size.getWidth()) / 2.0F;
         // Places the box below the pager ruler's height with a 10 gap above and an 8 gap below
         // it.
         y = view.getMargins().getY() + gap + box.getPlotArea().getBuilder().getPager().getRulers().leftRuler.getHeight() + 8;
         // Moves the top of bounds down by the box height plus 8 and shortens it by the same
         // amount, so its bottom edge is unchanged.
         bounds[0].setY(bounds[0].getY() + size.getHeight() + 8);
         bounds[0].setHeight(bounds[0].getHeight() - (size.getHeight() + 8));
         // Trims defaultRect from the top in the same way that kind 2 trims it from the left.
         if (bounds[0].getY() - 8 - view.defaultRect.getY() > 0) {
            view.defaultRect.setHeight(view.defaultRect.getHeight() - (bounds[0].getY() - 8 - view.defaultRect.getY()));
            view.defaultRect.setY(bounds[0].getY() - 8);
         }
      }

      // Coordinates are truncated to int when stored, so 200.7 becomes 200.
      box.getPlotArea().leftRuler.setX((int)x);
      box.getPlotArea().leftRuler.setY((int)y);
      box.getPlotArea().leftRuler.setSize(size);
      return new Point(box.getPlotArea().leftRuler.getX(), box.getPlotArea().leftRuler.getY());
   }

   /**
    * Does the same placement as layoutAlignedBox, but sizes the box with computeCellSize and
    * measures from 0 and the available width and height instead of from margin offsets. When the
    * box is read-only it only positions the box and leaves bounds[0] and defaultRect untouched.
    */
   static Point layoutAlignedBoxLegacy(Canvas2 canvas, ChartLayoutBox box, Rect2[] bounds) {
      IntSize size = computeCellSize(canvas, box, bounds[0]);
      int availHeight = box.getPlotArea().getBuilder().getAvailHeight();
      int availWidth = box.getPlotArea().getBuilder().getAvailWidth();
      PageView view = box.getPlotArea().getBuilder();
      int layoutKind = box.getLayoutKind();
      float x = 0.0F;
      float y = 0.0F;
      switch(layoutKind) {
      case 0:
         x = (availWidth - size.getWidth()) / 2.0F;
         y = availHeight - 10 - size.getHeight();
         // All of this kind's space reservation is skipped for read-only boxes; the position above
         // still applies.
         if (!box.isReadOnly()) {
            bounds[0].setHeight(bounds[0].getHeight() - (size.getHeight() + 8));
            view.defaultRect.setHeight(bounds[0].getBottom() - view.defaultRect.getY());
            box.getPlotArea().refresh();
            Rect2 plotRect = box.getPlotArea().plotRect;
            // Cuts bounds off at the plot top only when plotRect's top lies inside the bounds and
            // above bounds' bottom minus the plot height.
            if (bounds[0].getBottom() > plotRect.getY() && plotRect.getY() > bounds[0].getBottom() - plotRect.getHeight()) {
               bounds[0].setHeight(plotRect.getY() - bounds[0].getY());
            }
         }
         break;
      case 1:
         x = availWidth - 10 - size.getWidth();
         if (box.getPlotArea().getBuilder().getPager().isWrapping()) {
            y = (float)(box.getPlotArea().getBuilder().getPager().getRulers().leftRuler.getHeight() + 10 + 8);
         } else {
            y = 10;
         }

         if (!box.isReadOnly()) {
            bounds[0].setWidth(bounds[0].getWidth() - (size.getWidth() + 8));
            // When bounds is more than three box-heights tall, its top is also moved down below
            // the box: height 300 with a box of 50 passes (300 > 150), so Y grows by 58 and height
            // shrinks by 58.
            if (bounds[0].getHeight() > size.getHeight() * 3) {
               bounds[0].setY(bounds[0].getY() + (size.getHeight() + 8));
               bounds[0].setHeight(bounds[0].getHeight() - (size.getHeight() + 8));
            }
         }
         break;
      case 2:
         x = 10;
         if (view.getPager().isWrapping() && !view.getPager().isAligned()) {
            y = bounds[0].getY() + (bounds[0].getHeight() - 8 - size.getHeight()) / 2;
         } else {
            y = (availHeight - size.getHeight()) / 2.0F;
         }

         if (!box.isReadOnly()) {
            bounds[0].setX(bounds[0].getX() + size.getWidth() + 8);
            bounds[0].setWidth(bounds[0].getWidth() - (size.getWidth() + 8));
            if (bounds[0].getX() - 8 - view.defaultRect.getX() > 0) {
               view.defaultRect.setWidth(view.defaultRect.getWidth() - (bounds[0].getX() - 8 - view.defaultRect.getX()));
               view.defaultRect.setX(bounds[0].getX() - 8);
            }
         }
         break;
      case 3:
         float anchorX = box.getPlotArea().getAnchorX();
         float anchorY = box.getPlotArea().getAnchorY();
         box.getPlotArea().leftRuler.setX((int)anchorX);
         box.getPlotArea().leftRuler.setY((int)anchorY);
         box.getPlotArea().leftRuler.setSize(size);
         return new Point(box.getPlotArea().leftRuler.getX(), box.getPlotArea().leftRuler.getY());
      case 4:
         x = availWidth - 10 - size.getWidth();
         if (view.getPager().isWrapping() && !view.getPager().isAligned()) {
            y = bounds[0].getY() + (bounds[0].getHeight() - 8 - size.getHeight()) / 2;
         } else {
            y = (availHeight - size.getHeight()) / 2.0F;
         }

         if (!box.isReadOnly()) {
            bounds[0].setWidth(bounds[0].getWidth() - (size.getWidth() + 8));
            view.defaultRect.setWidth(bounds[0].getRight() - view.defaultRect.getX());
         }
         break;
      case 5:
         x = (availWidth - size.getWidth()) / 2.0F;
         // With no ruler height the box sits 10 from the top; otherwise it sits below the ruler
         // plus gaps of 10 and 8.
         if (box.getPlotArea().getBuilder().getPager().getRulers().leftRuler.getHeight() == 0) {
            y = (float)10;
         } else {
            y = box.getPlotArea().getBuilder().getPager().getRulers().leftRuler.getHeight() + 10 + 8;
         }

         if (!box.isReadOnly()) {
            bounds[0].setY(bounds[0].getY() + size.getHeight() + 8);
            bounds[0].setHeight(bounds[0].getHeight() - (size.getHeight() + 8));
            if (bounds[0].getY() - 8 - view.defaultRect.getY() > 0) {
               view.defaultRect.setHeight(view.defaultRect.getHeight() - (bounds[0].getY() - 8 - view.defaultRect.getY()));
               view.defaultRect.setY(bounds[0].getY() - 8);
            }
         }
      }

      box.getPlotArea().leftRuler.setX((int)x);
      box.getPlotArea().leftRuler.setY((int)y);
      box.getPlotArea().leftRuler.setSize(size);
      return new Point(box.getPlotArea().leftRuler.getX(), box.getPlotArea().leftRuler.getY());
   }

   /**
    * Returns the box size for computeCellSize's two shapes. The column shape is capped at a third
    * of the available width and 90% of (bounds height + 20), and it records how many items fit
    * through box.setLevel. The row shape tries to put all items in one line no wider than 90% of
    * the available width, and it marks the box attached when they fit. Otherwise it builds a grid
    * with as many columns as fit.
    */
   private static IntSize computeCellSize(Canvas2 canvas, ChartLayoutBox box, Rect2 bounds) {
      Size symbolSize = getContentSize(canvas, box);
      PageView view = box.getPlotArea().getBuilder();
      box.getPlotArea();
      int padding = box.computeColumns();
      int minColumns = box.computeMinColumns();
      int spacing = box.labelWidth();
      box.getPlotArea().getBuilder().getChildren();
      int itemCount = box.getDataList().countVisible();
      int height;
      int width;
      // Kinds 5 and 0 always take the row branch; kind 3 takes it unless the box has a fixed
      // width.
      if (box.getLayoutKind() != 5 && box.getLayoutKind() != 0 && (box.getLayoutKind() != 3 || box.hasFixedWidth())) {
         // Height cap: bounds 180 high gives (180 + 20) * 0.9 = 180.
         height = (int)((bounds.getHeight() + 20) * 0.9F);
         width = view.getAvailWidth() / 3;
         // Text may use what is left of the width cap after padding and the symbol.
         int textWidth = MathUtil2.floorInt(width - padding - symbolSize.getWidth());
         Size limit = new Size(textWidth, height);
         Size textSize = measureTotal(canvas, box, limit);
         int neededWidth = MathUtil2.ceilInt(padding + symbolSize.getWidth() + textSize.getWidth());
         // The tallest text height plus spacing, times the visible count, rounded up once: 5
         // items, height 18 and spacing 4 give 110.
         int neededHeight = MathUtil2.ceilInt(itemCount * (textSize.getHeight() + spacing));
         // The width only shrinks to what is needed; it never grows past the one-third cap.
         if (neededWidth <= width) {
            width = neededWidth;
         }

         // When the items overflow the cap, countFittingItems counts how many fit inside the cap
         // less double padding.
         if (neededHeight > height) {
            int[] usedHeight = new int[]{0};
            int doublePadding = padding * 2;
            int fitting = countFittingItems(canvas, box, limit, height - doublePadding, usedHeight);
            int used = usedHeight[0];
            // The fitting count is stored on the box; layoutItems and layoutItemsWrapped use it as
            // the row count when the plot area has a fixed size and only one column fits.
            box.setLevel(fitting);
            int total = used + doublePadding;
            // If the measured total plus padding still exceeds the cap, the height stays at the
            // cap.
            if (total <= height) {
               height = total;
            }
         } else {
            height = neededHeight;
         }
      } else {
         // The row limit is 90% of the available width and half the main panel height less 10.
         Size limit = new Size(box.getPlotArea().getBuilder().getAvailWidth() * 0.9F, box.getPlotArea().getBuilder().getMainPanel().getHeight() / 2 - 10);
         // maxWidth is taken before the margins and the symbol are subtracted, so columns are
         // counted against the full 90% width.
         int maxWidth = MathUtil2.ceilInt(limit.getWidth());
         limit.setWidth(limit.getWidth() - box.computeMinColumns() * 2);
         limit.setWidth(limit.getWidth() - symbolSize.getWidth());
         Size textSize = measureTotal(canvas, box, limit);
         int columnWidth = MathUtil2.ceilInt(symbolSize.getWidth() + textSize.getWidth());
         // Integer division gives the number of whole columns; 0 is raised to 1 so the grid always
         // has a column.
         int columns = maxWidth / columnWidth;
         if (columns == 0) {
            columns = 1;
         }

         Size labelsSize = measureLabels(canvas, box, limit);
         float symbolWidth = symbolSize.getWidth();
         float count = itemCount;
         // Width of one row holding every item: 3 items with a 10-wide symbol and labels totalling
         // 150 give 180.
         int rowWidth = MathUtil2.ceilInt(symbolWidth * count + labelsSize.getWidth());
         int cellHeight;
         if (rowWidth <= maxWidth) {
            // Adds margins of (minColumns + padding) on both sides of each item.
            int total = rowWidth + (minColumns + padding) * itemCount * 2;
            if (box.getDataList().hasCustomSymbols()) {
               // Custom symbols add extra width per item based on the longest label's length: a
               // longest label of 12 adds 7 per item, plus 2 more if the box has visible data.
               total += itemCount * (maxLabelLength(canvas, box) / 3 + 3);
               if (box.hasVisibleData()) {
                  total += 2;
               }
            }

            box.setAttached(true);
            // The attached flag set just above is later read by layoutItems to add extra left
            // padding; the width here is capped at maxWidth.
            width = total <= maxWidth ? total : maxWidth;
            cellHeight = MathUtil2.ceilInt(labelsSize.getHeight() + padding * 2);
         } else {
            // Grid width is the whole columns times the column width, plus padding and minColumns.
            width = columns * columnWidth + padding + minColumns;
            float columnCount = columns;
            // Rows times the rounded-up row height: 7 items, 3 columns, text 14.2 high and
            // minColumns 2 give 3 * (15 + 2) = 51.
            int rowsHeight = MathUtil2.ceilInt(count / columnCount) * (MathUtil2.ceilInt(textSize.getHeight()) + minColumns);
            int doublePadding = padding * 2;
            int fullHeight = rowsHeight + doublePadding;
            int maxHeight = view.getMainPanel().getHeight() / 2 - 10;
            if (fullHeight > maxHeight) {
               int shown = 0;

               // Grow the shown rows until the height limit or the item count is passed.
               for(cellHeight = 0; cellHeight <= maxHeight && shown <= itemCount; cellHeight = MathUtil2.ceilInt(shown / columnCount) * (MathUtil2.ceilInt(textSize.getHeight()) + minColumns) + doublePadding, shown += columns) {
               }

               // The loop leaves cellHeight one step behind shown. With a max of 100, double
               // padding 10, row height 20, 3 columns and 20 items, it ends at cellHeight 110 with
               // shown 18. That overshoot is then cut back by one row to 90, the tallest whole-row
               // height under the limit.
               if (shown < itemCount && cellHeight != maxHeight) {
                  if (cellHeight > maxHeight) {
                     cellHeight -= MathUtil2.ceilInt(textSize.getHeight()) + minColumns;
                  } else {
                     cellHeight = fullHeight;
                  }
               }
            } else {
               cellHeight = fullHeight;
            }
         }

         // The final height never exceeds the main panel height less 20.
         height = cellHeight > view.getMainPanel().getHeight() - 20 ? view.getMainPanel().getHeight() - 20 : cellHeight;
      }

      return new IntSize(width, height);
   }

   /**
    * Box size for layoutAlignedBox. When the plot area is not fixed size and useCache is set, the
    * cached size is returned without measuring. Otherwise it runs the same column/row logic as
    * computeCellSize, with these differences: values are truncated and then 1 is added instead of
    * rounded up, the column width is capped at the full available width, and only kinds 5 and 0
    * take the row branch.
    */
   static IntSize measureCellSize(Canvas2 canvas, ChartLayoutBox box, ElementNode2 node, Rect2 bounds, boolean useCache) {
      // Both conditions are needed for the cache: a fixed-size plot area is always re-measured.
      if (!box.getPlotArea().isFixedSize() && useCache) {
         return box.getPlotArea().getCachedSize();
      } else {
         PageView view = node.getContext();
         int itemCount = box.getDataList().countVisible();
         int padding = box.computeColumns();
         int spacing = box.labelWidth();
         int height;
         int width;
         if (box.getLayoutKind() != 5 && box.getLayoutKind() != 0) {
            Size symbolSize = getContentSize(canvas, box);
            height = (int)((bounds.getHeight() + 20) * 0.9F);
            int textWidth = MathUtil2.floorInt(view.getAvailWidth() / 3 - box.computeColumns() - symbolSize.getWidth());
            Size limit = new Size(textWidth, height);
            Size textSize = measureTotal(canvas, box, limit);
            // Truncating and adding 1 rounds up even a whole value: 100.0 becomes 101.
            width = (int)(padding + symbolSize.getWidth() + textSize.getWidth()) + 1;
            int neededHeight = (int)(itemCount * (textSize.getHeight() + spacing));
            // The box is never wider than the builder's available width.
            if (width > box.getPlotArea().getBuilder().getAvailWidth()) {
               width = box.getPlotArea().getBuilder().getAvailWidth();
            }

            // Same overflow handling as computeCellSize: the fitting count goes to box.setLevel,
            // and the height shrinks to the measured total only when that total fits the cap.
            if (neededHeight > height) {
               int[] usedHeight = new int[]{0};
               int doublePadding = padding * 2;
               int fitting = countFittingItems(canvas, box, limit, height - doublePadding, usedHeight);
               int used = usedHeight[0];
               box.setLevel(fitting);
               neededHeight = used + doublePadding;
               if (neededHeight <= height) {
                  height = neededHeight;
               }
            } else {
               height = neededHeight;
            }
         } else {
            Size symbolSize = getContentSize(canvas, box);
            Size limit = new Size(box.getPlotArea().getBuilder().getAvailWidth() * 0.9F, box.getPlotArea().getBuilder().getMainPanel().getHeight() / 2 - 10);
            int maxWidth = MathUtil2.ceilInt(limit.getWidth());
            limit.setWidth(limit.getWidth() - box.computeMinColumns() * 2);
            limit.setWidth(limit.getWidth() - symbolSize.getWidth());
            Size textSize = measureTotal(canvas, box, limit);
            int columnWidth = (int)(symbolSize.getWidth() + textSize.getWidth()) + 1;
            int columns = maxWidth / columnWidth;
            if (columns == 0) {
               columns = 1;
            }

            Size labelsSize = measureLabels(canvas, box, limit);
            int rowWidth = (int)(symbolSize.getWidth() * itemCount + labelsSize.getWidth()) + 1;
            int cellHeight;
            if (rowWidth <= maxWidth) {
               // The single-row width adds padding on both sides of each item, without
               // computeCellSize's minColumns or custom-symbol extras.
               width = rowWidth + itemCount * padding * 2;
               box.setAttached(true);
               cellHeight = (int)labelsSize.getHeight() + padding * 2;
            } else {
               double count = itemCount;
               // Rows come from the whole columns that fit; count is a double, so the division is
               // not integer division.
               int rows = MathUtil2.ceilInt(count / columns);
               // Uses only as many columns as the row count needs: 4 items with room for 3 columns
               // give 2 rows, so 2 columns are used, not 3.
               width = MathUtil2.ceilInt(count / rows) * columnWidth + padding;
               // Each row takes the tallest label's height, truncated to int.
               cellHeight = rows * (int)labelsSize.getHeight() + padding * 2;
            }

            // Clamped to the main panel height less 20, as in computeCellSize.
            height = cellHeight > box.getPlotArea().getBuilder().getMainPanel().getHeight() - 20 ? box.getPlotArea().getBuilder().getMainPanel().getHeight() - 20 : cellHeight;
         }

         return new IntSize(width, height);
      }
   }

   /**
    * Returns a symbol size derived from the children's labels. When every label measures zero wide
    * (including when there are no children), the box's symbol width is used, or
    * LayoutDefaults.minWidth when any child is visible and linkable. Otherwise the height is the
    * tallest label and the width is that height times LayoutDefaults.ratio, again replaced by
    * minWidth when a child is linkable.
    */
   static Size computeLabelSize(Canvas2 canvas, ChartLayoutBox box) {
      Size nodeSize = maxNodeSize(canvas, box);
      boolean locked = anyNodeLocked(box.getPlotArea().getBuilder().getChildren());
      if (nodeSize.getWidth() == 0.0F) {
         return locked ? new Size(LayoutDefaults.minWidth, box.getSymbolHeight()) : new Size(box.getSymbolWidth(), box.getSymbolHeight());
      } else {
         float width = nodeSize.getHeight() * LayoutDefaults.ratio;
         float height = nodeSize.getHeight();
         float symbolWidth = locked ? LayoutDefaults.minWidth : width;
         return new Size(symbolWidth, height);
      }
   }

   /**
    * Sums the widths of the visible labels and keeps the tallest height. Each width includes
    * minColumns on both sides, plus extra per-character width for small fonts in mode 2. It also
    * rebuilds box.series with one size per visible item, taken before the mode-2 extra.
    */
   static Size measureLabels(Canvas2 canvas, ChartLayoutBox box, Size limit) {
      PageView view = box.getPlotArea().getBuilder();
      OrderedItemList items = box.getDataList();
      Size total = new Size(0.0F, 0.0F);
      int minColumns = box.computeMinColumns();
      // Replaced on every call, so box.series always matches the visible items of the latest
      // measurement, in list order.
      box.series = new ArrayList<>();

      for(int index = 0; index < items.getCount(); ++index) {
         String text = items.getItem(index).getText();
         if (!items.getItem(index).isHidden()) {
            Size textSize = MathUtil2.measureText(canvas, view.isPrinting(), text, items.getItem(index).getFont(), limit);
            textSize.setWidth(textSize.getWidth() + minColumns * 2);
            // A fresh Size is stored, so the mode-2 widening below does not change the recorded
            // entry.
            ListUtil.add(box.series, new Size(textSize.getWidth(), textSize.getHeight()));
            // Small fonts in mode 2 get extra width per character.
            if (view.getOptions().getMode() == 2 && items.getItem(index).getFont().getSize() <= 10.0F) {
               if (items.getItem(index).getFont().getSize() <= 6.0F) {
                  // At 6pt or less: 10 characters with minColumns 5 add 10 * 5 / 5 = 10.
                  textSize.setWidth(textSize.getWidth() + text.length() * minColumns / 5.0F);
               } else if (items.getItem(index).getFont().getSize() <= 8.0F) {
                  textSize.setWidth(textSize.getWidth() + text.length() * minColumns / 10.0F);
               } else if (items.getItem(index).getFont().getSize() <= 10.0F) {
                  // For 9 and 10pt the extra is a flat half unit per character, independent of
                  // minColumns.
                  textSize.setWidth(textSize.getWidth() + text.length() * 0.5F);
               }
            }

            // The total width counts every visible label, so it is the width of all labels side by
            // side.
            total.setWidth(total.getWidth() + textSize.getWidth());
            if (total.getHeight() < textSize.getHeight()) {
               total.setHeight(textSize.getHeight());
            }
         }
      }

      return total;
   }

   /**
    * Builds a label from the node and its ancestors, root first and separated by spaces: a parent
    * labelled A over a node labelled B gives "A B".
    */
   static String buildLabelText(PageView view, CategoryNode node, boolean compact) {
      String label = formatLabel(view, node, compact);
      // An empty label on a CountedNode with a positive count is returned as is, without ancestor
      // labels.
      if (StringUtil.isEmpty(label) && node instanceof CountedNode && ((CountedNode)node).getCount() > 0) {
         return label;
      } else {
         // Each ancestor is added in front, so the final string reads from the root down to this
         // node.
         while(node.getParent() != null) {
            node = node.getParent();
            label = formatLabel(view, node, compact) + " " + label;
         }

         return label;
      }
   }

   /**
    * Draws laid-out text inside frame, rotated by `rotation` degrees around the frame's centre.
    * For a rotated frame the canvas is moved to the centre and the width and height are swapped:
    * frame (10, 20, 100, 40) at 90 gives centre (60, 40) and a target of (-20, -50, 40, 100).
    */
   static void paintItem(Canvas2 canvas, Rect3 frame, SourceList source, int rotation, DrawingFont font, boolean rtl, TextRun style, ErrorHandler format, boolean printing) {
      GraphicsState saved = canvas.saveState();
      Rect3 target;
      // A rotation of 0 draws straight into the frame with no transform.
      if (rotation != 0) {
         float centerX = frame.getX() + frame.getWidth() / 2.0F;
         float centerY = frame.getY() + frame.getHeight() / 2.0F;
         target = new Rect3(-frame.getHeight() / 2.0F, -frame.getWidth() / 2.0F, frame.getHeight(), frame.getWidth());
         canvas.translate(centerX, centerY);
         canvas.rotate(-rotation);
      } else {
         target = frame;
      }

      RenderState state = new RenderState();
      state.setLeft(0);
      state.setTop(0);
      TextLayout layout = new TextLayout(target, state, source, font, rtl);
      layout.wrapHandler = style;
      layout.listener = format;
      layout.render(canvas, printing);
      // Restoring undoes the translate and rotate, so later drawing on the canvas uses the
      // original coordinates.
      canvas.restoreState(saved);
   }

   /**
    * Draws the symbol for run `index`, falling back to the node's active run and drawing nothing
    * when neither exists. The node's kind picks the shape: a square with a side of one line
    * height, a square as wide as the frame (when the node is not linkable), or a horizontal line
    * with an optional circle.
    */
   static void layoutIcon(Canvas2 canvas, Rect3 frame, ElementNode2 node, int index) {
      node.getType();
      SpacingKind run = node.getRunQueue().pointAt(index);
      // The index may be out of range or empty; the active run is the fallback.
      if (run == null) {
         run = node.getActiveRun();
         if (run == null) {
            return;
         }
      }

      // The square is centred vertically in the frame, and its path is stored on the run's text
      // format before it is drawn.
      if (node.isTypeF()) {
         float side = node.getContext().getCanvas().lineHeight(node.getContext().getGroup());
         Rect3 square = new Rect3(frame.getX(), frame.getY() + (frame.getHeight() - side) / 2.0F, side, side);
         Path2 path = new Path2();
         path.addRectangle(square);
         run.getTextFormat().setPath(path);
         run.getParaFormat().drawPath(path);
      } else if (!node.isLinkable()) {
         float width = frame.getWidth();
         // The height is taken from the frame width, so this shape is square and centred on the
         // frame's middle.
         float height = frame.getWidth();
         Rect3 rect = MathUtil2.snapRect(new Rect3(frame.getX(), frame.getY() + frame.getHeight() / 2.0F - height / 2.0F, width, height));
         run.getTextFormat().setBounds(rect);
         run.getParaFormat().drawShape(rect);
      } else {
         if (node.getStyles().isVisible()) {
            run.getParaFormat().drawLine(frame.getX(), frame.getY() + frame.getHeight() / 2.0F, frame.getX() + frame.getWidth(), frame.getY() + frame.getHeight() / 2.0F);
         }

         // The circle is drawn only when the run's border format is active.
         if (run.getBorderFormat().isActive()) {
            float centerX = frame.getX() + frame.getWidth() / 2.0F;
            float centerY = frame.getY() + frame.getHeight() / 2.0F;
            float radius;
            // An extent of 0 uses height * sizeRatio. An extent up to that size is used as is. A
            // larger extent grows the radius by up to double: frame height 10 and ratio 0.4 cap at
            // 4, and an extent of 6 on a panel 300 high gives 4 * 1.02 = 4.08.
            if (node.getRunFormat().getExtent() == 0) {
               radius = frame.getHeight() * sizeRatio;
            } else if (node.getRunFormat().getExtent() <= frame.getHeight() * sizeRatio) {
               radius = node.getRunFormat().getExtent();
            } else {
               // The extent's share of the panel height is limited to 1, so the radius never
               // exceeds twice height * sizeRatio.
               float ratio = node.getRunFormat().getExtent() / node.getContext().getMainPanel().getHeight();
               float limited = ratio > 1.0F ? 1.0F : ratio;
               radius = frame.getHeight() * sizeRatio * (limited + 1.0F);
            }

            run.getBorderFormat().drawCircle(centerX, centerY, radius);
         }
      }

   }

   /**
    * Draws the symbol for one item. Kind 2 draws a horizontal segment styled by its owner. Kind 1
    * draws a square, a line with a circle, or a bar styled by its node. Any other kind draws
    * nothing.
    */
   static void layoutEdge(Canvas2 canvas, ChartLayoutBox box, Rect3 frame, SetValue item) {
      // The level caps the line width: an 11pt symbol font gives 6, so an 8-pixel line is drawn 6
      // wide.
      int level = fontSizeLevel(item.getFontSpec());
      if (item.getKind() == 2) {
         Point start = new Point(frame.getX(), frame.getY() + frame.getHeight() / 2.0F);
         Point end = new Point(frame.getRight(), frame.getY() + frame.getHeight() / 2.0F);
         ConnectorShape shape = (ConnectorShape)item.getOwner().getStyles().copy();
         double lineWidth = shape.getWidthPx();
         double maxWidth = level;
         // The cap is set on the object returned by copy(), not on the item's own styles.
         if (lineWidth > maxWidth) {
            shape.getProps().setWidth(maxWidth);
         }

         shape.drawSegment(start, end);
      } else if (item.getKind() == 1) {
         ElementNode2 node = item.getNode();
         ConnectorShape shape = (ConnectorShape)node.getStyles().copy();
         double lineWidth = shape.getWidthPx();
         double maxWidth = level;
         if (lineWidth > maxWidth) {
            shape.getProps().setWidth(maxWidth);
         }

         if (node.isTypeF()) {
            // The square's side is the box's symbol width, centred vertically in the frame.
            float side = box.getSymbolWidth();
            Rect3 square = new Rect3(frame.getX(), frame.getY() + (frame.getHeight() - side) / 2.0F, side, side);
            Path2 path = new Path2();
            path.addRectangle(square);
            node.getMarkers().setPath(path);
            shape.drawPath(path);
         } else if (node.isLinkable()) {
            if (shape.isVisible()) {
               shape.drawLine(frame.getX(), frame.getY() + frame.getHeight() / 2.0F, frame.getX() + frame.getWidth(), frame.getY() + frame.getHeight() / 2.0F);
            }

            // Flag 1 suppresses the circle. Otherwise the extent is used as the radius when it is
            // nonzero and within height * LayoutDefaults.ratio, and height * ratio is used when it
            // is not.
            if (node.getRunFormat().getFlag() != 1) {
               float centerX = frame.getX() + frame.getWidth() / 2.0F;
               float centerY = frame.getY() + frame.getHeight() / 2.0F;
               float radius;
               if (node.getRunFormat().getExtent() != 0 && node.getRunFormat().getExtent() <= frame.getHeight() * LayoutDefaults.ratio) {
                  radius = node.getRunFormat().getExtent();
               } else {
                  radius = frame.getHeight() * LayoutDefaults.ratio;
               }

               node.getRunFormat().drawCircle(centerX, centerY, radius);
            }
         } else {
            float width = frame.getWidth();
            // The bar is as wide as the frame and as tall as the symbol width, centred on the
            // frame's middle.
            float height = box.getSymbolWidth();
            Rect3 rect = MathUtil2.snapRect(new Rect3(frame.getX(), frame.getY() + frame.getHeight() / 2.0F - height / 2.0F, width, height));
            node.getMarkers().setBounds(rect);
            shape.drawShape(rect);
         }
      }

   }

   /**
    * Draws the visible items inside plotRect, clipped to it. When all items fit side by side they
    * go in one row with even gaps. Otherwise they go in a grid whose columns come from the widest
    * label, with row and column counts adjusted to the plot height and the level stored by the
    * size pass.
    */
   static void layoutItems(Canvas2 canvas, ChartLayoutBox box, ElementNode2 node) {
      // plotRect is read only after refresh and prepareLayout, so the sizes below come from the
      // current plot area.
      box.getPlotArea().refresh();
      box.getDataList();
      int columns = box.getDataList().countVisible();
      PageView view = box.getPlotArea().getBuilder();
      box.getPlotArea().prepareLayout();
      float maxTextHeight = view.getAvailHeight() / 3.0F;
      Size symbolSize = getContentSize(canvas, box);
      int padding = box.computeColumns();
      int minColumns = box.computeMinColumns();
      float rowGap = box.computeOffsetX();
      box.computeOffsetY();
      int areaWidth = box.getPlotArea().plotRect.getWidth();
      int areaHeight = box.getPlotArea().plotRect.getHeight();
      Size maxTextSize = Size.empty();
      Size cellBounds = Size.empty();
      // Besides giving the total label width, this refills box.series, which fitsInRows reads
      // further down.
      Size labelsSize = measureLabels(canvas, box, new Size(view.getAvailWidth(), view.getAvailHeight()));
      float symbolWidth = symbolSize.getWidth();
      float itemCount = columns;
      int rowWidth = (int)(symbolWidth * itemCount + labelsSize.getWidth());
      // Usable width is the plot width less one padding.
      int innerWidth = areaWidth - padding;
      int lineCount = 1;
      float gapY;
      int columnWidth;
      boolean singleRow;
      boolean extraPadding;
      float gapX;
      if (rowWidth <= innerWidth) {
         // Spare width is shared evenly between items: inner 500, row 380 and 4 items give a gap
         // of 30.
         gapX = (innerWidth - rowWidth) / itemCount;
         float symbolHeight = box.getSymbolHeight();
         float rows = 1;
         gapY = (areaHeight - symbolHeight * rows) / rows;
         // A large gap on a box marked attached by the size pass is recomputed with padding on
         // both sides, and drawing then starts one extra padding in.
         if (gapX > itemCount && box.isAttached()) {
            gapX = (areaWidth - padding * 2 - rowWidth) / itemCount;
            columnWidth = 0;
            singleRow = true;
            extraPadding = true;
         } else {
            columnWidth = 0;
            singleRow = true;
            extraPadding = false;
         }
      } else {
         // The grid cell's text may use the inner width less the symbol and at most a third of the
         // available height.
         int textWidth = innerWidth - (int)symbolSize.getWidth();
         cellBounds = new Size(textWidth, maxTextHeight);
         maxTextSize = measureTotal(canvas, box, cellBounds);
         columnWidth = (int)(symbolSize.getWidth() + maxTextSize.getWidth());
         int fitColumns = MathUtil2.floorInt((float)innerWidth / columnWidth);
         if (fitColumns < 1) {
            fitColumns = 1;
         }

         int rows;
         // A fixed-size plot area with one column reuses the row count that countFittingItems
         // stored through setLevel.
         if (box.getPlotArea().isFixedSize() && box.getLevel() > 0 && fitColumns == 1) {
            rows = box.getLevel();
         } else {
            rows = MathUtil2.ceilInt(itemCount / fitColumns);
         }

         if (!box.getPlotArea().isFixedSize()) {
            float rowHeight = maxTextSize.getHeight();
            float rowCount = rows;
            // When rows overflow the plot height, one more column is tried, and kept only if
            // fitsInRows says every row still fits.
            if (fitColumns < columns && (areaHeight - rowHeight * rowCount) / rowCount < 0.0F) {
               int moreColumns = fitColumns + 1;
               if (fitsInRows(box, innerWidth, moreColumns, symbolSize.getWidth())) {
                  rows = MathUtil2.ceilInt(itemCount / moreColumns);
                  fitColumns = moreColumns;
               }
            }
         }

         // Short-circuit order matters: with more than one row and more columns than rows, columns
         // becomes ceil(items / rows) and is kept only when that is fewer. For example, 5 items, 4
         // fitting columns and 2 rows give 3 columns. Otherwise the fitting count is used.
         if (rows <= 1 || fitColumns <= rows || (columns = (int)Math.ceil(itemCount / rows)) >= fitColumns) {
            columns = fitColumns;
         }

         float height = areaHeight;
         // maxRows allows about 15% more rows than fit exactly: height 190 and row 20 give 9, then
         // floor(9.5 + 1.35) = 10.
         int estimatedRows = MathUtil2.floorInt(height / maxTextSize.getHeight());
         int maxRows = MathUtil2.floorInt(height / maxTextSize.getHeight() + estimatedRows * 0.15F);
         // A zero row limit still draws one row; otherwise rows are capped at the limit.
         if (maxRows == 0) {
            rows = 1;
         } else if (rows > maxRows) {
            rows = maxRows;
         }

         // Spare width per column; negative values are clamped to 0 further down.
         gapX = (float)(innerWidth - columnWidth * columns) / columns;
         float rowHeight = maxTextSize.getHeight();
         float rowCount = rows;
         gapY = (height - rowHeight * rowCount) / rowCount;
         // More than one symbol height of text per row marks the rows as multi-line.
         lineCount = MathUtil2.ceilInt(maxTextSize.getHeight() / box.getSymbolHeight());
         extraPadding = false;
         singleRow = false;
      }

      // Columns never overlap horizontally, even when they are wider than the plot.
      if (gapX < 0.0F) {
         gapX = 0.0F;
      }

      // The default row gap is kept only for single-line rows whose computed gap is smaller: a
      // default of 6 against a gap of 4 keeps 6.
      if (lineCount > 1 || !(gapY < rowGap)) {
         rowGap = gapY;
      }

      float left = box.getPlotArea().plotRect.getX();
      float top = box.getPlotArea().plotRect.getY();
      float paddingWidth = padding;
      float startX = left + paddingWidth;
      float halfGapX = gapX / 2.0F;
      // Starts half a gap in from the padded left edge, so the gaps around each item are split
      // evenly.
      float x = (extraPadding ? startX + paddingWidth : startX) + halfGapX;
      float y = top + rowGap / 2.0F;
      GraphicsState saved = canvas.saveState();
      canvas.beginLayer();
      canvas.clipRect(box.getPlotArea().plotRect);
      PaintState paint = new PaintState(PaintState.genericDefault());

      int drawn = 0;

      for(int index = 0; index < box.getDataList().getCount(); ++index) {
         SetValue item = box.getDataList().getItem(index);
         if (!item.isHidden()) {
            // Items whose row starts below the plot are not drawn; the loop stops at the first
            // one.
            if (y > box.getPlotArea().plotRect.getBottom()) {
               break;
            }

            layoutIcon(canvas, new Rect3(x, y, symbolSize.getWidth(), symbolSize.getHeight()), node, item.getIconIndex());
            String text = item.getText();
            float spacing = minColumns;
            Point origin = new Point(symbolSize.getWidth() + x + spacing, y);
            boolean rtl = MathUtil2.isRtl(text);
            // Text that splits into parts is drawn through paintItem; otherwise the plain drawing
            // paths below are used.
            ArrayList parts = MathUtil2.splitText(text, box.getFontRef(), box.getStyleHolder().getDefaultFont(), false);
            ItemCollection2 pieces = null;
            if (parts.size() > 0) {
               pieces = new ItemCollection2();
               MathUtil2.fillItems(parts, pieces, item.getFont(), item.getColor(), new LabelFormat());
            }

            // In a single row each label gets the whole plot size as its frame, and x advances by
            // the label's measured width.
            if (singleRow) {
               IntSize areaSize = box.getPlotArea().plotRect.getSize();
               if (pieces != null) {
                  // The box's alignment value is passed where paintItem takes its rotation.
                  paintItem(canvas, new Rect3(origin.getX(), origin.getY(), areaSize.getWidth(), areaSize.getHeight()), pieces, box.getAlignment(), item.getFont(), rtl, ObjectLookup.castOrNull(box.getStyleHolder().getDefaultFont(), TextRun.class), view.getOptions().getClipRegion(), view.isPrinting());
               } else if (box.getAlignment() == 0) {
                  canvas.drawString(text, item.getFont(), new ColorFill(item.getColor()), origin.getX(), origin.getY(), paint);
               } else {
                  // A nonzero alignment measures the text first, so it is drawn in a frame just
                  // large enough for it.
                  IntSize numberSize = TextRenderer.measureText(canvas, text, box.getAlignment(), item.getFont(), new Size(areaSize.getWidth(), areaSize.getHeight()), 1, 1, 0, view.isPrinting());
                  TextRenderer.drawText(canvas, new Rect3(origin.getX(), origin.getY(), numberSize.getWidth(), numberSize.getHeight()), text, box.getAlignment(), item.getFont(), item.getColor(), 1, 1, 0, 0);
               }

               // The measuring frame is at least one unit taller than a symbol.
               if (areaSize.getHeight() < box.getSymbolHeight()) {
                  areaSize.setHeight(MathUtil2.round(box.getSymbolHeight() + 1.0F));
               }

               Size textSize = MathUtil2.measureText(canvas, view.isPrinting(), text, item.getFont(), new Size(areaSize.getWidth(), areaSize.getHeight()));
               // Advances past the symbol, the text and minColumns on both sides. In mode 2 it
               // adds the same per-character extra as measureLabels, but only up to 8pt here.
               float nextX = x + (symbolSize.getWidth() + textSize.getWidth() + minColumns * 2);
               if (view.getOptions().getMode() == 2 && item.getFont().getSize() <= 8.0F) {
                  if (item.getFont().getSize() <= 6.0F) {
                     nextX += text.length() / 5.0F * spacing;
                  } else if (item.getFont().getSize() <= 8.0F) {
                     nextX += text.length() / 10.0F * spacing;
                  }
               }

               x = nextX + gapX;
            } else {
               // Grid cells use the rounded-up measuring bounds, so wrapped text gets the width it
               // was measured with.
               float cellWidth = MathUtil2.ceilInt(cellBounds.getWidth());
               float cellHeight = MathUtil2.ceilInt(cellBounds.getHeight());
               Rect3 cell = new Rect3(origin.getX(), origin.getY(), cellWidth, cellHeight);
               if (pieces != null) {
                  paintItem(canvas, cell, pieces, box.getAlignment(), item.getFont(), rtl, ObjectLookup.castOrNull(box.getStyleHolder().getDefaultFont(), TextRun.class), view.getOptions().getClipRegion(), view.isPrinting());
               } else {
                  canvas.drawStringInBox(text, item.getFont(), new ColorFill(item.getColor()), cell, paint);
               }

               x = x + columnWidth + gapX;
               // Wrapping counts only drawn items, so hidden items do not fill a row.
               if (++drawn % columns == 0) {
                  // A new row starts at the padded left edge plus half a gap, without the extra
                  // padding used for attached single rows.
                  x = box.getPlotArea().plotRect.getX() + padding + halfGapX;
                  y = y + maxTextSize.getHeight() + rowGap;
               }

               // Drawing stops once the next row's middle would fall below the plot bottom.
               if (maxTextSize.getHeight() / 2.0F + y > box.getPlotArea().plotRect.getBottom()) {
                  break;
               }
            }
         }
      }

      // Restoring ends the clip and the saved state from before drawing.
      canvas.restoreState(saved);
   }

   /**
    * Draws items like layoutItems, but its column count starts from the full item count and hidden
    * items are drawn too. Symbols come from layoutEdge, and the plot width is capped at the
    * builder's maximum width. It also handles multi-line labels in a single row, a CJK font path,
    * and moving shadowed or outlined text to the symbol font's baseline.
    */
   static void layoutItemsWrapped(Canvas2 canvas, ChartLayoutBox box, boolean unused, ElementNode2 node) {
      box.getPlotArea().refresh();
      OrderedItemList items = box.getDataList();
      int columns = items.getCount();
      PageView view = box.getPlotArea().getBuilder();
      box.getPlotArea().prepareLayout();
      float maxTextHeight = view.getAvailHeight() / 3.0F;
      Size symbolSize = getContentSize(canvas, box);
      int padding = box.computeColumns();
      int minColumns = box.computeMinColumns();
      float rowGap = box.computeOffsetX();
      box.computeOffsetY();
      int areaWidth = box.getPlotArea().plotRect.getWidth();
      int areaHeight = box.getPlotArea().plotRect.getHeight();
      // Layout width is never more than the builder's maximum width, even when plotRect is wider.
      if (areaWidth > box.getPlotArea().getBuilder().getMaxWidth()) {
         areaWidth = box.getPlotArea().getBuilder().getMaxWidth();
      }

      Size maxTextSize = Size.empty();
      Size cellBounds = Size.empty();
      Size labelsSize = measureLabels(canvas, box, new Size(view.getAvailWidth(), view.getAvailHeight()));
      float symbolWidth = symbolSize.getWidth();
      float itemCount = columns;
      int rowWidth = (int)(symbolWidth * itemCount + labelsSize.getWidth());
      // The number of symbol heights the labels span, with a 0.1 tolerance: labels 10.9 high over
      // symbols 10 high give ceil(0.99) = 1 line, not 2.
      int labelLines = (int)MathUtil2.ceil(labelsSize.getHeight() / box.getSymbolHeight() - 0.1F);
      int innerWidth = areaWidth - padding;
      float gapY;
      boolean extraPadding;
      int lineCount;
      float gapX;
      boolean singleRow;
      int columnWidth;
      // In the single-row case the vertical gap is computed for as many rows as the labels have
      // lines.
      if (rowWidth <= innerWidth) {
         int rows = labelLines <= 1 ? 1 : labelLines;
         gapX = (innerWidth - rowWidth) / itemCount;
         float height = areaHeight;
         float symbolHeight = box.getSymbolHeight();
         float rowCount = rows;
         gapY = (height - symbolHeight * rowCount) / rowCount;
         if (gapX > itemCount && box.isAttached()) {
            gapX = (areaWidth - padding * 2 - rowWidth) / itemCount;
            extraPadding = true;
         } else {
            extraPadding = false;
         }

         // With two or more items the gaps are spread over items + 1 slots, including both ends:
         // width 500, row 380 and 3 items give 30. Drawing then starts a full gap in.
         if (columns >= 2) {
            gapX = (float)(areaWidth - rowWidth) / (columns + 1);
         }

         lineCount = 1;
         columnWidth = 0;
         singleRow = true;
      } else {
         // Grid cells also leave out the minColumns spacing between the symbol and the text.
         int textWidth = innerWidth - (int)symbolSize.getWidth() - minColumns;
         cellBounds = new Size(textWidth, maxTextHeight);
         maxTextSize = measureTotal(canvas, box, cellBounds);
         columnWidth = (int)(symbolSize.getWidth() + maxTextSize.getWidth());
         int fitColumns = MathUtil2.floorInt((float)innerWidth / columnWidth);
         if (fitColumns < 1) {
            fitColumns = 1;
         }

         int rows;
         if (box.getPlotArea().isFixedSize() && box.getLevel() > 0 && fitColumns == 1) {
            rows = box.getLevel();
         } else {
            rows = MathUtil2.ceilInt(itemCount / fitColumns);
         }

         if (!box.getPlotArea().isFixedSize()) {
            float rowHeight = maxTextSize.getHeight();
            float rowCount = rows;
            if (fitColumns < columns && (areaHeight - rowHeight * rowCount) / rowCount < 0.0F) {
               // columns is tried as one more than fits. If fitsInRows rejects it, it goes back to
               // the fitting count, and it counts as a single row only when everything lands in
               // one row.
               columns = fitColumns + 1;
               if (fitsInRows(box, innerWidth, columns, symbolSize.getWidth())) {
                  rows = MathUtil2.ceilInt(itemCount / columns);
                  singleRow = rows == 1;
               } else {
                  columns = fitColumns;
                  singleRow = false;
               }
            } else {
               columns = fitColumns;
               singleRow = false;
            }
         } else {
            columns = fitColumns;
            singleRow = false;
         }

         // With several rows, columns are cut to what the rows need: 5 items in 2 rows use 3
         // columns instead of 4.
         if (rows > 1 && columns > rows) {
            int reduced = (int)Math.ceil(itemCount / rows);
            if (reduced < columns) {
               columns = reduced;
            }
         }

         float height = areaHeight;
         // The estimate rounds to nearest, and the limit is at least that estimate: height 190 and
         // row 20 give 10 and then 11.
         int estimatedRows = MathUtil2.floorInt(height / maxTextSize.getHeight() + 0.5F);
         int maxRows = MathUtil2.floorInt(height / maxTextSize.getHeight() + estimatedRows * 0.15F);
         if (maxRows < estimatedRows) {
            maxRows = estimatedRows;
         }

         // maxRows becomes the row count used for spacing: the computed rows when they fit,
         // otherwise the limit, and 1 when the limit is 0.
         if (maxRows == 0) {
            maxRows = 1;
         } else if (rows <= maxRows) {
            maxRows = rows;
         }

         gapX = (float)(innerWidth - columnWidth * columns) / columns;
         float rowHeight = maxTextSize.getHeight();
         float rowCount = maxRows;
         gapY = (height - rowHeight * rowCount) / rowCount;
         // An overlap deeper than a quarter of a symbol height drops one row: height 100, rows of
         // 30 and 4 rows give -5 against a -3 threshold for a 12-high symbol, so 3 rows and a gap
         // of 3.33 are used.
         if (maxRows > 1 && gapY < -box.getSymbolHeight() / 4.0F) {
            --maxRows;
            float lineHeight = maxTextSize.getHeight();
            float fewerRows = maxRows;
            gapY = (height - lineHeight * fewerRows) / fewerRows;
         }

         lineCount = MathUtil2.ceilInt(maxTextSize.getHeight() / box.getSymbolHeight());
         extraPadding = false;
      }

      if (gapX < 0.0F) {
         gapX = 0.0F;
      }

      // Same choice as in layoutItems: multi-line rows always use the computed gap, and
      // single-line rows keep the default when it is larger.
      if (lineCount > 1) {
         rowGap = gapY;
      } else if (!(gapY < rowGap)) {
         rowGap = gapY;
      }

      float left = box.getPlotArea().plotRect.getX();
      float top = box.getPlotArea().plotRect.getY();
      float x;
      // Matches the items + 1 gap split above: the first item starts a full gap from the padded
      // edge.
      if (singleRow && columns >= 2) {
         x = left + padding + gapX;
      } else {
         float paddingWidth = padding;
         float startX = left + paddingWidth;
         x = (extraPadding ? startX + paddingWidth : startX) + gapX / 2.0F;
      }

      float y;
      // A positive gap starts half a gap down, less half a unit. A non-positive gap starts at half
      // the (negative) gap, moved up half a unit more when a symbol would pass the available
      // height.
      if (rowGap > 0.0F) {
         y = top + (rowGap / 2.0F - 0.5F);
      } else {
         y = top + rowGap / 2.0F;
         if (box.getSymbolHeight() + y > box.getPlotArea().getBuilder().getAvailHeight()) {
            y -= 0.5F;
         }
      }

      GraphicsState saved = canvas.saveState();
      canvas.beginLayer();
      canvas.clipRect(box.getPlotArea().plotRect);
      PaintState paint = new PaintState(PaintState.genericDefault());
      view.getContext().getModel().getItemMap();

      for(int index = 0; index < items.getCount(); ++index) {
         SetValue item = items.getItem(index);
         // Each item in the list is handled here with no hidden check, which is consistent with
         // columns being set from getCount.
         if (y > box.getPlotArea().plotRect.getBottom()) {
            break;
         }

         layoutEdge(canvas, box, new Rect3(x, y, symbolSize.getWidth(), symbolSize.getHeight()), item);
         String text = item.getText();
         float spacing = minColumns;
         Point origin = new Point(symbolSize.getWidth() + x + spacing, y);
         // Shadowed or outlined text is aligned to the symbol font's baseline.
         if (item.getDecor().hasShadow() || item.getDecor().hasOutline()) {
            DrawingFont symbolFont = item.getFontSpec();
            float symbolFontSize = (float)Math.ceil(canvas.lineHeight(symbolFont));
            float symbolAscent = symbolFont.getFamily().getAscent(symbolFont.getStyle()) * symbolFontSize / symbolFont.getFamily().getDescent(symbolFont.getStyle());
            symbolFont.getFamily().getLineGap(symbolFont.getStyle());
            symbolFont.getFamily().getDescent(symbolFont.getStyle());
            float symbolCapHeight = symbolFont.getFamily().getCapHeight(symbolFont.getStyle()) * symbolFontSize / symbolFont.getFamily().getDescent(symbolFont.getStyle());
            // The baseline is taken from the symbol font's metrics, each scaled by its ceiled line
            // height over the family descent value.
            float baseline = origin.getY() - (symbolCapHeight - symbolFontSize) / 2.0F + symbolAscent;
            DrawingFont textFont = item.getFont();
            float textFontSize = (float)Math.ceil(canvas.lineHeight(textFont));
            textFont.getFamily().getLineGap(textFont.getStyle());
            textFont.getFamily().getDescent(textFont.getStyle());
            float textAscent = textFontSize * textFont.getFamily().getAscent(textFont.getStyle()) / textFont.getFamily().getDescent(textFont.getStyle());
            textFont.getFamily().getCapHeight(textFont.getStyle());
            textFont.getFamily().getDescent(textFont.getStyle());
            // The text's ascent is set on that baseline, raised 1 more plus the shadow offset as a
            // percentage of the symbol font size: an offset of 50 at size 12 raises it by 6.
            origin.setY(baseline - textAscent - 1.0F - (float)(item.getDecor().getShadowOffset() / 100.0 * symbolFontSize));
         }

         if (singleRow) {
            if (item.isRich()) {
               RenderState state = new RenderState();
               state.setLeft(0);
               state.setTop(0);
               // Only the origin comes from the item; the frame's width and height are set near
               // the int maximum instead of the plot size.
               Rect3 frame = new Rect3(origin.getX(), origin.getY(), 2.1474836E9F, 2.1474836E9F);
               TextLayout layout = new TextLayout(frame, state, item.getFill(), item.getFont(), item.getPaint());
               layout.wrapHandler = ObjectLookup.castOrNull(item.getStyleTag(), TextRun.class);
               layout.listener = view.getOptions().getClipRegion();
               layout.render(canvas, view.isPrinting());
            } else {
               TextRun style = ObjectLookup.castOrNull(item.getStyleTag(), TextRun.class);
               // The named style font is used for CJK text only when it is set and the registry
               // reports that the font has the text; otherwise plain drawString is used.
               if (style != null && TextLayout.containsCjk(item.getText()) && FontRegistry.getInstance().hasFont(style.getFontName(), item.getFont().getStyle(), item.getText())) {
                  RenderState state = new RenderState();
                  state.setLeft(0);
                  state.setTop(0);
                  Rect3 frame = new Rect3(origin.getX(), origin.getY(), 2.1474836E9F, 2.1474836E9F);
                  ItemCollection2 pieces = new ItemCollection2();
                  pieces.setContent(item.getText(), item.getFont(), item.getColor(), item.getDecor(), 2);
                  TextLayout layout = new TextLayout(frame, state, pieces, item.getFont(), item.getPaint());
                  layout.wrapHandler = style;
                  layout.listener = view.getOptions().getClipRegion();
                  // Font fallback is switched off only on this path, after hasFont has accepted
                  // the named font for this exact text.
                  layout.useFontFallback = false;
                  layout.render(canvas, view.isPrinting());
               } else {
                  canvas.drawString(item.getText(), item.getFont(), new ColorFill(item.getColor()), origin.getX(), origin.getY(), paint);
               }
            }

            IntSize areaSize = box.getPlotArea().plotRect.getSize();
            if (areaSize.getHeight() < box.getSymbolHeight()) {
               areaSize.setHeight(MathUtil2.round(box.getSymbolHeight() + 1.0F));
            }

            Size textSize = MathUtil2.measureText(canvas, view.isPrinting(), text, item.getFont(), new Size(areaSize.getWidth(), areaSize.getHeight()));
            float nextX = x + (symbolSize.getWidth() + textSize.getWidth() + minColumns * 2);
            if (view.getOptions().getMode() == 2 && item.getFont().getSize() <= 8.0F) {
               if (item.getFont().getSize() <= 6.0F) {
                  nextX += text.length() / 5.0F * spacing;
               } else if (item.getFont().getSize() <= 8.0F) {
                  nextX += text.length() / 10.0F * spacing;
               }
            }

            x = nextX + gapX;
         } else {
            float cellWidth = MathUtil2.ceilInt(cellBounds.getWidth());
            // Unlike layoutItems, the cell height here is not rounded up.
            float cellHeight = cellBounds.getHeight();
            Rect3 cell = new Rect3(origin.getX(), origin.getY(), cellWidth, cellHeight);
            if (item.isRich()) {
               RenderState state = new RenderState();
               state.setLeft(0);
               state.setTop(0);
               TextLayout layout = new TextLayout(cell, state, item.getFill(), item.getFont(), item.getPaint());
               layout.wrapHandler = ObjectLookup.castOrNull(item.getStyleTag(), TextRun.class);
               layout.listener = view.getOptions().getClipRegion();
               layout.render(canvas, view.isPrinting());
            } else {
               String label = item.getText();
               DrawingFont font = item.getFont();
               TextRun style = ObjectLookup.castOrNull(item.getStyleTag(), TextRun.class);
               if (style != null && TextLayout.containsCjk(label) && FontRegistry.getInstance().hasFont(style.getFontName(), font.getStyle(), label)) {
                  RenderState state = new RenderState();
                  state.setLeft(0);
                  state.setTop(0);
                  ItemCollection2 pieces = new ItemCollection2();
                  pieces.setContent(label, font, item.getColor(), item.getDecor(), 2);
                  TextLayout layout = new TextLayout(cell, state, pieces, font, item.getPaint());
                  layout.wrapHandler = style;
                  layout.listener = view.getOptions().getClipRegion();
                  layout.useFontFallback = false;
                  layout.render(canvas, view.isPrinting());
               } else {
                  canvas.drawStringInBox(label, font, new ColorFill(item.getColor()), cell, paint);
               }
            }

            x = x + columnWidth + gapX;
            // Row breaks count list positions, hidden items included, which is consistent with
            // every item being drawn.
            if ((index + 1) % columns == 0) {
               x = box.getPlotArea().plotRect.getX() + padding + gapX / 2.0F;
               y = y + maxTextSize.getHeight() + rowGap;
            }

            // Stops once the next row's middle would fall below the plot bottom.
            if (maxTextSize.getHeight() / 2.0F + y > box.getPlotArea().plotRect.getBottom()) {
               break;
            }
         }
      }

      canvas.restoreState(saved);
   }

   /**
    * For side-placed boxes (kinds 2 and 4), centres the box stored on leftRuler vertically in
    * bounds using integer division: bounds at y 50 and 300 high with a box 100 high give y = 50 +
    * 100 = 150.
    */
   static void adjustCenter(ChartLayoutBox box, Rect2 bounds) {
      IntSize size = box.getPlotArea().leftRuler.getSize();
      int height = bounds.getHeight();
      bounds.getWidth();
      int layoutKind = box.getLayoutKind();
      if (layoutKind == 2 || layoutKind == 4) {
         // The canvas is updated before the new Y is set; other kinds leave leftRuler unchanged.
         box.getPlotArea().getBuilder().getCanvas().update();
         box.getPlotArea().leftRuler.setY(bounds.getY() + (height - size.getHeight()) / 2);
      }
   }

   /**
    * Root types 77 and 76 always count as simple. Otherwise the view must have exactly one child,
    * of a type listed in the table, that is either closed or has runs that are not all styled
    * alike.
    */
   static boolean isSimpleNode(PageView view) {
      if (view.getRootType() != 77 && view.getRootType() != 76) {
         if (view.getChildren().getCount() != 1) {
            return false;
         } else {
            ElementNode2 node = view.getChildren().getNode(0);
            // The table holds 50 entries, matching the loop bound below.
            int[] types = new int[]{14, 16, 17, 20, 18, 19, 15, 6, 8, 11, 9, 7, 37, 39, 42, 43, 38, 41, 40, 60, 61, 62, 63, 64, 57, 59, 58, 12, 13, 28, 30, 31, 33, 32, 34, 29, 21, 23, 22, 24, 26, 25, 27, 50, 52, 53, 55, 54, 56, 51};
            int index;

            for(index = 0; index < 50 && node.getType() != types[index]; ++index) {
            }

            // Reaching 50 means the child's type is not in the table.
            if (index == 50) {
               return false;
            } else {
               DataSeries2 runs = node.getRunQueue();
               node.getType();
               if (node.isClosed()) {
                  return true;
               } else {
                  // No runs, or runs that all share one style, give false.
                  return runs.getCount() > 0 && !haveSameStyle(runs);
               }
            }
         }
      } else {
         return true;
      }
   }

   /**
    * True when every run matches the first in text font, paragraph style and border; zero or one
    * run also gives true.
    */
   private static boolean haveSameStyle(DataSeries2 runs) {
      for(int index = 1; index < runs.getCount(); ++index) {
         if (!runs.pointAt(0).getTextFormat().sameFont(runs.pointAt(index).getTextFormat()) || !runs.pointAt(0).getParaFormat().equalsStyle(runs.pointAt(index).getParaFormat()) || !runs.pointAt(0).getBorderFormat().isEquivalent(runs.pointAt(index).getBorderFormat())) {
            return false;
         }
      }

      return true;
   }

   /**
    * Stops at the first child that is both visible and linkable; an empty list gives false.
    */
   private static boolean anyNodeLocked(ChildList nodes) {
      boolean locked = false;

      for(int index = 0; index < nodes.getCount(); ++index) {
         ElementNode2 node = nodes.getNode(index);
         if (node.getStyles().isVisible() && node.isLinkable()) {
            locked = true;
            break;
         }
      }

      return locked;
   }

   /**
    * Checks whether box.series, as filled by the latest measureLabels, fits in rows of `columns`
    * entries no wider than maxWidth. Each entry adds the symbol width. Every entry but the last in
    * a row uses the widest label, and the last uses its own width. Example: widths 50, 80, 60, 2
    * columns and symbol 10 give rows of 180 and 90, so a maxWidth of 170 returns false.
    */
   private static boolean fitsInRows(ChartLayoutBox box, int maxWidth, int columns, float symbolWidth) {
      float widest = 0.0F;

      for(int index = 0; index < box.series.size(); ++index) {
         Size size = (Size)box.series.get(index);
         // Widths are truncated to int before comparing, so 80.9 counts as 80.
         if ((int)size.getWidth() > widest) {
            widest = (int)size.getWidth();
         }
      }

      // A short final row still charges its entries at the widest width unless an entry falls in
      // the last column.
      for(int start = 0; start < box.series.size(); start += columns) {
         float rowWidth = 0.0F;

         for(int column = 0; column < columns; ++column) {
            int index = start + column;
            if (index >= box.series.size()) {
               break;
            }

            float withSymbol = rowWidth + symbolWidth;
            if (column < columns - 1) {
               rowWidth = withSymbol + widest;
            } else {
               rowWidth = withSymbol + ((Size)box.series.get(index)).getWidth();
            }
         }

         // One row that is too wide is enough to reject the column count; an empty series returns
         // true.
         if (rowWidth > maxWidth) {
            return false;
         }
      }

      return true;
   }

   /**
    * Custom symbols report their own size; otherwise the box's symbol width and height are used.
    */
   static Size getContentSize(Canvas2 canvas, ChartLayoutBox box) {
      if (box.getDataList().hasCustomSymbols()) {
         return box.getSymbolSize();
      }

      return new Size(box.getSymbolWidth(), box.getSymbolHeight());
   }

   /**
    * Returns the widest and tallest visible label (not the sum), padded by minColumns on both
    * sides and by the same mode-2 small-font extras as measureLabels. Rich items are laid out in
    * full. Plain items use a style run when its font differs from the item's font (and, for CJK
    * text, only when the registry has that font); otherwise they use measureText.
    */
   static Size measureTotal(Canvas2 canvas, ChartLayoutBox box, Size bounds) {
      PageView view = box.getPlotArea().getBuilder();
      Size limit = new Size(bounds.getWidth(), bounds.getHeight());
      OrderedItemList items = box.getDataList();
      Size largest = new Size(0.0F, 0.0F);
      int minColumns = box.computeMinColumns();
      ItemMap itemMap = view.getContext().getModel().getItemMap();

      for(int index = 0; index < items.getCount(); ++index) {
         SetValue item = items.getItem(index);
         String text = item.getText();
         if (!item.isHidden()) {
            Size textSize;
            if (item.isRich()) {
               RenderState state = new RenderState();
               state.setLeft(0);
               state.setTop(0);
               Rect3 frame = new Rect3(0.0F, 0.0F, limit.getWidth(), limit.getHeight());
               TextLayout layout = new TextLayout(frame, state, item.getFill(), item.getFont(), item.getPaint());
               layout.wrapHandler = ObjectLookup.castOrNull(item.getStyleTag(), TextRun.class);
               layout.listener = view.getOptions().getClipRegion();
               textSize = layout.layout(canvas, view.isPrinting()).getSize();
            } else {
               // The model's default source is the starting style and is replaced by the item
               // map's run for this index when one exists.
               TextRun style = ObjectLookup.castOrNull(view.getContext().getModel().getDefaultSource(), TextRun.class);
               // The map is looked up by list index, so its positions include hidden items.
               if (itemMap != null && itemMap.getEntry(index) != null) {
                  Object run = itemMap.getEntry(index).getRun();
                  if (run != null) {
                     style = ObjectLookup.castOrNull(run, TextRun.class);
                  }
               }

               // The style layout is used only when a style exists and its font name or style
               // differs from the item's font.
               boolean substitute = style != null;
               if (substitute) {
                  substitute = !(StringUtil.sameText(style.getFontName(), item.getFont().getName()) && style.getFontStyle() == item.getFont().getStyle());
               }

               // For CJK text the substitution also needs the registry to have that font for this
               // text.
               if (substitute && TextLayout.containsCjk(item.getText())) {
                  substitute = FontRegistry.getInstance().hasFont(style.getFontName(), item.getFont().getStyle(), item.getText());
               }

               if (substitute) {
                  RenderState state = new RenderState();
                  state.setLeft(0);
                  state.setTop(0);
                  Rect3 frame = new Rect3(0.0F, 0.0F, limit.getWidth(), limit.getHeight());
                  ItemCollection2 pieces = new ItemCollection2();
                  pieces.setContent(item.getText(), item.getFont(), item.getColor(), item.getDecor(), 2);
                  TextLayout layout = new TextLayout(frame, state, pieces, item.getFont(), item.getPaint());
                  layout.wrapHandler = style;
                  layout.listener = view.getOptions().getClipRegion();
                  layout.useFontFallback = false;
                  textSize = layout.layout(canvas, view.isPrinting()).getSize();
               } else {
                  textSize = MathUtil2.measureText(canvas, view.isPrinting(), text, item.getFont(), limit);
               }
            }

            // Padding is added after measuring, so both measuring paths get the same margins.
            textSize.setWidth(textSize.getWidth() + minColumns * 2);
            if (view.getOptions().getMode() == 2 && items.getItem(index).getFont().getSize() <= 10.0F) {
               if (items.getItem(index).getFont().getSize() <= 6.0F) {
                  textSize.setWidth(textSize.getWidth() + text.length() * minColumns / 5.0F);
               } else if (items.getItem(index).getFont().getSize() <= 8.0F) {
                  textSize.setWidth(textSize.getWidth() + text.length() * minColumns / 10.0F);
               } else if (items.getItem(index).getFont().getSize() <= 10.0F) {
                  textSize.setWidth(textSize.getWidth() + text.length() * 0.5F);
               }
            }

            // Width and height are tracked separately, so they may come from different items.
            if (largest.getWidth() < textSize.getWidth()) {
               largest.setWidth(textSize.getWidth());
            }

            if (largest.getHeight() < textSize.getHeight()) {
               largest.setHeight(textSize.getHeight());
            }
         }
      }

      return largest;
   }

   /**
    * Numeric nodes are parsed, converted from a serial value to a CalendarDate and formatted with
    * the node's text as the pattern; other values are formatted with the pattern directly.
    */
   private static String formatLabel(PageView view, CategoryNode node, boolean compact) {
      String pattern = node.getText();
      if (node.isNumeric()) {
         double value;
         try {
            // A value that fails to parse is returned as its plain string form, without the
            // pattern.
            value = AngleMath.parseFloat(node.getValue());
         } catch (Exception e) {
            return BuilderResults.asString(node.getValue());
         }

         CalendarDate date = CellReferences.fromSerial(value, compact);
         return DisplayFormatter.formatValue(view.getLocale(), date, pattern, compact);
      } else {
         return DisplayFormatter.formatWithPattern(view.getLocale(), node.getValue(), pattern);
      }
   }

   /**
    * Length in characters of the longest visible label; 0 when none are visible.
    */
   static int maxLabelLength(Canvas2 canvas, ChartLayoutBox box) {
      box.getPlotArea().getBuilder();
      OrderedItemList items = box.getDataList();
      int longest = 0;

      for(int index = 0; index < items.getCount(); ++index) {
         BaseAnnotation item = items.getItem(index);
         String text = item.getText();
         if (!item.isHidden() && text.length() > longest) {
            longest = text.length();
         }
      }

      return longest;
   }

   /**
    * Widest and tallest child label measured in the plot area's font; with no children both stay
    * 0, which computeLabelSize checks.
    */
   private static Size maxNodeSize(Canvas2 canvas, ChartLayoutBox box) {
      TreeHost host = box.getPlotArea().getBuilder().getChildren();
      Size largest = new Size(0.0F, 0.0F);

      for(int index = 0; index < host.getCount(); ++index) {
         Size size = canvas.measureString(host.getChild(index).getLabel(), box.getPlotArea().getFont());
         if (largest.getWidth() < size.getWidth()) {
            largest.setWidth(size.getWidth());
         }

         if (largest.getHeight() < size.getHeight()) {
            largest.setHeight(size.getHeight());
         }
      }

      return largest;
   }
}
