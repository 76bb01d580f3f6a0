/*
 * Overrides three factory methods: the fill is an ArrowEndBuilder, the stroke is a render plan
 * that RenderPlanFactory builds with the constructor's autoHyphens flag, and the transform is a
 * TableListener whose first argument is true.
 */
package app.layout2;

import app.core.Point3;
import app.core.Vector3;

final class SpacedTextLayout extends ShapeRenderer4 {
	private boolean fillFlag;

	SpacedTextLayout(LayoutSettings2 settings, int glyphCount, boolean autoHyphens) {
		super(settings, glyphCount);
		this.fillFlag = autoHyphens;
	}

	@Override
	protected final PathTransformer createFill() {
		return new ArrowEndBuilder();
	}

	@Override
	protected final ShapeRenderer3 createStroke() {
		return RenderPlanFactory.createRenderPlan(this.source, this.fillFlag, this.mode);
	}

	@Override
	protected final TableListener createTransform(Vector3 direction, Point3 baseline) {
		return new TableListener(true, direction, baseline, this.source.getRenderOptions());
	}
}
