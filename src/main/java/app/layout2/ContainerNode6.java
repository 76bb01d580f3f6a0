/*
 * A copyable property node holding a name, an alias, a list of child properties and a table grid
 * attribute object created in the constructor. copy() clones the node shallowly through cloneCopy
 * and then gives the clone its own list of copied children, so changes to the copy's child list
 * leave this node's list untouched.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class ContainerNode6 extends CopyableProperty implements Cloneable {
	private String name;
	private ArrayList<CopyableProperty> children;
	private String alias;
	private TableGridData attributes;

	ContainerNode6() {
		this.attributes = new TableGridData();
	}

	@Override
	protected final Object cloneCopy() {
		// This class implements Cloneable, so the checked exception is rethrown unchecked rather
		// than declared.
		try {
			return this.clone();
		} catch (CloneNotSupportedException cse) {
			throw new IllegalStateException(cse);
		}
	}    
	
	@Override
	final void applyValue(NodeVisitor7 visitor) {
		visitor.visit(this);
	}

	@Override
	final CopyableProperty copy() {
		ContainerNode6 result = (ContainerNode6) this.cloneCopy();
		// Replaces the list reference the clone shares with this node; children must have been set
		// first, or size() throws NullPointerException.
		result.children = new ArrayList<CopyableProperty>(this.children.size());
		for (CopyableProperty child : this.children) {
			Lists.addAndGetIndex(result.children, (CopyableProperty) child.copy());
		}
		return result;
	}

	@Override
	final int getCount() {
		return 5;
	}

	final String getName() {
		return this.name;
	}

	final void setName(String text) {
		this.name = text;
	}

	final void setChildren(ArrayList<CopyableProperty> children) {
		this.children = children;
	}

	final ArrayList<CopyableProperty> getChildren() {
		return this.children;
	}

	final void setAlias(String text) {
		this.alias = text;
	}

	final TableGridData getAttributes() {
		return this.attributes;
	}

	final String getAlias() {
		return this.alias;
	}
}
