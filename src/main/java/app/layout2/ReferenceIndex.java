/*
 * Pairs a SymbolEntry fragment with an int index. Both are set once in the constructor and exposed
 * only through getters.
 */
package app.layout2;

/**
 * A fragment reference paired with a position.
 */
final class ReferenceIndex {
    private int index;

    private SymbolEntry fragment;

    ReferenceIndex(SymbolEntry fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    final int getIndex() {
        return index;
    }

    final SymbolEntry getFragment() {
        return fragment;
    }
}
