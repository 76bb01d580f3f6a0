/*
 * Decides how a paragraph that does not fit the available height is handled, and splits it when
 * allowed. computeFloatMode is the entry point: it returns 6 for a fixed paragraph and 1 when the
 * paragraph fits. Otherwise, unless mustStayInline keeps it whole, it tries applyFloat and falls
 * back to 3, 5 or 6, upgrading 3 to 8 for floated runs. applyFloat takes its split decision from
 * overflowAmount, which recurses through hasExceedingChild into nested paragraphs. It then trims
 * each part and moves each part's getPreviousNode() into a new paragraph.
 */
package app.layout2;

import app.core.Casts;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Measures how a paragraph overflows the available height and decides whether it is split, kept or moved.
 */
final class FloatPlacement {

   /**
    * When the layer holds more than one item, a leading type-32 item whose bottom is 0 is skipped;
    * a single item is returned even then.
    */
   private static ChartItem resolveBox(GroupLayer child) {
      ChartItem first = (ChartItem)child.getFirstChild();
      ChartItem last = (ChartItem)child.getLastChild();
      if (last == first) {
         return first;
      } else {
         return first.getNodeType() == 32 && first.getBottom() == 0 ? (ChartItem)first.getNextSibling() : first;
      }
   }

   /**
    * True when the next node is a LayoutRun that may join the next line and DisplayModeResolver
    * does not report as breakable.
    */
   private static boolean isFloated(ChartItem item) {
      LayoutRun run = (LayoutRun)Casts.cast(item.findNextNode(), LayoutRun.class);
      return run != null && run.canJoinNextLine() && !DisplayModeResolver.isBreakable(run);
   }

   private static boolean hasOverflow(Paragraph paragraph, int availH) {
      return overflowAmount(paragraph, availH) > 0;
   }

   /**
    * Returns only 0, 1 or -1: 0 when the wrap height fits, 1 when a part offers a split point, and
    * -1 when even the minimum extent is too tall or no part qualifies.
    */
   private static int overflowAmount(Paragraph paragraph, int availH) {
      int viewportHeight = paragraph.getWrapHeight();
      if (viewportHeight <= availH) {
         return 0;
      } else {
         int fixedExtent = paragraph.getFixedExtent();
         int maxExtent;
         // A last child needs only its fixed extent; any other paragraph uses the larger of its
         // max extent and its pads plus overlap offset.
         if (paragraph.isLastChild()) {
            maxExtent = fixedExtent;
         } else {
            fixedExtent = paragraph.getMaxExtent();
            maxExtent = Math.max(fixedExtent, outerExtent(paragraph));
         }

         if (maxExtent > availH) {
            return -1;
         } else {
            boolean splitAfterMargin = paragraph.isSplitAtEnd();

            GroupLayer child;
            ChartItem box;
            int needed;
            Paragraph nested;
            int i;
            // Parts are scanned from the last one back, stopping at the first inactive one.
            for(GroupLayer layer = (GroupLayer)paragraph.getLastChild(); layer != null && !layer.isInactive(); layer = (GroupLayer)layer.getPreviousSibling()) {
               LayoutNode5 info = (LayoutNode5)layer.getLayoutBlock();
               // Type 0 parts are measured from their own top. Type 3 uses the first bound found
               // by collectBounds, offset by how far the last bound's paragraph sits below this
               // one. Other types are skipped.
               switch (info.getPositionType()) {
                  case 0:
                     child = layer;
                     box = null;
                     i = 0;
                     break;
                  case 1:
                  case 2:
                  default:
                     child = null;
                     box = null;
                     i = 0;
                     break;
                  case 3:
                     ArrayAccessor<GroupLayer> first = new ArrayAccessor((Object)null);
                     ArrayAccessor<GroupLayer> last = new ArrayAccessor((Object)null);
                     LayoutUtil.collectBounds(layer, first, last);
                     GroupLayer firstBound = (GroupLayer)first.get();
                     GroupLayer lastBound = (GroupLayer)last.get();
                     Paragraph lastParent = (Paragraph)lastBound.getParent();
                     // For example, the last bound's paragraph at y 300 with this paragraph at y
                     // 100 gives an offset of 200.
                     i = lastParent.getY() - paragraph.getY();
                     child = firstBound;
                     box = null;
               }

               if (child != null) {
                  box = resolveBox(child);
               }

               if (box != null) {
                  // Tested only when the first item plus offset and trailing pad overruns availH
                  // and more items follow it.
                  if (availH < box.getBottom() + i + paragraph.getTrailingPad() && box.getNextSibling() != null) {
                     // needed is the last item's top less the part's leading offset. For example,
                     // top 80, leading 10, bottom 100, offset 0 and pad 5 give slack 100 - 70 + 5
                     // = 35, a split point when availH is at least 35.
                     needed = ((ChartItem)child.getLastChild()).getY();
                     int leading = child.getLeadingOffset();
                     needed -= leading;
                     int slack = child.getLastChild().getBottom() + i - needed + paragraph.getTrailingPad();
                     if (slack <= availH) {
                        return 1;
                     }

                     if (splitAfterMargin) {
                        return 1;
                     }

                     // A nested last paragraph gives a split point if its display mode is 0 or it
                     // overflows the height left below its top after the trailing pad.
                     if (child.getLastChild().getNodeType() == 8) {
                        nested = (Paragraph)child.getLastChild();
                        int remaining = availH - nested.getY();
                        remaining -= paragraph.getTrailingPad();
                        int displayMode = ((LayoutBox)nested.getLayoutBox()).getStyle().getDisplayMode();
                        if (displayMode == 0 || hasOverflow(nested, remaining)) {
                           return 1;
                        }
                     }
                  }

                  // Also reached when the overrun test fails, so floating entries can still make
                  // the part a split point.
                  if (hasExceedingChild(child, availH)) {
                     return 1;
                  }
               }
            }

            return -1;
         }
      }
   }

