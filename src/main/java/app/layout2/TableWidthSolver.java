/*
 * Computes table column widths from rows of cell spans and declared widths, then writes the
 * resulting column boundaries back onto the rows and cells of a document. The constructor aligns
 * row starts across all rows and merges columns that are unused or narrow. After that, startTrack
 * opens consecutive row groups as tracks, each adding at most 64 new segment-end columns and
 * holding its own ColumnSet and width list. solveLayout and its helpers work on the track that
 * startTrack last opened, gathering per-column kinds and span candidates, spreading spanning-cell
 * widths over columns and removing the columns that distributeExtra rejects until nothing changes.
 * computeExtent reports size bounds over all tracks, and layout joins every track's column offsets
 * into one grid, remaps each row's spans onto it and can write widths, spans and row properties to
 * a DocumentContext3. Rows are changed in place throughout, so each step sees the spans and totals
 * left by the steps before it.
 */
package app.layout2;

import app.core.IntList;
import app.core.Lists;
import app.core.MathUtil;
import app.core.SparseArray;
import java.util.ArrayList;

final class TableWidthSolver {
   /**
    * When set, cell widths are not derived from the width list, and an auto or zero width only
    * marks its column. Several growth steps also write height or max extent instead of width.
    */
   private boolean fixedLayout;
   /**
    * Raised when a track's rows cannot be fitted under the column limit, when a column removal
    * shrinks a cell span to zero or less, or when trailing columns remain while some column is
    * still free; read by tryRelayout and hasConflict.
    */
   private boolean conflict;
   /**
    * In the final pass solveLayout runs only once, the final minimums apply and spanning cells go
    * through applyFinalSpan instead of applyFlexibleSpan.
    */
   private boolean finalPass;

   /**
    * A negative value means no spacing; every calculation reads it through effectiveSpacing.
    */
   private int spacing;

   /// The base widths for columns, cut off at the first non-positive entry
   private IntList baseWidths;

   /// All rows of the table
   private ArrayList<TableRowGrid> rows;
   /// End row (exclusive) of each track
   private  IntList rowCounts;
   /**
    * First row of the current track, set by advanceTrack from the end row of the previous track.
    */
   private  int rowStart;
   /**
    * Index into tracks, widthLists and rowCounts; it is -1 until the first advanceTrack, so the
    * helpers that read the current track need startTrack to have run.
    */
   private int trackIndex;

   /**
    * Per-column kind of the current track, kept as long as the track by appendTracks and rebuilt
    * on each solve pass.
    */
   private ArrayList<Integer> kinds;
   /**
    * Entry i has i + 1 slots, and slot s holds the widest declared width among cells that end at
    * column i and span s + 1 columns.
    */
   private ArrayList<int[]> candidates;

   /**
    * One ColumnSet per track, in row order.
    */
   private ArrayList<ColumnSet> tracks;
   /**
    * Per-track copy of the base widths, trimmed and merged by buildFirstTrack and reduced by
    * distributeExtra as columns are removed.
    */
   private ArrayList<IntList> widthLists;

   /**
    * The base widths are normalised before initColumns runs, which needs them cut at the first
    * non-positive entry so it can pad them out to the widest row.
    */
   TableWidthSolver(IntList baseWidthsIn, ArrayList<TableRowGrid> rowsIn, int spacingIn, boolean fixedLayoutIn,
                    boolean finalPassIn) {
      this.fixedLayout = fixedLayoutIn;
      this.spacing = spacingIn;
      if(baseWidthsIn == null) baseWidthsIn = new IntList();
      this.baseWidths = baseWidthsIn;
      fillTrailingZeros(baseWidthsIn);
      this.rows = rowsIn;
      this.kinds = new ArrayList<>();
      this.candidates = new ArrayList<>();

      this.tracks = new ArrayList<>();
      this.rowCounts = new IntList();
      this.widthLists = new ArrayList<>();
      this.trackIndex = -1;
      this.finalPass = finalPassIn;

      this.initColumns();
   }

   //#region Column Initialization

   // Cell kind indices
   private static final int KIND_UNKNOWN = 0;
   /**
    * findSplitRow marks columns where some segment ends as KIND_PADDING and columns holding a
    * single-column cell as KIND_PADDING_2. updateKind reuses KIND_PADDING_2 for columns with a
    * declared non-percent cell width and KIND_PERCENTAGE for columns with a percent one.
    */
   private static final int KIND_PADDING = 1;
   private static final int KIND_PADDING_2 = 2;
   private static final int KIND_PERCENTAGE = 4;

   /**
    * Width charged for each column that has no declared width, both in sumWidths and when
    * initColumns pads the base widths.
    */
   private static final int RATIO_SCALE = 360;

   /**
    * Widths at or below this count as narrow in distributeMergedWidth. enforceMinimums raises the
    * left count of non-free columns to it, and the span steps use it as a tolerance.
    */
   private static final int MIN_COL_WIDTH = 5;

   /**
    * Negative spacing counts as zero in every padding and margin calculation.
    */
   private int effectiveSpacing(){
      return this.hasSpacing() ? this.spacing : 0;
   }
   private boolean hasSpacing(){
      return this.spacing >= 0;
   }

   /**
    * Registers a row's leading segment. On an empty track it creates the columns the segment
    * covers, and its declared width is then recorded as a candidate for the column where it ends,
    * as a cell ending there would be. A row with no leading columns adds nothing.
    */
   private void prepareRow(TableRowGrid row) {
      PreferredWidth firstWidth = row.getFirstSegment().getWidth();
      boolean isRowPercent = firstWidth.isPercent();
      int rowPercentValue = firstWidth.getRawValue();
      if(row.getFirstSegment().getColSpan() == 0) {
         return;
      }
      if(currentTrack().getCount() == 0) {
         // First column
         int oldN = currentTrack().getCount();
         this.ensureTracksFor(0, row.getFirstSegment(), false);
      }
      int oldN = currentTrack().getCount();
      // The leading segment ends at column colSpan - 1; a span of 2, for example, records at
      // column 1.
      int firstColIdx = row.getFirstSegment().getColSpan() - 1 ;
      this.updateKind(firstColIdx, row.getFirstSegment());
   }
   // Returns the first row that no longer fits into maxTrackIdx newly occupied columns
   private int findSplitRow(int maxTrackIdx, int rowStartIdx,
                            ArrayList<Integer> outVisitedColumns){
      // Starting at rowStartIdx, each row grows outVisitedColumns to its total size with
      // KIND_UNKNOWN entries and gathers the columns it would newly make segment ends. A row is
      // taken while the running count of such columns stays within maxTrackIdx. Taking it marks
      // those columns KIND_PADDING and the columns of its single-column cells KIND_PADDING_2.
      IntList occupied = new IntList(outVisitedColumns.size());
      IntList expanded = new IntList(outVisitedColumns.size());
      int occupiedColsCount = 0;
      int rowIdx = rowStartIdx;
      while(rowIdx < this.rows.size()) {
         TableRowGrid row = this.rows.get(rowIdx);
         occupied.clear();
         expanded.clear();
         // Only grows the list, so marks made by earlier rows are kept.
         for(int i = row.getTotalSize() - outVisitedColumns.size(); i > 0 ; i--) {
            Lists.addAndGetIndex(outVisitedColumns, KIND_UNKNOWN);
         }
         // The leading segment counts as a segment ending at its last column.
         if(row.getFirstSegment().getColSpan() > 0) {
            int col = row.getFirstSegment().getColSpan() - 1;
            if(outVisitedColumns.get(col) == KIND_UNKNOWN)
               occupied.add(col);
         }
         int col = row.getFirstSegment().getColSpan();
         for(CellSpec segment : row.getSegments()) {
            int colSpan = segment.getColSpan();
            // Single-column cells are queued for KIND_PADDING_2 unless already so marked; a span-1
            // cell at column 3 queues 3.
            if(colSpan == 1 && outVisitedColumns.get(col) != KIND_PADDING_2)
               expanded.add(col);
            // A segment starting at col with span n ends at col + n - 1, and only a column not yet
            // marked counts as new.
            int trackIdx = segment.getColSpan() + col - 1;
            if(outVisitedColumns.get(trackIdx) == KIND_UNKNOWN)
               occupied.add(trackIdx);
            col += colSpan;
         }
         // With maxTrackIdx 64, a row adding 5 new end columns after 60 taken makes 65, so it ends
         // the track. The KIND_PADDING_2 marks are written after the KIND_PADDING marks, so they
         // win where both apply.
         if(occupied.size() + occupiedColsCount <= maxTrackIdx) {
            for(int i = 0; i < occupied.size(); i++) {
               outVisitedColumns.set(occupied.get(i), KIND_PADDING);
            }
            for(int i = 0; i < expanded.size(); i++) {
               outVisitedColumns.set(expanded.get(i), KIND_PADDING_2);
            }
            occupiedColsCount += occupied.size();
            rowIdx++;
            continue;
         }
         // Over limit
         if(occupiedColsCount <= 0 || rowIdx <= rowStartIdx) {
            // maxTrackIdx is exceeded on the first row
            this.conflict = true;
         }
         // The conflict flag above is raised when nothing has been counted yet or the first row is
         // already over the limit; in either case the row that did not fit becomes the returned
         // index.
         break;
      }
      return rowIdx;
   }
   /**
    * Fixes the current track's row range with a limit of 64 new end columns and clears the header
    * flags on its first row's cells. It then trims the track's width list to the visited columns
    * and merges unused or narrow columns across the track's rows. rowCounts holds rowStart for the
    * track until this runs, which is how repeated calls from solveLayout are recognised.
    */
   private void buildFirstTrack() {
      // The track is only built once
      if(this.rowStart < this.rowCount()) {
         return;
      }
      int currentRowCount = this.rows.get(this.rowStart).getTotalSize();
      ArrayList<Integer> outVisitedColumns = new ArrayList<>(currentRowCount);
      int lastTrackRow = this.findSplitRow(64, this.rowStart, outVisitedColumns);
      // From here rowCount() returns the end row, so later calls stop at the check above.
      this.rowCounts.set(this.trackIndex, lastTrackRow);
      int n = this.rows.size();
      resetMerge(this.rows.get(this.rowStart));
      // Drop widths beyond the visited columns
      int addCols = this.currentWidths().size() - outVisitedColumns.size();
      if(addCols > 0) {
         // removeRange takes a start and a count, as in fillTrailingZeros; five widths with three
         // visited columns lose two entries from index 3.
         this.currentWidths().removeRange(outVisitedColumns.size(), addCols);
      }
      int lastRowIdx = this.rowCount() ;
      // Uses the kind list findSplitRow just filled, so merging follows the end-column marks of
      // this track's rows only.
      this.distributeMergedWidth(this.rowStart, this.rowCount(), this.currentWidths(), outVisitedColumns);
   }
   /**
    * Marks the end columns of every row with no column limit, then sizes the base widths to the
    * widest row before merging. With a widest row of 4, base widths [720, 720] become [720, 720,
    * 360, 360]; with five base widths the fifth is dropped.
    */
   private void initColumns() {

      int totalRowWidth = this.alignRowStarts();

      ArrayList<Integer> outVisitedColumns = new ArrayList<>(this.rows.get(0).getTotalSize());
      int lastTrackRow = this.findSplitRow(Integer.MAX_VALUE, 0, outVisitedColumns);
      int n = this.rows.size();

      int addCols = totalRowWidth - this.baseWidths.size();
      // Pad missing widths with the default width
      while(addCols > 0) {
         this.baseWidths.add(RATIO_SCALE);
         addCols--;
      }
      // Drop extra widths
      if(addCols < 0) {
         this.baseWidths.removeRange(totalRowWidth, -addCols);
      }
      this.distributeMergedWidth(0, this.rows.size(), this.baseWidths, outVisitedColumns);
   }
   /**
    * Row 0 is left as it is, and later rows are compared with the widest total seen so far. When a
    * row's leading span exceeds that total, the leading segment becomes empty and auto, and the
    * first cell spans the total. The last cell absorbs the rest, so the row total is unchanged.
    * With a total of 3, leading span 5, first cell 2 and last cell 1, the first cell becomes 3 and
    * the last 1 + 5 + 2 - 3 = 5. Returns the widest row total.
    */
   private int alignRowStarts(){
      int baseStart = 0;
      if(this.rows.size() > 0) {
         TableRowGrid dum = this.rows.get(0);
         baseStart = dum.getTotalSize();
      }
      for(int rowIdx = 1; rowIdx < this.rows.size(); rowIdx++) {
         TableRowGrid row = this.rows.get(rowIdx);
         if(row.getFirstSegment().getColSpan() > baseStart) {
            int colOffset = row.getFirstSegment().getColSpan();
            row.getFirstSegment().setColSpan(0);
            row.getFirstSegment().setWidth(PreferredWidth.AUTO);
            if(row.getSegments().size() > 0) {
               // Something in row
               CellSpec first = row.getSegments().get(0);
               int firstColSpan = first.getColSpan();
               first.setColSpan(baseStart);
               CellSpec last = row.getSegments().get(row.getSegments().size() - 1);
               last.setColSpan(last.getColSpan() + (colOffset + firstColSpan - baseStart));
            }
         }
         baseStart = Math.max(baseStart, row.getTotalSize());
      }
      return baseStart;
   }

