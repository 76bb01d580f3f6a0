/*
 * Wraps a fixed int as a value of kind 1. Its text is the decimal form, its boolean is non-zero,
 * and its double is the same number; applyTo stores it and returns true.
 */
package app.layout2;


final class IntConstant extends AbstractEncoding {
	private int value;

	IntConstant(int value) {
		this.value = value;
	}
	@Override
	final StyleDescriptor2 buildNode(ElementSequence source, int funcIndex,ValueFormatter2 ctx) {
		return CurrencyValue.renderWith(value,source,funcIndex,ctx);
	}
	@Override
	final boolean applyTo(ResultHolder target) {
		target.setValue(this.value);
		return true;
	}
	@Override
	final String asText() {
		return Integer.toString(this.value);
	}
	@Override
	final boolean asBoolean() {
		return this.value != 0;
	}
	@Override
	final double asDouble() {
		return this.value;
	}
	@Override
	final int kind() {
		return 1;
	}
}
