/*
 * Declares the CSS 'border-collapse' property, with SEPARATE as its default value and a matcher
 * that takes COLLAPSE or SEPARATE.
 */
package app.layout2;

/// <summary>
    ///     'border-collapse'
    ///     http://www.w3.org/TR/CSS21/tables.html#borders
    /// </summary>
    final class BorderCollapseProperty extends AttributeBase {
        BorderCollapseProperty() {
            super("border-collapse", true, CssValue.SEPARATE,
                MatcherFactory.anyOf(CssValue.COLLAPSE, CssValue.SEPARATE));
        }
    }
