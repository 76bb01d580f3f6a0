/*
 * Decides, per cell id, whether evaluating that cell reaches a match, using one LongQueue per open
 * cell to notice cycles when matchInFrame re-enters matchRule. A known id is answered from
 * counters. A new id pushes a stack, runs matchInFrame, stores EMPTY_MARK, SHARED_MARK or a
 * flagged entry, and pops. Ids met again while still active are gathered in order, so a whole
 * cycle is settled together when its outermost member finishes. The state hooks let the base class
 * snapshot, copy and replay the ids collected on the current stack.
 */
package app.layout;

import java.util.HashMap;

class DependencyTracker extends SelectorMatcher {

    /**
     * Sentinel counters states told apart only by identity, since both are empty arrays:
     * EMPTY_MARK means the id never matches, SHARED_MARK that it matches.
     */
    static final long[] EMPTY_MARK = new long[0];
    static final long[] SHARED_MARK = new long[0];

    /**
     * stacks[0] is the base stack. Each of stacks[1..top] holds flags in slot 0, its owning id in
     * slot 1, then the ids collected while it was open.
     */
    private LongQueue stacks[] = new LongQueue[8];
    private int top = 0;
    /**
     * Ids revisited while still active, with the entry on the shallowest stack kept at the head.
     */
    private LongQueue order = new LongQueue(8);
    /**
     * Ids passed to finishBits; the next id whose state is decided hands that state to all of
     * them, once.
     */
    private long[] pendingIds;

    /*
     * Flag bits kept in slot 0 of a stack and of its counters entry:
     * 0x01 active on a stack, 0x02 revisited while active, 0x04 matched.
     */
    DependencyTracker(int rule, int listId, int initialAcceptSize, EvalContext context, HashMap overlay) {
        super(rule, listId, initialAcceptSize, context, overlay);
        stacks[0] = new LongQueue(8);
    }

    @Override
    protected Object createState() {
        // The snapshot is just the current stack's size, so copyState can later cut out what was
        // added after it.
        return Integer.valueOf(stacks[top].size());
    }

    @Override
    protected Object copyState(Object state) {
        // For example, a snapshot of 3 with the stack now holding 5 longs copies entries 3 and 4;
        // with no growth the result is null.
        int ss = (Integer) state, sz;
        LongQueue stack = stacks[top];
        if (stack.size() > ss) {
            long[] arr = new long[sz = stack.size() - ss];
            System.arraycopy(stack.backingArray(), ss, arr, 0, sz);
            return arr;
        }
        return null;
    }

    @Override
    protected void applyState(Object state, CellRange bounds) {
        // Replays copied ids onto the current stack, keeping only those whose cell, found by sheet
        // and element number, lies inside bounds on both row and column.
        long[] arr = (long[]) state;
        Workbook2 book = this.frame.workbook;
        LongQueue stack = stacks[top];
        for (long ent : arr) {
            Sheet doc = book.get(ArrayValue2.getSheetIndex(ent));
            ArrayValue2 p = doc.getData().chunk.get(ArrayValue2.getElementNumber(ent));
            if (bounds.containsRow(p.row) && bounds.containsColumn(p.column)) {
                stack.add(ent);
            }
        }
    }

    @Override
    protected void applyBits(long[] arr) {
        for (long id : arr) {
            // An unknown id gets an active entry tied to the current stack; a known one only gains
            // the active bit.
            long[] ent = (long[]) counters.get(id);
            if (ent == null) {
                counters.put(id, new long[] { 1, top });
            }
            else {
                ent[0] |= 1;
            }
        }
    }

    @Override
    protected void finishBits(long[] arr, boolean sharedResults) {
        this.pendingIds = arr;
    }

