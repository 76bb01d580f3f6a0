/*
 * Evaluates the array cells of an area row by row. calculate drives a PageWalker over the cells.
 * The walker caches start-row values per column, a row value taken from the base column and an
 * optional anchor. emit publishes these under firstKey, layoutChild and the walker publish under
 * secondKey, and each continuation then stores its result. Array cells are computed in a child
 * EvalContext, and optional trackers record whether a result depends on their selection.
 * StateScope swaps this renderer's keys, caches and snapshots into the shared RenderContext during
 * calculate and restores the previous state afterwards.
 */
package app.layout;

import java.util.HashMap;
import app.text.codec.ArrayUtils;

class PageRenderer extends RenderBase {

  /** Value cached per column of the header row. */
  private final Operand[] columnValues;

  /**
   * The value of the base-column cell in the row being walked. It becomes EmptyValue3 when the row
   * has no such cell.
   */
  private Operand currentValue;

  private PageWalker walker;

  /**
   * Bumped by advanceVersion and published as the render context's defaultValue. Being a short, it
   * wraps after 32767.
   */
  private short version = 0;

  /**
   * One row of snapshots per model item. It is created lazily by StateScope, installed as the
   * shared slots and flushed back in dispose.
   */
  private StateSnapshot[][] snapshots;

  /**
   * savedKeys and savedValues are parallel copies of the trans table entries. They are taken when
   * the snapshots are first created and put back into the table by dispose.
   */
  private Object[] savedKeys;

  private Object[] savedValues;

  /**
   * Evaluated from the first walked cell when trackRows is set. It stands in for every array
   * result while usePending holds.
   */
  private Operand anchorValue;

  /**
   * Present only when trackFirst is set. StateScope installs it as the shared firstCache, and a
   * null map later reads as tracking off.
   */
  private final HashMap primaryMap;

  private final DependencyTracker primaryTracker;

  private final HashMap secondaryMap;

  private final DependencyTracker secondaryTracker;

  PageRenderer(final TextFrame frame, final EvalContext context) {
    super(frame, context);

    // One slot per column up to the cursor's maximum, indexed elsewhere by column minus baseIndex.
    // The slots are filled with EmptyValue3 so that columns never seen on the start row resolve to
    // empty.
    this.columnValues = new Operand[context.cells.getSheet().getContext().createCursor().getMaxColumn() + 1];
    ArrayUtils.fillObjects(this.columnValues, 0, this.columnValues.length, EmptyValue3.INSTANCE);
    this.currentValue = EmptyValue3.INSTANCE;
    this.walker = new PageWalker(this);
    this.anchorValue = EmptyValue3.INSTANCE;

    if (trackFirst) {
      this.primaryMap = new HashMap();
      this.primaryTracker =
          new DependencyTracker(context.sheetIndex, frame.primaryStart, frame.primaryEnd, this.context,
              this.primaryMap);
    } else {
      this.primaryMap = null;
      this.primaryTracker = null;
    }
    if (trackSecond) {
      this.secondaryMap = new HashMap();
      this.secondaryTracker =
          new DependencyTracker(context.sheetIndex, frame.secondaryStart, frame.secondaryEnd, this.context,
              this.secondaryMap);
    } else {
      this.secondaryMap = null;
      this.secondaryTracker = null;
    }
  }

  /**
   * Tells whether the entry stored for {@code index} differs from {@code notRowId};
   * if so and {@code rowIdChanged} is set, the entry is updated to it.
   */
  static boolean updateEntry(final long index, final HashMap table,
      final int notRowId, final boolean rowIdChanged) {

    // The lookup boxes index to a Long, so only Long keys match. A missing entry or EMPTY_MARK
    // counts as unchanged and SHARED_MARK always counts as changed. Otherwise the first slot of
    // the long array holds the last row id: with a stored 4 and notRowId 7, the method returns
    // true and stores 7 only when rowIdChanged is set.
    final Object entry = table.get(index);

    if (entry == null) {

      return false;
    }

    if (entry == DependencyTracker.EMPTY_MARK) {

      return false;
    }
    if (entry == DependencyTracker.SHARED_MARK) {

      return true;
    }

    final long[] ref = (long[]) entry;

    if (ref[0] == notRowId) {
      return false;
    } else {
      if (rowIdChanged) {
        ref[0] = notRowId;
      }
      return true;
    }
  }

