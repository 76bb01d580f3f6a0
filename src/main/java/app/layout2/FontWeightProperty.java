/*
 * Registers the font-weight property with NORMAL as its default. Only the NORMAL, BOLD, BOLDER and
 * LIGHTER values and the nine numbers 100 to 900 in steps of 100 are listed as allowed.
 */
package app.layout2;

final class FontWeightProperty extends AttributeBase {
    FontWeightProperty() {
        super("font-weight", true, CssValue.NORMAL,
                MatcherFactory.anyOf(
                        CssValue.NORMAL, CssValue.BOLD, CssValue.BOLDER, CssValue.LIGHTER,
                        new CssLengthValue(100.0D), new CssLengthValue(200.0D),
                        new CssLengthValue(300.0D), new CssLengthValue(400.0D),
                        new CssLengthValue(500.0D), new CssLengthValue(600.0D),
                        new CssLengthValue(700.0D), new CssLengthValue(800.0D),
                        new CssLengthValue(900.0D)));
    }
}
