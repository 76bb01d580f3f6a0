/*
 * Implements Measurable with a measure that is always zero.
 */
package app.layout2;

final class NullListLevel implements Measurable {
	@Override
	public final int measure() {
		return 0;
	}
}
