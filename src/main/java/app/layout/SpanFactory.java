/*
 * Pairs, resizes, converts and scans Grid objects for the rest of the layout code. combinePair and
 * concatenate join two grids into a MergedCursor or MergedCursor2; combinePair first stretches the
 * smaller grid with selectWrapper, selectWrapperUp, selectWrapperAlt or createScaled, and clears
 * bits of the shared evalContext.mode as it goes. Each of those resizers picks between two wrapper
 * classes by comparing twice the grid's size with the target and with the span from firstIndex to
 * lastIndex. evaluateAsGrid and collapseSingle turn an operand into a grid, and
 * findMatchingElement and scanForMatch feed a grid's stored values to an Aggregator while polling
 * cancellation. buildMatchGrid chooses a compact grid for the positions holding one operand, and
 * computeIndexMap derives a row permutation from a list of grids.
 */
package app.layout;

import java.util.HashMap;

/**
 * Holds only static methods and no state, so every call works solely on its arguments and on the
 * EvalContext it is given.
 */
abstract class SpanFactory {
   /**
    * Resizes along height and length2. It returns ReverseCursor when doubling the height still
    * falls short of targetLen, or when the doubled height is below the used span plus targetLen.
    * Otherwise it returns FixedSpan. Example: height 10 with target 25 gives 20 < 25, so
    * ReverseCursor. Height 10 with target 8 and indices 2..11 gives span 10, and 20 < 18 fails, so
    * FixedSpan.
    */
   public static Grid selectWrapper(final Grid cursor, final int targetLen) {
      final int cursorLen = cursor.height() << 1;
      if (cursorLen < targetLen) {
         return new ReverseCursor(cursor, targetLen);
      }
      final int highestIdx = cursor.lastIndex();
      // A lastIndex of zero or below skips the span test, so such a grid gets FixedSpan unless the
      // first test already chose ReverseCursor.
      if (highestIdx > 0 && cursorLen < (highestIdx - cursor.firstIndex() + 1) + targetLen) {
         return new ReverseCursor(cursor, targetLen);
      }
      return new FixedSpan(cursor, targetLen);
   }