   /**
    * Returns overflowAmount's 0 or -1 unchanged, and -1 when cells cannot split. Otherwise it
    * returns the wrap height left after splitting, which computeFloatMode reads as success because
    * it is not negative.
    */
   static int applyFloat(Paragraph paragraph, int availHeight) {
      paragraph.getLayoutBox();
      ((LayoutBox)paragraph.getLayoutBox()).getStyle().getDisplayMode();
      int overflow = overflowAmount(paragraph, availHeight);
      if (overflow <= 0) {
         return overflow;
      } else if (!canSplitCells(paragraph)) {
         // The row is kept whole: the caller falls back to moving it to the next page.
         return -1;
      } else {
         boolean first = paragraph.isFirstOnPage();
         // Away from a page start, the owning block's layout cache is cleared before the split.
         if (!first) {
            TextBlockNode block = (TextBlockNode)((LayoutBox)paragraph.getLayoutBox()).getOwner();
            block.clearLayoutCache();
         }

         // The paragraph stays locked from trimming until commitLayout has run.
         paragraph.setLocked(true);
         // Every part is trimmed to availHeight before any remainder is moved.
         ArrayList<LayoutEntity> splitPoints = paragraph.getChildrenBetween(null, null);
         Iterator iterator = splitPoints.iterator();

         while(iterator.hasNext()) {
            LayoutEntity splitPoint = (LayoutEntity)iterator.next();
            LayoutUtil.trimTo((GroupLayer)splitPoint, availHeight);
         }

         // The new paragraph gets a copy of the layout box attached before the remainders move in.
         Paragraph newParagraph = new Paragraph();
         ((LayoutBox)paragraph.getLayoutBox()).attachCopy(paragraph, null, newParagraph, true);

         // moves the split parts into the new paragraph, last first
         for(int index = splitPoints.size() - 1; index >= 0; --index) {
            LayoutEntity extracted = splitPoints.get(index);
            extracted.getPreviousNode().moveTo(newParagraph);
         }

         paragraph.commitLayout();
         paragraph.setLocked(false);
         return paragraph.getWrapHeight();
      }
   }

   /**
    * Whether the cell parts of the row part can be broken at the page: the parts that take the
    * rest of each cell (LayoutUtil.trimTo makes them with LayoutNode5.attachCopy) must follow the
    * parts in the flow, where the split below takes them from. The cells' attachCopy does not link
    * them yet, so a row that does not fit is moved to the next page whole (as a row that may not
    * break across pages).
    */
   private static boolean canSplitCells(Paragraph paragraph) {
      for (LayoutEntity part = paragraph.getFirstChild(); part != null; part = part.getNextSibling()) {
         if (part.getPreviousNode() == null) {
            return false;
         }
      }
      // A paragraph without parts is not split.
      return paragraph.getFirstChild() != null;
   }

   private static boolean hasExceedingChild(GroupLayer layer, int availH) {
      LayoutNode5 info = (LayoutNode5)layer.getLayoutBlock();
      if (info.getPositionType() != 0) {
         layer.getLayoutBlock();
      }

      FloatSurface list = layer.getOrCreatePrimaryList(false);
      if (list == null) {
         return false;
      } else {
         // An entry counts when it is not type 25604 and its inner shape's getX() passes availH;
         // an entry whose start is not a last child counts at once.
         for (LayoutBox2 entry : list) {
            if (entry.getType() != 25604 && entry.getInnerShapeNoCreate().getX() > availH) {
               if (!entry.getStart().isLastChild()) {
                  return true;
               }

               // A last-child start is read as a WrapLayout; non-stretchable ones never count.
               WrapLayout wrap = (WrapLayout)entry;
               if (wrap.isStretchable()) {
                  if (wrap.getStart() != wrap.getNode() && wrap.getStart().getBottom() < availH) {
                     return true;
                  }

                  Paragraph paragraph = (Paragraph)wrap.getStart();
                  // Recurses through overflowAmount with the height left below the paragraph's
                  // top.
                  if (hasOverflow(paragraph, availH - paragraph.getY())) {
                     return true;
                  }
               }
            }
         }

         return false;
      }
   }

