/*
 * A layout key that carries a PropertyCollection, which addEntry and removeEntry edit in place;
 * equality and hash combine the base key's values with the collection's.
 */
package app.layout2;

import app.core.ObjectUtils;

final class CloneableStyle extends LayoutKey implements Cloneable {
	private PropertyCollection settings;

	CloneableStyle() {
		this.settings = new PropertyCollection();
	}

	private Object cloneObject() {
		try {
			return this.clone();
		}
		catch (CloneNotSupportedException ne) {
			throw new IllegalStateException(ne);
		}
	}

	@Override
	final int getRank() {
		return 0;
	}

	@Override
	final LayoutKey getPeer() {
		// getPeer clones this key and then points the clone's settings at the result of
		// settings.copy(), so the clone does not keep this instance's own field value.
		CloneableStyle c = (CloneableStyle)this.cloneObject();
		c.settings = (PropertyCollection)this.settings.copy();
		return c;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!super.equals(obj)) return false;
		return ObjectUtils.equalsNullSafe(((CloneableStyle)obj).settings, this.settings);
	}

	final void addEntry(LayoutBox3 e) {
		this.settings.setNested(e);
	}

	final void removeEntry(int key) {
		this.settings.setFlags(key);
	}

	@Override
	public final int hashCode() {
		return super.hashCode() ^ this.settings.hashCode();
	}

	final PropertyCollection getSettings() {
		return this.settings;
	}
}