  /**
   * Checks whether the expression depends on what the matcher selects; expressions
   * found independent are marked with {@code setSigned(false)}.
   */
  private boolean dependsOn(final Operand v, final SelectorMatcher frm) {

    int mask;
    Operand[] args;
    boolean hasDependent;

    // size() selects the node kind: 11 is cast to a range, 13 to an operator node and 15 to a
    // function call. Any other kind is independent.
    switch (v.size()) {

      case 11:

        final Reference dest = ((RangeValue) v).getBounds();

        final TreeNode2 thisSheet = dest.getExternalSheet();

        // A single cell on the default sheet (or on no sheet) counts as dependent when its row and
        // column equal the matcher's type and kind. Otherwise matchCursor decides.
        if (dest.isSingleCell() && (thisSheet == null || thisSheet == this.context.defaultRef)) {
          if (dest.getRow() == frm.getType() && dest.getColumn() == frm.getKind()) {
            return true;
          }
        }

        if (frm.matchCursor(dest) == true) {
          return true;
        }

        break;

      case 13:

        if (((BaseNode) v).isEmptyElement()) {

          if (dependsOn(((OperatorNode) v).getOperand(), frm)) {
            return true;
          }

          break;

        } else {
          final CompositePath unary = (CompositePath) v;

          // The non-short-circuit | visits both sides, so each independent subtree still gets
          // marked.
          if (dependsOn(unary.getLeft(), frm) | dependsOn(unary.getRight(), frm)) {
            return true;
          }

          break;
        }

      case 15:

        final ArrayReference expr = (ArrayReference) v;
        args = expr.getArgs();

        if (args != null) {

          // Every argument is visited rather than stopping at the first dependent one, so that
          // each independent argument is still marked.
          for (hasDependent = false, mask = 0; mask < args.length; mask++) {

            if (dependsOn(args[mask], frm)) {
              hasDependent = true;
            }
          }

          if (hasDependent) {
            return true;
          }
        }

        // These function ids always count as dependent
        switch (expr.getFunc().getId()) {
          case 63:
          case 74:
          case 464:
            return true;

          default:
        }
        break;

      default:
    }

    // This is reached only when nothing dependent was found. Dependent nodes return early and are
    // left unmarked.
    v.setSigned(false);

    return false;
  }

  private void renderEntry(final ArrayValue2 continuation) {

    // When the continuation's row is not the walker's last row, that row is laid out afresh.
    // Otherwise the cached row value is published again.
    if (this.walker.lastLine != continuation.row) {
      this.layoutChild(this.context.cells.getRow(continuation.row).reader, false);

    } else {

      this.currentValue.setReversed(true);

      this.context.renderContext.putTable(this.secondKey, this.context.resolve(this.currentValue));
    }

    this.emit(continuation);
  }

  private void ensureCapacity(final ArrayValue2 continuation) {

    final RenderContext shared = this.context.renderContext;

    // Five more stack entries must fit. If they do not, the continuation's position is recorded
    // with the render context and an OverflowException unwinds the call.
    if (shared.stackSize + 5 > shared.limit) {

      shared.recordAt(ArrayValue2.getLongValue(this.context.sheetIndex, continuation.index));

      throw new OverflowException();
    }
  }

  @Override
  void calculate(final ArrayValue2 continuation) {

    // The scope is created before the try, so dispose in finally restores the shared state even
    // when an OverflowException escapes.
    final StateScope scope = new StateScope(this);

    this.context.renderContext.recordState(this.context.sheetIndex, continuation);

    try {

      if (pendingLoop) {

        final CellRange source = CellRange.copyOf(this.area);

        // The pre-decrements move the copy's start as well as the locals. For example, an area
        // starting at row 5, column 2 is walked from row 4, column 1.
        final int firstRow = --source.firstRow;
        final int firstCol = --source.firstColumn;

        this.context.cells.visitCells(source, firstRow, firstCol, this.walker, false, false);

      } else if (inEvaluation) {

        // Re-entrant call while busy. A child EvalContext is swapped in, and rowTree and
        // currentValue are put back afterwards.
        final EvalContext mainScope = this.context;
        final Operand mainValue = this.currentValue;

        // Create a sub-scope for the array processing
        this.context = new EvalContext(mainScope);

        if (pendingLoop) {

          pendingLoop = false;

          this.currentRow = this.walker.lastLine;
          this.currentCol = this.walker.lastIndex;

          this.walker = new PageWalker(this.walker);

          this.context.cells.visitCells(area, area.lastRow, area.lastColumn, walker, true, true);

        } else {

          // depthCounter drops after each entry. dispose flushes the snapshots only once it falls
          // below 1.
          renderEntry(continuation);

          depthCounter--;
        }

        // Reset to original scope
        this.context = mainScope;
        // The outer context and row value are put back, so the outer evaluation continues as it
        // was before the nested call.
        this.currentValue = mainValue;

      } else {

        // inEvaluation marks the outermost call, so nested calls take the sub-scope branch above.
        inEvaluation = true;

        renderEntry(continuation);

        inEvaluation = false;

        depthCounter--;
      }
    } finally {
      scope.dispose();
    }
  }

