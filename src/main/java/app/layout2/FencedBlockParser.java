/*
 * Counts fenced code blocks one line at a time: an opening fence line enters the fence, and a
 * closing fence or the end of input leaves it and adds one to the count.
 */
package app.layout2;

import app.core.Pattern2;

final class FencedBlockParser extends IndexedCounter {
	private boolean inFence;
	private Pattern2 openPattern = new Pattern2("(^\\s{0,3}(>\\s{0,4})?(([`]{3,}(?!`))|[~]{3,}))", 0);
	private Pattern2 closePattern = new Pattern2("(^\\s{0,3}(>\\s{0,4})?([`]{3,}|[~]{3,})$)", 0);

	@Override
	protected final int getTypeId() {
		return 1;
	}

	@Override
	protected final boolean matches(LineReader reader) {
		if (this.inFence) {
			if (this.closePattern.matches(reader.getText()) || reader.isEndOfInput()) {
				setCount(getCount() + 1);
				this.inFence = false;
				return true;
			}
		} else if ((this.inFence = this.openPattern.matches(reader.getText())) && reader.isEndOfInput()) {
			setCount(getCount() + 1);
			return true;
		}
		return false;
	}

	@Override
	protected final int getMultiplier() {
		return 2;
	}
}
