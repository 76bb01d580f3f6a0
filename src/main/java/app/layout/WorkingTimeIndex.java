/*
 * Maps between row indices and accumulated lengths: a row with an entry in the owner's index set
 * takes the length the store gives for that entry's size, every other row the length of the
 * owner's default index, or 0 when the owner is empty. perDay, a ScaledCounter rescaled to getDpi
 * / 1440 before each unscaled call, serves the plain methods; transform, a ScaleConverter at scale
 * 1, serves the scaled ones. sumWeighted totals lengths over a row range, and solveRange moves a
 * position by a length and reports where it lands.
 */
package app.layout;

class WorkingTimeIndex implements MetricSource {
   private final CellFactory owner;
   private final ScaledCounter perDay;
   private IndexedStore transform;
   private final CalendarModel calendar;

   WorkingTimeIndex(CellFactory owner, CalendarModel calendar) {
      Workbook2 model = owner.workbook.model;
      this.owner = owner;
      this.calendar = calendar;
      this.perDay = new ScaledCounter(1.0D);
      this.transform = new ScaleConverter(1.0D);
   }

   /**
    * Adds the lengths of rows from through to inclusive, entry rows by their entry's length and
    * each gap by the default length. Example: from 0, to 4, default 10, one entry at row 2 of
    * length 25: rows 0-1 add 20, the entry 25, rows 3-4 another 20, for 65.
    */
   private int sumWeighted(int from, int to, IndexedStore store) {
      CellFactory owner = this.owner;
      int defaultLength = owner.isEmpty() ? 0 : store.lengthAt(owner.getDefaultIndex());
      int total = 0;
      int row = from;
      AbstractNodeTree indexSet = owner.getIndexSet();
      IndexIterator entries = indexSet.seek(from, to, false);
      if (entries != null) {
         int entry;
         while((entry = entries.next()) >= 0) {
            int rangeEnd = indexSet.rangeEnd(entry);
            if (rangeEnd > row) {
               total += (rangeEnd - row) * defaultLength;
            }

            int size = IndexUtils.sizeAt(indexSet, entry);
            total += store.lengthAt(size);
            row = rangeEnd + 1;
         }
      }

      if (row <= to) {
         total += (to - row + 1) * defaultLength;
      }

      return total;
   }

   /**
    * Run before each perDay use so lengths follow the current getDpi value.
    */
   private void refreshClock() {
      this.perDay.setScale(UnitConverter2.getDpi() / 1440.0D);
   }

