/*
 * Value token for a comma; it writes exactly one ',' to CSS text.
 */
package app.layout2;

final class CommaToken extends CssValue {
    CommaToken() {
        super(7, ',');
    }

    @Override
    final void appendCssText(StringBuilder builder) {
        builder.append(',');
    }
}
