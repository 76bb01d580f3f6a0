package app.layout2;

import app.core.PathElement;
import app.core.Rectangle;

/**
 * The legend key of a bubble chart (plot type 15): a bubble, drawn as a circle that fills the
 * key's square bounds and painted with the series format.
 */
final class BadgeShapes {

	private BadgeShapes() {
	}

	/**
	 * threeD is the plot's c:bubble3D (setting 18). The chart renderer draws plain paths and
	 * carries no 3-D shading (see Formats.applyEffects), so a 3-D bubble gets the same circle, with
	 * its effects applied, as CompositeChartRenderer draws the bubbles themselves.
	 */
	static PathElement create(int col, boolean threeD, LayerOptions layer, Rectangle bounds, RenderContext ctx) {
		// An ellipse inscribed in the bounds, as ShapeBuilder3 builds its round markers.
		app.core.Path2 circle = new app.core.Path2();
		circle.add(new app.core.ArcPath(bounds));
		PathElement shape = new PathElement();
		app.core.Lists.addAndGetIndex(shape.getPath().getSegments(), circle);
		Formats.applyFill(shape, layer.getBorder(), null, ctx.getLayout().getPlainCellLayout(), col);
		if (threeD) {
			Formats.applyEffects(shape);
		}
		return shape;
	}
}
