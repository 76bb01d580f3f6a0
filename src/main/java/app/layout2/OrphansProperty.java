/*
 * Declares the orphans attribute with flag true, a default length of 2 and the LIGHT matcher.
 */
package app.layout2;

final class OrphansProperty extends AttributeBase {
    OrphansProperty() {
        super("orphans", true, new CssLengthValue(2.0), MatcherFactory.LIGHT);
    }
}
