/*
 * Writes small coordinate groups to a PropertyWriter. Each method opens an element under the given
 * name, writes two or three components under fixed keys, and closes the element, so no call leaves
 * an element open. The 3D variants take doubles and the 2D variants take ints.
 */
package app.layout2;

/**
 * Helper for writing some coordinate-like properties to generic property store.
 * 
 */
final class CoordinateWriter {
	/**
	 * Offset keys carry a d prefix (dx, dy, dz), unlike the plain x, y, z that writePosition3D
	 * uses.
	 */
	static void writeOffset3D(
			String offset,
			double x,
			double y,
			double z,
			PropertyWriter target) {
		
		target.startElement(offset);
		target.writeDoubleValue("dx", x);
		target.writeDoubleValue("dy", y);
		target.writeDoubleValue("dz", z);
		target.endElement();
	}

	static void writeCenter2D(
			String offset,
			int x,
			int y,
			PropertyWriter target) {
		
		target.startElement(offset);
		target.writeIntValue("cx", x);
		target.writeIntValue("cy", y);
		target.endElement();
	}
	
	static void writePosition3D(
			String position,
			double x,
			double y,
			double z,
			PropertyWriter target) {

		target.startElement(position);
		target.writeDoubleValue("x", x);
		target.writeDoubleValue("y", y);
		target.writeDoubleValue("z", z);
		target.endElement();
	}

	static void writePosition2D(
			String position,
			int x, 
			int y, 
			PropertyWriter target) {

		target.startElement(position);
		target.writeIntValue("x", x);
		target.writeIntValue("y", y);
		target.endElement();
	}
}
