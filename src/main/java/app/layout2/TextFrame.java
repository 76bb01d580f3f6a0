/*
 * Computes where a chart part's text is drawn. The constructor takes the rotation from the part's
 * text-flow property. layoutContent then derives the text rectangle from the section's relative
 * format, the part's padding and half its border, maps its corners through the page layout, and
 * applies any inset and layout transform. It also stores four margins reordered by the part's
 * rotation. Getters return packed locations and sizes, with the two floats swapped when swapping
 * is asked for and the text is rotated.
 */
package app.layout2;

import app.core.FixedMath;
import app.core.FloatPacker;
import app.core.PackedPoint;
import app.core.Rectangle;

final class TextFrame {
	private Rectangle frame;
	private Rectangle bounds;
	private int rotation;
	private Bounds2 rotated;

	/**
	 * Rebuilds the value by passing its high float and then its low-word float to pack when swap
	 * is asked and the rotation is nonzero. Otherwise the value is returned unchanged.
	 */
	private long encodeCoordinate(final long value, final boolean swap) {
		return swap && this.isRotated() ? FloatPacker.pack(FloatPacker.highFloat(value), Float.intBitsToFloat((int) value)) : value;
	}

	/**
	 * Divides every coordinate by the scales, turning absolute values into fractions; e.g. x 50
	 * over scaleX 200 gives 0.25.
	 */
	private static Rectangle scaleRect(final Rectangle rect, final float scaleX, final float scaleY) {
		return new Rectangle(rect.getX() / scaleX, rect.getY() / scaleY, rect.getWidth() / scaleX, rect.getHeight() / scaleY);
	}

	static int computeRotation(final ChartPart shape) {
		// The text flow is shape property 136 (MS-ODRAW txflTextFlow): 0 horizontal, 1 top to
		// bottom (ideographic), 2 bottom to top, 3 top to bottom, 4 horizontal ideographic, 5 vertical.
		switch ((Integer) shape.getPropertyValue(136)) {
		case 0:
		case 4: {
			return 0;
		}
		case 1:
		case 3:
		case 5: {
			return 90;
		}
		case 2: {
			return 270;
		}
		// Any other flow value falls back to no rotation.
		default: {
			return 0;
		}
		}
	}

	private boolean isRotated() {
		return this.rotation != 0;
	}

	private static Rectangle applyInset(Rectangle rect, final ChartPart part) {
		inset: {
			// Only shape code 2 with a positive adjust value 1 shrinks the rectangle, by the same
			// offset on each side. The offset is adjust / part width × shorter side × 0.293; e.g.
			// 100 / 400 × 80 × 0.293 ≈ 5.86.
			if (part.getShapeCode() == 2) {
				final int insetValue = part.getAdjustValue(1);
				if (insetValue <= 0) {
					break inset;
				}
				float offset = (float) insetValue / (float) part.getWidth() * ((rect.getWidth() < rect.getHeight()) ? rect.getWidth() : rect.getHeight()) * 0.29299998f;
				rect = new Rectangle(rect.getX() + offset, rect.getY() + offset, rect.getWidth() - 2f * offset, rect.getHeight() - 2f * offset);
			}
		}
		return rect;
	}

	private void setRotatedBounds(final ChartPart part, final float left, final float top, final float right, final float bottom,
			final SectionInfo section) {
		// Margins start as left and top plus the distances from right to the section end's low
		// float and from bottom to its high float.
		this.rotated = new Bounds2(left, top, Float.intBitsToFloat((int) section.getEnd()) - right,
				FloatPacker.highFloat(section.getEnd()) - bottom);
		// Each quarter turn moves the four margins one place: 90 puts the old bottom first, 180
		// swaps opposite sides, 270 puts the old top first. A value of 360 returns unchanged, and
		// any other value throws.
		switch ((int) PageLayout.roundToRightAngle((float) part.getRotation())) {
		case 0: {
			break;
		}
		case 90: {
			this.rotated = new Bounds2(this.rotated.bottom, this.rotated.left, this.rotated.top, this.rotated.right);
			break;
		}
		case 180: {
			this.rotated = new Bounds2(this.rotated.right, this.rotated.bottom, this.rotated.left, this.rotated.top);
			break;
		}
		case 270: {
			this.rotated = new Bounds2(this.rotated.top, this.rotated.right, this.rotated.bottom, this.rotated.left);
			break;
		}
		case 360: {
			return;
		}
		default: {
			throw new IllegalArgumentException();
		}
		}
	}

