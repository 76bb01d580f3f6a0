/*
 * Holds an element's name, alias, flags and positions with an attribute grid and child properties.
 * copy returns a field-by-field clone whose child list is rebuilt from each child's own copy,
 * while the attribute grid stays shared with the original.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class RtfElement extends ListHolder implements Cloneable {
	private String name;
	private String alias;
	private int flags;
	private TableGridData attributes;
	private int left;
	private int right;
	private ArrayList<CopyableProperty> children;

	/**
	 * Turns the checked CloneNotSupportedException into an IllegalStateException so copy need not
	 * declare it.
	 */
	private Object cloneSelf() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	final String getName() {
		return name;
	}

	final String getAlias() {
		return alias;
	}

	final void setName(String name) {
		this.name = name;
	}

	final void setAlias(String param) {
		alias = param;
	}

	final void setChildren(ArrayList<CopyableProperty> children) {
		this.children = children;
	}

	final ArrayList<CopyableProperty> getChildren() {
		return children;
	}

	final void setFlags(int bitFlags) {
		flags = bitFlags;
	}

	final void setLeft(int position) {
		left = position;
	}

	final void setRight(int position) {
		right = position;
	}

	final int getRight() {
		return right;
	}

	final TableGridData getAttributes() {
		return attributes;
	}

	final RtfElement copy() {
		RtfElement element = (RtfElement) this.cloneSelf();
		// Without this new list the copy and the original would share one children list; children
		// must be set first, since the constructor leaves it null and size() would throw.
		element.children = new ArrayList<>(this.children.size());
		for (CopyableProperty child : this.children) {
			Lists.addAndGetIndex(element.children, child.copy());
		}

		return element;
	}

	final int getFlags() {
		return flags;
	}

	final int getLeft() {
		return left;
	}

	RtfElement() {
		this.attributes = new TableGridData();
		this.flags = 0;
	}
}
