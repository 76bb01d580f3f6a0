/*
 * Writes visited content to an export writer held in an ExportContext, tracking nested save levels
 * in index. Visits that change transform or clip save state at the current level before drawing
 * and restore it afterward, so each begin and end pair must test the same condition or the level
 * drifts. drawRecord sets the frame bounds, commits, then finishes and closes the writer, so it
 * must be the last call.
 */
package app.core;

public final class TextRenderState extends ContentVisitor {
	private int index;
	private long startOffset;
	private ExportContext state;

	public TextRenderState(final ByteSink2 sink, final long startOffset, final float width, final float height) {
		this(sink, startOffset, width, height, (byte)0);
	}

	private TextRenderState(final ByteSink2 sink, final long startOffset, final float width, final float height, final byte marker) {
		this.startOffset = 0L;
		this.startOffset = startOffset;
		this.state = new ExportContext(sink, width, height, null);
	}

	private void decrementIndex() {
		// Pairs with the post-increment save in beginIfNeeded: a save at level 0 leaves index 1,
		// and this restores level 0.
		this.state.getWriter().restoreState(--this.index);
	}

	private void finishDrawing() {
		this.state.getWriter().finish();
		this.state.getWriter().close();
	}

	private void undoIfNeeded(final KeyPairSource source) {
		if (!RouteChecks.hasUsableRoute(source) && !RouteChecks.hasPathPoints(source)) {
			return;
		}
		this.decrementIndex();
	}

	private void beginIfNeeded(final KeyPairSource source) {
		// Saves unconditionally, then applies the source's transform and clip only when it has
		// them.
		this.state.getWriter().saveState(this.index++);
		if (RouteChecks.hasUsableRoute(source)) {
			this.state.getWriter().setTransform(source.getCurrent());
		}
		if (RouteChecks.hasPathPoints(source)) {
			this.state.getWriter().selectClipPath(this.state.getObjectTable().indexOfPath(source.getPublicKey()));
		}
	}

	private void beginOp(final KeyPairSource source) {
		// Skips the save when the source has neither a usable route nor path points, the same test
		// undoIfNeeded uses.
		if (!RouteChecks.hasUsableRoute(source) && !RouteChecks.hasPathPoints(source)) {
			return;
		}
		this.beginIfNeeded(source);
	}

	private void drawAlpha(final TextShape shape) {
		this.state.getWriter().setTransform(shape.getRotatedTransform());
	}

	public final void setPen(final Color2 color) {
		this.state.getWriter().setColor(color);
	}

	public final void setFontSize() {
		this.state.getWriter().writeFontSize(7);
	}

	public final void setLineJoin() {
		this.state.getWriter().writeLineJoin(2);
	}

	public final void endPage() {
		this.state.getWriter().endPage();
		this.state.getFrame().begin();
		this.state.getFrame().reset();
	}

	public final void drawRecord() {
		this.state.getFrame().setBounds(this.startOffset, this.state.getWidth(), this.state.getHeight());
		this.state.getFrame().commit();
		this.state.getWriter().writeEnd();
		this.finishDrawing();
	}

	public final void setScale(final float scale) {
		this.state.getWriter().setScale(scale, scale);
	}

	@Override
	public final void beginOptions(final Options options) {
		this.beginOp(options);
	}

	@Override
	public final void endOptions(final Options options) {
		this.undoIfNeeded(options);
	}

	@Override
	public final void visitPathElement(final PathElement pathElement) {
		this.beginOp(pathElement);
		Rectangle fillBounds;
		// Fill bounds are computed only for CMYK-space elements; others pass an empty rectangle to
		// the fill and stroke lookups.
		if (PathFactory.hasCmykSpace(pathElement)) {
			fillBounds = BoundsCalculator.getBounds(pathElement.getPath());
		}
		else {
			fillBounds = Rectangle.EMPTY;
		}
		final int pathIndex = this.state.getObjectTable().indexOfPath(pathElement.getPath());
		if (pathElement.getClip() != null) {
			// A clip value of 0 fills directly with the operator's solid value; any other value
			// goes through a fill-table entry.
			if (pathElement.getClip().getValue() == 0) {
				this.state.getWriter().fillPathSolid(pathIndex, ((ColorOperator)pathElement.getClip()).getValue());
			}
			else {
				this.state.getWriter().fillPath(pathIndex, this.state.getObjectTable().indexOfFill(pathElement.getClip(), fillBounds));
			}
		}
		// Fill and stroke are independent; an element with both is filled first, then stroked with
		// the same path index.
		if (pathElement.getState() != null) {
			this.state.getWriter().strokePath(pathIndex, this.state.getObjectTable().indexOfStroke(pathElement.getState(), fillBounds));
		}
		this.undoIfNeeded(pathElement);
	}

	@Override
	public final void visitStreamObject(final PdfStreamObject pdfStreamObject) {
		// Annotations go onto a copy, so the visited image keeps its own.
		final PdfStreamObject pdfStreamObject2 = pdfStreamObject.copy();
		ActionGroup.addAll(pdfStreamObject2, pdfStreamObject2.peekAnnotations());
		final IndexedPair image = this.state.getObjectTable().registerImage(pdfStreamObject2.getData());
		final Insets owner = pdfStreamObject2.getOwner();
		// Bounds come from the registered image payload and are mapped through the owner insets
		// unless those are empty or null.
		Rectangle bounds = new Rectangle(image.getPayload().getX(), image.getPayload().getY(), image.getPayload().getWidth(), image.getPayload().getHeight());
		if (!Insets.isEmptyOrNull(owner)) {
			bounds = owner.transformRect(bounds);
		}
		final Rectangle reference = pdfStreamObject2.getReference();
		this.state.getWriter().drawImage(image.getIndex(), bounds, reference);
	}

	@Override
	public final void visitTextShape(final TextShape shape) {
		if (shape.isLocked()) {
			return;
		}
		// Returning here skips the save too, so a locked or fully transparent shape leaves the
		// level unchanged.
		if (Color2.equal(shape.getColor(), Color2.TRANSPARENT) && Color2.equal(shape.getOutlineColor(), Color2.TRANSPARENT)) {
			return;
		}
		this.beginIfNeeded(shape);
		int flags = shape.getFont().getFlags();
		// Synthetic italics apply the rotated transform and clear bit value 2 from the flags used
		// for the font lookup.
		if (shape.getFont().isSyntheticItalic()) {
			this.drawAlpha(shape);
			flags &= ~2;
		}
		final int fontIndex = this.state.getObjectTable().indexOfFont(shape.getFont(), flags);
		final long pack = PackedPoint.pack(shape.getX(), shape.getBottom());
		if (!Color2.equal(shape.getColor(), Color2.TRANSPARENT)) {
			this.state.getWriter().drawText(fontIndex, shape.getText(), shape.getColor(), pack, this.state.getObjectTable().getTextOptions());
		}
		if (!Color2.equal(shape.getOutlineColor(), Color2.TRANSPARENT)) {
			// Outlines are never drawn; a non-transparent outline color only produces a warning.
			this.state.warn("Rendering of Outlined and Embossed text is not supported upon exporting to EMF.");
		}
		// Always restores, matching the unconditional save in beginIfNeeded.
		this.decrementIndex();
	}
}
