package app.layout2;

final class RootSelector extends SelectorBase {

    @Override
    protected final String elementName() {
        return "root";
    }

    @Override
    final String pseudoName() {
        return ":root";
    }

    /**
     * Matches only nodes whose tag is exactly "html"; the index is ignored.
     */
    @Override
    final boolean matches(NamedNode layout, final int index) {
        return "html".equals(layout.getTag());
    }
}
