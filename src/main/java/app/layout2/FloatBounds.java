/*
 * Decodes an item's offset word into a position and size along one direction, with a scale factor
 * applied by the scaled getters.
 */
package app.layout2;

final class FloatBounds {
	public final float getBottom() {
		return this.bottom;
	}

	/**
	 * Scaled from width, not height, so negative sizes give 0 here.
	 */
	public final float getScaledHeight() {
		return this.width * this.scale;
	}

	/**
	 * This setter writes scale, while setScale writes zoom; getScaledZoom multiplies the two.
	 */
	public final void setZoom(float a) {
		this.scale = a;
	}

	public final float getScaledZoom() {
		return this.zoom * this.scale;
	}

	public final void setScale(float a) {
		this.zoom = a;
	}

	public final float getScaledHeightValue() {
		return this.height * this.scale;
	}

	public final float getZoom() {
		return this.zoom;
	}

	public final boolean isFixed() {
		return this.fixed;
	}

	public final float getWidth() {
		return this.width;
	}

	public final float getHeight() {
		return this.height;
	}

	public final LayoutItem2 getNode() {
		return this.node;
	}

	public FloatBounds(LayoutItem2 node, LinearDirection direction) {
		this.node = node;
		float offset = direction.decodeOffset(node.getOffset());
		float s = direction.decodeSize(this.node.getOffset());
		this.scale = 1.0F;
		this.height = s;
		// A negative size or position marks the bounds as fixed; a negative size also leaves width
		// at 0 while height keeps the raw value. Example: size -5 and offset 10 give fixed true,
		// height -5, width 0, bottom 10.
		this.fixed = this.height < 0.0F || offset < 0.0F;
		this.width = this.height >= 0.0F ? s : 0.0F;
		this.bottom = offset;
	}

	private float zoom;

	private LayoutItem2 node;

	private float scale;

	private float height;

	private boolean fixed;

	private float width;

	private float bottom;
}