   /**
    * Rebuilds the per-column kinds and candidates from the current track's rows in two passes. The
    * first pass creates columns as segments reach them, turns non-fixed auto cell widths into
    * twips and feeds single-column cells into their column. The second records every non-header
    * cell's declared width at the column where it ends. All columns a row reaches must exist
    * before the second pass indexes kinds and candidates by them.
    */
   private void collectCellConstraints() {
      this.kinds.clear();
      this.candidates.clear();
      for(int rowIdx = this.rowStart; rowIdx < this.rowCount(); rowIdx++) {
         TableRowGrid row = this.rows.get(rowIdx);
         prepareRow(row);

         int startColIdx = row.getFirstSegment().getColSpan();
         for(CellSpec segment : row.getSegments()) {
            // Only cells whose width is neither percent nor absolute get a derived width, and only
            // outside fixed layout.
            if((!fixedLayout && !segment.getWidth().isPercent() && !segment.getWidth().isAbsolute())) {
               int currentWidth = this.resolveCellWidth(startColIdx, segment, row);
            }
            this.ensureTracksFor(startColIdx, segment, true);
            startColIdx += segment.getColSpan();
         }
      }
      for(int rowIdx = this.rowStart; rowIdx < this.rowCount(); rowIdx++) {
         TableRowGrid row = this.rows.get(rowIdx);
         // trackIdx starts at the leading segment's last column and then lands on each cell's last
         // column; leading span 1 with cell spans 2 and 1 gives columns 2 and 3.
         int trackIdx = row.getFirstSegment().getColSpan() - 1;
         for(CellSpec segment : row.getSegments()) {
            if(segment.getWidth().isPercent()) {
               // do nothing
            }else if(segment.getWidth().isAbsolute()) {
            }
            trackIdx += segment.getColSpan();
            // A header cell still advances trackIdx but adds no candidate.
            if(segment.isHeader()) {
               // do not update width if header
               continue;
            }
            this.updateKind(trackIdx, segment);
         }
      }
   }

   /**
    * Sums the width list over the spanned columns and takes away twice the spacing. It takes one
    * more spacing for the row's first cell and one more for its last, and keeps the result at
    * least 1. Widths [1440, 1440], spacing 20 and one cell covering the whole row give 2880 - 40 -
    * 20 - 20 = 2800. In fixed layout nothing changes and 0 is returned.
    */
   private int resolveCellWidth(int startColIdx, CellSpec segment, TableRowGrid row) {
      segment.getWidth().isAutoOrZero();
      int totalCellWidth = 0;
      if(!this.fixedLayout) {
         totalCellWidth = this.sumWidths(startColIdx, segment.getColSpan());
         if(this.hasSpacing()) {
            totalCellWidth -= this.effectiveSpacing() * 2;
            if(startColIdx == row.getFirstSegment().getColSpan()) {
               totalCellWidth -= this.effectiveSpacing();
            }
            boolean end = startColIdx + segment.getColSpan() == row.getTotalSize();
            if(end) {
               totalCellWidth -= this.effectiveSpacing();
            }
            totalCellWidth = Math.max(1, totalCellWidth);
         }
         segment.setWidth(PreferredWidth.fromTwips(totalCellWidth));
      }
      return totalCellWidth;
   }
   /**
    * Clears the header flag of every cell in the row, so the header checks in
    * collectCellConstraints and expandSpannedCells treat these cells as ordinary ones.
    */
   private static void resetMerge(TableRowGrid dum) {
      for(CellSpec segment : dum.getSegments()) {
         segment.setHeader(false);
      }
   }

   //endregion

   final boolean tryRelayout() {
      // Runs the final-mode column removal and solves the track again when it removed something. A
      // raised conflict makes the result false even when columns were removed.
      boolean changed = distributeExtra(true);
      if(this.conflict) {
         return false;
      }else if(changed) {
         this.solveLayout();
      }
      return changed;
   }
   /**
    * The next advanceTrack or startTrack then begins again at track 0 and row 0.
    */
   final void resetTrack() {
      this.trackIndex = -1;
   }
   /**
    * Moves to the next track, whose rows start at the end row of the current one; from -1 it goes
    * to track 0 at row 0. The result is false right after moving past the last existing track.
    */
   final boolean advanceTrack() {
      if(tracks.size() == this.rowCounts.size()) {
         tracks.size();
         this.widthLists.size();
      }
      if(this.trackIndex == -1) {
         this.trackIndex = 0;
         this.rowStart = 0;
      }else{
         if(this.trackIndex < tracks.size()){
            this.rowStart = this.rowCount();
            this.trackIndex++;
         }
      }
      return trackIndex < tracks.size();
   }
   /**
    * Advances and, while rows remain, appends an empty track with a fresh copy of the base widths
    * and a row count equal to its start row. Since advancing from the last track leaves the index
    * at tracks.size(), the appended track becomes the current one. Returns false once every row
    * belongs to a track.
    */
   final boolean startTrack() {
      this.advanceTrack();
      boolean result = this.rowStart < this.rows.size();
      if(result) {
         ColumnSet nextTrack = new ColumnSet(fixedLayout);
         Lists.addAndGetIndex(this.tracks, nextTrack);
         IntList currentLayout = new IntList();
         currentLayout.addAll(this.baseWidths);
         Lists.addAndGetIndex(this.widthLists, currentLayout);
         this.rowCounts.add(this.rowStart);
      }
      return result;
   }
   // Solves the column widths of the current track, repeating while columns get removed
   final void solveLayout() {
      // Each pass clears the track's columns and rebuilds them from rows that earlier passes may
      // have reshaped through removeTrackAt. The steps run in a fixed order, each reading what the
      // earlier ones stored: row range and widths, then kinds and candidates, trailing segments,
      // candidate widths, trailing auto widths, minimums and finally spanning cells.
      do {
         this.currentTrack().clear();
         this.buildFirstTrack();
         this.collectCellConstraints();
         this.distributeSpanWidths();
         this.applyCandidateWidths();
         this.flagNarrowRows();
         this.finalizeWidths();
         this.expandSpannedCells();
      } while(this.canRetry());
   }

