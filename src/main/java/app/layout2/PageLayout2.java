/*
 * Works out margins and gutter placement for one page side from stored page-setup values and
 * document settings, all read once at construction. The private selectors choose between inner and
 * outer widths or the two spacings by setup mode and side, and gutterOffset decides which of sides
 * 0 to 3 receives the gutter. computeSideStart and computeEdge combine these into per-side starts
 * and a packed start/end pair. Methods that consult the mode throw IllegalStateException for any
 * mode outside 0 to 4.
 */
package app.layout2;

import app.core.PointPacker;

final class PageLayout2 {
    private int innerWidth;
    
    private int outerWidth;
    
    private int leftSpacing;
    
    private int rightSpacing;
    
    private int gutter;
    
    private boolean mirrorFlag;
    
    private int sideIndex;
    
    private boolean isOddSide;
    
    private boolean isFirstPage;
    
    private int pageSetupMode;
    
    private boolean hasGutterFlag;
    
    PageLayout2(IndexedStore2 store, DocumentSettings4 settings, int side) {
      this.innerWidth = (Integer) store.resolve(2280);
      this.outerWidth = (Integer) store.resolve(2290);
      this.leftSpacing = Math.abs(((Integer) store.resolve(2300)).intValue());
      this.rightSpacing = Math.abs(((Integer) store.resolve(2310)).intValue());
      this.gutter = (Integer) store.resolve(2312);
      this.pageSetupMode = settings.layoutMode;
      this.mirrorFlag = settings.hasHeader;
      this.sideIndex = (Integer) store.resolve(2210);
      this.isOddSide = (this.sideIndex == side);
      this.isFirstPage = settings.spellCheck;
      this.hasGutterFlag = ((Boolean)store.resolve(2410)).booleanValue();
    }
    
    /**
     * A copy of another layout (a snapshot of its page setup).
     */
    PageLayout2(PageLayout2 setup) {
      this.innerWidth = setup.innerWidth;
      this.outerWidth = setup.outerWidth;
      this.leftSpacing = Math.abs(setup.leftSpacing);
      this.rightSpacing = Math.abs(setup.rightSpacing);
      this.gutter = setup.gutter;
      this.pageSetupMode = setup.pageSetupMode;
      this.mirrorFlag = setup.mirrorFlag;
      this.sideIndex = setup.sideIndex;
      this.isOddSide = setup.isOddSide;
      this.isFirstPage = setup.isFirstPage;
      this.hasGutterFlag = setup.hasGutterFlag;
    }
    
    /**
     * Sides 0 and 2 exchange widths in these cases: in mode 1 on the odd side when firstSide is
     * false; in modes 2 and 3 for side index 2 when firstSide is true; and in mode 4 for side
     * index 2 when firstSide is false. Mode 0 never swaps.
     */
    private boolean isSideSwapped(boolean firstSide) {
      boolean swapped;
      switch (this.pageSetupMode) {
        case 1:
          swapped = !(!this.isOddSide || firstSide);
          break;
        case 2:
        case 3:
          swapped = !(this.sideIndex != 2 || !firstSide);
          break;
        case 4:
          swapped = !(this.sideIndex != 2 || firstSide);
          break;
        case 0:
          swapped = false;
          break;
        default:
          throw new IllegalStateException("Unexpected multiple page setup value.");
      } 
      return swapped;
    }
    
    /**
     * Side 2 normally gets outerWidth and gets innerWidth when swapped; selectSecondaryMargin
     * mirrors this for side 0. Example: mode 1, odd side, firstSide false gives side 0 outerWidth
     * and side 2 innerWidth.
     */
    private int selectPrimaryMargin(boolean firstSide) {
      boolean swapped = isSideSwapped(firstSide);
      return swapped ? this.innerWidth : this.outerWidth;
    }
    
    private int selectSecondaryMargin(boolean firstSide) {
      boolean swapped = isSideSwapped(firstSide);
      return swapped ? this.outerWidth : this.innerWidth;
    }
    
    private int selectGutterForSpread(boolean firstSide) {
      boolean spread = (isSpreadMode() && firstSide);
      return spread ? this.leftSpacing : this.rightSpacing;
    }
    
