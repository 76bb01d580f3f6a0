/*
 * Value control view of a path: segments, shape, fill, closed state.
 */
package app.layout2;

import java.util.ArrayList;

interface ShapePath extends ValueControl {
	void reset3();

	boolean isClosed();

	StyleKey getShape();

	ParentSyncChange getFill();

	ArrayList<AbstractShape> getSegments();
}