   /**
    * Computes the minimum, preferred and maximum extent over all tracks, including spacing.
    * */
   final Dimensions4 computeExtent(PreferredWidth preferredWidth) {
      // Each track's values are padded by twice the spacing for each of its columns plus one;
      // spacing 10 and three columns add 80. For each value the widest track wins.
      int contentW = 0;
      int minW = 0, minH = 0, maxW = 0;
      for(ColumnSet track : this.tracks) {
         Dimensions4 worst = track.computeSize();
         int padW = this.effectiveSpacing() * 2 * (track.getCount() + 1);
         minW = Math.max(minW, worst.getWidth() + padW);
         minH = Math.max(minH, worst.getHeight() + padW);
         maxW = Math.max(maxW, worst.getMaxExtent() + padW);
      }
      // A positive absolute preferred width raises the second value to at least itself and copies
      // it into the third. A non-positive absolute width copies the third into the second.
      // Otherwise the third becomes the larger of the widest padded content width and the second
      // value.
      if(preferredWidth.isAbsolute()) {
         if(preferredWidth.getRawValue() > 0) {
            minH = Math.max(minH, preferredWidth.getRawValue());
            maxW = minH;
         }else{
            minH = maxW;
         }
      }else{
         for(ColumnSet track : this.tracks) {
            int padW = this.effectiveSpacing() * 2 * (track.getCount() + 1);
            contentW = Math.max(contentW, TrackMetrics.computeContentWidth(track) + padW);
         }
         maxW = Math.max(contentW, minH);
      }
      return new Dimensions4(minW, minH, maxW);
   }

   /**
    * Builds the combined column boundaries of all tracks as cumulative assigned widths. Each track
    * gets a local map with offsets[0] = 0 and offsets[c + 1] equal to the assigned widths of
    * columns 0..c, and every offset is collected once into trackOffsets. One track returns its map
    * as is. With several, each row's spans are remapped from local edges to positions among the
    * collected offsets, so a cell keeps its edges but may cover more combined columns. Returns
    * null with no tracks or when tracks and row counts differ in number.
    */
   final private int[] buildBounds() {
      if((this.tracks.size() == this.rowCounts.size()) && this.tracks.size() != 0) {

         // Initial capacity only.
         int maxWidth = this.tracks.size() * Math.max(64, this.tracks.get(0).getCount());
         SparseArray<Object> trackOffsets = new SparseArray<>(maxWidth);
         // Offset 0 is collected first, so a left-edge boundary maps to index 0.
         trackOffsets.add(0, null);
         int[][] localOffsetMaps = new int[this.tracks.size()][];
         for(int i = 0; i < this.tracks.size(); i++) {
            ColumnSet track = this.tracks.get(i);
            int[] current = new int[track.getCount() + 1];
            current[0] = 0;
            localOffsetMaps[i] = current;
            int localNodeAcc = 0;
            for(int colIdx = 0; colIdx < track.getCount(); colIdx++) {
               SlotState col = track.get(colIdx);
               localNodeAcc += col.getAssigned();
               if(!trackOffsets.containsKey(localNodeAcc)){
                  trackOffsets.put(localNodeAcc, null);
               }
               current[colIdx+1] = localNodeAcc;
            }
         }

         if(this.tracks.size() == 1) {
            // Single track mode
            return localOffsetMaps[0];
         }
         
         // Offsets [0, 100, 300] and [0, 200, 300] collect to 0, 100, 200, 300, giving trackWidth
         // 3. A cell over the second track's first column (0 to 200) then spans 2 combined
         // columns.
         int trackWidth = trackOffsets.size() - 1;

         int nextSep = this.rowCounts.get(0);
         int rowSpanCols = 0;
         int[] localOffsets = localOffsetMaps[0];
         int localOffsetIdx = 0;

         for(int rowIdx = 0; rowIdx < this.rows.size(); rowIdx++) {
            TableRowGrid row = this.rows.get(rowIdx);
            // rowCounts holds each track's end row, so reaching it switches to the next track's
            // map.
            if(rowIdx == nextSep) {
               localOffsetIdx += 1;
               localOffsets = localOffsetMaps[localOffsetIdx];
               nextSep = this.rowCounts.get(localOffsetIdx);
            }
            int currentTrackIdx = 0;
            int beforeEndCols = 0;
            // rowSpanCols counts local columns, while currentTrackIdx counts combined ones.
            if(row.getFirstSegment().getColSpan() > 0) {
               int cols = row.getFirstSegment().getColSpan();
               rowSpanCols = cols;
               beforeEndCols = trackOffsets.indexOfKey(localOffsets[cols]);

               currentTrackIdx = beforeEndCols;

               row.getFirstSegment().setColSpan(beforeEndCols);
            }else{
               rowSpanCols = 0;
               beforeEndCols = 0;
               currentTrackIdx = 0;
            }
            for(CellSpec segment : row.getSegments()) {
               rowSpanCols += segment.getColSpan();
               beforeEndCols = trackOffsets.indexOfKey(localOffsets[rowSpanCols]);
               // The new span is the combined index of the cell's right edge minus that of its
               // left edge.
               segment.setColSpan(beforeEndCols - currentTrackIdx);
               currentTrackIdx = beforeEndCols;
            }
            row.setTotalSize(currentTrackIdx);
            // The trailing segment fills up to the combined width, never below zero. It is only
            // rewritten when its span changes or its width is not auto or zero.
            int lastWidth = trackWidth - row.getTotalSize();
            lastWidth = Math.max(lastWidth, 0);
            boolean skip = row.getLastSegment().getColSpan() == lastWidth &&
                            row.getLastSegment().getWidth().isAutoOrZero();
            if(!skip) {
               row.getLastSegment().setColSpan(lastWidth);
               row.getLastSegment().setWidth(PreferredWidth.AUTO);
            }
         }
         return TableWidthSolver.toIntArray(trackOffsets);
      }
      return null;
   }

   /**
    * Computes the boundaries, shifts them for cell spacing and wraps the per-column widths in a
    * ValueState. Only with mutate and a boundary array are the document rows written, which marks
    * the result type 2; otherwise it is marked type 1.
    */
   final ValueState layout(DocumentContext3 layoutSuite, boolean mutate) {
      int[] result = this.buildBounds();
      ValueState layoutResult;

      if(hasSpacing() && effectiveSpacing() > 0) {
         TableWidthSolver.addSpacingToBounds(effectiveSpacing(), result);
      }
      layoutResult = TableWidthSolver.createResult(result);
      if(mutate && result != null) {
         this.writeBounds(layoutSuite, result, layoutResult);
      }else{
         layoutResult.setType(1);
      }
      return layoutResult;
   }

   final boolean hasConflict(){
      return this.conflict; 
   }

   //#region Helper

   private int rowCount() {
      // End row (exclusive) of the current track, or its start row until buildFirstTrack sets it.
      return this.rowCounts.get(this.trackIndex);
   }
   private IntList currentWidths(){
      return this.widthLists.get(this.trackIndex); 
   }
   final ColumnSet currentTrack() {
      return this.tracks.get(this.trackIndex);
   }
   /**
    * Returns the collected keys in index order, the same order buildBounds uses for combined
    * column positions.
    */
   private static int[] toIntArray(SparseArray<Object> trackSet){
      int[] vec = new int[trackSet.size()];
      for(int i = 0; i < trackSet.size(); i++) {
         vec[i] = trackSet.keyAt(i);
      }
      return vec;
   }
   /**
    * Turns boundaries into column widths, so [0, 130, 360] becomes [130, 230]; fewer than two
    * boundaries give null.
    */
   private static IntList toIntList(int[] ia) {
      if(ia == null || ia.length < 2) {
         return null;
      }
      IntList iLst = new IntList(ia.length - 1);
      int last = 0;
      for(int i = 1; i < ia.length; i++) {
         int v = ia[i];
         iLst.add(v - last);
         last = v;
      }
      return iLst;
   }
   // Adds the width one unit per column; replaceKind selects requested (0), extent (1) or assigned (2)
   static void addWidthToRange(ColumnSet cellBuffer, int sliceStart, int sliceLen,
                               int widthAvailable,
                               int replaceKind){
      if(widthAvailable <= 0) return;
      // Adds at most one unit to each column of the slice and stops when the amount runs out. 5
      // units over 3 columns add 1 to each and leave 2 unplaced, while 2 units over 3 columns
      // reach only the first two.
      for(int i = 0; i < sliceLen; i++) {
         if(widthAvailable <= 0) break;
         SlotState cell = cellBuffer.get(sliceStart + i);
         switch(replaceKind) {
            case 0:
               // On a vertical ColumnSet, a column without a request takes the unit as max extent
               // instead.
               if(!cellBuffer.isVertical() ||
                  cell.getRequested() > 0) {
                  cell.setRequested(cell.getRequested() + 1);
               }else{
                  cell.getCounts().setMaxExtent(cell.getCounts().getMaxExtent() + 1);
               }
               break;
            case 1:
               if(cellBuffer.isVertical()){
                  cell.getCounts().setHeight(cell.getCounts().getHeight() + 1);
               }
               else
                  cell.getCounts().setWidth(cell.getCounts().getWidth() + 1);
               break;
            case 2:
               cell.setAssigned(cell.getAssigned() + 1);
               break;
            default:
               break;
         }
         widthAvailable--;
      }
   }

