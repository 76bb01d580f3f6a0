package app.layout2;

/**
 * The '/' that separates two values in a shorthand, as in "12pt/1.5" (kind 8).
 */
final class CssDefaultNumber extends CssValue {
    CssDefaultNumber() {
        super(8, '/');
    }

    @Override
    final void appendCssText(StringBuilder builder) {
        builder.append('/');
    }
}
