/*
 * Keeps a wall's size and stiffness values next to the two objects that draw it: a ConnectorShape
 * border and a Renderer fill, both built from the page and given width 1 and a transparent colour.
 * The derived values combine the stored fields with the page's gap depth or gap width, read as
 * percentages. Cleanup goes through disposeResources, and the released flag limits it to one pass.
 * dispose destroys the renderer, while the finalizer only marks the body released.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;

class SpriteBody implements SheetContext2 {
	ArrayList listeners = new ArrayList();
	private boolean released = false;
	private PageView settings;
	private ConnectorShape motionController;
	private Renderer renderer;
	private float stiffness;
	private float elasticity;
	private float baseWidth;
	private float height;
	private float originX;

	SpriteBody(PageView page) {
		this.settings = page;
		this.motionController = new ConnectorShape(page, 6);

		this.renderer = new Renderer(page, this, 4);
		this.renderer.setStrokeWidth(1);
		this.renderer.setStrokeColor(Color2.TRANSPARENT);
		this.motionController.getProps().setWidth(1);
		this.motionController.setColor(Color2.TRANSPARENT);
	}

	/**
	 * Gap depth is a percentage, so stiffness 10 with depth 50 gives 10 / 1.5 ≈ 6.67, and depth 0
	 * returns the stiffness unchanged.
	 */
	float getDampedStiffness() {
		float depth = this.settings.getGapDepth() / 100.0F;
		return this.getStiffness() / (depth + 1.0F);
	}

	float getBaseWidth() {
		return this.baseWidth;
	}

	float getHeight() {
		return this.height;
	}

	public ConnectorShape getMotionController() {
		return this.motionController;
	}

	void setOriginX(float value) {
		this.originX = value;
	}

	float getStiffness() {
		return this.stiffness;
	}

	void setBaseWidth(float value) {
		this.baseWidth = value;
	}

	float getElasticity() {
		return this.elasticity;
	}

	void setHeight(float value) {
		this.height = value;
	}

	@Override
	public MotionBody getLayout() {
		return this.motionController;
	}

	@Override
	public ScheduleState getFormatter() {
		return this.renderer;
	}

	@Override
	protected void finalize() {
		this.disposeResources(false);
	}

	/**
	 * Uses elasticity when horizontal and height otherwise, so height 120, factor 2, margin 1 and
	 * gap width 50 give 120 / 2 / 1.5 = 40. This is float arithmetic, so a zero divisor gives
	 * infinity or NaN rather than an exception.
	 */
	float computeTarget(boolean horizontal, int factor, int margin) {
		float depth = this.settings.getGapWidth() / 100.0F;
		float base = horizontal ? this.getElasticity() : this.getHeight();
		return base / factor / (margin + depth);
	}

	// Runs once; the renderer is only destroyed on an explicit release, not from the finalizer.
	protected void disposeResources(boolean releaseMode) {
		if (!this.released) {
			if (releaseMode && this.renderer != null) {
				this.renderer.destroy();
			}

			this.released = true;
		}
	}

	Renderer getRenderer() {
		return this.renderer;
	}

	/** The wall's fill (the renderer that paints its area); PageView clears it when the chart is reset. */
	Renderer getFill() {
		return this.renderer;
	}

	/** The wall's border line. */
	ConnectorShape getBorder() {
		return this.motionController;
	}

	@Override
	public void dispose() {
		this.disposeResources(true);
		ViewUtil.suppressFinalize(this);
	}

	/**
	 * Origin 10 and height 40 give a centre of 30.
	 */
	float getCenter() {
		return this.getOriginX() + this.getHeight() / 2.0F;
	}

	void setStiffness(float value) {
		this.stiffness = value;
	}

	float getOriginX() {
		return this.originX;
	}

	void setElasticity(float value) {
		this.elasticity = value;
	}
}
