package app.layout;

import java.util.Iterator;

/**
 * Decides whether a chain of circular cell evaluations may stand: RenderContext hands it the
 * cells on the evaluation stack from the repeated cell upward (one StackedCell each) and, when it
 * accepts them, marks none of them as part of the cycle.
 */
interface LoopFilter {
    /** Whether the moves (a StackedCell each, in stack order) are accepted. */
    boolean accept(Iterator moves);
}
