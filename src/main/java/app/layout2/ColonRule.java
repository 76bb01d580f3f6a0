package app.layout2;

/**
 * Delimiter rule for the asterisk: a line starting with "*" becomes a bulleted item.
 */
final class ColonRule extends DelimiterRule {
    ColonRule() {
        super('*');
    }
}
