package app.layout2;

import app.core.ErrorListener;
import java.util.Map;

/**
 * What a shape renderer reads while it draws one shape: the z-order and page index of the drawing
 * object, the map of child shapes to what they were drawn into, the canvas to draw on and the
 * listener for warnings.
 */
interface RenderStateSource
{
	int getZOrder();

	int getPageIndex();

	Map<ShapeBase, app.core.Document> getShapeMap();

	Renderable getCanvas();

	ErrorListener getSettings();
}