   /**
    * Works in two phases. First, when evalContext.enabled, mode drops the flags the two grids
    * disagree on. Then the grids are dispatched by kind: both closed, one closed, both frozen, one
    * frozen, or neither. Equal sizes join directly. Otherwise the smaller grid is stretched to the
    * larger before joining, and the matching mode bit is cleared. The caller's evalContext is
    * changed in place and is also handed to the merged result.
    */
   public static Grid combinePair(final Grid cursor0, final Grid cursor1, final EvalContext evalContext,
                                   final BoundsProvider invParamsArray) {
      // Mode 1 depends on both grids agreeing on isSorted when there is more than one row, and
      // mode 2 depends on them agreeing on isPacked when there is more than one column. Mode 3
      // keeps whichever of the two still holds.
      if (evalContext.enabled) {
         switch (evalContext.mode) {
         case 1:
            if (evalContext.range.rowCount() > 1 && cursor0.isSorted() != cursor1.isSorted()) {
               evalContext.mode = 0;
            }
            break;
         case 2:
            if (evalContext.range.columnCount() > 1 && cursor0.isPacked() != cursor1.isPacked()) {
               evalContext.mode = 0;
            }
            break;
         // Example: mode 3 with 4 rows, 1 column and differing isSorted skips the first branch.
         // The column count of 1 then selects mode 2.
         case 3:
            if (evalContext.range.rowCount() <= 1 || cursor0.isSorted() == cursor1.isSorted()) {
               if (evalContext.range.columnCount() > 1 && cursor0.isPacked() != cursor1.isPacked()) {
                  evalContext.mode = 1;
               }
            } else if (evalContext.range.columnCount() <= 1 || cursor0.isPacked() == cursor1.isPacked()) {
               evalContext.mode = 2;
            } else {
               evalContext.mode = 0;
            }
            break;
         default:
            break;
         }
      }

      // Closed grids are measured by length2 alone. A closed grid joined with another closed grid
      // always yields a MergedCursor.
      if (cursor0.isClosed()) {
         final int rowCount = cursor0.length2();
         if (cursor1.isClosed()) {
            if (rowCount == cursor1.length2()) {
               return new MergedCursor(cursor0, cursor1, invParamsArray, evalContext);
            }
            // Masking with -3 clears only the value-2 bit, the same flag dropped above for an
            // isPacked mismatch, and leaves bit 1 as it was. Example: mode 3 becomes 1.
            evalContext.mode = evalContext.mode & -3;
            // The shorter grid is stretched to the longer one's length2. Example: lengths 5 and 3
            // wrap cursor1 to 5 through selectWrapper.
            return rowCount > cursor1.length2() ? new MergedCursor(cursor0, selectWrapper(cursor1, rowCount),
                  invParamsArray, evalContext)
                  : new MergedCursor(selectWrapper(cursor0, cursor1.length2()), cursor1, invParamsArray,
                        evalContext);
         }
         // Only cursor0 is closed here. A frozen partner, or a partner of equal length2, joins
         // without resizing, and cursor1's depth is passed on with the shared row count.
         if (cursor1.isFrozen() || rowCount == cursor1.length2()) {
            return new MergedCursor2(cursor0.withContext(evalContext), cursor1.withContext(evalContext),
                  invParamsArray, evalContext, cursor1.depth(), rowCount);
         }
         evalContext.mode = evalContext.mode & -3;
         // The stretched partner comes from selectWrapperUp and goes in without withContext, while
         // cursor0 still receives it. Its own depth is passed on.
         if (rowCount > cursor1.length2()) {
            final Grid widened = selectWrapperUp(cursor1, rowCount);
            return new MergedCursor2(cursor0.withContext(evalContext), widened, invParamsArray, evalContext,
                  widened.depth(), rowCount);
         }
         // When cursor0 is the shorter one, its length2 is stretched to cursor1's, and withContext
         // is applied to the wrapper rather than to the bare grid.
         final int targetLen = cursor1.length2();
         return new MergedCursor2(selectWrapper(cursor0, targetLen).withContext(evalContext), cursor1,
               invParamsArray, evalContext, cursor1.depth(), targetLen);
      }

      // Mirrors the branch above with the roles swapped. Only cursor1 is closed, and cursor0's
      // depth is the one passed on.
      if (cursor1.isClosed()) {
         final int rowCount = cursor1.length2();
         if (cursor0.isFrozen() || rowCount == cursor0.length2()) {
            return new MergedCursor2(cursor0.withContext(evalContext), cursor1.withContext(evalContext),
                  invParamsArray, evalContext, cursor0.depth(), rowCount);
         }
         evalContext.mode = evalContext.mode & -3;
         if (rowCount > cursor0.length2()) {
            final Grid widened = selectWrapperUp(cursor0, rowCount);
            return new MergedCursor2(widened, cursor1.withContext(evalContext), invParamsArray, evalContext,
                  widened.depth(), rowCount);
         }
         final int targetLen = cursor0.length2();
         return new MergedCursor2(cursor0, selectWrapper(cursor1, targetLen).withContext(evalContext),
               invParamsArray, evalContext, cursor0.depth(), targetLen);
      }

      // Neither grid is closed past this point, so frozen grids are measured by depth. Mismatches
      // clear the value-1 bit with the -2 mask.
      if (cursor0.isFrozen()) {
         final int colCount = cursor0.depth();
         if (cursor1.isFrozen()) {
            if (colCount == cursor1.depth()) {
               return new MergedCursor(cursor0, cursor1, invParamsArray, evalContext);
            }
            evalContext.mode = evalContext.mode & -2;
            return colCount > cursor1.depth() ? new MergedCursor(cursor0, selectWrapper(cursor1, colCount),
                  invParamsArray, evalContext)
                  : new MergedCursor(selectWrapper(cursor0, cursor1.depth()), cursor1, invParamsArray,
                        evalContext);
         }
         // Here cursor1 is neither closed nor frozen. It supplies length2, and cursor0 alone goes
         // through withContext.
         if (colCount == cursor1.depth()) {
            return new MergedCursor2(cursor0.withContext(evalContext), cursor1, invParamsArray, evalContext,
                  colCount, cursor1.length2());
         }
         evalContext.mode = evalContext.mode & -2;
         if (colCount > cursor1.depth()) {
            final Grid widened = selectWrapperUp(cursor1, colCount);
            return new MergedCursor2(cursor0.withContext(evalContext), widened, invParamsArray, evalContext,
                  colCount, widened.length2());
         }
         final int targetLen = cursor1.depth();
         return new MergedCursor2(selectWrapper(cursor0, targetLen).withContext(evalContext), cursor1,
               invParamsArray, evalContext, targetLen, cursor1.length2());
      }

      if (cursor1.isFrozen()) {
         // withContext is applied before the depth is read, so colCount comes from the wrapped
         // grid rather than from cursor1 itself.
         final Grid frozenCursor = cursor1.withContext(evalContext);
         final int colCount = frozenCursor.depth();
         if (colCount == cursor0.depth()) {
            return new MergedCursor2(cursor0, frozenCursor, invParamsArray, evalContext, colCount,
                  cursor0.length2());
         }
         evalContext.mode = evalContext.mode & -2;
         if (colCount > cursor0.depth()) {
            final Grid widened = selectWrapperUp(cursor0, colCount);
            return new MergedCursor2(widened, frozenCursor, invParamsArray, evalContext, colCount,
                  widened.length2());
         }
         final int targetLen = cursor0.depth();
         return new MergedCursor2(cursor0, selectWrapper(frozenCursor, targetLen), invParamsArray, evalContext,
               targetLen, cursor0.length2());
      }

      // Neither grid is closed or frozen, so both depth and length2 are compared. Two equal
      // dimensions join directly, and one mismatch stretches only that dimension and clears only
      // its mode bit.
      final int colCount = cursor0.depth();
      final int rowCount = cursor0.length2();
      if (colCount == cursor1.depth()) {
         if (rowCount == cursor1.length2()) {
            return new MergedCursor(cursor0, cursor1, invParamsArray, evalContext);
         }
         evalContext.mode = evalContext.mode & -3;
         return rowCount > cursor1.length2() ? new MergedCursor(cursor0, selectWrapperAlt(cursor1, rowCount),
               invParamsArray, evalContext)
               : new MergedCursor(selectWrapperAlt(cursor0, cursor1.length2()), cursor1, invParamsArray,
                     evalContext);
      }
      // Equal length2 but different depth: the shallower grid is stretched in depth through
      // selectWrapperUp, and the value-1 bit is cleared.
      if (rowCount == cursor1.length2()) {
         evalContext.mode = evalContext.mode & -2;
         return colCount > cursor1.depth()
               ? new MergedCursor(cursor0, selectWrapperUp(cursor1, colCount), invParamsArray, evalContext)
               : new MergedCursor(selectWrapperUp(cursor0, cursor1.depth()), cursor1, invParamsArray,
                     evalContext);
      }
      // Both dimensions differ, so every mode flag is dropped before either grid is resized.
      evalContext.mode = 0;
      // cursor0 is deeper. If it is also longer, cursor1 is scaled in both dimensions at once.
      // Otherwise each grid is stretched in the dimension where it is smaller.
      if (colCount > cursor1.depth()) {
         return rowCount > cursor1.length2()
               ? new MergedCursor(cursor0,
                     createScaled(cursor1, colCount, rowCount), invParamsArray, evalContext)
               : new MergedCursor(selectWrapperAlt(cursor0, cursor1.length2()),
                     selectWrapperUp(cursor1, colCount), invParamsArray, evalContext);
      }
      // cursor1 is deeper here. A longer cursor0 is deepened while cursor1 is lengthened, so both
      // end up with cursor1's depth and cursor0's length2.
      if (rowCount > cursor1.length2()) {
         final int targetDepth = cursor1.depth();
         final Grid widened = selectWrapperAlt(cursor1, rowCount);
         return new MergedCursor(selectWrapperUp(cursor0, targetDepth), widened, invParamsArray, evalContext);
      }
      // cursor1 is larger in both dimensions. Example: depth 2, length 3 against 4 by 5 yields
      // createScaled(cursor0, 4, 5).
      return new MergedCursor(createScaled(cursor0, cursor1.depth(), cursor1.length2()), cursor1, invParamsArray,
            evalContext);
   }

   /**
    * Only a linear grid can be replaced. Its single value is resolved and converted to a grid
    * again, unless both the raw and the resolved type codes already equal 64, in which case the
    * grid is kept.
    */
   public static Grid collapseSingle(final Grid grid, final EvalContext evalContext) {
      if (!grid.isLinear()) {
         return grid;
      }
      final Operand single = grid.valueAt(0, 0);
      if (single.typeCode() == 64 && single.resolvedTypeCode(evalContext) == 64) {
         return grid;
      }
      // The input grid is marked collapsed before the replacement is built, so the caller's grid
      // records this even though a different grid is returned.
      grid.setCollapsed(true);
      return single.resolve(evalContext).toGrid(evalContext, 64);
   }

