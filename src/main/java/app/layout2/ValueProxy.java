package app.layout2;

/**
 * The endnote settings of a document or section, read and written in its property store: the
 * endnote counterpart of ConfigPropertyAdapter, whose footnote keys are shifted by 100 (position
 * 2600, restart rule 2610, start number 2620, number format 2630). Getters unbox the stored value,
 * so each key must hold an Integer before it is read.
 */
public final class ValueProxy implements Locatable {
	private final IndexedStore2 properties;

	ValueProxy(IndexedStore2 properties) {
		this.properties = properties;
	}

	/** The number format. */
	@Override
	public int getIndex() {
		return (Integer) properties.resolve(2630);
	}

	@Override
	public void setIndex(int value) {
		properties.put(2630, value);
	}

	/** The restart rule. */
	@Override
	public void setOffset(int value) {
		properties.put(2610, value);
	}

	@Override
	public int getOffset() {
		return (Integer) properties.resolve(2610);
	}

	/** The start number. */
	@Override
	public void setSize(int value) {
		properties.put(2620, value);
	}

	/** The position. */
	@Override
	public void setDepth(int value) {
		properties.put(2600, value);
	}

	/** The start number. */
	@Override
	public int getDepth() {
		return (Integer) properties.resolve(2620);
	}

	/** The position. */
	@Override
	public int getLocation() {
		return (Integer) properties.resolve(2600);
	}

	/** The position (3: at the end of the document). */
	public int getMode() {
		return getLocation();
	}
}
