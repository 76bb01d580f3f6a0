package app.layout2;

/**
 * A fill step that computes values from a base offset, a scale, an inset and an extent.
 */
abstract class FillStep {

	private StyledBox owner;

	private FieldElement baseOffset;

	private FieldElement scale;

	private FieldElement inset;

	private FieldElement extent;

	private boolean useDirect;

	private boolean visible;

	/**
	 * Both flags are fixed at construction; instant makes resolve return the given value instead
	 * of a computed one.
	 */
	protected FillStep(final StyledBox component, final FieldElement offset, final FieldElement fillScale, final FieldElement padding,
			final FieldElement size, final boolean instant, final boolean visibility) {

		owner = component;
		baseOffset = offset;
		scale = fillScale;
		inset = padding;
		extent = size;
		useDirect = instant;
		visible = visibility;
	}

	/**
	 * Returns normalize(extent + inset + value * scale); for extent 10, inset 2, value 3 and scale
	 * 4 the sum before normalization is 24.
	 */
	private FieldElement computeValue(final FieldElement value) {

		FieldElement sz = (extent);
		FieldElement mar = (inset);
		final FieldElement scaled = (FieldElement.multiply(value, scale));

		return (FieldElement.normalize(FieldElement.add(FieldElement.add(sz, mar), scaled)));
	}

	final StyledBox getOwner() {

		return owner;
	}

	/**
	 * Adds the base offset to a size.
	 *
	 * @param size the size
	 * @param value unused here
	 * @return the size plus the base offset
	 */
	FieldElement blend(final FieldElement size, final FieldElement value) {
		return (FieldElement.add(size, baseOffset));
	}

	/**
	 * Returns the given value when direct values are used, otherwise the value computed from the size.
	 *
	 * @param size the size
	 * @param value the direct value
	 * @return the value or the computed value
	 */
	final FieldElement resolve(final FieldElement size, final FieldElement value) {

		// With direct values the size is ignored; otherwise the given value is ignored and only
		// the size is used.
		if (useDirect) {
			return value;
		}

		return computeValue(size);
	}

	abstract FieldElement apply(final FieldElement size, final FieldElement avail, final ParagraphFormat paperSize);

	protected final boolean isUseDirect() {

		return useDirect;
	}

	protected final FieldElement getExtent() {

		return extent;
	}

	protected final FieldElement getInset() {

		return inset;
	}

	protected final FieldElement getBaseOffset() {

		return baseOffset;
	}

	final boolean isVisible() {

		return visible;
	}

}