   /**
    * True keeps the paragraph from being split, in any of these cases: display mode 1; a non-block
    * style without a forced break that is unpositioned or not matchable; an unpositioned paragraph
    * in a span-3 box; a max extent above availH unless it is a last child in inline mode; or, in
    * that last case, display mode 0 with a minimum extent plus pads that fits.
    */
   private static boolean mustStayInline(Paragraph paragraph, int availH, boolean isInline) {
      boolean notPositioned = paragraph.getSettings() == null || !paragraph.getSettings().isPositioned();
      int displayMode = ((LayoutBox)paragraph.getLayoutBox()).getStyle().getDisplayMode();
      if (displayMode == 1) {
         return true;
      } else if (!((LayoutBox)paragraph.getLayoutBox()).getStyle().isBlockKind() && !paragraph.isForcedBreak() && (notPositioned || !TreeUtil.isMatchable(paragraph))) {
         return true;
      } else if (notPositioned && paragraph.getContainingBox().getSpan() == 3) {
         return true;
      } else {
         boolean atEnd = isInline && paragraph.isLastChild();
         if (paragraph.getMaxExtent() > availH && !atEnd) {
            return true;
         } else {
            return atEnd && displayMode == 0 && LayoutMath.computeMinExtent(paragraph) + paragraph.getLeadingPad() + paragraph.getTrailingPad() <= availH;
         }
      }
   }

   /**
    * Never returns 0: every path sets 1, 3, 5, 6 or 8 before returning.
    */
   static int computeFloatMode(Paragraph paragraph, int availHeight, boolean clipState) {
      boolean unpositioned = paragraph.getSettings() == null || !paragraph.getSettings().isPositioned();
      boolean heightOverflow = isFixed(paragraph, clipState);
      if (heightOverflow) {
         return 6;
      } else if (paragraph.getWrapHeight() <= availHeight) {
         return 1;
      } else {
         boolean isPageEdge = mustStayInline(paragraph, availHeight, clipState);
         int maxExtent = paragraph.getFixedExtent();
         boolean exceedsHeight = maxExtent > availHeight;
         // A fixed extent above the available height forces page-edge handling unless the
         // paragraph is positioned and clipState is set.
         if (exceedsHeight && (unpositioned || !clipState)) {
            isPageEdge = true;
         }

         int height;
         // Only in that positioned, clipped case is the split tried at the taller fixed extent;
         // for example, available 400 with fixed extent 500 splits at 500.
         if (exceedsHeight && !isPageEdge) {
            height = paragraph.getFixedExtent();
         } else {
            height = availHeight;
         }

         int result = 0;
         boolean useFallback = true;
         if (!isPageEdge) {
            int marker = applyFloat(paragraph, height);
            maxExtent = paragraph.getFixedExtent();
            if (marker >= 0) {
               result = 3;
               useFallback = false;
            }
         }

         if (useFallback) {
            // Fallback: a non-last child gives 5. A last child gives 3 when clipState is set, or
            // when it neither exceeds the height nor has a non-zero display mode; otherwise it
            // gives 5 or 6 depending on whether the type-2 ancestor has a secondary link.
            if (paragraph.isLastChild()) {
               if (!clipState && (exceedsHeight || ((LayoutBox)paragraph.getLayoutBox()).getStyle().getDisplayMode() != 0)) {
                  if (((BlockNode2)paragraph.findAncestor(2)).hasSecondaryLink()) {
                     result = 5;
                  } else {
                     result = 6;
                  }
               } else {
                  result = 3;
               }
            } else {
               result = 5;
            }
         }

         // Only unpositioned paragraphs whose next node is a floated run turn 3 into 8, whether
         // the 3 came from a split or from the fallback.
         if (unpositioned && result == 3 && isFloated(paragraph)) {
            result = 8;
         }

         return result;
      }
   }

   /**
    * With inline set, a last child is never fixed; otherwise the parent's lock decides.
    */
   private static boolean isFixed(Paragraph paragraph, boolean isInline) {
      return isInline && paragraph.isLastChild() ? false : paragraph.getParent().isLocked();
   }

   /**
    * Pads on both sides plus the leading overlap offset.
    */
   private static int outerExtent(Paragraph paragraph) {
      int leading = LayoutMath.computeOverlapOffset(paragraph, false);
      return paragraph.getLeadingPad() + leading + paragraph.getTrailingPad();
   }
}