   /**
    * Outside the final pass, another solve pass follows when the removal sweep dropped a column,
    * or found removable width on a vertical track.
    */
   private boolean canRetry() {
      if(this.finalPass) {
         return false;
      }else{
         return this.distributeExtra(false);
      }
   }
   private static ValueState createResult(int[] rawResult) {
      ValueState ret;
      if(rawResult == null || rawResult.length <= 1) {
         ret = new ValueState();
         ret.setType(1);
      }else{
         ret = new ValueState(TableWidthSolver.toIntList(rawResult));
      }
      return ret;
   }
   /**
    * The cell's own width less the spacing inside its span: getBorderStyle in fixed layout,
    * getPadding otherwise.
    */
   private int cellContentWidth(CellSpec cell){
      return (fixedLayout? cell.getBorderStyle():cell.getPadding()) - this.writeMarginOf(cell);
   }
   /**
    * Twice the spacing for each internal column edge; span 3 with spacing 10 gives 40, and span 1
    * gives 0.
    */
   private int writeMarginOf(CellSpec cell){
      return (cell.getColSpan() - 1) * this.effectiveSpacing() * 2;
   }

   /**
    * Truncates in place at the first non-positive entry, so [720, 0, 360] becomes [720]; positive
    * entries after it are dropped too.
    */
   static void fillTrailingZeros(IntList baseWidthsIn) {
      if(baseWidthsIn == null){
         return; 
      }
      for(int i = 0; i < baseWidthsIn.size(); i++) {
         if(baseWidthsIn.get(i) <= 0) {
            int cnt = baseWidthsIn.size() - i;
            baseWidthsIn.removeRange(i, cnt);
            break;
         }
      }
   }

   /**
    * Sums endIdxOrCount declared widths from startIdx and charges RATIO_SCALE for each column past
    * the list. Three widths, start 2 and count 3 give the third width plus 2 * 360.
    */
   private int sumWidths(int startIdx, int endIdxOrCount) {
      // endIdxOrCount is a column count
      int declaredWidth = 0, declaredCols = 0;
      if(this.currentWidths() != null) {
         while(startIdx < this.currentWidths().size() && declaredCols < endIdxOrCount) {
            declaredWidth += this.currentWidths().get(startIdx);
            declaredCols++;
            startIdx++;
         }
      }
      // for the last unspecified
      declaredWidth += (endIdxOrCount - declaredCols) * RATIO_SCALE;
      return declaredWidth;
   }
   //endregion

   //#region Distribution
   private boolean distributeExtra(boolean final_){
      // Sweeps the current track and removes every column that SlotState.canPlace accepts,
      // shrinking row spans through removeTrackAt and folding the column's width into the entry
      // that moves into its index. Final mode sums the removed assigned widths, and other passes
      // sum getMaxLeft. In the final pass the index holds after a removal so the shifted column is
      // checked too; otherwise the sweep moves past it. Returns whether the count dropped, or for
      // a vertical track whether any summed width was positive.
      boolean isMax = !final_;
      this.currentTrack().getCount();
      int oldState = this.currentTrack().getCount();
      int redistributables = 0;
      for(int trackIdx = 0; trackIdx < this.currentTrack().getCount();) {
         SlotState col = this.currentTrack().get(trackIdx);
         if(col.canPlace(isMax, final_, this.effectiveSpacing())) {
            if(final_) {
               redistributables += col.getAssigned();
            }else{
               redistributables += col.getMaxLeft();
            }
            this.removeTrackAt(trackIdx);
            // Widths [300, 200, 400] with column 1 removed become [300, 600]; removing the last
            // column just drops its width.
            if(this.currentWidths() != null && trackIdx < this.currentWidths().size()) {
               int val = this.currentWidths().get(trackIdx);
               this.currentWidths().removeAt(trackIdx);
               if(trackIdx < this.currentWidths().size()) {
                  this.currentWidths().set(trackIdx,
                                           this.currentWidths().get(trackIdx) + val);
               }
            }
            if(this.finalPass) {
               continue;
            }
         }
         trackIdx++;
      }
      if(this.currentTrack().isVertical()) {
         return redistributables > 0;
      }
      return this.currentTrack().getCount() < oldState;
   }

   /**
    * Turns the candidates of KIND_PADDING_2 and KIND_PERCENTAGE columns into requests or minimums.
    * A column first takes its single-span candidate. For each wider span ending at it, the widths
    * already assigned to the other spanned columns are subtracted while those columns share its
    * kind; above 64 columns KIND_UNKNOWN also passes, and any other kind voids the span.
    * KIND_PADDING_2 spans also lose twice the spacing per extra column. With candidates[1] = {500,
    * 1400}, column 0 at 600 and spacing 10, 1400 - 600 - 20 = 780 beats 500.
    */
   private void applyCandidateWidths() {
      int[] assignmentState = new int[this.currentTrack().getCount()];
      boolean anyChanged = false;
      for(int i = 0; i < this.currentTrack().getCount(); i++) {
         SlotState col = this.currentTrack().get(i);
         int kind = this.kinds.get(i);
         if(kind == KIND_UNKNOWN) continue;
         if(kind == KIND_PADDING) continue;
         
         int[] spanCandidates = this.candidates.get(i);
         int prefSize = spanCandidates[0];

         // The single-span candidate applies at once to percent columns that are locked and to
         // other columns that are not locked.
         boolean requested = col.isLocked() == (kind == KIND_PERCENTAGE);
         if(requested && (kind == KIND_PERCENTAGE ? col.getMinimum() : col.getRequested()) < prefSize){
            if(kind == KIND_PERCENTAGE)
               col.setMinimum(prefSize);
            else
               col.setRequested(prefSize);
         }

         assignmentState[i] = prefSize;
         // Spans run from 1 to i, so every candidate slot of column i is examined.
         for(int span = 1; span <= i; span++) {
            int left = i - span;
            int pref = spanCandidates[span];
            for(int currentIdx = i - 1; currentIdx >= left; currentIdx--) {
               int diffKind = this.kinds.get(currentIdx);
               boolean unset = false;
               if(this.currentTrack().getCount() <= 64){
                  if(diffKind == kind) unset = true;
               }
               else if(diffKind == kind || diffKind == KIND_UNKNOWN){
                  unset = true;
               }
               if(unset)
                  pref -= assignmentState[currentIdx];
               else {
                  pref = 0;
                  break;
               }
            }

            if(kind == KIND_PADDING_2) {
               pref -= this.effectiveSpacing() * 2 * span;
            }

            if(pref > prefSize) {
               anyChanged = true;
               prefSize = pref;
               assignmentState[i] = prefSize;
            }
         }
      }

      // All positive assignments are written only when some span raised a column. A marked column
      // below getRightCount is raised to it and takes its max extent from getExtraCount, and each
      // non-percent column gets flag 2, which applySingleColumn reads on later passes.
      if(anyChanged){
         for(int i = 0; i < this.currentTrack().getCount(); i++) {
            SlotState col = this.currentTrack().get(i);
            int requested = assignmentState[i];
            if(requested <= 0) continue;
            
            if(this.kinds.get(i) == KIND_PERCENTAGE) {
               col.setMinimum(requested);
            }else{
               if(col.getMarks().isMarked() && requested < col.getRightCount()) {
                  requested = col.getRightCount();
                  col.getCounts().setMaxExtent(col.getExtraCount());
               }
               col.setRequested(requested);
               col.getMarks().addFlag(2);
            }
         }
      }
   }
   /**
    * For each row, scans the columns from its total up to but not including the track's last
    * column. The first one with no positive request makes the trailing segment's width auto.
    */
   private void flagNarrowRows() {
      for(int rowIdx = this.rowStart; rowIdx < this.rowCount(); rowIdx++) {
         TableRowGrid row = this.rows.get(rowIdx);
         int totalFilledRowWidth = row.getTotalSize();
         for(int i = totalFilledRowWidth; i < this.currentTrack().getCount() - 1; i++) {
            if(this.currentTrack().get(i).getRequested() > 0)
               continue;
            
            row.getLastSegment().setWidth(PreferredWidth.AUTO);
            break;
         }
      }
   }
   /**
    * Records a cell's declared width as the candidate for the column it ends at and its span. In
    * fixed layout an auto or zero width only turns a KIND_UNKNOWN column into KIND_PADDING.
    * Otherwise a non-percent cell never overrides a percent column, the same kind keeps the larger
    * candidate, and a new kind replaces both the candidate and the column's kind. Widths 900 and
    * then 700 on the same span keep 900.
    */
   private void updateKind(int trackIdx, CellSpec cell) {
      if(cell.getWidth().isAutoOrZero() && this.fixedLayout) {
         if(this.kinds.get(trackIdx) == KIND_UNKNOWN){
            this.kinds.set(trackIdx, KIND_PADDING);
         }
         return;
      }
      int oldKind = this.kinds.get(trackIdx);
      int kind = cell.getWidth().isPercent() ? KIND_PERCENTAGE : KIND_PADDING_2;
      if(kind != KIND_PERCENTAGE && oldKind == KIND_PERCENTAGE) {
         return;
      }
      int[] candidates = this.candidates.get(trackIdx);
      int newCell = cell.getWidth().getRawValue();
      // Slot colSpan - 1 exists because column trackIdx was created with trackIdx + 1 slots, and a
      // cell ending there spans at most trackIdx + 1 columns.
      int span = cell.getColSpan() - 1;
      if(kind == oldKind) {
         if(candidates[span] < newCell)
            candidates[span] = newCell;
      }else{
         candidates[span] = newCell;
         this.kinds.set(trackIdx, kind);
      }
   }

   /**
    * Runs last in solveLayout and hands each non-header cell spanning more than one column to
    * computeSpanWidths with its start column.
    */
   private void expandSpannedCells() {
      for(int rowIdx = this.rowStart; rowIdx < this.rowCount(); rowIdx++) {
         TableRowGrid row = this.rows.get(rowIdx);
         int track = row.getFirstSegment().getColSpan() ;
         for(CellSpec segment : row.getSegments()) {
            if(segment.getColSpan() > 1 && !segment.isHeader()) {
               this.computeSpanWidths(segment, track);
            }
            track += segment.getColSpan();
         }
      }
   }
   private void finalizeWidths() {
      this.enforceFixedMinimums();
      this.enforceMinimums();
   }

