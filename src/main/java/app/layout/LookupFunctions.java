/*
 * Resolves lookups of a value against a one-dimensional range of cells, answering with a one-based
 * position, a value taken from a parallel range, or an element-wise view when the lookup value is
 * itself an array. The four package-level entry points, matchFunction, indexFunction,
 * offsetFunction and rangeLookup, validate their operands, read optional numeric or boolean mode
 * arguments, and then choose a search. The first choice is an indexed view from
 * RangeValue.adjustForOutput; -2 means no such view exists, and the code then scans a compiled
 * Grid with one of the linear or binary search helpers. The scanners all walk a Grid the same way:
 * reset, then isEmptyRange to advance over stored entries, capacity for the entry's position and
 * values for its value, with snapshot giving the value at every position that has no stored entry.
 * Grids that are compiled or adjusted here are released with setFlag(true) before the answer is
 * returned.
 */
package app.layout;

/**
 * Stateless holder of static lookup helpers. Only matchFunction, indexFunction, offsetFunction and
 * rangeLookup are reachable from outside the class; everything else is private and shares the
 * stored-entry and snapshot iteration convention.
 */
class LookupFunctions {
    // Returns -2 when the range offers no indexed view for the condition.
    private static int findFirstMatch(RangeValue range, CriteriaCondition operator,
                                      EvalContext fr, boolean reverse) {

        // The flag word sent to adjustForOutput is 16 or 8 depending on reverse, with bit 1 always
        // set, so it is 17 for a reverse search and 9 otherwise.
        int fixed = reverse ? 16 : 8;
        fixed |= 1;
        Grid range2 = range.adjustForOutput(fr, operator, fixed);

        // A null view must stay distinct from "not found" (-1). matchFunction tests res != -2 and
        // rangeLookup tests ret < -1 to decide whether to fall back to a compiled scan.
        if (range2 == null) {
            return -2;
        }
        // The iteration is restarted before scanning, and every exit below releases the view with
        // setFlag(true) before returning.
        range2.reset();
        // When the snapshot value has the condition's kind, any position without a stored entry
        // qualifies. The running index is compared with each entry's position and returned at the
        // first gap. For example, with entries at 0, 1 and 3 whose values are of another kind,
        // index reaches 2 while capacity is 3, so 2 is returned.
        if (operator.getKind() == range2.snapshot().size()) {
            int index = 0;

            while (range2.isEmptyRange()) {
                if (index < range2.capacity() || operator.getKind() == range2.values().size()) {
                    range2.setFlag(true);
                    return index;
                }
                index++;
            }
            range2.setFlag(true);
            return -1;
        }
        // The snapshot cannot match here, so only stored entries are candidates, and the stored
        // position of the first one whose value has the condition's kind is returned.
        while (range2.isEmptyRange()) {
            if (operator.getKind() != range2.values().size()) {
                continue;
            }
            range2.setFlag(true);
            return range2.capacity();
        }
        range2.setFlag(true);
        return -1;
    }

    // Returns -2 when the range offers no indexed view for the condition.
    private static int findIndexInRange(RangeValue range, CriteriaCondition operator,
                                        EvalContext fr, boolean invertMode, boolean reverse) {
        // The flag word is 32 or 64 depending on invertMode, with bit 1 set, giving 33 or 65 for
        // adjustForOutput.
        int fixed = invertMode ? 32 : 64;
        fixed |= 1;
        Grid range2 = range.adjustForOutput(fr, operator, fixed);
        if (range2 == null) {
            return -2;
        }
        // For a reverse search the copy is scanned, and every position found is mapped back as
        // height - index - 1. For example, with height 10, a hit at 2 in the copy is reported as
        // 7.
        if (reverse) {
            range2 = range2.copy();
        }
        range2.reset();
        if (operator.getKind() == range2.snapshot().size()) {
            int index = 0;
            while (range2.isEmptyRange()) {
                if (index < range2.capacity() || operator.getKind() == range2.values().size()) {
                    range2.setFlag(true);
                    return reverse ? range2.height() - index - 1 : index;
                }
                index++;
            }
            range2.setFlag(true);
            return -1;
        }
        while (range2.isEmptyRange()) {
            if (operator.getKind() != range2.values().size()) {
                continue;
            }
            range2.setFlag(true);
            return reverse ? range2.height() - range2.capacity() - 1 : range2.capacity();
        }
        range2.setFlag(true);
        return -1;
    }

    /**
     * Maps a match mode (matchMode -1, 0, 1 or 2) and a search modifier (-1, 1, 2 or -2) onto the
     * scanners, returning a zero-based position or -1. Any other matchMode or modifier gives -1.
     * rangeLookup calls it with its fourth and fifth numeric arguments when a compiled search grid
     * exists.
     */
    private static int computeIndex(Operand base, Grid grid,
                                    int matchMode, int modifier, EvalContext fr) {
        int index;
        int height;

        switch (matchMode) {
            default:
                return -1;
            case -1:
            case 1: {
                // Condition factory 0 with condition code 11 is used for both nearest-match
                // directions; matchMode == 1 becomes findNearestMatch's min flag.
                CriteriaCondition condition = new ConditionFactory(0).createCondition((byte) 11, base, fr);

                if (modifier == -1) {
                    index = findNearestMatch(condition, grid.copy(), fr, matchMode == 1);
                    // findNearestMatch returns 0 only when it found neither an exact match nor a
                    // candidate, because bestIndex -1 encodes as -(-1) - 1 = 0.
                    if (index == 0) {
                        return -1;
                    }
                    height = grid.height();
                    // A negative result is a nearest candidate found in the copy, mapped back to
                    // the original order. For example, with height 10, a result of -3 (candidate
                    // at 2 in the copy) gives 10 - 3 = 7.
                    return index < 0 ? height + index : height - index - 1;
                }
                if (modifier == 1) {
                    index = findNearestMatch(condition, grid, fr, matchMode == 1);
                    // Both encodings become a zero-based position: an exact +5 and a nearest -5
                    // both give 4, and 0 (nothing found) gives -1.
                    return (index <= 0 ? -index : index) - 1;
                }
                if (modifier != 2 && modifier != -2) {
                    return -1;
                }
                // Modifier 2 sets min, matchMode -1 sets eq, and modifier -2 sets eqReverse, so
                // for -2 an exact hit is extended to the last equal entry.
                index = binarySearch(condition, grid, fr, modifier == 2, matchMode == -1,
                        modifier != 2);
                if (index == 0) {
                    return -1;
                }
                return (index < 0 ? -index : index) - 1;
            }
            case 0: {
                CriteriaCondition condition = new ConditionFactory(0).createCondition((byte) 11, base, fr);

                if (modifier == -1) {
                    // Exact search on the copy; a hit at index i is mapped back as height - i - 1,
                    // and -1 stays -1.
                    index = findFirstOccurrence(condition, grid.copy(), fr);
                    if (index < 0) {
                        return -1;
                    }
                    height = grid.height();
                    return height - index - 1;
                }
                if (modifier == 1) {
                    return findFirstOccurrence(condition, grid, fr);
                }
                if (modifier != 2 && modifier != -2) {
                    return -1;
                }
                // binarySearch returns position + 1 on an exact hit, so subtracting 1 gives the
                // position. Without an exact hit it returns 0 or -(candidate + 1), which after the
                // subtraction is always negative, so callers treat it as not found.
                return binarySearch(condition, grid, fr, modifier == 2, false, modifier != 2) - 1;
            }
            case 2: {
                // Factory 2 builds pattern-capable conditions. A condition of kind 2 whose pattern
                // has wildcards is scanned linearly; anything else is handed to findIndexByMode as
                // an exact search (action 0) with the same modifier.
                CriteriaCondition condition = new ConditionFactory(2).createCondition((byte) 11, base, fr);

                if (condition.getKind() == 2 && ((MatchContext) condition).getPattern()
                        .hasWildcards()) {
                    return findFirstOccurrence(condition, grid, fr);
                }
                return findIndexByMode(condition, grid, 0, modifier, fr);
            }
        }
    }

