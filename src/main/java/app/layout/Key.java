/*
 * Represents a defined name used as a formula operand. The local form is built from a ColumnRange
 * with an optional index. The external form is built from a DefinedNameRecord reached through an
 * external link. Each Key shares a PivotFieldState with every other Key from the same record, so a
 * value cached in ref.owner serves all of them. resolve returns that cached value or calls
 * evaluate, which either looks the name up in the linked book or analyzes the name's payload, then
 * classifies the result and may store it. Every pushFrame on the render context is matched by a
 * popFrameObject on each exit path. The per-token ArgCache separately memoizes calculate's result.
 */
package app.layout;

class Key extends BaseNode2 {
    private int tokenType;
    private Object source;
    // Positive for names reached through an external link, negative for indexed local names.
    int offset = 0;
    private PivotFieldState ref;
    private ArgCache cache;

    private Key() {
    }

    /**
     * Index -1 leaves offset at 0. Any other index n is stored as -n-1, so index 2 gives -3, and
     * appendTo recovers 2 as -offset-1.
     */
    public Key(int type, ColumnRange record, int index) {
        tokenType = type;
        source = record;
        ref = record.state;
        if (index > -1) {
            offset = -index - 1;
        }
    }

    /**
     * Offset becomes index+1: index 0 gives 1, which resolveNameValue turns back into extern-sheet
     * entry 0. Index -1, as passed from resolveNameValue, gives 0, so that Key evaluates the name
     * as a local one.
     */
    public Key(int type, DefinedNameRecord record, int index) {
        tokenType = type;
        source = record;
        ref = record.state;
        offset = index + 1;
    }

    /**
     * Only a frozen range from a non-external name (offset <= 0) with a positive ref.counter is
     * rebound. Its external sheet must be present, have row and column low 16 bits equal to 65534,
     * and point at a book whose kind is 5. The range is then rebuilt on render piece counter-1.
     * Any failed check breaks out of lookup and returns the value unchanged.
     */
    private Operand dereferenceValue(Operand value, EvalContext context) {
        lookup:
        {
            if (value.isFrozen()) {
                if (!isRelative()) {
                    if (ref.counter > 0) {
                        Reference reference = ((RangeValue) value).getBounds();
                        TreeNode2 sheetPos = reference.getExternalSheet();
                        if (sheetPos == null) {
                            break lookup;
                        }
                        if ((sheetPos.row & 65535) != 65534) {
                            break lookup;
                        }
                        if ((sheetPos.column & 65535) != 65534) {
                            break lookup;
                        }
                        if (context.renderContext.model.getExternalBooks().get(sheetPos.index & 65535).getKind() != 5) {
                            break lookup;
                        }
                        value = new RangeValue(getType(), reference.withExternalSheet(context.renderContext.pieceAt(ref.counter - 1)));
                    }
                }
            }
        }
        return value;
    }

    /**
     * The target gets a 3x3 bounds anchored at the source cell when it has no usable bounds of its
     * own. A cell at row 4, column 7 gives CellRange.of(4, 7, 6, 9). Non-empty, non-whole-sheet
     * bounds are kept and only marked as owned. The source position is always copied, and the
     * target is marked positioned.
     */
    private void copyContext(EvalContext from, EvalContext to) {
        if (!to.ownsBounds || to.bounds.isEmpty()) {
            to.ownsBounds = true;
            if (to.bounds.isEmpty() || to.bounds.isWholeSheet()) {

                int row = from.row;
                int column = from.column;
                to.bounds = CellRange.of(row, column, row + 2, column + 2);
            }

        }
        to.positioned = true;
        to.row = from.row;
        to.column = from.column;
    }