   /**
    * Converts an operand with arrayEvaluation forced on. The collapse step then runs with it off,
    * and the caller's previous setting is restored at the end.
    */
   public static Grid evaluateAsGrid(final Operand expression, final EvalContext evalContext) {
      final boolean previousArrayEvaluation = evalContext.arrayEvaluation;
      evalContext.arrayEvaluation = true;
      Grid grid;
      if (evalContext.range.isEmpty()) {
         // temporarily widen the range to the context's limits
         evalContext.range = CellRange.spanning(evalContext.maxCol, evalContext.maxRow);
         grid = expression.toGrid(evalContext, 64);
         // The range is reset to CellRange.EMPTY rather than to the exact object read at entry.
         // This is the only other value an empty range can take on this path.
         evalContext.range = CellRange.EMPTY;
      } else {
         grid = expression.toGrid(evalContext, 64);
      }
      evalContext.arrayEvaluation = false;
      final Grid result = collapseSingle(grid, evalContext);
      evalContext.arrayEvaluation = previousArrayEvaluation;
      return result;
   }

   /**
    * Describes positions from..to of values that hold the very same object as match (reference
    * equality, not equals), with fallback everywhere else. A vertical result is length by 1 and a
    * horizontal one is 1 by length. Positions are stored relative to origin. A known matchCount
    * allows shortcuts, while a negative one means the count is unknown.
    */
   static Grid buildMatchGrid(final Operand[] values, final Operand match, final Operand fallback,
                              final int size, int matchCount, int from, final int to, final int origin,
                              final int length, final boolean vertical, final int anchor, final boolean anchored) {
      final int span = to - from;
      // A one-element span yields a SingleMatchGrid at from without inspecting values.
      if (span == 1) {
         if (vertical) {
            return new SingleMatchGrid(match, fallback, size, length, 1, from - origin, 0, anchor, 0, anchored,
                  false, false);
         }
         return new SingleMatchGrid(match, fallback, size, 1, length, 0, from - origin, 0, anchor, false,
               anchored, false);
      }
      if (matchCount == 0) {
         if (vertical) {
            return new ConstNode(fallback, size, length, 1);
         }
         return new ConstNode(fallback, size, 1, length);
      }
      // With exactly one match, the first identical element is returned directly. If none is
      // found, from has reached to, and the code below records no runs.
      if (matchCount == 1) {
         for (; from < to; from++) {
            if (values[from] == match) {
               if (vertical) {
                  return new SingleMatchGrid(match, fallback, size, length, 1, from - origin, 0, anchor, 0,
                        anchored, false, false);
               }
               return new SingleMatchGrid(match, fallback, size, 1, length, 0, from - origin, 0, anchor, false,
                     anchored, false);
            }
         }
      }
      // collect runs of consecutive matches, at most a quarter of the span
      int runLimit = span >> 2;
      // A negative matchCount skips this cap. The index list then sizes itself later from the
      // scan.
      if (matchCount >= 0) {
         runLimit = Math.min(matchCount, runLimit);
      }
      int[] runStarts = new int[runLimit];
      final int[] runEnds = new int[runLimit];
      boolean inRun = false;
      int matches = 0;
      int runs = 0;
      // Counts every match and records each run as a half-open range. The scan stops at the first
      // match that would open a run beyond runLimit, leaving from on that match. Example: span 16
      // allows 4 runs, so a fifth separate match breaks the loop.
      for (; from < to; from++) {
         if (values[from] == match) {
            matches++;
            if (!inRun) {
               // When span is under 4, runLimit is 0, so the first match breaks straight into the
               // index-list path.
               if (runs == runLimit) {
                  break;
               }
               runStarts[runs] = from;
               inRun = true;
            }
         } else if (inRun) {
            runEnds[runs] = from;
            runs++;
            inRun = false;
         }
      }
      // A run still open at the end is closed at to. Its slot exists because opening it required
      // runs below runLimit. A false inRun with from below to can only come from the break.
      if (inRun) {
         runEnds[runs] = to;
         runs++;
      } else if (from < to) {
         // too many runs: list every matching index instead
         if (matchCount < 0) {
            // The estimate adds the matches seen, including the one at from, to every position
            // left. It is an upper bound, and the array is trimmed afterwards.
            matchCount = matches + to - from;
         }
         int[] indices = new int[matchCount];
         int count = 0;
         for (int run = 0; run < runLimit; run++) {
            for (int index = runStarts[run]; index < runEnds[run]; index++) {
               indices[count++] = index;
            }
         }
         indices[count++] = from;
         for (int index = from + 1; index < to; index++) {
            if (values[index] == match) {
               indices[count++] = index;
            }
         }
         // matchCount may exceed the real count, whether it was passed in or estimated, so the
         // unused tail is cut off.
         if (count < matchCount) {
            final int[] trimmed = new int[count];
            System.arraycopy(indices, 0, trimmed, 0, count);
            indices = trimmed;
         }
         return new IndexListGrid(fallback, match, size, indices, origin, length, vertical, anchor, anchored,
               false);
      }
      // Runs averaging more than four matches are stored as start and end pairs. Example: 2 runs
      // holding 10 matches give 10 > 8, so a RunListGrid is built. The arrays are trimmed when
      // fewer runs than runLimit were used. An unanchored grid receives -1 as its anchor.
      if (matches > runs << 2) {
         int[] ends;
         if (runs < runLimit) {
            final int[] starts = new int[runs];
            System.arraycopy(runStarts, 0, starts, 0, runs);
            ends = new int[runs];
            System.arraycopy(runEnds, 0, ends, 0, runs);
            runStarts = starts;
         } else {
            ends = runEnds;
         }
         return new RunListGrid(fallback, match, size, runStarts, ends, origin, length, vertical,
               anchored ? anchor : -1, false);
      }
      // These checks use the counted matches, which can differ from a matchCount that was passed
      // in.
      if (matches == 0) {
         if (vertical) {
            return new ConstNode(fallback, size, length, 1);
         }
         return new ConstNode(fallback, size, 1, length);
      }
      if (matches == 1) {
         if (vertical) {
            return new SingleMatchGrid(match, fallback, size, length, 1, runStarts[0] - origin, 0, anchor, 0,
                  anchored, false, false);
         }
         return new SingleMatchGrid(match, fallback, size, 1, length, 0, runStarts[0] - origin, 0, anchor, false,
               anchored, false);
      }
      // Short runs are flattened into one index per matching position, in ascending order.
      int count = 0;
      final int[] indices = new int[matches];
      for (int run = 0; run < runs; run++) {
         for (int index = runStarts[run]; index < runEnds[run]; index++) {
            indices[count++] = index;
         }
      }
      return new IndexListGrid(fallback, match, size, indices, origin, length, vertical, anchor, anchored, false);
   }

