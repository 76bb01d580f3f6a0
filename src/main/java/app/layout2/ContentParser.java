package app.layout2;

import java.util.ArrayList;

/**
 * Reads the VML content (w:pict, w:object and the like) at the reader's current element into
 * shapes. VmlShapeParser is the implementation; readers that only need its shapes (picture
 * bullets) take it through this interface.
 */
interface ContentParser {

	/**
	 * Reads the current VML element of the given reader resources and returns the top-level
	 * shapes read, in document order.
	 */
	ArrayList<ShapeBase> parse(RtfResources resources);
}
