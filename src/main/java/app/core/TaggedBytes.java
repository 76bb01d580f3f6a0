/*
 * A transformable item carrying a label, a value and a byte array.
 */
package app.core;

public class TaggedBytes extends Transformable {
	private String label, value;
	private byte[] bytes;

	public TaggedBytes(Rectangle t, byte[] bytes, String label, String value) {
		super(t);
		this.label = label;
		this.value = value;
		this.bytes = bytes;
	}

	@Override
	public final int getCount() {
		// The count is fixed at 2 whatever the contents.
		return 2;
	}

	@Override
	public final Transformable copy() {
		// The copy shares this object's byte array and keeps its index.
		Transformable l = new TaggedBytes(getTransform(), bytes, label, value);
		l.setIndex(getIndex());
		return l;
	}

	public final String getValue() {
		return value;
	}

	public final String getLabel() {
		return label;
	}

	public final byte[] getBytes() {
		return bytes;
	}

}