    /**
     * Called from binarySearch after an exact hit, with the iteration positioned on that entry and
     * from set to the next position. It walks forward while consecutive positions still satisfy
     * the condition and returns the last one, or -1 if none follows.
     */
    private static int findLastMatch(CriteriaCondition parser, Grid range, int from,
                                     EvalContext fr) {
        Operand base = range.snapshot();
        int kind = parser.getKind();
        // Gap positions hold the snapshot value, so last records whether every gap would match. A
        // gap before the next stored entry either ends the run or extends it to capacity - 1.
        boolean last = base.size() == kind && parser.matchesOperand(base);
        int res = -1;

        while (range.isEmptyRange()) {
            int capacity = range.capacity();

            // For example, with from = 5, a next entry at 8 and a matching snapshot, res becomes 7
            // and from becomes 9; if the entry at 8 also matches, res becomes 8.
            if (capacity > from) {
                if (!last) {
                    return res;
                }
                res = capacity - 1;
                from = capacity + 1;
            } else {
                ++from;
            }
            Operand inv = range.values().inverse(fr);
            if (inv.size() == kind && parser.matchesOperand(inv)) {
                res = capacity;
                continue;

            }
            return res;
        }
        // Once the stored entries are exhausted, trailing gap positions continue a matching run to
        // the end of the range.
        if (last && from < range.height()) {
            return range.height() - 1;
        }
        return res;
    }

    /**
     * Linear scan for the first position whose value satisfies the condition through
     * matchesOperand. It returns a zero-based position or -1, and resets the grid itself.
     */
    private static int findFirstOccurrence(CriteriaCondition operator, Grid range,
                                           EvalContext fr) {
        int testKind = operator.getKind();
        Operand testValue = range.snapshot();

        range.reset();
        // When the snapshot value matches, the first gap is the earliest candidate. index counts
        // stored entries that sit contiguously from 0, and the first entry whose position exceeds
        // index exposes that gap.
        if (testValue.size() == testKind && operator.matchesOperand(testValue)) {
            int index = 0;
            int height = range.height();

            while (range.isEmptyRange()) {
                int ind = range.capacity();

                if (ind > index) {
                    return index;
                }
                ++index;
                testValue = range.values().inverse(fr);
                if (testValue.size() != testKind
                        || !operator.matchesOperand(testValue)) {
                    continue;

                }
                return ind;
            }
            // No gap was seen between entries, so the position right after the last contiguous
            // entry is a trailing gap if it lies inside the range. For example, with non-matching
            // entries at 0 and 1 and height 5, the answer is 2.
            if (index < height) {
                return index;
            }
            return -1;
        }
        // A non-matching snapshot leaves only stored entries as candidates, taken in stored order.
        while (range.isEmptyRange()) {
            testValue = range.values().inverse(fr);
            if (testValue.size() != testKind
                    || !operator.matchesOperand(testValue)) {
                continue;

            }
            return range.capacity();
        }
        return -1;
    }

    // Returns index + 1 on an exact match, otherwise -(index of the closest value) - 1.
    private static int findNearestMatch(CriteriaCondition parser, Grid range,
                                        EvalContext fr, boolean min) {
        // A candidate must rank 0 (exact) or have rank sign (rankOf > 0) equal to min. Among
        // candidates, compareValues(...) < 0 == min keeps the smaller value when min is true and
        // the larger one otherwise. For example, a best at 3 encodes as -4, an exact hit at 3 as
        // 4, and no candidate as 0.
        int kind = parser.getKind();
        range.reset();
        Operand value = range.snapshot();
        Operand bestValue = null;
        int bestIndex = -1;

        if (value.size() == kind) {
            int rankOfValue = parser.rankOf(value);

            // This branch runs only when the snapshot value itself qualifies; otherwise control
            // reaches the final return with bestIndex still -1.
            if (rankOfValue == 0 || rankOfValue > 0 == min) {
                int index = 0;
                int height = range.height();
                boolean first = true;

                while (range.isEmptyRange()) {
                    int capacity = range.capacity();

                    // All gaps share the snapshot value, so only the first gap needs testing;
                    // first turns false once it is found, and later gaps are ignored.
                    if (first) {
                        if (capacity > index) {
                            first = false;
                            if (rankOfValue == 0) {
                                return index + 1;
                            }
                            if (bestIndex < 0
                                    || parser.compareValues(value, bestValue) < 0 == min) {
                                bestValue = value;
                                bestIndex = index;
                            }
                        } else {
                            index++;
                        }
                    }
                    Operand inv = range.values().inverse(fr);
                    if (inv.size() != kind) {
                        continue;

                    }
                    int invRankOf = parser.rankOf(inv);

                    if (invRankOf == 0) {
                        // An exact stored match wins immediately, encoded as position + 1.
                        return capacity + 1;
                    }
                    if (invRankOf > 0 != min) {
                        continue;
                    }
                    if (bestIndex < 0
                            || parser.compareValues(inv, bestValue) < 0 == min) {
                        bestIndex = capacity;
                        bestValue = inv;
                    }
                }
                // Trailing positions past the stored ones hold the snapshot value, so the first of
                // them is a candidate when no gap was seen.
                if (first && index < height) {
                    if (rankOfValue == 0) {
                        return index + 1;
                    }
                    if (bestIndex < 0
                            || parser.compareValues(value, bestValue) < 0 == min) {
                        bestValue = value;
                        bestIndex = index;
                    }
                }
                return -bestIndex - 1;
            }
        } else {
            // The snapshot has a different kind, so only stored entries can be candidates or exact
            // hits.
            while (range.isEmptyRange()) {
                value = range.values().inverse(fr);
                if (value.size() != kind) {
                    continue;

                }
                int rankOfValue = parser.rankOf(value);

                if (rankOfValue == 0) {
                    return range.capacity() + 1;
                }
                if (rankOfValue > 0 == min
                        && (bestValue == null
                        || parser.compareValues(value, bestValue) < 0 == min)) {
                    bestIndex = range.capacity();
                    bestValue = value;
                }
            }
        }
        return -bestIndex - 1;
    }

    // Returns index + 1 on an exact match, otherwise minus the closest candidate's index + 1, or 0.
    private static int binarySearch(CriteriaCondition parser, Grid range,
                                    EvalContext fr, boolean min, boolean eq, boolean eqReverse) {
        // The search runs over positions 0 to height - 1, starting at right / 2; for height 10
        // that is middle 4. subLeft holds one past the last candidate accepted, and it is returned
        // negated, so 0 means no candidate.
        int right = range.height() - 1;
        int kind = parser.getKind();
        int middle = (right + 0) / 2;
        int left = 0;
        int subLeft = 0;

        while (left <= right) {
            // hasIndex positions the iteration at or after middle. The entry it lands on (newLeft)
            // is used only when it still lies within right; otherwise the upper half is treated as
            // empty.
            if (range.hasIndex(middle)) {
                int newLeft = range.capacity();

                if (newLeft <= right) {
                    Operand value = range.values().inverse(fr);

                    if (value.size() != kind) {
                        boolean isEmpty = true;

                        // An entry of another kind cannot be ranked, so the search moves forward
                        // to the next entry of the searched kind inside the window. If none is
                        // found, the window shrinks to the left of middle.
                        if (newLeft < right) {
                            // skip ahead to the next value of the searched kind
                            while (range.isEmptyRange()) {
                                newLeft = range.capacity();
                                if (newLeft > right) {
                                    break;
                                }
                                value = range.values().inverse(fr);
                                if (value.size() == kind) {
                                    isEmpty = false;
                                    break;
                                }
                            }
                        }
                        if (isEmpty) {
                            right = middle - 1;
                            middle = (left + right) / 2;
                            continue;
                        }
                    }
                    int rankOfValue = parser.rankOf(value);

                    if (rankOfValue == 0) {
                        // With eqReverse, the hit is extended through findLastMatch to the last
                        // consecutive equal position; Math.max keeps newLeft when that call
                        // returns -1.
                        if (!eqReverse) {
                            return newLeft + 1;
                        }
                        return Math.max(newLeft, findLastMatch(parser, range, newLeft + 1, fr))
                                + 1;
                    }
                    // The rank sign compared with min decides which half is kept. Moving right
                    // records newLeft + 1 as the candidate when eq equals min, and moving left
                    // records it when eq differs from min.
                    if (rankOfValue < 0 == min) {
                        if (eq == min) {
                            subLeft = newLeft + 1;
                        }
                        left = newLeft + 1;
                        middle = (left + right) / 2;
                        continue;
                    }
                    if (eq != min) {
                        subLeft = newLeft + 1;
                    }
                    // The entry found lay past middle because of a gap, so the next probe is
                    // placed halfway between left and that entry if it fits. For example, with
                    // left 0, right 9, middle 4 and newLeft 7, right becomes 3 and middle becomes
                    // 3.
                    if (newLeft > middle) {
                        right = middle - 1;
                        int newMiddle = (newLeft + left) / 2;

                        if (newMiddle <= right) {
                            middle = newMiddle;
                            continue;
                        }
                    } else {
                        right = middle - 1;
                    }
                    middle = (left + right) / 2;
                    continue;
                }
            }
            right = middle - 1;
            middle = (left + right) / 2;
        }
        return -subLeft;
    }

