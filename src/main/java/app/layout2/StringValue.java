package app.layout2;

/**
 * A CSS keyword value such as none, inherit or monospace (kind 0). The keyword is kept as given
 * and written back unquoted.
 */
final class StringValue extends CssValue {
    private String text;

    StringValue(String text) {
        super(0, text);
        this.text = text;
    }

    final String getText() {
        return this.text;
    }

    @Override
    final void appendCssText(StringBuilder buffer) {
        buffer.append(this.text);
    }
}
