package app.layout2;

/**
 * The general sibling combinator of a CSS selector ("a ~ b"): the compound that follows it has to
 * match an element that comes after the one matched so far, under the same parent.
 */
final class RefToken extends NamedHolder {
    RefToken(FrameSource siblingSource) {
        super(siblingSource);
    }

    @Override
    final String getKey() {
        return " ~ " + getHost().getKeyText();
    }

    @Override
    final String getValue() {
        return " ~ " + getHost().getValueText();
    }
}