   /**
    * Columns that are not free get a left count of at least MIN_COL_WIDTH, and in fixed layout
    * their extra and right counts are raised to the left count. Free columns are left alone.
    */
   private void enforceMinimums() {
      int oldN = this.currentTrack().getCount();
      for(int i = 0; i < this.currentTrack().getCount(); i++) {
         SlotState col = this.currentTrack().get(i);
         if(col.isFree())
            continue;
         // Enforce the minimum column width
         if(col.getLeftCount() < MIN_COL_WIDTH) {
            col.getCounts().setWidth(MIN_COL_WIDTH);
         }
         if(this.fixedLayout) {
            if(col.getExtraCount() < col.getLeftCount()) {
               col.getCounts().setHeight(col.getLeftCount());
            }
            if(col.getRightCount() < col.getLeftCount()) {
               col.getCounts().setMaxExtent(col.getLeftCount());
            }
         }
      }
   }
   private void enforceFixedMinimums() {
      // Final pass only: every column gets a width and height of at least 1. A column that is not
      // locked and carries width marks gets at least 1 + twice the spacing, which is 21 for
      // spacing 10.
      if(!this.finalPass) return;
      for(int i = 0; i < this.currentTrack().getCount(); i++) {
         SlotState col = this.currentTrack().get(i);
         Dimensions4 localDims = col.getCounts();
         int colFilled = 1;
         // collapsed: no single-column cell of its own (only spanned), so no width marks
         if(!col.isLocked() && !col.getMarks().isEmpty()) {
            colFilled = 1 + this.effectiveSpacing() * 2;
         }
         localDims.setWidth(Math.max(localDims.getWidth(), colFilled));
         localDims.setHeight(Math.max(localDims.getHeight(), colFilled));
      }
   }
   /**
    * Sums the spanned columns' extents, the larger of extent and size per column, and the
    * minimums, extents and sizes of locked columns, with the locked minimums capped at 5000. The
    * final pass passes these to applyFinalSpan, and other passes pass the extent sum to
    * applyFlexibleSpan.
    */
   private void computeSpanWidths(CellSpec segment, int trackStart) {
      int specified = 0, extentSum = 0, maxSum = 0, lockedExtent = 0, lockedSize = 0;
      boolean hasFreeColumn = false;
      for(int i = 0; i < segment.getColSpan(); i++) {
         int trackIdx = trackStart + i;
         SlotState col = this.currentTrack().get(trackIdx);
         int size = this.currentTrack().getSize(trackIdx);
         int extent = this.currentTrack().getExtent(trackIdx);
         extentSum += extent;
         maxSum += Math.max(extent, size);
         if(col.isLocked()) {
            specified += col.getMinimum();
            lockedExtent += extent;
            lockedSize += size;
         }else{
            hasFreeColumn = true;
         }
      }
      specified = Math.min(specified, 5000);
      if(this.finalPass) {
         this.applyFinalSpan(segment, trackStart, extentSum, maxSum, lockedExtent, lockedSize, specified);
      }else{
         this.applyFlexibleSpan(segment, trackStart, extentSum, specified, hasFreeColumn);
      }
   }

   // Spreads the widths of a spanning cell over its columns in the final pass
   private void applyFinalSpan(CellSpec segment, int trackStart, int extentSum, int maxSum,
                               int lockedExtent, int lockedSize, int specified) {
      // The cell needs contentWidth of extent and targetWidth of size. A percent cell aims its
      // size at contentWidth and shares the gap between its percentage and the locked minimums out
      // as minimums of the free columns. Other cells aim at the larger of contentWidth and their
      // natural width less margins, and only the part above maxSum is a size gap.
      int contentWidth = this.cellContentWidth(segment);
      int extentGap = Math.max(0, contentWidth - extentSum);
      int targetWidth;
      int sizeGap;
      int percentGap;
      if(segment.getWidth().isPercent()) {
         percentGap = Math.max(0, segment.getWidth().getRawValue() - specified);
         sizeGap = 0;
         targetWidth = contentWidth;
      }else{
         int natural = this.fixedLayout && segment.getWidth().isAutoOrZero()
               ? Math.max(segment.getMarginLeft(), segment.getBorderWidth())
               : segment.getMarginLeft();
         targetWidth = Math.max(contentWidth, natural - this.writeMarginOf(segment));
         sizeGap = Math.max(0, targetWidth - maxSum);
         percentGap = 0;
      }
      int total;
      // total is the weight base: 5000 when free columns hold extent for a non-percent cell,
      // otherwise the locked minimum sum. Locked columns then get specified / total of each
      // target, and free columns get the rest.
      if(extentSum > lockedExtent && !segment.getWidth().isPercent()) {
         total = 5000;
      }else{
         total = specified;
      }
      int extentGrow;
      int lockedExtentGrow;
      int lockedSizeGrow;
      // Without locked extent, the whole extent gap goes to the free columns.
      if(lockedExtent > 0) {
         int freeShare = total - specified;
         if(sizeGap > 0) {
            lockedSizeGrow = (total > 0 ? MathUtil.divRound(targetWidth * specified, total) : 0) - lockedSize;
            if(lockedSizeGrow < 0) {
               lockedSizeGrow = 0;
            }
            sizeGap = (total > 0 ? MathUtil.divRound(targetWidth * freeShare, total) : targetWidth) + (lockedSize - maxSum);
            if(sizeGap < 0) {
               sizeGap = 0;
            }
         }else{
            lockedSizeGrow = 0;
            sizeGap = 0;
         }
         if(extentGap > 0) {
            lockedExtentGrow = (total > 0 ? MathUtil.divRound(contentWidth * specified, total) : 0) - lockedExtent;
            if(lockedExtentGrow < 0) {
               lockedExtentGrow = 0;
            }
            extentGrow = (total > 0 ? MathUtil.divRound(freeShare * contentWidth, total) : contentWidth) + (lockedExtent - extentSum);
            if(extentGrow < 0) {
               extentGrow = 0;
            }
         }else{
            extentGrow = 0;
            lockedExtentGrow = 0;
         }
      }else{
         extentGrow = extentGap;
         lockedSizeGrow = 0;
         lockedExtentGrow = 0;
      }
      int extentTotal = 0;
      int sizeTotal = 0;
      int freeCount = 0;
      int lockedSizeTotal = 0;
      for(int i = 0; i < segment.getColSpan(); i++) {
         int trackIdx = trackStart + i;
         SlotState col = this.currentTrack().get(trackIdx);
         int size = this.currentTrack().getSize(trackIdx);
         int extent = this.currentTrack().getExtent(trackIdx);
         // With a percent gap, each free column's minimum is its size's share of the gap over the
         // free size room, and locked columns scale their extent by minimum over the percentage.
         if(percentGap > 0) {
            total = segment.getWidth().getRawValue();
            if(!col.isLocked()) {
               int freeRoom = maxSum - lockedSize;
               col.setMinimum(freeRoom > 0 ? MathUtil.divRound(size * percentGap, freeRoom) : MathUtil.divRound(percentGap, 1));
            }
            lockedExtentGrow = extentGap;
         }
         int newSize;
         int newExtent;
         if(col.isLocked()) {
            if(lockedSizeGrow > 0) {
               newSize = MathUtil.divRound(col.getMinimum() * targetWidth, total);
            }else{
               newSize = 0;
            }
            if(lockedExtentGrow > 0) {
               newExtent = MathUtil.divRound(col.getMinimum() * contentWidth, total);
            }else{
               newExtent = 0;
            }
         }else{
            freeCount++;
            if(extentGrow > 0) {
               int sizeRoom = maxSum - lockedSize;
               int extentRoom = extentSum - lockedExtent;
               int grow;
               // With a positive size gap, free extent growth follows the sizes. Otherwise it
               // follows the headroom between size and extent when the sizes leave any, else the
               // extents themselves.
               if(sizeGap <= 0) {
                  sizeRoom -= extentRoom;
                  if(sizeRoom <= 0) {
                     grow = extentRoom > 0 ? MathUtil.divRound(extentGrow * extent, extentRoom) : MathUtil.divRound(extentGrow, 1);
                  }else{
                     grow = MathUtil.divRound((size - extent) * extentGrow, sizeRoom);
                  }
               }else{
                  grow = MathUtil.divRound(extentGrow * size, sizeRoom);
               }
               newExtent = grow + extent;
               newSize = 0;
            }else{
               newSize = 0;
               newExtent = 0;
            }
         }
         // Only increases are stored; in fixed layout a new extent goes to height and lifts max
         // extent with it.
         if(newSize > size) {
            col.setRequested(newSize);
         }
         if(newExtent > extent) {
            if(this.fixedLayout) {
               col.getCounts().setHeight(newExtent);
               col.getCounts().setMaxExtent(Math.max(newExtent, col.getRightCount()));
            }else{
               col.getCounts().setWidth(newExtent);
            }
            extent = newExtent;
         }
         int sizeAfter = this.currentTrack().getSize(trackIdx);
         extentTotal += extent;
         sizeTotal += sizeAfter;
         if(col.isLocked()) {
            lockedSizeTotal += sizeAfter;
         }
      }
      // Give the missing extent to the last column
      int extentShort = contentWidth - extentTotal;
      // contentWidth 1000 with extents totalling 970 adds 30 to the last column, and any size that
      // gains is counted in the totals below.
      if(extentShort > 0) {
         int lastIdx = trackStart + segment.getColSpan() - 1;
         SlotState col = this.currentTrack().get(lastIdx);
         int sizeBefore = this.currentTrack().getSize(lastIdx);
         if(this.fixedLayout) {
            col.getCounts().setHeight(col.getCounts().getHeight() + extentShort);
            col.getCounts().setMaxExtent(Math.max(col.getExtraCount(), col.getRightCount()));
         }else{
            col.getCounts().setWidth(col.getCounts().getWidth() + extentShort);
         }
         int sizeAfter = this.currentTrack().getSize(lastIdx);
         if(sizeBefore < sizeAfter) {
            int diff = sizeAfter - sizeBefore;
            sizeTotal += diff;
            if(col.isLocked()) {
               lockedSizeTotal += diff;
            }
         }
      }
      // A size shortfall left over is spread over the free columns in proportion to their sizes,
      // or evenly when none has size. A free target of 900 over sizes 200 and 100 gives 600 and
      // 300. What rounding leaves goes to the last column.
      if(targetWidth - sizeTotal > 0) {
         if(freeCount > 0) {
            int freeSize = sizeTotal - lockedSizeTotal;
            int freeTarget = targetWidth - lockedSizeTotal;
            int even = freeTarget / freeCount;
            sizeTotal = 0;
            for(int i = 0; i < segment.getColSpan(); i++) {
               int trackIdx = trackStart + i;
               SlotState col = this.currentTrack().get(trackIdx);
               int size = this.currentTrack().getSize(trackIdx);
               if(!col.isLocked()) {
                  int portion;
                  if(freeSize > 0) {
                     portion = MathUtil.divRound(freeTarget * size, freeSize);
                  }else{
                     portion = even;
                  }
                  if(portion > size) {
                     // In fixed layout, a column without a request takes its growth as max extent
                     // rather than as a request.
                     if(this.fixedLayout && col.getRequested() <= 0) {
                        col.getCounts().setMaxExtent(portion);
                     }else{
                        col.setRequested(portion);
                     }
                  }
                  size = portion;
               }
               sizeTotal += size;
            }
         }
         if(targetWidth > sizeTotal) {
            int lastIdx = trackStart + segment.getColSpan() - 1;
            SlotState col = this.currentTrack().get(lastIdx);
            int lastSize = this.currentTrack().getSize(lastIdx) + targetWidth - sizeTotal;
            if(this.fixedLayout && col.getRequested() <= 0) {
               col.getCounts().setMaxExtent(lastSize);
               return;
            }
            col.setRequested(lastSize);
         }
      }
   }

