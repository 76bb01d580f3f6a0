/*
 * Follows the chain of enclosing spans while spans are fed to advance one at a time. The ancestor
 * list is built once by walking findOwnerFloat upward. After that it is kept in step by pushing
 * the previous field when its extra spacing is 2, and popping when a field with extra spacing 3
 * arrives. The cached level is recomputed from the innermost ancestor whenever it becomes
 * Integer.MIN_VALUE.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Collections;

final class NodeTracker {
    /**
     * Ordered outermost first and innermost last. It is null until the first advance, so the
     * sibling queries need at least one advance call before them.
     */
    private ArrayList<Span> ancestors;
    private Span current;
    /**
     * Integer.MIN_VALUE means the level is unknown. Otherwise it is 0, 1 or 2.
     */
    private int state = Integer.MIN_VALUE;

    private void buildAncestors(Span span) {
        // The list is filled only on the first call. Later calls reuse it and only recompute the
        // state from its last entry.
        if (ancestors == null) {
            /*
             * Create output array.
             */
            ancestors = new ArrayList<>();

            /*
             * Enumerate through all ancestors and add to list.
             */
            Span ancestor = span;
            while (ancestor != null) {
                ancestor = ancestor.findOwnerFloat(true);
                if (ancestor != null) {
                    Lists.addAndGetIndex(ancestors, ancestor);
                }
            }
            /*
             * Reverse order.
             */
            Collections.reverse(ancestors);
        }
        // The level is taken against the innermost ancestor, or is 0 when the list is empty.
        state = computeLevel(peekParent(), span);
    }

    /**
     * Example: an ancestor whose separator is in the same group as span gives 2. An ancestor with
     * no separator, or with one in another group, gives 1. No ancestor gives 0.
     */
    private static int computeLevel(FieldNode ancestor, Span span) {
        int result;

        if (ancestor == null) {
            result = 0;
        } else if (ancestor.getSeparatorNode() == null) {
            result = 1;
        } else if (InlineLayout.sameGroup(ancestor.getSeparatorNode(), span)) {
            result = 2;
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Only level 1 depends on direction: it matches when outgoing is false and never when it is
     * true. Level 2 matches simple fields or fields whose extracted flags are 0.
     */
    private static boolean matchesLevel(FieldNode ancestor, int level, boolean outgoing) {
        switch (level) {
            case 0:
                return false;
            case 1:
                return !outgoing;
            case 2: {
                return (ancestor.isSimpleField() || Flags.extract(ancestor.getFlagsValue()) == 0);
            }
            default:
                return false;
        }
    }

    private boolean searchAncestors(Span span, int start, boolean outgoing) {
        FieldNode ancestor;
        if (start != ancestors.size()) {
            ancestors.size();
        }
        // Walks from the innermost ancestor outward. After each step the span becomes the ancestor
        // just checked and outgoing is forced to false, so only the innermost check uses the
        // caller's direction.
        for (int i = start - 1; i >= 0; i--) {
            ancestor = (FieldNode) ancestors.get(i);
            if (matchesLevel(ancestor, computeLevel(ancestor, span), outgoing)) {
                return true;
            }
            span = ancestor;
            outgoing = false;
        }
        return false;
    }

    private void flushCurrent() {
        if (current instanceof FieldNode) {
            current.getExtraSpacing();
        }
        Lists.addAndGetIndex(ancestors, current);
    }

    private void removeLast() {
        ancestors.size();
        // On an empty list this calls remove(-1), which throws IndexOutOfBoundsException.
        ancestors.remove(ancestors.size() - 1);
    }

    private FieldNode peekParent() {
        FieldNode result;

        if (ancestors.size() > 0) {
            result = (FieldNode) ancestors.get(ancestors.size() - 1);
        } else {
            result = null;
        }
        return result;
    }

    final void advance(Span span) {
        boolean hasActiveField;
        /*
         * Handle a specific state based on the two nodes.
         */
        if (state != Integer.MIN_VALUE) {
            hasActiveField =
                    (current instanceof FieldNode);
            boolean spanIsField =
                    (span instanceof FieldNode);
            /*
             * Push the previous field when it is in state 2.
             */
            if (hasActiveField && current.getExtraSpacing() == 2) {
                // Because this push happens first, a following field with spacing 3 pops this same
                // entry again.
                flushCurrent();
            }
            if (spanIsField && span.getExtraSpacing() == 3) {
                /*
                 * Remove the last item from the ancestors list.
                 */
                removeLast();
                /*
                 * When no field was active or the span does not belong to
                 * the previous node, the level state is invalidated.
                 */
                if (!hasActiveField || span.getOwnerSpan() != current) {
                    state = Integer.MIN_VALUE;
                }
            } else if (spanIsField &&
                    span.getExtraSpacing() == 1) {
                state = 1;
            } else {
                /*
                 * Derive the level from the previous field's state.
                 */
                if (hasActiveField && current.getExtraSpacing() == 1) {
                    // Example: a field with spacing 1 followed by a span that is not a spacing-1
                    // or spacing-3 field sets state 2. A spacing-2 field followed by such a span
                    // sets state 1. Other pairs keep the state.
                    state = 2;
                } else {
                    if (hasActiveField && current.getExtraSpacing() == 2) {
                        state = 1;
                    }
                }
            }
        }
        /*
         * In an undefined state the ancestors are rebuilt from the new span.
         */
        if (state == Integer.MIN_VALUE) {
            // This also runs on the first call, while the state still holds its initial
            // Integer.MIN_VALUE.
            buildAncestors(span);
        }
        this.current = span;
    }

    final boolean hasSiblingBefore() {
        // hasSiblingBefore and hasSiblingAfter differ only in the outgoing flag applied to the
        // innermost ancestor.
        return searchAncestors(current, ancestors.size(), true);
    }

    final boolean hasSiblingAfter() {
        return searchAncestors(current, ancestors.size(), false);
    }
}