    /**
     * Reduces a two-dimensional range to its first column when it is at least as tall as wide, and
     * otherwise to its first row. When second is non-null, the opposite edge (last column or last
     * row) is written to second[0]. Single-column and single-row ranges are returned unchanged,
     * and second is left untouched for them. For example, rows 1–10 by columns 1–3 gives column 1
     * and, in second[0], column 3.
     */
    private static RangeValue trimRange(RangeValue range, Operand[] second) {
        Reference bounds = range.getBounds();

        if (bounds.getColumnCount() <= bounds.getRowCount()) {
            if (bounds.isSingleColumn()) {
                return range;
            }
            if (bounds.isSingleColumn()) {
                return range;
            }
            int column = bounds.getColumn();
            Reference area = bounds.withArea(bounds.getRow(), column, bounds.getLastRow(),
                    column);
            RangeValue first = new RangeValue(range.getMode(), area);
            int lastCol;

            if (second != null) {
                lastCol = bounds.getLastColumn();
                Reference area2 = bounds.withArea(bounds.getRow(), lastCol,
                        bounds.getLastRow(), lastCol);
                RangeValue last = new RangeValue(range.getMode(), area2);

                second[0] = last;
            }

            return first;
        }
        if (bounds.getRowCount() == 1) {
            return range;
        }
        int row = bounds.getRow();
        int column = bounds.getColumn();
        Reference firstArea = bounds.withArea(row, column, row, bounds.getLastColumn());
        RangeValue first = new RangeValue(range.getMode(), firstArea);

        if (second != null) {
            int lastRow = bounds.getLastRow();
            int col = bounds.getColumn();
            int lastCol = bounds.getLastColumn();
            Reference lastArea = bounds.withArea(lastRow, col, lastRow, lastCol);
            RangeValue last = new RangeValue(range.getMode(), lastArea);

            second[0] = last;
        }

        return first;
    }

    /**
     * A linear source is released and the fallback is returned directly. Any other source is
     * wrapped so that each element becomes the fallback unless its own value reports isModified().
     */
    private static Operand wrapResult(Grid source, Operand fallback,
                                          EvalContext fr) {
        if (source.isLinear()) {
            source.setFlag(true);
            return fallback;
        }
        return new TiledRegionView(new DefaultedRange(source, fallback, fr));
    }

    private static Operand resolveReference(Operand operand, EvalContext fr) {
        // Operands of size 14 are expanded with multiply and resolved again. Size 15 is an
        // ArrayReference expanded only when its function's return type is 32; in every other case
        // the operand is returned as is.
        switch (operand.size() - 14) {
            case 0: {
                Operand multi = operand.multiply(fr);

                return resolveReference(multi, fr);
            }
            case 1: {
                ArrayReference builtIn = (ArrayReference) operand;

                if (builtIn.getFunc().getSignature().getReturnType() == 32) {
                    Operand lazy = builtIn.multiply(fr);

                    return resolveReference(lazy, fr);
                }
            }
        }
        return operand;
    }

    /**
     * Like resolveReference, but a size-11 operand (a RangeValue) goes through trimRange, and the
     * size-15 expansion is skipped while fr.keepReferences is set.
     */
    private static Operand dereferenceRange(Operand operand, Operand[] arr,
                                                EvalContext fr) {
        switch (operand.size()) {
            case 11:
                return trimRange((RangeValue) operand, arr);
            case 14: {
                Operand multi = operand.multiply(fr);

                return dereferenceRange(multi, arr, fr);
            }
            case 15: {
                ArrayReference builtIn = (ArrayReference) operand;

                if (!fr.keepReferences && builtIn.getFunc().getSignature()
                        .getReturnType() == 32) {
                    Operand rule = builtIn.multiply(fr);

                    return dereferenceRange(rule, arr, fr);
                }
                break;
            }
        }

        return operand;
    }

    /**
     * Returns the one-based position of the first operand within the second, or an error value.
     * The optional third number selects the search by its sign: 0 for an exact linear search, a
     * negative value for findLastOccurrence, and a positive value or no argument for binarySearch.
     */
    static Operand matchFunction(Operand[] operands, EvalContext fr) {
        Operand refArray = operands[0].inverse(fr);

        // A first operand that reports isModified() is returned unchanged, and text longer than
        // 255 characters is rejected with VALUE.
        if (refArray.isModified()) {
            return refArray;
        }
        if (refArray.isPositive()
                && ((EmptyValue) refArray).getText().length() > 255) {
            return ErrorValue.VALUE;
        }
        // EmptyValue3.INSTANCE is looked up as the number zero.
        if (refArray == EmptyValue3.INSTANCE) {
            refArray = NumberValue2.ZERO;
        }
        Operand operand2 = operands[1];

        operand2 = resolveReference(operand2, fr);
        if (operand2 == EmptyValue3.INSTANCE) {
            return ErrorValue.NA;
        }
        if (operand2.isModified()) {
            return operand2;
        }

        int hasError;
        ErrorValue error;

        CriteriaCondition opcode = null;
        // hasError encodes the mode: -2 when the number could not be collected, otherwise the sign
        // of the number, with 1 as the default. An error is held back and returned only after the
        // compiled range has passed its own checks.
        if (operands.length > 2) {
            double[] tmp = new double[1];
            error = ArgumentHelper.collectNumbers(operands, fr, 2, tmp, 7);
            if (error != null) {
                hasError = -2;
            } else if (tmp[0] > 0.0) {
                hasError = 1;
            } else if (tmp[0] < 0.0) {
                hasError = -1;
            } else {
                hasError = 0;
            }
        } else {
            error = null;
            hasError = 1;
        }
        // An exact search on a frozen range first tries the indexed view, which is allowed only
        // for a single row or column; a two-dimensional range answers NA at once. If
        // findFirstMatch reports -2, the code falls through to the compiled scan.
        if (hasError == 0 && operand2.isFrozen()) {
            RangeValue range = (RangeValue) operand2;

            if (range.getBounds().isSingleRow()
                    || range.getBounds().isSingleColumn()) {
                opcode = new ConditionFactory(2)
                        .createCondition((byte) 11, refArray, fr);
                int res = findFirstMatch(range, opcode, fr, false);

                if (res != -2) {
                    return res < 0 ? ErrorValue.NA : new NumberValue2(res + 1);
                }
            } else {
                return ErrorValue.NA;
            }
        }
        // A linear compiled grid whose size() is 4 yields its single value. A linear grid from an
        // operand of mode 64 yields NA, and a grid that is neither closed nor frozen also yields
        // NA.
        Grid range2 = operand2.compile(fr, 64);

        if (range2.isLinear()) {
            if (range2.size() == 4) {
                range2.setFlag(true);
                return range2.valueAt(0, 0);
            }
            if (operand2.getMode() == 64) {
                range2.setFlag(true);
                return ErrorValue.NA;
            }
        }

        if (!range2.isClosed() && !range2.isFrozen()) {
            range2.setFlag(true);
            return ErrorValue.NA;
        }
        if (hasError == -2) {
            return error;
        }
        int result = -1;

        if (hasError == 0) {
            if (opcode == null) {
                opcode = new ConditionFactory(2)
                        .createCondition((byte) 11, refArray, fr);
            }
            result = findFirstOccurrence(opcode, range2, fr);
        } else {
            CriteriaCondition reverseParser = new ConditionFactory(0).createCondition((byte) 11,
                    refArray, fr);

            if (hasError < 0) {
                result = findLastOccurrence(reverseParser, range2, fr);
            } else {
                // The outcome is decoded to a zero-based position: a negative outcome is
                // -(candidate + 1), giving the candidate; a positive one is exact position + 1; 0
                // leaves result at -1, which becomes NA.
                int outcome = binarySearch(reverseParser, range2, fr, true, true, true);
                if (outcome < 0) {
                    result = -outcome - 1;
                } else if (outcome != 0) {
                    result = -1 + outcome;
                }
            }
        }

        range2.setFlag(true);
        if (result < 0) {
            return ErrorValue.NA;
        }
        // The stored position is zero-based, so one is added, giving for example 1 for the first
        // cell.
        return new NumberValue2(result + 1);
    }

