/*
 * Runs a charstring program through a stack of byte readers. The bottom reader holds the main
 * program, and each call through callLocalSubr or callGlobalSubr pushes a reader for a subroutine.
 * A numeric operand stack, a stem count and 32 transient slots hold the state that operator
 * handlers read and change. A driver asks nextOperation for each step; handlers push and pop
 * operands and report through the callbacks. terminate and endCharString both stop the run by
 * setting the ended flag.
 */
package app.core;

import java.util.ArrayList;

final class CharStringInterpreter {
    private CharStringCallbacks callbacks;
    /**
     * Only the top reader is read, so a subroutine runs until it is popped and reading then
     * resumes in its caller.
     */
    private ReverseStack<CharStringReader> dataStack;
    private ReverseStack<FixedPoint> operandStack;
    private int stemCount;
    private boolean ended;
    private boolean running;
    private SubrTable localSubrs;
    private SubrTable globalSubrs;
    /**
     * Set only by terminate; once set, further subroutine calls are ignored.
     */
    private boolean terminated;
    private FixedPoint[] transientOperands;

    public CharStringInterpreter(final byte[] data, final SubrTable localSubrs, final SubrTable globalSubrs, final CharStringCallbacks callbacks) {
        this.dataStack = new ReverseStack<CharStringReader>();
        this.operandStack = new ReverseStack<FixedPoint>();
        this.localSubrs = localSubrs;
        this.globalSubrs = globalSubrs;
        this.callbacks = callbacks;
        this.dataStack.push(new CharStringReader(data));
        this.transientOperands = createTransientArray();
        this.running = true;
    }

    /**
     * Turns a biased subroutine operand into a table index using the Type 2 charstring bias, which
     * depends on the table size. With 500 entries, index -107 becomes 0; with 2000 entries, index
     * -1131 becomes 0.
     */
    private static int subrBias(final int count, final int index) {
        if (count < 1240) {
            return index + 107;
        }
        if (count < 33900) {
            return index + 1131;
        }
        return index + 32768;
    }

    private boolean hasNestedData() {
        return this.dataStack.size() > 1;
    }

    private CharStringReader currentData() {
        return this.dataStack.peek();
    }

    private static FixedPoint[] createTransientArray() {
        final FixedPoint[] array = new FixedPoint[32];
        for (int i = 0; i < 32; ++i) {
            array[i] = FixedPoint.ZERO;
        }
        return array;
    }

    /**
     * Looks up the biased index in the chosen table. When it falls inside the table, a reader over
     * that subroutine is pushed and the callbacks are notified; an index outside the table is
     * silently skipped.
     */
    private void callSubr(final int index, final boolean local) {
        if (this.terminated) {
            return;
        }
        // Caps nesting: at most 18 readers (the main program plus 17 calls) can be stacked, and
        // any further call ends the run instead of recursing.
        if (this.dataStack.size() > 17) {
            this.terminate();
            return;
        }
        final int subrIndex = subrBias(local ? this.localSubrs.getCount() : this.globalSubrs.getCount(), index);
        if (subrIndex >= 0 && subrIndex < (local ? this.localSubrs.getCount() : this.globalSubrs.getCount())) {
            final byte[] array = local ? this.localSubrs.getSubr(subrIndex) : this.globalSubrs.getSubr(subrIndex);
            this.dataStack.push(new CharStringReader(array));
            if (local) {
                this.callbacks.onLocalSubr(subrIndex);
            }
            else {
                this.callbacks.onGlobalSubr(subrIndex);
            }
        }
    }

    public final boolean isTerminated() {
        return this.terminated;
    }

    /**
     * An exhausted reader marks the run as terminated before the read is attempted.
     */
    public final byte readByte() {
        if (!this.currentData().hasMore()) {
            this.terminate();
        }
        return this.currentData().readByte();
    }

    public final void endCharString() {
        this.ended = true;
        this.callbacks.onEnd();
    }

    /**
     * Returns from a subroutine; the bottom reader is never popped, so a return in the main
     * program has no effect.
     */
    public final void popData() {
        if (this.dataStack.size() > 1) {
            this.dataStack.pop();
        }
    }

    /**
     * popOperands yields the top first, so the list is reversed into push order. After pushing 1,
     * 2 and 3, the result is [1, 2, 3] and the stack is empty.
     */
    public final ArrayList<FixedPoint> popAllOperands() {
        final ArrayList<FixedPoint> operands = this.popOperands(this.operandStack.size());
        final ArrayList<FixedPoint> list = new ArrayList<FixedPoint>(operands.size());
        for (int i = operands.size() - 1; i >= 0; --i) {
            Lists.addAndGetIndex(list, operands.get(i));
        }
        return list;
    }

    /**
     * An empty stack is treated as malformed input: the run is terminated and zero is returned so
     * the caller can carry on.
     */
    public final FixedPoint popOperand() {
        if (this.operandStack.size() == 0) {
            this.terminate();
            return FixedPoint.ZERO;
        }
        return this.operandStack.pop();
    }

    public final void terminate() {
        this.ended = true;
        this.terminated = true;
    }

    /**
     * At the end of the current reader, the result depends on depth: an UnknownOperation inside a
     * subroutine, a CubicSegmentFactory at the top level. Otherwise the reader decodes the next
     * item, and a read past its end terminates the run and returns null.
     */
    public final ActionHandler nextOperation() {
        if (!this.currentData().hasMore()) {
            return this.hasNestedData() ? new UnknownOperation() : new CubicSegmentFactory();
        }
        ActionHandler operation = this.currentData().readOperand();
        if (this.currentData().isOverrun()) {
            this.terminate();
            operation = null;
        }
        return operation;
    }

    public final PathBuilder2 getCallbackState() {
        return this.callbacks.getState();
    }

    public final boolean isEnded() {
        return this.ended;
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final int getStemCount() {
        return this.stemCount;
    }

    public final int getOperandCount() {
        return this.operandStack.size();
    }

    /**
     * Indexes outside 0..31 are ignored when storing and read back as zero in getTransientOperand.
     */
    public final void setTransientOperand(final int index, final FixedPoint numberObject) {
        if (index >= 0 && index < this.transientOperands.length) {
            this.transientOperands[index] = numberObject;
        }
    }

    /**
     * The callbacks receive the result before onEnd is raised through endCharString.
     */
    public final void applyResult(final CharStringResult charStringResult) {
        this.callbacks.applyResult(charStringResult);
        this.endCharString();
    }

    public final void pushOperand(final FixedPoint numberObject) {
        this.operandStack.push(numberObject);
    }

    public final void callGlobalSubr(final int index) {
        this.callSubr(index, false);
    }

    public final void callLocalSubr(final int index) {
        this.callSubr(index, true);
    }

    public final FixedPoint getTransientOperand(final int index) {
        if (index >= 0 && index < this.transientOperands.length) {
            return this.transientOperands[index];
        }
        return FixedPoint.ZERO;
    }

    /**
     * Pops from the top, so the first element is the last one pushed. If count exceeds the stack
     * size, the remaining elements are zero and the run is terminated.
     */
    public final ArrayList<FixedPoint> popOperands(final int count) {
        final ArrayList<FixedPoint> list = new ArrayList<FixedPoint>(count);
        for (int i = 0; i < count; ++i) {
            Lists.addAndGetIndex(list, this.popOperand());
        }
        return list;
    }

    public final void setStemCount(final int stemCount) {
        this.stemCount = stemCount;
    }

    /**
     * running is simply the inverse of the stopped flag.
     */
    public final void markStopped(final boolean stopped) {
        this.running = !stopped;
    }
}