    /**
     * The entry's low 16 bits select the external book. A book bound in options.books takes
     * priority over the link's own book when findIndexInBooks matches it.
     */
    private Operand resolveNameValue(EvalContext targetCtx, boolean allowInvalidRef) {
        int packedXti = targetCtx.renderContext.model.getExternSheetTable().getEntry(offset - 1).index;
        int baseXti = packedXti & 65535;
        SheetOwner sheetModel = targetCtx.renderContext.model.getExternalBooks();
        ExternalLink2 extern = sheetModel.get(baseXti);
        Context2[] boundBooks = targetCtx.renderContext.options.books;
        Context2 targetModel = extern.book;
        int modelIndex;
        if (boundBooks != null) {
            int resolvedModelIndex = extern.findIndexInBooks(targetCtx.renderContext.host, boundBooks);
            if (resolvedModelIndex > -1) {
                targetModel = targetCtx.renderContext.options.books[resolvedModelIndex];
            }
        }
        if (targetModel != null) {
            NameList nameTable = targetModel.getWorkbook().getNames();
            // ref.counter-1 is a position in the link's sheet-name list. In range, it is mapped to
            // that sheet's index in the target workbook, or -1 when the sheet is absent. A counter
            // of 0 leaves -1, which is passed to indexOf as the sheet scope.
            modelIndex = ref.counter - 1;
            if (modelIndex > -1 && modelIndex < extern.getSheetNames().length) {
                final Sheet sheet = targetModel.getWorkbook().findSheet(extern.getSheetNames()[modelIndex]);
                modelIndex = sheet == null ? -1 : sheet.index;
            }
            int nameIndex = nameTable.indexOf(ref.label, modelIndex, true);
            if (nameIndex > -1) {
                // The forwarded context is a child render context for the target book and takes
                // over the caller's cell position through copyContext.
                EvalContext forwardedCtx = new EvalContext(targetCtx.renderContext.getChild(baseXti, targetModel));
                copyContext(targetCtx, forwardedCtx);
                DefinedNameRecord record = nameTable.get(nameIndex);
                Operand value = record.state.owner;
                if (value == null) {
                    // A temporary local Key (offset 0) evaluates the target record in the
                    // forwarded context. If the result is the very object now held in the record's
                    // state, it is copied, so shift acts on the copy rather than on the stored
                    // operand.
                    Operand resolvedExpr = new Key(tokenType, record, -1).resolve(forwardedCtx);
                    value = resolvedExpr;
                    if (resolvedExpr == record.state.owner) {
                        value = resolvedExpr.copy();
                    }
                } else {
                    value = value.copy();
                }
                return value.shift(targetCtx, baseXti, targetModel);
            }
        }
        // With allowInvalidRef set, a name that cannot be found yields null. resolve then keeps
        // its cached REF error.
        if (allowInvalidRef) {
            return null;
        }
        // When the name is not found, the stored payload is evaluated against the external book. A
        // frozen range result then gets its external sheet index set to the full packed value, not
        // only its low 16 bits.
        Operand fallback = DefinedNameRecord.evaluateExternal(ref.payload, targetCtx, baseXti);
        if (fallback.isFrozen())
            ((RangeValue) fallback).getBounds().getExternalSheet().index = packedXti;
        return fallback;
    }

    /**
     * The caller's context is reused only when it is positioned and owns non-empty bounds.
     * Otherwise a copy is positioned, so the caller's context is not changed.
     */
    private EvalContext snapshotContext(EvalContext context) {
        if (!context.positioned || !context.ownsBounds || context.bounds.isEmpty()) {
            EvalContext fresh = new EvalContext(context);
            copyContext(context, fresh);
            return fresh;
        }
        return context;
    }

