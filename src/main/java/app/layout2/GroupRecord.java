package app.layout2;

final class GroupRecord extends ContainerNode3 {

	GroupRecord() {
		// Passes the fixed record type 61444 to the base.
		super(61444);
	}

	final ShapeRecord getRecord() {
		// Looks up the shape's FSP record (ShapeRecord) among the children.
		return (ShapeRecord) findChildOfType(
				ShapeRecord.class);
	}
}
