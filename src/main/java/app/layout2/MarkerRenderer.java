/*
 * Combines one formula into an OptimalWidthFlag that holds the negation of its boolean value, and
 * does not stop on errors.
 */
package app.layout2;

final class MarkerRenderer extends CompositeRule {
	protected final AbstractEncoding combine(ItemList14 formulaList) {
		return new OptimalWidthFlag(!formulaList.get(0).asBoolean());
	}

	protected final int getMinCount() {
		return 1;
	}

	protected final boolean stopOnError() {
		return false;
	}

	protected final int getMaxCount() {
		return 1;
	}
}