   /**
    * resolveFlexAmount always runs first and may raise minimums. The share and growth steps run
    * only when the content is at least MIN_COL_WIDTH wider than the columns' extents, and any
    * width they cannot place is handed out one unit per column. expandToFit then applies the
    * cell's declared size.
    */
   private void applyFlexibleSpan(CellSpec segment, int trackStart, int minW, int specified, boolean hasFreeColumn) {
      int available = resolveFlexAmount(segment, trackStart, specified);
      int contentWidth = this.cellContentWidth(segment);
      boolean hasCap = Math.max(0, contentWidth - minW) >= MIN_COL_WIDTH ;
      boolean percent = segment.getWidth().isPercent();
      if(hasCap) {
         available = distributeRowWidth(segment, trackStart, this.computeSpanShare(segment, trackStart, available, !percent && hasFreeColumn));
         addWidthToRange(this.currentTrack(), trackStart, segment.getColSpan(), available, 1);
      }
      expandToFit(segment, trackStart);
   }

   /**
    * Gives each column the part of the content width that its minimum makes up of the available
    * amount, taking minimums in order until that amount is used; the remedial case measures
    * against 5000. Available 5000, content 1000 and minimums 1000 and 1500 give 200 and 300, and
    * 500 is returned. A share above a column's extent becomes its height in fixed layout, or its
    * width otherwise.
    */
   private int computeSpanShare(CellSpec segment, int trackStart, int available, boolean remedial) {
      if(available <= 0) return 0;
      if(remedial && !segment.getWidth().isPercent()) available = 5000;
      int totalWidth = this.cellContentWidth(segment);
      int spannedAvailable = available;
      int share = 0;
      for(int i = 0; i < segment.getColSpan(); i++) {
         int colIdx = trackStart + i;
         SlotState col = this.currentTrack().get(colIdx);
         int req = Math.min(col.getMinimum(), spannedAvailable);
         spannedAvailable -= req;
         int diffShare = req * totalWidth / available;
         share += diffShare;
         if(diffShare > this.currentTrack().getExtent(colIdx)) {
            if(this.fixedLayout)
               col.getCounts().setHeight(diffShare);
            else
               col.getCounts().setWidth(diffShare);
         }
      }
      return share;
   }

   /**
    * A non-percent cell returns the locked minimum sum capped at 5000, or 0 when it has none. For
    * a percent cell, unlocked columns lose their minimum. The part of the percentage (capped at
    * 5000) beyond the locked minimums is then split over columns with no minimum, by getMaxLeft
    * over their summed size, or evenly when that sum is 0. With 3000, 1000 locked and two
    * size-less columns, each gets 1000 and 3000 is returned.
    */
   private int resolveFlexAmount(CellSpec segment, int trackStart, int specified) {
      boolean percent = segment.getWidth().isPercent();
      if(!percent && specified <= 0) {
         return 0;
      }
      int available;
      int flexWeightSum;
      int flexCount;
      if(segment.getWidth().isPercent()) {
         flexCount = 0;
         flexWeightSum = 0;
         for(int i = 0; i < segment.getColSpan(); i++) {
            int colIdx = trackStart + i;
            SlotState col = this.currentTrack().get(colIdx);
            if(!col.isLocked()) {
               col.setMinimum(0);
            }
            if(col.getMinimum() <= 0) {
               flexWeightSum += this.currentTrack().getSize(colIdx);
               flexCount++;
            }
         }
         available = Math.min(5000, segment.getWidth().getRawValue()) - specified;
      }else{
         available = 0;
         flexCount = 0;
         flexWeightSum = 0;
      }
      int result;
      if(available > 0 && flexCount > 0) {
         int meanColWidth = available / flexCount;
         result = 0;
         for(int i = 0; i < segment.getColSpan() ; i++) {
            SlotState col = this.currentTrack().get(trackStart + i);
            int newCap = col.getMinimum();
            if(newCap <= 0) {
               if(flexWeightSum > 0) {
                  newCap = col.getMaxLeft() * available / flexWeightSum;
               }else{
                  newCap = meanColWidth;
               }
            }
            if(newCap > col.getMinimum()) {
               col.setMinimum(newCap);
            }
            result += newCap;
         }
      }else{
         result = Math.min(5000, specified);
      }
      return result;
   }
   /**
    * Grows the extents of columns without a minimum toward the cell's content width less the
    * shared part, and returns what could not be placed. A content width less than MIN_COL_WIDTH
    * above the free sizes is treated as those sizes. With no such column the whole amount is
    * returned, and an amount the extents already cover returns 0.
    */
   private int distributeRowWidth(CellSpec segment, int trackStart, int shared) {
      int sizeSum = 0;
      int extentSum = 0;
      boolean hasFreeColumn = false;
      for(int i = 0; i < segment.getColSpan() ; i++) {
         int colIdx = trackStart + i;
         SlotState col = this.currentTrack().get(colIdx);
         int size = this.currentTrack().getSize(colIdx);
         int extent = this.currentTrack().getExtent(colIdx);
         if(col.getMinimum() <= 0) {
            extentSum += extent;
            sizeSum += size;
            hasFreeColumn = true;
         }
      }
      int contentWidth = this.cellContentWidth(segment);

      int available =
         ((sizeSum < contentWidth && contentWidth < sizeSum + MIN_COL_WIDTH)?
         sizeSum : contentWidth) - shared;

      if(!hasFreeColumn) {
         return available;
      }
      if(available <= extentSum) {
         return 0;
      }
      // When the amount is within the sizes, each column gets a share weighted by extent plus
      // size, capped so its extent stays within its size. What the capped columns give up goes to
      // the others in proportion.
      if(available <= sizeSum) {
         double oldTotal = sizeSum + extentSum;
         double[] candidateRatios = new double[segment.getColSpan()];
         for(int i = 0; i < segment.getColSpan(); i++) {
            int colIdx = trackStart + i;
            if(this.currentTrack().get(colIdx).getMinimum() <= 0) {
               int size = this.currentTrack().getSize(colIdx);
               candidateRatios[i] = (this.currentTrack().getExtent(colIdx) + size) / oldTotal;
            }
         }
         double assign = available - extentSum;
         // Columns that would exceed their size get capped, the rest take over their share
         boolean[] capped = new boolean[segment.getColSpan()];
         double nonExceed = 0.0;
         double exceed = 0.0;
         for(int i = 0; i < segment.getColSpan(); i++) {
            int colIdx = trackStart + i;
            if(this.currentTrack().get(colIdx).getMinimum() <= 0) {
               int size = this.currentTrack().getSize(colIdx);
               int extent = this.currentTrack().getExtent(colIdx);
               double ratio = candidateRatios[i];
               if(extent + ratio * assign <= size) {
                  nonExceed += ratio;
                  capped[i] = false;
               }else{
                  capped[i] = true;
                  int room = size - extent;
                  double newRatio;
                  if(room > 0) {
                     newRatio = room / assign;
                  }else{
                     newRatio = 0.0;
                  }
                  exceed += ratio - newRatio;
                  candidateRatios[i] = newRatio;
               }
            }
         }
         for(int i = 0; i < segment.getColSpan(); i++) {
            if(!capped[i]) {
               candidateRatios[i] += candidateRatios[i] * exceed / nonExceed;
            }
         }
         for(int i = 0; i < segment.getColSpan(); i++) {
            int colIdx = trackStart + i;
            SlotState col = this.currentTrack().get(colIdx);
            if(col.getMinimum() <= 0) {
               int size = this.currentTrack().getSize(colIdx);
               int extent = this.currentTrack().getExtent(colIdx);
               // Truncation leaves a fractional rest in assign, which is handed out below.
               int growSpace = (int) (candidateRatios[i] * assign);
               if(extent + growSpace > size) {
                  growSpace = size - extent;
               }
               if(this.fixedLayout) {
                  col.getCounts().setHeight(col.getCounts().getHeight() + growSpace);
               }else{
                  col.getCounts().setWidth(col.getCounts().getWidth() + growSpace);
               }
               assign -= (double) growSpace;
            }
         }
         // Hand out the rounding remainder one unit at a time
         int remainder = (int) assign;
         // Each round adds one unit to every column still below its size, or marked in fixed
         // layout; a round that places nothing returns 0.
         while(remainder > 0) {
            int next = remainder;
            for(int i = 0; i < segment.getColSpan(); i++) {
               int colIdx = trackStart + i;
               SlotState col = this.currentTrack().get(colIdx);
               int extent = this.currentTrack().getExtent(colIdx);
               int size = this.currentTrack().getSize(colIdx);
               boolean forced = this.fixedLayout && col.getMarks().isMarked();
               if(extent < size || forced) {
                  if(this.fixedLayout) {
                     col.getCounts().setHeight(col.getCounts().getHeight() + 1);
                  }else{
                     col.getCounts().setWidth(col.getCounts().getWidth() + 1);
                  }
                  next--;
               }
            }
            if(next == remainder) {
               return 0;
            }
            remainder = next;
         }
         return remainder;
      }
      // When the amount is beyond the sizes, each column's extent is set, not added to, from its
      // share weighted by extent plus size, or from an even split when all weights are zero. 600
      // over weights 100 and 200 gives 200 and 400.
      int sumWeight = extentSum + sizeSum;
      int base = MathUtil.divRound(available, segment.getColSpan());
      int remainder = available;
      for(int i = 0; i < segment.getColSpan(); i++) {
         int colIdx = trackStart + i;
         SlotState col = this.currentTrack().get(colIdx);
         if(col.getMinimum() <= 0) {
            int size = this.currentTrack().getSize(colIdx);
            int extent = this.currentTrack().getExtent(colIdx);
            int growSpace;
            if(sumWeight > 0) {
               growSpace = MathUtil.divRound((extent + size) * available, sumWeight);
            }else{
               growSpace = base;
            }
            if(this.fixedLayout) {
               col.getCounts().setHeight(growSpace);
            }else{
               col.getCounts().setWidth(growSpace);
            }
            remainder -= growSpace;
         }
      }
      return remainder;
   }

