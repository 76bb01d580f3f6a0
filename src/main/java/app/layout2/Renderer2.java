/*
 * Callback that renders a path shape using a list context and values.
 */
package app.layout2;

import app.core.PathShape;
import java.util.ArrayList;

interface Renderer2 {

	void render(PathShape shape, ListContext listContext, ArrayList<CloneableValue> list);
}
