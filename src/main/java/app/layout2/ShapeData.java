/*
 * Holds one shape definition: a name, an id, handle and path key/value pairs, attribute sets and
 * named children. Package-private setters fill it and getters read it back. findAttribute looks up
 * one attribute by name across the attribute array.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;

final class ShapeData extends ListHolder {
	private String name;
	private String shapeId;
	private KeyValuePair[] handles;
	private KeyValuePair[] paths;
	private TableBorderSet[] attributes;
	private NamedValue3[] children;

	final String getShapeId() {
		return this.shapeId;
	}

	/**
	 * An empty or null name returns null without a scan. Otherwise the first attribute whose name
	 * matches wins, so later duplicates are never reached. The attribute array must be set first,
	 * because the loop dereferences it.
	 */
	public final TableBorderSet findAttribute(String name) {
		if (!StringUtils3.isNotEmpty(name)) {
			return null;
		}
		for (TableBorderSet attr : this.attributes) {
			if (StringUtils2.equalsNullSafe(attr.getName(), name)) {
				return attr;
			}
		}
		return null;
	}

	final void setName(String value) {
		this.name = value;
	}

	final void setShapeId(String value) {
		this.shapeId = value;
	}

	final void setHandles(KeyValuePair[] value) {
		this.handles = value;
	}

	final void setPaths(KeyValuePair[] value) {
		this.paths = value;
	}

	final void setAttributes(TableBorderSet[] value) {
		this.attributes = value;
	}

	final void setChildren(NamedValue3[] value) {
		this.children = value;
	}

	final KeyValuePair[] getHandles() {
		return this.handles;
	}

	final KeyValuePair[] getPaths() {
		return this.paths;
	}

	final NamedValue3[] getChildren() {
		return this.children;
	}

	final TableBorderSet[] getAttributes() {
		return this.attributes;
	}

	final String getName() {
		return this.name;
	}
}
