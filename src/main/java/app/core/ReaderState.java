/*
 * Loads a header of one box and four integers, keeping the second and third, then the record
 * region that follows.
 */
package app.core;

final class ReaderState extends AbstractLoader {
	private int count, flags;
	private MetafileRegion payload;

	@Override
    protected final void init() {
		// Each read advances the context, so the box and the first and fourth integers must still
		// be read even though they are discarded.
		getContext().readBox();
		getContext().readInt();
		count = getContext().readInt();
		flags = getContext().readInt();
		getContext().readInt();
		payload = new MetafileRegion();
		payload.readRecords(getContext());
	}

	public final int getFlags() {
		return flags;
	}

	public final MetafileRegion getPayload() {
		return payload;
	}

	public final int getCount() {
		return count;
	}

}
