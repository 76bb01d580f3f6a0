package app.layout2;

/**
 * The opacity property: a number, 1 by default.
 */
final class OpacityProperty extends AttributeBase {
    OpacityProperty() {
        super("opacity", false, new CssLengthValue(1.0), MatcherFactory.LIGHT);
    }
}
