/*
 * Presents an IndexedStore2 as a Locatable, with each accessor reading or writing one fixed
 * integer key: writes go through put and reads through resolve. The store given to the constructor
 * is held rather than copied, so changes made here appear wherever that store is shared.
 */
package app.layout2;

public final class ConfigPropertyAdapter implements Locatable {
	private IndexedStore2 properties;
	
	@Override
	public final int getIndex() {
		return (Integer) getProperty(2530);
	}

	@Override
	public final void setIndex(int id) {
		setProperty(2530, id);
	}

	@Override
	public final void setOffset(int value) {
		setProperty(2510, value);
	}

	@Override
	public final int getOffset() {
		return (Integer) getProperty(2510);
	}

	@Override
	public final void setSize(int size) {
		setProperty(2520, size);
	}

	@Override
	@Deprecated
	public final void setDepth(int indentIndex) {
		setOption2500(indentIndex);
	}

	@Override
	public final int getDepth() {
		return (Integer) getProperty(2520);
	}

	@Override
	@Deprecated
	public final int getLocation() {
		return getOption2500();
	}

	public final int getOption2500() {
		return (Integer) getProperty(2500);
	}

	public final void setOption2500(int option) {
		setProperty(2500, option);
	}

	ConfigPropertyAdapter(IndexedStore2 properties) {
		super();
		this.properties=properties;
	}
	
	private void setProperty(int id, Object v) {
		properties.put(id, v);
	}
	
	/**
	 * Getters cast this result to Integer and unbox it, so a key that resolves to null throws
	 * NullPointerException.
	 */
	private Object getProperty(int id) {
		return properties.resolve(id);
	}
	
}
