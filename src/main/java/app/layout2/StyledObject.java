/*
 * Holds a rectangle and a source document with a dirty flag. Setting the rectangle, including in
 * the constructor, marks the object dirty, and nothing here clears the flag. copy is
 * Object.clone's field-for-field copy, so both objects share the rectangle and document.
 */
package app.layout2;

import app.core.Document;
import app.core.Rectangle;

class StyledObject implements Cloneable {

	private Rectangle matrix;

	private Document source;

	protected boolean dirty;

	protected StyledObject(Rectangle matrix, Document source) {
		setMatrix(matrix);
		this.source = source;
	}

	private Object cloneObject() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	final void setMatrix(Rectangle matrix) {
		this.matrix = matrix;
		dirty = true;
	}

	final StyledObject copy() {
		return (StyledObject) cloneObject();
	}

	final Document getSource() {
		return source;
	}

	final boolean isDirty() {
		return dirty;
	}

	final Rectangle getMatrix() {
		return matrix;
	}

}
