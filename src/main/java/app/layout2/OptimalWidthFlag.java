package app.layout2;

/**
 * A boolean value: the result of a field formula comparison or logical function, and the on/off
 * value PropertyWriter writes as an attribute. asDouble and asText give 1 for true and 0 for false.
 */
final class OptimalWidthFlag extends AbstractEncoding {
	private final boolean value;

	OptimalWidthFlag(boolean value) {
		this.value = value;
	}

	final boolean getValue() {
		return this.value;
	}

	@Override
	final String asText() {
		return this.value ? "1" : "0";
	}

	@Override
	final boolean asBoolean() {
		return this.value;
	}

	@Override
	final double asDouble() {
		return this.value ? 1.0 : 0.0;
	}

	@Override
	final int kind() {
		return 4;
	}
}
