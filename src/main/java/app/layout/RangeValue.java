/*
 * Represents a cell-range operand in a formula tree. It combines a Reference, a per-node ArgCache
 * and a flag byte, and turns them into values or cursors depending on the caller. evaluate and
 * resolve produce one Operand, either by implicit intersection with the evaluating position
 * (resolveTarget) or by a direct read (resolveWindow), and store it in resultCache.value so later
 * calls reuse it. compile and adjustForOutput build Grid cursors, splitting a multi-sheet
 * reference into one cursor per sheet via adjustSingle or adjustRepeated. Every lookup first maps
 * the optional external sheet to a TreeNode2 whose index picks a book and whose row and column
 * give the first and last sheet; isEmptyRange turns unreachable sheets into REF. updateBounds
 * moves the reference with the evaluating position and clears the cached value when the cell read
 * could change.
 */
package app.layout;

/**
 * Node with type code 11. The flag byte also supplies the mode that getMode returns, and both
 * constructors store the low byte of the given flags without checking it.
 */
class RangeValue extends BaseNode2 {
    /**
     * Reference this node reads. updateBounds swaps in a shifted reference; the other methods only
     * read it or derive new references from it.
     */
    private Reference bounds;
    /**
     * Holds the last resolved Operand (value) and a compiled cursor (accessor). It stays null
     * until a call needs it, and setCache can replace it with an object passed in.
     */
    private ArgCache resultCache; // cached referenced arg
    /**
     * Only the low byte matters and it is masked with 0xFF before testing. Mode 0x60 makes
     * evaluate and resolve read the reference's top-left cell directly instead of intersecting
     * with the evaluating position.
     */
    private byte flags; // bit 0: see hasFlag1, bits 5-6: mode (see getMode)

    /**
     * Same effect as the private constructor below, with the arguments in the other order.
     */
    public RangeValue(int op, Reference ref) {
        this.bounds = ref;
        this.flags = (byte) op;
    }

    private RangeValue(Reference ref, int flags) {
        this.bounds = ref;
        this.flags = (byte) flags;
    }

    /**
     * True when the external sheet span can't be reached (see isEmptyRange). A reference whose
     * external sheet resolves to null is never blocked.
     */
    boolean isBlocked(EvalContext ctx) {
        TreeNode2 pos = this.bounds.resolveValidExternal(ctx);
        return isEmptyRange(pos, ctx);
    }

