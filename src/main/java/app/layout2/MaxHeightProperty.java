/*
 * Defines the max-height attribute, whose default is none and whose matcher combines any length,
 * LOOSE_HEAVY and the none keyword.
 */
package app.layout2;

final class MaxHeightProperty
extends AttributeBase {
    MaxHeightProperty() {
        super("max-height", false, CssValue.NONE, MatcherFactory.allOf(MatcherFactory.ANY_LENGTH, MatcherFactory.LOOSE_HEAVY, MatcherFactory.single(CssValue.NONE)));
    }
}
