/*
 * Adds two currency values and keeps the larger decimal count. For example, 1.5 with 1 decimal
 * plus 2.25 with 2 decimals gives 3.75 with 2.
 */
package app.layout2;

final class TableCellMerger extends NumericOperatorFunction {
	@Override
	final int measure() {
		return 4;
	}

	@Override
	protected final AbstractEncoding combine(CurrencyValue value, CurrencyValue other) {
		int decimals = Math.max(value.getDecimals(), other.getDecimals());
		return CurrencyValue.wrapPair(value, other, value.asDouble() + other.asDouble(), decimals);
	}
}
