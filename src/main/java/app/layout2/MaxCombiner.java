/*
 * Keeps the larger value; ties and any NaN return d1.
 */
package app.layout2;

final class MaxCombiner implements BinaryDoubleOperator {
	@Override
	public final double apply(final double d0, final double d1) {
		if (d0 > d1) {
			return d0;
		}
		return d1;
	}
}
