package app.layout2;

/**
 * The next-sibling combinator of a CSS selector ("a + b"): the compound that follows it has to
 * match the element that comes right after the one matched so far, under the same parent.
 */
final class NextSiblingCombinator extends NamedHolder {
    NextSiblingCombinator(FrameSource siblingSource) {
        super(siblingSource);
    }

    @Override
    final String getKey() {
        return " + " + getHost().getKeyText();
    }

    @Override
    final String getValue() {
        return " + " + getHost().getValueText();
    }
}
