package app.layout2;

/**
 * The CSS :not() pseudo-class: matches an element the simple selector inside does not match. Its
 * specificity is that of the selector inside.
 */
final class NotSelector extends BaseNodeAdapter {
    private final BaseNodeAdapter argument;

    NotSelector(BaseNodeAdapter argument) {
        this.argument = argument;
    }

    @Override
    SortKey getSortKey() {
        return this.argument.getSortKey();
    }

    @Override
    protected final String getName() {
        return "not(" + this.argument.getName() + ")";
    }

    @Override
    final String toSelectorText() {
        return ":not(" + this.argument.toSelectorText() + ")";
    }

    @Override
    final boolean matches(NamedNode node, int mode) {
        return !this.argument.matches(node, mode);
    }
}
