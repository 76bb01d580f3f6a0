/*
 * Evaluates spreadsheet array, lookup, conditional-aggregate, ranking and matrix functions as
 * static methods. Each takes argument operands and an EvalContext and returns an Operand, with
 * errors returned as values rather than thrown. Most methods turn arguments into Grid cursors with
 * getFactor(ctx, 64), return a grid's first value at once when its size() is 4, and check shapes
 * and option arguments before walking the cursors or passing them to SpanFactory, Regression,
 * Distributions or an accumulator object. Grids are marked with setFlag(true) once a method is
 * done with them, on most early exits too, and range results are wrapped in TiledRegionView while
 * computed arrays go into CellRangeView or MatrixResult. When ctx.cacheEnabled is set, the
 * criteria and statistics methods reuse a PlanBuilder or MemoCache found through the call site's
 * ArgCache, and the private BinaryOperator2 subclasses at the end total the number pairs that
 * Regression.mergeOperands feeds them.
 */
package app.layout;

import java.util.Arrays;
import app.text.codec.ArrayUtils;
import java.util.Arrays;

/**
 * Array, aggregate, and lookup spreadsheet functions operating over {@link Grid} cursors.
 */
class ArrayFunctions
{

    /**
     * Builds a view of the target grid args[0] from an index map over key lines. args[1] lists the
     * 1-based positions of the key lines, args[2] gives a direction of 1 or -1 for all keys or one
     * per key, and a true args[3] switches from subset positions counted against length2() to
     * childAt positions counted against depth(). The keys and the -1 markers go to
     * SpanFactory.computeIndexMap, and the target is wrapped with the map it returns.
     */
    public static Operand filterArray(Operand[] args, EvalContext ctx) {
        // A target whose size() is 4 ends the call at once: it is flagged and its first value is
        // the result; every later argument grid is checked the same way.
        Grid targetCursor = args[0].getFactor(ctx, 64);
        if (targetCursor.size() == 4) {
            targetCursor.setFlag(true);
            return targetCursor.valueAt(0, 0);
        }

        // One bit per mask entry, set where that key's direction is -1; it stays null when every
        // direction is 1 or none is given, and computeIndexMap then receives null.
        BitArray includeCursor = null;
        // Set only from args[3], which is read only when args[2] is present.
        boolean inverse = false;
        Grid[] list;
        if (args.length > 1) {
            Grid maskCursor = args[1].getFactor(ctx, 64);
            if (maskCursor.size() == 4) {
                targetCursor.setFlag(true);
                maskCursor.setFlag(true);
                return maskCursor.valueAt(0, 0);
            }

            // A mask that reports neither isClosed() nor isFrozen() is rejected with VALUE before
            // any direction is read.
            if (!maskCursor.isClosed() && !maskCursor.isFrozen()) {
                targetCursor.setFlag(true);
                maskCursor.setFlag(true);
                return ErrorValue.VALUE;
            }

            if (args.length > 2) {
                Grid directionCursor = args[2].getFactor(ctx, 64);
                if (directionCursor.size() == 4) {
                    targetCursor.setFlag(true);
                    maskCursor.setFlag(true);
                    directionCursor.setFlag(true);
                    return directionCursor.valueAt(0, 0);
                }

                // A single direction applies to every key; it is resolved with inverse(ctx) and
                // then read as a number.
                if (directionCursor.isLinear()) {
                    Operand scalar = directionCursor.valueAt(0, 0);
                    scalar = scalar.inverse(ctx);
                    if (scalar.isModified()) {
                        targetCursor.setFlag(true);
                        maskCursor.setFlag(true);
                        directionCursor.setFlag(true);
                        return scalar;
                    }

                    // A null from getCoefficient gives VALUE after all three grids are flagged.
                    NumberValue2 numberValue = scalar.getCoefficient(ctx, 3);
                    if (numberValue == null) {
                        targetCursor.setFlag(true);
                        maskCursor.setFlag(true);
                        directionCursor.setFlag(true);
                        return ErrorValue.VALUE;
                    }

                    // Only 1 and -1 are accepted; 1 needs no bit, so includeCursor stays null.
                    int sign = numberValue.truncate();

                    if (sign == -1) {
                        // A -1 for all keys sets every bit from 0 up to the mask's height().
                        includeCursor = BitArray.create(maskCursor.height());
                        includeCursor.setRange(0, includeCursor.size(), true);
                    }

                    else if (sign != 1) {
                        targetCursor.setFlag(true);
                        maskCursor.setFlag(true);
                        directionCursor.setFlag(true);
                        return ErrorValue.VALUE;
                    }
                }

                else {
                    // A direction array must have the mask's depth() and length2(), so there is
                    // one sign per key position.
                    if (directionCursor.depth() != maskCursor.depth() || directionCursor.length2() != maskCursor.length2()) {
                        targetCursor.setFlag(true);
                        maskCursor.setFlag(true);
                        directionCursor.setFlag(true);
                        return ErrorValue.VALUE;
                    }
                    StyleFlags formatCtx = new StyleFlags();
                    formatCtx.setLevel(3);
                    formatCtx.setFilled(true, ErrorValue.VALUE);
                    formatCtx.setBorderStyle(ErrorValue.VALUE);
                    // toVector fills data with the directions after reset() rewinds the cursor; a
                    // result reporting isModified() gives VALUE.
                    int size = directionCursor.height();
                    double[] data = new double[size];
                    directionCursor.reset();
                    if (directionCursor.toVector(data, ctx, formatCtx).isModified()) {
                        targetCursor.setFlag(true);
                        maskCursor.setFlag(true);
                        directionCursor.setFlag(true);
                        return ErrorValue.VALUE;
                    }

                    includeCursor = BitArray.create(maskCursor.height());
                    for (int i=0; i<size; i++) {
                        // The (int) cast truncates toward zero, so 1.7 counts as 1 and -1.2 as -1;
                        // anything that truncates to another value, such as 0.5, gives VALUE.
                        int sign = (int) data[i];
                        if (sign == -1) includeCursor.set(i, true);
                        else if (sign != 1) {
                            targetCursor.setFlag(true);
                            maskCursor.setFlag(true);
                            directionCursor.setFlag(true);
                            return ErrorValue.VALUE;
                        }
                    }
                }
                // Only includeCursor is kept from the direction grid, so it is flagged before
                // args[3] is read, and the exits below flag only the target and the mask.
                directionCursor.setFlag(true);

                if (args.length > 3) {
                    // A value reporting isModified() is returned as is, and a non-boolean args[3]
                    // gives VALUE.
                    Operand scalar = args[3].inverse(ctx);
                    if (scalar.isModified()) {
                        targetCursor.setFlag(true);
                        maskCursor.setFlag(true);
                        return scalar;
                    }

                    BooleanValue boolPtg = scalar.getEntry(ctx);
                    if (boolPtg == null) {
                        targetCursor.setFlag(true);
                        maskCursor.setFlag(true);
                        return ErrorValue.VALUE;
                    }
                    inverse = boolPtg.booleanValue();
                }
            }

            // A single-value mask names one key line. It must lie from 1 to length2() of the
            // target, or to depth() when inverse; with a length2() of 2, a mask value of 3 gives
            // VALUE.
            if (maskCursor.isLinear()) {
                Operand expr = maskCursor.valueAt(0, 0);
                NumberValue2 number = expr.getCoefficient(ctx, 3);
                maskCursor.setFlag(true);

                if (number == null || number.truncate() < 1 || number.truncate() > (inverse ? targetCursor.depth() : targetCursor.length2())) {
                    targetCursor.setFlag(true);
                    return ErrorValue.VALUE;
                }

                // A target reporting isClosed() (isFrozen() when inverse) is returned whole
                // without computing an index map.
                if (inverse ? targetCursor.isFrozen() : targetCursor.isClosed()) return new TiledRegionView(targetCursor);
                // Positions are 1-based in the formula and 0-based for subset and childAt, so
                // position 1 becomes index 0.
                int idx = number.truncate()-1;
                list = new Grid[] { inverse ? targetCursor.childAt(idx) : targetCursor.subset(idx) };
            }

            else {
                // max bounds both the number of mask entries and each position they hold.
                int max = inverse ? targetCursor.depth() : targetCursor.length2();
                // More mask entries than key lines gives VALUE before any entry is read.
                if (maskCursor.height() > max) {
                    targetCursor.setFlag(true);
                    maskCursor.setFlag(true);
                    return ErrorValue.VALUE;
                }

                int size = maskCursor.height();
                double[] data = new double[size];
                StyleFlags formatCtx = new StyleFlags();
                formatCtx.setLevel(3);
                ErrorValue missing = ErrorValue.VALUE;
                formatCtx.setFilled(true, missing);
                formatCtx.setBorderStyle(missing);
                maskCursor.reset();
                if (maskCursor.toVector(data, ctx, formatCtx).isModified()) {
                    targetCursor.setFlag(true);
                    maskCursor.setFlag(true);
                    return missing;
                }

                maskCursor.setFlag(true);
                // As in the single-value case, such a target is returned whole; the check comes
                // after the mask is read, so an unreadable mask still gives its error first.
                if (inverse ? targetCursor.isFrozen() : targetCursor.isClosed()) return new TiledRegionView(targetCursor);
                int limit;
                int count = 0;
                Grid[] selected = new Grid[size];
                // Each entry is truncated to int and checked against 1..max; an entry outside that
                // range flags the target and every key grid collected so far, then gives VALUE.
                for (int i=0; i<size; i++) {
                    limit = (int) data[i];
                    if (limit < 1 || limit > max) {
                        targetCursor.setFlag(true);
                        for (int j=0; j<count; j++) selected[j].setFlag(true);
                        return ErrorValue.VALUE;
                    }
                    // Each position is taken only once
                    boolean ok = true;
                    for (int j=0; j<i; j++) {
                        if ((int) data[j] == limit) {
                            ok = false; break;
                        }
                    }
                    if (ok) selected[count++] = inverse ? targetCursor.childAt(limit-1) : targetCursor.subset(limit-1);
                }

                // When duplicates were skipped, list is trimmed so computeIndexMap sees exactly
                // count keys.
                if (count < size) {
                    list = new Grid[count];
                    System.arraycopy(selected, 0, list, 0, count);
                }
                else list = selected;
            }
        }

        else if (targetCursor.isClosed()) return new TiledRegionView(targetCursor);

        else list = new Grid[] { targetCursor.subset(0) };

        // Without a mask the only key is subset(0). A null index map leaves the target unwrapped;
        // otherwise ColumnFilter takes the map when inverse and IndexCursor when not, and the
        // result is a TiledRegionView either way.
        int[] mapping = SpanFactory.computeIndexMap(list, ctx, includeCursor, true, false, null);
        Grid result = mapping == null ? targetCursor : (inverse ? new ColumnFilter(targetCursor, mapping, true)
                                                                : new IndexCursor(targetCursor, mapping, true));
        return new TiledRegionView(result);
    }

    /**
     * Builds a view of args[0] from an index map over separate key grids: args[1] is the first key
     * with an optional direction in args[2], and later keys and their directions follow in pairs
     * from args[3]. The first key fixes the orientation: one reporting isClosed() must match the
     * target's length2() and sets inverse, one reporting isFrozen() must match its depth(), and
     * every later key must match the same way.
     */
    public static Operand filterPairs(Operand[] args, EvalContext ctx) {
        Grid virtualRef = args[0].getFactor(ctx, 64);
        if (virtualRef.size() == 4) {
            virtualRef.setFlag(true);
            return virtualRef.valueAt(0, 0);
        }

        Grid maskCursor = args[1].getFactor(ctx, 64);
        if (maskCursor.size() == 4) {
            virtualRef.setFlag(true);
            maskCursor.setFlag(true);
            return maskCursor.valueAt(0, 0);
        }

        boolean inverse;
        // A key that reports both isClosed() and isFrozen() takes this first branch, so it is
        // matched on length2().
        if (maskCursor.isClosed()) {
            if (maskCursor.length2() != virtualRef.length2()) {
                virtualRef.setFlag(true);
                maskCursor.setFlag(true);
                return ErrorValue.VALUE;
            }
            inverse = true;
        }
        else if (maskCursor.isFrozen() && maskCursor.depth() == virtualRef.depth()) inverse = false;
        else {
            virtualRef.setFlag(true);
            maskCursor.setFlag(true);
            return ErrorValue.VALUE;
        }

        // One bit per key, set where that key's direction is -1; it stays null while all
        // directions are 1.
        BitArray matcher = null;
        if (args.length > 2) {
            Operand scalar = args[2].inverse(ctx);
            if (scalar.isModified()) {
                virtualRef.setFlag(true);
                maskCursor.setFlag(true);
                return scalar;
            }

            NumberValue2 numberValue = scalar.getCoefficient(ctx, 3);
            if (numberValue == null) {
                virtualRef.setFlag(true);
                maskCursor.setFlag(true);
                return ErrorValue.VALUE;
            }

            int sign = numberValue.truncate();

            if (sign == -1) {
                // Subtraction binds tighter than the shift, so the size is (args.length-1) >> 1;
                // five arguments give two bits, for the keys args[1] and args[3].
                matcher = BitArray.create(args.length-1 >> 1);
                matcher.set(0, true);
            }

            else if (sign != 1) {
                virtualRef.setFlag(true);
                maskCursor.setFlag(true);
                return ErrorValue.VALUE;
            }
        }

        Grid[] list;
        // With four or fewer arguments only args[1] serves as a key, so a fourth argument is not
        // read.
        if (args.length > 4) {
            // Key i sits at args[2i+1] and its direction at args[2i+2]; for i = 1 these are
            // args[3] and args[4].
            list = new Grid[args.length-1 >> 1];
            list[0] = maskCursor;
            for (int i=1; i<list.length; i++) {
                Grid keyCursor = args[(i<<1)+1].getFactor(ctx, 64);
                if (keyCursor.size() == 4) {
                    virtualRef.setFlag(true);
                    keyCursor.setFlag(true);
                    // On each exit inside this loop the target, the current key and every key
                    // already stored, from list[i-1] down to the mask in list[0], are flagged.
                    for (int j=i-1; j>-1; j--) list[j].setFlag(true);
                    return keyCursor.valueAt(0, 0);
                }
                // Later keys must share the first key's orientation; a closed key of another
                // length2() or a frozen key of another depth() gives VALUE.
                if (inverse) {
                    if (!keyCursor.isClosed() || keyCursor.length2() != virtualRef.length2()) {
                        virtualRef.setFlag(true);
                        keyCursor.setFlag(true);
                        for (int j=i-1; j>-1; j--) list[j].setFlag(true);
                        return ErrorValue.VALUE;
                    }
                }
                else if (!keyCursor.isFrozen() || keyCursor.depth() != virtualRef.depth()) {
                    virtualRef.setFlag(true);
                    keyCursor.setFlag(true);
                    for (int j=i-1; j>-1; j--) list[j].setFlag(true);
                    return ErrorValue.VALUE;
                }

                Operand scalar = args[(i<<1)+2].inverse(ctx);
                if (scalar.isModified()) {
                    virtualRef.setFlag(true);
                    keyCursor.setFlag(true);
                    for (int j=i-1; j>-1; j--) list[j].setFlag(true);
                    return scalar;
                }

                NumberValue2 numberValue = scalar.getCoefficient(ctx, 3);
                if (numberValue == null) {
                    virtualRef.setFlag(true);
                    keyCursor.setFlag(true);
                    for (int j=i-1; j>-1; j--) list[j].setFlag(true);
                    return ErrorValue.VALUE;
                }

                int sign = numberValue.truncate();
                if (sign == -1) {
                    // The bit array may still be null when the first direction was 1 or absent,
                    // and is then created at the full key count.
                    if (matcher == null) matcher = BitArray.create(list.length);
                    matcher.set(i, true);
                }
                else if (sign != 1) {
                    virtualRef.setFlag(true);
                    keyCursor.setFlag(true);
                    for (int j=i-1; j>-1; j--) list[j].setFlag(true);
                    return ErrorValue.VALUE;
                }
                // A key is stored only after its checks pass, so the cleanup loops above never
                // reach an unset slot.
                list[i] = keyCursor;
            }
        }
        else list = new Grid[] { maskCursor };

        // Same wrapping as in filterArray: a null index map leaves the target as it is, otherwise
        // ColumnFilter when inverse and IndexCursor when not.
        int[] mapping = SpanFactory.computeIndexMap(list, ctx, matcher, true, false, null);
        Grid result = mapping == null ? virtualRef : (inverse ? new ColumnFilter(virtualRef, mapping, true)
                                                              : new IndexCursor(virtualRef, mapping, true));
        return new TiledRegionView(result);
    }