   /**
    * Broadcasts a size-1 dimension: any row index reaches row 0 of a one-row grid, and likewise
    * for columns. Example: on a 1 by 3 grid, (5, 2) reads (0, 2), while (5, 4) gives OUT_OF_RANGE.
    * Only the upper bounds are checked.
    */
   public static Operand sampleAt(final Grid matrix, final int rowIndex, final int colIndex) {
      if (rowIndex >= matrix.depth()) {
         if (matrix.depth() == 1) {
            if (colIndex >= matrix.length2()) {
               if (matrix.length2() == 1) {
                  return matrix.valueAt(0, 0);
               }
               return ErrorValue.OUT_OF_RANGE;
            }
            return matrix.valueAt(0, colIndex);
         }
         return ErrorValue.OUT_OF_RANGE;
      }
      if (colIndex >= matrix.length2()) {
         if (matrix.length2() == 1) {
            return matrix.valueAt(rowIndex, 0);
         }
         return ErrorValue.OUT_OF_RANGE;
      }
      return matrix.valueAt(rowIndex, colIndex);
   }

   /**
    * Returns the first modified or true BooleanValue result of expression over the grid. A linear grid
    * yields its single result, cancellation yields CANCELLED, and otherwise the result is null.
    * Elements are visited one by one only when expression.matches accepts the snapshot, or its
    * inverse on the general path; otherwise scanForMatch runs with gap counting.
    */
   public static Operand findMatchingElement(final Grid matrix, final Aggregator expression,
                                                  final EvalContext evalContext, final boolean visited, final boolean optSlice) {
      // A linear grid has only the value at (0, 0), so one apply gives the answer.
      if (matrix.isLinear()) {
         return expression.apply(matrix.valueAt(0, 0), evalContext, visited);
      }
      if (matrix.isReversed()) {
         final int lastOffset = matrix.maxValue();
         // A negative maxValue sends the whole snapshot to combine in one call, counted as height
         // positions.
         if (lastOffset < 0) {
            return expression.combine(matrix.snapshot(), evalContext, visited, matrix.height());
         }
         // When every bound test passes, this empty branch falls through to the general path
         // below.
         if ((lastOffset <= 0) && (matrix.offset() <= 0) && (matrix.endValue() >= matrix.depth() - 1)
               && (matrix.width() >= matrix.length2() - 1)) {
            // nothing to do
         } else if (expression.matches(matrix.snapshot(), visited)) {
            if (optSlice) {
               matrix.reset();
            }
            final CancelToken cancelToken = evalContext.workbook.getContext().cancellation;
            if (cancelToken.isCancelled()) {
               return ErrorValue.CANCELLED;
            }
            // Each pass calls isEmptyRange before reading values(), and the cancel token is polled
            // on every pass.
            while (matrix.isEmptyRange()) {
               if (cancelToken.shouldStop(150)) {
                  return ErrorValue.CANCELLED;
               }
               final Operand comparison = expression.apply(matrix.values(), evalContext, visited);
               // A result counts when it is modified or a true BooleanValue. Any other non-null,
               // unmodified result is cast and throws ClassCastException.
               if (comparison != null && (comparison.isModified() || ((BooleanValue) comparison).booleanValue())) {
                  return comparison;
               }
            }
            return null;
         }
      }

      // A missing array form, or a flag check that returns true, goes straight to the gap-counting
      // scan.
      final Operand snapshot = matrix.asArray();
      if (snapshot == null || snapshot.checkFlag(evalContext, false)) {
         return scanForMatch(matrix, expression, evalContext, visited, optSlice, true);
      }
      final CancelToken cancelToken = evalContext.workbook.getContext().cancellation;
      if (cancelToken.isCancelled()) {
         return ErrorValue.CANCELLED;
      } else if (expression.matches(snapshot.inverse(evalContext), visited)) {
         if (optSlice) {
            matrix.reset();
         }
         while (matrix.isEmptyRange()) {
            if (cancelToken.shouldStop(150)) {
               return ErrorValue.CANCELLED;
            }
            final Operand ev = expression.apply(matrix.values(), evalContext, visited);
            if (ev != null && (ev.isModified() || ((BooleanValue) ev).booleanValue())) {
               return ev;
            }
         }
         return null;
      } else {
         return scanForMatch(matrix, expression, evalContext, visited, optSlice, true);
      }
   }

