package app.layout2;

import app.core.CalendarDate;

class CloneableNode extends NamedValueRef implements Navigable,
		Cloneable {

	private int index = 0;

	CloneableNode(int id) {
		this(id, "", CalendarDate.EMPTY);
	}

	CloneableNode(int id, String s, CalendarDate d) {
		super(s, d);
		index = id;
	}

	/**
	 * The class implements Cloneable, so the checked exception is rethrown unchecked instead of
	 * being declared.
	 */
	private Object cloneInstance() {
		Object ret;
		try {
			ret = this.clone();
		} catch (final CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
		return ret;
	}

	final int getIndex() {
		return index;
	}

	final CloneableNode copy() {
		return (CloneableNode) this.cloneInstance();
	}

	@Override
	@Deprecated
	public boolean hasNext() {
		return false;
	}

	/**
	 * Returns a fresh copy of this node, even though hasNext() is always false.
	 */
	@Override
	public Navigable next() {
		return (CloneableNode) this.cloneInstance();
	}
}