    /**
     * Finds the first operand within the second operand's first line and returns the cell from
     * that matching line at the one-based index given by the third argument. byRow picks sliceRow
     * and subset(0) for the search, uses the match as the row and the index as the column, and
     * swaps these roles otherwise.
     */
    static Operand indexFunction(Operand[] operands, EvalContext fr,
                                     boolean byRow) {
        Operand refArray = operands[0].inverse(fr);

        if (refArray.isModified()) {
            return refArray;
        }
        if (refArray.isPositive()
                && ((EmptyValue) refArray).getText().length() > 255) {
            return ErrorValue.VALUE;
        }
        if (refArray == EmptyValue3.INSTANCE) {
            refArray = NumberValue2.ZERO;
        }
        Operand input = operands[1];

        // A closed second operand gives NA. Without keepReferences, the operand is resolved
        // through its reference chain first, and errors found along the way are returned as they
        // are.
        if (input.isClosed()) {
            return ErrorValue.NA;
        }
        if (input.isModified()) {
            return input;
        }
        if (!fr.keepReferences) {
            input = ArgumentHelper.resolveRefChain(input, fr);
        }
        if (input.isModified()) {
            return input;
        }
        if (input.getMode() == 64) {
            return ErrorValue.NA;
        }

        int hasError;
        // The default is an exact search (0) for text when the text option is exact, and a sorted
        // binary search (1) otherwise. A fourth argument of false also forces the exact search.
        if (refArray.isPositive() && fr.textOption.isExact()) {
            hasError = 0;
        } else {
            hasError = 1;
        }
        int colIndex;
        double[] tmp = new double[1];
        ErrorValue position = ArgumentHelper.collectNumbers(operands, fr, 2, tmp, 7);

        if (position == null) {
            // The third argument is one-based: 3.0 gives index 2, while 0 or a negative number
            // gives -1 and records VALUE. That error is returned only after a match has been
            // found, so a failed match reports NA first.
            colIndex = (int) tmp[0] - 1;
            if (colIndex < 0) {
                position = ErrorValue.VALUE;
                colIndex = -1;
            }
        } else {
            colIndex = -1;
        }
        CriteriaCondition opcode = null;
        ErrorValue flagError;

        if (operands.length > 3) {
            boolean[] arr = new boolean[1];

            flagError = ArgumentHelper.collectBooleans(operands, fr, 3, arr);
            if (flagError == null && !arr[0]) {
                hasError = 0;
            }
        } else {
            flagError = null;
        }
        // Indexed attempt on a frozen range: the search runs along the sliced line, and the answer
        // is read with withIndices. An index past the range's column count (byRow) or row count
        // gives REF.
        if (hasError == 0 && input.isFrozen()) {
            RangeValue range = (RangeValue) input;
            opcode = new ConditionFactory(2)
                    .createCondition((byte) 11, refArray, fr);
            int[] arr = new int[1];
            RangeValue part = (RangeValue) (byRow ? range.sliceRow(arr, fr)
                    : range.sliceColumn(arr, fr));
            int row = findFirstMatch(part, opcode, fr, false);

            if (row != -2) {
                if (row < 0) {
                    return ErrorValue.NA;
                }
                if (colIndex < 0) {
                    return position;
                }
                Reference bounds = range.getBounds();

                if (byRow) {
                    return colIndex < bounds.getColumnCount()
                            ? range.withIndices(new int[]{row, colIndex}, fr, false)
                            : ErrorValue.REF;
                }
                return colIndex < bounds.getRowCount()
                        ? range.withIndices(new int[]{colIndex, row}, fr, false)
                        : ErrorValue.REF;
            }
        }
        Grid result = input.compile(fr, 64);

        if (result.isLinear()) {
            if (result.size() == 4) {
                result.setFlag(true);
                return result.valueAt(0, 0);
            }
            if (input.getMode() == 64) {
                result.setFlag(true);
                return ErrorValue.NA;
            }
        }

        if (flagError != null) {
            return flagError;
        }
        // The search runs along the first subset or child of the compiled grid, while the answer
        // is read from the full grid, so an index at or beyond its width or depth gives REF.
        Grid range2 = byRow ? result.subset(0) : result.childAt(0);
        int matchIndex;
        if (hasError != 0) {
            CriteriaCondition newParser = new ConditionFactory(0).createCondition((byte) 11,
                    refArray, fr);
            // The binary search result is decoded as in matchFunction: a negative value is the
            // candidate position, 0 is not found, and a positive value is the exact position + 1.
            int result2 = binarySearch(newParser, range2, fr, true, true, true);

            if (result2 < 0) {
                result2 = -result2 - 1;
            } else if (result2 == 0) {
                result2 = -1;
            } else {
                --result2;
            }
            matchIndex = result2;
        } else {
            matchIndex = findFirstOccurrence(
                    opcode == null ? new ConditionFactory(2)
                            .createCondition((byte) 11, refArray, fr) : opcode,
                    range2, fr);
        }
        result.setFlag(true);
        range2.setFlag(true);
        if (matchIndex < 0) {
            return ErrorValue.NA;
        }
        if (colIndex < 0) {
            return position;
        }
        if (byRow) {
            return colIndex < result.length2() ? result.valueAt(matchIndex, colIndex)
                    : ErrorValue.REF;
        }
        return colIndex < result.depth() ? result.valueAt(colIndex, matchIndex) : ErrorValue.REF;
    }

    /**
     * Same dispatch as computeIndex, with action playing matchMode and position playing the
     * modifier, used when the condition is already built. Position -2 skips the linear paths and
     * goes straight to binarySearch with min false and eqReverse true. Position 2 does the same
     * with min true and eqReverse false.
     */
    private static int findIndexByMode(CriteriaCondition parser, Grid range, int action,
                                       int position, EvalContext fr) {
        int result;
        int reverseIndex;

        switch (action) {
            default:
                return -1;
            case -1:
            case 1: {
                if (position != -2) {
                    if (position == -1) {
                        result = findNearestMatch(parser, range, fr,
                                action == 1);
                        if (result == 0) {
                            return -1;
                        }
                        reverseIndex = range.height();
                        // Maps back from a reversed scan as in computeIndex: a negative result r
                        // gives height + r, and a positive result gives height - r - 1.
                        return result < 0 ? reverseIndex + result : reverseIndex - result - 1;
                    }
                    if (position == 1) {
                        result = findNearestMatch(parser, range, fr,
                                action == 1);
                        return result == 0 ? -1 : (result < 0 ? -result : result) - 1;
                    }
                    if (position != 2) {
                        return -1;
                    }
                }
                result = binarySearch(parser, range, fr, position == 2,
                        action == -1, position != 2);
                return result == 0 ? -1 : (result < 0 ? -result : result) - 1;
            }
            case 0: {
                if (position != -2) {
                    if (position == -1) {
                        result = findFirstOccurrence(parser, range, fr);
                        if (result < 0) {
                            return -1;
                        }
                        reverseIndex = range.height();
                        return reverseIndex - result - 1;
                    }
                    if (position == 1) {
                        return findFirstOccurrence(parser, range, fr);
                    }
                    if (position != 2) {
                        return -1;
                    }
                }
                // An exact binary search passes eq true, unlike computeIndex, which passes false;
                // subtracting 1 turns an exact +k into k - 1 and any other outcome into a negative
                // value.
                return binarySearch(parser, range, fr, position == 2, true,
                        position != 2) - 1;
            }
            case 2: {
                // A wildcard pattern cannot be binary searched, so it is scanned linearly; any
                // other factory-2 condition is retried as action 0.
                if (parser.getKind() == 2
                        && ((MatchContext) parser).getPattern()
                        .hasWildcards()) {
                    return findFirstOccurrence(parser, range, fr);
                }
                return findIndexByMode(parser, range, 0, position, fr);
            }
        }
    }

