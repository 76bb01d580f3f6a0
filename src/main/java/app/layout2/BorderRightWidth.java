package app.layout2;

/**
 * Defines the <tt>border-right-width</tt> property.
 */
final class BorderRightWidth extends BaseStyleProperty {
	BorderRightWidth() {
		// The class adds no behaviour; it is identified only by this property name.
		super("border-right-width");
	}
}
