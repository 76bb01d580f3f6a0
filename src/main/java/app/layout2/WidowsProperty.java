package app.layout2;

/**
 * The <em>widows</em> property.
 */
final class WidowsProperty extends AttributeBase {
    /**
     * Create the <em>widows</em> property with a default value of 2.
     */
    WidowsProperty() {
        // The default of 2 is stored as a length value.
        super("widows", true, new CssLengthValue(2.0), MatcherFactory.LIGHT);
    }
}