    /**
     * Scans forward while values keep a positive rank. It returns the position of the first exact
     * (rank 0) value, or the last position with a positive rank once a negative rank appears or
     * the entries run out. -1 means none qualified.
     */
    private static int findLastOccurrence(CriteriaCondition parser, Grid range,
                                          EvalContext fr) {
        int kind = parser.getKind();

        Operand value = range.snapshot();
        range.reset();
        int res = -1;

        if (value.size() == kind) {
            int rankOfValue = parser.rankOf(value);
            int index = 0;

            while (range.isEmptyRange()) {
                int capacity = range.capacity();

                // A gap before this entry holds the snapshot value: an exact snapshot returns the
                // gap's first position, a negative one ends the scan, and a positive one moves res
                // to the gap's last position, capacity - 1.
                if (capacity > index) {
                    if (rankOfValue == 0) {
                        return index;
                    }
                    if (rankOfValue < 0) {
                        return res;
                    }
                    res = capacity - 1;
                    index = capacity + 1;
                } else {
                    index++;
                }
                Operand inv = range.values().inverse(fr);
                if (inv.size() != kind) {
                    continue;

                }
                int invRank = parser.rankOf(inv);

                if (invRank == 0) {
                    return capacity;
                }
                if (invRank < 0) {
                    return res;
                }
                res = range.capacity();
            }
            // Trailing gaps after the last entry count too, so a positive snapshot rank makes the
            // last position of the range the answer.
            if (index < range.height()) {
                if (rankOfValue == 0) {
                    return index;
                }
                if (rankOfValue > 0) {
                    return range.height() - 1;
                }
            }
            return res;
        }

        // The snapshot has another kind, so only stored entries of the condition's kind are
        // ranked, and entries of other kinds are skipped without ending the scan.
        while (range.isEmptyRange()) {
            value = range.values().inverse(fr);
            if (value.size() != kind) {
                continue;

            }
            int rankOfValue = parser.rankOf(value);

            if (rankOfValue == 0) {
                return range.capacity();
            }
            if (rankOfValue < 0) {
                return res;
            }
            res = range.capacity();
        }
        return res;
    }

    /**
     * Binary searches the first operand in the first row or column of the second operand and
     * returns the cell at the same offset in a result line. That result line is the third operand,
     * or, with only two operands, the opposite edge of the second operand split off by trimRange.
     */
    static Operand offsetFunction(Operand[] operands, EvalContext fr) {
        Operand refArray = operands[0].inverse(fr);

        if (refArray.isModified()) {
            return refArray;
        }
        if (refArray.isPositive()
                && ((EmptyValue) refArray).getText().length() > 255) {
            return ErrorValue.VALUE;
        }
        if (refArray == EmptyValue3.INSTANCE) {
            refArray = NumberValue2.ZERO;
        }
        Operand operand2 = operands[1];
        if (operand2 == EmptyValue3.INSTANCE) {
            return ErrorValue.NA;
        }

        Operand operand3 = null;

        if (operands.length > 2) {
            operand2 = dereferenceRange(operand2, null, fr);
        } else {
            Operand[] reference = new Operand[1];

            operand2 = dereferenceRange(operand2, reference, fr);
            operand3 = reference[0];
        }
        if (operand2.isModified()) {
            return operand2;
        }
        // The range is compiled with fr.nested(). A compiled grid whose size() is 4 is returned as
        // its single value without further checks.
        Grid range = operand2.compile(fr.nested(), 64);

        if (range.size() == 4) {
            return range.valueAt(0, 0);
        }
        boolean rows;
        int height = range.depth();
        int width = range.length2();
        // The search runs along the longer side: a 10-row by 2-column range gives bestRows true
        // and a result length (bestIndex) of 10.
        boolean bestRows = width <= height;
        int bestIndex = bestRows ? height : width;

        if (operands.length > 2) {
            Operand operand4 = operands[2];
            if (operand4.isClosed()) {
                return ErrorValue.VALUE;
            }
            // A third operand that resolves to a frozen range must be one row or one column.
            // Otherwise NA is returned. A result line shorter than the search line is stretched to
            // the search length from its first cell, so a single column over rows 1–3 against 10
            // searched cells becomes rows 1–10.
            if (operand4.indexFor(fr) == 32 && (operand3 = operand4.multiply(fr)).isFrozen()) {
                Reference bounds = ((RangeValue) operand3).getBounds();
                bestIndex = bounds.getRowCount();
                if (bestIndex > 1) {
                    if (bounds.getColumnCount() > 1) {
                        range.setFlag(true);
                        return ErrorValue.NA;
                    }
                    if (bestIndex < (bestRows ? height : width)) {
                        bestIndex = bestRows ? height : width;
                        int topRow = bounds.getRow();
                        int column = bounds.getColumn();
                        int bottomRow = bounds.getRow() + bestIndex - 1;
                        int lastColumn = bounds.getLastColumn();
                        Reference areaHeight1 = bounds.withArea(topRow, column, bottomRow, lastColumn);

                        operand3 = new RangeValue(operand3.getMode(), areaHeight1);
                    }
                    rows = true;
                } else {
                    bestIndex = bounds.getColumnCount();
                    if (bounds.getColumnCount() < (bestRows ? height : width)) {
                        bestIndex = bestRows ? height : width;
                        int topRow = bounds.getRow();
                        int column = bounds.getColumn();
                        int lastRow = bounds.getLastRow();
                        // A horizontal stretch is capped at the sheet's last column, so bestIndex
                        // can exceed the stretched width.
                        int otherColumn = Math.min(fr.sheet.getMaxColumn(),
                                bounds.getColumn() + bestIndex - 1);
                        Reference areaHeight1 = bounds.withArea(topRow, column, lastRow,
                                otherColumn);

                        operand3 = new RangeValue(operand3.getMode(), areaHeight1);
                    }
                    rows = false;
                }
            } else {
                operand3 = operand4;
                rows = bestRows;
                // bestIndex -1 marks that the shape must come from countBits. The bitmap gives row
                // and column counts, and a shape with more than one of each gives NA.
                bestIndex = -1;
            }
            if (bestIndex < 0) {
                long bitmap = operand3.countBits(fr, 64);
                bestIndex = BaseNode2.rowCount(bitmap);
                int colVar = BaseNode2.columnCount(bitmap);
                if (bestIndex > 1) {
                    if (colVar > 1) {
                        range.setFlag(true);
                        return ErrorValue.NA;
                    }
                    rows = true;
                } else {
                    bestIndex = colVar;
                    rows = false;
                }
            }
        } else {
            rows = bestRows;
        }

        CriteriaCondition newParser = new ConditionFactory(0).createCondition((byte) 11,
                refArray, fr);
        int result = binarySearch(newParser, bestRows ? range.subset(0) : range.childAt(0),
                fr, true, true, true);
        range.setFlag(true);
        if (result == 0) {
            return ErrorValue.NA;
        }
        // Both encodings become a zero-based offset. An offset beyond the result line's length
        // gives NA, as does a search that found nothing.
        int resultIndex = result < 0 ? -result - 1 : result - 1;

        if (resultIndex >= bestIndex) {
            return ErrorValue.NA;
        }
        if (operand3 != null) {
            return rows ? operand3.withIndices(new int[]{resultIndex, 0}, fr, false)
                    : operand3.withIndices(new int[]{0, resultIndex}, fr, false);
        }
        // Without a separate result line, the answer comes from the last column (for a vertical
        // search) or the last row of the compiled search range.
        return bestRows ? range.valueAt(resultIndex, width - 1)
                : range.valueAt(height - 1, resultIndex);
    }

