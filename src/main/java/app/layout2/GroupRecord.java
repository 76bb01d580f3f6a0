package app.layout2;

final class GroupRecord extends ContainerNode3 {

	GroupRecord() {
		// Passes the fixed record type 61444 to the base.
		super(61444);
	}

	final ShapeContext getRecord() {
		// Looks up the child record of type ShapeContext.
		return (ShapeContext) findChildOfType(
				ShapeContext.class);
	}
}
