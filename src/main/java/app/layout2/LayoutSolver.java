package app.layout2;

import app.core.FloatPacker;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.StringKeyedMap;

/**
 * Lays out child items with a solver chosen by the breakpoint setting.
 */
final class LayoutSolver extends LayoutBlock2 {

	private ShadingLimit cursor;

	private SpringSolver currentSolver;

	private LayoutSettings settings = new LayoutSettings();

	public LayoutSolver(DocumentContext6 context) {

		super(context);
	}

	/**
	 * Returns the smallest positive integer whose square is at least the value, or 1.
	 *
	 * @param value the value
	 * @return the rounded-up square root of the value
	 */
	private static int ceilSqrt(final int value) {

		// For 10 this returns 4, since 9 < 10 <= 16; a value below 1 skips the loop and yields 1.
		for (int i = 1; i <= value; i++) {
			if (value <= (i * i)) {
				return i;
			}
		}

		return 1;
	}

	private long computeCenter(final SnakePath snakePath) {
		// Compute the bounding rectangle of the path in flow direction.
		Rectangle bounds = snakePath.currentBounds();
		long projected = settings.getFlowDirection().normalize(bounds).getPackedSize();

		return (projected);
	}

	private void applyOffsets(final SnakePath snakePath) {

		Rectangle spiralSweep = snakePath.currentBounds();
		Rectangle offsets = settings.getFlowDirection().normalize(spiralSweep);

		// Offset that moves the bounds back to 0,0.
		final long offset = (FloatPacker.pack(-offsets.getX(), -offsets.getY()));
		ValueTransform transform = settings.getFlowDirection().createNode(settings.getNodeHorzAlign(), settings.getNodeVertAlign());

		for (MoveableShape strand : snakePath.getSegments()) {

			for (BitUtil point : strand.getPoints()) {
				if (point.isSkipped()) {
					continue;
				}
				Rectangle transformed = transform.transform(new Rectangle(point.getPoint(), point.getSize()), strand.getBounds().getHeight());
				Rectangle normalized = settings.getFlowDirection().normalize(transformed);

				// The packed offset is unpacked below with x from its low 32 bits and y from its
				// high float, then added to the combined rectangle.
				Rectangle combined = settings.getGroupDirection().apply(normalized, offsets);

				// Now apply the offset.
				Rectangle placed = new Rectangle(PackedPoint.pack(combined.getX() + Float.intBitsToFloat((int) offset), combined.getY()
						+ FloatPacker.highFloat(offset)), combined.getPackedSize());

				// Apply the position.
				point.getTarget().setOffset(placed.getLocation());
			}

		}
	}

	private SpringSolver createSolver(final long focusNode, final int minutes, final float repulsion) {

		// Breakpoint 0 derives the capacity from the minutes argument, which is the child count,
		// so 10 children give 4; breakpoint 2 uses the fixed setting; any value other than 0, 1 or
		// 2 throws.
		switch (settings.getBreakpoint()) {
		case 0:
			return (new CapacityLayout(focusNode, settings.getContentDirection(), settings.getOffset(),
					repulsion, ceilSqrt(minutes)));
		case 1:
			return (new TextLayoutLine(focusNode, settings.getContentDirection(), settings.getOffset(), repulsion));
		case 2:
			return (new CapacityLayout(focusNode, settings.getContentDirection(), settings.getOffset(),
					repulsion, settings.getFixedBreakpointValue()));
		default:
			throw new IllegalStateException("Unexpected breakpoint parameter.");
		}
	}

	private void applyPositions(final SpringSolver solver) {
		for (BitUtil point : solver.getEngine().getEdges()) {
			long loc = settings.getFlowDirection().decode(point.getSize());
			getContext().getFrameHandler().addBitsOp(loc, point.getTarget());
		}
	}

	private void setScale(final float repulsion) {

		// Apply the scale.
		getContext().getFrameHandler().addExtentOp(cursor.getLimitValue() * repulsion, cursor);
	}

	private boolean hasBreakpointMode() {
		return settings.getBreakpoint() != 1;
	}

	@Override
	public final void resetMarkers() {

		super.resetMarkers();

		// cursor keeps the marker created with 30; measureChildren and setScale read it, so
		// resetMarkers must run before them.
		cursor = getLayoutManager().getLimit(30);
		getLayoutManager().getLimit(1);
		getLayoutManager().getLimit(4);
		getLayoutManager().getLimit(15);
	}

	@Override
	protected final long computeExtent() {
		return (computeCenter(currentSolver.getEngine()));
	}

	@Override
	protected final boolean needsRestart() {
		return currentSolver.isSettled();
	}

	@Override
	protected final boolean isComplete() {
		return currentSolver.getEngine().currentBounds().isEmpty();
	}

	/**
	 * Applies the solver's scale and item positions.
	 */
	@Override
	protected final void prepareRetry() {
		// Scale is applied before positions; both read the solver built in measureChildren, which
		// must run first.
		setScale(currentSolver.getEngine().getScale());
		applyPositions(currentSolver);
	}

	/**
	 * Creates the solver and adds an item for each child.
	 */
	@Override
	protected final void measureChildren() {

		// The solver is built before any child is processed, and each child's offset is converted
		// to a length along the flow direction.
		float repulsion = LayoutMath2.clampPositive(cursor);

		// Create the solver.
		currentSolver = createSolver(settings.getFlowDirection().encode(getSpan()),
				getChildren3().size(), repulsion);

		for (LayoutItem2 child : getChildren3()) {

			BitUtil item = new BitUtil(child, settings.getFlowDirection().encode(child.getOffset()));
			currentSolver.process(item);
		}
	}

	/**
	 * Applies the offsets of the solved path to the children.
	 */
	@Override
	protected final void arrangeChildren() {
		applyOffsets(currentSolver.getEngine());
	}

	@Override
	protected final boolean shouldLayout() {
		// Lay out unless the span is unbounded and the breakpoint mode is 1.
		boolean unbounded = ((Float.isInfinite(Float.intBitsToFloat((int) getSpan())) || Float.isInfinite(FloatPacker
				.highFloat(getSpan()))));
		// The span packs two floats; infinity in either half counts as unbounded, and only
		// breakpoint mode 1 then declines layout.
		return (hasBreakpointMode() || !unbounded);
	}

	@Override
	public final void collectStrings(final StringKeyedMap<String> annotations) {
		// Read the layout options from the annotations
		settings.applySettings(annotations);
	}

	@Override
	public final void onExtentChanged(final long preferredExtent) {
		setExtent(settings.getExtraOptions().align(getOffset(), new Rectangle(0L, preferredExtent)).toPacked());
	}

}