    /**
     * Sums or averages, by id, the numbers that pass a criterion: args[0] is the range tested
     * against the criterion in args[1], and the optional args[2] is the range whose aligned cells
     * are aggregated. When both ranges start at the same cell on the same sheet, the tested range
     * itself is aggregated; otherwise the sum range is walked alongside it, and finishAggregate
     * turns the running sum and count into the result.
     */
    public static Operand aggregateIf(int id, Operand[] args, EvalContext ctx) {
        int count = 0;
        // Both range arguments must resolve to an operand whose size() is 11, which is then cast
        // to RangeValue; anything else is returned unchanged.
        Operand scalar = ArgumentHelper.resolveFully(args[0], ctx);
        if (scalar.size() != 11) return scalar;
        RangeValue rangeRef = (RangeValue) scalar;

        // parseCriteria turns args[1] into a CriteriaCondition before the sum range is looked at.
        CriteriaCondition criteria = parseCriteria(args[1], ctx, new CellFactory2());

        boolean inlineTarget;
        Grid numCursor;
        if (args.length > 2) {
            Reference loc1 = rangeRef.getBounds();
            scalar = ArgumentHelper.resolveFully(args[2], ctx);
            if (scalar.size() != 11) return scalar;
            RangeValue otherRangeRef = (RangeValue) scalar;
            Reference loc2 = otherRangeRef.getBounds();
            // Ranges with the same top-left cell count as the same range when both sheet
            // references are the same object, when the one present names the current sheet with
            // equal row and column fields, or when both carry equal index, row and column fields;
            // in all other cases inlineTarget is true.
            if (loc1.getRow() == loc2.getRow() && loc1.getColumn() == loc2.getColumn()) {
                if (loc1.getExternalSheet() != loc2.getExternalSheet()) {
                    TreeNode2 sheet;
                    if (loc1.getExternalSheet() == null) sheet = loc2.getExternalSheet();
                    else if (loc2.getExternalSheet() == null) sheet = loc1.getExternalSheet();
                    else sheet = null;
                    if (sheet != null) {
                        // index & 0xffff keeps the low 16 bits of the sheet index; a sheet the
                        // workbook does not have makes the ranges count as different.
                        if (!ctx.workbook.hasSheet(sheet.index & 0xffff)) inlineTarget = true;
                        else inlineTarget = sheet.row != sheet.column || (sheet.row & 0xffff) != ctx.currentSheet;
                    }

                    else {
                        TreeNode2 p1 = loc1.getExternalSheet();
                        TreeNode2 p2 = loc2.getExternalSheet();
                        // Two distinct sheet references still count as the same sheet when their
                        // index, row and column fields all agree.
                        inlineTarget = p1.index != p2.index || p1.row != p2.row || p1.column != p2.column;
                    }
                }
                else inlineTarget = false;
            }
            else inlineTarget = true;

            if (inlineTarget) {
                // A sum range of another size is resized to the test range's width w and height h,
                // anchored at its own top-left cell, except for ids 482 and 484, which give VALUE.
                // For a 3-row, 2-column test range and a sum range starting at row r, column c,
                // the new area spans rows r to r+2 and columns c to c+1.
                int w = loc1.getColumnCount();
                int h = loc1.getRowCount();
                if (loc2.getRowCount() != h || loc2.getColumnCount() != w) {
                    if (id == 482 || id == 484) return ErrorValue.VALUE;
                    scalar = new RangeValue(otherRangeRef.getType(), loc2.newAreaInstance(loc2.getRow(), loc2.getColumn(), loc2.getRow()+h-1, loc2.getColumn()+w-1));
                }
                numCursor = scalar.getFactor(ctx, 64);
            }
            else numCursor = null;
        }
        else {
            numCursor = null;
            inlineTarget = false;
        }

        // sum and count are all finishAggregate needs: the plain sum for ids 345 and 482, the mean
        // for 483 and 484.
        double sum = 0.0d;

        // Without a separate sum range the tested cells are also the values; only operands passing
        // isFinite() are added, and those are read as NumberValue2.
        if (!inlineTarget) {
            numCursor = rangeRef.getFactor(ctx, 64);
            // Criteria of kind 1 test each value with matchesOperand; other kinds use
            // matchesBlank, except that operator 11 adds nothing at all, so a sum is then 0 and a
            // mean DIV_ZERO from the zero count.
            if (criteria.getKind() == 1) {
                numCursor.reset();
                while (numCursor.isEmptyRange()) {
                    scalar = numCursor.values().inverse(ctx);
                    if (scalar.isFinite() && criteria.matchesOperand(scalar)) {
                        count++;
                        sum += ((NumberValue2) scalar).getValue();
                    }
                }
            } else if (criteria.getOperator() != 11) {
                numCursor.reset();
                while (numCursor.isEmptyRange()) {
                    scalar = numCursor.values().inverse(ctx);
                    if (scalar.isFinite() && criteria.matchesBlank(scalar)) {
                        count++;
                        sum += ((NumberValue2) scalar).getValue();
                    }
                }
            }
        } else {
            numCursor.reset();
            // When the first isEmptyRange() call on the sum cursor reports false, nothing is
            // aggregated and finishAggregate receives a zero count.
            if (numCursor.isEmptyRange()) {
                // adjustForOutput gets mode 0 for operator 11 with a kind other than 2, and mode 1
                // otherwise; a non-null grid is merged with the sum cursor and aggregated in a
                // single pass.
                Grid adjusted = rangeRef.adjustForOutput(ctx, criteria,
                        criteria.getOperator() == 11 && criteria.getKind() != 2 ? 0 : 1);
                if (adjusted != null) {
                    MergedCursor combined = new MergedCursor(adjusted,
                            numCursor, new EvalListener(ctx), ctx);
                    Aggregator accumulator;
                    // Ids 345 and 482 sum. Every other id on this path averages.
                    if (id == 345 || id == 482) accumulator = new SumAggregator(false);
                    else accumulator = new RunningMean(false, false);
                    // findMatchingElement feeds the merged cells to the accumulator; a returned
                    // value reporting isModified() is the result, otherwise the accumulator's
                    // getDefault().
                    scalar = SpanFactory.findMatchingElement(combined, accumulator, ctx, true, true);
                    combined.setFlag(true);
                    if (scalar != null && scalar.isModified()) return scalar;
                    return accumulator.getDefault();
                }

                // Reached when adjustForOutput gives null: the test range is walked cell by cell
                // alongside the sum cursor.
                Grid targetCursor = rangeRef.getFactor(ctx, 64);
                targetCursor.reset();
                // A criterion matching blanks also counts cells missing from the criteria range
                boolean onlyMissing = criteria.matchesBlank(EmptyValue.MISSING);
                // When the test cursor yields no cell, the aligned walk is skipped and only the
                // blank-matching pass below can add values.
                if (targetCursor.isEmptyRange()) {
                    // Walks both sparse cursors in step, aligning them by position
                    loop: while (true) {
                        // stride() and limit() give the position of each cursor's current cell;
                        // positions are compared on stride() first and then on limit(), and
                        // whichever cursor is behind is moved forward with isInside.
                        int lb = targetCursor.stride();
                        int ub = targetCursor.limit();
                        while (true) {
                            int col1 = numCursor.stride();
                            int row1 = numCursor.limit();
                            while (true) {
                                if (lb == col1) {
                                    if (ub == row1) {
                                        // Same position: the tested cell decides, a numeric sum
                                        // cell is added, and a sum cell reporting isModified()
                                        // ends the call with that value.
                                        if (criteria.matchesBlank(targetCursor.values().inverse(ctx))) {
                                            scalar = numCursor.values().inverse(ctx);
                                            if (scalar.isFinite()) {
                                                count++;
                                                sum += ((NumberValue2) scalar).getValue();
                                            } else if (scalar.isModified()) {
                                                targetCursor.setFlag(true);
                                                numCursor.setFlag(true);
                                                return scalar;
                                            }
                                        }

                                        // After a matched position the sum cursor moves one cell;
                                        // if it cannot, the walk ends below. If it can but the
                                        // test cursor cannot, the remaining sum cells go to the
                                        // blank-matching pass.
                                        if (numCursor.isEmptyRange()) {
                                            if (!targetCursor.isEmptyRange()) break loop;
                                            continue loop;
                                        }
                                    }
                                    else {
                                        // Same stride with the test cursor behind: it jumps with
                                        // isInside to the sum cell's position, and the whole walk
                                        // stops when it cannot.
                                        if (ub < row1) {
                                            if (!targetCursor.isInside(col1, row1)) break loop;
                                            lb = targetCursor.stride();
                                            ub = targetCursor.limit();
                                            continue;
                                        }
                                        // Test cursor ahead within the same stride: the sum cursor
                                        // jumps to the test cell's position and the inner loop
                                        // re-reads its position.
                                        if (numCursor.isInside(lb, ub)) break;
                                    }
                                }
                                else {
                                    if (lb < col1) {
                                        if (!targetCursor.isInside(col1, row1)) break loop;
                                        lb = targetCursor.stride();
                                        ub = targetCursor.limit();
                                        continue;
                                    }

                                    // With a criterion that matches a missing cell, a sum cell
                                    // that has no test cell at its position is counted like a
                                    // match, and the sum cursor then moves on one cell at a time.
                                    if (onlyMissing) {
                                        scalar = numCursor.values().inverse(ctx);
                                        if (scalar.isFinite()) {
                                            count++;
                                            sum += ((NumberValue2) scalar).getValue();
                                        }
                                        if (numCursor.isEmptyRange()) break;
                                    }
                                    else if (numCursor.isInside(lb, ub)) break;
                                }
                                // Reached when the sum cursor cannot move further, so no later sum
                                // cell can be added.
                                targetCursor.setFlag(true);
                                numCursor.setFlag(true);
                                return finishAggregate(id, sum, count);
                            }
                        }
                    }
                }
                // Reached when the test cursor is exhausted or had no cell; the do-while starts
                // with the sum cursor's current cell, not yet read, and counts it and the rest
                // only when the criterion matches missing cells.
                targetCursor.setFlag(true);
                if (onlyMissing) {
                    do {
                        scalar = numCursor.values().inverse(ctx);
                        if (scalar.isFinite()) {
                            count++;
                            sum += ((NumberValue2) scalar).getValue();
                        }
                    } while (numCursor.isEmptyRange());
                }
            }
        }
        numCursor.setFlag(true);
        return finishAggregate(id, sum, count);
    }

    /**
     * Evaluates the two-array statistics and regressions: up to len arrays from args[offset] on
     * are collected into tableRefs and funcIndex picks the computation. Ids 49 and 51 run least
     * squares with two optional boolean flags, most other ids pair the first two arrays through
     * Regression.mergeOperands with one of the accumulators defined below, and ids 306 and 511 go
     * to dispatchPairwise.
     */
    public static Operand binaryOperation(int funcIndex, Operand[] args, EvalContext ctx, int offset, int len) {
        int dim = args.length - offset;
        // height is the number of arrays collected; with four arguments, offset 0 and len 2 it is
        // 2, so later arguments are not collected as arrays.
        int height = Math.min(dim, len);
        Grid[] tableRefs = new Grid[height];
        Operand scalar;
        // While arrays are collected, ctx.nested is set and an empty or unbounded ctx.range is
        // replaced; both are put back afterwards, so the caller sees its own range again.
        if (!ctx.nested) {
            ctx.nested = true;
            CellRange range = ctx.range;
            if (range.isEmpty() || ctx.range.isUnbounded()) {
                int row = ctx.row;
                short col = ctx.col;
                // The temporary range runs from the current cell to the cell two rows down and two
                // columns across.
                ctx.range = CellRange.of(row, col, row+2, col+2);
            }
            scalar = ArgumentHelper.collectArrays(args, ctx, offset, tableRefs, null);
            ctx.nested = false;
            ctx.range = range;
        }
        else scalar = ArgumentHelper.collectArrays(args, ctx, offset, tableRefs, null);
        // A non-null result from collectArrays is returned as the function's result; scalar is
        // null from here until a case sets it, so an id without a case returns null.
        if (scalar != null) return scalar;

        switch (funcIndex) {
            case 49: case 51: {
                boolean constant = true;
                boolean deep = false;
                // Optional flags start at args[2]: flags[0] sets constant and flags[1] sets deep;
                // a MISSING third argument keeps constant true even though a value was collected
                // for it.
                if (args.length > 2) {
                    boolean[] flags = new boolean[args.length-2];
                    scalar = ArgumentHelper.collectBooleans(args, ctx, 2, flags);
                    if (scalar != null) return scalar;
                    if (args[2] != EmptyValue.MISSING) constant = flags[0];
                    if (flags.length > 1) deep = flags[1];
                }
                // The second array is passed only when one was collected, and funcIndex == 51 goes
                // in as the last flag.
                scalar = Regression.leastSquares(tableRefs[0], height > 1 ? tableRefs[1] : null, ctx, constant, deep, funcIndex == 51);
            }
            break;
            case 303: {
                // Each pair case first requires both arrays to have the same height(), returning
                // NA otherwise, before any values are read.
                if (tableRefs[0].height() != tableRefs[1].height()) return ErrorValue.NA;
                scalar = Regression.mergeOperands(ctx, tableRefs[0], tableRefs[1], new SquaredDifferenceSum());
            } break;
            case 304: {
                if (tableRefs[0].height() != tableRefs[1].height()) return ErrorValue.NA;
                scalar = Regression.mergeOperands(ctx, tableRefs[0], tableRefs[1], new SumOfSquaresDiff());
            } break;
            case 305: {
                if (tableRefs[0].height() != tableRefs[1].height()) return ErrorValue.NA;
                scalar = Regression.mergeOperands(ctx, tableRefs[0], tableRefs[1], new SquareSum());
            } break;
            case 312: {
                if (tableRefs[0].height() != tableRefs[1].height()) return ErrorValue.NA;
                scalar = Regression.mergeOperands(ctx, tableRefs[0], tableRefs[1], new BaseMarker());
            } break;
            case 313: {
                // Squared correlation
                if (tableRefs[0].height() != tableRefs[1].height()) return ErrorValue.NA;
                scalar = Regression.mergeOperands(ctx, tableRefs[0], tableRefs[1], new BaseMarker());
                // Only a finite correlation is squared and any other result passes through; an r
                // of -0.5 gives 0.25.
                if (scalar.isFinite()) {
                    double r = ((NumberValue2) scalar).doubleValue();
                    scalar = new NumberValue2(r*r);
                }
            } break;
            case 307: case 308: case 314: case 514: case 515: {
                Grid valCursor = tableRefs[0];
                int lim = valCursor.height();
                if (lim != tableRefs[1].height()) return ErrorValue.NA;
                // These ids take no forecast point, so 0 is passed and PairStatistics does not use
                // it for them.
                scalar = Regression.mergeOperands(ctx, valCursor, tableRefs[1], new PairStatistics(funcIndex, 0));
            } break;
            case 309: case 311: case 315: case 556: {
                if (tableRefs[0].height() != tableRefs[1].height()) return ErrorValue.NA;
                // x[0] stays 0 for ids 311 and 315, which ignore it.
                double[] x = new double[1];
                if (funcIndex == 309 || funcIndex == 556) {
                    // FORECAST's first argument is the x to predict at.
                    ErrorValue error = ArgumentHelper.collectNumbers(args, ctx, 0, x, 7);
                    if (error != null) return error;
                }
                scalar = Regression.mergeOperands(ctx, tableRefs[0], tableRefs[1], new PairStatistics(funcIndex, x[0]));
            } break;
            case 306: case 511: {
                scalar = Regression.dispatchPairwise(tableRefs[0], tableRefs[1], ctx);
            } break;
        }

        // Every collected grid is flagged; entries left null by collectArrays are skipped.
        for (int i=0; i<height; i++) if (tableRefs[i] != null) tableRefs[i].setFlag(true);
        return scalar;
    }

