/*
 * Pairs each visited path with a bordered copy, collecting both into one new Options that
 * applyShading returns.
 */
package app.layout2;

import app.core.ContentVisitor;
import app.core.FloatMatrix;
import app.core.Options;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StrokeStyle;

final class ShadingApplier extends ContentVisitor {
	private StrokeStyle border;
	private Rectangle metrics;
	private Options node;

	private ShadingApplier(StrokeStyle border, Rectangle metrics) {
		this.border = border;
		this.metrics = metrics;
		node = new Options();
	}

	static Options applyShading(Options root, StrokeStyle border, Rectangle metrics) {
		ShadingApplier applier = new ShadingApplier(border, metrics);
		root.accept(applier);
		return applier.node;
	}

	@Override
	public final void visitPathElement(PathElement text) {
		PathElement clone = text.copy();
		clone.setState(border);
		clone.setClip(null);
		float lineWidth = 0.0F;
		if (text.getState() != null) {
			lineWidth = text.getState().getWidth();
		}

		// The copy takes the border stroke, loses its clip, and is scaled so the metrics box grows
		// by the source's line width, then shifted back by half of it on both axes: a 100 by 50
		// box with width 4 maps to 104 by 54, offset -2, -2.
		float height = metrics.getHeight() + lineWidth;
		float width = metrics.getWidth() + lineWidth;
		FloatMatrix transform = FloatMatrix.fromRectToRect(metrics,
				new Rectangle(metrics.getX(), metrics.getY(), width, height));
		float offsetX = -(lineWidth / 2.0F);
		transform.translate(offsetX, offsetX, 0);
		clone.setTransform(transform);
		// The source goes in before its copy, so each pair keeps source-then-border order.
		node.add(text);
		node.add(clone);
	}
}
