package app.layout2;

import java.util.ArrayList;

/**
 * The RTF group stack of a DocumentModel. The bottom entry is the document level (\rtf); each
 * opened group pushes a ConversionState made from the current one and the group's destination,
 * and the closing brace pops it. The bottom entry is never popped.
 */
final class ConversionStateStack {
    private DocumentModel document;
    private ArrayList<ConversionState> states = new ArrayList<ConversionState>();

    ConversionStateStack(DocumentModel document) {
        this.document = document;
        this.states.add(new ConversionState(document));
    }

    /**
     * Opens a group with the given destination on top of the current one.
     */
    final ConversionState push(IndexedName2 destination) {
        ConversionState state = new ConversionState(this.document, peek(), destination);
        this.states.add(state);
        return state;
    }

    /**
     * Closes the current group; null when only the document level is left.
     */
    final ConversionState pop() {
        if (this.states.size() <= 1) {
            return null;
        }
        return this.states.remove(this.states.size() - 1);
    }

    final ConversionState peek() {
        return this.states.get(this.states.size() - 1);
    }

    final ConversionState current() {
        return peek();
    }

    final ConversionState getCurrent() {
        return peek();
    }

    /**
     * The state of the enclosing group, or null at the document level.
     */
    final ConversionState previous() {
        return this.states.size() > 1 ? this.states.get(this.states.size() - 2) : null;
    }

    final ConversionState getPrevious() {
        return previous();
    }

    /**
     * The number of open groups, the document level counting as one.
     */
    final int getDepth() {
        return this.states.size();
    }
}
