package app.layout;

/**
 * Where an evaluation reads an argument's value from: a range (a Grid, which is its own value) or
 * the stack or locals slots of a formula frame (FrameSlots), which hand out the value at the
 * frame's current top.
 */
interface Accessor extends Attachment {

    /** This accessor bound to context: a new one when that changes what it reads, else itself. */
    Accessor resolve(EvalContext context);

    /** 1 the locals of a frame, 2 the stack of a frame, 3 a range. */
    int kind();

    /** Stores value in the slot at the current top of context's frame; a range ignores it. */
    void attach(EvalContext context, Grid value);

    /** Releases what the accessor holds for context. */
    void reset(EvalContext context);

    /** Marks the values as done with (no further reads will change them). */
    void setFlag(boolean done);

    /** Deferred values are marked as done with until the next reset (PlanBuilder's buffers). */
    @Override
    default void setDeferred(boolean deferred) {
        setFlag(deferred);
    }

    /** The value as seen at context: the slot's value at the top of the frame, or the range itself. */
    Grid withContext(EvalContext context);
}