    /**
     * Ranks data[0], the first number of args, among the numbers of args[1]: ids 216 and 533 give
     * the rank of the first of equal values and 532 the average rank of equal values. A true
     * args[2] ranks from the smallest upward; by default the largest gets rank 1. Any other id
     * returns null once the arguments have been read.
     */
    public static Operand statisticOrDispatch(int funcIndex, Operand[] args, EvalContext ctx, int size, StyleFlags formatCtx) {
        double[] data = new double[size];
        // size numbers are read into data, and only data[0] is used by the ranking below.
        ErrorValue errCond = ArgumentHelper.collectNumbers(args, ctx, 0, data, 7);
        if (errCond != null) return errCond;

        double[] n;
        int count;
        if (args[1] != null) {
            Grid cursor = args[1].getFactor(ctx, 64);
            // A list grid whose size() is 4 returns its first value; otherwise all its numbers are
            // read into n.
            if (cursor.size() == 4) return cursor.valueAt(0, 0);
            n = new double[cursor.height()];
            cursor.reset();
            Operand scalar = cursor.toVector(n, ctx, formatCtx);
            cursor.setFlag(true);
            if (scalar.isModified()) return scalar;
            // count is the number toVector returns; it bounds the part of n that is sorted and
            // searched, and slots beyond it are ignored.
            count = (int) ((NumberValue2) scalar).doubleValue();
        }
        else {
            n = null;
            count = 0;
        }

        // Ids other than 216, 532 and 533 return null here, after both number arguments have been
        // read and checked.
        if (funcIndex != 216 && funcIndex != 532 && funcIndex != 533) return null;

        int ties = 2;
        boolean ascending;
        if (args.length > 2) {
            boolean[] flags = new boolean[1];
            ErrorValue errCond2 = ArgumentHelper.collectBooleans(args, ctx, 2, flags);
            if (errCond2 != null) return errCond2;
            ascending = flags[0];
        }
        else ascending = false;

        // An empty list gives NA, as does a value the binary search does not find among the first
        // count sorted entries.
        if (count < 1) return ErrorValue.NA;
        Arrays.sort(n, 0, count);
        // binarySearch may land on any one of several equal values, so the branches below walk to
        // the ends of the run of equals.
        int pos = Arrays.binarySearch(n, 0, count, data[0]);
        if (pos < 0) return ErrorValue.NA;

        if (funcIndex == 532) {
            // Ties share the average of their ranks
            double dble = data[0];
            // Ascending example: for n = 1, 2, 2, 2, 5 and value 2 found at index 2, ties reaches
            // 3 and pos moves back to 1, giving (1+1+1+3) / 2 = 3, the mean of ranks 2, 3 and 4.
            if (ascending) {
                // ties starts at 2 because a matching right neighbour accounts for pos and pos+1
                // together; without one it is 1.
                if (pos < count-1 && n[pos+1] == dble) {
                    for (int i=pos+2; i<count && n[i] == dble; i++) ties++;
                } else ties = 1;
                if (pos > 0 && n[pos-1] == dble) {
                    ties++;
                    pos -= 2;
                    for (; pos>-1 && n[pos] == dble; pos--) ties++;
                    pos++;
                }
                if (ties > 1) return new NumberValue2((pos+1+pos+ties) / 2.0);
                return new NumberValue2(pos+1);
            }

            // Descending mirror: ties counts the equals to the left first, then pos moves to the
            // last equal value; with the same list, pos ends at 3 and (5-3 + 5-1) / 2 = 3.
            if (pos > 0 && n[pos-1] == dble) {
                for (int i=pos-2; i>-1 && n[i] == dble; i--) ties++;
            } else ties = 1;
            if (pos < count-1 && n[pos+1] == dble) {
                ties++;
                pos += 2;
                for (; pos<count && n[pos] == dble; pos++) ties++;
                pos--;
            }
            if (ties > 1) return new NumberValue2((count-pos+count-(pos-ties+1)) / 2.0);
            return new NumberValue2(count-pos);
        }

        // Ascending with equals: pos steps left past the run, and pos+2 is one more than the index
        // of the first equal; for the list above that index is 1, giving rank 2.
        if (ascending) {
            if (pos > 0 && n[pos-1] == data[0]) {
                pos -= 2;
                double dble = data[0];
                for (; pos>-1 && n[pos] == dble; pos--) {}
                return new NumberValue2(pos+2);
            }
            return new NumberValue2(pos+1);
        }

        // Descending with equals: lim runs past the last equal value, so count-lim+1 is that
        // value's rank from the largest; for the list above lim ends at 4 and the rank is 5-4+1 =
        // 2.
        if (pos < count-1 && n[pos+1] == data[0]) {
            int lim = pos+2;
            double dble = data[0];
            for (; lim<count && n[lim] == dble; lim++) {}
            return new NumberValue2(count-lim+1);
        }
        // Without an equal neighbour count-pos counts from the largest, so 5 in the list above
        // ranks 1.
        return new NumberValue2(count-pos);
    }

    /**
     * Runs a CountingRowVisitor over the grid that a one-criterion PlanBuilder combines from
     * predicate and result, and returns the visitor's getDefault() unless the walk returns a value
     * reporting isModified(). When caching is on, the PlanBuilder found in fun.getCache() is
     * reused.
     */
    public static Operand matchCriterion(ArrayReference fun, Operand predicate, Operand result, EvalContext ctx) {
        PlanBuilder table;
        Object cache = null;
        // The depth is captured before evaluate so ctx.restore can return to it afterwards.
        int stackDepth = ctx.savedDepth;
        if (ctx.cacheEnabled) {
            ArgCache memo = fun.getCache();
            // resetCaches runs on every cached call, before the PlanBuilder is chosen.
            ctx.resetCaches();
            if (memo == null) {
                memo = new ArgCache();
                table = new PlanBuilder(1);
                memo.cache = table;
            }
            else if ((cache = memo.cache) != null) table = (PlanBuilder) cache;
            else {
                table = new PlanBuilder(1);
                memo.cache = table;
            }
        }
        else table = new PlanBuilder(1);

        // A non-null result from evaluate ends the call; it is returned only after the depth is
        // restored.
        Operand scalar = table.evaluate(predicate, result, ctx);
        if (ctx.cacheEnabled) ctx.restore(stackDepth);
        if (scalar != null) return scalar;

        CountingRowVisitor aggregator = new CountingRowVisitor(BooleanValue.TRUE_INSTANCE);
        // combine builds the grid the visitor walks; it is flagged once the walk is over, before
        // either return.
        Grid adaptor = table.combine(ctx);
        scalar = SpanFactory.findMatchingElement(adaptor, aggregator, ctx, true, true);
        adaptor.setFlag(true);
        if (scalar != null && scalar.isModified()) return scalar;
        return aggregator.getDefault();
    }

    /**
     * Like matchCriterion but with several criteria: args holds pairs args[i], args[i+1] that are
     * evaluated in order into one PlanBuilder sized args.length / 2, so six arguments give three
     * pairs.
     */
    public static Operand matchCriteriaList(ArrayReference funcID, Operand[] args, EvalContext ctx) {
        int stackDepth = ctx.savedDepth;
        PlanBuilder table;
        Object cache;
        if (ctx.cacheEnabled) {
            ArgCache memo = funcID.getCache();
            ctx.resetCaches();
            if (memo == null) {
                memo = new ArgCache();
                table = new PlanBuilder(args.length/2);
                memo.cache = table;
            }
            else if ((cache = memo.cache) != null) table = (PlanBuilder) cache;
            else {
                table = new PlanBuilder(args.length/2);
                memo.cache = table;
            }
        }
        else table = new PlanBuilder(args.length/2);

        // The first pair whose evaluate returns non-null ends the call after the saved depth is
        // restored; later pairs are not evaluated.
        for (int i=0; i<args.length; i+=2) {
            Operand scalar = table.evaluate(args[i], args[i+1], ctx);
            if (scalar != null) {
                if (ctx.cacheEnabled) ctx.restore(stackDepth);
                return scalar;
            }
        }
        if (ctx.cacheEnabled) ctx.restore(stackDepth);

        CountingRowVisitor aggregator = new CountingRowVisitor(BooleanValue.TRUE_INSTANCE);
        Grid adaptor = table.combine(ctx);
        Operand scalar = SpanFactory.findMatchingElement(adaptor, aggregator, ctx, true, true);
        adaptor.setFlag(true);
        if (scalar != null && scalar.isModified()) return scalar;
        return aggregator.getDefault();
    }

