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
    * With a single child, returns it. Otherwise skips a leading node of type 32 whose bottom is 0
    * and uses its next sibling.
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
    * True only when the following node is a LayoutRun that can join the next line and is not
    * breakable.
    */
   private static boolean isFloated(ChartItem item) {
      LayoutRun sl = (LayoutRun)Casts.cast(item.findNextNode(), LayoutRun.class);
      return sl != null && sl.canJoinNextLine() && !DisplayModeResolver.isBreakable(sl);
   }

   private static boolean hasOverflow(Paragraph af, int availH) {
      return overflowAmount(af, availH) > 0;
   }

   /**
    * Returns 0 when the wrap height fits, 1 when a split point is found, and -1 when no split
    * works.
    */
   private static int overflowAmount(Paragraph af, int availH) {
      int viewportHeight = af.getWrapHeight();
      if (viewportHeight <= availH) {
         return 0;
      } else {
         int fixedExtent = af.getFixedExtent();
         int maxExtent;
         // A last child is measured by its fixed extent alone. Other children use the larger of
         // the max extent and the pads plus overlap.
         if (af.isLastChild()) {
            maxExtent = fixedExtent;
         } else {
            fixedExtent = af.getMaxExtent();
            maxExtent = Math.max(fixedExtent, outerExtent(af));
         }

         // If even this extent exceeds the space, no split can help.
         if (maxExtent > availH) {
            return -1;
         } else {
            boolean splitAfterMargin = af.isSplitAtEnd();

            GroupLayer child;
            ChartItem box;
            int needed;
            Paragraph af2;
            int i;
            // Scans children from last to first and stops at the first inactive one.
            for(GroupLayer child2 = (GroupLayer)af.getLastChild(); child2 != null && !child2.isInactive(); child2 = (GroupLayer)child2.getPreviousSibling()) {
               LayoutNode5 info = (LayoutNode5)child2.getLayoutBlock();
               switch (info.getPositionType()) {
                  case 0:
                     child = child2;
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
                     LayoutUtil.collectBounds(child2, first, last);
                     GroupLayer first2 = (GroupLayer)first.get();
                     GroupLayer last2 = (GroupLayer)last.get();
                     Paragraph parent2 = (Paragraph)last2.getParent();
                     // For type 3 the offset is the y of the last bound's parent relative to this
                     // paragraph.
                     i = parent2.getY() - af.getY();
                     child = first2;
                     box = null;
               }

               if (child != null) {
                  box = resolveBox(child);
               }

               if (box != null) {
                  // Example: bottom 40, offset 10, trailing pad 5 and availH 50 give 55 > 50. A
                  // split is only considered if the box has a following sibling.
                  if (availH < box.getBottom() + i + af.getTrailingPad() && box.getNextSibling() != null) {
                     needed = ((ChartItem)child.getLastChild()).getY();
                     int leading = child.getLeadingOffset();
                     needed -= leading;
                     int slack = child.getLastChild().getBottom() + i - needed + af.getTrailingPad();
                     if (slack <= availH) {
                        return 1;
                     }

                     if (splitAfterMargin) {
                        return 1;
                     }

                     // For a nested paragraph (type 8), checks it against the height left below
                     // its y, less this paragraph's trailing pad.
                     if (child.getLastChild().getNodeType() == 8) {
                        af2 = (Paragraph)child.getLastChild();
                        int remaining = availH - af2.getY();
                        remaining -= af.getTrailingPad();
                        int displayMode = ((LayoutBox)af2.getLayoutBox()).getStyle().getDisplayMode();
                        if (displayMode == 0 || hasOverflow(af2, remaining)) {
                           return 1;
                        }
                     }
                  }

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
    * Returns the overflow code when it is 0 or -1. Otherwise splits the paragraph and returns its
    * new wrap height, which is never negative.
    */
   static int applyFloat(Paragraph af, int availHeight) {
      af.getLayoutBox();
      ((LayoutBox)af.getLayoutBox()).getStyle().getDisplayMode();
      int overflow = overflowAmount(af, availHeight);
      if (overflow <= 0) {
         return overflow;
      } else if (!canSplitCells(af)) {
         // The row is kept whole: the caller falls back to moving it to the next page.
         return -1;
      } else {
         boolean first = af.isFirstOnPage();
         if (!first) {
            TextBlockNode s = (TextBlockNode)((LayoutBox)af.getLayoutBox()).getOwner();
            s.clearLayoutCache();
         }

         // Locked from trimming through commit, and unlocked only after commitLayout.
         af.setLocked(true);
         ArrayList<LayoutEntity> splitPoints = af.getChildrenBetween(null, null);
         Iterator iterator = splitPoints.iterator();

         while(iterator.hasNext()) {
            LayoutEntity pt = (LayoutEntity)iterator.next();
            // Every split point is trimmed to the available height before the relayout into the
            // new paragraph.
            LayoutUtil.trimTo((GroupLayer)pt, availHeight);
         }

         Paragraph af2 = new Paragraph();
         ((LayoutBox)af.getLayoutBox()).attachCopy(af, null, af2, true);

         // moves the split parts into the new paragraph, last first
         for(int index = splitPoints.size() - 1; index >= 0; --index) {
            LayoutEntity extracted = splitPoints.get(index);
            extracted.getPreviousNode().moveTo(af2);
         }

         af.commitLayout();
         af.setLocked(false);
         return af.getWrapHeight();
      }
   }

   /**
    * Whether the cell parts of the row part can be broken at the page: the parts that take the
    * rest of each cell (LayoutUtil.trimTo makes them with LayoutNode5.attachCopy) must follow the
    * parts in the flow, where the split below takes them from. The cells' attachCopy does not link
    * them yet, so a row that does not fit is moved to the next page whole (as a row that may not
    * break across pages).
    */
   private static boolean canSplitCells(Paragraph af) {
      for (LayoutEntity part = af.getFirstChild(); part != null; part = part.getNextSibling()) {
         if (part.getPreviousNode() == null) {
            return false;
         }
      }
      return af.getFirstChild() != null;
   }

   /**
    * True if a list entry other than type 25604 has an inner x beyond availH and is not the last
    * child. For a stretchable last entry it checks the start's bottom, or recurses into its
    * overflow.
    */
   private static boolean hasExceedingChild(GroupLayer pv, int availH) {
      LayoutNode5 info = (LayoutNode5)pv.getLayoutBlock();
      if (info.getPositionType() != 0) {
         pv.getLayoutBlock();
      }

      FloatSurface cl = pv.getOrCreatePrimaryList(false);
      if (cl == null) {
         return false;
      } else {
         for (LayoutBox2 li : cl) {
            if (li.getType() != 25604 && li.getInnerShapeNoCreate().getX() > availH) {
               if (!li.getStart().isLastChild()) {
                  return true;
               }

               // Reached only for entries whose start is a last child, and they must be
               // WrapLayout.
               WrapLayout wn = (WrapLayout)li;
               if (wn.isStretchable()) {
                  if (wn.getStart() != wn.getNode() && wn.getStart().getBottom() < availH) {
                     return true;
                  }

                  Paragraph af = (Paragraph)wn.getStart();
                  if (hasOverflow(af, availH - af.getY())) {
                     return true;
                  }
               }
            }
         }

         return false;
      }
   }

   /**
    * True means the paragraph is not split and falls back to whole-paragraph handling. Display
    * mode 1 always stays.
    */
   private static boolean mustStayInline(Paragraph nb, int availH, boolean isInline) {
      boolean notPositioned = nb.getSettings() == null || !nb.getSettings().isPositioned();
      int displayMode = ((LayoutBox)nb.getLayoutBox()).getStyle().getDisplayMode();
      if (displayMode == 1) {
         return true;
      } else if (!((LayoutBox)nb.getLayoutBox()).getStyle().isBlockKind() && !nb.isForcedBreak() && (notPositioned || !TreeUtil.isMatchable(nb))) {
         return true;
      } else if (notPositioned && nb.getContainingBox().getSpan() == 3) {
         return true;
      } else {
         boolean atEnd = isInline && nb.isLastChild();
         if (nb.getMaxExtent() > availH && !atEnd) {
            return true;
         } else {
            // At the end of an inline run, stays only in display mode 0 when the minimum extent
            // plus both pads fits.
            return atEnd && displayMode == 0 && LayoutMath.computeMinExtent(nb) + nb.getLeadingPad() + nb.getTrailingPad() <= availH;
         }
      }
   }

   /**
    * Result codes are 6 for fixed, 1 for fits, 3 for split or kept, 5 or 6 for fallbacks, and 8
    * for a floated split.
    */
   static int computeFloatMode(Paragraph nb, int availHeight, boolean clipState) {
      boolean isFloating = nb.getSettings() == null || !nb.getSettings().isPositioned();
      boolean viewportWidth = isFloating;
      boolean heightOverflow = isFixed(nb, clipState);
      if (heightOverflow) {
         return 6;
      } else if (nb.getWrapHeight() <= availHeight) {
         return 1;
      } else {
         boolean isPageEdge = mustStayInline(nb, availHeight, clipState);
         int maxExtent = nb.getFixedExtent();
         boolean exceedsHeight = maxExtent > availHeight;
         // An extent over the height forces the fallback unless the paragraph is positioned and
         // clipState is set.
         if (exceedsHeight && (viewportWidth || !clipState)) {
            isPageEdge = true;
         }

         int height;
         // Splits at the fixed extent only when that extent exceeds the height and no fallback was
         // forced.
         if (exceedsHeight && !isPageEdge) {
            height = nb.getFixedExtent();
         } else {
            height = availHeight;
         }

         int result = 0;
         boolean useFallback = true;
         if (!isPageEdge) {
            int marker = applyFloat(nb, height);
            maxExtent = nb.getFixedExtent();
            // Any non-negative marker (0 or a new wrap height) counts as a successful placement;
            // -1 falls back.
            if (marker >= 0) {
               result = 3;
               useFallback = false;
            }
         }

         if (useFallback) {
            if (nb.isLastChild()) {
               if (!clipState && (exceedsHeight || ((LayoutBox)nb.getLayoutBox()).getStyle().getDisplayMode() != 0)) {
                  if (((BlockNode2)nb.findAncestor(2)).hasSecondaryLink()) {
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

         // Only unpositioned paragraphs followed by a joinable, non-breakable run are upgraded
         // from 3 to 8.
         if (viewportWidth && result == 3 && isFloated(nb)) {
            result = 8;
         }

         return result;
      }
   }

   /**
    * A last child in inline mode is never fixed.
    */
   private static boolean isFixed(Paragraph af, boolean isInline) {
      return isInline && af.isLastChild() ? false : af.getParent().isLocked();
   }

   /**
    * Leading pad plus overlap offset plus trailing pad. For example, 4 + 6 + 2 gives 12.
    */
   private static int outerExtent(Paragraph af) {
      int leading = LayoutMath.computeOverlapOffset(af, false);
      return af.getLeadingPad() + leading + af.getTrailingPad();
   }
}
