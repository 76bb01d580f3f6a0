package app.layout2;

/**
 * Style that applies both the height and the width.
 */
final class SetupPass extends ElementStyleBase {

	/**
	 * Applies the height, then the width.
	 */
	@Override
	protected final void applyElementStyle(ViewState state, PropertyMap2 properties) {
		// Height is applied before width, both from the same property map.
		ElementStyleBase.applyHeight(state, properties);
		ElementStyleBase.applyWidth(state, properties);
	}

}
