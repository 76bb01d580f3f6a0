package app.layout2;

import app.core.Color2;

/**
 * The line settings of a VML shape (v:stroke and the line properties of the shape record) that
 * {@link LineStyleFactory#createStroke} turns into a stroke: how the line is filled, its colours
 * and opacity, its compound line style, dash, join and end cap. A fresh spec is a solid black,
 * opaque, single, undashed line with round joins and flat ends, as VML draws a line by default.
 */
final class StrokeSpec {

	/** How the line is filled (lineType, 452): 0 solid, 1 pattern, 2 texture, 3 picture. */
	private int kind;

	/** The picture of a pattern, texture or picture line (lineFillBlip, 453); null when none. */
	private byte[] imageData;

	/** The line colour (lineColor, 448). */
	private Color2 color = Color2.BLACK;

	/** The second colour of a pattern line (lineBackColor, 450). */
	private Color2 secondaryColor = Color2.WHITE;

	/** The opacity of the line from 0 to 1 (lineOpacity, 449). */
	private double alpha = 1.0;

	/** The end cap of the line (lineEndCapStyle): 0 round, 1 square, 2 flat. */
	private int orientation = 2;

	/** The compound line style (lineStyle, 461): 0 single, 1 double, 2 thick-thin, 3 thin-thick, 4 triple. */
	private int lineStyle;

	/** The dash style (lineDashing, 462); 0 is a solid line. */
	private int dashType;

	/** The join style (lineJoinStyle, 470): 0 bevel, 1 miter, 2 round. */
	private int joinType = 2;

	final int getKind() {
		return this.kind;
	}

	final void setKind(int kind) {
		this.kind = kind;
	}

	final byte[] getImageData() {
		return this.imageData;
	}

	final void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	final Color2 getColor() {
		return this.color;
	}

	final void setColor(Color2 color) {
		this.color = color;
	}

	final Color2 getSecondaryColor() {
		return this.secondaryColor;
	}

	final void setSecondaryColor(Color2 secondaryColor) {
		this.secondaryColor = secondaryColor;
	}

	final double getAlpha() {
		return this.alpha;
	}

	final void setAlpha(double alpha) {
		this.alpha = alpha;
	}

	final int getOrientation() {
		return this.orientation;
	}

	final void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	final int getLineStyle() {
		return this.lineStyle;
	}

	final void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	final int getDashType() {
		return this.dashType;
	}

	final void setDashType(int dashType) {
		this.dashType = dashType;
	}

	final int getJoinType() {
		return this.joinType;
	}

	final void setJoinType(int joinType) {
		this.joinType = joinType;
	}
}