   /**
    * Applies expression to each stored value and returns the first result that is modified or a
    * true BooleanValue, CANCELLED on cancellation, or null. With includeRange, the positions skipped
    * between stored values go to combine in one call per gap, with the gap length. This continues
    * until a gap call returns false.
    */
   public static Operand scanForMatch(final Grid matrix, final Aggregator expression,
                                           final EvalContext evalContext, final boolean visited, final boolean optSlice,
                                           boolean includeRange) {
      // Cancellation is checked once before any work and again on every pass of each loop.
      final CancelToken cancelToken = evalContext.workbook.getContext().cancellation;
      if (cancelToken.isCancelled()) {
         return ErrorValue.CANCELLED;
      }
      // Closed and frozen grids are walked as one linear sequence whose positions come from
      // capacity(). linearIdx is the first position not yet covered by an apply or combine.
      if (matrix.isClosed() || matrix.isFrozen()) {
         int linearIdx = 0;
         if (optSlice) {
            matrix.reset();
         } else if (includeRange) {
            // Without a reset, gap counting starts just past the current position, so the
            // positions before it are never counted as a gap.
            linearIdx = matrix.capacity() + 1;
         }
         while (matrix.isEmptyRange()) {
            if (cancelToken.shouldStop(150)) {
               return ErrorValue.CANCELLED;
            }
            if (includeRange) {
               final int frontIdx = matrix.capacity();
               // Example: linearIdx 0 with a value at 3 sends a gap of 3 to combine, and linearIdx
               // becomes 4 after a null result. A non-null false result turns gap counting off for
               // the rest of the scan.
               if (frontIdx > linearIdx) {
                  final Operand cachedItem = expression.combine(matrix.snapshot(), evalContext, visited, frontIdx - linearIdx);
                  if (cachedItem == null) {
                     linearIdx = frontIdx + 1;
                  } else if (cachedItem.isModified() || ((BooleanValue) cachedItem).booleanValue()) {
                     return cachedItem;
                  } else {
                     includeRange = false;
                  }
               } else {
                  // No gap before this value, so only the value's own position is consumed.
                  ++linearIdx;
               }
            }
            final Operand match = expression.apply(matrix.values(), evalContext, visited);
            // A non-null result that isn't modified is cast to BooleanValue, so any other type throws
            // ClassCastException.
            if (match != null && (match.isModified() || ((BooleanValue) match).booleanValue())) {
               return match;
            }
         }
         // Positions after the last stored value, up to height, form one final gap.
         if (includeRange) {
            final int trailingIdx = matrix.height();
            if (linearIdx < trailingIdx) {
               return expression.combine(matrix.snapshot(), evalContext, visited, trailingIdx - linearIdx);
            }
         }
      } else {
         // Other grids are walked in two dimensions, with stride() as the row and limit() as the
         // column. The pair cachedRow and cachedCol is the first cell not yet covered, wrapping to
         // the next row at rowLen.
         final int rowLen = matrix.length2();
         int cachedRow;
         int cachedCol;
         if (optSlice) {
            matrix.reset();
            cachedRow = 0;
            cachedCol = 0;
         } else if (includeRange) {
            // Without a reset, gap counting starts just past the current cell, carrying to the
            // next row when that passes the last column.
            cachedCol = matrix.limit() + 1;
            if (cachedCol == rowLen) {
               cachedRow = matrix.stride() + 1;
               cachedCol = 0;
            } else {
               cachedRow = matrix.stride();
            }
         } else {
            cachedRow = 0;
            cachedCol = 0;
         }
         while (matrix.isEmptyRange()) {
            if (cancelToken.shouldStop(150)) {
               return ErrorValue.CANCELLED;
            }
            if (includeRange) {
               final int topIdx = matrix.stride();
               int colIdx = matrix.limit();
               if (topIdx == cachedRow && colIdx == cachedCol) {
                  ++cachedCol;
                  if (cachedCol == rowLen) {
                     ++cachedRow;
                     cachedCol = 0;
                  }
               } else {
                  // The gap is measured in row-major order. Example: rowLen 4, next uncovered cell
                  // (1, 2) and current cell (2, 1) give 4 × 1 + (1 − 2) = 3 cells, namely (1, 2),
                  // (1, 3) and (2, 0).
                  final Operand cachedItem2 = expression.combine(matrix.snapshot(), evalContext, visited,
                        rowLen * (topIdx - cachedRow) + (colIdx - cachedCol));
                  if (cachedItem2 == null) {
                     ++colIdx;
                     if (colIdx != rowLen) {
                        cachedRow = topIdx;
                        cachedCol = colIdx;
                     } else {
                        cachedRow = topIdx + 1;
                        cachedCol = 0;
                     }
                  } else if (cachedItem2.isModified() || ((BooleanValue) cachedItem2).booleanValue()) {
                     return cachedItem2;
                  } else {
                     includeRange = false;
                  }
               }
            }
            final Operand match2 = expression.apply(matrix.values(), evalContext, visited);
            if (match2 != null && (match2.isModified() || ((BooleanValue) match2).booleanValue())) {
               return match2;
            }
         }
         if (includeRange) {
            // The trailing gap runs to the end of the last row. Example: rowLen 4, depth 3 and
            // next cell (2, 1) give 4 × 1 − 1 = 3.
            final int topIdx = matrix.depth();
            if (cachedRow != topIdx) {
               return expression.combine(matrix.snapshot(), evalContext, visited,
                     rowLen * (topIdx - cachedRow) - cachedCol);
            }
         }
      }
      return null;
   }

