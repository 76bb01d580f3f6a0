package app.layout2;

/**
 * The CSS :link pseudo-class: an "a" element that has an href attribute.
 */
final class LinkSelector extends SpacingBase {

    @Override
    protected final String getName() {
        return "link";
    }

    @Override
    final String toSelectorText() {
        return ":link";
    }

    @Override
    final boolean matches(NamedNode node, final int index) {
        return "a".equals(node.getTag()) && node instanceof ViewState
                && ((ViewState) node).getAttribute("href") != null;
    }
}