  Operand evaluate(final int col, final CellValue3 v) {

    // Cells whose type is not 5 convert directly. Array cells are computed in a child EvalContext,
    // which is dropped before returning.
    if (v.type != 5) {

      return ArgumentHelper.fromTypeCode(v.type, v.value);
    }

    // Create a sub-scope for the array processing
    final EvalContext sandbox = this.context;
    this.context = new EvalContext(sandbox);

    final ArrayValue2 arrayValue = (ArrayValue2) v.value;
    this.context.enter(arrayValue);
    final Operand value = arrayValue.compute(this.context, true);

    if (trackFirst) {
      this.primaryTracker.reset();
      // The tracker checks against the child context and is then pointed back at the parent
      // context.
      this.primaryTracker.attach(this.context);
      if (this.dependsOn(value, primaryTracker)) {
        this.primaryTracker.markChanged();
      }
      this.primaryTracker.attach(sandbox);
    }
    if (trackSecond) {
      this.secondaryTracker.reset();
      this.secondaryTracker.attach(this.context);
      if (this.dependsOn(value, secondaryTracker)) {
        this.secondaryTracker.markChanged();
      }
      this.secondaryTracker.attach(sandbox);
    }

    // Reset to original scope
    this.context = sandbox;

    return value;
  }

  boolean layoutChild(final ChunkReader chunk, boolean token) {
    // A position of -1 or less means the row has no cell at baseIndex, so the row value becomes
    // empty.
    final int tokenPosition = chunk.indexOf(this.baseIndex);

    if (tokenPosition <= -1) {

      this.currentValue = EmptyValue3.INSTANCE;

      if (this.trackRows == true || this.trackSecond == true) {

        this.context.renderContext.putTable(this.secondKey, this.currentValue);
      }

      return token;
    }

    final CellValue3 model = chunk.cellAt(tokenPosition, new CellValue3(), 5);

    this.currentValue = evaluate(chunk.getIndex(), model);

    if (this.trackRows == true || this.trackSecond == true) {

      // The version is bumped here at most once. Returning false then tells the walker, which
      // passes true, not to bump it again.
      if (token == true && this.currentValue.isConstant() == false) {
        this.advanceVersion();
        token = false;
      }

      this.context.renderContext.putTable(this.secondKey, this.context.resolve(this.currentValue));
    }

    return token;
  }

  void advanceVersion() {

    // This is a pre-increment, so the first published value is 1.
    this.context.renderContext.defaultValue = ++this.version;
  }

  void emit(final ArrayValue2 continuation) {

    Operand v;

    // There are three modes. With trackRows, the column value goes under firstKey and the anchor
    // is resolved. Without trackFirst, only the column value is resolved, with currentColumn set.
    // With trackFirst, the column value goes under firstKey and the row value is resolved.
    if (trackRows) {

      // For example, column 7 with baseIndex 3 reads slot 4.
      v = this.columnValues[continuation.column - this.baseIndex];

      v.setReversed(true);

      this.context.renderContext.putTable(firstKey, this.context.resolve(v));

      this.anchorValue.setReversed(true);
      this.ensureCapacity(continuation);
      v = this.context.resolve(this.anchorValue);

    } else {

      if (trackFirst == false) {

        this.context.currentColumn = continuation.column;

        v = this.columnValues[continuation.column - this.baseIndex];

        v.setReversed(true);

        this.ensureCapacity(continuation);

        v = this.context.resolve(v);

      } else {

        this.context.currentRow = continuation.row;

        v = this.columnValues[continuation.column - this.baseIndex];

        v.setReversed(true);

        this.context.renderContext.putTable(firstKey, this.context.resolve(v));

        this.currentValue.setReversed(true);
        this.ensureCapacity(continuation);
        v = this.context.resolve(this.currentValue);
      }
    }

    // After the result is stored, the continuation's state is recorded again, matching the
    // recordState call at the start of calculate.
    continuation.storeResult(v, this.context);

    this.context.renderContext.recordState(this.context.sheetIndex, continuation);
  }

