package app.layout;

import java.util.Arrays;

/**
 * Range over groups of consecutive indices.  Group k covers the indices from indices[k] up to (exclusive)
 * boundaries[k].
 */
class GroupedElement extends OffsetRange {

   /** exclusive end index of each group */
   private final int[] boundaries;

   /** the first selected index */
   private int lowBound;

   /** the last selected index */
   private int highBound;

   /** the current selected value */
   private int current;

   /** (exclusive) end of current group */
   private int currentEnd;

   /**
    * Construct range for start, end
    *
    * @param st        the start cell of range
    * @param end       the end cell of range group
    * @param region    passed on to the super range
    * @param indices        the start index for the i<sup>th</sup> group
    * @param boundaries   the end index for the i<sup>th</sup> group
    * @param from      the first start group
    * @param len       the number of groups in sequence
    * @param horiz     the primary direction of range is horizontal
    * @param retPoint  associated return context
    * @param upstretched reverse if true
    */
   public GroupedElement(Operand st, Operand end, int region, int[] indices,
                         int[] boundaries, int from, int len, boolean horiz, int retPoint, boolean upstretched) {
      // The run state is built by a static helper, so it does not need the boundaries field, which
      // is assigned after super returns.
      super(st, end, region, indices, horiz, from, len, retPoint, upstretched,
         newRunState(indices, boundaries, from, len));
      this.boundaries = boundaries;
   }

   /**
    * Construct range with given state from argument
    *
    * @param st         starting cell of range
    * @param end        end of range
    * @param region        passed on to the super range
    * @param indices        start index array
    * @param boundaries   end index array
    * @param from       first logical start index
    * @param toIncrement      number of logical indices
    * @param horiz      primary direction is horizontal
    * @param retPoint    associated return context
    * @param upstretched reverse if true
    * @param state      state of this system
    */
   public GroupedElement(Operand st, Operand end, int region, int[] indices,
                         int[] boundaries, int from, int toIncrement,
                         boolean horiz, int retPoint, boolean upstretched, int[] state) {
      super(st, end, region, indices, horiz, from, toIncrement,
         retPoint, upstretched, state);
      this.boundaries = boundaries;
   }

   /**
    * Clone argument range
    *
    * @param other range to copy
    */
   GroupedElement(GroupedElement other) {
      super(other);
      // The boundaries array is shared with the copy, not duplicated.
      boundaries = other.boundaries;
      lowBound = other.lowBound;
      highBound = other.highBound;
      current = other.current;
      currentEnd = other.currentEnd;
   }

   /**
    * Fill in initial range state
    *
    * @param indices  start
    * @param boundaries end
    * @param base     first start group
    * @param region       number of indices covered
    * @param res      state to fill in
    */
   static void fillRunState(int[] indices, int[] boundaries, int base, int region, int[] res) {
      // res[2] and res[3] receive the first and last covered index relative to base, inclusive;
      // both are -1 when nothing is covered.
      OffsetRange.fillRange(indices, base, region, res);
      int r0 = res[0];

      if (r0 == res[1]) {
         // No group starts inside the range

         if (r0 > 0 && boundaries[r0 - 1] > base) {
            res[0]--;
            res[2] = 0;
            // Run end
            res[3] = Math.min(boundaries[r0 - 1] - base, region) - 1;
         }
         else {
            res[2] = res[3] = -1;
         }

         return;
      }

      // Run end
      res[3] = Math.min(boundaries[res[1] - 1] - base, region) - 1;

      // Run start
      if (r0 > 0 && boundaries[r0 - 1] > base) {
         res[0]--;
         res[2] = 0;
      }
      else {
         // Otherwise coverage starts at the first group's start, relative to base.
         res[2] = indices[r0] - base;
      }
   }

   /**
    * Create new run state related to group running from base to (base+region-1)
    *
    * @param indices  start
    * @param boundaries end
    * @param base     first start group
    * @param region       number of indices covered
    * @return initialized state to cover range
    */
   static int[] newRunState(int[] indices, int[] boundaries, int base, int region) {
      int[] res = new int[4];
      fillRunState(indices, boundaries, base, region, res);
      return res;
   }

   /** Returns low */
   @Override
   public int firstIndex() {return lowBound;}

   /** Returns current value */
   @Override
   public int capacity() {return current;}

   /** Returns high */
   @Override
   public int lastIndex() {return highBound;}

   /**
    * Return end if idx falls into a group, start otherwise
    *
    * @param idx relative index to offset
    * @return operand for idx
    */
   @Override
   public Operand rowAt(int idx) {
      // A negative highBound marks a range that covers no group.
      if (highBound < 0) {
         return start;
      }

      if (idx < lowBound || idx > highBound) {
         return start;
      }

      // The shifted idx is searched in the indices array, which holds unshifted positions.
      idx += offset;

      // With a single group, every idx within the bounds lies inside it.
      if (cursor + 1 == mark) {
         return end;
      }

      // Binary search to index group
      int r = Arrays.binarySearch(indices, cursor, mark - cursor + cursor, idx);
      if (r > -1) return end;

      // Search until get bigger bound
      r = -r - 1;

      // See if bigger than base
      if (r > cursor) {
         --r; // Group starting before idx
      }
      else {
         return start;
      }

      // idx falls in the group starting before it only if that group's exclusive end is past idx.
      return boundaries[r] > idx ? end : start;
   }

