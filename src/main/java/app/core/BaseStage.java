package app.core;

import java.util.ArrayList;

/**
 * A stage of a processing pipeline: it holds the source it works on, and when run it populates
 * its queue with the contexts (units of work) it submits, which the next stage takes.
 */
abstract class BaseStage {
    private Object source;
    private final ArrayList<Context4> submitted = new ArrayList<Context4>();

    /** Submits this stage's contexts; called by run. */
    protected abstract void populate();

    public final Object getSource() {
        return source;
    }

    public final void setSource(Object source) {
        this.source = source;
    }

    /** Queues a context for the next stage. */
    protected final void submit(Context4 context) {
        submitted.add(context);
    }

    /** Clears the queue, lets the stage populate it, and returns what was submitted, in order. */
    public final ArrayList<Context4> run() {
        submitted.clear();
        populate();
        return new ArrayList<Context4>(submitted);
    }
}