    /***
     * Statistics over the numbers of the first argument. When caching is enabled the
     * collected numbers are kept per call site and stay sorted once sorted.
     */
    public static Operand aggregate(ArrayReference fun, Operand[] elems, EvalContext ctx, int par) {
        // size stays -1 until numbers are available, from the cache or from collection; 0 is a
        // valid count.
        int size = -1;
        // Default number of decimals for ids 329, 529 and 530 when no second parameter is given.
        int digits = 3;
        MemoCache nums;
        // True when n was freshly collected and still has to be sorted
        boolean format;
        double[] n;

        // A MemoCache's kind says how its store is laid out: 3 holds one double[] for every cell,
        // 2 a double[][] with one slot per row of ctx.range, and 1 one slot per column. For kind 2
        // with ctx.row 12 and firstRow 10, the array sits in slot 2.
        if (ctx.cacheEnabled) {
            ArgCache memo = fun.getCache();
            if (memo == null) {
                memo = new ArgCache();
                nums = new MemoCache();
                memo.cache = nums;
                n = null;
                format = true;
            }
            else {
                Object cache = memo.cache;
                if (cache != null) {
                    nums = (MemoCache) cache;
                    int kind = nums.kind;
                    if (kind == 3) {
                        n = (double[]) nums.store;
                        size = n.length;
                        // A cached array is used as is: size is its length, nums becomes null so
                        // nothing is stored again, and format false means it is not sorted again.
                        nums = null;
                        format = false;
                    }
                    else if (kind == 2) {
                        n = ((double[][]) nums.store)[ctx.row - ctx.range.firstRow];
                        // An empty slot means this row's numbers are still to be collected, and
                        // nums stays set so they are stored below.
                        if (n == null) format = true;
                        else { size = n.length; nums = null; format = false; }
                    }
                    else if (kind != 1) {
                        // A kind outside 1 to 3 means findIndex gave 0 on the first call, so each
                        // call collects afresh and stores nothing.
                        n = null;
                        nums = null;
                        format = true;
                    }
                    else {
                        n = ((double[][]) nums.store)[ctx.col - ctx.range.firstColumn];
                        if (n == null) format = true;
                        else { size = n.length; nums = null; format = false; }
                    }
                }
                else {
                    nums = new MemoCache();
                    memo.cache = nums;
                    n = null;
                    format = true;
                }
            }
        }
        else {
            n = null;
            nums = null;
            format = true;
        }

        // Numbers are collected only when the cache supplied none.
        if (size < 0) {
            Operand scalar = elems[0];
            Grid reg = scalar.getFactor(ctx, 64);
            if (reg.size() == 4) return reg.valueAt(0, 0);
            // A linear grid from an operand whose getType() is 64 is read as one number with
            // getCoefficient at par; null gives VALUE.
            if (reg.isLinear() && scalar.getType() == 64) {
                NumberValue2 elem = scalar.getCoefficient(ctx, par);
                if (elem == null) return ErrorValue.VALUE;
                n = new double[]{ elem.doubleValue() };
                size = 1;
            }
            else {
                // Collecting the contents of the cell range into double array n, count toward size
                ValueCollector walker = new ValueCollector(64, false, false, ctx.mode == 8);
                // findMatchingElement runs the collector over the grid; a returned value reporting
                // isModified() ends the call, turned into VALUE for id 62.
                Operand signal = SpanFactory.findMatchingElement(reg, walker, ctx, true, true);
                reg.setFlag(true);
                if (signal != null && signal.isModified()) {
                    if (fun.getFunc().getId() == 62) return ErrorValue.VALUE;
                    return signal;
                }

                // values() may be longer than count(), so size rather than n.length bounds every
                // later use.
                n = walker.values();
                size = walker.count();
            }

            if (nums != null) {
                // The layout is decided once, by findIndex on the first call that collects; a
                // result of 0 turns storing off.
                if (nums.kind == 0) nums.kind = elems[0].findIndex(ctx, true);
                if (nums.kind == 0) nums = null;
                else {
                    // Stored arrays are trimmed to size because a cache hit takes size from
                    // n.length.
                    if (n.length != size) {
                        double[] trimmed = new double[size];
                        System.arraycopy(n, 0, trimmed, 0, size);
                        n = trimmed;
                    }
                    int kind = nums.kind;
                    // The stored array is the same object as n, so the sorting below also sorts
                    // the cached copy.
                    if (kind == 3) nums.store = n;
                    else if (kind == 2) {
                        Object store = nums.store;
                        double[][] rows;
                        if (store == null) {
                            // The slot array is created on first use with one slot per row, or per
                            // column below, of ctx.range.
                            rows = new double[ctx.range.rowCount()][];
                            nums.store = rows;
                        }
                        else rows = (double[][]) store;
                        rows[ctx.row - ctx.range.firstRow] = n;
                    }
                    else {
                        Object store = nums.store;
                        double[][] cols;
                        if (store == null) {
                            cols = new double[ctx.range.columnCount()][];
                            nums.store = cols;
                        }
                        else cols = (double[][]) store;
                        cols[ctx.col - ctx.range.firstColumn] = n;
                    }
                }
            }
        }

        double[] params;
        if (elems.length > 1) {
            // Parameters come from elems[1] on, read as numbers; an error among them is returned
            // before any statistic runs.
            params = new double[elems.length-1];
            ErrorValue errCond = ArgumentHelper.collectNumbers(elems, ctx, 1, params, 7);
            if (errCond != null) return errCond;
        }
        else params = null;

        switch (fun.getFunc().getId()) {
            case 61: {
                // No numbers gives DIV_ZERO; otherwise the whole array with params[0] and
                // params[1] goes to FinanceFormulas.oddFirstAmount.
                if (size < 1) return ErrorValue.DIV_ZERO;
                return FinanceFormulas.oddFirstAmount(n, 0, size, params[0], params[1]);
            }
            case 62: {
                // An empty collection gives VALUE under the hasFlag and indexFor conditions,
                // before zeros are trimmed.
                if (size == 0 && elems[0].hasFlag(ctx) && elems[0].indexFor(ctx) != 96) return ErrorValue.VALUE;
                // Leading and trailing zero values are skipped
                int lb = 0;
                // Zeros are dropped at both ends: for n = 0, -100, 50, 60, 0, lb becomes 1 and
                // size 4, so the flows -100, 50, 60 are used.
                while (lb < size) {
                    if (n[lb] == 0.0d) {
                        lb++; continue;
                    }
                    while (--size > lb && n[size] == 0.0d) {}
                    size++;
                    break;
                }
                // Fewer than two flows left gives NUM; an all-zero array leaves lb equal to size.
                if (lb >= size-1) return ErrorValue.NUM;
                // The guess defaults to 0.1 when no parameter follows.
                return internalRate(n, lb, size, params == null ? 0.1d : params[0]);
            }
            case 331: {
                if (size < 1) return ErrorValue.NUM;
                double pivot = params[0];
                // The trimming fraction must lie in [0, 1).
                if (pivot < 0d || pivot >= 1d) {
                    // Error paths still sort when the array was just stored in the cache, because
                    // later calls take cached arrays as sorted and skip sorting.
                    if (format && nums != null) Arrays.sort(n, 0, size);
                    return ErrorValue.NUM;
                }
                if (format) Arrays.sort(n, 0, size);
                // The cast applies to size * pivot before the integer division, so 10 numbers with
                // 0.25 give (int) 2.5 / 2 = 1, and trimmedMean receives 1 and 9.
                int lim = (int) (size * pivot) / 2;
                return new NumberValue2(QuantileCalc.trimmedMean(n, lim, size-lim));
            }
            case 324: case 543: {
                // At least two numbers are needed; a second parameter of 0 and an infinite result
                // also give DIV_ZERO.
                if (size < 2) return ErrorValue.DIV_ZERO;
                double qtt;
                if (params.length > 1) {
                    if (params[1] == 0.0d) return ErrorValue.DIV_ZERO;
                    qtt = Distributions.oneSampleTPValueWithSd(n, 0, size, params[0], params[1]);
                }
                else qtt = Distributions.oneSampleTPValue(n, 0, size, params[0]);
                if (Double.isInfinite(qtt)) return ErrorValue.DIV_ZERO;
                return new NumberValue2(qtt);
            }
            case 329: case 529: case 530: {
                if (size < 1) return ErrorValue.NA;
                // A single number only matches exactly: equal to params[0] gives 1, anything else
                // NA.
                if (size == 1) {
                    if (params[0] == n[0]) return NumberValue2.ONE;
                    return ErrorValue.NA;
                }
                if (params.length > 1) {
                    // The decimals parameter is truncated to int and must be at least 1.
                    digits = (int) params[1];
                    if (digits < 1) {
                        if (format && nums != null) Arrays.sort(n, 0, size);
                        return ErrorValue.NUM;
                    }
                }
                if (format) Arrays.sort(n, 0, size);
                // The value must lie between the smallest and the largest number, else NA.
                if (params[0] < n[0] || params[0] > n[size-1]) return ErrorValue.NA;
                double val;
                if (fun.getFunc().getId() == 530) val = Distributions.percentileRankExclusive(n, size, params[0]);
                else val = Distributions.percentileRank(n, size, params[0]);
                // Zero returns at once; other results are rounded to 15 significant digits and
                // then truncated, not rounded, to digits decimals, so 0.4567 with 3 digits gives
                // (long) 456.7 / 1000 = 0.456.
                if (val == 0d) return NumberValue2.ZERO;
                double rounded = roundSignificant(val);
                if (rounded == 1d) return NumberValue2.ONE;
                // More than 15 digits skips truncation, since the value already carries 15
                // significant digits.
                if (digits > 15) return new NumberValue2(rounded);
                double scale = Math.pow(10d, digits);
                return new NumberValue2((long) (rounded*scale) / scale);
            }
            case 327: case 497: {
                if (size < 1) return ErrorValue.NUM;
                // The selector is truncated: 0 gives the smallest number, 4 the largest, and 1 to
                // 3 interpolate at (size-1) times 0.25, 0.5 or 0.75; for five numbers selector 1
                // reads index 1.0.
                int pos = (int) params[0];
                switch (pos) {
                    case 0: {
                        if (format) Arrays.sort(n, 0, size);
                        return new NumberValue2(n[0]);
                    }
                    case 1: {
                        if (format) Arrays.sort(n, 0, size);
                        return new NumberValue2(Distributions.interpolatePercentile(n, (size-1)*0.25d));
                    }
                    case 2: {
                        if (format) Arrays.sort(n, 0, size);
                        return new NumberValue2(Distributions.interpolatePercentile(n, (size-1)*0.5d));
                    }
                    case 3: {
                        if (format) Arrays.sort(n, 0, size);
                        return new NumberValue2(Distributions.interpolatePercentile(n, (size-1)*0.75d));
                    }
                    case 4: {
                        if (format) Arrays.sort(n, 0, size);
                        return new NumberValue2(n[size-1]);
                    }
                    default: {
                        if (format && nums != null) Arrays.sort(n, 0, size);
                        return ErrorValue.NUM;
                    }
                }
            }
            case 328: case 495: {
                if (size < 1) return ErrorValue.NUM;
                // The fraction must lie in [0, 1] and is placed at index (size-1) * pos; 11
                // numbers with 0.3 give index 3.0.
                double pos = params[0];
                if (pos < 0 || pos > 1) {
                    if (format && nums != null) Arrays.sort(n, 0, size);
                    return ErrorValue.NUM;
                }
                if (format) Arrays.sort(n, 0, size);
                return new NumberValue2(Distributions.interpolatePercentile(n, (size-1)*pos));
            }
            case 325: {
                // The rank is rounded up and n[size-pos] is the pos-th largest; 2.1 becomes 3,
                // which for five numbers reads n[2]. An empty array fails the range check with
                // NUM.
                int pos = (int) Math.ceil(params[0]);
                if (pos < 1 || pos > size) {
                    if (format && nums != null) Arrays.sort(n, 0, size);
                    return ErrorValue.NUM;
                }
                if (format) Arrays.sort(n, 0, size);
                return new NumberValue2(n[size-pos]);
            }
            case 326: {
                // The rank is truncated and n[pos-1] is the pos-th smallest; 2.9 reads n[1].
                int pos = (int) params[0];
                if (pos < 1 || pos > size) {
                    if (format && nums != null) Arrays.sort(n, 0, size);
                    return ErrorValue.NUM;
                }
                if (format) Arrays.sort(n, 0, size);
                return new NumberValue2(n[pos-1]);
            }
            case 496: {
                if (size < 1) return ErrorValue.NUM;
                // The index is p * (size+1) - 1 and must lie in [0, size-1]; four numbers with 0.5
                // give 1.5, while 0.1 gives -0.5 and NUM.
                double pivot = params[0] * (size+1) - 1d;
                if (pivot < 0 || pivot > size-1d) {
                    if (format && nums != null) Arrays.sort(n, 0, size);
                    return ErrorValue.NUM;
                }
                if (format) Arrays.sort(n, 0, size);
                return new NumberValue2(Distributions.interpolatePercentile(n, pivot));
            }
            case 498: {
                if (size < 1) return ErrorValue.NUM;
                // Quartiles use index (size+1) * q - 1; seven numbers give 1.0 for quartile 1 and
                // 5.0 for quartile 3. Quartiles 1 and 3 need at least three numbers, quartile 2
                // does not, and any other selector gives NUM.
                int pos = (int) params[0];
                switch (pos) {
                    case 1: {
                        if (size < 3) {
                            if (format && nums != null) Arrays.sort(n, 0, size);
                            return ErrorValue.NUM;
                        }
                        if (format) Arrays.sort(n, 0, size);
                        return new NumberValue2(Distributions.interpolatePercentile(n, (size+1)*0.25d - 1d));
                    }
                    case 2: {
                        if (format) Arrays.sort(n, 0, size);
                        return new NumberValue2(Distributions.interpolatePercentile(n, (size+1)*0.5d - 1d));
                    }
                    case 3: {
                        if (size < 3) {
                            if (format && nums != null) Arrays.sort(n, 0, size);
                            return ErrorValue.NUM;
                        }
                        if (format) Arrays.sort(n, 0, size);
                        return new NumberValue2(Distributions.interpolatePercentile(n, (size+1)*0.75d - 1d));
                    }
                    default: {
                        if (format && nums != null) Arrays.sort(n, 0, size);
                        return ErrorValue.NUM;
                    }
                }
            }
            default:
                // Other ids return null, with the numbers already collected and possibly stored.
                return null;
        }
    }

    /**
     * Aggregates the cells of range elems[0] that pass every criterion pair elems[1], elems[2],
     * then elems[3], elems[4] and so on. The pairs are evaluated into a PlanBuilder sized to the
     * range, and a MergedCursor over the combined criteria grid and the range feeds eval, whose
     * getDefault() is the result unless the walk returns a value reporting isModified().
     */
    public static Operand conditionalAggregate(ArrayReference fun, Operand[] elems, EvalContext nav, Aggregator eval) {
        Operand scalar = elems[0];
        scalar = ArgumentHelper.resolveFully(scalar, nav);
        // As in aggregateIf, the range must resolve to an operand of size() 11, which the
        // RangeValue casts below rely on.
        if (scalar.size() != 11) return scalar;
        int stackDepth = nav.savedDepth;
        PlanBuilder crit;
        Object cache = null;

        if (nav.cacheEnabled) {
            ArgCache memo = fun.getCache();
            nav.resetCaches();
            if (memo == null) {
                memo = new ArgCache();
                Reference loc = ((RangeValue) scalar).getBounds();
                // The PlanBuilder gets the pair count elems.length / 2 and the range's row and
                // column counts; five elements give two pairs.
                crit = new PlanBuilder(elems.length/2, loc.getRowCount(), loc.getColumnCount());
                memo.cache = crit;
            }
            else if ((cache = memo.cache) != null) crit = (PlanBuilder) cache;
            else {
                Reference loc = ((RangeValue) scalar).getBounds();
                crit = new PlanBuilder(elems.length/2, loc.getRowCount(), loc.getColumnCount());
                memo.cache = crit;
            }
        }
        else {
            Reference loc = ((RangeValue) scalar).getBounds();
            crit = new PlanBuilder(elems.length/2, loc.getRowCount(), loc.getColumnCount());
        }

        // A PlanBuilder reporting isNested() is combined as it stands, without evaluating the
        // pairs again.
        if (!crit.isNested()) {
            int index = 1;
            Operand flat;
            // Pairs start at index 1 and advance by two; the first non-null result ends the call
            // after the saved depth is restored.
            while (index < elems.length) {
                flat = crit.evaluate(elems[index], elems[index+1], nav);
                if (flat != null) {
                    if (nav.cacheEnabled) nav.restore(stackDepth);
                    return flat;
                }
                index += 2;
            }
        }
        if (nav.cacheEnabled) nav.restore(stackDepth);

        // Scroll through accumulation source
        MergedCursor adaptor = new MergedCursor(crit.combine(nav), scalar.getFactor(nav, 64), new EvalListener(nav), nav);
        Operand flag = SpanFactory.findMatchingElement(adaptor, eval, nav, true, true);
        adaptor.setFlag(true);
        if (flag != null && flag.isModified()) return flag;
        return eval.getDefault();
    }

    /***
     * Sum of a power series.
     * elems[0]: base, elems[1]: initial exponent, elems[2]: exponent step,
     * elems[3]: coefficients as array or single value
     */
    public static Operand powerSeriesSum(Operand[] elems, EvalContext ctx) {
        // params holds the base, the first exponent and the exponent step, read from elems[0] to
        // elems[2].
        double[] params = new double[3];
        int inx = 0;
        ErrorValue errCond = ArgumentHelper.collectNumbers(elems, ctx, 0, params, 7);
        if (errCond != null) return errCond;

        // Coefficients are required; a MISSING fourth argument gives NA.
        if (elems[3] == EmptyValue.MISSING) return ErrorValue.NA;
        Grid reg = elems[3].getFactor(ctx, 64);
        if (reg.size() == 4) return reg.valueAt(0, 0);

        double base = params[0];
        double offset = params[1];
        double multip = params[2];
        double scalar = 0.0d;
        double pivot;
        reg.reset();
        // Term inx adds its coefficient times base raised to inx*step plus the first exponent;
        // base 2, first exponent 1, step 2 and coefficients 3, 4 give 3*2 + 4*8 = 38.
        while (reg.isEmptyRange()) {
            // A null coefficient gives VALUE after the grid is flagged.
            NumberValue2 elem = reg.values().getCoefficient(ctx, 4);
            if (elem == null) {
                reg.setFlag(true);
                return ErrorValue.VALUE;
            }

            pivot = Math.pow(base, inx*multip+offset);
            scalar += elem.getValue()*pivot;
            inx++;
        }
        reg.setFlag(true);
        return new NumberValue2(scalar);
    }

