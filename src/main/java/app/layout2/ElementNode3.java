/*
 * A named node that holds a list of copyable properties. deepCopy clones the node field by field,
 * then swaps the list it would share for a fresh list built from each property's copy().
 */
package app.layout2;

import java.util.ArrayList;

import app.core.Lists;

final class ElementNode3 extends ListHolder implements Cloneable {
	private String name;
	private ArrayList<CopyableProperty> children;

	private Object cloneShallow() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	final String getName() {
		return name;
	}

	final void setName(String value) {
		name = value;
	}

	final void setChildren(ArrayList<CopyableProperty> value) {
		children = value;
	}

	final ArrayList<CopyableProperty> getChildren() {
		return children;
	}

	final ElementNode3 deepCopy() {
		ElementNode3 ret = (ElementNode3)cloneShallow();
		// Without a new list the clone would share the original's list object. A null children
		// list throws at this point.
		ret.children = new ArrayList<>(children.size());

		for (CopyableProperty prop : children) {
			Lists.addAndGetIndex(ret.children, prop.copy());
		}

		return ret;
	}
}