    /**
     * Evaluation has three sources. A positive offset goes through the external book. A dirty or
     * stale state gives the NAME error. Otherwise the payload is analyzed with this name pushed as
     * a frame, and a null analysis also becomes NAME. needsSnapshot marks the two branches that
     * have not yet replaced context with a snapshot.
     */
    private Operand evaluate(EvalContext context) {
        boolean needsSnapshot;
        Operand value;
        needsSnapshot = false;
        PivotFieldState nameState = ref;
        Operand cached = nameState.owner;
        if (cached != null) {
            return cached;
        }
        int position = offset;
        if (position > 0) {
            value = resolveNameValue(context, false);
            needsSnapshot = true;
        } else if (nameState.isDirty() || ref.isStaleFor(context)) {
            value = ErrorValue.NAME;
            needsSnapshot = true;
        } else {
            context = snapshotContext(context);
            context.renderContext.pushFrame(ref);
            value = FrameAnalyzer.analyzeWithFlag(context, ref.payload, 0, -1, false);
            context.renderContext.popFrameObject();
            if (value == null) {
                value = ErrorValue.NAME;
            }
        }
        // Leaving this block early skips storing the value in the name's state.
        store:
        {
            // Nothing is stored once the state is initialized. Otherwise classify with type 96
            // chooses what happens. Status 0 or 1 stores the value, resolving it further first if
            // it is a reference, and status 1 also locks the state. Status 2 or 3 stores the value
            // as is. Any other status only marks the state initialized and leaves owner empty.
            if (!ref.isInitialized()) {
                value = dereferenceValue(value, context);
                int status = value.classify(context, 96);
                if (status == 0 || status == 1) {
                    if (ref.isDirty()) {
                        value = ErrorValue.NAME;
                    } else if (value.isRef()) {
                        context.renderContext.pushFrame(ref);
                        // Further resolution is skipped only when the error code is 64 and toLong
                        // with 64 bits differs from 0x100000001L.
                        if (value.getErrorCode(context) != 64 || value.toLong(context, 64) == 0x100000001L) {
                            if (needsSnapshot) {
                                context = snapshotContext(context);
                            }
                            // In compact mode, a reference that resolves to a different operand is
                            // returned directly and is not stored. The frame is popped before
                            // break store, because the pop at the end of this block is skipped.
                            if (context.renderContext.compact) {
                                Operand resolved = value.resolve(context);
                                if (resolved != value) {
                                    context.renderContext.popFrameObject();
                                    value = resolved;
                                    break store;
                                }
                            } else {
                                value = dereferenceValue(ArgumentHelper.resolveCycle(value, context), context);
                            }
                        }
                        context.renderContext.popFrameObject();
                    }
                    PivotFieldState target = ref;
                    target.owner = value;
                    if (status == 1) {
                        target.setLocked(true);
                    }
                } else if (status == 2 || status == 3) {
                    ref.owner = value;
                } else {
                    ref.setInitialized(true);
                }
            }
        }
        // Class id 11 keeps its token type. Every other result has resetType called on it before
        // it is returned.
        if (value.getClassId() != 11) {
            value.resetType();
        }
        return value;
    }

    @Override
    public boolean hasNumericValue(EvalContext context) {
        return resolve(context).hasNumericValue(context);
    }

    /**
     * An initialized state reports size 0 without evaluating. Otherwise the cached value is used,
     * or evaluate runs.
     */
    @Override
    public int sizeOf(EvalContext context, boolean b) {
        if (ref.isInitialized()) {
            return 0;
        } else {
            Operand cached = ref.owner;
            return ((cached == null)) ? evaluate(context).sizeOf(context, b) : cached.sizeOf(context, b);
        }
    }

    @Override
    public void releaseCache() {
        ArgCache argCache = cache;
        if (argCache != null) {
            argCache.release();
        }
    }

    @Override
    public boolean isEmpty(EvalContext context) {
        return evaluate(context).isEmpty(context);
    }

    @Override
    public void resetType() {
        tokenType = 96;
    }

    @Override
    public boolean isRef() {
        return true;
    }

    @Override
    public ArgCache getCache() {
        return cache;
    }

    /**
     * The copy shares source and ref, so it sees and fills the same cached name value. An existing
     * ArgCache is copied, so calculate results stay per token.
     */
    @Override
    public Operand copy() {
        Key key = new Key();
        key.tokenType = tokenType;
        key.source = source;
        key.ref = ref;
        key.offset = offset;
        ArgCache argCache = cache;
        if (argCache != null) {
            key.cache = argCache.copy();
        }
        return key;
    }

    /**
     * A cached REF error on an external name is retried through resolveNameValue with
     * allowInvalidRef set, and is kept when the lookup still fails.
     */
    @Override
    public Operand resolve(EvalContext context) {
        PivotFieldState nameState = ref;
        Operand value = nameState.owner;
        if (value == null) {
            value = evaluate(context);
        } else if ((value == ErrorValue.REF) && (offset > 0)) {
            Operand external = resolveNameValue(context, true);
            if (external != null) {
                value = external;
            }
        } else if (value.getCache() != null) {
            ArgCache storage = value.getCache();
            if (storage.value != null) {
                if (!context.renderContext.hasTable) {
                    if (value.sizeOf(context, false) == 3) {
                        return value;
                    }

                }
                value.getCache().invalidate();
            }
        }

        return value;
    }