   // Grows the columns of a spanning cell up to the cell's requested width
   private void expandToFit(CellSpec segment, int trackStart) {
      // The target is the absolute width, or the border width in fixed layout, less the spacing
      // margins; nothing happens when the spanned sizes already reach it.
      if(segment.getWidth().isPercent() && !this.fixedLayout) {
         return;
      }
      int totalRequested = 0;
      boolean anyFreeSlot = false;
      for(int i = 0; i < segment.getColSpan(); i++) {
         int trackIdx = trackStart + i;
         SlotState col = this.currentTrack().get(trackIdx);
         int assigned = this.currentTrack().getSize(trackIdx);
         // anyFreeSlot becomes true when any spanned column is locked, which turns the even
         // fallback into 0.
         anyFreeSlot |= col.isLocked();
         totalRequested += assigned;
      }
      int recommended = segment.getWidth().isAbsolute() ? segment.getWidth().getRawValue() :
                        (this.fixedLayout ? segment.getBorderWidth() : 0);
      recommended -= this.writeMarginOf(segment);
      if(recommended <= totalRequested) return;
      int average = anyFreeSlot ? 0 : MathUtil.divRound(recommended , segment.getColSpan());
      int remaining = recommended;
      for(int i = 0; i < segment.getColSpan(); i++) {
         int trackIdx = trackStart + i;
         SlotState col = this.currentTrack().get(trackIdx);
         int bounded = this.currentTrack().getSize(trackIdx);
         int portion = 0;
         // Columns scale in proportion to their sizes, so a target of 1000 over sizes 200 and 300
         // gives 400 and 600. Rounding leftovers go one unit per column from the start.
         if(totalRequested > 0) {
            portion = MathUtil.divRound(bounded * recommended, totalRequested);
         }else{
            portion = average;
         }
         // In fixed layout, a column without a request takes the portion as max extent.
         if(this.fixedLayout && col.getRequested() <= 0)
            col.getCounts().setMaxExtent(portion);
         else
            col.setRequested(portion);
         remaining -= portion;
      }
      addWidthToRange(this.currentTrack(), trackStart, segment.getColSpan(), remaining, 0);
   }

   // Merges narrow or unused columns into their right neighbour
   private void distributeMergedWidth(int panelStartRow, int panelEndRow, IntList coreWidths, ArrayList<Integer> columnLayout) {
      // A column is merged when no segment ends at it (KIND_UNKNOWN), or when it is at most
      // MIN_COL_WIDTH wide and holds no single-column cell (KIND_PADDING). Its width moves to the
      // next column and the rows' spans shrink around it. The last column is never merged. Widths
      // [360, 3, 360] with kinds KIND_PADDING, KIND_PADDING, KIND_PADDING_2 become [360, 363].
      int col = 0;
      while(true) {
         int count = coreWidths.size();
         boolean merge = true;
         if(col >= count - 1) {
            return;
         }
         boolean narrow = coreWidths.get(col) <= MIN_COL_WIDTH;
         int kind = columnLayout.get(col);
         if(kind != KIND_UNKNOWN && (!narrow || kind == KIND_PADDING_2)) {
            merge = false;
         }
         if(merge) {
            this.mergeColumnInRows(panelStartRow, panelEndRow, col, columnLayout);
            int next = col + 1;
            if(next < coreWidths.size()) {
               coreWidths.set(next, coreWidths.get(next) + coreWidths.get(col));
            }
            coreWidths.removeAt(col);
            columnLayout.remove(col);
            // The index stays, so the column that moved into it is tested next.
            continue;
         }
         col++;
      }
   }

   /**
    * In each row, shrinks by one the segment covering the merged column: the leading segment when
    * it covers it, otherwise the first cell reaching past it, which also lowers the row total. A
    * cell left with one column marks its start KIND_PADDING_2, so distributeMergedWidth keeps that
    * column. A column past every cell changes nothing in that row.
    */
   private void mergeColumnInRows(int rowIdx, int rowEnd, int column, ArrayList<Integer> columnLayout) {
      for(; rowIdx < rowEnd; rowIdx++) {
         TableRowGrid row = this.rows.get(rowIdx);
         if(row.getFirstSegment().getColSpan() <= column) {
            int nextStart = row.getFirstSegment().getColSpan();
            for(CellSpec segment : row.getSegments()) {
               if(segment.getColSpan() + nextStart > column) {
                  segment.setColSpan(segment.getColSpan() - 1);
                  row.setTotalSize(row.getTotalSize() - 1);
                  if(segment.getColSpan() == 1) {
                     columnLayout.set(nextStart, KIND_PADDING_2);
                  }
                  break;
               }
               nextStart += segment.getColSpan();
            }
         }else{
            row.resizeFirstSegment(row.getFirstSegment().getColSpan() - 1);
         }
      }
   }

   /** The number of the first count columns whose width is still open: no request and not locked. */
   private static int countUnresolved(ColumnSet track, int count) {
      int open = 0;
      for (int i = 0; i < count; i++) {
         if (track.get(i).isFree()) {
            open++;
         }
      }
      return open;
   }

   /**
    * Sets each row's trailing segment to the columns between the row total and the track's column
    * count and derives its width. If any column is still free, a row with trailing columns raises
    * the conflict flag and is skipped. A zero declared width is replaced by the summed widths,
    * unless getMarginLeft is non-zero. A trailing segment over several columns becomes a candidate
    * for the last column, and one over a single KIND_PADDING_2 column raises its request. Other
    * rows get an auto width.
    */
   private void distributeSpanWidths() {
      boolean overflow = countUnresolved(this.currentTrack(), this.currentTrack().getCount()) > 0;
      int lastCol = this.currentTrack().getCount() - 1;
      boolean lastIsPadding = this.kinds.get(lastCol) == KIND_PADDING_2;
      int[] lastCandidates = this.candidates.get(lastCol);
      SlotState lastSlot = this.currentTrack().get(lastCol);
      for(int rowIdx = this.rowStart; rowIdx < this.rowCount(); rowIdx++) {
         TableRowGrid row = this.rows.get(rowIdx);
         row.getLastSegment().setWidth(row.getFillType());
         row.getLastSegment().getWidth().isPercent();
         row.getLastSegment().setColSpan(this.currentTrack().getCount() - row.getTotalSize());
         if(row.getLastSegment().getColSpan() > 0) {
            if(overflow) {
               this.conflict = true;
               continue;
            }
            int minWidth;
            // 0 -> Require from cells
            if(row.getLastSegment().getWidth().getRawValue() == 0) {
               minWidth = this.sumWidths(row.getTotalSize(), row.getLastSegment().getColSpan());
            }else{
               minWidth = 0;
            }
            // A non-zero getMarginLeft wins over the derived width and leaves the segment's width
            // as it is.
            int underSpec = row.getLastSegment().getMarginLeft();
            if(row.getLastSegment().getColSpan() != 1) {
               if(underSpec == 0) {
                  row.getLastSegment().setWidth(PreferredWidth.fromTwips(minWidth));
               }
               this.updateKind(lastCol, row.getLastSegment());
               continue;
            }
            if(lastIsPadding) {
               int next = minWidth;
               if(underSpec == 0) {
                  row.getLastSegment().setWidth(PreferredWidth.fromTwips(next));
               }else{
                  next = underSpec;
               }
               if(next > lastSlot.getRequested()) {
                  lastSlot.setRequested(next);
                  lastCandidates[0] = next;
               }
               continue;
            }
         }
         row.getLastSegment().setWidth(PreferredWidth.AUTO);
      }
   }