   /**
    * Takes the first grid with a non-negative firstIndex as the primary and returns null if there
    * is none. It builds one OffsetCell per position in the primary's used range and writes each
    * stored value, and each gap, to a CellWriter2. While the sink reports writes, later grids
    * refine groups of cells sharing a value, and the range widens to cover them. The cells then
    * become an int map, or null when no row moves.
    */
   public static int[] computeIndexMap(final Grid[] windows, final EvalContext workbookEvaluator,
                                        final BitArray cellMapperIdx, final boolean enableLiteralFlag, final boolean enableMultiFlag,
                                        final HashMap[] rawArray) {
      Grid primaryGrid = windows[0];
      int minOffset = primaryGrid.firstIndex();
      int primaryIdx = 0;
      // Grids reporting a negative firstIndex are skipped while searching for the primary. The
      // primary's position selects its flag bit and its map.
      if (minOffset < 0) {
         for (int j = 1; j < windows.length; ++j) {
            primaryGrid = windows[j];
            minOffset = primaryGrid.firstIndex();
            if (minOffset > -1) {
               primaryIdx = j;
               break;
            }
         }
         if (minOffset < 0) {
            return null;
         }
      }
      int maxOffset = primaryGrid.lastIndex() + 1;
      Operand rawGroup = null;
      // A partial range covers the whole height instead whenever the inverted snapshot is not
      // closed, because then the positions outside the stored values also matter.
      if (minOffset > 0 || maxOffset < primaryGrid.height()) {
         rawGroup = primaryGrid.snapshot().inverse(workbookEvaluator);
         if (!rawGroup.isClosed()) {
            maxOffset = primaryGrid.height();
            minOffset = 0;
         }
      }
      final int len = maxOffset - minOffset;
      OffsetCell[] rawPositions = new OffsetCell[len];
      for (int iter = 0; iter < len; ++iter) {
         rawPositions[iter] = new OffsetCell(iter + minOffset);
      }
      // The flag defaults to false without a BitArray, and the map to null without a map array.
      CellSink cellSink = new CellWriter2(rawPositions,
            cellMapperIdx == null ? false : cellMapperIdx.get(primaryIdx), workbookEvaluator,
            enableLiteralFlag, enableMultiFlag, rawArray == null ? null : rawArray[primaryIdx]);
      primaryGrid.reset();
      int cursorIdx = minOffset;
      boolean hasRangeData = false;
      // Gaps before each stored value are written as one block of rawGroup, and each stored value
      // is written as a single cell. The second write uses frontIdx, so it relies on capacity()
      // reporting the current position.
      while (primaryGrid.isEmptyRange()) {
         final int frontIdx = primaryGrid.capacity();
         if (cursorIdx < frontIdx) {
            if (rawGroup == null) {
               rawGroup = primaryGrid.snapshot().inverse(workbookEvaluator);
            }
            if (cellSink.write(rawGroup, cursorIdx - minOffset, frontIdx - cursorIdx, 0)) {
               hasRangeData = true;
            }
            cursorIdx = frontIdx + 1;
         } else {
            ++cursorIdx;
         }
         if (cellSink.write(primaryGrid.values().inverse(workbookEvaluator), frontIdx - minOffset, 1, 0)) {
            hasRangeData = true;
         }
      }
      // Positions after the last stored value up to the range end are written as one final block.
      final int tailIdx = cursorIdx - minOffset;
      if (tailIdx < len) {
         if (rawGroup == null) {
            rawGroup = primaryGrid.snapshot().inverse(workbookEvaluator);
         }
         if (cellSink.write(rawGroup, tailIdx, len - tailIdx, 0)) {
            hasRangeData = true;
         }
      }
      // Later grids are visited only while some write reported true. A grid whose writes all
      // return false ends the refinement.
      if (hasRangeData) {
         for (int nextGridIdx = primaryIdx + 1; nextGridIdx < windows.length; ++nextGridIdx) {
            primaryGrid = windows[nextGridIdx];
            final int firstIdx = primaryGrid.firstIndex();
            if (firstIdx < 0) {
               continue;
            }
            OffsetCell[] cycleOffsets;
            boolean rangeUpdated;
            // When the current range already spans the new grid's whole height, the cells are
            // reused unchanged.
            if (minOffset <= 0 && maxOffset >= primaryGrid.height()) {
               cycleOffsets = rawPositions;
               rangeUpdated = false;
            } else {
               final int rawMaxOffset = primaryGrid.lastIndex() + 1;
               // The new grid starts before the range, so new cells for firstIdx..minOffset-1 go
               // between the leading block and any trailing pinned cells. Example: cells for 5..7
               // with only the last pinned, and firstIdx 3, give pivotIdx 2. Cells 3 and 4 land at
               // slots 2 and 3, and the pinned cell moves to slot 4.
               if (firstIdx < minOffset) {
                  rangeUpdated = true;
                  final int newLen = Math.max(rawMaxOffset, maxOffset) - firstIdx;
                  cycleOffsets = new OffsetCell[newLen];
                  // pivotIdx ends one past the last unpinned cell, or at 0 when every cell is
                  // pinned.
                  int pivotIdx = rawPositions.length - 1;
                  if (rawPositions[pivotIdx].isPinned()) {
                     // skip the trailing pinned cells
                     for (--pivotIdx; pivotIdx > -1 && rawPositions[pivotIdx].isPinned(); --pivotIdx) {
                     }
                  }
                  ++pivotIdx;
                  if (pivotIdx > 0) {
                     System.arraycopy(rawPositions, 0, cycleOffsets, 0, pivotIdx);
                  }
                  OffsetCell anchorCell;
                  if (pivotIdx < rawPositions.length) {
                     anchorCell = new OffsetCell(firstIdx, rawPositions[pivotIdx].getValue());
                  } else {
                     anchorCell = new OffsetCell(firstIdx);
                     anchorCell.setValue(rawPositions[rawPositions.length - 1].getValue());
                  }
                  cycleOffsets[pivotIdx] = anchorCell;
                  int barrierIdx = firstIdx + 1;
                  if (barrierIdx < minOffset) {
                     final int val = anchorCell.getValue();
                     for (int coolIdx = barrierIdx; coolIdx < minOffset; ++coolIdx) {
                        cycleOffsets[pivotIdx + coolIdx - firstIdx] = new OffsetCell(coolIdx, val);
                     }
                  }
                  if (pivotIdx < rawPositions.length) {
                     System.arraycopy(rawPositions, pivotIdx, cycleOffsets,
                           pivotIdx + minOffset - firstIdx,
                           rawPositions.length - pivotIdx);
                  }
                  // Cells added past the old end take the anchor cell's value. They go after all
                  // the shifted cells.
                  if (rawMaxOffset > maxOffset) {
                     final int filIdx = minOffset - firstIdx;
                     final int filVal = anchorCell.getValue();
                     for (int ctIdx = maxOffset; ctIdx < rawMaxOffset; ++ctIdx) {
                        cycleOffsets[rawPositions.length + filIdx + ctIdx - maxOffset] = new OffsetCell(
                              ctIdx, filVal);
                     }
                     maxOffset = rawMaxOffset;
                  }
                  minOffset = firstIdx;
               } else if (rawMaxOffset > maxOffset) {
                  rangeUpdated = true;
                  cycleOffsets = new OffsetCell[rawMaxOffset - minOffset];
                  System.arraycopy(rawPositions, 0, cycleOffsets, 0, rawPositions.length);
                  OffsetCell extraCell;
                  if (rawPositions[rawPositions.length - 1].isPinned()) {
                     extraCell = new OffsetCell(maxOffset, rawPositions[rawPositions.length - 1].getValue());
                  } else {
                     extraCell = new OffsetCell(maxOffset);
                     extraCell.setValue(rawPositions[rawPositions.length - 1].getValue());
                  }
                  cycleOffsets[rawPositions.length] = extraCell;
                  int audioIdx = maxOffset + 1;
                  if (audioIdx < rawMaxOffset) {
                     final int audioVal = extraCell.getValue();
                     for (int audioPos = audioIdx; audioPos < rawMaxOffset; ++audioPos) {
                        cycleOffsets[rawPositions.length + audioPos - maxOffset] = new OffsetCell(audioPos,
                              audioVal);
                     }
                  }
                  maxOffset = rawMaxOffset;
               } else {
                  cycleOffsets = rawPositions;
                  rangeUpdated = false;
               }
            }
            // A fresh sink is built when the cells changed, when per-grid maps exist, or when this
            // grid's flag bit differs from the current sink's. Otherwise the previous sink is
            // reused.
            if (rangeUpdated) {
               if (rawArray != null) {
                  cellSink = new CellWriter2(cycleOffsets,
                        cellMapperIdx == null ? false : cellMapperIdx.get(nextGridIdx),
                        workbookEvaluator, enableLiteralFlag, enableMultiFlag, rawArray[nextGridIdx]);
               } else {
                  cellSink = new CellWriter2(cycleOffsets,
                        cellMapperIdx == null ? false : cellMapperIdx.get(nextGridIdx),
                        workbookEvaluator, enableLiteralFlag, enableMultiFlag, null);
               }
            } else if (rawArray != null) {
               cellSink = new CellWriter2(cycleOffsets,
                     cellMapperIdx == null ? false : cellMapperIdx.get(nextGridIdx),
                     workbookEvaluator, enableLiteralFlag, enableMultiFlag, rawArray[nextGridIdx]);
            } else if (cellMapperIdx != null && cellMapperIdx.get(nextGridIdx) != cellSink.isFlagged()) {
               cellSink = new CellWriter2(cycleOffsets, cellMapperIdx.get(nextGridIdx),
                     workbookEvaluator, enableLiteralFlag, enableMultiFlag, null);
            }
            rawPositions = cycleOffsets;
            hasRangeData = false;
            // Walks groups of consecutive cells with equal values. bIdx is the group's first slot,
            // and eIdx stays true until the group gains a second member.
            int bIdx = 0;
            int cursorVal = rawPositions[bIdx].getValue();
            boolean eIdx = true;
            for (int dIdx = 1; dIdx < rawPositions.length; ++dIdx) {
               if (rawPositions[dIdx].getValue() != cursorVal) {
                  if (eIdx) {
                     OffsetCell eldVal = rawPositions[bIdx];
                     if (bIdx > 0) {
                        int datVal = eldVal.getValue();
                        if (datVal == rawPositions[bIdx - 1].getValue()) {
                           eldVal.setValue(datVal);
                        }
                     }
                     if (eldVal.isPinned() && !primaryGrid.rowAt(eldVal.index)
                           .inverse(workbookEvaluator).isClosed()) {
                        eldVal.unpin();
                     }
                  }
                  eIdx = true;
                  cursorVal = rawPositions[dIdx].getValue();
                  bIdx = dIdx;
               } else {
                  // The first member is written only once a second member appears, so single-cell
                  // groups are never written.
                  if (eIdx) {
                     cellSink.write(primaryGrid.rowAt(rawPositions[bIdx].index).inverse(
                           workbookEvaluator), bIdx, 1, bIdx);
                     eIdx = false;
                  }
                  if (cellSink.write(
                        primaryGrid.rowAt(rawPositions[dIdx].index)
                              .inverse(workbookEvaluator),
                        dIdx, 1, bIdx)) {
                     hasRangeData = true;
                  }
               }
            }
            // The last group is closed the same way as the groups inside the loop, because the
            // loop only closes a group when the value changes.
            if (eIdx) {
               OffsetCell finVal = rawPositions[bIdx];
               if (bIdx > 0) {
                  int finIdx = finVal.getValue();
                  if (finIdx == rawPositions[bIdx - 1].getValue()) {
                     finVal.setValue(finIdx);
                  }
               }
               if (finVal.isPinned() && !primaryGrid.rowAt(finVal.index)
                     .inverse(workbookEvaluator).isClosed()) {
                  finVal.unpin();
               }
            }
            if (!hasRangeData) {
               break;
            }
         }
      }
      // primaryGrid now refers to the last grid the loop examined, so the map's length comes from
      // that grid's height.
      final int gridCount = primaryGrid.height();
      int iterCount;
      int resIdx;
      int scrIdx;
      // Cells before the first pinned cell fill the front of the map. The uncovered prefix
      // 0..minOffset-1 is inserted at the first pinned cell, or after all cells when none is
      // pinned. Positions past the range map to themselves. Example: minOffset 2 and cells with
      // indices 3, 2, 4, where only the second is pinned, give 3, 0, 1, 2, 4.
      if (minOffset > 0) {
         final int[] ret = new int[gridCount];
         hasRangeData = false;
         for (iterCount = 0; iterCount < rawPositions.length; ++iterCount) {
            if (hasRangeData) {
               ret[iterCount + minOffset] = rawPositions[iterCount].index;
            } else if (!rawPositions[iterCount].isPinned()) {
               ret[iterCount] = rawPositions[iterCount].index;
            } else {
               resIdx = 0;
               while (resIdx < minOffset) {
                  ret[iterCount + resIdx] = resIdx++;
               }
               ret[iterCount + minOffset] = rawPositions[iterCount].index;
               hasRangeData = true;
            }
         }
         if (!hasRangeData) {
            resIdx = minOffset;
            scrIdx = 0;
            while (scrIdx < resIdx) {
               ret[rawPositions.length + scrIdx] = scrIdx++;
            }
         }
         if (rawPositions.length + minOffset < gridCount) {
            resIdx = minOffset + rawPositions.length;
            scrIdx = gridCount;
            while (resIdx < scrIdx) {
               ret[resIdx] = resIdx++;
            }
         }
         return ret;
      } else {
         // The range starts at 0 here. The map is built only from the first cell whose index
         // moved, identity before it and past the cells. Null means every row stays in place.
         resIdx = 0;
         while (resIdx < rawPositions.length) {
            if (rawPositions[resIdx].index != resIdx + minOffset) {
               final int[] ret = new int[gridCount];
               if (gridCount > rawPositions.length) {
                  iterCount = 0;
                  scrIdx = gridCount;
                  while (iterCount < scrIdx) {
                     ret[iterCount] = iterCount < resIdx || iterCount >= rawPositions.length ? iterCount
                           : rawPositions[iterCount].index;
                     ++iterCount;
                  }
               } else {
                  iterCount = 0;
                  scrIdx = gridCount;
                  while (iterCount < scrIdx) {
                     ret[iterCount] = iterCount < resIdx ? iterCount
                           : rawPositions[iterCount].index;
                     ++iterCount;
                  }
               }
               return ret;
            }
            ++resIdx;
         }
         return null;
      }
   }

