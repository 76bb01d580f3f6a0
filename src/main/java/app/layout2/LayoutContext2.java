/*
 * Carries working state for a pass over two polygons, first and second. For each slot up to each
 * polygon's size it lazily holds a FloatList of tokens and a list of Positions. Beside these it
 * keeps level, character, word and line counters, three long offsets and a finished flag, all set
 * and read through plain accessors.
 */
package app.layout2;

import java.util.ArrayList;

final class LayoutContext2 {

	private int level;

	private int charCount;

	private int wordCount;

	private int lineCount;

	private Object[] firstSlots;

	private app.core.FloatList[] firstTokens;

	private app.core.FloatList[] secondTokens;

	private Polygon second;

	private Polygon first;

	private Object[] secondSlots;

	/**
	 * Set by markFinished and never cleared within this class.
	 */
	private boolean finished;

	private long startOffset = 0L;

	private long endOffset = 0L;

	private long totalOffset = 0L;

	LayoutContext2(Polygon first, Polygon second) {
		this.first = first;
		this.second = second;
		// The arrays are sized once, from the polygons' sizes at construction. An index at or past
		// that size throws ArrayIndexOutOfBoundsException, even if a polygon grows later.
		this.firstSlots = new Object[first.size()];
		this.secondSlots = new Object[second.size()];
		this.firstTokens = new app.core.FloatList[first.size()];
		this.secondTokens = new app.core.FloatList[second.size()];
	}

	final void setTotalOffset(long newTotalOffset) {
		this.totalOffset = newTotalOffset;
	}

	final void setEndOffset(long newEndOffset) {
		this.endOffset = newEndOffset;
	}

	final void setStartOffset(long newStartOffset) {
		this.startOffset = newStartOffset;
	}

	final int getCharCount() {
		return this.charCount;
	}

	final int getWordCount() {
		return this.wordCount;
	}

	final int getLineCount() {
		return this.lineCount;
	}

	final int getLevel() {
		return this.level;
	}

	final void markFinished() {
		this.finished = true;
	}

	final boolean isFinished() {
		return this.finished;
	}

	final long getTotalOffset() {
		return this.totalOffset;
	}

	final long getEndOffset() {
		return this.endOffset;
	}

	final long getStartOffset() {
		return this.startOffset;
	}

	final Polygon getSecond() {
		return this.second;
	}

	final Polygon getFirst() {
		return this.first;
	}

	/**
	 * Creates the list on first request and returns the same instance afterwards, so callers add
	 * to it in place.
	 */
	final app.core.FloatList secondTokenAt(int line) {
		if(this.secondTokens[line] == null)
			this.secondTokens[line] = new app.core.FloatList();

		return this.secondTokens[line];
	}

	final app.core.FloatList firstTokenAt(int line) {
		if(this.firstTokens[line] == null)
			this.firstTokens[line] = new app.core.FloatList();

		return this.firstTokens[line];
	}

	final ArrayList<Position> secondSlotList(int index) {
		if(this.secondSlots[index] == null)
			this.secondSlots[index] = new ArrayList();

		// Slots are stored as Object and cast back to ArrayList. Only these two methods fill them,
		// so the cast holds.
		return ((ArrayList)this.secondSlots[index]);
	}

	final ArrayList<Position> firstSlotList(int index) {
		if(this.firstSlots[index] == null)
			this.firstSlots[index] = new ArrayList();

		return ((ArrayList)this.firstSlots[index]);
	}

	final void setCharCount(int count) {
		this.charCount = count;
	}

	final void setWordCount(int count) {
		this.wordCount = count;
	}

	final void setLineCount(int count) {
		this.lineCount = count;
	}

	final void setLevel(int level) {
		this.level = level;
	}
}
