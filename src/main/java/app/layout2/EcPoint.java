package app.layout2;

/**
 * The -aw-import property of round-trip HTML: how an element is imported (ignore, spaces or list-item).
 */
final class EcPoint extends AttributeBase {
    EcPoint() {
        super("-aw-import", false, CssValue.NONE, MatcherFactory.anyOf(CssValue.NONE, CssValue.IGNORE, CssValue.SPACES, CssValue.LIST_ITEM));
    }
}
