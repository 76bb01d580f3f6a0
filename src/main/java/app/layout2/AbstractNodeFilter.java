package app.layout2;

/**
 * Pops a value from the stack and hands it on if it is a currency value.
 */

abstract class AbstractNodeFilter extends BaseNode implements Evaluator2 {

	@Override
	public final AbstractEncoding evaluate(ObjectStack2 stack) {
		AbstractEncoding value = stack.pop();
		// Special values pass through unchanged; any other non-currency value becomes a syntax
		// error.
		if (value.isSpecial()) {
			return value;
		}
		if (!(value instanceof CurrencyValue)) {
			return FieldError.syntaxError();
		}
		return filterNode((CurrencyValue) value);
	}

	protected abstract AbstractEncoding filterNode(CurrencyValue value);

	@Override
	final boolean isWide() {
		return true;
	}

}
