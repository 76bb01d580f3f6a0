/*
 * Holds a document element with a fixed index and label and a position offset that can be changed
 * later; accept sends it to the visitor's visitTaggedValue.
 */
package app.core;

public final class TaggedValue extends Document {
	private long offset = 0;
	private int index;
	private String label;

	public TaggedValue(long offset, int index, String label) {
		this.offset = offset;
		this.index = index;
		this.label = label;
	}

	@Override
	public final void accept(ContentVisitor v) {
		v.visitTaggedValue(this);
	}

	public final int getIndex() {
		return index;
	}

	public final String getLabel() {
		return label;
	}

	public final void setOffset(long offset) {
		this.offset = offset;
	}

	public final long getOffset() {
		return offset;
	}
}