    /**
     * Looks up operand 0 in search operand 1 and returns the matching slice of return operand 2.
     * Operand 3 is the value used when nothing is found (NA by default), operand 4 is the match
     * mode (-1 to 2) and operand 5 is the search mode (±1 or ±2). A linear lookup value gives one
     * answer; otherwise a lazy per-element view is returned.
     */
    static Operand rangeLookup(Operand[] operands, EvalContext fr) {

        Grid lookup1 = operands[0].compile(fr, 64);
        boolean linear1 = lookup1.isLinear();

        if (linear1 && lookup1.size() == 4) {
            lookup1.setFlag(true);
            return lookup1.valueAt(0, 0);
        }
        Operand value = operands[1];

        value = (ArgumentHelper.resolveRefChain(value, fr));
        if (value.isModified()) {
            // An error in the search operand is spread over the lookup value's shape by wrapResult
            // rather than returned as a single value.
            return wrapResult(lookup1, value, fr);
        }

        boolean usedIndex;
        Grid searchGrid = null;
        int minValue;
        RangeValue lookup2 = null;

        // minValue becomes the search length and usedIndex whether the search is vertical. A
        // frozen range taller than one row that is not a single column, or a compiled grid of
        // several rows that is not frozen, sets minValue to -1, which is rejected below with
        // VALUE.
        if (value.isFrozen()) {
            lookup2 = (RangeValue) value;
            minValue = lookup2.getBounds().getRowCount();
            if (minValue <= 1) {
                minValue = lookup2.getBounds().getColumnCount();
                usedIndex = false;
            } else {
                if (!lookup2.getBounds().isSingleColumn()) {
                    minValue = -1;
                }
                usedIndex = true;
            }
        } else {
            searchGrid = value.compile(fr, 64);
            if (searchGrid.isLinear() && searchGrid.size() == 4) {
                searchGrid.setFlag(true);
                value = wrapResult(lookup1, searchGrid.valueAt(0, 0), fr);
                return value;
            }
            minValue = searchGrid.depth();
            if (minValue <= 1) {
                minValue = searchGrid.length2();
                usedIndex = false;
            } else {
                usedIndex = searchGrid.isFrozen();
                minValue = usedIndex ? minValue : -1;
                usedIndex = true;
            }
        }
        Grid lookup3 = operands[2].compile(fr, 64);
        boolean linear2 = lookup3.isLinear();

        if (linear2 && lookup3.size() == 4) {
            if (searchGrid != null) {
                searchGrid.setFlag(true);
            }
            lookup3.setFlag(true);
            return wrapResult(lookup1, lookup3.valueAt(0, 0), fr);
        }
        // The return grid must match the search length along the search direction: depth for a
        // vertical search and length2 for a horizontal one. For example, 10 searched rows against
        // a return grid of depth 9 gives VALUE, spread over the lookup shape.
        if (minValue < 0 || (usedIndex && lookup3.depth() != minValue)
                || (!usedIndex && lookup3.length2() != minValue)) {
            if (searchGrid != null) {
                searchGrid.setFlag(true);
            }
            lookup3.setFlag(true);
            return wrapResult(lookup1, ErrorValue.VALUE, fr);
        }

        int arg = 0;
        Operand operand3 = ErrorValue.NA;
        int mode = 1;

        if (operands.length > 3) {
            Grid grid2 = operands[3].compile(fr, 64);
            boolean linear3 = grid2.isLinear();

            // The not-found value is the cell at (0, 0) of operand 3, except that a non-linear
            // grid of size() 11 gives VALUE.
            operand3 = linear3 || grid2.size() != 11
                    ? grid2.valueAt(0, 0) : ErrorValue.VALUE;
            grid2.setFlag(true);
            if (operands.length > 4) {
                int count = Math.min(2, operands.length - 4);
                double[] tmpResult = new double[count];
                ErrorValue err = ArgumentHelper.collectNumbers(operands, fr, 4, tmpResult,
                        7);

                if (err != null) {
                    lookup1.setFlag(true);
                    if (searchGrid != null) {
                        searchGrid.setFlag(true);
                    }
                    lookup3.setFlag(true);
                    return err;
                }

                int[] optional = new int[count];

                // round toward negative infinity
                for (int i = 0; i < count; i++) {
                    double factor = tmpResult[i];

                    if (NumberText.isNearZero(factor)) {
                        optional[i] = 0;
                    } else {
                        optional[i] = (int) factor;
                        // Truncation rounds negative values up, so they are stepped down once
                        // more: -1.5 truncates to -1, which is above -1.5, and becomes -2; 2.7
                        // simply becomes 2.
                        if (factor < 0.0 && optional[i] > factor) {
                            --optional[i];
                        }
                    }
                }
                // The match mode must lie in -1..2 and the search mode must be ±1 or ±2. Each
                // rejection releases every grid obtained so far before returning VALUE.
                if ((arg = optional[0]) < -1 || arg > 2) {
                    lookup1.setFlag(true);
                    if (searchGrid != null) {
                        searchGrid.setFlag(true);
                    }
                    lookup3.setFlag(true);
                    return ErrorValue.VALUE;
                }
                if (optional.length > 1) {
                    mode = optional[1];
                }
                if (mode > 2 || mode < -2 || mode == 0) {
                    lookup1.setFlag(true);
                    if (searchGrid != null) {
                        searchGrid.setFlag(true);
                    }
                    lookup3.setFlag(true);
                    return ErrorValue.VALUE;
                }
                // Search modes ±2 need a compiled grid, so a frozen search range, held only as
                // lookup2, is compiled here. computeIndex is used later because searchGrid is then
                // non-null.
                if (mode != 1 && mode != -1) {
                    if (searchGrid == null) {
                        searchGrid = (lookup2.compile(fr, 64));
                    }
                }
            }
        }
        if (lookup1.isLinear()) {
            Operand lookupValue = lookup1.valueAt(0, 0).inverse(fr);

            lookup1.setFlag(true);
            int ret;

            // With a compiled search grid, computeIndex answers. Without one, the indexed views
            // are tried on the frozen range: findFirstMatch for match modes 2 and 0, and
            // findIndexInRange with invertMode true for 1 and false for -1. Search mode -1
            // requests the reverse variant.
            if (searchGrid != null) {
                ret = computeIndex(lookupValue, searchGrid, arg, mode, fr);
                searchGrid.setFlag(true);
            } else {
                CriteriaCondition parser;
                if (arg == 2) {
                    parser = (new ConditionFactory(2))
                            .createCondition((byte) 11, lookupValue, fr);
                    ret = findFirstMatch(lookup2, parser, fr, mode == -1);
                } else {
                    parser = (new ConditionFactory(0))
                            .createCondition((byte) 11, lookupValue, fr);
                    if (arg == 1) {
                        ret = findIndexInRange(lookup2, parser, fr, true, mode == -1);
                    } else if (arg == -1) {
                        ret = findIndexInRange(lookup2, parser, fr, false, mode == -1);
                    } else {
                        ret = findFirstMatch(lookup2, parser, fr, mode == -1);
                    }
                }
                // Only -2 (no indexed view) triggers the compiled fallback. For search mode -1 it
                // scans a copy, as the other reverse searches do.
                if (ret < -1) {
                    searchGrid = lookup2.compile(fr, 64);
                    if (mode == -1) {
                        searchGrid = searchGrid.copy();
                    }
                    ret = findIndexByMode(parser, searchGrid, arg, mode, fr);
                    searchGrid.setFlag(true);
                }
            }
            lookup3.setFlag(true);
            if (ret < 0) {
                return operand3;
            }
            // A horizontal search returns subset(ret) of the return grid, and a vertical one
            // returns childAt(ret), each wrapped in a TiledRegionView.
            if (!usedIndex) {
                if (lookup3.isClosed()) {
                    lookup3.rowAt(ret);
                }
                value = new TiledRegionView(lookup3.subset(ret));
                return value;
            }
            if (lookup3.isFrozen()) {
                lookup3.rowAt(ret);
            }
            value = new TiledRegionView(lookup3.childAt(ret));
            return value;
        }
        // For an array of lookup values, the return grid is narrowed to its first subset (vertical
        // search, unless frozen) or first child (horizontal search, unless closed) before
        // wrapping.
        if (usedIndex) {
            if (!lookup3.isFrozen()) {
                lookup3 = lookup3.subset(0);
            }
        } else if (!lookup3.isClosed()) {
            lookup3 = lookup3.childAt(0);
        }
        // A compiled search grid is searched per element by ReverseRange; otherwise CachedRange
        // keeps the uncompiled range so that indexed views can be tried for each element.
        if (searchGrid != null) {
            return new TiledRegionView(
                    new ReverseRange(lookup1, searchGrid, lookup3, operand3, arg, mode, fr));
        }
        return new TiledRegionView(new CachedRange(lookup1, lookup2, lookup3, operand3, arg,
                mode == -1, fr));
    }