   /**
    * Picks GridIterator2 or ExpandSpan by the same two tests as selectWrapper, with colFactor ×
    * rowFactor as the target. Example: height 6 with factors 3 and 5 gives 12 < 15, so
    * GridIterator2.
    */
   public static Grid createScaled(final Grid matrix, final int colFactor, final int rowFactor) {
      final int matCap = matrix.height() << 1;
      final int requestedCap = colFactor * rowFactor;
      if (matCap < requestedCap) {
         return new GridIterator2(matrix, colFactor, rowFactor);
      }
      final int rearIdx = matrix.lastIndex();
      if (rearIdx > 0
            && matCap - (rearIdx - matrix.firstIndex() + 1) < requestedCap) {
         return new GridIterator2(matrix, colFactor, rowFactor);
      }
      return new ExpandSpan(matrix, colFactor, rowFactor);
   }

   /**
    * Always yields a MergedCursor, without comparing sizes or touching mode. A closed or frozen
    * grid keeps a partner of the same kind as it is. Every other grid is restrided over its full
    * height, with the last argument false exactly when its partner is closed.
    */
   public static Grid concatenate(final Grid cursor0, final Grid cursor1, final EvalContext evalContext,
                                   final BoundsProvider invParamsArray) {
      if (cursor0.isClosed()) {
         if (cursor1.isClosed()) {
            return new MergedCursor(cursor0, cursor1, invParamsArray, evalContext);
         }
         return new MergedCursor(cursor0, cursor1.withStride(0, cursor1.height(), false), invParamsArray,
               evalContext);
      } else if (cursor0.isFrozen()) {
         if (cursor1.isFrozen()) {
            return new MergedCursor(cursor0, cursor1, invParamsArray, evalContext);
         }
         return new MergedCursor(cursor0, cursor1.withStride(0, cursor1.height(), true), invParamsArray,
               evalContext);
      } else if (cursor1.isClosed()) {
         return new MergedCursor(cursor0.withStride(0, cursor0.height(), false), cursor1, invParamsArray,
               evalContext);
      } else if (cursor1.isFrozen()) {
         return new MergedCursor(cursor0.withStride(0, cursor0.height(), true), cursor1, invParamsArray,
               evalContext);
      } else {
         return new MergedCursor(cursor0.withStride(0, cursor0.height(), true),
               cursor1.withStride(0, cursor1.height(), true), invParamsArray, evalContext);
      }
   }

