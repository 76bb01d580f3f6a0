/*
 * Walks the cells of a rectangular window over a set of cell ranges, each given by a start key in
 * grid and an exclusive end key in ends, both searched by binary search and encoded as row *
 * stride + column. Cells inside any range read as upper, all others as lower. computeBounds finds
 * which ranges reach the window and the rows, columns and positions they cover; applyBounds stores
 * these and leaves the cursor exhausted, so reset or seek must come before next. While iterating,
 * index names the current range and position and limit bound the window cells it covers, counted
 * row-major as row * width + column.
 */
package app.layout;

import java.util.Arrays;

class RangeGridCursor
        extends LargeNode
{
   /**
    * The current window cell as row * width + column; getRow and getColumn split it back.
    */
   private int position;
   /**
    * Exclusive window position where the current range's run stops; next moves to the following
    * range once position reaches it.
    */
   private int limit;
   /**
    * Exclusive end key of each range, parallel to grid.
    */
   private final int[] ends;

   RangeGridCursor(Operand low, Operand high, int cnt, int[] indices, int[] endInd, int startInd, int colStr, int rowOff, int colOff, int rowLim, int colLim, int rowBias, int colBias, boolean reverse)
   {
      // computeBoundsArray is static and takes the arrays as arguments because it runs inside the
      // super call, before ends is assigned.
      super(low, high, cnt, indices, startInd, colStr, rowOff, colOff, rowLim, colLim, rowBias, colBias, reverse, computeBoundsArray(indices, endInd, colStr, rowOff, colOff, rowLim, colLim));

      ends = endInd;
   }

   // Sets position and limit from the range at the current index; false if that range is empty in the window
   private boolean advanceLocal()
   {
      // A start left of the window's columns begins at its row's first cell, one right of them at
      // the next row's first cell. Example: stride 10, rowOffset 0, colOffset 2, width 4, key 31
      // gives row 3, column -1, position 12.
      int value = grid[index];

      int row = (value / stride - rowOffset);
      int col = (value % stride - colOffset);

      if (col < 0)
      {
         position = (row * width);
      }
      else if (col >= width)
      {
         position = ((row + 1) * width);
      }
      else
      {
         position = (row * width + col);
      }

      // The last range of [start, end) is cut at maxIndex and always reported non-empty, which is
      // what stops the skipping loops in next and seek.
      if (index + 1 == end)
      {
         limit = maxIndex;
         return true;
      }

      int endValue = ends[index];

      int endRow = (endValue / stride - rowOffset);
      int endCol = (endValue % stride - colOffset);

      if (endCol < 0)
      {
         limit = ((endRow - 1) * width);
      }
      else
      {
         limit = (endRow * width);

         // An end inside the window is accepted only if the range is not empty.
         if (endCol < width)
         {
            limit += endCol;

            return limit > position;
         }
      }

      if (limit <= position)
      {
         return false;
      }

      return true;
   }

   // Finds the ranges overlapping the window and their bounding rows and columns
   static void computeBounds(int[] grid, int[] ends, int increment, int rowOff, int colOff, int lim, int wid, int[] outBounds)
   {
      // startKey is the key of column 0 of the window's first row; a range starting before it but
      // ending after it still reaches the window, so the insertion point steps back one.
      int startKey = rowOff * increment;
      int first = Arrays.binarySearch(grid, startKey);
      if (first < 0)
      {
         first = -first - 1;

         if ((first > 0) && (ends[(first - 1)] > startKey))
         {
            first--;
         }
      }

      int left = wid;
      int firstIndex = first;
      int lastColumn = -1;
      int lastIndex = -1;
      int firstPos = -1;
      int firstRow = -1;
      int lastRow = -1;
      int right = -1;

      // With the window as wide as stride, a key row is a whole window row and columns need no
      // clipping; a range starting above the window counts as starting at row 0, column 0.
      if (wid == increment)
      {
         for (int n = first; n < grid.length; n++)
         {
            int value = grid[n];
            int row = value / increment - rowOff;
            if (row >= lim)
            {
               break;
            }

            int column;
            if (row < 0)
            {
               row = 0;
               column = 0;
            }
            else
            {
               column = value % increment - colOff;
            }

            // An end of value + 1 is a single cell. Example: increment 10, offsets 0, range 23 to
            // 46 starts at row 2, column 3 and its last cell is row 4, column 5; since it spans
            // rows, left becomes 0 and right 9.
            if (ends[n] == value + 1)
            {
               lastRow = row;
               lastColumn = column;
            }
            else
            {
               int endValue = ends[n];
               lastRow = endValue / increment - rowOff;
               lastColumn = endValue % increment - colOff;

               if (lastColumn > 0)
               {
                  lastColumn--;
               }
               else
               {
                  lastRow--;
                  lastColumn = wid - 1;
               }

               if (lastRow >= lim)
               {
                  lastRow = lim - 1;
                  lastColumn = wid - 1;
               }

               if (lastRow > row)
               {
                  right = wid - 1;
                  left = 0;
               }
            }

            // The first range reaching the window fixes firstIndex, firstRow and firstPos; later
            // ranges only extend lastIndex and the box.
            if (firstRow < 0)
            {
               firstPos = row * wid + column;
               firstRow = row;
               firstIndex = n;
            }

            if (column < left)
            {
               left = column;
            }

            if (lastColumn > right)
            {
               right = lastColumn;
            }

            lastIndex = n;
         }
      }
      else
      {
         // For a narrower window, a single cell outside the columns is skipped; a longer range
         // starting right of the window begins at column 0 of the next row, or ends the scan on
         // the last row, and one starting left is clamped to column 0.
         for (int n = first; n < grid.length; n++)
         {
            int value = grid[n];
            int row = value / increment - rowOff;

            if (row >= lim)
            {
               break;
            }

            boolean single;
            int column;

            if (row < 0)
            {
               single = false;
               column = 0;
               row = 0;
            }
            else
            {
               single = ends[n] == value + 1;

               column = value % increment - colOff;

               if (column >= wid)
               {
                  if (single)
                  {
                     continue;
                  }

                  if (row == lim - 1)
                  {
                     break;
                  }

                  row++;
                  column = 0;
               }
               else if (column < 0)
               {
                  if (single)
                  {
                     continue;
                  }

                  column = 0;
               }
            }

            if (single)
            {
               lastColumn = column;
               lastRow = row;
            }
            else
            {
               int endValue = ends[n];
               int endRow = endValue / increment - rowOff;
               int endColumn = endValue % increment - colOff;

               // Turns the exclusive end into the last covered cell: an end at or left of column 0
               // falls on the previous row's last column, one inside steps back a column, one to
               // the right clamps to the last column.
               if (endColumn <= 0)
               {
                  endRow--;
                  endColumn = wid - 1;
               }
               else if (endColumn < wid)
               {
                  endColumn--;
               }
               else
               {
                  endColumn = wid - 1;
               }

               // The end falls before the clipped start, so the range covers no window cell.
               if (endRow < row)
               {
                  continue;
               }

               if (endRow >= lim)
               {
                  endRow = lim - 1;
                  endColumn = wid - 1;
               }

               if (endRow > row)
               {
                  right = wid - 1;
                  left = 0;
               }

               lastColumn = endColumn;
               lastRow = endRow;
            }

            if (firstRow < 0)
            {
               firstPos = row * wid + column;
               firstIndex = n;
               firstRow = row;
            }

            if (column < left)
            {
               left = column;
            }

            if (lastColumn > right)
            {
               right = lastColumn;
            }

            lastIndex = n;
         }
      }

      int endIndex;
      int endPos;
      // No range reaches the window: endIndex equals firstIndex, and left and endPos are -1 like
      // the row bounds.
      if (lastIndex < 0)
      {
         endIndex = firstIndex;
         left = -1;
         endPos = -1;
      }
      else
      {
         endIndex = lastIndex + 1;
         endPos = lastRow * wid + lastColumn;
      }

      // Layout: first range index, exclusive end index, top row, left column, bottom row, right
      // column, then the window positions of the first and last covered cells.
      outBounds[0] = firstIndex;
      outBounds[1] = endIndex;
      outBounds[2] = firstRow;
      outBounds[3] = left;
      outBounds[4] = lastRow;
      outBounds[5] = right;
      outBounds[6] = firstPos;
      outBounds[7] = endPos;
   }

   private static int[] computeBoundsArray(int[] indices, int[] endInd, int colStr, int rowOff, int colOff, int lim, int width)
   {
      int[] bounds = new int[8];
      computeBounds(indices, endInd, colStr, rowOff, colOff, lim, width, bounds);

      return bounds;
   }

   @Override
   public int getRow()
   {
      return position / width;
   }

   @Override
   public int getPosition()
   {
      return position;
   }

   @Override
   public Operand cellAt(int pos)
   {
      // Positions before the first or after the last covered cell can't be inside a range.
      if ((pos > maxIndex) || (pos < minIndex))
      {
         return lower;
      }

      // With one range, every key between its start and end is covered, so every window position
      // from minIndex to maxIndex is inside it.
      if (start + 1 == end)
      {
         return upper;
      }

      // Maps the window position back to a key for the search.
      int key = (pos / width + rowOffset) * stride + pos % width + colOffset;

      int found = Arrays.binarySearch(grid, start, end - start + start, key);
      if (found > -1)
      {
         return upper;
      }

      // Not a range start: only the range just before the insertion point can hold the key, and
      // only when the key is below its exclusive end.
      found = -found - 1;
      if (found == start)
      {
         return lower;
      }
      found--;

      if (key < ends[found])
      {
         return upper;
      }
      return lower;
   }

   @Override
   public Grid copy()
   {
      return new RangeGridCursor(lower, upper, count, grid, ends, startOffset, stride, rowOffset, colOffset, height, width, rowBase, colBase, reversed);
   }

   @Override
   protected void initBounds()
   {
      applyBounds(computeBoundsArray(grid, ends, stride, rowOffset, colOffset, height, width));
   }

   @Override
   public Operand valueAt(int row, int col)
   {
      // The bounding box from computeBounds rejects cells before the search.
      if ((row > maxRow) || (row < minRow) || (col > maxCol) || (col < minCol))
      {
         return lower;
      }

      int pos = row * width + col;

      return cellAt(pos);
   }

   @Override
   protected void applyBounds(int[] bounds)
   {
      super.applyBounds(bounds);

      // index at end marks the cursor exhausted; next then returns false until reset or seek.
      index = end;
      limit = (maxIndex + 1);
   }

   @Override
   protected LargeNode subCursor(int rowOff, int colOff, int lim, int wid)
   {
      // The sub-window's offsets are relative to this window; the arrays are shared and the bounds
      // recomputed.
      return new RangeGridCursor(lower, upper, count, grid, ends, startOffset, stride, rowOffset + rowOff, colOffset + colOff, lim, wid, rowBase, colBase, reversed);
   }

   @Override
   public boolean seek(int pos)
   {
      // Moves to the first covered cell at or after pos; returns false only past maxIndex.
      if (pos > maxIndex)
      {
         index = end;
         return false;
      }

      if (start + 1 == end)
      {
         index = start;
         position = Math.max(minIndex, pos);
         return true;
      }

      // At or before the first covered cell, the cursor restarts and steps onto that cell.
      if (pos <= minIndex)
      {
         reset();
         return next();
      }

      int current = index;
      if (current < end)
      {
         if (pos == position)
         {
            return true;
         }

         if (pos < limit)
         {
            // Ahead of position in the same run, or anywhere in the first range's run (which
            // starts at minIndex), pos is covered.
            if ((pos > position) || (current == start))
            {
               position = pos;
               return true;
            }

            int value = grid[current];
            // When linearOffset is not -1, a window position is the key minus linearOffset, with
            // no row and column split.
            if (linearOffset > -1)
            {
               if (value - linearOffset <= pos)
               {
                  position = pos;
                  return true;
               }

               // pos lies before the current range's start, so only the earlier ranges are
               // searched.
               index = Arrays.binarySearch(grid, start, current - start + start, linearOffset + pos);
            }
            else
            {
               int row = value / stride - rowOffset;
               int col = value % stride - colOffset;
               int rangeStart;

               if (col < 0)
               {
                  rangeStart = row * width;
               }
               else if (col >= width)
               {
                  rangeStart = (row + 1) * width;
               }
               else
               {
                  rangeStart = row * width + col;
               }

               if (pos >= rangeStart)
               {
                  position = pos;
                  return true;
               }

               index = Arrays.binarySearch(grid, start, current - start + start, (pos / width + rowOffset) * stride + pos % width + colOffset);
            }
         }
         else
         {
            // pos is at or past the current run's end, so the search starts at the next range.
            int nextIndex = current + 1;
            index = nextIndex;

            if (pos == limit)
            {
               if (linearOffset > -1)
               {
                  position = (grid[nextIndex] - linearOffset);
                  limit = (ends[nextIndex] - linearOffset);

                  return true;
               }
            }
            else
            {
               if (linearOffset > -1)
               {
                  index = Arrays.binarySearch(grid, nextIndex, end - nextIndex + nextIndex, linearOffset + pos);
               }
               else
               {
                  index = Arrays.binarySearch(grid, nextIndex, end - nextIndex + nextIndex, (pos / width + rowOffset) * stride + pos % width + colOffset);
               }
            }
         }
      }
      else
      {
         if (linearOffset > -1)
         {
            index = Arrays.binarySearch(grid, start, end - start + start, linearOffset + pos);
         }
         else
         {
            index = Arrays.binarySearch(grid, start, end - start + start, (pos / width + rowOffset) * stride + pos % width + colOffset);
         }
      }

      // Linear layout: positions map directly onto grid values
      if (linearOffset > -1)
      {
         if (index < 0)
         {
            // Not a start: the preceding range still covers pos if its end lies beyond pos;
            // otherwise the cursor lands on the start of the range at the insertion point.
            index = -index - 1;

            if (index > start)
            {
               limit = (ends[(index - 1)] - linearOffset);

               if (limit > pos)
               {
                  position = pos;
                  index -= 1;
                  return true;
               }
            }
         }

         position = (grid[index] - linearOffset);
         limit = (ends[index] - linearOffset);

         return true;
      }

      if (index > -1)
      {
         // pos is exactly a range start; limit is derived from ends as in advanceLocal.
         position = pos;

         if (index + 1 == end)
         {
            limit = maxIndex;
            return true;
         }

         int endValue = ends[index];

         int endRow = endValue / stride - rowOffset;
         int endCol = endValue % stride - colOffset;

         if (endCol < 0)
         {
            limit = ((endRow - 1) * width);
         }
         else
         {
            limit = (endRow * width);

            if (endCol < width)
            {
               limit += endCol;
            }
         }

         return true;
      }

      // Continues from the range at the insertion point, skipping ranges empty in the window.
      index = (-index - 1);
      if (advanceLocal())
      {
         return true;
      }

      do
      {
         index += 1;
      }
      while (!advanceLocal());

      return true;
   }

   @Override
   public void reset()
   {
      index = start;
      if (maxIndex < 0)
      {
         // maxIndex below 0 means no cell is covered.
         position = 0;
         return;
      }

      // One before minIndex, so the first next lands on minIndex.
      position = (minIndex - 1);

      if (start + 1 == end)
      {
         // A single range keeps the limit of maxIndex + 1 set by applyBounds.
         return;
      }

      if (linearOffset > -1)
      {
         limit = (ends[start] - linearOffset);

         return;
      }

      int endValue = ends[start];

      int endRow = endValue / stride - rowOffset;
      int endCol = endValue % stride - colOffset;

      if (endCol < 0)
      {
         limit = ((endRow - 1) * width);
      }
      else
      {
         limit = (endRow * width);

         if (endCol < width)
         {
            limit += endCol;
         }
      }
   }

   @Override
   public Grid withFormat(EvalContext context)
   {
      // context is not used; the result is a fresh cursor on the same arrays and window.
      return new RangeGridCursor(lower, upper, count, grid, ends, startOffset, stride, rowOffset, colOffset, height, width, rowBase, colBase, reversed);
   }

   @Override
   public boolean next()
   {
      // Stays in the current run while position is below limit.
      position += 1;

      if (position < limit)
      {
         return true;
      }

      index += 1;
      if (index >= end)
      {
         return false;
      }

      if (linearOffset > -1)
      {
         position = (grid[index] - linearOffset);
         limit = (ends[index] - linearOffset);

         return true;
      }

      if (advanceLocal())
      {
         return true;
      }

      // Ends because advanceLocal returns true for the last range.
      do
      {
         index += 1;
      }
      while (!advanceLocal());

      return true;
   }

   @Override
   public int getColumn()
   {
      return position % width;
   }
}
