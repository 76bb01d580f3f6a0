package app.layout;

/**
 * A buffer an evaluation keeps between the cells of a shared formula (PlanBuilder, the criteria
 * pairs of a conditional aggregate): reset for the next cell's context, and marked deferred when a
 * later argument ends the evaluation so the buffered values are not trusted as final.
 */
interface Attachment {

    void reset(EvalContext context);

    void setDeferred(boolean deferred);
}
