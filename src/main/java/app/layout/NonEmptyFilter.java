package app.layout;

/**
 * Row matcher that selects non-empty cells.  When {@code requireNonEmpty} is set,
 * expression cells whose name is empty are excluded as well.
 */
class NonEmptyFilter implements RowMatcher {

    private final boolean requireNonEmpty;

    public NonEmptyFilter(boolean requireNonEmpty) {
        this.requireNonEmpty = requireNonEmpty;
    }

    @Override
    public boolean matches(ChunkReader store, int i) {
        // Kind 0 is empty in both modes; in strict mode a kind 4 cell also needs a non-empty name.
        if (this.requireNonEmpty) {
            switch (store.getKind(i)) {
            case 0:
                return false;
            case 4:
                // Kind 4 values must be ExprNode instances with a non-null name.
                return ((FormulaToken2) store.getValue(i)).name.length() > 0;
            default:
                return true;
            }
        } else {
            return store.getKind(i) != 0;
        }
    }
}