    /**
     * Turns aggregateIf's running sum and count into its result: ids 345 and 482 give the sum, 483
     * and 484 the mean with DIV_ZERO for a zero count, and any other id 0. A sum of 12 over 3
     * matches gives 4 for id 483.
     */
    private static Operand finishAggregate(int id, double sum, int size) {
        switch (id) {
            case 345:
            case 482: {
                return new NumberValue2(sum);
            }
            case 483:
            case 484: {
                if (size == 0) return ErrorValue.DIV_ZERO;
                return new NumberValue2(sum / size);
            }
            default:
                return new NumberValue2(0.0);
        }
    }

    /**
     * Reads two number arrays and two integer options, checks the options and passes everything to
     * Distributions.tTestValue. The third argument must be 1 or 2 and the fourth 1, 2 or 3; with 1
     * in the fourth, both arrays must have the same length, else NA.
     */
    public static Operand covariance(Operand[] elems, EvalContext ctx) {
        // Either array MISSING gives NA before any value is read.
        if (elems[0] == EmptyValue.MISSING || elems[1] == EmptyValue.MISSING) return ErrorValue.NA;

        double[][] pile = new double[2][];
        StyleFlags formatCtx = new StyleFlags();
        formatCtx.setLevel(0); formatCtx.setFilled(true, null);
        ErrorValue coeff = ArgumentHelper.collectMatrices(elems, ctx, 0, pile, formatCtx, 0.0d);
        if (coeff != null) return coeff;

        double[] params = new double[2];
        coeff = ArgumentHelper.collectNumbers(elems, ctx, 2, params, 7);
        if (coeff != null) return coeff;

        // Options are truncated to int, so 2.7 counts as 2.
        int tag = (int) params[0];
        if (tag != 1 && tag != 2) return ErrorValue.NUM;

        tag = (int) params[1];
        if (tag != 1) {
            if (tag != 2 && tag != 3) return ErrorValue.NUM;
        }
        else if (pile[0].length != pile[1].length) return ErrorValue.NA;

        return Distributions.tTestValue(pile[0], pile[1], (int) params[0], (int) params[1]);
    }

    /**
     * Discounts each value of elems[1] to its date in elems[2] at the rate in elems[0] and sums
     * them, dividing each value by 1 + rate raised to the days since the first date over 365. With
     * rate 0.1, a value of 110 dated 365 days after the first date adds 100.
     */
    public static Operand xnpv(Operand[] elems, EvalContext ctx) {
        int inx = 0;
        if (elems[0] == EmptyValue.MISSING) return ErrorValue.NA;
        double[] params = new double[1];
        ErrorValue errCond = ArgumentHelper.collectNumbers(elems, ctx, 0, params, 7);
        if (errCond != null) return errCond;
        // The rate must be positive; zero or less gives NUM.
        if (params[0] <= 0.0d) return ErrorValue.NUM;

        Operand scalar = elems[1];
        if (scalar == EmptyValue.MISSING) return ErrorValue.NA;
        // An argument reporting isModified() is returned before it is turned into a grid.
        if (scalar.isModified()) return scalar;
        Grid vector = scalar.getFactor(ctx, 64);
        if (vector.size() == 4) return vector.valueAt(0, 0);

        scalar = elems[2];
        if (scalar == EmptyValue.MISSING) {
            vector.setFlag(true);
            return ErrorValue.NA;
        }
        if (scalar.isModified()) {
            vector.setFlag(true);
            return scalar;
        }
        Grid timer = scalar.getFactor(ctx, 64);
        if (timer.size() == 4) {
            vector.setFlag(true);
            return timer.valueAt(0, 0);
        }
        // Both grids must hold the same number of cells, depth() times length2(), else NUM.
        int size = vector.depth()*vector.length2();
        if (timer.depth()*timer.length2() != size) {
            vector.setFlag(true);
            timer.setFlag(true);
            return ErrorValue.NUM;
        }

        double base = params[0]+1d;
        vector.reset();
        timer.reset();
        double result = 0.0d;
        int first = 0;
        while (timer.isEmptyRange()) {
            // The two cursors advance together; values running out before dates gives NUM.
            if (!vector.isEmptyRange()) {
                vector.setFlag(true);
                timer.setFlag(true);
                return ErrorValue.NUM;
            }
            // Both cursors must stand at position inx, so a skipped cell in either grid gives NUM.
            if (timer.capacity() != inx) {
                vector.setFlag(true);
                timer.setFlag(true);
                return ErrorValue.NUM;
            }
            int position = vector.capacity();
            if (position != inx) {
                vector.setFlag(true);
                timer.setFlag(true);
                return ErrorValue.NUM;
            }
            inx++;
            scalar = timer.values().inverse(ctx);
            // A date that is not a number gives VALUE, or its own value when it reports
            // isModified().
            if (scalar.size() != 1) {
                vector.setFlag(true);
                timer.setFlag(true);
                return !scalar.isModified() ? ErrorValue.VALUE : scalar;
            }
            // Dates are truncated to whole days by the int cast.
            int date = (int) ((NumberValue2) scalar).doubleValue();
            // No date may be earlier than the first; since first starts at 0, a negative first
            // date also gives NUM.
            if (date < first) {
                vector.setFlag(true);
                timer.setFlag(true);
                return ErrorValue.NUM;
            }
            // The first date is the reference for discounting
            if (position < 1) first = date;
            scalar = vector.values().inverse(ctx);
            // A value that is not a number gives NUM rather than VALUE.
            if (scalar.size() != 1) {
                vector.setFlag(true);
                timer.setFlag(true);
                return ErrorValue.NUM;
            }
            result += ((NumberValue2) scalar).getValue() / Math.pow(base, (date - first) / 365.0);
        }
        vector.setFlag(true);
        timer.setFlag(true);
        // Every cell must have been visited, so fewer entries than cells gives NUM.
        if (inx != size) return ErrorValue.NUM;
        return new NumberValue2(result);
    }

    /**
     * Wraps elems[0] in a TiledRegionView in a form chosen by its shape: a MISSING argument stays
     * MISSING, a linear grid or one whose size() is 4 gives its first value, a closed grid is
     * rebuilt with withFlags over its length2(), a frozen one over its depth(), and any other grid
     * is duplicated, with LeveledWrapper added when the copy's size() is 11.
     */
    public static Operand flattenArray(Operand[] elems, EvalContext eval) {
        if (elems[0] == EmptyValue.MISSING) return EmptyValue.MISSING;
        Grid reg = elems[0].getFactor(eval, 64);

        if (reg.isLinear() || reg.size() == 4) return reg.valueAt(0, 0);
        Grid flat;
        if (reg.isClosed()) flat = reg.withFlags(0, reg.length2(), true, 15);
        else if (reg.isFrozen()) flat = reg.withFlags(0, reg.depth(), false, 15);
        else {
            flat = reg.duplicate();
            if (flat.size() == 11) flat = new LeveledWrapper(15, flat);
        }

        return new TiledRegionView(flat);
    }

    /**
     * Checks that two arrays share a shape, drops every entry after the first whose elems[0] value
     * is zero together with its partner, and passes the rest with an optional guess to
     * PowerSeriesSolver.xirr. The elems[1] values must pass ctx.isValidIndex and are truncated to
     * int.
     */
    public static Operand curveFit(Operand[] elems, EvalContext ctx) {
        if (elems[0] == EmptyValue.MISSING || elems[1] == EmptyValue.MISSING) return ErrorValue.NA;

        Grid frameVec = elems[0].getFactor(ctx, 64);
        if (frameVec.size() == 4) return frameVec.valueAt(0, 0);
        Grid valueVec = elems[1].getFactor(ctx, 64);
        if (valueVec.size() == 4) return valueVec.valueAt(0, 0);

        // Shapes must agree in both depth() and length2(), else NUM.
        if (frameVec.depth() != valueVec.depth() ||
                frameVec.length2() != valueVec.length2()) return ErrorValue.NUM;

        // A linear first grid gives NA.
        if (frameVec.isLinear()) return ErrorValue.NA;
        int inx = frameVec.height();

        double[] dates = new double[inx];
        frameVec.reset();
        StyleFlags formatCtx = new StyleFlags();
        formatCtx.setLevel(5); formatCtx.setBorderStyle(ErrorValue.VALUE);
        formatCtx.setFilled(true, null);
        Operand cond = frameVec.toVector(dates, ctx, formatCtx);
        frameVec.setFlag(true);
        // A read reporting isModified() returns its value; each grid is flagged right after it is
        // read.
        if (cond.isModified()) return cond;
        double[] values = new double[inx];
        valueVec.reset();
        cond = valueVec.toVector(values, ctx, formatCtx);
        valueVec.setFlag(true);
        if (cond.isModified()) return cond;
        int[] divider = new int[inx];
        // The first entry is checked and kept but never tested for zero, since the loop below
        // starts at 1.
        if (!ctx.isValidIndex(values[0])) return ErrorValue.NUM;
        divider[0] = (int) values[0];
        // Positions of zero amounts, removed below
        IntStack buffer = new IntStack(Math.min(4, inx-2));
        for (int i=1; i<inx; i++) {
            if (!ctx.isValidIndex(values[i])) return ErrorValue.NUM;
            // A value counts as zero when its magnitude is below Double.MIN_NORMAL, which also
            // covers -0.0 and subnormal values.
            if (dates[i] < Double.MIN_NORMAL && dates[i] > -Double.MIN_NORMAL) buffer.push(i);
            divider[i] = (int) values[i];
        }
        // The guess defaults to 0.1 when elems[2] is absent.
        double pvt = 0.1d;
        if (elems.length > 2) {
            double[] guess = new double[1];
            ErrorValue errCond = ArgumentHelper.collectNumbers(elems, ctx, 2, guess, 7);
            if (errCond != null) return errCond;
            pvt = guess[0];
        }

        // Removal copies the part after each zero, from the last zero back, shifting it left by
        // the number of zeros before it. With five entries and zeros at 1 and 3, the first pass
        // copies entry 4 to slot 2, the second entry 2 to slot 1, and the final copy entry 0 to
        // slot 0.
        if (buffer.size() > 0) {
            int kept = inx - buffer.size();
            double[] facts = new double[kept];
            int[] mods = new int[kept];
            int size = buffer.size() - 1;
            while (size > -1) {
                int lock = buffer.get(size);
                int slice = lock+1;
                int th = inx - slice;
                if (th > 0) {
                    int target = lock - size;
                    System.arraycopy(dates, slice, facts, target, th);
                    System.arraycopy(divider, slice, mods, target, th);
                }
                size--;
                inx = lock;
            }
            System.arraycopy(dates, 0, facts, 0, inx);
            System.arraycopy(divider, 0, mods, 0, inx);
            divider = mods;
            dates = facts;
        }

        return PowerSeriesSolver.xirr(dates, divider, pvt);
    }

    /**
     * Copies the values of elems[0] into a new array with ValueCollector2, or MatrixBuilderExt
     * when the second flag is true, unless its shape lets it be returned as it is. The first flag,
     * variance, is passed inverted to toArrayValue.
     */
    public static Operand buildMatrix(Operand[] elems, EvalContext ctx) {
        Grid target = elems[0].getFactor(ctx, 64);
        if (target.size() == 4) {
            target.setFlag(true);
            return target.valueAt(0, 0);
        }

        boolean variance, result;
        if (elems.length > 1) {
            boolean[] params = new boolean[elems.length-1];
            ErrorValue errCond = ArgumentHelper.collectBooleans(elems, ctx, 1, params);
            if (errCond != null) {
                target.setFlag(true);
                return errCond;
            }
            variance = params[0];
            if (params.length > 1) result = params[1];
            else result = false;
        }
        else {
            variance = false;
            result = false;
        }

        // A grid that is not frozen is returned as is unless it is closed and variance is true; a
        // frozen grid that is also closed gives its first value, and a frozen grid with variance
        // is returned as is. Only the remaining cases are copied.
        if (!target.isFrozen()) {
            if (target.isClosed()) {
                if (!variance) return new TiledRegionView(target);
            }
            else return new TiledRegionView(target);
        }
        else {
            if (target.isClosed()) {
                target.setFlag(true);
                return target.valueAt(0, 0);
            }
            if (variance) return new TiledRegionView(target);
        }

        ValueCollector2 eval;
        if (result) eval = new MatrixBuilderExt();
        else eval = new ValueCollector2();
        // The collector is sized to the grid's depth() and length2() before the walk fills it.
        eval.setDimensions(target.depth(), target.length2());
        SpanFactory.findMatchingElement(target, eval, ctx, true, true);
        target.setFlag(true);
        return eval.toArrayValue(!variance);
    }

    /**
     * Picks lines of elems[0] by 1-based positions from every later argument, each a single number
     * or a closed or frozen list of numbers: against depth() with IndexCursor when transpose,
     * against length2() with ColumnFilter otherwise. Picks keep their order, duplicates included.
     */
    static Operand indexSelect(Operand[] elems, EvalContext eval, boolean transpose) {
        Grid table = elems[0].getFactor(eval, 64);
        if (table.size() == 4) {
            table.setFlag(true);
            return table.valueAt(0, 0);
        }

        IntStack st = new IntStack(elems.length-1);
        // qt is the number of lines positions are counted against.
        int qt = transpose ? table.depth() : table.length2();
        // record holds the largest position picked so far while the picks keep ascending.
        int record = -1;
        // Stays true while the picked positions are strictly ascending
        boolean carefully = true;

        for (int i=1; i<elems.length; i++) {
            Grid mask = elems[i].getFactor(eval, 64);
            if (mask.size() == 4) {
                table.setFlag(true);
                mask.setFlag(true);
                return mask.valueAt(0, 0);
            }

            if (mask.isLinear()) {
                NumberValue2 number = mask.valueAt(0, 0).inverse(eval).getCoefficient(eval, 7);
                if (number == null) {
                    table.setFlag(true);
                    mask.setFlag(true);
                    return ErrorValue.VALUE;
                }

                // Positions count from 1 at the start and from -1 at the end; with qt 5, 2 becomes
                // 1 and -2 becomes 3, while 0 becomes -1 and gives VALUE, as does anything above 5
                // or below -5.
                int pos = number.truncate();
                // Negative positions count from the end
                if (pos < 0) pos += qt;
                else --pos;
                if (pos < 0 || pos >= qt) {
                    table.setFlag(true);
                    mask.setFlag(true);
                    return ErrorValue.VALUE;
                }

                // Strictly ascending picks leave carefully true; the first pick not above record
                // turns it off for good, and the wrappers receive !carefully.
                if (carefully) {
                    if (pos > record) record = pos;
                    else carefully = false;
                }
                st.push(pos);
            }
            else {
                // A list that is neither closed nor frozen gives VALUE.
                if (!mask.isClosed() && !mask.isFrozen()) {
                    mask.setFlag(true);
                    table.setFlag(true);
                    return ErrorValue.VALUE;
                }
                mask.reset();
                while (mask.isEmptyRange()) {
                    NumberValue2 number = mask.values().inverse(eval).getCoefficient(eval, 7);
                    if (number == null) {
                        table.setFlag(true);
                        mask.setFlag(true);
                        return ErrorValue.VALUE;
                    }
                    int pos = number.truncate();
                    if (pos < 0) pos += qt;
                    else --pos;
                    if (pos < 0 || pos >= qt) {
                        table.setFlag(true);
                        mask.setFlag(true);
                        return ErrorValue.VALUE;
                    }
                    if (carefully) {
                        if (pos > record) record = pos;
                        else carefully = false;
                    }
                    st.push(pos);
                }
            }
            mask.setFlag(true);
        }

        // With no positions at all the result is VALUE.
        if (st.size() < 1) {
            table.setFlag(true);
            return ErrorValue.VALUE;
        }

        if (transpose) return new TiledRegionView(new IndexCursor(table, st.toArray(false), !carefully));
        return new TiledRegionView(new ColumnFilter(table, st.toArray(false), !carefully));
    }

