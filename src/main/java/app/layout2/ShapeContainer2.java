/*
 * Container record 61440, created with a DrawingGroupRecord and a StoreContainerRecord child.
 * Paint and layout go only to the StoreContainerRecord, which is looked up by type on every call,
 * and pruneEmpty drops it when it has no children, after which both do nothing.
 */
package app.layout2;

import app.core.DataReader;

class ShapeContainer2 extends ContainerNode3 {
	ShapeContainer2() {
		super(61440);
	}

	static ShapeContainer2 create() {
		ShapeContainer2 swf = new ShapeContainer2();
		swf.getChildren().add(new DrawingGroupRecord());
		swf.getChildren().add(new StoreContainerRecord());
		return swf;
	}

	final void paintAll(DataReader context) {
		if (getShapeChild() != null) {
			getShapeChild().paint(context);
		}
	}

	final void layoutAll(SpanWriter context) {
		if (getShapeChild() != null) {
			getShapeChild().layout(context);
		}
	}

	final DrawingGroupRecord getTextChild() {
		return (DrawingGroupRecord)findChildOfType(
				DrawingGroupRecord.class);
	}

	final StoreContainerRecord getShapeChild() {
		return (StoreContainerRecord)findChildOfType(StoreContainerRecord.class);
	}

	final void pruneEmpty() {
		if (getShapeChild() == null) {
			return;
		}
		if (getShapeChild().getChildCount() == 0) {
			getChildren().remove(getShapeChild());
		}
	}
}