    /**
     * Order matters: a dirty state gives 0 and an initialized one gives 4, both before any cached
     * value is consulted.
     */
    @Override
    public int classify(EvalContext context, int type) {
        if (ref.isDirty()) {
            return 0;
        }
        if (ref.isInitialized()) {
            return 4;
        }
        PivotFieldState nameState = ref;
        Operand cached = nameState.owner;
        if (cached != null) {
            return cached.classify(context, type);
        }
        // A refresh stores an error and returns 0. REF is chosen only for an external name whose
        // book index is non-zero; every other case gets NAME. offset is positive only through the
        // DefinedNameRecord constructor or a copy of such a Key, which keeps the cast in line with
        // source.
        if (nameState.needsRefresh(context.renderContext.model)) {
            ErrorValue error = (offset <= 0 || (((DefinedNameRecord) source).getBook().getIndex() == 0)) ? ErrorValue.NAME : ErrorValue.REF;
            ref.owner = error;
            return 0;
        }
        if (offset > 0) {
            return resolveNameValue(context, false).classify(context, type);
        }
        EvalContext snapshot = snapshotContext(context);
        snapshot.renderContext.pushFrame(ref);
        Operand analyzed = FrameAnalyzer.analyzeWithFlag(snapshot, ref.payload, 0, -1, false);
        // An analysis result whose source is this Key's own source, or a null result, caches NAME.
        // In both branches the frame is popped before returning.
        if (analyzed != null && (analyzed.getSource() != source)) {
            int result = analyzed.classify(snapshot, type);
            snapshot.renderContext.popFrameObject();
            return result;
        } else {
            ref.owner = (ErrorValue.NAME);
            snapshot.renderContext.popFrameObject();
            return 0;
        }
    }