  /**
   * Row matcher fed each cell of the visited area. It returns true only at the renderer's current
   * row and column, and it carries the first-pass and same-layout phases across calls.
   */
  private class PageWalker implements RowMatcher {
    /**
     * The nested walker starts with the outer walker's position and phase flags but keeps its own
     * operand buffer.
     */
    PageWalker(final PageWalker other) {
      this.owner = other.owner;
      this.lastLine = other.lastLine;
      this.lastIndex = other.lastIndex;
      this.firstPass = other.firstPass;
      this.sameLayout = other.sameLayout;
    }

    PageWalker(final PageRenderer func) {
      // lastLine starts at startRow, so cells on the start row are not treated as a row change.
      this.lastLine = func.startRow;
      this.owner = func;
    }

    @Override
    public boolean matches(final ChunkReader row, final int offset) {

      // The cell is read into the reusable operand, and its code is then compared as the column.
      final CellValue3 v = row.cellAt(offset, this.operand, 5);

      final int lineNumber = row.getIndex();
      this.lastIndex = v.code;

      if (lineNumber == this.owner.currentRow && this.lastIndex == owner.currentCol) {

        return true;
      }

      // On the first cell, leaving the start row ends both phases, while a start-row cell away
      // from baseIndex ends only the first pass. In either case, trackRows sets usePending.
      if (firstPass == true) {
        if (lineNumber != owner.startRow) {

          firstPass = false;
          sameLayout = false;

          if (owner.trackRows == true) {
            owner.usePending = true;
          }
        } else if (v.code != owner.baseIndex) {
          firstPass = false;

          if (owner.trackRows == true) {
            owner.usePending = true;
          }
        }

        // A first cell at startRow and baseIndex becomes the anchor under trackRows. usePending
        // then holds only if the anchor is constant.
        if (firstPass) {

          if (owner.trackRows == true) {

            owner.anchorValue = owner.evaluate(lineNumber, v);
            owner.usePending = owner.anchorValue.isConstant();
          }

          firstPass = false;

          return false;
        }
      }

      // While usePending holds, each array cell stores the resolved anchor directly and no per-row
      // work is done.
      if (owner.usePending == true) {

        if (v.type == 5) {
          ((ArrayValue2) v.value).storeResult(owner.context.resolve(owner.anchorValue), owner.context);
        }

        return false;
      }

      // While the walk is still on the start row, each cell's evaluated value is cached as its
      // column's value.
      if (sameLayout == true) {
        if (lineNumber != owner.startRow) {

          sameLayout = false;
        } else {

          owner.columnValues[this.lastIndex - owner.baseIndex] = owner.evaluate(lineNumber, v);

          return false;
        }
      }

      boolean isReplace;

      // On a new row, the base-column cell sets the row value. Any other cell lets layoutChild
      // look for the base cell if currentRow is set, and otherwise the row value is emptied.
      if (lineNumber != this.lastLine) {

        this.lastLine = lineNumber;

        if (this.lastIndex == owner.baseIndex) {

          this.owner.currentValue = owner.evaluate(lineNumber, v);

          if (this.owner.trackRows == true || this.owner.trackSecond == true) {

            if (this.owner.currentValue.isConstant() == false) {
              this.owner.advanceVersion();
            }

            this.owner.context.renderContext.putTable(this.owner.secondKey,
                this.owner.context.resolve(this.owner.currentValue));
          }

          return false;

        } else if (owner.currentRow > -1) {

          // isReplace is true only if layoutChild did not already bump the version.
          isReplace = this.owner.layoutChild(row, true) == true;

        } else {

          this.owner.currentValue = EmptyValue3.INSTANCE;

          if (this.owner.trackRows == true || this.owner.trackSecond == true) {

            this.owner.context.renderContext.putTable(this.owner.secondKey, this.owner.currentValue);
          }
          isReplace = true;
        }

      } else {

        // Within the same row, the version is bumped before each emitted array cell.
        isReplace = true;
      }

      if (this.lastIndex == owner.baseIndex) {

        return false;
      }
      // This is decremented for every cell that is not in the base column, whether it is an array
      // cell or not.
      this.owner.depthCounter--;

      if (v.type != 5) {

        return false;
      }

      if (isReplace) {

        this.owner.advanceVersion();
      }
      this.owner.emit((ArrayValue2) v.value);

      return false;
    }