    /**
     * Returns the whole gutter for the one side it belongs to, else 0. In modes 0 and 1 it goes to
     * side 1 or 3 when isFirstPage equals isOddSide. Otherwise it goes to side 0 or 2, picked from
     * firstSide, the mirror flag and mode 1, and inverted by hasGutterFlag.
     */
    private int gutterOffset(int side, boolean firstSide, int pass) {
      boolean shouldAdd;
      boolean oddSide;
      boolean swapped;
      boolean useInner;
      switch (this.pageSetupMode) {
        case 0:
        case 1:
          oddSide = this.isOddSide;
          swapped = this.isFirstPage;
          if (!oddSide)
            if (!swapped) {
              swapped = true;
            } else {
              swapped = false;
            }  
          if (swapped) {
            useInner = !(!oddSide && this.sideIndex != 2);
            shouldAdd = !(side != (useInner ? 1 : 3));
            break;
          } 
          if (this.mirrorFlag || this.pageSetupMode == 1) {
            useInner = true;
          } else {
            useInner = false;
          } 
          if (firstSide || !useInner) {
            useInner = true;
          } else {
            useInner = false;
          } 
          if (this.hasGutterFlag)
            useInner = !useInner; 
          shouldAdd = !(side != (useInner ? 0 : 2));
          break;
        case 2:
        case 3:
        case 4:
          if (this.sideIndex == 1) {
            shouldAdd = !(side != (firstSide ? 1 : 3));
            break;
          } 
          // Without side index 1, the outer side is 0 or 2 by firstSide, reversed in mode 4. When
          // useInner holds, side 1 also gets the gutter and the outer side loses it at pass 1, so
          // at pass 0 it can land on two sides.
          swapped = (this.pageSetupMode == 4) ? !firstSide : firstSide;
          int outerSide = swapped ? 0 : 2;
          useInner = (this.pageSetupMode == 2) ? (this.isOddSide && this.isFirstPage) : !this.isOddSide;
          shouldAdd = (useInner && side == 1) || (!(useInner && pass == 1) && side == outerSide);
          break;
        default:
          throw new IllegalStateException("Unexpected multiple page setup value.");
      } 
      return shouldAdd ? this.gutter : 0;
    }
    
    private int selectOtherGutter(boolean firstSide) {
      boolean spread = (isSpreadMode() && firstSide);
      return spread ? this.rightSpacing : this.leftSpacing;
    }
    
    private boolean isSpreadMode() {
      switch (this.pageSetupMode) {
        case 2:
        case 3:
        case 4:
          return !(this.sideIndex != 1);
        case 0:
        case 1:
          return false;
      } 
      throw new IllegalStateException("Unexpected multiple page setup value.");
    }
    
    /**
     * At pass 1 on the first side, at most one of sides 0 and 2 receives the gutter. The sum is
     * therefore the gutter or 0, and the result is true only for a positive gutter on one of them.
     */
    static boolean needsSplit(ColumnInfo store, DocumentSettings4 settings, int side) {
      PageLayout2 layout = new PageLayout2(store, settings, side);
      return (layout.gutterOffset(0, true, 1) + layout
        .gutterOffset(2, true, 1) > 0);
    }
    
    private long computeLeftEdge(int width, boolean firstSide) {
      return PointPacker.pack(computeSideStart(0, firstSide), width - computeSideStart(2, firstSide));
    }
    
    /**
     * Uses the pass-0 gutter of side 0 for the start but the pass-1 gutters for the usable width.
     * Example: width 12000, inner 1000, outer 1500, gutter 500 on side 0 in both passes, no swap:
     * start 1500, end 12000 - 3000 + 1500 = 10500.
     */
    private long computeRightEdge(int width, boolean firstSide) {
      int secondary = selectSecondaryMargin(firstSide);
      int primary = selectPrimaryMargin(firstSide);
      int leftGutter = gutterOffset(0, firstSide, 1);
      int rightGutter = gutterOffset(2, firstSide, 1);
      int start = gutterOffset(0, firstSide, 0) + secondary;
      return PointPacker.pack(start, width - (secondary + leftGutter + primary + rightGutter) + start);
    }
    
    /**
     * Behavior 0 forces the left-edge form, 1 forces the right-edge form, 2 inverts the caller's
     * choice, and 3 keeps it.
     */
    final long computeEdge(int behavior, int width, boolean firstSide, boolean useRightEdge) {
      switch (behavior) {
        case 0:
          useRightEdge = false;
          break;
        case 1:
          useRightEdge = true;
          break;
        case 2:
          useRightEdge = !useRightEdge;
          break;
        case 3:
          break;
        default:
          throw new IllegalStateException("Unknown gutter behavior");
      } 
      return useRightEdge ? computeRightEdge(width, firstSide) : computeLeftEdge(width, firstSide);
    }
    
    /**
     * Sides 1 and 3 normally take leftSpacing and rightSpacing; in spread mode on the first side
     * they trade. Every side then adds its pass-0 gutter.
     */
    final int computeSideStart(int side, boolean firstSide) {
      int i;
      switch (side) {
        case 0:
          i = selectSecondaryMargin(firstSide);
          break;
        case 1:
          i = selectOtherGutter(firstSide);
          break;
        case 2:
          i = selectPrimaryMargin(firstSide);
          break;
        case 3:
          i = selectGutterForSpread(firstSide);
          break;
        default:
          throw new IllegalStateException("Unexpected page side value.");
      } 
      return i + gutterOffset(side, firstSide, 0);
    }
  }
