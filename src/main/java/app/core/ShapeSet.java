/*
 * Reads a shape set from the loader context in a fixed order: a box, the version, two scales, a
 * count, and then that many ShapeEntry records. Each record is read with the loader's offset and
 * the flag given at construction.
 */
package app.core;

import java.util.ArrayList;

final class ShapeSet extends AbstractLoader {
	private boolean flag;
	private ArrayList<ShapeEntry> entries;
	private int version;
	private float scaleX;
	private float scaleY;
	public ShapeSet(boolean flag) {
		this.flag = flag;
	}
	public final ArrayList<ShapeEntry> getEntries() {
		return entries;
	}
	public final int getVersion() {
		return version;
	}
	public final float getScaleY() {
		return scaleY;
	}
	public final float getScaleX() {
		return scaleX;
	}
	@Override
	protected final void init() {
		// The box result is discarded, but each read takes the next value from the same context,
		// so this order must stay.
		getContext().readBox();
		version = getContext().readInt();
		// The int's bits are reinterpreted as a float, not converted: 0x3F800000 gives 1.0f.
		scaleX = Float.intBitsToFloat(getContext().readInt());
		scaleY = Float.intBitsToFloat(getContext().readInt());
		int count = getContext().readInt();
		entries = new ArrayList<>();
		for (int i = 0; i < count; i++)
			Lists.addAndGetIndex(entries, ShapeEntry.read(getContext(), getOffset(), flag));
	}
}