    @Override
    boolean matchRule(int sheet, ArrayValue2 pos) {
        // The counters key combines the sheet and the cell's index into one long.
        long id = ArrayValue2.getLongValue(sheet, pos.index);
        long[] stateEnt;
        Object state = counters.get(id);
        long flags;
        LongQueue stack0 = null;

        // id already known: no rule is run
        if (state != null) {
            if (state == EMPTY_MARK) {
                return false;
            }

            // A shared match counts at once: the id is pushed onto the current stack and true is
            // returned.
            if (state == SHARED_MARK) {
                stack0 = stacks[top];
            }
            else {
                stateEnt = (long[]) state;
                if (((flags = stateEnt[0]) & 0x04) == 0) {
                    // Active but not yet matched means the id is still being evaluated on a stack
                    // further down, so this visit closes a cycle.
                    if ((flags & 0x01) != 0) {
                        // direct recursion on the current stack
                        if (stacks[top].get(1) == id) {
                            return false;
                        }

                        stateEnt = (long[]) counters.get(id);
                        // stateEnt[1] is the index of the stack this id opened; that stack and all
                        // above it belong to the cycle.
                        int laggingIndex = (int) stateEnt[1];
                        LongQueue laggingStack0 = stacks[laggingIndex];
                        // Only the first revisit flags the owning stack and records the id in
                        // order.
                        if (((flags = laggingStack0.get(0)) & 0x02) == 0) {
                            flags |= 0x02;
                            laggingStack0.set(0, flags);
                            stateEnt[0] = flags;

                            if (order.size() > 0) {
                                stateEnt = (long[]) counters.get(order.get(0));
                                // The id goes to the front when the current head is no longer
                                // active or owns a deeper stack, so the shallower entry leads; for
                                // example, a head on stack 4 and this id on stack 2 puts this id
                                // first.
                                if (((stateEnt[0] & 0x01) == 0) || stateEnt[1] > laggingIndex) {
                                    order.insert(id, 0);
                                }
                                else {
                                    order.add(id);
                                }
                            }
                            else {
                                order.add(id);
                            }

                        }

                        // mark every stack above the found one as well
                        for (int ii = laggingIndex + 1; ii <= top; ii++) {
                            LongQueue s = stacks[ii];
                            flags = s.get(0);
                            if ((flags & 0x02) == 0) {
                                s.set(0, flags |= 0x02);
                                stateEnt = (long[]) counters.get(s.get(1));
                                stateEnt[0] = flags;
                                order.add(s.get(1));
                            }
                        }
                    }
                    // Revisits of an unmatched id, active or not, report no match and push
                    // nothing.
                    return false;
                }
                // Already matched through a cycle (0x04): counts like a shared match.
                stack0 = stacks[top];
            }
            stack0.add(id);
            return true;
        }

        // Cells that hasMatchingEntry reports are rejected without any counters entry being
        // stored.
        if (hasMatchingEntry(sheet, pos.row, pos.column)) {
            return false;
        }

        // push a new stack for this id
        top = top + 1;
        // With 8 slots, for example, reaching top 8 grows the array to 16.
        if (top == stacks.length) {
            LongQueue[] grown = new LongQueue[top << 1];
            System.arraycopy(stacks, 0, grown, 0, top);
            stacks = grown;
        }
        stack0 = new LongQueue(8);
        stack0.add(1);
        stack0.add(id);
        stacks[top] = stack0;
        // The id is marked active before matchInFrame runs, so a recursive visit is caught as a
        // cycle.
        counters.put(id, new long[] { 1, top });

        if (matchInFrame(sheet, pos)) {
            // A running count of matched ids is kept in counters beside the per-id entries.
            int count = (Integer) counters.get("");
            counters.put("", Integer.valueOf(count + 1));
            // The stack took part in a cycle, so every recorded member becomes matched. A member
            // that still owns a stack below the top also gets 0x02 cleared and 0x04 set there; the
            // others become SHARED_MARK.
            if ((stack0.get(0) & 0x02) != 0) {
                int ocnt = order.size();
                long[] entries = order.backingArray();
                for (int ii = 0; ii < ocnt; ii++) {
                    long entry = entries[ii];
                    stateEnt = (long[]) counters.get(entry);
                    stateEnt[0] = (stateEnt[0] & 0xfd) | 0x04;
                    int currentStackIndex = (int) stateEnt[1];
                    if (currentStackIndex < top && stacks[currentStackIndex].get(1) == entry) {
                        flags = stacks[currentStackIndex].get(0);
                        stacks[currentStackIndex].set(0, (flags & 0xfd) | 0x04);
                    }
                    else {
                        counters.put(entry, SHARED_MARK);
                    }
                }
                order.removeRange(0, ocnt);
            }
            else if (stack0.size() > 2) {
                // Collected ids are kept with the entry. The saved array's first slot is
                // overwritten with 0x04, so it reads as a matched flags word.
                stack0.trim(2, false);
                long[] accepted = stack0.copyRange(1, stack0.size() - 1);
                accepted[0] = 0x04;
                counters.put(id, accepted);
            }
            else {
                // Nothing was collected beyond the id itself, so the shared marker stands in.
                counters.put(id, SHARED_MARK);
            }
            // pop and hand the id to the stack below
            stacks[--top].add(id);
            if (pendingIds != null) {
                propagateMark(id);
            }

            return true;
        }
        // No match, but the stack took part in a cycle.
        if (((flags = stack0.get(0)) & 0x02) != 0) {
            // Only when the cycle's head finishes is every member settled, to EMPTY_MARK unless
            // the stack had gained 0x04. A member that is not the head only loses its active bit
            // and waits.
            if (id == order.get(0)) {
                long[] entryState = (flags & 0x04) == 0 ? EMPTY_MARK : SHARED_MARK;
                int ocnt = order.size();
                long[] entries = order.backingArray();
                for (int ii = 0; ii < ocnt; ii++) {
                    counters.put(entries[ii], entryState);
                }
                order.removeRange(0, ocnt);
            }
            else {
                stateEnt = (long[]) counters.get(id);
                stateEnt[0] &= 0xfe;
            }
        }
        else {
            // Not part of a cycle, so the outcome is final at once.
            counters.put(id, (flags & 0x04) == 0 ? EMPTY_MARK : SHARED_MARK);
        }

        // Unlike the matched path, the failed id is not added to the stack below.
        top--;
        if (pendingIds != null) {
            propagateMark(id);
        }
        return false;
    }

