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

	/** The author of the revision (the same as getName). */
	final String getAuthor() {
		return getName();
	}

	/** The date of the revision (the same as getValue). */
	final CalendarDate getDate() {
		return getValue();
	}

	/** The kind of the revision mark: 0 insertion, 1 deletion (the same as getIndex). */
	final int getType() {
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