    /**
     * Collects up to three arrays and an optional flag, then passes them with jump (growth: y = b * m^x) and signum (a range of predictions) to
     * Regression.fitModel (TREND and GROWTH).
     */
    public static Operand conditionalSelect(Operand[] args, EvalContext eval, boolean jump, boolean signum) {
        // At most three arrays are collected; a fourth argument is the flag read below.
        int height = Math.min(args.length, 3);
        Grid[] matrices = new Grid[height];
        ErrorValue errCond;

        // As in binaryOperation, eval.nested and a replacement for an empty or unbounded range are
        // set only while the arrays are collected, then restored.
        if (!eval.nested) {
            eval.nested = true;
            CellRange rct = eval.range;
            if (rct.isEmpty() || eval.range.isUnbounded()) {
                int row = eval.row;
                short col = eval.col;
                eval.range = CellRange.of(row, col, row+2, col+2);
            }
            errCond = ArgumentHelper.collectArrays(args, eval, 0, matrices, null);
            eval.nested = false;
            eval.range = rct;
        }
        else errCond = ArgumentHelper.collectArrays(args, eval, 0, matrices, null);
        if (errCond != null) return errCond;

        // The first array is required; without it the others are flagged and VALUE returned.
        if (matrices[0] == null) {
            for (int i=0; i<height; i++) if (matrices[i] != null) matrices[i].setFlag(true);
            return ErrorValue.VALUE;
        }

        boolean useTrue;
        if (args.length > 3) {
            Operand flagArg = args[3];
            Operand flag;
            // When nested and the flag argument is not a scalar, its grid's first value serves as
            // the flag.
            if (eval.nested && !flagArg.isScalar()) {
                Grid cursor = flagArg.getFactor(eval, 64);
                flag = cursor.valueAt(0, 0);
                cursor.setFlag(true);
            }
            else flag = flagArg.inverse(eval);
            int type = flag.size();
            // A value of size() 1 sets useTrue whatever it holds, a boolean gives its own value, a
            // value of size() 4 is returned, and anything else gives REF.
            if (type == 1) useTrue = true;
            else if (type == 3) useTrue = ((BooleanValue) flag).booleanValue();
            else if (type == 4) {
                for (int i=0; i<height; i++) if (matrices[i] != null) matrices[i].setFlag(true);
                return flag;
            }
            else {
                for (int i=0; i<height; i++) if (matrices[i] != null) matrices[i].setFlag(true);
                return ErrorValue.REF;
            }
        }
        else useTrue = true;

        // Only the arrays collected are passed; absent second or third arrays go as null.
        Operand result = Regression.fitModel(matrices[0], height > 1 ? matrices[1] : null, height > 2 ? matrices[2] : null, eval, useTrue, jump, signum);
        for (int i=0; i<height; i++) if (matrices[i] != null) matrices[i].setFlag(true);
        return result;
    }

    /**
     * Stacks the argument grids into one view: with jump their depth() values are compared and a
     * RangeView2 is built, otherwise their length2() values and a CompositeSegment. Shorter parts
     * are widened to the largest size first, and a single argument is returned unchanged.
     */
    static Operand stackArrays(Operand[] args, EvalContext eval, boolean jump) {
        if (args.length == 1) return args[0];
        Grid regRef = args[0].getFactor(eval, 64);
        if (regRef.size() == 4) {
            regRef.setFlag(true);
            return regRef.valueAt(0, 0);
        }
        int length = args.length;
        Grid[] matrices = new Grid[length];
        matrices[0] = regRef;
        // shared stays the common asArray() of all parts, compared by reference, and becomes null
        // at the first difference, in which case NA is passed instead.
        Operand shared = regRef.asArray();
        int rows = jump ? regRef.depth() : regRef.length2();
        boolean boost = false;
        for (int i=1; i<length; i++) {
            regRef = args[i].getFactor(eval, 64);
            if (regRef.size() == 4) {
                regRef.setFlag(true);
                for (int j=i-1; j>-1; j--) matrices[j].setFlag(true);
                return regRef.valueAt(0, 0);
            }

            // boost becomes true whenever a part's size differs from the largest seen so far; for
            // sizes 2, 3 and 1, rows ends at 3 and boost is true.
            int depth = jump ? regRef.depth() : regRef.length2();
            if (depth > rows) {
                rows = depth;
                boost = true;
            }
            else if (depth < rows) boost = true;

            matrices[i] = regRef;
            if (shared != null && shared != regRef.asArray()) shared = null;
        }

        if (boost) {
            // Fitting all parts to the same dimension
            for (int i=length-1; i>-1; i--) {
                regRef = matrices[i];
                // Each shorter part is widened to rows: a linear part becomes a RunElementView of
                // its value with NA, a frozen part (closed when not jump) goes through
                // selectWrapper, and any other through selectWrapperUp or selectWrapperAlt.
                if (jump) {
                    if (regRef.depth() < rows) {
                        if (regRef.isLinear()) matrices[i] = new RunElementView(regRef.valueAt(0, 0), ErrorValue.NA, 15, rows, 1, 0, 0);
                        else if (regRef.isFrozen()) matrices[i] = SpanFactory.selectWrapper(regRef, rows);
                        else matrices[i] = SpanFactory.selectWrapperUp(regRef, rows);
                    }
                }
                else if (regRef.length2() < rows) {
                    if (regRef.isLinear()) matrices[i] = new RunElementView(regRef.valueAt(0, 0), ErrorValue.NA, 15, 1, rows, 0, 0);
                    else if (regRef.isClosed()) matrices[i] = SpanFactory.selectWrapper(regRef, rows);
                    else matrices[i] = SpanFactory.selectWrapperAlt(regRef, rows);
                }
            }
        }

        if (jump) return new TiledRegionView(new RangeView2(matrices, shared == null ? ErrorValue.NA : shared, 15));
        return new TiledRegionView(new CompositeSegment(matrices, shared == null ? ErrorValue.NA : shared, 15));
    }

    /**
     * Reads two arrays of equal height and one or two numbers, then walks the arrays together with
     * a WeightAccumulator built from those numbers; the accumulator's getDefault() is the result
     * unless the walk returns a value reporting isModified().
     */
    static Operand linearRegression(Operand[] elems, EvalContext ctx) {
        Grid[] matrices = new Grid[2];
        ErrorValue missing = ErrorValue.NA;
        // Absent arrays are collected with NA; on an error the grids already made are flagged.
        ErrorValue errCond = ArgumentHelper.collectArrays(elems, ctx, 0, matrices, missing);
        if (errCond != null) {
            if (matrices[0] != null) matrices[0].setFlag(true);
            if (matrices[1] != null) matrices[1].setFlag(true);
            return errCond;
        }

        Grid norm = matrices[0];
        Grid periods = matrices[1];
        // The arrays must have the same height(), else NA.
        if (norm.height() != periods.height()) {
            norm.setFlag(true);
            periods.setFlag(true);
            return missing;
        }

        // Numbers are read from elems[2] on; the accumulator takes sig[0], and sig[1] too when a
        // second number is present.
        int paramCount = elems.length-2;
        double[] sig = new double[paramCount];
        Operand result = ArgumentHelper.collectNumbers(elems, ctx, 2, sig, 7);
        if (result != null) {
            // When a number cannot be read, the error gives way to the row that countMatches finds
            // in the first array, or failing that in the second; -1 means no row, and the error
            // stays.
            int inx = norm.countMatches(ctx, true);
            if (inx > -1) result = norm.rowAt(inx);
            else {
                inx = periods.countMatches(ctx, true);
                if (inx > -1) result = periods.rowAt(inx);
            }
            norm.setFlag(true);
            periods.setFlag(true);
            return result;
        }

        Operand[] concurrent = new Operand[2];
        // concatenate pairs the arrays and writes into concurrent through ResultSlots, and the
        // accumulator holds the same array.
        Grid adaptor = SpanFactory.concatenate(norm, periods, ctx, new ResultSlots(concurrent));
        WeightAccumulator eval = paramCount > 1 ? new WeightAccumulator(sig[0], sig[1], concurrent) : new WeightAccumulator(sig[0], concurrent);
        adaptor.reset();
        Operand scalar = SpanFactory.scanForMatch(adaptor, eval, ctx, false, true, true);
        adaptor.setFlag(true);
        if (scalar != null && scalar.isModified()) return scalar;
        return eval.getDefault();
    }

    /**
     * Applies a series of rates to an initial value.
     * @param args Initial value and the rates
     * @param ctx Current evaluation context
     * @return Computed value or error
     */
    public static Operand compoundProduct(Operand[] args, EvalContext ctx) {
        // Both arguments are required, else NA.
        if (args[0] == EmptyValue.MISSING || args[1] == EmptyValue.MISSING) return ErrorValue.NA;
        double[] params = new double[1];
        ErrorValue fall = ArgumentHelper.collectNumbers(args, ctx, 0, params, 7);
        if (fall != null) return fall;

        Grid pile = args[1].getFactor(ctx, 64);
        if (pile.size() == 4) return pile.valueAt(0, 0);

        double scalar = params[0];
        pile.reset();
        // Each rate r multiplies the running value by 1 + r; 1000 with rates 0.1 and 0.2 gives
        // 1000 * 1.1 * 1.2 = 1320.
        while (pile.isEmptyRange()) {
            // A rate for which getCoefficient returns null gives VALUE.
            NumberValue2 pivot = pile.values().getCoefficient(ctx, 4);
            if (pivot == null) {
                pile.setFlag(true);
                return ErrorValue.VALUE;
            }
            scalar *= pivot.getValue()+1d;
        }
        pile.setFlag(true);
        return new NumberValue2(scalar);
    }

    /**
     * Counts the numbers of args[0] into buckets bounded by the numbers of args[1]: bucket i takes
     * values above bin i-1 up to and including bin i, and one extra bucket takes values above the
     * last bin. The counts come back in the order the bins were given, as a CellRangeView.
     */
    public static Operand frequencyCount(Operand[] args, EvalContext ctx) {
        if (args[0] == EmptyValue.MISSING) return ErrorValue.VALUE;
        Grid regRef = args[0].getFactor(ctx, 64);
        if (regRef.size() == 4) return regRef.valueAt(0, 0);

        if (args[1] == EmptyValue.MISSING) return ErrorValue.VALUE;
        Grid bins = args[1].getFactor(ctx, 64);
        if (bins.size() == 4) {
            regRef.setFlag(true);
            return bins.valueAt(0, 0);
        }

        // n has room for every bin; the count actually read comes back from toVector.
        double[] n = new double[bins.lastIndex()+1];
        bins.reset();
        StyleFlags info = new StyleFlags();
        info.setLevel(0); info.setItalic(true);
        Operand scalar = bins.toVector(n, ctx, info);
        bins.setFlag(true);
        // When the bins cannot be read, a value reporting isModified() in the data is returned
        // ahead of the bins' own error.
        if (scalar.isModified()) {
            regRef.reset();
            while (regRef.isEmptyRange()) {
                Operand value = regRef.values().inverse(ctx);
                if (value.isModified()) {
                    regRef.setFlag(true);
                    return value;
                }
            }
            regRef.setFlag(true);
            return scalar;
        }

        // Detecting if it's already sorted
        int[] index = null;
        // Bins are sorted only when some neighbour pair is out of order; index then records where
        // each sorted bin came from.
        int size = (int) ((NumberValue2) scalar).doubleValue();
        if (size > 0) {
            for (int i=size-2; i>-1; i--) {
                if (n[i] > n[i+1]) {
                    index = new int[size];
                    sortIndices(n, 0, size, index, 0);
                    break;
                }
            }
        }

        int levels = size+1;
        int[] variant = new int[levels];
        regRef.reset();
        while (regRef.isEmptyRange()) {
            scalar = regRef.values().inverse(ctx);
            int type = scalar.size();
            // Values that are not numbers are skipped, except that one of size() 4 is returned at
            // once.
            if (type != 1) {
                if (type != 4) continue;
                regRef.setFlag(true);
                return scalar;
            }
            // With no bins every number lands in the single bucket.
            if (size < 1) {
                variant[0]++;
                continue;
            }
            // An exact match counts in that bin's bucket; otherwise binarySearch gives minus the
            // insertion point minus 1, so for bins 10, 20 a value of 15 gets -2 and bucket 1, and
            // 25 gets -3 and the last bucket, 2.
            int flip = Arrays.binarySearch(n, 0, size, ((NumberValue2) scalar).getValue());
            if (flip < 0) variant[-flip-1]++;
            else variant[flip]++;
        }
        regRef.setFlag(true);
        if (index != null) {
            // Restore the original order of the bins
            int[] record = new int[levels];
            // The last bucket stays last; each sorted bucket goes back to its bin's given slot, so
            // for bins 30, 10 the count for values up to 10 moves to slot 1.
            record[size] = variant[size];
            for (int i=size-1; i>-1; i--) record[index[i]] = variant[i];
            variant = record;
        }
        return new CellRangeView(new IntArrayData(variant), true);
    }

