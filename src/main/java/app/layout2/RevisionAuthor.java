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
		copy.revisionProperties=(CellProperties)this.revisionProperties.copy();
		return copy;
	}
}