   /**
    * Removes column targetIdx from the current track and from each of its rows. A leading segment
    * that covers the column shrinks. Otherwise the first cell reaching past it loses a column and
    * the row total drops, and when no cell reaches it the trailing segment loses one. A cell left
    * with one column passes its sizes and width marks to that column: nextStart if the cell
    * started before targetIdx, targetIdx + 1 otherwise, both in indices from before the removal.
    */
   private void removeTrackAt(int targetIdx) {
      for(int rowIdx = this.rowStart; rowIdx < this.rowCount(); rowIdx++) {
         TableRowGrid row = this.rows.get(rowIdx);
         if(row.getFirstSegment().getColSpan() <= targetIdx) {
            int nextStart = row.getFirstSegment().getColSpan();
            
            for(CellSpec segment : row.getSegments()) {
               if(nextStart + segment.getColSpan() <= targetIdx) {
                  nextStart += segment.getColSpan();
                  continue;
               }
               segment.setColSpan(segment.getColSpan() - 1);
               if(segment.getColSpan() <= 0) {
                  this.conflict = true;
               }
               if(segment.getColSpan() == 1) {
                  int colIdx = 0;
                  if(nextStart < targetIdx) {
                     colIdx = nextStart;
                  }else{
                     colIdx = targetIdx + 1;
                  }
                  SlotState col = this.currentTrack().get(colIdx);
                  col.getCounts().merge(segment);
                  col.getMarks().addWidthFlag(segment.getWidth());
               }
               nextStart += segment.getColSpan();
               // nextStart ends at the cell's original right edge, which is past targetIdx, so the
               // check below falls through to lowering the row total.
               nextStart += 1;
               break;
            }
            if((nextStart <= targetIdx)) {
               if(row.getLastSegment().getColSpan() > 0) {
                  row.getLastSegment().setColSpan(row.getLastSegment().getColSpan() - 1);
               }
            }
            else {
               row.setTotalSize(row.getTotalSize() - 1);
            }
         }else{
            int newFirstLen = row.getFirstSegment().getColSpan() - 1;
            
            if(newFirstLen <= 0) {
               PreferredWidth ffw = row.getFirstSegment().getWidth();
               ffw.getRawValue();
            }
            row.resizeFirstSegment(newFirstLen);
         }
      }
      // The column leaves the ColumnSet only after the rows are adjusted, so the indices above
      // still refer to the old layout.
      currentTrack().removeAt(targetIdx);
   }
   /**
    * Writes the boundaries to document rows matched to the solver's rows in order, skipping
    * document rows without child nodes. Each row gets its leading span and the width before it.
    * Each cell gets its width as a difference of boundaries, its span, and the solver's width when
    * the document is not locked and its preferred width is auto or zero. The trailing segment goes
    * to row properties through writeCellProps. Finally the column widths are stored under key 5103
    * and the result is marked type 2.
    */
   private void writeBounds(DocumentContext3 layoutSuite, int[] bounds, ValueState currentLayout) {
      NodeCollection rgChild = layoutSuite.getRows();
      if(!layoutSuite.isLocked()) layoutSuite.refreshLayout();
      for(int rowOriIdx = 0, j = 0; rowOriIdx < this.rows.size(); rowOriIdx++) {
         TableRowGrid row = this.rows.get(rowOriIdx);
         LayoutNode rgn = null;
         do{
            // Skip rows without cells
            rgn = (LayoutNode) rgChild.nodeAt(j);
            j++;
         } while(rgn.getChildNodes().getCount() == 0);

         int colIdx = row.getFirstSegment().getColSpan();
         int rowStartWidth = bounds[colIdx];
         writeRowProps(rgn.getData(), colIdx, rowStartWidth);
         NodeCollection cgChild = rgn.getChildNodes();
         int i = 0;
         int seq = row.getFirstSegment().getColSpan();
         for(CellSpec segment : row.getSegments()) {
            PropertyElement cell = (PropertyElement)cgChild.nodeAt(i);
            i++;
            seq += segment.getColSpan();
            int currentGroupWidth = bounds[seq];
            cell.getProperties().setWidth(currentGroupWidth - rowStartWidth);
            cell.getProperties().setGridSpan(segment.getColSpan());
            boolean autoN = !layoutSuite.isLocked() && cell.getProperties().getPreferredWidth().isAutoOrZero();
            if(autoN) {
               cell.getProperties().setPreferredWidth(segment.getWidth());
            }
            rowStartWidth = currentGroupWidth;
         }
         writeCellProps(row.getLastSegment(), rgn.getData());
      }
      layoutSuite.getProperties().setProperty(5103, currentLayout.getValues());
      currentLayout.setType(2);
   }
   /**
    * A positive width before sets both leading properties. Otherwise each is cleared only when
    * getGridBefore or getWidthBefore reports a non-zero value.
    */
   private static void writeRowProps(ParseContext props, int gridBefore, int widthBefore) {
      if(widthBefore > 0) {
         props.setProperty(4250, widthBefore);
         props.setProperty(5104, gridBefore);
         return;
      }
      if(props.getGridBefore() != 0) {
         props.setProperty(5104, 0);
      }
      if(props.getWidthBefore() != 0) {
         props.setProperty(4250, 0);
      }
   }
   /**
    * A positive trailing width is written and forces a trailing span of at least 1, and a positive
    * span is written. Zero values clear the stored ones only when those are non-zero.
    */
   private static void writeCellProps(CellSpec segment, ParseContext props) {
      int widthAfter = segment.getWidth().getRawValue();
      int gridAfter = segment.getColSpan();
      Integer zero = 0;
      if(widthAfter > 0) {
         props.setProperty(4260, widthAfter);
         gridAfter = Math.max(1, gridAfter);
      }else if(props.getWidthAfter() != 0) {
         props.setProperty(4260, zero);
      }
      if(gridAfter > 0) {
         props.setProperty(5105, gridAfter);
         return;
      }
      if(props.getGridAfter() != 0) {
         props.setProperty(5105, zero);
      }
   }
   /**
    * Shifts boundary i by spacing + 2 * spacing * i and the last one by one more spacing, the same
    * as computeExtent's padding. Spacing 10 turns [0, 100, 300] into [0, 130, 360]. Fewer than two
    * boundaries are left alone.
    */
   private static void addSpacingToBounds(int bSpacing, int[] result) {
      if(result.length < 2) return;
      int stride = bSpacing;
      for(int i = 1; i < result.length; i++) {
         stride += 2 * bSpacing;
         result[i] += stride;
      }
      result[result.length - 1] += bSpacing;
   }
   //endregion

   //#region Column Mutation

   private void ensureTracksFor(int startIdx, CellSpec segment, boolean allowMono) {
      // Appends columns until the segment's end fits; start 3 and span 2 on a 4-column track add
      // 1. Only a single-column cell, and only with allowMono, then adds its values to its column.
      int extraColumns = Math.max(0, segment.getColSpan() + startIdx - this.currentTrack().getCount());
      this.appendTracks(extraColumns);
      if(allowMono && segment.getColSpan() == 1) {
         this.applySingleColumn(segment, startIdx);
      }
   }
   private void appendTracks(int count) {
      while(count > 0) {
         // Each new column gets KIND_UNKNOWN and a candidate array one longer than its index, one
         // slot per span that can end there.
         SlotState col = new SlotState();
         this.currentTrack().add(col);
         Lists.addAndGetIndex(kinds, KIND_UNKNOWN);
         Lists.addAndGetIndex(candidates, new int[this.currentTrack().getCount()]);
         count -= 1;
      }
   }
   private void applySingleColumn(CellSpec segment, int trackIdx) {
      // Width marks are added always and sizes unless the cell is a header. Then, by width type,
      // type 1 in fixed layout raises the request and max extent, type 2 raises the minimum to the
      // raw width, and type 3 raises the request for a positive value; any other type throws.
      boolean isBorrowed = segment.getColSpan() != 1;
      if(isBorrowed) return;
      SlotState col = this.currentTrack().get(trackIdx);
      // Flag 2 is the flag applyCandidateWidths adds. It is read before this cell's width flag is
      // added.
      boolean isbriked = col.getMarks().hasFlag(2);
      col.getMarks().addWidthFlag(segment.getWidth());
      if(segment.isHeader()) {
         return;
      }
      col.getCounts().merge(segment);

      int cellKind = segment.getWidth().getType();
      switch(cellKind) {
         case 1:
            if(this.fixedLayout) {
               if(isbriked) {
                  col.setRequested(Math.max(col.getRequested(), segment.getBorderWidth()));
               }
               // Outside the final pass, a column with flag 2 keeps its max extent.
               if(!this.finalPass && isbriked) {
                  break;
               }
               col.getCounts().setMaxExtent(Math.max(col.getRightCount(), segment.getStyle().getMaxExtent()));
            }
            break;
         case 2:
            col.setMinimum(Math.max(col.getMinimum(), segment.getWidth().getRawValue()));
            break;
         case 3:
         {
            if(segment.getWidth().getValue() > 0) {
               col.setRequested(Math.max(col.getRequested(), segment.getWidth().getRawValue()));
               // Outside the final pass, a column without flag 2 and with a positive width takes
               // its max extent from getExtraCount.
               if(!this.finalPass && !isbriked) {
                  col.getCounts().setMaxExtent(col.getExtraCount());
                  break;
               }
            }
         }
         break;
         default: {
            throw new IllegalStateException("Unexpected cell width type.");
         }
      }
   }

   //endregion


}