	private void layoutContent(final ChartPart part, final PageLayout layout, final SectionInfo section) {
		final float width = (float) part.getWidth();
		final float height = (float) part.getHeight();
		final Rectangle format = section.getFormat();
		final float border = part.hasBorder() ? ((float) part.getBorderWidth()) : 0.0f;
		final float halfBorder = 0.5f * border;
		// The format divided by the part's size gives fractions that are later placed inside the
		// inner area.
		final Rectangle relative = scaleRect(format, width, height);
		float scaleX;
		float scaleY;
		if (layout.getTransform() != null) {
			scaleX = layout.getTransform().getScaleX();
			scaleY = layout.getTransform().getScaleY();
		} else {
			scaleX = 1.0f;
			scaleY = 1.0f;
		}
		// The section extent, scaled by the layout transform when there is one.
		final float extentX = Float.intBitsToFloat((int) section.getEnd()) * scaleX;
		final float extentY = FloatPacker.highFloat(section.getEnd()) * scaleY;
		final float padLeft = (float) part.getPadding().getLeft() + halfBorder;
		final float padTop = (float) part.getPadding().getTop() + halfBorder;
		final float padRight = (float) part.getPadding().getRight() + halfBorder;
		final float padBottom = (float) part.getPadding().getBottom() + halfBorder;
		// Padding plus half the border is removed from each side, and a negative result is clamped
		// to 0; e.g. extent 200, paddings 10 and 6 and border 4 give 200 - 12 - 8 = 180.
		float innerWidth = extentX - padLeft - padRight;
		float innerHeight = extentY - padTop - padBottom;
		if (innerWidth < 0.0f) {
			innerWidth = 0.0f;
		}
		if (innerHeight < 0.0f) {
			innerHeight = 0.0f;
		}
		// e.g. fraction 0.5 of an inner width of 180 plus the left pad of 12 places the edge at
		// 102.
		final float left = innerWidth * relative.getLeft() + padLeft;
		final float right = innerWidth * relative.getRight() + padLeft;
		final float top = innerHeight * relative.getTop() + padTop;
		final float bottom = innerHeight * relative.getBottom() + padTop;
		// Right and bottom are shifted so that setRotatedBounds, which subtracts from the unscaled
		// end, ends up with the scaled extent minus right and minus bottom.
		this.setRotatedBounds(part, left, top, right - extentX + Float.intBitsToFloat((int) section.getEnd()),
				bottom - extentY + FloatPacker.highFloat(section.getEnd()), section);
		float ratioX;
		// These ratios convert from the scaled extent back to part units and stay at 1 for a zero
		// extent to avoid dividing by zero; e.g. width 400 over extent 200 gives 2.
		if (extentX == 0.0f) {
			ratioX = 1.0f;
		} else {
			ratioX = width / extentX;
		}
		float ratioY;
		if (extentY == 0.0f) {
			ratioY = 1.0f;
		} else {
			ratioY = height / extentY;
		}
		final float scaledRight = right * ratioX;
		final float scaledBottom = bottom * ratioY;
		final long topLeft = PackedPoint.pack(left * ratioX, top * ratioY);
		final long bottomRight = PackedPoint.pack(scaledRight, scaledBottom);
		// Both corners are mapped through the layout with overflow flags built from the fit width
		// and fit height. Their bounding box, after any inset, becomes the text bounds.
		final int horizontalOverflow = part.getFitWidth();
		final int verticalOverflow = part.getFitHeight();
		this.bounds = applyInset(FixedMath.boundingBox(
				new long[] { layout.mapPoint(topLeft, OverflowFlags.fromLong(topLeft, horizontalOverflow, verticalOverflow), true),
						layout.mapPoint(bottomRight, OverflowFlags.fromLong(bottomRight, horizontalOverflow, verticalOverflow), true) }),
				part);
		// The same transform that scaled the extent also maps the final rectangle.
		if (layout.getTransform() != null) {
			this.bounds = layout.getTransform().mapRect(this.bounds);
		}
	}

	final long getPackedOrigin(final boolean swap) {
		// The frame location, swapped only when asked and rotated.
		return this.encodeCoordinate(this.frame.getPackedLocation(), swap);
	}

	final int getRotation() {
		return this.rotation;
	}

	final Rectangle getBounds() {
		return this.bounds;
	}

	final long getPackedBounds() {
		// The bounds location, always swapped when the text is rotated.
		return this.encodeCoordinate(this.bounds.getPackedLocation(), true);
	}

	final Bounds2 getRotatedQuad() {
		return this.rotated;
	}

	/**
	 * The packed size of the text bounds; with swap, width and height trade places for a rotated
	 * frame (LabelRenderer measures the text area with it).
	 */
	final long getPackedBounds(final boolean swap) {
		return this.encodeCoordinate(this.bounds.getPackedSize(), swap);
	}

	/** The packed size of the text bounds (see getPackedBounds(boolean) without swapping). */
	final long getPackedSize() {
		return this.bounds.getPackedSize();
	}

	/** The rectangle the text is laid out in (same as getBounds). */
	final Rectangle getContentFrame() {
		return this.bounds;
	}

	/** The text margins, as distances from each edge, rotated with the frame (getRotatedQuad). */
	final Bounds2 getMargins() {
		return this.rotated;
	}

	/** Places the frame the text is drawn in (same as setFrame). */
	final void setPlacement(final long location, final long size) {
		this.setFrame(location, size);
	}

	final Rectangle getFrame() {
		return this.frame;
	}

	final void setFrame(final long location, final long size) {
		// Only the size is swapped for rotated text, not the location.
		this.frame = new Rectangle(location, this.encodeCoordinate(size, true));
	}

	TextFrame(final ChartPart part, final PageLayout layout, final SectionInfo section) {
		// Frame and bounds start empty, and the frame keeps that value until setFrame or
		// setPlacement is called.
		this.frame = this.bounds = Rectangle.EMPTY;
		this.rotation = 0;
		this.rotation = computeRotation(part);
		this.layoutContent(part, layout, section);
	}
}
