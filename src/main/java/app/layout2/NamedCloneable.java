/*
 * copy calls clone and turns CloneNotSupportedException into IllegalStateException, so callers and
 * subclasses do not handle the checked exception.
 */
package app.layout2;

abstract class NamedCloneable implements Cloneable {
	private String name;

	private Object cloneObject() {
		try {
			return this.clone();
		}
		catch(CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String value) {
		this.name = value;
	}

	public abstract double measure(DoubleLookup source);

	final NamedCloneable copy() {
		return ((NamedCloneable)this.cloneObject());
	}
}
