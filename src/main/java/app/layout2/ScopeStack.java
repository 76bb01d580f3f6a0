/*
 * Tracks nested kind-19 elements with a stack of list-nesting trackers. startElement pushes one at
 * each kind-19 element and endElement pops it. List markers in between reach the innermost
 * tracker, through exitNode at their start and enterNode at their end. Start and end calls must
 * come in nested document order, and both always return 0.
 */
package app.layout2;

import app.core.ReverseStack;

final class ScopeStack {
    private ReverseStack<ListNestingTracker> stack = new ReverseStack<>();
    private DocumentNode2 context;

    ScopeStack(DocumentNode2 documentNode2) {
        this.context = documentNode2;
    }

    final int endElement(MathElement mathElement) {
        ListNestingTracker tracker;
        if (mathElement.getMathProperties().getKind() == 19) {
            // The closing element goes to enterNode of the tracker just popped.
            tracker = this.stack.pop();
        } else if (this.stack.size() != 0 && ListNestingTracker.isListMarker(mathElement)) {
            tracker = this.stack.peek();
        } else {
            return 0;
        }
        tracker.enterNode(mathElement);
        return 0;
    }

    final int startElement(MathElement mathElement) {
        if (mathElement.getMathProperties().getKind() == 19) {
            this.stack.push(new ListNestingTracker(this.context));
        } else if (this.stack.size() != 0 && ListNestingTracker.isListMarker(mathElement)) {
            this.stack.peek().exitNode(mathElement);
        }
        return 0;
    }
}
