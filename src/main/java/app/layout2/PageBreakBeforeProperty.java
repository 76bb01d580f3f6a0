package app.layout2;

/**
 * The page-break-before property: auto, always, avoid, left or right.
 */
final class PageBreakBeforeProperty extends AttributeBase {
    PageBreakBeforeProperty() {
        super("page-break-before", false, CssValue.AUTO, MatcherFactory.anyOf(CssValue.AUTO, CssValue.ALWAYS, CssValue.AVOID, CssValue.LEFT, CssValue.RIGHT));
    }
}