    /**
     * Type code 11; compile uses the same code for the constant cursor it builds from a single
     * cell.
     */
    @Override
    public int getType() {
        return 11;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean evaluate(EvalContext ctx, boolean onlyCacheCheck) {
        // A cache-only probe reports success without touching the cache or the reference.
        if (onlyCacheCheck) return true;
        ArgCache cacheRef = this.resultCache;
        // The first call allocates the cache. Later calls reuse a stored value and evaluate it
        // instead of looking the cell up again.
        if (cacheRef == null) {
            this.resultCache = new ArgCache();
        } else {
            Operand cached = cacheRef.value;
            if (cached != null) {
                return cached.evaluate(ctx, onlyCacheCheck);
            }
        }
        TreeNode2 pos = this.bounds.resolveValidExternal(ctx);
        Operand result;
        // The row and column of pos are the first and last sheet. A reference that spans several
        // sheets has no single value here, so it becomes REF.
        if (pos != null && pos.row != pos.column) {
            result = ErrorValue.REF;
        } else {
            // Mode bits 0x60 (see setDirtyBits) select a direct read of the top-left cell.
            // Otherwise the cell is chosen by intersecting the range with ctx.row and ctx.column,
            // which yields VALUE when the position lies outside the range.
            int ctxMode = this.flags & 0xFF & 0x60;
            if (ctxMode == 0x60) {
                result = resolveWindow(ctx, pos, this.bounds.getRow(), this.bounds.getColumn(), true, false);
            } else {
                result = resolveTarget(ctx, pos, ctx.row, ctx.column, false, false);
            }
        }
        // The value is cached even when it is a REF or VALUE error, so later evaluate and resolve
        // calls return it until updateBounds drops it.
        this.resultCache.value = result;
        return result.evaluate(ctx, onlyCacheCheck);
    }

    @Override
    public Grid compile(EvalContext ctx, int kind) {
        // In array mode with kind 0x60, the node itself is wrapped as a constant without resolving
        // the reference. sizeOf reports a fixed size for the same case.
        if (ctx.arrayMode && kind == 0x60) {
            return new ConstantCursor(this);
        }

        // Return cached accessor if valid
        if (kind != 0x20 && this.resultCache != null) {
            Accessor acc = this.resultCache.accessor;
            if (acc != null) {
                Grid cached = acc.withContext(ctx);
                if (cached != null) {
                    // Re-register tile listener for the cached cursor
                    if (!cached.isLinear() && ctx.renderContext.compact && ctx.evalMode == 1) {
                        TreeNode2 pos = this.bounds.resolveValidExternal(ctx);
                        if (pos == null) {
                            ctx.cells.getUpdater().addTileListener(
                                    ctx.sheetIndex, ctx.currentIndex,
                                    this.bounds.getRow(), this.bounds.getColumn(),
                                    this.bounds.getLastRow(), this.bounds.getLastColumn());
                        } else if (ctx.renderContext.isLastOrForced(pos.index & 0xFFFF)) {
                            ctx.cells.getUpdater().addTileListener(
                                    ctx.sheetIndex, pos.row & 0xFFFF,
                                    this.bounds.getRow(), this.bounds.getColumn(),
                                    this.bounds.getLastRow(), this.bounds.getLastColumn());
                        }
                    }
                    // A flipped cursor only has its flag cleared and is reused. Any other cursor
                    // is replaced by what withFormat returns. In both cases the cursor is bound to
                    // ctx before it is returned.
                    if (cached.isFlipped()) {
                        cached.setFlag(false);
                    } else {
                        cached = cached.withFormat(ctx);
                    }
                    cached.bind(ctx);
                    return cached;
                }
            }
        }

        TreeNode2 pos = this.bounds.resolveValidExternal(ctx);

        // Early exit if range is entirely blocked
        TreeNode2 endpoint = pos;
        // The REF value and its constant cursor both go into the cache. Later evaluate and resolve
        // calls therefore see REF, and compile can reuse the stored cursor.
        if (isEmptyRange(endpoint, ctx)) {
            if (this.resultCache == null) {
                this.resultCache = new ArgCache();
            }
            this.resultCache.value = ErrorValue.REF;
            ConstantCursor errorCursor = new ConstantCursor(this.resultCache.value);
            this.resultCache.accessor = errorCursor;
            return errorCursor;
        }

        if (kind == 0x20) {
            // Return an iterator over the referenced area
            Reference currentRef;
            // resolveValidExternal may return a different sheet node than the one stored in
            // bounds. In that case the iterator gets a reference that carries the resolved node.
            if (endpoint != this.bounds.getExternalSheet()) {
                currentRef = this.bounds.withExternalSheet(endpoint);
            } else {
                currentRef = this.bounds;
            }
            TileIterator tileIter = new TileIterator(currentRef);
            return tileIter;
        }

        Grid result;
        // isSingleCell decides between a cursor over cells and a constant cursor that holds one
        // resolved value.
        if (!this.bounds.isSingleCell()) {
            // Multi-cell range: register tile listener
            if (ctx.renderContext.compact && ctx.evalMode == 1) {
                if (pos == null) {
                    ctx.cells.getUpdater().addTileListener(
                            ctx.sheetIndex, ctx.currentIndex,
                            this.bounds.getRow(), this.bounds.getColumn(),
                            this.bounds.getLastRow(), this.bounds.getLastColumn());
                } else if (ctx.renderContext.isLastOrForced(pos.index & 0xFFFF)) {
                    ctx.cells.getUpdater().addTileListener(
                            ctx.sheetIndex, pos.row & 0xFFFF,
                            this.bounds.getRow(), this.bounds.getColumn(),
                            this.bounds.getLastRow(), this.bounds.getLastColumn());
                }
            }

            // stateFlags is saved before adjustSingle clears bits in it and restored after
            // recording. adjustSingle only touches these bits while recording, which is also the
            // only time the restore runs.
            int savedState = ctx.stateFlags;
            if (ctx.recording) ctx.flushPending();

            // With no external sheet, ctx.defaultRef supplies the book index and the sheet span.
            TreeNode2 end = (pos != null) ? pos : ctx.defaultRef;
            if (end.row == end.column) {
                // Single entry: one cursor
                result = adjustSingle(ctx, end.index & 0xFFFF, end.row & 0xFFFF);
            } else {
                // Several entries: one cursor each
                int colCount = (end.column & 0xFFFF) - (end.row & 0xFFFF) + 1;
                // Example: a pos spanning sheets 2 to 4 gives colCount 3 and cursors for sheets 2,
                // 3 and 4, all over the same rows and columns. TileArrayImage gets the range's row
                // and column counts, not the sheet count.
                Grid[] colCursors = new Grid[colCount];
                for (int i = 0; i < colCount; i++) {
                    colCursors[i] = adjustSingle(ctx, end.index & 0xFFFF, (end.row & 0xFFFF) + i);
                }
                result = new TileArrayImage(colCursors, this.bounds.getRowCount(), this.bounds.getColumnCount());
            }

            // Recording stores the built cursor through record, but only if a cache already
            // exists; this path never creates one.
            if (ctx.recording) {
                if (this.resultCache != null) {
                    this.resultCache.record(result, ctx);
                }
                ctx.restoreState(savedState);
            }
        } else {
            // Single-cell range: resolve the referenced cell and wrap its value
            Sheet resolveSheet = ctx.sheet;
            // The single-cell path announces its one cell with emitRoot instead of a tile
            // listener.
            if (ctx.renderContext.compact && ctx.evalMode == 1) {
                if (pos == null) {
                    ctx.renderContext.emitRoot(ctx, ctx.currentIndex, this.bounds.getRow(), this.bounds.getColumn());
                } else if (ctx.renderContext.isLastOrForced(pos.index & 0xFFFF)) {
                    ctx.renderContext.emitRoot(ctx, pos.row & 0xFFFF, this.bounds.getRow(), this.bounds.getColumn());
                }
            }

            // While recording, a relative row clears flag 1 and a relative column clears flag 2 of
            // stateFlags. When stateFlags is already 0 there is nothing to clear.
            if (ctx.recording && ctx.stateFlags != 0) {
                if (this.bounds.isRowRelative()) {
                    ctx.stateFlags &= ~1;
                }
                if (this.bounds.isColumnRelative()) {
                    ctx.stateFlags &= ~2;
                }
            }

            // A cached value short-circuits to that operand's own compile, so the cell isn't read
            // again. The flag clearing above has already taken place by this point.
            if (this.resultCache != null) {
                Operand cachedValue = this.resultCache.value;
                if (cachedValue != null) {
                    return cachedValue.compile(ctx, kind);
                }
            }

            Operand resolved;
            // There are three sources. The current sheet is used when there is no external sheet
            // or it is the default node. resolveReference handles books that isLastOrForced
            // rejects. Otherwise the model sheet at the span's first index is used.
            if (pos == null || pos == ctx.defaultRef) {
                resolved = ArgumentHelper.evaluateCell(ctx.sheet.getCells(),
                        this.bounds.getRow(), this.bounds.getColumn(), true, ctx);
            } else if (!ctx.renderContext.isLastOrForced(pos.index & 0xFFFF)) {
                resolved = ArgumentHelper.resolveReference(ctx, pos.index & 0xFFFF, pos.row & 0xFFFF,
                        this.bounds.getRow(), this.bounds.getColumn(), true);
            } else {
                resolveSheet = ctx.renderContext.model.get(pos.row & 0xFFFF);
                resolved = ArgumentHelper.evaluateCell(resolveSheet.getCells(),
                        this.bounds.getRow(), this.bounds.getColumn(), true, ctx);
            }

            if (this.resultCache == null) {
                this.resultCache = new ArgCache();
            }
            this.resultCache.value = resolved;
            // The value is cached, so evaluate, resolve and later compile calls reuse it instead
            // of reading the cell again.
            result = new ConstantCursor(resolved, 11);
        }

        return result;
    }

    /**
     * Produces the single value for this range, reusing resultCache.value when present. Unlike
     * evaluate, a cache hit still announces the cell through emitRoot, and the lookups below pass
     * true so that they announce it too.
     */
    @Override
    public Operand resolve(EvalContext ctx) {
        Operand result;
        if (this.resultCache == null) {
            this.resultCache = new ArgCache();
        } else if (this.resultCache.value != null) {
            if (ctx.renderContext.compact && ctx.evalMode == 1) {
                TreeNode2 pos = this.bounds.resolveValidExternal(ctx);
                if (pos == null) {
                    ctx.renderContext.emitRoot(ctx, ctx.currentIndex, this.bounds.getRow(), this.bounds.getColumn());
                } else if (ctx.renderContext.isLastOrForced(pos.index & 0xFFFF)) {
                    ctx.renderContext.emitRoot(ctx, pos.row & 0xFFFF, this.bounds.getRow(), this.bounds.getColumn());
                }
            }
            return resultCache.value.resolve(ctx);
        }
        TreeNode2 pos = this.bounds.resolveValidExternal(ctx);
        // A multi-sheet span has no single cell, so it becomes REF, as in evaluate.
        if (pos != null && pos.row != pos.column) {
            result = ErrorValue.REF;
        } else {
            int contextFlag = this.flags & 0xFF & 0x60;
            // skipCache, mode 0x60 and evalMode 8 all read the top-left cell directly. evalMode 9
            // does the same and also marks ctx.current dirty when the result reports isClosed,
            // unless flag bit 0 is set.
            if (ctx.skipCache || contextFlag == 0x60 || ctx.evalMode == 8) {
                result = resolveWindow(ctx, pos, this.bounds.getRow(), this.bounds.getColumn(), false, true);
            } else if (ctx.evalMode == 9) {
                result = resolveWindow(ctx, pos, this.bounds.getRow(), this.bounds.getColumn(), false, true);
                if (result.isClosed() && !hasFlag1()) {
                    ((FileEntry) ctx.current).dirty = true;
                }
            } else {
                // Default path: implicit intersection with ctx.row and ctx.column. fromCache true
                // lets resolveTarget evaluate a pending array block instead of returning a
                // RefToken.
                result = resolveTarget(ctx, pos, ctx.row, ctx.column, true, true);
            }
        }
        // Results aren't cached while a transaction table is present or the render context is
        // suspended, so each such call looks the cell up again.
        if (!ctx.renderContext.hasTable && !ctx.renderContext.suspended) {
            this.resultCache.value = result;
        }
        return result;
    }

    /**
     * A null resolution becomes 0.0 only when hasFlag4(mode) is set; otherwise null is returned.
     */
    @Override
    public NumberValue2 toNumber(EvalContext ctx, int mode) {
        Operand result = resolve(ctx);
        NumberValue2 nv;
        if (result == null) {
            if (ArgumentHelper.hasFlag4(mode)) {
                nv = new NumberValue2(0.0);
            } else {
                nv = null;
            }
        } else {
            nv = result.toNumber(ctx, mode);
        }
        return nv;
    }

    /**
     * A null resolution yields a new EmptyValue rather than null.
     */
    @Override
    public EmptyValue asString(EvalContext ctx) {
        Operand result = resolve(ctx);
        EmptyValue ev;
        if (result == null) {
            ev = new EmptyValue("");
        } else {
            ev = result.asString(ctx);
        }
        return ev;
    }

    // Both row and column relative → 0; otherwise, when wrapping or single cell:
    //   only row relative → 2, only column relative → 1, neither → 3 (else 0).
    @Override
    public int getDirection(EvalContext ctx, boolean wrapSingleCell) {
        int result;
        // Example: a fully relative reference gives 0 whatever wrapSingleCell says. A fully
        // absolute two-by-two range gives 3 only when wrapSingleCell is true.
        if (this.bounds.isRowRelative()) {
            if (this.bounds.isColumnRelative()) {
                result = 0;
            } else {
                result = (wrapSingleCell || this.bounds.isSingleCell()) ? 2 : 0;
            }
        } else {
            if (this.bounds.isColumnRelative()) {
                result = (wrapSingleCell || this.bounds.isSingleCell()) ? 1 : 0;
            } else {
                result = (wrapSingleCell || this.bounds.isSingleCell()) ? 3 : 0;
            }
        }
        return result;
    }

    /**
     * sizes[0] is both input and output: on entry it holds the wanted row offset, where a negative
     * value counts from the end; on exit it holds the range's row count. For rows 5 to 9 the count
     * is 5: a request of 2 gives row 7, -2 gives 5 + 3 = row 8, and both -6 and 5 give NA. A
     * single-row range ignores the request and returns itself. The slice keeps the column span and
     * sets flag bit 0.
     */
    @Override
    public Operand sliceRow(int[] sizes, EvalContext ctx) {
        int splitIndex;
        Operand result;
        if (this.bounds.isSingleRow()) {
            sizes[0] = 1;
            result = this;
        } else {
            int requestedSize = sizes[0];
            sizes[0] = this.bounds.getRowCount();
            if (requestedSize < 0) {
                int offset = requestedSize + sizes[0];
                if (offset < 0) {
                    result = ErrorValue.NA;
                    return result;
                } else {
                    splitIndex = offset + this.bounds.getRow();
                }
            } else {
                splitIndex = requestedSize + this.bounds.getRow();
                if (splitIndex > this.bounds.getLastRow()) {
                    result = ErrorValue.NA;
                    return result;
                }
            }
            Reference newRef = this.bounds.withArea(
                    splitIndex, this.bounds.getColumn(), splitIndex, this.bounds.getLastColumn());
            result = new RangeValue(newRef, 1 | (this.flags & 0xFF));
        }
        return result;
    }

    // Mirror of sliceRow along the column axis; the row range stays.
    @Override
    public Operand sliceColumn(int[] sizes, EvalContext ctx) {
        int splitIndex;
        Operand result;
        // A single-column range ignores the requested offset and returns itself. Example: for
        // columns 3 to 4, a request of -1 gives 3 + 1 = column 4, and 2 gives 5, which is past the
        // end, so NA.
        if (this.bounds.isSingleColumn()) {
            sizes[0] = 1;
            result = this;
        } else {
            int requestedSize = sizes[0];
            sizes[0] = this.bounds.getColumnCount();
            if (requestedSize < 0) {
                int offset = requestedSize + sizes[0];
                if (offset < 0) {
                    result = ErrorValue.NA;
                    return result;
                } else {
                    splitIndex = offset + this.bounds.getColumn();
                }
            } else {
                splitIndex = requestedSize + this.bounds.getColumn();
                if (splitIndex > this.bounds.getLastColumn()) {
                    result = ErrorValue.NA;
                    return result;
                }
            }
            Reference newRef = this.bounds.withArea(
                    this.bounds.getRow(), splitIndex, this.bounds.getLastRow(), splitIndex);
            result = new RangeValue(newRef, 1 | (this.flags & 0xFF));
        }
        return result;
    }

    /**
     * Counts as fixed when the range is one column wide; its height doesn't matter.
     */
    @Override
    public boolean isFixed(EvalContext ctx) {
        return this.bounds.isSingleColumn();
    }

    @Override
    public boolean isSimple() {
        return true;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    /**
     * Locked only when the reference is a single cell.
     */
    @Override
    public boolean isLocked(EvalContext context) {
        return bounds.isSingleCell();
    }

    /**
     * Folds to REF when the sheet span can't be reached; otherwise the node stays as it is.
     */
    @Override
    public Operand simplify(EvalContext ctx) {
        return this.isBlocked(ctx) ? ErrorValue.REF : this;
    }

    /**
     * The copy starts with no cache and keeps all flag bits.
     */
    @Override
    public Operand copy() {
        return new RangeValue(this.bounds.copy(), this.flags & 0xFF);
    }

    /**
     * Replaces the cache object without clearing it, so later reads and writes go to the object
     * passed in.
     */
    @Override
    public void setCache(ArgCache cache) {
        this.resultCache = cache;
    }

    /** Set on a range that is a function's result (ArrayReference): it stands for itself and is not looked up again. */
    private boolean resolvedResult;

    void setResolved(boolean resolved) {
        this.resolvedResult = resolved;
    }

    boolean isResolved() {
        return this.resolvedResult;
    }

    @Override
    public Object getCondition() {
        return this.bounds;
    }

    @Override
    public ArgCache getCache() {
        return this.resultCache;
    }

    public Reference getBounds() {
        return this.bounds;
    }

    /**
     * Creates a cache only if none exists. force has no effect and an existing cache is left as it
     * is.
     */
    @Override
    public void enableCache(boolean force) {
        if (this.resultCache == null) {
            this.resultCache = new ArgCache();
        }
    }

    /**
     * Empties the cache in place but keeps the object, so resultCache stays non-null; deep has no
     * effect.
     */
    @Override
    public void releaseCache(boolean deep) {
        ArgCache cacheRef = this.resultCache;
        if (cacheRef != null) {
            cacheRef.clear();
        }
    }

    /**
     * Relative references give 4, and absolute ones without an external sheet give 2. With an
     * external sheet the result is 4 if the sheet doesn't resolve, 0 for a single cell or ptgClass
     * 0x60, and 2 otherwise.
     */
    @Override
    public int classify(EvalContext ctx, int ptgClass) {
        int result;
        if (this.bounds.isRelative()) {
            result = 4;
        } else if (this.bounds.getExternalSheet() == null) {
            result = 2;
        } else {
            TreeNode2 pos = this.bounds.resolveValidExternal(ctx);
            if (pos == null) {
                result = 4;
            } else if (ptgClass == 0x60 || this.bounds.isSingleCell()) {
                result = 0;
            } else {
                result = 2;
            }
        }
        return result;
    }

    /**
     * Reports true whenever the reference covers a single row.
     */
    @Override
    public boolean isBeyondEnd(EvalContext ctx) {
        return this.bounds.isSingleRow();
    }

    /**
     * Resolves the value and asks it for its range bounds; a null resolution gives FALSE_INSTANCE.
     */
    @Override
    public BooleanValue getRangeBounds(EvalContext ctx) {
        Operand resolved = this.resolve(ctx);
        BooleanValue result;
        if (resolved == null) {
            result = BooleanValue.FALSE_INSTANCE;
        } else {
            result = resolved.getRangeBounds(ctx);
        }
        return result;
    }

    /**
     * Bit 0 is set on the narrowed ranges built by sliceRow, sliceColumn and a forgiving
     * intersect. When it is set, resolve's evalMode 9 path doesn't mark the entry dirty.
     */
    boolean hasFlag1() {
        return (this.flags & 0xFF & 1) != 0;
    }

    /**
     * Touches only bit 0; masking with 0xFE keeps the mode bits.
     */
    void setFlag1(boolean enable) {
        this.flags = (byte) (enable ? (this.flags | 1) : (this.flags & 0xFE));
    }

    /**
     * Builds a cursor of criteria results for operator. An unreachable span gives one constant,
     * matchesBlank applied to REF, sized like the range. A single cell gives a constant cursor. A
     * multi-cell range gives per-sheet cursors from adjustRepeated, combined in a
     * CompositeSegment.
     */
    public Grid adjustForOutput(EvalContext ctx, CriteriaCondition operator, int mode) {
        TreeNode2 pos = this.bounds.resolveValidExternal(ctx);
        Grid result;
        if (isEmptyRange(pos, ctx)) {
            if (this.resultCache == null) {
                this.resultCache = new ArgCache();
            }
            // The cache is set to REF here as well, so a later resolve returns REF without
            // checking the sheets again.
            this.resultCache.value = ErrorValue.REF;
            BooleanValue matchResult = BooleanValue.valueOf(operator.matchesBlank(this.resultCache.value));
            return new ConstNode(matchResult, 13, this.bounds.getRowCount(), this.bounds.getColumnCount());
        } else if (this.bounds.isSingleCell()) {
            // Single cell range: use the cached value when present;
            // otherwise evaluate the cell.
            if (ctx.renderContext.compact && ctx.evalMode == 1) {
                if (pos == null) {
                    ctx.renderContext.emitRoot(ctx, ctx.currentIndex, this.bounds.getRow(), this.bounds.getColumn());
                } else if (ctx.renderContext.isLastOrForced(pos.index & 0xFFFF)) {
                    ctx.renderContext.emitRoot(ctx, pos.row & 0xFFFF, this.bounds.getRow(), this.bounds.getColumn());
                }
            }
            // Same stateFlags clearing as compile's single-cell path. This method never saves or
            // restores stateFlags.
            if (ctx.recording && ctx.stateFlags != 0) {
                if (this.bounds.isRowRelative()) {
                    ctx.stateFlags &= ~1;
                }
                if (this.bounds.isColumnRelative()) {
                    ctx.stateFlags &= ~2;
                }
            }
            Operand referencedValue;
            // A cached value is resolved again. Otherwise the cell is read from one of the same
            // three sources as in compile, and the result is cached.
            if (this.resultCache != null && this.resultCache.value != null) {
                referencedValue = this.resultCache.value.resolve(ctx);
            } else {
                Sheet referencedSheet = ctx.sheet;
                if (pos == null || pos == ctx.defaultRef) {
                    referencedValue = ArgumentHelper.evaluateCell(referencedSheet.getCells(), this.bounds.getRow(), this.bounds.getColumn(), true, ctx);
                } else if (!ctx.renderContext.isLastOrForced(pos.index & 0xFFFF)) {
                    referencedValue = ArgumentHelper.resolveReference(ctx, pos.index & 0xFFFF, pos.row & 0xFFFF, this.bounds.getRow(), this.bounds.getColumn(), true);
                } else {
                    referencedSheet = ctx.renderContext.model.get(pos.row & 0xFFFF);
                    referencedValue = ArgumentHelper.evaluateCell(referencedSheet.getCells(), this.bounds.getRow(), this.bounds.getColumn(), true, ctx);
                }
                if (this.resultCache == null) {
                    this.resultCache = new ArgCache();
                }
                this.resultCache.value = referencedValue;
            }
            // The value is resolved once more, so the mode checks below compare what resolve
            // returns.
            Operand inverted = referencedValue.resolve(ctx);

            // Mode 0x18 keeps the value only if its type equals operator.getKind() and it matches.
            // 0x20 keeps it when rankOf is at least 0, and 0x40 when rankOf is at most 0. A
            // rejected value is replaced by operator.getValueOrBlank(), and any other mode gives
            // the boolean match result. The bits are tested in that order, so 0x18 takes
            // precedence over 0x20 and 0x40.
            if ((mode & 0x18) != 0) {
                if (inverted.getType() != operator.getKind() || !operator.matchesBlank(inverted)) {
                    inverted = operator.getValueOrBlank();
                }
                result = new ConstantCursor(inverted);
            } else if ((mode & 0x20) != 0) {
                if (inverted.getType() != operator.getKind() || operator.rankOf(inverted) < 0) {
                    inverted = operator.getValueOrBlank();
                }
                result = new ConstantCursor(inverted);
            } else if ((mode & 0x40) != 0) {
                if (inverted.getType() != operator.getKind() || operator.rankOf(inverted) > 0) {
                    inverted = operator.getValueOrBlank();
                }
                result = new ConstantCursor(inverted);
            } else {
                BooleanValue matchResult = BooleanValue.valueOf(operator.matchesBlank(inverted));
                result = new ConstantCursor(matchResult);
            }
        } else {
            // multi-cell range: register the tile listener and flush
            // pending state before building the cursor.
            if (ctx.renderContext.compact && ctx.evalMode == 1) {
                // Unlike compile, a null pos and an accepted book share one call. The sheet index
                // argument is ctx.currentIndex or the first sheet of the span.
                if (pos == null || ctx.renderContext.isLastOrForced(pos.index & 0xFFFF)) {
                    ctx.cells.getUpdater().addTileListener(
                            ctx.sheetIndex, pos == null ? ctx.currentIndex : pos.row & 0xFFFF,
                            this.bounds.getRow(), this.bounds.getColumn(),
                            this.bounds.getLastRow(), this.bounds.getLastColumn());
                }
            }
            // Pending work is flushed before the cursors are built. Flags that adjustRepeated
            // clears stay cleared afterwards.
            if (ctx.recording) {
                ctx.flushPending();
            }
            TreeNode2 end = (pos == null) ? ctx.defaultRef : pos;
            if (end.row == end.column) {
                // One sheet: the cursor from adjustRepeated becomes the result directly, even if
                // it is null.
                result = adjustRepeated(ctx, end.index & 0xFFFF, end.row & 0xFFFF, operator, mode);
            } else {
                int colCount = (end.column & 0xFFFF) - (end.row & 0xFFFF) + 1;
                Grid[] cols = new Grid[colCount];
                for (int i = 0; i < colCount; i++) {
                    Grid col = adjustRepeated(ctx, end.index & 0xFFFF, (end.row & 0xFFFF) + i, operator, mode);
                    // Any sheet that yields null aborts the whole build with null, and the columns
                    // already built are discarded.
                    if (col == null) {
                        result = null;
                        return result;
                    }
                    cols[i] = col;
                }
                Operand defaultVal;
                // The CompositeSegment's default is operator.getValueOrBlank() unless
                // hasNoWrapFlags(mode) holds, in which case FALSE is used.
                if (!FloatPlacement.hasNoWrapFlags(mode)) {
                    defaultVal = operator.getValueOrBlank();
                } else {
                    defaultVal = BooleanValue.FALSE_INSTANCE;
                }
                result = new CompositeSegment(cols, defaultVal, 13);
            }
        }
        return result;
    }

    /**
     * Builds the cursor for one sheet from the reference's CellRange. sheetIndex receives the book
     * index from pos.index, and offset receives a sheet index from the span. While recording,
     * edges that follow the evaluating position are widened by how far ctx.origin extends past
     * ctx.row or ctx.column, and a stateFlags bit is cleared for each axis as described below.
     */
    private Grid adjustSingle(EvalContext ctx, int sheetIndex, int offset) {
        CellRange range = this.bounds.toCellRange();
        // Single-row range: the row is never widened, and a relative row clears flag 1. Columns
        // are adjusted as in the general case.
        if (this.bounds.getRowCount() == 1) {
            if (ctx.recording) {
                if (this.bounds.isRowRelative()) {
                    ctx.stateFlags &= ~1;
                }
                // A relative first column moves by origin.firstColumn - ctx.column, and a relative
                // last column by origin.lastColumn - ctx.column. Flag 2 is cleared only when
                // exactly one of the two edges is absolute; both relative or both absolute leave
                // it set.
                if (this.bounds.isColumnAbsolute()) {
                    if (!this.bounds.isLastColumnAbsolute()) {
                        ctx.stateFlags &= ~2;
                        // Example: with ctx.column 4 and origin columns 4 to 7, a relative last
                        // column 6 becomes 6 + 7 - 4 = 9.
                        range.lastColumn += ctx.origin.lastColumn - ctx.column;
                    }
                } else {
                    range.firstColumn += ctx.origin.firstColumn - ctx.column;
                    if (!this.bounds.isLastColumnAbsolute()) {
                        range.lastColumn += ctx.origin.lastColumn - ctx.column;
                    } else {
                        ctx.stateFlags &= ~2;
                    }
                }
            }
        } else if (this.bounds.getColumnCount() == 1) {
            if (ctx.recording) {
                if (this.bounds.isColumnRelative()) {
                    ctx.stateFlags &= ~2;
                }
                // Flag 1 is cleared only when exactly one row edge is absolute. Row edges are
                // recomputed from the bounds instead of being adjusted in place.
                if (this.bounds.isRowAbsolute()) {
                    if (!this.bounds.isLastRowAbsolute()) {
                        ctx.stateFlags &= ~1;
                        range.lastRow = this.bounds.getLastRow() + ctx.origin.lastRow - ctx.row;
                    }
                } else {
                    // Example: with ctx.row 10, origin rows 10 to 14 and relative rows 3 to 5,
                    // firstRow is 3 + 10 - 10 = 3 and lastRow is 5 + 14 - 10 = 9.
                    range.firstRow = this.bounds.getRow() + ctx.origin.firstRow - ctx.row;
                    if (this.bounds.isLastRowAbsolute()) {
                        ctx.stateFlags &= ~1;
                    } else {
                        range.lastRow = this.bounds.getLastRow() + ctx.origin.lastRow - ctx.row;
                    }
                }
            }
        } else {
            // General case: rows and then columns are adjusted by the same rules, so each flag is
            // cleared only when its axis mixes an absolute and a relative edge.
            if (ctx.recording) {
                if (this.bounds.isRowAbsolute()) {
                    if (!this.bounds.isLastRowAbsolute()) {
                        ctx.stateFlags &= ~1;
                        range.lastRow = this.bounds.getLastRow() + ctx.origin.lastRow - ctx.row;
                    }
                } else {
                    range.firstRow = this.bounds.getRow() + ctx.origin.firstRow - ctx.row;
                    if (this.bounds.isLastRowAbsolute()) {
                        ctx.stateFlags &= ~1;
                    } else {
                        range.lastRow = this.bounds.getLastRow() + ctx.origin.lastRow - ctx.row;
                    }
                }
                if (this.bounds.isColumnAbsolute()) {
                    if (!this.bounds.isLastColumnAbsolute()) {
                        ctx.stateFlags &= ~2;
                        range.lastColumn += ctx.origin.lastColumn - ctx.column;
                    }
                } else {
                    range.firstColumn += ctx.origin.firstColumn - ctx.column;
                    if (!this.bounds.isLastColumnAbsolute()) {
                        range.lastColumn += ctx.origin.lastColumn - ctx.column;
                    } else {
                        ctx.stateFlags &= ~2;
                    }
                }
            }
        }

        // FragmentFactory.acquire receives the adjusted range together with the unadjusted bounds.
        Grid result = FragmentFactory.acquire(ctx, sheetIndex, offset, range, this.bounds, false);
        return result;
    }

    /**
     * Applies exactly the range adjustment of adjustSingle, then hands the result to
     * FloatPlacement.placeFloat with operator and mode. The two copies of the adjustment must be
     * changed together.
     */
    private Grid adjustRepeated(EvalContext ctx, int sheetIndex, int offset, CriteriaCondition operator, int mode) {
        Grid result;
        CellRange range = this.bounds.toCellRange();

        if (this.bounds.getRowCount() == 1) {
            // Row span 1
            if (ctx.recording) {
                if (this.bounds.isRowRelative()) {
                    ctx.stateFlags &= ~1;
                }
                if (this.bounds.isColumnAbsolute()) {
                    if (!this.bounds.isLastColumnAbsolute()) {
                        ctx.stateFlags &= ~2;
                        range.lastColumn += ctx.origin.lastColumn - ctx.column;
                    }
                } else {
                    range.firstColumn += ctx.origin.firstColumn - ctx.column;
                    if (!this.bounds.isLastColumnAbsolute()) {
                        range.lastColumn += ctx.origin.lastColumn - ctx.column;
                    } else {
                        ctx.stateFlags &= ~2;
                    }
                }
            }
        } else if (this.bounds.getColumnCount() == 1) {
            // Column span 1
            if (ctx.recording) {
                if (this.bounds.isColumnRelative()) {
                    ctx.stateFlags &= ~2;
                }
                if (this.bounds.isRowAbsolute()) {
                    if (!this.bounds.isLastRowAbsolute()) {
                        ctx.stateFlags &= ~1;
                        range.lastRow = this.bounds.getLastRow() + ctx.origin.lastRow - ctx.row;
                    }
                } else {
                    range.firstRow = this.bounds.getRow() + ctx.origin.firstRow - ctx.row;
                    if (this.bounds.isLastRowAbsolute()) {
                        ctx.stateFlags &= ~1;
                    } else {
                        range.lastRow = this.bounds.getLastRow() + ctx.origin.lastRow - ctx.row;
                    }
                }
            }
        } else {
            // Multi-row multi-column: full 2D range adjustment
            if (ctx.recording) {
                if (this.bounds.isRowAbsolute()) {
                    if (!this.bounds.isLastRowAbsolute()) {
                        ctx.stateFlags &= ~1;
                        range.lastRow = this.bounds.getLastRow() + ctx.origin.lastRow - ctx.row;
                    }
                } else {
                    range.firstRow = this.bounds.getRow() + ctx.origin.firstRow - ctx.row;
                    if (this.bounds.isLastRowAbsolute()) {
                        ctx.stateFlags &= ~1;
                    } else {
                        range.lastRow = this.bounds.getLastRow() + ctx.origin.lastRow - ctx.row;
                    }
                }
                if (this.bounds.isColumnAbsolute()) {
                    if (!this.bounds.isLastColumnAbsolute()) {
                        ctx.stateFlags &= ~2;
                        range.lastColumn += ctx.origin.lastColumn - ctx.column;
                    }
                } else {
                    range.firstColumn += ctx.origin.firstColumn - ctx.column;
                    if (!this.bounds.isLastColumnAbsolute()) {
                        range.lastColumn += ctx.origin.lastColumn - ctx.column;
                    } else {
                        ctx.stateFlags &= ~2;
                    }
                }
            }
        }

        result = FloatPlacement.placeFloat(operator, ctx, sheetIndex, offset, range, this.bounds, mode);
        return result;
    }

    /**
     * Finds the one cell this range yields at row and col by implicit intersection, then reads it.
     * fromCache controls what happens to an array block that isn't ready: false returns a RefToken
     * for a deferred block, and true evaluates the block on a copied context. trackParent only
     * gates emitRoot.
     */
    private Operand resolveTarget(EvalContext ctx, TreeNode2 base, int row, int col,
                          boolean fromCache, boolean trackParent) {
        Operand result;
        int r;
        int c;
        // Each axis wider than one cell must contain the evaluating coordinate, which is then
        // used; a one-cell axis uses the bounds' own coordinate. Example: a one-column range over
        // rows 2 to 9, read at row 5, gives row 5 of that column. A one-row range over columns 2
        // to 4, read at column 9, gives VALUE.
        if (!this.bounds.isSingleRow()) {
            // Multi-row range
            if (!this.bounds.containsRow(row)) {
                result = ErrorValue.VALUE;
                return result;
            }
            if (!this.bounds.isSingleColumn()) {
                if (!this.bounds.containsColumn(col)) {
                    result = ErrorValue.VALUE;
                    return result;
                }
                r = row; c = col;
            } else {
                r = row; c = this.bounds.getColumn();
            }
        } else if (!this.bounds.isSingleColumn()) {
            // Multi-column range: constrain column
            if (!this.bounds.containsColumn(col)) {
                result = ErrorValue.VALUE;
                return result;
            }
            r = this.bounds.getRow(); c = col;
        } else {
            // Single cell: use stored coordinates
            r = this.bounds.getRow(); c = this.bounds.getColumn();
        }

        // No external sheet: the cell is read from the current sheet.
        if (base == null) {
            if (trackParent && ctx.renderContext.compact && ctx.evalMode == 1) {
                ctx.renderContext.emitRoot(ctx, ctx.currentIndex, r, c);
            }
            Sheet target = ctx.sheet;
            // With a transaction table, an entry keyed by sheet index, row and column takes
            // precedence over the stored cell, and recordAt notes that the key was read.
            if (ctx.renderContext.hasTable) {
                long key = Cell.toKey(target.getIndex(), r, c);
                Object cached = ctx.renderContext.transTable.entries.get(key);
                if (cached != null) {
                    ctx.renderContext.recordAt(key);
                    return (Operand) cached;
                }
            }
            // No stored cell means an empty value, not an error.
            CellValue3 lookup = ctx.cells.findValue(r, new CellValue3(c), 4);
            if (lookup == null) {
                result = EmptyValue3.INSTANCE;
                return result;
            }
            int typeCode = lookup.code;
            // Type code 5 holds an ArrayValue2 block, which may need evaluating before its operand
            // is used.
            if (typeCode == 5) {
                ArrayValue2 block = (ArrayValue2) lookup.value;
                EvalFlags opts = ctx.renderContext.options;
                // With options enabled, a read that isn't from the cache returns a RefToken for a
                // deferred block. A read from the cache evaluates the block on a copy of ctx when
                // needsEval says so, or only calls markRemaining when the block needs recalc. In
                // every case the block's operand is returned.
                if (opts.enabled) {
                    Sheet sheetForCheck = ctx.sheet;
                    int checkIdx = sheetForCheck.getIndex();
                    if (!fromCache) {
                        if (block.isDeferred(ctx, checkIdx)) {
                            result = new RefToken(checkIdx, block);
                            return result;
                        }
                    } else if (block.needsEval(ctx, checkIdx)) {
                        block.evaluate(new EvalContext(ctx));
                    } else if (block.needsRecalc()) {
                        ctx.renderContext.markRemaining();
                    }
                    result = block.toOperand();
                    return result;
                }
                // With options disabled, a block in state 0 reads as ZERO and is tracked first if
                // tracing is active. Other states fall through to fromTypeCode.
                if (block.state == 0) {
                    if (opts.trace.active) {
                        ctx.trackBlock(ctx.sheet, block);
                    }
                    result = NumberValue2.ZERO;
                    return result;
                }
            }
            result = ArgumentHelper.fromTypeCode(typeCode, lookup.value);
            return result;
        } else {
            // Books accepted by isLastOrForced are read from the render model. A first-sheet index
            // at or beyond the model's count gives REF; otherwise the same lookup runs on that
            // sheet's cells.
            if (ctx.renderContext.isLastOrForced(base.index & 0xFFFF)) {
                if ((base.row & 0xFFFF) >= ctx.renderContext.model.getCount()) {
                    result = ErrorValue.REF;
                    return result;
                }
                if (trackParent && ctx.renderContext.compact && ctx.evalMode == 1) {
                    ctx.renderContext.emitRoot(ctx, base.row & 0xFFFF, r, c);
                }
                CellFactory target = ctx.renderContext.model.get(base.row & 0xFFFF).getCells();
                if (ctx.renderContext.hasTable) {
                    long key = Cell.toKey(target.sheet.getIndex(), r, c);
                    Object cached = ctx.renderContext.transTable.entries.get(key);
                    if (cached != null) {
                        ctx.renderContext.recordAt(key);
                        result = (Operand) cached;
                        return result;
                    }
                }
                CellValue3 lookup = target.findValue(r, new CellValue3(c), 4);
                if (lookup == null) {
                    result = EmptyValue3.INSTANCE;
                    return result;
                }
                int typeCode = lookup.code;
                if (typeCode == 5) {
                    ArrayValue2 block = (ArrayValue2) lookup.value;
                    EvalFlags opts = ctx.renderContext.options;
                    if (opts.enabled) {
                        int checkIdx = target.sheet.getIndex();
                        if (!fromCache) {
                            if (block.isDeferred(ctx, checkIdx)) {
                                result = new RefToken(checkIdx, block);
                                return result;
                            }
                        } else if (block.needsEval(ctx, checkIdx)) {
                            // The block is evaluated on a copy of ctx that is switched to the
                            // target sheet when it differs, so the caller's ctx keeps its sheet.
                            EvalContext blockCtx = new EvalContext(ctx);
                            Sheet sheetForCheck = blockCtx.sheet;
                            if (sheetForCheck != target.sheet) {
                                blockCtx.switchSheet(target.sheet);
                            }
                            block.evaluate(blockCtx);
                        } else if (block.needsRecalc()) {
                            ctx.renderContext.markRemaining();
                        }
                        result = block.toOperand();
                        return result;
                    }
                    if (block.state == 0) {
                        if (opts.trace.active) {
                            ctx.trackBlock(target.sheet, block);
                        }
                        result = NumberValue2.ZERO;
                        return result;
                    }
                }
                result = ArgumentHelper.fromTypeCode(typeCode, lookup.value);
                return result;
            } else {
                // Other books go through resolveReference with the book index, the first sheet
                // index and the chosen cell.
                result = ArgumentHelper.resolveReference(ctx, base.index & 0xFFFF,
                        base.row & 0xFFFF, r, c, true);
                return result;
            }
        }
    }

    // Like resolveTarget but without the bounds check and the transaction-table lookup:
    // delegates to ArgumentHelper.evaluateCell once the target is known.
    private Operand resolveWindow(EvalContext ctx, TreeNode2 pos, int row, int col,
                          boolean trackParent, boolean markDirty) {
        Operand result;
        // markDirty only gates the emitRoot call, and trackParent is passed on to evaluateCell.
        // Sheet selection matches resolveTarget: the current cells, the model sheet for accepted
        // books after a sheet-count check, or resolveReference.
        if (pos == null) {
            if (markDirty && ctx.renderContext.compact && ctx.evalMode == 1) {
                ctx.renderContext.emitRoot(ctx, ctx.currentIndex, row, col);
            }
            result = ArgumentHelper.evaluateCell(ctx.cells, row, col, trackParent, ctx);
            return result;
        }
        if (ctx.renderContext.isLastOrForced(pos.index & 0xFFFF)) {
            if ((pos.row & 0xFFFF) >= ctx.renderContext.model.getCount()) {
                result = ErrorValue.REF;
                return result;
            }
            if (markDirty && ctx.renderContext.compact && ctx.evalMode == 1) {
                ctx.renderContext.emitRoot(ctx, pos.row & 0xFFFF, row, col);
            }
            Sheet target = ctx.renderContext.model.get(pos.row & 0xFFFF);
            result = ArgumentHelper.evaluateCell(target.getCells(), row, col, trackParent, ctx);
            return result;
        }
        result = ArgumentHelper.resolveReference(ctx, pos.index & 0xFFFF, pos.row & 0xFFFF, row, col, true);
        return result;
    }

    /**
     * Sets both mode bits, which switches evaluate and resolve to the direct resolveWindow read;
     * bit 0 is kept.
     */
    @Override
    public void setDirtyBits() {
        this.flags |= 0x60;
    }

    @Override
    public int getMask(EvalContext ctx) {
        return 0x20;
    }

    /**
     * Only bits 5 and 6 of the flag byte, so the result is 0, 0x20, 0x40 or 0x60.
     */
    @Override
    public int getMode() {
        return this.flags & 0xFF & 0x60;
    }

    @Override
    public Object toObject(EvalContext ctx) {
        return new RangeView(this.bounds, ctx);
    }

    // Re-points the external reference at the sheets of the given book, or REF if it can't.
    @Override
    public Operand shift(EvalContext ctx, int columnIndex, Context2 book) {
        Workbook2 sheets = book.getSheetModel();
        TreeNode2 pos = this.bounds.resolveExternal(sheets);
        // Only positions in the book itself, or in an external book of kind 1, are re-pointed. Any
        // other position, or a reference that doesn't resolve, gives REF.
        if (pos != null && ((pos.index & 0xFFFF) == sheets.getSelfIndex()
                || sheets.getExternalBooks().get(pos.index & 0xFFFF).getKind() == 1)) {
            // Sheet names are looked up in the ExternalLink2 at columnIndex of the current model.
            // When a name is missing, the book is attached and the lookup is repeated once.
            ExternalLink2 column = ctx.renderContext.model.getExternalBooks().get(columnIndex);
            int firstIdx = column.indexOfSheetName(sheets.get(pos.row & 0xFFFF).getName());
            if (firstIdx < 0) {
                column.attach(book);
                firstIdx = column.indexOfSheetName(sheets.get(pos.row & 0xFFFF).getName());
            }
            int first = pos.row;
            int last = pos.column;
            // A one-sheet span maps both ends to the same index; otherwise the last sheet's name
            // is looked up as well. The new node keeps the flags but not the cache.
            if (first == last) {
                return new RangeValue(this.bounds.withExternalSheet(
                        ctx.renderContext.makePosition(columnIndex, firstIdx, firstIdx)), this.flags & 0xFF);
            }
            int lastIdx = column.indexOfSheetName(sheets.get(last & 0xFFFF).getName());
            if (lastIdx < 0) {
                column.attach(book);
                lastIdx = column.indexOfSheetName(sheets.get(pos.column & 0xFFFF).getName());
            }
            return new RangeValue(this.bounds.withExternalSheet(
                    ctx.renderContext.makePosition(columnIndex, firstIdx, lastIdx)), this.flags & 0xFF);
        }
        return ErrorValue.REF;
    }

    /**
     * True when any sheet of the span can't be reached; a null position, meaning no external
     * sheet, is never empty.
     */
    boolean isEmptyRange(TreeNode2 left, EvalContext context) {
        boolean result = false;
        if (left == null) {
            result = false;
            return result;
        }
        // Books accepted by isLastOrForced only need the span's higher sheet index to be below the
        // model's count. Example: with 3 sheets, a span of 1 to 3 is empty and a span of 0 to 2
        // isn't.
        if (context.renderContext.isLastOrForced(left.index & 0xFFFF)) {
            int maxCoord = Math.max(left.row, left.column);
            if ((maxCoord & 0xFFFF) >= context.renderContext.model.getCount()) {
                result = true;
                return result;
            }
            result = false;
            return result;
        } else {
            // Other books are treated as empty outright in evalMode 8.
            if (context.evalMode == 8) {
                result = true;
                return result;
            }
            int maxCoord = Math.max(left.row, left.column);
            int indexVal = maxCoord & 0xFFFF;
            ExternalLink2 column = context.renderContext.model.getExternalBooks().get(left.index & 0xFFFF);
            // The highest index must fall within the link's sheet names, and that sheet must
            // exist. With a book (from options.books matched by findIndexInBooks, else the link's
            // own book), findSheet must return a sheet in state 1. With no book, getCachedSheet
            // must return one.
            if (column.getSheetNames() == null || indexVal >= column.getSheetNames().length) {
                result = true;
                return result;
            }
            Context2 book;
            Context2[] books = context.renderContext.options.books;
            int bookIdx;
            if (books != null && (bookIdx = column.findIndexInBooks(context.renderContext.host, books)) > -1) {
                book = context.renderContext.options.books[bookIdx];
            } else {
                book = column.book;
            }
            if (book != null) {
                Sheet cell = book.getSheetModel().findSheet(column.getSheetNames()[indexVal]);
                if (cell == null || cell.getState() != 1) {
                    result = true;
                    return result;
                }
            } else if (column.getCachedSheet(indexVal) == null) {
                result = true;
                return result;
            }

            // For a multi-sheet span, every other index, walked from last to first, gets the same
            // check. The highest index was already checked above and is skipped.
            if ((left.column & 0xFFFF) > (left.row & 0xFFFF)) {
                for (int i = left.column & 0xFFFF; i >= (left.row & 0xFFFF); i--) {
                    if (i != indexVal) {
                        if (book != null) {
                            Sheet cell = book.getSheetModel().findSheet(column.getSheetNames()[i]);
                            if (cell == null || cell.getState() != 1) {
                                result = true;
                                return result;
                            }
                        } else if (column.getCachedSheet(i) == null) {
                            result = true;
                            return result;
                        }
                    }
                }
            }
            result = false;
            return result;
        }
    }

    @Override
    public byte getPriority() {
        return -1;
    }

    /**
     * Moves the reference by the offset between the old position and ctx.row and ctx.column, using
     * the one-axis shifts when only one coordinate changed. A returned object other than bounds
     * counts as a change. Returns whether the cached value was dropped.
     */
    @Override
    public boolean updateBounds(EvalContext ctx, int oldRow, int oldCol, boolean pinChildren) {
        Reference adjusted;
        boolean changed;
        int currentRow = ctx.row;
        if (currentRow != oldRow) {
            int currentCol = ctx.column;
            if (currentCol != oldCol) {
                // Example: moving from (4, 2) to (6, 5) shifts the reference by 2 rows and 3
                // columns.
                int rowOffset = currentRow - oldRow;
                int colOffset = currentCol - oldCol;
                adjusted = this.bounds.shift(rowOffset, colOffset);
                changed = (this.bounds == adjusted) ? false : true;
                if (changed) {
                    this.bounds = adjusted;
                }
            } else {
                int rowOffset = currentRow - oldRow;
                adjusted = this.bounds.offsetRow(rowOffset);
                changed = (this.bounds == adjusted) ? false : true;
                if (changed) {
                    this.bounds = adjusted;
                }
            }
        } else {
            int currentCol = ctx.column;
            if (currentCol != oldCol) {
                int colOffset = currentCol - oldCol;
                adjusted = this.bounds.offsetColumn(colOffset);
                changed = (this.bounds == adjusted) ? false : true;
                if (changed) {
                    this.bounds = adjusted;
                }
            } else {
                changed = false;
            }
        }

        // A moved reference drops the cached value and also resets the accessor.
        if (changed) {
            if (this.resultCache != null) {
                this.resultCache.value = null;
                Accessor acc = this.resultCache.accessor;
                if (acc != null) {
                    acc.reset(ctx);
                }
            }
            return true;
        } else if (pinChildren) {
            return false;
        } else if ((ctx.row == oldRow || this.bounds.getRowCount() <= 1) && (ctx.column == oldCol || this.bounds.getColumnCount() <= 1)) {
            return false;
        } else {
            if (this.resultCache != null) {
                this.resultCache.value = null;
            }
            return true;
        }
    }

    /**
     * Without a printer only the reference body is written; with one, the formula form is written.
     */
    @Override
    public void appendTo(StringBuilder builder, FormulaPrinter sink) {
        if (sink == null) {
            this.bounds.appendBody(builder);
        } else {
            this.bounds.appendFormula(builder, sink);
        }
    }

    /**
     * The size is packed from the range's row and column counts. The array-mode kind 0x60 case,
     * where compile wraps the node itself, returns a fixed value.
     */
    @Override
    public long sizeOf(EvalContext ctx, int kind) {
        long result;
        if (!ctx.arrayMode || kind != 0x60) {
            result = BaseNode2.packSize(this.bounds.getRowCount(), this.bounds.getColumnCount());
        } else {
            result = 4294967297L;
        }
        return result;
    }

    // Picks the cell at the given row/column offsets (negative offsets count from the end);
    // a single cell returns itself, an out-of-range offset returns NA.
    @Override
    public Operand intersect(int[] axes, EvalContext ctx, boolean forgiving) {
        int resultCount = 0;
        int baseRow = 0;
        int baseCol = 0;
        Operand result;
        // axes works in and out like sliceRow's sizes: requested row and column offsets go in, and
        // the range's row and column counts come out. A failed row check still fills axes[1]
        // before returning NA. Example: rows 2 to 6 and columns 1 to 3 with axes {-1, 0} give axes
        // {5, 3} and cell (6, 1).
        if (!this.bounds.isSingleCell()) {
            if (this.bounds.isSingleRow()) {
                axes[0] = 1;
                baseRow = this.bounds.getRow();
            } else {
                int rowStride = axes[0];
                axes[0] = this.bounds.getRowCount();
                if (rowStride < 0) {
                    resultCount = rowStride + axes[0];
                    if (resultCount < 0) {
                        axes[1] = this.bounds.getColumnCount();
                        result = ErrorValue.NA;
                        return result;
                    }
                    baseRow = resultCount + this.bounds.getRow();
                } else {
                    baseRow = rowStride + this.bounds.getRow();
                    if (baseRow > this.bounds.getLastRow()) {
                        axes[1] = this.bounds.getColumnCount();
                        result = ErrorValue.NA;
                        return result;
                    }
                }
            }
            if (this.bounds.isSingleColumn()) {
                axes[1] = 1;
                baseCol = this.bounds.getColumn();
            } else {
                int colStride = axes[1];
                axes[1] = this.bounds.getColumnCount();
                if (colStride < 0) {
                    resultCount = colStride + axes[1];
                    if (resultCount < 0) {
                        result = ErrorValue.NA;
                        return result;
                    }
                    baseCol = resultCount + this.bounds.getColumn();
                } else {
                    baseCol = colStride + this.bounds.getColumn();
                    if (baseCol > this.bounds.getLastColumn()) {
                        result = ErrorValue.NA;
                        return result;
                    }
                }
            }
        } else {
            axes[0] = 1;
            axes[1] = 1;
            result = this;
            return result;
        }

        // forgiving returns the picked cell as a new one-cell reference with flag bit 0 set,
        // without reading it.
        if (forgiving) {
            Reference adjusted = this.bounds.withCoords(baseRow, baseCol);
            result = new RangeValue(adjusted, (this.flags & 0xFF) | 1);
            return result;
        }
        // This check uses the stored external sheet, not the one resolved just below.
        if (ctx.renderContext.compact && ctx.evalMode == 1) {
            TreeNode2 pos = this.bounds.getExternalSheet();
            if (pos == null) {
                ctx.renderContext.emitRoot(ctx, ctx.currentIndex, this.bounds.getRow(), this.bounds.getColumn());
            } else if (ctx.renderContext.isLastOrForced(pos.index & 0xFFFF)) {
                ctx.renderContext.emitRoot(ctx, pos.row & 0xFFFF, this.bounds.getRow(), this.bounds.getColumn());
            }
        }
        TreeNode2 pos = this.bounds.resolveValidExternal(ctx);
        result = this.resolveWindow(ctx, pos, baseRow, baseCol, true, true);
        return result;
    }

    /**
     * Compares the argument only against the mode bits. When they differ, a new node is built with
     * exactly the given flags and no cache; otherwise this node is returned.
     */
    public RangeValue withFlags(int flags) {
        if (flags == this.getMode()) {
            return this;
        } else {
            return new RangeValue(flags, this.bounds);
        }
    }

}
