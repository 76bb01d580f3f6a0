package app.layout2;

/**
 * The page-break-after property: auto, always, avoid, left or right.
 */
final class PageBreakAfterProperty extends AttributeBase {
    PageBreakAfterProperty() {
        super("page-break-after", false, CssValue.AUTO, MatcherFactory.anyOf(CssValue.AUTO, CssValue.ALWAYS, CssValue.AVOID, CssValue.LEFT, CssValue.RIGHT));
    }
}
