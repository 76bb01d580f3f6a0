/*
 * Divides one currency value by another, giving a FieldError instead of a quotient for a zero
 * divisor.
 */
package app.layout2;

final class DivideOperator extends NumericOperatorFunction {

	@Override
	final int measure() {
		return 3;
	}

	@Override
	protected final AbstractEncoding combine(CurrencyValue left, CurrencyValue right) {
		if (right.asDouble()==0.0) {
			return new FieldError("!Zero Divide");
		}
		else {
			// Summed decimals with a floor of 2: decimals 0 and 1 give 2, and 2 and 3 give 5.
			int decimals=Math.max(left.getDecimals()+right.getDecimals(), 2);
			return CurrencyValue.wrapPair(left, right, left.asDouble()/right.asDouble(), decimals);
		}
	}
	
}