    /**
     * Multiplies two arrays, with the case picked by isClosed() and isFrozen(): grids reporting
     * both give the product of their first values, a closed first grid with a frozen second one
     * dot product, a frozen first grid with a second that is not frozen an outer product, and
     * otherwise a dot product per column or row or the full matrix product; two mixed cases go to
     * scaledCumulative. length2() of the first must equal depth() of the second, else VALUE.
     */
    public static Operand matrixMultiply(Operand[] elems, EvalContext eval) {
        Grid alphaRef = elems[0].getFactor(eval, 64);
        if (alphaRef.size() == 4) return alphaRef.valueAt(0, 0);
        Grid betaRef = elems[1].getFactor(eval, 64);
        if (betaRef.size() == 4) return betaRef.valueAt(0, 0);

        // Validating by correct dimension
        if (alphaRef.length2() != betaRef.depth()) {
            alphaRef.setFlag(true);
            betaRef.setFlag(true);
            return ErrorValue.VALUE;
        }

        Operand cond;

        if (alphaRef.isClosed()) {
            if (betaRef.isFrozen()) {
                if (alphaRef.isFrozen()) {
                    alphaRef.setFlag(true);
                    betaRef.setFlag(true);
                    // Both values must be numbers; one reporting isModified() is returned and any
                    // other non-number gives VALUE.
                    Operand first = alphaRef.valueAt(0, 0).inverse(eval);
                    if (first.isModified()) return first;
                    if (!first.isFinite()) return ErrorValue.VALUE;
                    Operand second = betaRef.valueAt(0, 0).inverse(eval);
                    if (second.isModified()) return second;
                    if (!second.isFinite()) return ErrorValue.VALUE;
                    return new NumberValue2(((NumberValue2) first).getValue() * ((NumberValue2) second).getValue());
                }

                alphaRef.reset(); betaRef.reset();
                cond = Regression.mergeOperands(eval, alphaRef, betaRef, new DotProduct());
                alphaRef.setFlag(true);
                betaRef.setFlag(true);
                return cond;
            }

            if (alphaRef.isFrozen()) return scaledCumulative(alphaRef, betaRef, eval);

            // Each column of the second grid, taken with subset(i), is dotted with the whole first
            // grid, giving one line of cols numbers.
            int cols = betaRef.length2();
            double[] n = new double[cols];
            DotProduct tab = new DotProduct();
            for (int i=0; i<cols; i++) {
                alphaRef.reset();
                Grid column = betaRef.subset(i);
                column.reset();
                // The same DotProduct serves every column, so its sum is reset each time.
                tab.reset();
                cond = Regression.mergeOperands(eval, alphaRef, column, tab);
                column.setFlag(true);

                if (cond.isModified()) {
                    alphaRef.setFlag(true);
                    betaRef.setFlag(true);
                    return cond;
                }
                n[i] = ((NumberValue2) cond).doubleValue();
            }

            alphaRef.setFlag(true);
            betaRef.setFlag(true);
            return new CellRangeView(new NumberArrayValues(n), false);
        }

        // A frozen first grid that is not closed goes to scaledCumulative when the second is
        // frozen as well; otherwise both are read as number vectors for an outer product.
        if (alphaRef.isFrozen()) {
            if (betaRef.isFrozen()) return scaledCumulative(alphaRef, betaRef, eval);

            // Outer product of two vectors
            int inx = alphaRef.depth();
            double[] sh = new double[inx];
            alphaRef.reset();
            StyleFlags formatCtx = new StyleFlags();
            formatCtx.setLevel(0); formatCtx.setBorderStyle(ErrorValue.VALUE);
            formatCtx.setFilled(true, null);
            cond = alphaRef.toVector(sh, eval, formatCtx);
            alphaRef.setFlag(true);
            if (cond.isModified()) {
                betaRef.setFlag(true);
                return cond;
            }

            int jnx = betaRef.length2();
            double[] th = new double[jnx];
            betaRef.reset();
            cond = betaRef.toVector(th, eval, formatCtx);
            betaRef.setFlag(true);
            if (cond.isModified()) return cond;

            double qt;
            // re[i][j] is sh[i] times th[j]; values 1, 2 against 3, 4 give rows 3, 4 and 6, 8.
            double[][] re = new double[inx][];
            for (int i=0; i<inx; i++) {
                re[i] = new double[jnx];
                qt = sh[i];
                for (int j=0; j<jnx; j++) {
                    re[i][j] = th[j]*qt;
                }
            }
            return new MatrixResult(new DoubleMatrixView(re));
        }

        if (betaRef.isFrozen()) {
            int inx = alphaRef.depth();
            double[] n = new double[inx];

            DotProduct tab = new DotProduct();
            for (int i=0; i<inx; i++) {
                // Each line of the first grid, taken with childAt(i), is dotted with the frozen
                // second grid.
                betaRef.reset();
                Grid row = alphaRef.childAt(i);
                row.reset();
                tab.reset();

                cond = Regression.mergeOperands(eval, row, betaRef, tab);

                row.setFlag(true);
                if (cond.isModified()) {
                    alphaRef.setFlag(true);
                    betaRef.setFlag(true);
                    return cond;
                }
                n[i] = ((NumberValue2) cond).doubleValue();
            }

            alphaRef.setFlag(true);
            betaRef.setFlag(true);
            return new CellRangeView(new NumberArrayValues(n), true);
        }

        double val;

        // Both grids are read whole here; th is sized depth() by length2() of the first grid
        // before toMatrix fills it, and a non-null toMatrix result is returned as the error.
        int inx = alphaRef.depth();
        double[][] th = new double[inx][];
        int jnx = alphaRef.length2();
        for (int i=0; i<inx; i++) {
            th[i] = new double[jnx];
        }
        alphaRef.reset();
        StyleFlags formatCTX = new StyleFlags();
        formatCTX.setLevel(0); formatCTX.setBorderStyle(ErrorValue.VALUE);
        formatCTX.setFilled(true, null);
        ErrorValue errCond = alphaRef.toMatrix(th, eval, formatCTX);
        alphaRef.setFlag(true);
        if (errCond != null) {
            betaRef.setFlag(true);
            return errCond;
        }

        int colBLen = betaRef.depth();
        double[][] sh = new double[colBLen][];
        int rowBLen = betaRef.length2();
        for (int i=0; i<colBLen; i++) {
            sh[i] = new double[rowBLen];
        }
        betaRef.reset();
        errCond = betaRef.toMatrix(sh, eval, formatCTX);
        betaRef.setFlag(true);
        if (errCond != null) return errCond;

        double[][] re = new double[inx][];
        for (int i=0; i<inx; i++) {
            re[i] = new double[rowBLen];
            double[] line = th[i];
            for (int j=0; j<rowBLen; j++) {
                val = 0.d;
                for (int k=0; k<line.length; k++) {
                    val += line[k] * sh[k][j];
                }
                re[i][j] = val;
            }
        }
        return new MatrixResult(new DoubleMatrixView(re));
    }

    /***
     * Multiplies a vector by a single value; the single-cell side gives the factor.
     */
    private static Operand scaledCumulative(Grid scheme, Grid govern, EvalContext ctx) {
        double levy;
        double[] results;

        // The grid whose isLinear() holds gives the factor, read once, and the other is walked;
        // when the first grid is linear, scheme is pointed at the second so one walk serves both
        // cases.
        if (scheme.isLinear()) {
            scheme.setFlag(true);
            Operand factor = scheme.valueAt(0, 0).inverse(ctx);
            if (factor.isModified()) {
                govern.setFlag(true);
                return factor;
            }
            if (!factor.isFinite()) {
                govern.setFlag(true);
                return ErrorValue.VALUE;
            }
            // results has one slot per cell of the walked grid.
            levy = ((NumberValue2) factor).doubleValue();
            results = new double[govern.height()];
            scheme = govern;
        } else {
            govern.setFlag(true);
            Operand factor = govern.valueAt(0, 0).inverse(ctx);
            if (factor.isModified()) {
                scheme.setFlag(true);
                return factor;
            }
            if (!factor.isFinite()) {
                scheme.setFlag(true);
                return ErrorValue.VALUE;
            }
            levy = ((NumberValue2) factor).doubleValue();
            results = new double[scheme.height()];
        }
        scheme.reset();
        double scalar = 0.0d;
        // A factor of exactly 1 copies values without multiplying; the other branch is the same
        // walk with every value and fill value times levy.
        if (levy == 1.0d) {
            int pdx = 0;
            // The fill value for skipped positions is read once when first needed
            boolean fillPending = true;
            while (scheme.isEmptyRange()) {
                // When the cursor's position is not the next slot, cells were skipped; their value
                // comes from snapshot(), read and checked only at the first gap, and is handed
                // with the gap bounds to ArrayUtils.fillDoubles.
                if (scheme.capacity() != pdx) {
                    if (fillPending) {
                        Operand fill = scheme.snapshot().inverse(ctx);
                        if (fill.isModified()) {
                            scheme.setFlag(true);
                            return fill;
                        }
                        if (!fill.isFinite()) {
                            scheme.setFlag(true);
                            return ErrorValue.VALUE;
                        }
                        scalar = ((NumberValue2) fill).doubleValue();
                        fillPending = false;
                    }
                    ArrayUtils.fillDoubles(results, scheme.capacity(), pdx, scalar);
                }
                Operand item = scheme.values().inverse(ctx);
                if (item.isModified()) {
                    scheme.setFlag(true);
                    return item;
                }
                if (!item.isFinite()) {
                    scheme.setFlag(true);
                    return ErrorValue.VALUE;
                }
                results[pdx] = ((NumberValue2) item).doubleValue();
                pdx++;
            }
            // Slots after the last cell the cursor gave are filled too, reading the fill value
            // here when no gap did so earlier.
            if (pdx < results.length) {
                if (fillPending) {
                    Operand fill = scheme.snapshot().inverse(ctx);
                    if (fill.isModified()) {
                        scheme.setFlag(true);
                        return fill;
                    }
                    if (!fill.isFinite()) {
                        scheme.setFlag(true);
                        return ErrorValue.VALUE;
                    }
                    scalar = ((NumberValue2) fill).doubleValue();
                }
                ArrayUtils.fillDoubles(results, pdx, results.length, scalar);
            }
        } else {
            int pdx = 0;
            boolean fillPending = true;
            while (scheme.isEmptyRange()) {
                if (scheme.capacity() != pdx) {
                    if (fillPending) {
                        Operand fill = scheme.snapshot().inverse(ctx);
                        if (fill.isModified()) {
                            scheme.setFlag(true);
                            return fill;
                        }
                        if (!fill.isFinite()) {
                            scheme.setFlag(true);
                            return ErrorValue.VALUE;
                        }
                        scalar = ((NumberValue2) fill).getValue() * levy;
                        fillPending = false;
                    }
                    ArrayUtils.fillDoubles(results, scheme.capacity(), pdx, scalar);
                }
                Operand item = scheme.values().inverse(ctx);
                if (item.isModified()) {
                    scheme.setFlag(true);
                    return item;
                }
                if (!item.isFinite()) {
                    scheme.setFlag(true);
                    return ErrorValue.VALUE;
                }
                results[pdx] = ((NumberValue2) item).getValue() * levy;
                pdx++;
            }
            if (pdx < results.length) {
                if (fillPending) {
                    Operand fill = scheme.snapshot().inverse(ctx);
                    if (fill.isModified()) {
                        scheme.setFlag(true);
                        return fill;
                    }
                    if (!fill.isFinite()) {
                        scheme.setFlag(true);
                        return ErrorValue.VALUE;
                    }
                    scalar = ((NumberValue2) fill).getValue() * levy;
                }
                ArrayUtils.fillDoubles(results, pdx, results.length, scalar);
            }
        }
        scheme.setFlag(true);
        // CellRangeView receives govern.isLinear() as its flag.
        return new CellRangeView(new NumberArrayValues(results), govern.isLinear());
    }

    /**
     * Counts the cells of a range that hold nothing: every cell the cursor gives counts as filled
     * unless its value has size() 5 or is an EmptyValue reporting isEmpty(), and the result is
     * depth() times length2() minus that count. Cells the cursor skips therefore count as blank; a
     * 3 by 2 range with 4 filled cells gives 2.
     */
    public static Operand countBlank(Operand arg, EvalContext eval) {
        int size;
        Grid grid;
        Operand other = ArgumentHelper.resolveFully(arg, eval);
        // A resolved argument whose size() is not 11 is returned as is.
        if (other.size() != 11) return other;
        grid = other.getFactor(eval, 64);
        grid.reset();
        size = 0;
        while (grid.isEmptyRange()) {
            Operand value = grid.values().inverse(eval);
            if (value.size() != 5 && (value.size() != 2 || !((EmptyValue) value).isEmpty())) size++;
        }
        grid.setFlag(true);
        return new NumberValue2(grid.depth()*grid.length2() - size);
    }

    /**
     * Reads the matrix args[0] into doubles and returns its determinant when compute is true,
     * otherwise its inverse from Regression.invert as a MatrixResult. A null inverse gives a
     * BoundedType of NUM sized from the matrix's column and row counts.
     */
    public static Operand matrixInverse(boolean compute, Operand[] args, EvalContext ctx) {
        Operand regCoref = args[0];
        if (regCoref == EmptyValue.MISSING) return ErrorValue.VALUE;
        if (regCoref.isModified()) return regCoref;
        Grid reg = regCoref.getFactor(ctx, 64);
        if (reg.size() == 4) return reg.valueAt(0, 0);

        // The determinant needs a square matrix
        if (compute && reg.depth() != reg.length2()) {
            reg.setFlag(true);
            return ErrorValue.VALUE;
        }

        // The matrix is read whole with toMatrix; a non-null result is returned as the error.
        int rows = reg.depth();
        double[][] mat = new double[rows][];
        int cols = reg.length2();
        for (int i=0; i<rows; i++) mat[i] = new double[cols];
        reg.reset();
        StyleFlags formatCtx = new StyleFlags();
        formatCtx.setLevel(0); formatCtx.setBorderStyle(ErrorValue.VALUE);
        formatCtx.setFilled(true, null);
        ErrorValue coeff = reg.toMatrix(mat, ctx, formatCtx);
        reg.setFlag(true);
        if (coeff != null) return coeff;

        if (compute) return new NumberValue2(Regression.determinant(mat));

        double[][] inverse = Regression.invert(mat);
        if (inverse == null) return new BoundedType(ErrorValue.NUM, mat[0].length, rows);
        return new MatrixResult(new DoubleMatrixView(inverse));
    }

