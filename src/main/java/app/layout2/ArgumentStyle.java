/*
 * A composite rule that takes exactly one item, stops on error, allows continuation, and turns
 * that item into a width flag.
 */
package app.layout2;

final class ArgumentStyle extends CompositeRule {

	@Override
	protected final AbstractEncoding combine(ItemList14 list) {
		// Both counts are 1, so index 0 is the only item; the flag is true when that item is not
		// special.
		return new OptimalWidthFlag(!list.get(0).isSpecial());
	}

	@Override
	final boolean allowsContinue() {
		return true;
	}

	@Override
	protected final int getMinCount() {
		return 1;
	}

	@Override
	protected final boolean stopOnError() {
		return true;
	}

	@Override
	protected final int getMaxCount() {
		return 1;
	}

}