   /**
    * range holds {row, offset into row, signed distance} on input and {row, offset from the row
    * start, length left to the row end} on output. A nonnegative distance walks forward from the
    * row start by offset + distance; a negative one walks back, from the previous row, by the part
    * of the distance reaching past this row's start.
    */
   private void solveRange(int[] range, IndexedStore store) {
      int row = range[0];
      int remaining;
      AbstractNodeTree indexSet;
      if (range[2] < 0) {
         // Example: offset 30, distance -10 gives remaining -20, so the target stays in this row
         // at offset 20, found by rerunning the forward walk from the row start.
         remaining = -range[2] - range[1];
         if (remaining <= 0) {
            range[2] = -remaining;
            range[1] = 0;
            this.solveRange(range, store);
            return;
         } else {
            indexSet = this.owner.getIndexSet();
            row += -1;
            // Walking back past row 0 stops at its start, with its length from its own entry or
            // the default.
            if (row < 0) {
               range[1] = 0;
               int first = indexSet.entryAt(0);
               int length;
               if (first < 0) {
                  length = this.owner.isEmpty() ? 0 : store.lengthAt(this.owner.getDefaultIndex());
               } else {
                  int size = IndexUtils.sizeAt(indexSet, first);
                  length = store.lengthAt(size);
               }

               range[2] = length;
               return;
            } else {
               int defaultLength = this.owner.isEmpty() ? 0 : store.lengthAt(this.owner.getDefaultIndex());
               IndexIterator entries = indexSet.seek(row, -1, true);
               if (entries != null) {
                  int entry;
                  while((entry = entries.next()) >= 0) {
                     int rangeEnd = indexSet.rangeEnd(entry);
                     if (rangeEnd < row && defaultLength > 0) {
                        // Example: default 10, remaining 25 gives rows 2 and rest 5, landing 5
                        // into the third row back; remaining 20 gives rows 1 and rest 10, so an
                        // exact multiple lands on a row start.
                        int rows = (remaining - 1) / defaultLength;
                        int target = row - rows;
                        if (target > rangeEnd) {
                           int rest = remaining - rows * defaultLength;
                           range[0] = target;
                           range[1] = defaultLength - rest;
                           range[2] = rest;
                           return;
                        }

                        remaining -= (row - rangeEnd) * defaultLength;
                     }

                     int size = IndexUtils.sizeAt(indexSet, entry);
                     int length = store.lengthAt(size);
                     if (length >= remaining) {
                        range[0] = rangeEnd;
                        range[1] = length - remaining;
                        range[2] = remaining;
                        return;
                     }

                     remaining -= length;
                     row = rangeEnd - 1;
                  }
               }

               // A zero default length cannot absorb distance, so the walk stops at offset 0 of
               // the row after the last one checked.
               if (defaultLength == 0) {
                  range[0] = row + 1;
                  range[1] = 0;
                  range[2] = defaultLength;
               } else {
                  int rows = (remaining - 1) / defaultLength;
                  // Running back past row 0 clamps to the start of row 0.
                  if (row < rows) {
                     range[0] = 0;
                     range[1] = 0;
                     range[2] = defaultLength;
                  } else {
                     int rest = remaining - rows * defaultLength;
                     range[0] = row - rows;
                     range[1] = defaultLength - rest;
                     range[2] = rest;
                  }
               }
            }
         }
      } else {
         remaining = range[1] + range[2];
         int defaultLength = this.owner.isEmpty() ? 0 : store.lengthAt(this.owner.getDefaultIndex());
         indexSet = this.owner.getIndexSet();
         IndexIterator entries = indexSet.seek(row, -1, false);
         if (entries != null) {
            int entry;
            while((entry = entries.next()) >= 0) {
               int rangeEnd = indexSet.rangeEnd(entry);
               if (rangeEnd > row && defaultLength > 0) {
                  // Example: default 10, remaining 25 gives row + 2 at offset 5 with 5 left;
                  // remaining 20 gives row + 1 at offset 10 with 0 left, so an exact multiple ends
                  // at a row end.
                  int rows = (remaining - 1) / defaultLength;
                  int target = row + rows;
                  if (target < rangeEnd) {
                     int rest = remaining - rows * defaultLength;
                     range[0] = target;
                     range[1] = rest;
                     range[2] = defaultLength - rest;
                     return;
                  }

                  remaining -= (rangeEnd - row) * defaultLength;
               }

               int size = IndexUtils.sizeAt(indexSet, entry);
               int length = store.lengthAt(size);
               if (length >= remaining) {
                  range[0] = rangeEnd;
                  range[1] = remaining;
                  range[2] = length - remaining;
                  return;
               }

               remaining -= length;
               row = rangeEnd + 1;
            }
         }

         // With zero default length the leftover distance goes in range[1] and, negated, in
         // range[2], anchored on the row before the one reached.
         if (defaultLength == 0) {
            range[0] = row < 1 ? 0 : row - 1;
            range[1] = remaining;
            range[2] = -remaining;
         } else {
            int rows = (remaining - 1) / defaultLength;
            int rest = remaining - rows * defaultLength;
            range[0] = row + rows;
            range[1] = rest;
            range[2] = defaultLength - rest;
         }
      }
   }

   @Override
   public void locate(int[] range) {
      this.refreshClock();
      this.solveRange(range, this.perDay);
   }

   @Override
   public void locateScaled(int[] range) {
      range[1] = this.transform.lengthAt(range[1]);
      range[2] = this.transform.lengthAt(range[2]);
      this.solveRange(range, this.transform);
      range[1] = this.transform.rankAt(range[1]);
      range[2] = this.transform.rankAt(range[2]);
   }

   @Override
   public int rowLength(int row) {
      int index = this.calendar.indexOf(row);
      if (index > -1) {
         this.refreshClock();
         return this.perDay.lengthAt(IndexUtils.sizeAt(this.calendar.tree, index));
      } else if (this.owner.isEmpty()) {
         return 0;
      } else {
         this.refreshClock();
         return this.perDay.lengthAt(this.owner.getDefaultIndex());
      }
   }

   @Override
   public double scaledRowLength(int row) {
      int index = this.calendar.indexOf(row);
      if (index > -1) {
         return this.transform.doubleAt(this.transform.lengthAt(IndexUtils.sizeAt(this.calendar.tree, index)));
      } else {
         return this.owner.isEmpty() ? 0.0D : this.transform.doubleAt(this.transform.lengthAt(this.owner.getDefaultIndex()));
      }
   }

   @Override
   public int rangeLength(int from, int to) {
      this.refreshClock();
      return this.sumWeighted(from, to, this.perDay);
   }

   @Override
   public double scaledRangeLength(int from, int to) {
      return this.transform.doubleAt(this.sumWeighted(from, to, this.transform));
   }
}
