package app.font.cff;

import app.core.Color2;
import app.layout.ImageAccess;
import app.layout.ImageResource;

/**
 * A pen in device units: a solid colour or a brush, a width, the caps at the line ends and on the
 * dashes, the join and its miter limit, the dash mode, pattern and offset, and the compound line
 * fractions. Pen type 0 draws with the colour, any other with the brush.
 */
public class FillStyle implements ImageAccess {
	private Color2 color;
	private ImageResource brush;
	private int penType;
	private float width = 1.0f;
	private int headCap;
	private int tailCap;
	private int cap;
	private int join;
	private float miterLimit = 1.0f;
	private int dashMode;
	private float[] dashPattern;
	private float dashOffset;
	private float[] compoundFractions;
	private int mode;
	private LineDecoration headDecoration;
	private LineDecoration tailDecoration;

	public FillStyle(Color2 color) {
		this.color = color;
	}

	public FillStyle(Color2 color, float width) {
		this.color = color;
		this.width = width;
	}

	/**
	 * A brush pen: the pen type becomes 1.
	 */
	public FillStyle(ImageResource brush) {
		this.brush = brush;
		this.penType = 1;
	}

	public FillStyle(ImageResource brush, float width) {
		this(brush);
		this.width = width;
	}

	public Color2 getColor() {
		return this.color;
	}

	public ImageResource getBrush() {
		return this.brush;
	}

	public int getPenType() {
		return this.penType;
	}

	public float getLineWidth() {
		return this.width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Cap at the start of the line.
	 */
	public int getHeadCap() {
		return this.headCap;
	}

	public void setHeadCap(int headCap) {
		this.headCap = headCap;
	}

	/**
	 * Cap at the end of the line.
	 */
	public int getTailCap() {
		return this.tailCap;
	}

	public void setTailCap(int tailCap) {
		this.tailCap = tailCap;
	}

	/**
	 * Cap at both ends of each dash.
	 */
	public int getCap() {
		return this.cap;
	}

	public void setCap(int cap) {
		this.cap = cap;
	}

	public int getJoin() {
		return this.join;
	}

	public void setJoin(int join) {
		this.join = join;
	}

	public float getMiterLimit() {
		return this.miterLimit;
	}

	public void setMiterLimit(float miterLimit) {
		this.miterLimit = miterLimit;
	}

	/**
	 * 0 solid, 1 to 4 the preset dash patterns, 5 the custom pattern.
	 */
	public int getDashMode() {
		return this.dashMode;
	}

	public void setDashMode(int dashMode) {
		this.dashMode = dashMode;
	}

	public float[] getDashPattern() {
		return this.dashPattern;
	}

	/**
	 * A custom pattern also sets the dash mode to 5.
	 */
	public void setDashPattern(float[] dashPattern) {
		this.dashPattern = dashPattern;
		if (dashPattern != null) {
			this.dashMode = 5;
		}
	}

	public float getDashOffset() {
		return this.dashOffset;
	}

	public void setDashOffset(float dashOffset) {
		this.dashOffset = dashOffset;
	}

	/**
	 * Pairs of start and end fractions of the width for a compound line, or null for one line.
	 */
	public float[] getCompoundFractions() {
		return this.compoundFractions;
	}

	public void setCompoundFractions(float[] compoundFractions) {
		this.compoundFractions = compoundFractions;
	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * A pen holds no resources outside the heap, so there is nothing to free.
	 */
	public void dispose() {
	}

	/** The shape drawn at the line's end (an arrowhead ...); null for none, the head cap then applies. */
	public LineDecoration getHeadDecoration() {
		return headDecoration;
	}

	public void setHeadDecoration(LineDecoration headDecoration) {
		this.headDecoration = headDecoration;
	}

	/** The shape drawn at the line's start; null for none, the tail cap then applies. */
	public LineDecoration getTailDecoration() {
		return tailDecoration;
	}

	public void setTailDecoration(LineDecoration tailDecoration) {
		this.tailDecoration = tailDecoration;
	}
}
