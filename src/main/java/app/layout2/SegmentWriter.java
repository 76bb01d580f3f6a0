package app.layout2;

/**
 * The output buffer of a CharacterEmitter pass over a TextSegments text. Every output character
 * remembers the index of the source character it came from, so that finish can cut the new text
 * back into the same segments: a character goes to the segment its source character was in.
 */
final class SegmentWriter {
	private TextSegments target;
	private StringBuilder text = new StringBuilder();
	private int[] sources = new int[16];
	/** Output positions below this are final; compact drops the rest. */
	private int limit;

	SegmentWriter(TextSegments target) {
		this.target = target;
	}

	private void ensureCapacity(int size) {
		if (size > this.sources.length) {
			int[] grown = new int[Math.max(size, this.sources.length * 2)];
			System.arraycopy(this.sources, 0, grown, 0, this.text.length());
			this.sources = grown;
		}
	}

	final int length() {
		return this.text.length();
	}

	/** The output position the next appended character gets. */
	final int getPosition() {
		return this.text.length();
	}

	final char charAt(int position) {
		return this.text.charAt(position);
	}

	/** Appends a character made from the source character at sourceIndex. */
	final void writeChar(char c, int sourceIndex) {
		insertChar(this.text.length(), c, sourceIndex);
	}

	/** Replaces the character at an output position; it keeps the source index it had. */
	final void writeChar(int position, char c) {
		this.text.setCharAt(position, c);
	}

	/** Inserts a character made from the source character at sourceIndex at an output position. */
	final void insertChar(int position, char c, int sourceIndex) {
		int size = this.text.length();
		ensureCapacity(size + 1);
		System.arraycopy(this.sources, position, this.sources, position + 1, size - position);
		this.sources[position] = sourceIndex;
		this.text.insert(position, c);
	}

	/**
	 * Puts a character at an output position that is final from now on (used when characters are
	 * packed to the left); the position keeps the source index it had.
	 */
	final void setCharAt(int position, char c) {
		this.text.setCharAt(position, c);
		setLimit(position);
	}

	/** Marks the output positions up to and including position as final. */
	final void setLimit(int position) {
		this.limit = Math.max(this.limit, position + 1);
	}

	/** Drops the characters after the last final position, then writes the text back. */
	final void compact() {
		if (this.limit > 0 && this.limit < this.text.length()) {
			this.text.setLength(this.limit);
		}
		finish();
	}

	/** Writes the output back into the target, segment by segment. */
	final void finish() {
		int count = this.target.getSegmentCount();
		int[] ends = new int[Math.max(0, count - 1)];
		int segment = 0;
		for (int i = 0; i < this.text.length(); i++) {
			int owner = this.target.findSegment(this.sources[i]);
			while (segment < owner && segment < ends.length) {
				ends[segment++] = i;
			}
		}
		while (segment < ends.length) {
			ends[segment++] = this.text.length();
		}
		this.target.split(this.text.toString(), ends);
	}
}
