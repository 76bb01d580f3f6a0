package app.core;

public final class TransformableShape extends SkinnedShape {
	/**
	 * The box relative values are mapped into when no other is given: the unit square, which
	 * leaves them as they are.
	 */
	private Rectangle defaultTransform = new Rectangle(0f, 0f, 1f, 1f);
	private Corner topLeft, bottomRight;
	private Extent width, height;
	private boolean normalized;

	/**
	 * Starts as a degenerate shape: bottomRight equals topLeft, height is zero, and the shape is
	 * already normalized.
	 */
	private TransformableShape(Corner topLeft, Extent width) {
		super(4);
		this.topLeft = topLeft;
		this.width = width;
		bottomRight = topLeft;
		height = new Extent(0, true); // effectively zero
		setShapeType(4);
		normalized = true;
	}

	public TransformableShape(Corner topLeft, Extent width, Corner bottomRight, Extent height) {
		this(topLeft, width);
		this.bottomRight = bottomRight;
		this.height = height;
	}

	/**
	 * A transform is needed when any position or extent is relative, or when the shape is not yet
	 * normalized.
	 */
	private boolean needsTransform() {
		if (topLeft.getX().isRelative() || topLeft.getY().isRelative() || bottomRight.getX().isRelative()
				|| bottomRight.getY().isRelative() || width.isRelative() || height.isRelative())
			return true;
		if (!normalized)
			return true;
		return false;
	}

	public final Rectangle getDefaultTransform() {
		return defaultTransform;
	}

	public final void setNormalized(boolean normalized) {
		this.normalized = normalized;
	}

	/*
	 * Returns a copy of the shape with positions and sizes mapped through the
	 * given transform, or through the default transform when the given one is
	 * unset. The height is clamped to the width.
	 */
	public final TransformableShape transform(Rectangle t) {
		Rectangle matrix;

		if (t.isUnset())
			matrix = defaultTransform;
		else
			matrix = t;

		// Nothing relative and already normalized: a plain copy is returned and the transform is
		// not applied.
		if (!needsTransform())
			return (TransformableShape) copy();

		float tlX = topLeft.getX().getValue(), tlY = topLeft.getY().getValue();
		float brX = bottomRight.getX().getValue(), brY = bottomRight.getY().getValue();
		float w = width.getValue(), h = height.getValue();

		boolean normalize = !normalized;
		float aspect = 1.0F;
		// The ratio of vertical to horizontal scale. For example, scaleX 2 and scaleY 3 give an
		// aspect of 1.5.
		if (normalize)
			aspect = matrix.getScaleY() / matrix.getScaleX();

		if (normalize) {
			tlX = tlX * matrix.getScaleX() + matrix.getTranslateX();
			// Y is divided by aspect here and scaled back by the matrix at the end. With tlY 4,
			// scaleY 3, ty 0 and aspect 1.5: 12 / 1.5 = 8, then 8 * 1.5 = 12.
			tlY = (tlY * matrix.getScaleY() + matrix.getTranslateY()) / aspect;
			brX = brX * matrix.getScaleX() + matrix.getTranslateX();
			brY = (brY * matrix.getScaleY() + matrix.getTranslateY()) / aspect;
			w *= matrix.getScaleX();
			// Both extents use scaleX, so the height does not follow the vertical scale.
			h *= matrix.getScaleX();
		} else {
			// A normalized shape maps only its relative values. Absolute ones pass through
			// unchanged.
			if (topLeft.getX().isRelative())
				tlX = tlX * matrix.getScaleX() + matrix.getTranslateX();
			if (topLeft.getY().isRelative())
				tlY = tlY * matrix.getScaleY() + matrix.getTranslateY();
			if (bottomRight.getX().isRelative())
				brX = brX * matrix.getScaleX() + matrix.getTranslateX();
			if (bottomRight.getY().isRelative())
				brY = brY * matrix.getScaleY() + matrix.getTranslateY();
			if (width.isRelative())
				w *= matrix.getScaleX();
			if (height.isRelative())
				h *= matrix.getScaleX();
		}
		// For example, w 10 and h 15 give h 10.
		if (h > w)
			h = w;

		TransformableShape s = (TransformableShape) copy();
		s.topLeft = new Corner(tlX, false, tlY, false);
		s.bottomRight = new Corner(brX, false, brY, false);
		s.width = new Extent(w, false);
		s.height = new Extent(h, false);

		// Only the translation of an existing non-identity matrix is rescaled. Its linear part is
		// kept.
		if (!s.normalized && !FloatMatrix.isIdentityOrNull(s.getMatrix())) {
			float tx = s.getMatrix().getE() * matrix.getScaleX(), ty = s.getMatrix().getF()
					* matrix.getScaleY();
			s.setMatrix(new FloatMatrix(s.getMatrix().getA(), s.getMatrix().getB(), s.getMatrix().getC(),
					s.getMatrix().getD(), tx, ty));
		}

		// Restores the vertical ratio removed from the y values above, creating a matrix first if
		// there is none.
		if (aspect != 1.0F && normalize) {
			if (s.getMatrix() == null)
				s.setMatrix(new FloatMatrix());
			s.getMatrix().scale(1.0F, aspect, 1);
		}
		// Marks the result so that a later transform maps only its relative values.
		s.normalized = true;
		return s;
	}

	public final void setDefaultTransform(Rectangle defaultTransform) {
		this.defaultTransform = defaultTransform;
	}

	public final boolean isNormalized() {
		return normalized;
	}

	/*
	 * Read as a radial gradient: the top-left corner is the centre of the end circle and the
	 * width its radius; the bottom-right corner is the focal point and the height the focal
	 * radius.
	 */

	/** Same as {@link #getTopLeft()}: the centre of the end circle. */
	public final Corner getCenter() {
		return topLeft;
	}

	/** Same as {@link #getWidth()}: the radius of the end circle. */
	public final Extent getRadius() {
		return width;
	}

	/** Same as {@link #getHeight()}: the radius of the focal circle. */
	public final Extent getFocalRadius() {
		return height;
	}

	public final Extent getWidth() {
		return width;
	}

	public final Extent getHeight() {
		return height;
	}

	public final Corner getBottomRight() {
		return bottomRight;
	}

	public final Corner getTopLeft() {
		return topLeft;
	}

	public final void setBottomRight(Corner bottomRight) {
		this.bottomRight = bottomRight;
	}

}
