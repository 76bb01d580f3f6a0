/*
 * Holds one link: non-empty id, type and target strings plus an external flag. copy returns a
 * field-for-field duplicate made through Object.clone.
 */
package app.core;

public final class Relationship implements Cloneable {


	public Relationship(String id, String type, String target, boolean external) {
		Preconditions.requireNonEmpty(id, "id");
		Preconditions.requireNonEmpty(type, "type");
		Preconditions.requireNonEmpty(target, "target");

		this.id = id;
		this.target = target;
		this.type = type;
		this.external = external;
	}

	public final String getId() {
		return this.id;
	}

	public final String getTarget() {
		return this.target;
	}

	public final String getType() {
		return this.type;
	}

	public final boolean isExternal() {
		return this.external;
	}

	/**
	 * Because the class implements Cloneable, clone does not throw here; the checked exception is
	 * still caught and rethrown unchecked so copy needs no throws clause.
	 */
	private Object cloneObject() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	final Relationship copy() {
		return ((Relationship) (this.cloneObject()));
	}

	private boolean external;
	private String id;
	private String target;
	private String type;
}
