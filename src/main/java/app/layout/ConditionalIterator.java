/*
 * Filters a cell iterator so that only cells inside a RangeSet are reported. The delegate is a
 * ResultIterator when the covered area is a single column and a PivotRowIterator otherwise, both
 * built over that area with the constant 5. hasNext compares the delegate's kind with the cached
 * lastPosition, asks the set whether that kind is present at all, and then tests the current
 * value's code as a point. next and getValue both return copies of the delegate's current value.
 */
package app.layout;

class ConditionalIterator extends BaseFormula {
   private final BaseFormula delegate;
   private final RangeSet visibilityChecker;
   /**
    * -1 makes the first check treat the delegate's kind as new.
    */
   private int lastPosition = -1;

   public ConditionalIterator(CellRange range, CellFactory factory, boolean flag) {
      this.visibilityChecker = new RangeSet();
      this.visibilityChecker.add(range);
      if (range.isSingleColumn()) {
         this.delegate = new ResultIterator(factory, range.firstRow, range.lastRow, range.firstColumn, flag, 5, false);
      } else {
         this.delegate = new PivotRowIterator(factory, range, flag, 5);
      }
   }

   /**
    * The delegate walks the bounding range of all the ranges, so the set's point test is what
    * drops cells that fall in gaps between them.
    */
   public ConditionalIterator(RangeSet ranges, CellFactory factory, boolean flag) {
      this.visibilityChecker = ranges;
      CellRange bounds = ranges.bounds();
      if (bounds.isSingleColumn()) {
         this.delegate = new ResultIterator(factory, bounds.firstRow, bounds.lastRow, bounds.firstColumn, flag, 5, false);
      } else {
         this.delegate = new PivotRowIterator(factory, bounds, flag, 5);
      }
   }

   /**
    * visible records whether the current kind is in the set: when the kind changes, containsValue
    * is tested again, and cells of a kind outside the set are passed over with no point test.
    */
   private boolean advanceUntilMatch(boolean visible) {
      while (this.delegate.hasNext()) {
         if (this.lastPosition != this.delegate.getKind()) {
            this.lastPosition = this.delegate.getKind();
            if (!this.visibilityChecker.containsValue(this.lastPosition)) {
               visible = false;
               continue;
            }

            if (this.visibilityChecker.containsPoint(this.lastPosition, this.delegate.getValue().code)) {
               return true;
            }

            visible = true;
            continue;
         }

         if (visible) {
            if (this.visibilityChecker.containsPoint(this.lastPosition, this.delegate.getValue().code)) {
               return true;
            }

            visible = true;
         }
      }

      return false;
   }

   @Override
   public boolean hasNext() {
      if (!this.delegate.hasNext()) {
         return false;
      } else if (this.lastPosition != this.delegate.getKind()) {
         this.lastPosition = this.delegate.getKind();
         if (!this.visibilityChecker.containsValue(this.lastPosition)) {
            return this.advanceUntilMatch(false);
         }
      }

      return this.visibilityChecker.containsPoint(this.lastPosition, this.delegate.getValue().code) ? true : this.advanceUntilMatch(true);
   }

   @Override
   public Object next() {
      return this.delegate.getValue().copy();
   }

   @Override
   public int getKind() {
      return this.delegate.getKind();
   }

   @Override
   public CellValue3 getValue() {
      return this.delegate.getValue().copy();
   }
}
