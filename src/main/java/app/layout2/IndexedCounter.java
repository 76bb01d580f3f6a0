/*
 * Base for token matchers. collect zeroes the count and, when the subclass accepts the reader,
 * appends its type id to the reader's tokens. getWeightedCount multiplies the stored count by the
 * subclass multiplier.
 */
package app.layout2;

abstract class IndexedCounter {

	final int getCount() {
		return count;
	}

	protected abstract int getTypeId();

	final int getWeightedCount() {
		return count*getMultiplier();
	}

	final void setCount(int count) {
		this.count=count;
	}
	
	final boolean collect(LineReader result) {
		this.count=0;
		
		if (matches(result)) {
			result.getTokens().add(getTypeId());
			return true;
		}
		else {
			return false;
		}
	}

	protected abstract int getMultiplier();
	
	protected abstract boolean matches(LineReader result);

	private int count;
	
}
