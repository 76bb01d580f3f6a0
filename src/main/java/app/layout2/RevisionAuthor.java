package app.layout2;

import app.core.CalendarDate;
import java.util.Objects;

class RevisionAuthor extends NamedValueRef implements Navigable,Cloneable {
	private CellProperties revisionProperties;

	/**
	 * Both properties and author must be non-null.
	 */
	RevisionAuthor(CellProperties properties,String author,CalendarDate date) {
		super(author,date);
		Objects.requireNonNull(properties,"revPr");
		Objects.requireNonNull(author,"author");
		this.revisionProperties=properties;
	}

	private Object cloneInstance() {
		try {
			return clone();
		}catch(CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	final void setRevisionProperties(CellProperties properties) {
		this.revisionProperties=properties;
	}

	final CellProperties getRevisionProperties() {
		return revisionProperties;
	}

	/** Same as {@link #getRevisionProperties()}: the properties before the change. */
	final CellProperties getProperties() {
		return revisionProperties;
	}

	/** The author of the change (the name this reference keeps). */
	final String getAuthor() {
		return getName();
	}

	/** The date of the change (the value this reference keeps). */
	final CalendarDate getDate() {
		return getValue();
	}

	/**
	 * Adds the values of style that the properties before the change lack: the style applied to
	 * the old formatting as well.
	 */
	final void addStyle(PropertySet4 style) {
		for (int i = 0; i < style.getCount(); i++) {
			revisionProperties.putIfMissing(style.keyAt(i), style.valueAt(i));
		}
	}

	@Deprecated
	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public Navigable next() {
		// The copy gets its own copy of the revision properties, so changes to it don't reach this
		// instance.
		RevisionAuthor copy=(RevisionAuthor)cloneInstance();
		copy.revisionProperties=(CellProperties)this.revisionProperties.deepClone();
		return copy;
	}
}