   /**
    * Reset run state for this.
    */
   @Override
   protected void recomputeRange() {
      setRange(newRunState(indices, boundaries, offset, count2));
   }

   /** Returns dup */
   @Override
   public Grid reversed() {
      return new GroupedElement(this);
   }

   /**
    * Apply range state; the group position is moved past the last group
    *
    * @param repr valid range
    */
   @Override
   protected void setRange(int[] repr) {
      // Reset range on current settings
      super.setRange(repr);

      // highBound is inclusive and currentEnd is one past it; lastIndex = mark means no group is
      // positioned yet.
      lowBound = repr[2];
      lastIndex = mark;
      currentEnd = (highBound = repr[3]) + 1;
   }

   /**
    * Return sub-range starting base indices further with toIncrement indices
    *
    * @param base        index for first logical start index
    * @param toIncrement number of logical indices
    * @return relative range for argument
    */
   @Override
   protected OffsetRange subrange(int base, int toIncrement) {
      return new GroupedElement(start, end, count,
         indices, boundaries, offset + base, toIncrement,
         sparse, mark2, reversed);
   }

   /**
    * Move to argument index
    *
    * @param idx c start index.
    * @return false if current contains no index after argument.
    */
   @Override
   public boolean hasIndex(int idx) {
      // Return if requested beyond range
      if (idx > highBound) {
         // lastIndex = mark marks the range as exhausted for later calls.
         lastIndex = mark;
         return false;
      }

      if (cursor + 1 == mark) {
         // Save index, given range spans single interval
         lastIndex = cursor;
         // A single group covers everything from lowBound, so current is clamped up to it.
         current = Math.max(lowBound, idx);
         return true;
      }

      if (idx <= lowBound) {
         // Advance to start
         current = lowBound;
         lastIndex = cursor;
         currentEnd = boundaries[cursor] - offset;
         return true;
      }

      // Find next group matching index col range
      int r;
      int var = offset;
      if (lastIndex < mark) {
         // Check if on same run
         if (idx < currentEnd) {
            // Stored indices are unshifted, so offset (held in var) converts them to relative
            // positions.
            if (idx >= indices[lastIndex] - var) {
               // Current range contains idx
               current = idx;
               return true;
            }

            // idx lies in the gap before the current group, so the next index is that group's
            // start.
            if (lastIndex == cursor ||
               idx >= boundaries[lastIndex - 1] - var) {
               // Rewind to run start
               current = indices[lastIndex] - var;
               return true;
            }

            // Run backwards
            r = Arrays.binarySearch(indices, cursor,
               (lastIndex - cursor) + cursor, idx + var);
         }
         else if (idx == currentEnd) {
            // Range start from current

            if (++lastIndex >= mark) {
               return false;
            }

            current = indices[lastIndex] - var;
            currentEnd = boundaries[lastIndex] - var;
            return true;
         }
         else {
            // Search subsequent group
            if (++lastIndex == mark) {
               return false;
            }

            r = Arrays.binarySearch(indices, lastIndex,
               mark - lastIndex + lastIndex, idx + var);
         }
      }
      else {
         // Search subsequent group
         r = Arrays.binarySearch(indices, cursor, mark - cursor + cursor,
            idx + var);
      }

      if (r > -1) {
         // Update range, given valid index
         lastIndex = r;
         current = indices[r] - var;
         currentEnd = boundaries[r] - var;
         return true;
      }

      // In range if i+1 throws up value within range
      lastIndex = r = -r - 1;
      // var now holds the previous group's end relative to offset.
      var = boundaries[r - 1] - offset;
      currentEnd = var;
      if (var > idx) {
         // idx is inside the previous range
         lastIndex = r - 1;
         current = idx;
         return true;
      }

      // Advance to next range
      current = indices[r] - offset;
      currentEnd = boundaries[r] - offset;
      return true;
   }

   /** Reset this entire range */
   @Override
   public void reset() {
      lastIndex = cursor;
      // With no groups, current is set to 0 and nothing else is positioned.
      if (highBound < 0) current = 0;
      else {
         // Set one below lowBound so the first isEmptyRange increment lands on lowBound.
         current = lowBound - 1;
         if (cursor + 1 < mark) {
            currentEnd = boundaries[cursor] - offset;
         }
      }
   }

   /** Return dup */
   @Override
   public Grid withFormat(EvalContext context) {
      return new GroupedElement(this);
   }

   /**
    * Advance and check for success
    *
    * @return true if there's at least one more index available
    */
   @Override
   public boolean isEmptyRange() {
      // Stay in the current group if possible
      if (++current < currentEnd) {
         return true;
      }

      // Check end
      if (++lastIndex >= mark) {
         return false;
      }

      // Advance to next range
      current = indices[lastIndex] - offset;
      currentEnd = boundaries[lastIndex] - offset;
      return true;
   }
}