    /**
     * Per-element lookup over an already compiled search grid, resolving each element's offset
     * through findIndexByMode with the stored match mode and the search direction. With direction
     * -1 the lookup values are taken from a copy.
     */
    private static class ReverseRange
            extends RangeBase {
        private final Grid secondRange;
        private final int direction;

        ReverseRange(Grid first, Grid second, Grid p_vals,
                     Operand p_notFound, int p_match, int p_order,
                     EvalContext rho) {
            super(p_order == -1 ? first.copy() : first, p_vals, p_notFound,
                    p_match, rho);
            this.secondRange = second;
            this.direction = p_order;
        }

        private ReverseRange(LookupFunctions.ReverseRange copyFrom, Grid newRange) {
            super(copyFrom, newRange);
            this.direction = copyFrom.direction;
            this.secondRange = copyFrom.secondRange;
        }

        @Override
        protected Grid wrap(Grid range) {
            return new LookupFunctions.ReverseRange(this, range);
        }

        /**
         * Reversing rebuilds the lookup, search and return grids together, so the three stay
         * aligned.
         */
        @Override
        public Grid reversed() {
            return new LookupFunctions.ReverseRange(this.inner.reversed(), this.secondRange.reversed(),
                    this.source.reversed(), this.fallback, this.mode, this.direction, this.context);
        }

        @Override
        protected int computeOffset(Operand operand) {
            CriteriaCondition parser = (this.matcher.createCondition((byte) 11, operand,
                    this.context));
            int index = LookupFunctions.findIndexByMode(parser, this.secondRange, this.mode,
                    this.direction, this.context);
            return index;
        }

        @Override
        protected Grid baseRange() {
            return this.secondRange;
        }

        /**
         * The lookup, search and return grids are all released together; the view reports isValid
         * if any one of them does, and isFlipped only if both the lookup and search grids do.
         */
        @Override
        public void setFlag(boolean discard) {
            this.inner.setFlag(discard);
            this.secondRange.setFlag(discard);
            this.source.setFlag(discard);
        }

        @Override
        public boolean isValid() {
            return this.inner.isValid() || this.secondRange.isValid()
                    || this.source.isValid();
        }

        @Override
        public boolean isFlipped() {
            return this.inner.isFlipped() && this.secondRange.isFlipped();
        }

        @Override
        public Grid withFormat(EvalContext ctx) {
            return new LookupFunctions.ReverseRange(this.inner.withFormat(ctx), this.secondRange.withFormat(ctx),
                    this.source.withFormat(ctx), this.fallback, this.mode, this.direction,
                    this.context);
        }
    }

    /**
     * Per-element lookup over an uncompiled range that tries an indexed view for each element. The
     * range is compiled once, and the compiled grid reused, after the first element for which no
     * view is available.
     */
    private static class CachedRange
            extends RangeBase {
        private final RangeValue values;
        private final int kind;
        private final boolean ascending;
        private boolean cacheValid = true;
        private Grid cachedRange;

        CachedRange(Grid first, RangeValue second,
                    Grid grid, Operand operand, int matchRef,
                    boolean order, EvalContext rho) {
            super(order ? first.copy() : first, grid, operand, matchRef, rho);
            this.values = second;
            this.ascending = order;
            // The flag word for adjustForOutput is 35 for match mode 1 and 67 for -1, otherwise 19
            // when ascending and 11 when not.
            this.kind = matchRef == 1
                    ? 35
                    : (matchRef == -1 ? 67 : order ? 19 : 11);
        }

        private CachedRange(LookupFunctions.CachedRange copyFrom, Grid newRange) {
            super(copyFrom, newRange);
            this.values = copyFrom.values;
            this.kind = copyFrom.kind;
            this.ascending = copyFrom.ascending;
            this.cacheValid = copyFrom.cacheValid;
            // The compiled cache is re-bound to this instance's context through withFormat rather
            // than shared.
            if (copyFrom.cachedRange != null) {
                this.cachedRange = copyFrom.cachedRange.withFormat(this.context);
            }
        }

        @Override
        protected Grid wrap(Grid range) {
            return new LookupFunctions.CachedRange(this, range);
        }

        @Override
        public Grid reversed() {
            return new LookupFunctions.CachedRange(this.inner.reversed(), this.values, this.source.reversed(),
                    this.fallback, this.mode, this.ascending, this.context);
        }

        @Override
        protected int computeOffset(Operand operand) {
            CriteriaCondition parser = (this.matcher.createCondition((byte) 11, operand,
                    this.context));
            int matchMode = -1;
            if (this.cacheValid) {
                Grid grid = this.values.adjustForOutput(this.context, parser, this.kind);

                if (grid != null) {
                    // A view with no stored entries answers from the snapshot alone: position 0 if
                    // the snapshot has the condition's kind, otherwise -1.
                    if (grid.lastIndex() < 0) {
                        if (grid.snapshot().size() == parser.getKind()) {
                            grid.setFlag(true);
                            return 0;
                        }
                        grid.setFlag(true);
                        return -1;
                    }
                    // For nearest modes with ascending set, the first entry of a copy is used and
                    // mapped back as height - capacity - 1; for example, height 10 and capacity 2
                    // give 7.
                    if (this.ascending && (this.mode == 1 || this.mode == -1)) {
                        Grid grid2 = grid.copy();

                        grid2.reset();
                        if (grid2.isEmptyRange() && grid2.values().size() == parser.getKind()) {
                            grid.setFlag(true);
                            grid2.setFlag(true);
                            return grid2.height() - grid2.capacity() - 1;
                        }
                        grid.setFlag(true);
                        grid2.setFlag(true);
                        return -1;
                    }
                    grid.reset();
                    if (grid.isEmptyRange() && grid.values().size() == parser.getKind()) {
                        grid.setFlag(true);
                        return grid.capacity();
                    }
                    grid.setFlag(true);
                    return -1;
                }
                // Once adjustForOutput returns null, cacheValid stays false for this instance, and
                // later elements go straight to the compiled cache.
                this.cacheValid = false;
            }
            if (this.cachedRange == null) {
                this.cachedRange = this.values.compile(this.context, 64);
                if (this.ascending) {
                    this.cachedRange = this.cachedRange.copy();
                }
            }
            // The cache is a copy when ascending is set; findIndexByMode then receives position -1
            // for ascending and 1 otherwise.
            return LookupFunctions.findIndexByMode(parser, this.cachedRange, this.mode,
                    !this.ascending ? 1 : matchMode, this.context);
        }

        @Override
        protected Grid baseRange() {
            return this.values.compile(this.context, 64);
        }

        @Override
        public void setFlag(boolean discard) {
            this.inner.setFlag(discard);
            this.source.setFlag(discard);
            if (this.cachedRange != null) {
                this.cachedRange.setFlag(discard);
            }
        }

        @Override
        public boolean isValid() {
            return this.inner.isValid() || this.source.isValid();
        }

        @Override
        public boolean isFlipped() {
            return this.inner.isFlipped();
        }

        @Override
        public Grid withFormat(EvalContext ctx) {
            return new LookupFunctions.CachedRange(this.inner.withFormat(ctx), this.values, this.source.withFormat(ctx),
                    this.fallback, this.mode, this.ascending, this.context);
        }

    }