   /**
    * Closed and frozen grids fill a single row array. Other grids fill one row array per row
    * within bounds. When the bounds test fails, a ConstNode is returned holding the snapshot at
    * the grid's shape.
    */
   public static Grid createView(final Grid matrix, final EvalContext evalContext) {
      final CellRange cellRange = evalContext.range;
      if (matrix.isClosed()) {
         final int[] bounds = new int[2];
         if (matrix.canFitAt(evalContext, bounds)) {
            final Operand[] rowArr = new Operand[bounds[1] - bounds[0] + 1];
            // A packed grid's offset also folds in maxRow and the range's first column. Otherwise
            // it is just the negated lower bound. Example: bounds 2 and 5 give an array of 4 and
            // an offset of −2.
            final int rowAdd = matrix.isPacked() ? evalContext.maxRow - cellRange.firstColumn
                  - bounds[0]
                  : -bounds[0];
            final int cursorOffsets = matrix.length2();
            final short columnCount = evalContext.maxRow;
            final boolean packedImpl = matrix.isPacked();
            final ElementBuffer sortedBuffer = new ElementBuffer(rowArr.length);
            final ElementFiller iterator = new ElementFiller(rowArr, matrix, null, rowAdd, cursorOffsets,
                  columnCount, false, packedImpl, sortedBuffer);
            return new ElementView(matrix, iterator, evalContext);
         }
         // A closed grid that does not fit keeps one row of length2, while a frozen one keeps
         // depth rows of one column.
         return new ConstNode(matrix.snapshot(), matrix.size(), 1, matrix.length2());
      } else if (matrix.isFrozen()) {
         final int[] bounds = new int[2];
         if (matrix.canFitAt(evalContext, bounds)) {
            final Operand[] rowArr = new Operand[bounds[1] - bounds[0] + 1];
            final int rowAdd = matrix.isSorted() ? evalContext.maxCol - cellRange.firstRow
                  - bounds[0]
                  : -bounds[0];
            final int cursorOffsets = matrix.depth();
            final int columnCount = evalContext.maxCol;
            final boolean packedImpl = matrix.isSorted();
            final ElementBuffer sortedBuffer = new ElementBuffer(rowArr.length);
            final ElementFiller iterator = new ElementFiller(rowArr, matrix, null, rowAdd, cursorOffsets,
                  columnCount, true, packedImpl, sortedBuffer);
            return new ElementView(matrix, iterator, evalContext);
         }
         return new ConstNode(matrix.snapshot(), matrix.size(), matrix.depth(), 1);
      } else {
         // canFit fills four bounds: the first row and first column, then the last row and last
         // column.
         final int[] bounds = new int[4];
         if (matrix.canFit(evalContext, bounds)) {
            final Operand[][] rowArray = new Operand[bounds[2] - bounds[0] + 1][];
            final int columnCount = bounds[3] - bounds[1] + 1;
            final int cursorOffsets = matrix.depth();
            final int rowLength = matrix.length2();
            final int rowAddInit = matrix.isSorted() ? evalContext.maxCol - cellRange.firstRow
                  - bounds[0]
                  : -bounds[0];
            final int columnAdd = matrix.isPacked() ? evalContext.maxRow - cellRange.firstColumn
                  - bounds[1]
                  : -bounds[1];
            final int columnModulo = evalContext.maxCol;
            final short rowModulo = evalContext.maxRow;
            final boolean sortedCols = matrix.isSorted();
            final boolean packedRows = matrix.isPacked();
            final MatrixFiller iterator = new MatrixFiller(rowArray, matrix, null, columnCount, cursorOffsets,
                  rowLength, rowAddInit, columnAdd, columnModulo, rowModulo, sortedCols, packedRows);
            return new ElementView(matrix, iterator, evalContext);
         }
         return new ConstNode(matrix.snapshot(), matrix.size(), matrix.depth(), matrix.length2());
      }
   }

   /**
    * Resizes along depth. It returns SegmentIterator when doubling the depth falls short of
    * targetLen. Unlike selectWrapper, the span test weighs the surplus by length2: SegmentIterator
    * is also chosen when length2 × (2 × depth − targetLen) is below the used span, and DepthSpan
    * otherwise.
    */
   public static Grid selectWrapperUp(final Grid cursor, final int targetLen) {
      final int cursorLen = cursor.depth() << 1;
      if (cursorLen < targetLen) {
         return new SegmentIterator(cursor, targetLen);
      }
      final int highestIdx = cursor.lastIndex();
      // Example: depth 4, target 6, length2 3 and indices 0..10 give 3 × 2 = 6 < 11, so
      // SegmentIterator.
      if (highestIdx > 0 && cursor.length2() * (cursorLen - targetLen) < (highestIdx - cursor.firstIndex() + 1)) {
         return new SegmentIterator(cursor, targetLen);
      }
      return new DepthSpan(cursor, targetLen);
   }

   /**
    * Mirrors selectWrapperUp with the roles swapped: it doubles length2, weighs the surplus by
    * depth, and chooses between RangeIterator and ShiftRightSpan.
    */
   public static Grid selectWrapperAlt(final Grid cursor, final int targetLen) {
      final int cursorLen = cursor.length2() << 1;
      if (cursorLen < targetLen) {
         return new RangeIterator(cursor, targetLen);
      }
      final int highestIdx = cursor.lastIndex();
      if (highestIdx > 0 && cursor.depth() * (cursorLen - targetLen) < (highestIdx - cursor.firstIndex() + 1)) {
         return new RangeIterator(cursor, targetLen);
      }
      return new ShiftRightSpan(cursor, targetLen);
   }
}