    /** Copies the state of the given id to all pending ids. */
    private void propagateMark(long id) {
        // The state object itself is stored for every pending id, so they share the same array or
        // marker as id.
        Object state = counters.get(id);
        for (long entry : pendingIds) {
            counters.put(entry, state);
        }
        pendingIds = null;
    }

    @Override
    protected void applyResult(Object arr) {
        // Appends a ready-made array of ids to the current stack in one step.
        stacks[top].addAll((long[]) arr, 0, ((long[]) arr).length);
    }

    /**
     * Empties the base stack.
     */
    void clearStack() {
        // Upper stacks stay in the array and are replaced when top next climbs.
        LongQueue stack = stacks[0];
        stack.removeRange(0, stack.size());
        top = 0;
    }

    /**
     * Starts a fresh check (PageRenderer.evaluate, before an array result is tested): the stacks
     * and the visiting order are emptied, pending ids dropped and the match flag cleared.
     */
    void reset() {
        clearStack();
        order.removeRange(0, order.size());
        pendingIds = null;
        this.matched = false;
    }

    /** Evaluates from now on in the given scope (the array's child scope, then the outer one again). */
    void attach(EvalContext context) {
        setFrame(context);
    }

    /** Records that the value just tested depends on the tracked cell. */
    void markChanged() {
        this.matched = true;
    }

    long[] drainBase() {
        // Returns the base stack's ids as an array, or null when it is empty.
        LongQueue stack = stacks[0];
        if (stack.size() > 0) {
            stack.trim(0, false);
            return stack.toArray();
        }
        return null;
    }
}