    /**
     * Turns a criterion argument into a CriteriaCondition through factory, with operator code 11
     * by default. Values of size() 1, 3, 4 and 5 become number, boolean, object and zero-number
     * conditions, an EmptyValue reporting isEmpty() becomes a flag condition on EMPTY, and every
     * other value is read as text.
     */
    static CriteriaCondition parseCriteria(Operand arg, EvalContext ctx, CriteriaFactory factory) {
        Operand value = arg.inverse(ctx);
        int type = value.size();
        int operator = 11;
        if (type == 1) return factory.createNumber((byte) 11, ((NumberValue2) value).doubleValue(), ctx);
        if (type == 2) {
            if (((EmptyValue) value).isEmpty()) return factory.createFlag((byte) 11, EmptyValue.EMPTY, ctx);
        }
        else if (type == 3) return factory.createBoolean((byte) 11, ((BooleanValue) value).booleanValue(), ctx);
        else if (type == 4) return factory.createObject((byte) 11, (ErrorValue) value, ctx);
        else if (type == 5) return factory.createNumber((byte) 11, 0.0, ctx);

        // A leading comparison operator selects the operator code of the criterion
        String text = BuilderResults.asString(value.getContent());
        // Codes by prefix: "<=" 10, "<>" 14, "<" 9, "=" 11, ">=" 12, ">" 13, and text without a
        // prefix keeps 11; ">=5" gives operator 12 with the literal parsed from "5".
        switch (text.charAt(0)) {
            case '<':
                if (text.length() > 1) {
                    if (text.charAt(1) == '=') {
                        operator = 10;
                        text = text.substring(2);
                        break;
                    }
                    if (text.charAt(1) == '>') {
                        operator = 14;
                        // "<>" alone becomes createBlankMatch with 14, as "=" alone does with 11,
                        // while "<" alone becomes a flag condition on EMPTY with 9.
                        if (text.length() == 2) return factory.createBlankMatch((byte) 14, ctx);
                        text = text.substring(2);
                        break;
                    }
                    text = text.substring(1);
                    operator = 9;
                    break;
                }
                return factory.createFlag((byte) 9, EmptyValue.EMPTY, ctx);
            case '=':
                if (text.length() == 1) return factory.createBlankMatch((byte) 11, ctx);
                text = text.substring(1);
                break;
            case '>':
                if (text.length() > 1 && text.charAt(1) == '=') {
                    operator = 12;
                    text = text.substring(2);
                    break;
                }
                operator = 13;
                text = text.substring(1);
                break;
            default:
                break;
        }
        // The text after the prefix is parsed by ArgumentHelper.parseLiteral, so "<>abc" compares
        // against the literal parsed from "abc".
        return factory.createValue((byte) operator, ArgumentHelper.parseLiteral(text, ctx), ctx);
    }

    /**
     * Keeps the lines of args[0] whose entry in the boolean mask args[1] is true: a closed mask
     * must match the table's length2() and picks with subset or ColumnFilter, a frozen mask must
     * match its depth() and picks with childAt or IndexCursor. When nothing is picked the result
     * is args[2] if given, else VALUE.
     */
    public static Operand filterByCondition(Operand[] args, EvalContext ctx) {
        Grid table = args[0].getFactor(ctx, 64);
        if (table.size() == 4) {
            table.setFlag(true);
            return table.valueAt(0, 0);
        }

        Grid mask = args[1].getFactor(ctx, 64);
        if (mask.size() == 4) {
            table.setFlag(true);
            mask.setFlag(true);
            return mask.valueAt(0, 0);
        }

        if (mask.isClosed()) {
            // A mask that is both closed and frozen is one boolean deciding for the whole table,
            // which must itself be closed or frozen; true returns the table and false the
            // fallback.
            if (mask.isFrozen()) {
                mask.setFlag(true);
                table.setFlag(true);
                if (!table.isClosed() && !table.isFrozen()) return ErrorValue.VALUE;
                BooleanValue include = mask.valueAt(0, 0).getEntry(ctx);
                if (include == null) return ErrorValue.VALUE;
                if (include.booleanValue()) return new TiledRegionView(table);
                return args.length > 2 ? args[2] : ErrorValue.VALUE;
            }
            if (mask.length2() != table.length2()) {
                table.setFlag(true);
                mask.setFlag(true);
                return ErrorValue.VALUE;
            }
        }
        else if (!mask.isFrozen() || mask.depth() != table.depth()) {
            table.setFlag(true);
            mask.setFlag(true);
            return ErrorValue.VALUE;
        }

        // selected collects the picked positions; its starting size is capped at 16.
        IntStack selected = new IntStack(Math.min(16, mask.height()));
        mask.reset();
        // Positions skipped by the sparse cursor take the mask's fill value
        boolean leading = true;
        // fillGaps is set when the fill value is true, so every later gap is picked as well.
        boolean fillGaps = false;
        int next = 0;
        while (mask.isEmptyRange()) {
            // While leading, no gap has been met yet; the fill value is read at the first gap
            // only, and leading ends there whether that value was true or false.
            if (leading) {
                int index = mask.capacity();
                if (index > next) {
                    BooleanValue fill = mask.snapshot().getEntry(ctx);
                    if (fill != null && fill.booleanValue()) {
                        for (; next < index; next++) selected.push(next);
                        leading = false;
                        fillGaps = true;
                    }
                    else leading = false;
                }
                next++;
            }
            else if (fillGaps) {
                int index = mask.capacity();
                if (index > next) {
                    for (; next < index; next++) selected.push(next);
                }
                next++;
            }
            // The cursor's own cell is picked when its entry is true; a null from getEntry counts
            // as false.
            BooleanValue entry = mask.values().getEntry(ctx);
            if (entry != null && entry.booleanValue()) selected.push(mask.capacity());
        }
        // Positions after the last cell: if no gap was met, the fill value is read now; otherwise
        // they follow the value read at the first gap.
        if (leading) {
            if (next < mask.height()) {
                BooleanValue fill = mask.snapshot().getEntry(ctx);
                if (fill != null && fill.booleanValue()) {
                    for (int i=mask.height()-1; i>=next; i--) selected.push(i);
                }
            }
        }
        else if (fillGaps && next < mask.height()) {
            for (int i=mask.height()-1; i>=next; i--) selected.push(i);
        }
        mask.setFlag(true);

        if (selected.size() < 1) {
            table.setFlag(true);
            return args.length > 2 ? args[2] : ErrorValue.VALUE;
        }
        // Picking every line returns the table itself, and picking one line returns that line
        // alone.
        if (selected.size() == table.height()) return new TiledRegionView(table);
        if (selected.size() == 1) {
            if (mask.isClosed()) return new TiledRegionView(table.subset(selected.get(0)));
            return new TiledRegionView(table.childAt(selected.get(0)));
        }
        int[] indexes = selected.toArray(false);
        // ColumnFilter for a closed mask and IndexCursor for a frozen one, both with false as the
        // last argument.
        if (mask.isClosed()) return new TiledRegionView(new ColumnFilter(table, indexes, false));
        return new TiledRegionView(new IndexCursor(table, indexes, false));
    }

    /** SUMXMY2 (303): the sum of (x - y)^2 over the pairs; no pair gives DIV/0. */
    private static final class SquaredDifferenceSum extends BinaryOperator2 {
        /**
         * Running total over one mergeOperands call; binaryOperation creates a fresh instance per
         * call, so no reset is defined.
         */
        private double sum;

        @Override
        Operand accept(double x, double y) {
            // The pair x 3, y 1 adds 4.
            this.sum += (x - y) * (x - y);
            return null;
        }

        @Override
        Operand result() {
            return new NumberValue2(this.sum);
        }

        @Override
        Operand emptyResult() {
            return ErrorValue.DIV_ZERO;
        }
    }

    /** SUMX2PY2 (305): the sum of x^2 + y^2 over the pairs; no pair gives DIV/0. */
    private static final class SquareSum extends BinaryOperator2 {
        private double sum;

        @Override
        Operand accept(double x, double y) {
            // The pair x 1, y 2 adds 5.
            this.sum += x * x + y * y;
            return null;
        }

        @Override
        Operand result() {
            return new NumberValue2(this.sum);
        }

        @Override
        Operand emptyResult() {
            return ErrorValue.DIV_ZERO;
        }
    }

    /**
     * MMULT's dot product of a row and a column: the sum of x * y over the pairs. A blank or text
     * cell on either side gives VALUE, as does an empty pair list; reset starts a new sum.
     */
    private static final class DotProduct extends BinaryOperator2 {
        /**
         * One instance serves several columns or rows in matrixMultiply, which calls reset before
         * each.
         */
        private double sum;

        void reset() {
            this.sum = 0;
        }

        @Override
        Operand defaultValue() {
            return ErrorValue.VALUE;
        }

        @Override
        Operand accept(double x, double y) {
            // The pairs 1, 3 and 2, 4 add 3 and 8, for a total of 11.
            this.sum += x * y;
            return null;
        }

        @Override
        Operand result() {
            return new NumberValue2(this.sum);
        }

        @Override
        Operand emptyResult() {
            return ErrorValue.VALUE;
        }
    }

    /**
     * The statistics of a (y, x) pair list fed by Regression.mergeOperands (the first range gives
     * y, the second x), by function id: 307 CORREL, 308 COVAR (population covariance), 314 STEYX,
     * 514 COVARIANCE.P, 515 COVARIANCE.S, 309 / 556 FORECAST at forecastX, 311 INTERCEPT, 315
     * SLOPE. Too few pairs or a zero variance where one is divided by gives DIV/0.
     */
    private static final class PairStatistics extends BinaryOperator2 {
        private final int function;
        private final double forecastX;
        /**
         * Pair count and raw sums; the deviation sums are derived from them only in result().
         */
        private double n;
        private double sumX;
        private double sumY;
        private double sumXY;
        private double sumXX;
        private double sumYY;

        PairStatistics(int function, double forecastX) {
            this.function = function;
            this.forecastX = forecastX;
        }

        @Override
        Operand accept(double y, double x) {
            // A single pair is a repeated pair with count 1.
            return acceptRepeated(y, x, 1);
        }

        @Override
        Operand acceptRepeated(double y, double x, int count) {
            this.n += count;
            this.sumX += x * count;
            this.sumY += y * count;
            this.sumXY += x * y * count;
            this.sumXX += x * x * count;
            this.sumYY += y * y * count;
            return null;
        }

        @Override
        Operand result() {
            double n = this.n;
            if (n < 1) {
                return ErrorValue.DIV_ZERO;
            }
            // Sums of the products of the deviations from the means.
            double sxx = this.sumXX - this.sumX * this.sumX / n;
            double syy = this.sumYY - this.sumY * this.sumY / n;
            double sxy = this.sumXY - this.sumX * this.sumY / n;
            // For pairs (2, 1), (4, 2), (6, 3) as (y, x): n is 3, sxx 2, syy 8 and sxy 4, giving
            // CORREL 1, COVAR 4/3, COVARIANCE.S 2, SLOPE 2, INTERCEPT 0 and a forecast of 10 at x
            // 5.
            switch (this.function) {
                case 307:
                    // A zero variance on either side makes the denominator 0 and gives DIV_ZERO.
                    return sxx * syy == 0 ? ErrorValue.DIV_ZERO : new NumberValue2(sxy / Math.sqrt(sxx * syy));
                case 308:
                case 514:
                    return new NumberValue2(sxy / n);
                case 515:
                    return n < 2 ? ErrorValue.DIV_ZERO : new NumberValue2(sxy / (n - 1));
                case 314:
                    // STEYX needs at least three pairs and a non-zero x variance; for the pairs
                    // above, syy - sxy*sxy/sxx is 8 - 16/2 = 0, so it gives 0.
                    if (n < 3 || sxx == 0) {
                        return ErrorValue.DIV_ZERO;
                    }
                    return new NumberValue2(Math.sqrt((syy - sxy * sxy / sxx) / (n - 2)));
                case 309:
                case 311:
                case 315:
                case 556: {
                    if (sxx == 0) {
                        return ErrorValue.DIV_ZERO;
                    }
                    double slope = sxy / sxx;
                    // The intercept is mean y minus slope times mean x; the forecast adds slope
                    // times forecastX to it.
                    double intercept = this.sumY / n - slope * this.sumX / n;
                    if (this.function == 315) {
                        return new NumberValue2(slope);
                    }
                    if (this.function == 311) {
                        return new NumberValue2(intercept);
                    }
                    return new NumberValue2(intercept + slope * this.forecastX);
                }
                default:
                    // An id outside this list gives VALUE.
                    return ErrorValue.VALUE;
            }
        }

        @Override
        Operand emptyResult() {
            return ErrorValue.DIV_ZERO;
        }
    }

    /**
     * value rounded to 15 significant digits, the precision results are shown with (0 stays 0).
     */
    private static double roundSignificant(double value) {
        // BigDecimal cannot hold NaN or infinities, so these, and zero, are returned unchanged.
        if (value == 0d || Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // new BigDecimal(double) takes the exact binary value, which HALF_UP rounding to 15 digits
        // rounds away: 0.1 + 0.2, stored as 0.30000000000000004, becomes 0.3.
        return new java.math.BigDecimal(value).round(new java.math.MathContext(15, java.math.RoundingMode.HALF_UP)).doubleValue();
    }

    /**
     * Sorts values[from..to) ascending in place and stores in index[indexFrom + k] the original
     * position (counted from from) of the k-th smallest value; equal values keep their order.
     */
    private static void sortIndices(double[] values, int from, int to, int[] index, int indexFrom) {
        int count = to - from;
        // Boxed indices allow a comparator sort, and Arrays.sort on objects is stable, which keeps
        // equal values in their given order.
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        // The copy keeps the given values while values is overwritten; 30, 10, 20 become 10, 20,
        // 30 with index 1, 2, 0.
        final double[] source = Arrays.copyOfRange(values, from, to);
        // Double.compare also orders -0.0 before 0.0 and puts NaN last.
        Arrays.sort(order, (a, b) -> Double.compare(source[a], source[b]));
        for (int k = 0; k < count; k++) {
            values[from + k] = source[order[k]];
            index[indexFrom + k] = order[k];
        }
    }

    /**
     * IRR: the rate at which the net present value of the cash flows values[start..end) (one per
     * period, the first undiscounted) is zero, found by Newton's method from guess. #NUM! when it
     * does not settle within 20 steps to 0.00001 percent or when the flows never change sign.
     */
    private static Operand internalRate(double[] values, int start, int end, double guess) {
        boolean positive = false;
        boolean negative = false;
        // Flows all of one sign have no rate above -1 with a zero sum, so NUM is returned before
        // iterating.
        for (int i = start; i < end; i++) {
            if (values[i] > 0) {
                positive = true;
            } else if (values[i] < 0) {
                negative = true;
            }
        }
        if (!positive || !negative) {
            return ErrorValue.NUM;
        }
        double rate = guess;
        for (int step = 0; step < 20; step++) {
            // A rate at or below -1 makes 1 + rate zero or negative, where the discount factors
            // break down.
            if (rate <= -1d) {
                return ErrorValue.NUM;
            }
            double npv = 0d;
            double slope = 0d;
            // factor holds (1 + rate) to the power t, built by one multiplication per period, and
            // the slope term divides by one more power of it, the derivative of each value over (1
            // + rate) to the t.
            double factor = 1d;
            for (int i = start; i < end; i++) {
                int t = i - start;
                npv += values[i] / factor;
                slope -= t * values[i] / (factor * (1d + rate));
                factor *= 1d + rate;
            }
            // A zero, NaN or infinite derivative gives NUM instead of a Newton step.
            if (slope == 0d || Double.isNaN(slope) || Double.isInfinite(slope)) {
                return ErrorValue.NUM;
            }
            double next = rate - npv / slope;
            // A step no larger than 1e-7 counts as settled; flows -100 and 110 from guess 0.1 give
            // npv 0 at once and return 0.1.
            if (Math.abs(next - rate) <= 1e-7) {
                return new NumberValue2(next);
            }
            rate = next;
        }
        // Twenty steps without settling give NUM.
        return ErrorValue.NUM;
    }
}