    /**
     * Base of the per-element lookup views. For each value of the wrapped lookup grid (inner) it
     * computes an offset with the subclass's computeOffset and returns source.rowAt(offset), or
     * fallback when the offset is negative. Values equal to the inner snapshot share one cached
     * result, and closed operands share one cached answer.
     */
    private abstract static class RangeBase
            extends SpanDecorator {
        protected final Grid source;
        protected final Operand fallback;
        protected final EvalContext context;
        protected final int mode;
        protected final ConditionFactory matcher;
        private Operand cachedNested;
        private Operand cachedResult;
        private Operand cachedFallback;

        RangeBase(Grid p_inner, Grid grid, Operand operand, int matchRef,
                  EvalContext rho) {
            super(p_inner);
            this.source = grid;
            this.fallback = operand;
            this.context = rho;
            this.mode = matchRef;
            // Match mode 2 needs pattern conditions from factory 2; every other mode uses factory
            // 0.
            this.matcher = new ConditionFactory(matchRef != 2 ? 0 : 2);
        }

        /**
         * A wrapped copy shares configuration but starts with empty caches, since they depend on
         * the inner grid.
         */
        protected RangeBase(RangeBase baseRange, Grid newInner) {
            super(newInner);
            this.source = baseRange.source;
            this.fallback = baseRange.fallback;
            this.context = baseRange.context;
            this.mode = baseRange.mode;
            this.matcher = baseRange.matcher;
        }

        private Operand resolveCached(Operand operand) {
            if (operand.isModified()) {
                return operand;
            }
            // A value that inner.contains reports resolves once into cachedResult; other values
            // are resolved on every call.
            if (this.inner.contains(operand)) {
                if (this.cachedResult == null) {
                    this.cachedResult = this.resolveTarget(operand);
                }
                return this.cachedResult;
            }
            return this.resolveTarget(operand);
        }

        private Operand resolveTarget(Operand operand) {
            int offset;

            // A closed operand is matched by position: the first position of the base range whose
            // value is closed. The answer is cached in cachedFallback.
            if (operand.isClosed()) {
                if (this.cachedFallback == null) {
                    Grid searchRange = this.baseRange();

                    offset = this.findFirstNonReference(searchRange);
                    this.cachedFallback = offset < 0 ? this.fallback : this.source.rowAt(offset);
                }
                return this.cachedFallback;
            }
            offset = this.computeOffset(operand);
            return offset < 0 ? this.fallback : this.source.rowAt(offset);
        }

        protected abstract int computeOffset(Operand operand);

        protected abstract Grid baseRange();

        /**
         * Returns the first position whose value is closed, treating gaps as holding the snapshot
         * value, so the first gap counts when the snapshot is closed. It returns -1 when no
         * position qualifies.
         */
        protected int findFirstNonReference(Grid range) {
            range.reset();
            boolean countEmpty = true;
            int emptyCount = 0;

            while (range.isEmptyRange()) {
                if (countEmpty) {
                    if (range.capacity() > emptyCount) {
                        if (range.snapshot().inverse(this.context)
                                .isClosed()) {
                            return emptyCount;
                        }
                        countEmpty = false;
                    } else {
                        ++emptyCount;
                    }
                }
                if (!range.values().inverse(this.context)
                        .isClosed()) {
                    continue;

                }
                return range.capacity();
            }
            return -1;
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public boolean isDirty() {
            return true;
        }

        @Override
        public Operand rowAt(int row) {
            Operand value = this.inner.rowAt(row)
                    .inverse(this.context);

            return this.resolveCached(value);
        }

        /**
         * The resolved value is cached until reset clears it, so each step of the iteration
         * resolves its value once.
         */
        @Override
        public Operand values() {
            if (this.cachedNested == null) {
                Operand nested = this.inner.values()
                        .inverse(this.context);

                this.cachedNested = this.resolveCached(nested);
            }
            return this.cachedNested;
        }

        @Override
        public Operand snapshot() {
            Operand first;

            if (this.cachedResult == null) {
                first = this.inner.snapshot()
                        .inverse(this.context);
                this.cachedResult = this.resolveTarget(first);
            }
            return this.cachedResult;
        }

        /**
         * cachedResult stays null until snapshot, contains or a contained value has filled it.
         */
        @Override
        public Operand asArray() {
            return this.cachedResult;
        }

        @Override
        public void reset() {
            super.reset();
            this.cachedNested = null;
        }

        @Override
        public boolean contains(Operand operand) {
            Operand val;

            if (this.cachedResult == null) {
                val = this.inner.snapshot()
                        .inverse(this.context);
                this.cachedResult = this.resolveTarget(val);
            }
            return this.cachedResult.isEqualTo(operand);
        }

        /**
         * A negative maxValue on inner returns the view itself. Otherwise closed or frozen inners
         * are filled with ElementFiller, and others use the sparse SparseGridCursor, both seeded
         * with the cached result.
         */
        @Override
        public Grid withContext(EvalContext ctx) {
            if (this.inner.maxValue() < 0) {
                return this;
            }
            if (this.inner.isClosed() || this.inner.isFrozen()) {
                return new ElementView(this,
                        new ElementFiller(this, this.cachedResult), this.context);
            }
            return new ElementView(this,
                    new SparseGridCursor(this, this.cachedResult), this.context);
        }

        @Override
        public Operand valueAt(int row, int col) {
            Operand value = this.inner.valueAt(row, col)
                    .inverse(this.context);

            return this.resolveCached(value);
        }
    }

    /**
     * Keeps the shape of the wrapped grid but replaces every element by fallback unless the
     * element's own value reports isModified(). wrapResult uses it to spread one answer or error
     * over the shape of a lookup array.
     */
    private static class DefaultedRange
            extends SpanDecorator {
        private final Operand fallback;
        private final EvalContext context;
        private Operand cachedSnapshot;
        private Operand cachedValues;

        DefaultedRange(Grid p_range, Operand p_notFound,
                       EvalContext rho) {
            super(p_range);
            this.fallback = p_notFound;
            this.context = rho;
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public Operand rowAt(int row) {
            Operand value = this.inner.rowAt(row)
                    .inverse(this.context);

            if (value.isModified()) {
                return value;
            }
            return this.fallback;
        }

        @Override
        protected Grid wrap(Grid inner) {
            return new LookupFunctions.DefaultedRange(inner, this.fallback, this.context);
        }

        /**
         * values() is cached between resets; snapshot and asArray share one cache, which reset
         * does not clear.
         */
        @Override
        public Operand values() {
            if (this.cachedValues == null) {
                this.cachedValues = this.inner.values()
                        .inverse(this.context);
            }
            return this.cachedValues.isModified() ? this.cachedValues : this.fallback;
        }

        @Override
        public Operand valueAt(int row, int col) {
            Operand value = this.inner.valueAt(row, col)
                    .inverse(this.context);

            if (value.isModified()) {
                return value;
            }
            return this.fallback;
        }

        @Override
        public Operand snapshot() {
            if (this.cachedSnapshot == null) {
                this.cachedSnapshot = this.inner.snapshot();
            }
            return this.cachedSnapshot.isModified() ? this.cachedSnapshot : this.fallback;
        }

        @Override
        public Operand asArray() {
            // A null from the inner asArray is passed through as null rather than replaced by the
            // fallback.
            if (this.cachedSnapshot == null
                    && (this.cachedSnapshot = this.inner.asArray()) == null) {
                return null;
            }
            return this.cachedSnapshot.isModified() ? this.cachedSnapshot : this.fallback;
        }

        @Override
        public void reset() {
            super.reset();
            this.cachedValues = null;
        }

        @Override
        public boolean contains(Operand operand) {
            if (this.cachedSnapshot == null) {
                this.cachedSnapshot = this.inner.snapshot();
            }
            return (this.cachedSnapshot.isModified() ? this.cachedSnapshot : this.fallback)
                    .isEqualTo(operand);
        }
    }
}