    /**
     * An initialized state clears this token's cached calculate value and reports success. With no
     * cached owner there is nothing to assign. Otherwise the assignment goes to the owner and is
     * repeated on this token's ArgCache only when it succeeds.
     */
    @Override
    public boolean assignRange(EvalContext context, int flag, int row, boolean b) {
        if (ref.isInitialized()) {
            ArgCache argCache = cache;
            if (argCache != null) {
                argCache.value = null;
            }
            return true;
        }
        Operand cached = ref.owner;
        if (cached == null) {
            return true;
        }
        if (cached.assignRange(context, flag, row, b)) {
            ArgCache argCache = cache;
            if (argCache != null) {
                argCache.assign(context, flag, row, b);
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isRelative() {
        return offset > 0;
    }

    public PivotFieldState getRef() {
        return ref;
    }

    @Override
    public byte getTokenId() {
        // Any non-zero offset gives token id 57, whether the name is local and indexed or
        // external; offset 0 gives 35.
        return (offset != 0) ? (byte) 57 : (byte) 35;
    }

    @Override
    public boolean isBlank(EvalContext context) {
        return resolve(context).isBlank(context);
    }

    @Override
    public int getClassId() {
        return 14;
    }

    @Override
    public void setCache(ArgCache cache) {
        this.cache = cache;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public void enableCache(boolean b) {
        if (cache == null) {
            cache = new ArgCache();
        }

    }

    @Override
    public Operand getElement(int[] indices, EvalContext context) {
        return resolve(context).getElement(indices, context);
    }

    /**
     * Without a printer only the bare label is written. Offset 0 drops a leading "_xlfn." of 6
     * characters. A positive offset qualifies ref.label with link index offset-1. A negative
     * offset qualifies the ColumnRange's own name with index -offset-1, so -3 gives 2.
     */
    @Override
    public void appendTo(StringBuilder builder, FormulaPrinter sink) {
        String qualifiedLabel;
        if (sink == null) {
            qualifiedLabel = ref.label;
        } else {
            int position = offset;
            if (position == 0) {
                qualifiedLabel = ref.label;
                if (qualifiedLabel.startsWith("_xlfn."))
                    qualifiedLabel = qualifiedLabel.substring(6);

                builder.append(qualifiedLabel);
                return;
            }

            if (position > 0) {
                qualifiedLabel = ref.label;
                qualifiedLabel = sink.qualifyNameWith(position - 1, qualifiedLabel);
            } else {
                qualifiedLabel = sink.qualifyNameWith(-position - 1, ((ColumnRange) source).getName());
            }
        }
        builder.append(qualifiedLabel);
    }

    @Override
    public void clearCache(boolean b) {
        if (cache != null) {
            cache.invalidate();
        }

    }

    @Override
    public boolean isText(EvalContext context) {
        return resolve(context).isText(context);
    }

    /**
     * A filled ArgCache short-circuits the whole computation. A fresh result, even when resolve
     * returned this token unchanged, is written back to the cache at the end.
     */
    @Override
    public Operand calculate(EvalContext context) {
        ArgCache argCache = cache;

        if (argCache != null && argCache.value != null) {
            return argCache.value;
        }
        Operand resolved = resolve(context);
        if (resolved != this) {
            Operand target = dereferenceValue(resolved, context);
            if (ref.isDirty()) {
                target = ErrorValue.NAME;
                resolved = target;
            } else {
                // Reference targets are resolved inside this name's frame on a snapshot context.
                // In table mode the owner's cache is then invalidated, so the next resolve does
                // not reuse it.
                if (target.isRef()) {
                    context.renderContext.pushFrame(ref);
                    target = ArgumentHelper.resolveCycle(target, snapshotContext(context));
                    context.renderContext.popFrameObject();
                    if (context.renderContext.hasTable && ref.owner != null && ref.owner.getCache() != null) {
                        ref.owner.getCache().invalidate();
                    }
                }
                // At nesting depth 1, a frozen range of type 96 in a context without its own
                // bounds is given flag 32 before it is calculated.
                if (target.isFrozen() && target.getType() == 96 && !context.ownsBounds && context.nesting == 1) {
                    target = ((RangeValue) target).withFlags(32);
                }
                resolved = target.calculate(context);
            }
        }
        if (cache != null) {
            cache.value = resolved;
        }
        return resolved;

    }

    /**
     * Two names are the same reference only when both are Keys (class id 14) built on the same
     * source object.
     */
    @Override
    public boolean isSameReference(Operand expression2) {
        if (expression2.getClassId() != 14)
            return false;
        return source == ((Key) expression2).source;

    }

    @Override
    public Operand resolveIndexed(int[] indices, EvalContext context, boolean b) {
        return resolve(context).resolveIndexed(indices, context, b);

    }

    /**
     * Like getErrorCode, this evaluates directly when nothing is cached, bypassing resolve's REF
     * retry and cache checks.
     */
    @Override
    public boolean isNonZero(EvalContext context, boolean b) {
        Operand cached = ref.owner;
        return cached == null ? evaluate(context).isNonZero(context, b) : cached.isNonZero(context, b);
    }

    @Override
    public int getErrorCode(EvalContext context) {
        Operand cached = ref.owner;
        return cached == null ? evaluate(context).getErrorCode(context) : cached.getErrorCode(context);
    }

    @Override
    public Grid openIterator(EvalContext context, int type) {
        Grid cursor;
        // For type 96 with wantsCursor set, the cursor wraps this token itself and resolution is
        // deferred. Otherwise the token is resolved on a snapshot context.
        if (context.wantsCursor && type == 96) {
            cursor = new ConstantCursor(this);
        } else {
            EvalContext snapshot = snapshotContext(context);
            cursor = resolve(snapshot).openIterator(snapshot, type);
        }
        return cursor;
    }

    @Override
    public int getType() {
        return tokenType;
    }

    /**
     * An unresolved name, where resolve returned this token, has no literal.
     */
    @Override
    public Object getLiteral(EvalContext context) {
        Operand value = resolve(context);
        return (value == this) ? null : value.getLiteral(context);
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public boolean isFunction() {
        return true;
    }

    @Override
    public long toLong(EvalContext context, int bits) {
        return resolve(context).toLong(context, bits);
    }

    @Override
    public Operand selectIndexed(int[] indices, EvalContext context) {
        return resolve(context).selectIndexed(indices, context);
    }
}
