/*
 * Copyable node holding a name, title, target, nesting level and a list of child properties.
 * Visitors reach it through applyValue, and copy gives the copy its own child list, so changes to
 * the copy's children leave the source untouched.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class ContainerNode extends CopyableProperty implements Cloneable {
	private String name;
	private String title;
	private String target;
	private ArrayList<CopyableProperty> children;
	private int level = 0;

	/**
	 * Wraps the checked exception that clone() declares, so callers need no throws clause; the
	 * class implements Cloneable.
	 */
	@Override
	protected final Object cloneCopy() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	final void applyValue(NodeVisitor7 visitor) {
		visitor.visit(this);
	}

	/**
	 * Clones field by field first, then replaces the shared list with one holding each child's own
	 * copy, in the same order; children must be set before this is called.
	 */
	@Override
	final CopyableProperty copy() {
		ContainerNode copy = (ContainerNode) cloneCopy();
		copy.children = new ArrayList<>(this.children.size());
		for (CopyableProperty child : this.children) {
			Lists.addAndGetIndex(copy.children, child.copy());
		}
		return copy;
	}

	@Override
	final int getCount() {
		return 3;
	}

	final String getName() {
		return this.name;
	}

	final void setName(String name) {
		this.name = name;
	}

	final void setChildren(ArrayList<CopyableProperty> children) {
		this.children = children;
	}

	final ArrayList<CopyableProperty> getChildren() {
		return this.children;
	}

	final void setLevel(int level) {
		this.level = level;
	}

	final void setTarget(String target) {
		this.target = target;
	}

	final void setTitle(String title) {
		this.title = title;
	}

	final String getTarget() {
		return this.target;
	}

	final int getLevel() {
		return this.level;
	}

	final String getTitle() {
		return this.title;
	}
}