    private final PageRenderer owner;
    private final CellValue3 operand = new CellValue3();
    int lastLine, lastIndex;

    private boolean firstPass = true;

    private boolean sameLayout = true;
  }

  /**
   * Swaps the renderer's state into the shared search state and puts the previous state
   * back on {@link #restore()}.
   */
  private class StateScope implements ImageAccess {

    private final PageRenderer owner;

    private final short savedVersion;

    private final StateSnapshot[][] savedSlots;

    private final long savedColumnKey;

    private final long savedRowKey;

    private final HashMap savedPrimary;

    private final HashMap savedSecondary;

    StateScope(final PageRenderer ownerObj) {

      this.owner = ownerObj;
      final RenderContext outer = this.owner.context.renderContext;
      final TransTable shared = outer.transTable;
      // The outer slots, version, keys and caches are saved so that dispose can put them back.
      this.savedSlots = outer.slots;
      this.savedVersion = outer.defaultValue;
      this.savedColumnKey = shared.firstKey;
      this.savedRowKey = shared.secondKey;
      this.savedPrimary = shared.firstCache;
      this.savedSecondary = shared.secondCache;

      // These are installed from this renderer. dispose rebuilds the outer flags from whether the
      // saved caches were null.
      shared.trackFirst = this.owner.trackFirst;
      shared.trackSecond = this.owner.trackSecond;
      shared.firstKey = this.owner.firstKey;
      shared.secondKey = this.owner.secondKey;
      shared.firstCache = this.owner.primaryMap;
      shared.secondCache = this.owner.secondaryMap;

      // Snapshots are created once per renderer, sized by the model count. That first time, the
      // existing trans table entries are moved into savedKeys and savedValues and the table is
      // cleared.
      if (this.savedSlots == null || (this.savedSlots != this.owner.snapshots)) {
        if (this.owner.snapshots == null) {
          this.owner.snapshots = new StateSnapshot[outer.model.getCount()][];

          if (outer.hasTable) {
            final HashMap src = outer.transTable.entries;

            this.owner.savedKeys = new Object[src.size()];
            this.owner.savedValues = new Object[this.owner.savedKeys.length];

            int x = 0;
            for (Object key : src.keySet()) {
              this.owner.savedKeys[x] = key;
              this.owner.savedValues[x] = src.get(key);
              x++;
            }
            outer.hasTable = false;
            src.clear();
          }
        }
        outer.slots = this.owner.snapshots;
      }
    }

    @Override
    public void dispose() {
      final RenderContext outer = this.owner.context.renderContext;
      final TransTable shared = outer.transTable;

      outer.slots = this.savedSlots;
      outer.defaultValue = this.savedVersion;
      shared.firstKey = this.savedColumnKey;
      shared.secondKey = this.savedRowKey;
      shared.trackFirst = this.savedPrimary != null;
      shared.trackSecond = this.savedSecondary != null;
      shared.firstCache = this.savedPrimary;
      shared.secondCache = this.savedSecondary;

      // Flushing happens only at depth below 1. Each non-null row snapshot saves into the matching
      // chunk entry of its model item, and the table is then refilled from the saved copy or left
      // empty.
      if (this.owner.depthCounter < 1) {

        for (int s = 0; s < this.owner.snapshots.length; s++) {
          if (this.owner.snapshots[s] != null) {
            final Chunk outerSlots = outer.model.get(s).getData().chunk;
            final StateSnapshot[] rows = this.owner.snapshots[s];
            for (int r1 = 0; r1 < rows.length; r1++) {
              if (rows[r1] != null) {

                rows[r1].saveTo(outerSlots.get(r1));
              }
            }
          }
        }

        if (outer.hasTable || this.owner.savedKeys != null) {
          outer.transTable.entries.clear();
          if (this.owner.savedKeys == null) {
            outer.hasTable = false;
          } else {
            outer.hasTable = true;
            final Object[] key = this.owner.savedKeys;
            final Object[] value = this.owner.savedValues;
            final HashMap dest = outer.transTable.entries;
            for (int z = 0; z < key.length; z++) {
              dest.put(key[z], value[z]);
            }
          }
        }
      }
    }
  }
}
