/*
 * Applies parsed drawing records to the builder's canvas, graphics state, path, clip and object
 * table by each record's type code. dispatch first passes every record through three switches for
 * drawing setup, state values and save/restore, each ignoring codes it does not handle. In strict
 * mode it stops there; otherwise a further switch routes pen, shape, clip, object and text records
 * to the helpers below. Helpers add geometry only while the builder's path is recording, and
 * several move the packed current position afterward.
 */
package app.core;

final class RecordDispatcher extends AbstractPaintContext {
	public RecordDispatcher(final DrawState2 drawState2) {
		// Defaults to non-strict, so every record type below is handled.
		this(drawState2, false);
	}

	public RecordDispatcher(final DrawState2 drawState2, final boolean strict) {
		super(drawState2, true, strict);
	}

	private void dispatchDrawing(final FrameTimer graphicsObject) {
		// Each case casts the payload to the type its code carries; a mismatched payload raises
		// ClassCastException.
		switch (graphicsObject.getType()) {
		case 11:
			this.builder.getCanvas().setViewportWidth(((LoaderTask)graphicsObject.getPath()).getValue());
			return;
		case 9:
			this.builder.getCanvas().setViewportHeight(((TimestampHolder)graphicsObject.getPath()).getStartTime());
			return;
		case 10:
			this.builder.getCanvas().setX(((ElapsedTime)graphicsObject.getPath()).getElapsed());
			return;
		case 12:
			this.builder.getCanvas().setY(((LongValueReader)graphicsObject.getPath()).getValue());
			return;
		case 31:
			this.builder.getCanvas().applyViewportWidth(((HandleHolder)graphicsObject.getPath()).getHandle());
			return;
		case 17:
			this.builder.getCanvas().setMapMode(((ValueHolder)graphicsObject.getPath()).getValue());
			return;
		case 32:
			this.builder.getCanvas().applyWindowX(((HandleHolder)graphicsObject.getPath()).getHandle());
			return;
		case 35:
			final PayloadEntry transformRecord = (PayloadEntry)graphicsObject.getPath();
			// This table is passed with a fixed count of 4, while code 36 supplies its own count.
			this.builder.getCanvas().setTransform(transformRecord.getPayload(), 4);
			return;
		case 36:
			final StatsHolder statsHolder = (StatsHolder)graphicsObject.getPath();
			this.builder.getCanvas().setTransform(statsHolder.getTable(), statsHolder.getCount());
		}
	}

	private void dispatchState(final FrameTimer graphicsObject) {
		switch (graphicsObject.getType()) {
		case 22:
			this.builder.setFlags(((IntAttribute)graphicsObject.getPath()).getCount());
			return;
		case 18:
			this.builder.setDrawMode(((ProtocolVersion)graphicsObject.getPath()).getVersion());
			return;
		case 27:
			this.builder.setPackedOrigin(((SerialNumber)graphicsObject.getPath()).getSerialNumber());
			return;
		case 24:
			this.builder.setPosition(((PaletteReader)graphicsObject.getPath()).getPalette());
			return;
		case 20:
			this.builder.setFontHeight(((UnsignedIntAttribute)graphicsObject.getPath()).getValue());
			return;
		case 19:
			this.builder.setPathState(((ValueHolder)graphicsObject.getPath()).getValue());
			return;
		case 25:
			this.builder.setBackgroundColor(((InfoHolder)graphicsObject.getPath()).getInfo());
			return;
		case 57:
			this.builder.setOffset(((ValueHolder)graphicsObject.getPath()).getValue());
		}
	}

	private void dispatchPath(final FrameTimer graphicsObject) {
		switch (graphicsObject.getType()) {
		case 33:
			this.builder.pushState();
			return;
		case 34:
			this.builder.popState(((ValueHolder)graphicsObject.getPath()).getValue());
		}
	}

	private void dispatchText(final TextOutRecord textRecord) {
		// Single text records pass their version, scale factors and one entry; polytext repeats
		// the same call for each entry.
		this.emitText(textRecord.getVersion(), textRecord.getScaleX(), textRecord.getScaleY(), textRecord.getEntry());
	}

	private void emitText(final int version, final float x, final float y, final ShapeEntry shapeEntry) {
		// Empty entries draw nothing and leave the position unchanged.
		if (shapeEntry.isEmpty()) {
			return;
		}
		final TextRunLayout layout = shapeEntry.layout(this.builder.computeClip(), this.getContext().getSettings());
		// Without position updating, the run starts at the entry's own stored position.
		long position = shapeEntry.getPosition();
		final boolean hasSpacing = shapeEntry.getSpacing() != null;
		if (this.getBuilder().isUpdatingPosition()) {
			// the run starts at the current position and moves it past its width
			position = this.getBuilder().getPosition();
			this.builder.setPackedOrigin(FixedMath.offsetX(position, layout.getWidth()));
		}
		// The renderer is built whether or not a path is recording; its outlines reach the path
		// only while recording.
		final TextRenderer3 textRenderer = new TextRenderer3(this.builder, layout, position, version, x, y, hasSpacing, null);
		if (this.getBuilder().getPath().isRecording()) {
			final PathSegments[] outlines = textRenderer.getOutlines();
			for (int i = 0; i < outlines.length; ++i) {
				this.getBuilder().getPath().addOutline(outlines[i]);
			}
		}
	}

	private void dispatchPolyText(final ShapeSet polyText) {
		for (final ShapeEntry shapeEntry : polyText.getEntries()) {
			this.emitText(polyText.getVersion(), polyText.getScaleX(), polyText.getScaleY(), shapeEntry);
		}
	}

	private void dispatchPaintState(final IntAttribute clipPath) {
		// With no current path the record is ignored; otherwise figures are closed, the builder's
		// fill mode is applied, the path becomes the clip combined by the record's count, and the
		// path is cleared so later records start fresh.
		if (this.getBuilder().getPath().getCurrentPath() == null) {
			return;
		}
		this.getBuilder().getPath().finishFigures();
		this.getBuilder().getPath().getCurrentPath().setFillMode(FillModes.toFillModeIndex(this.getBuilder().getFillMode()));
		this.builder.selectClipPath(this.getBuilder().getPath().getCurrentPath(), clipPath.getCount());
		this.getBuilder().getPath().reset();
	}

	private void dispatchClip(final ClipRegionRecord clipRegion) {
		if (clipRegion.hasNoRegion()) {
			// A record without a region has effect only for mode 5, which resets the clip; other
			// modes without a region are ignored.
			if (clipRegion.getMode() == 5) {
				this.builder.getClip().reset();
			}
		}
		else {
			this.builder.selectClipRegion(clipRegion.getRegion(), clipRegion.getMode());
		}
	}

	private void dispatchPen(final PolylineRecord polyline) {
		if (polyline.isEmpty()) {
			return;
		}
		// Segment coordinates are resolved from the current position before it changes.
		final Path2 segment = polyline.toSegment(this.getBuilder().getPosition());
		if (this.getBuilder().getPath().isRecording()) {
			this.getBuilder().getPath().addSegment(segment);
		}
		// Only records that update the position move the origin, to the segment's end point.
		if (polyline.updatesPosition()) {
			this.builder.setPackedOrigin(segment.getEndPoint());
		}
	}

	private void dispatchColor(final AbstractFieldNode node) {
		// Tagged shapes are skipped; for SolidPaintNode that means an empty rectangle.
		if (node.isTagged()) {
			return;
		}
		if (this.getBuilder().getPath().isRecording()) {
			this.getBuilder().getPath().addShape(node.getDescriptor());
		}
	}

	private void dispatchGlyphs(final PathSegmentReader reader) {
		if (reader.isEmpty()) {
			return;
		}
		if (this.getBuilder().getPath().isRecording()) {
			final Path2[] segments = reader.getSegments(this.getBuilder().getPosition()).toArray(new Path2[0]);
			for (int i = 0; i < segments.length; ++i) {
				final Path2 path2 = segments[i];
				this.getBuilder().getPath().addSegment(path2);
				if (path2.isClosed()) {
					this.getBuilder().getPath().closeFigure();
				}
			}
		}
		// The origin moves to the last of the reader's values even when no path is recording.
		this.builder.setPackedOrigin(reader.getValues()[reader.getCount() - 1]);
	}

	public final void dispatch(final FrameTimer graphicsObject) {
		this.dispatchDrawing(graphicsObject);
		this.dispatchState(graphicsObject);
		this.dispatchPath(graphicsObject);
		// Strict mode stops after the setup, state and save/restore codes, so geometry, clip,
		// object and text records are ignored.
		if (this.strict) {
			return;
		}
		switch (graphicsObject.getType()) {
		case 2:
		case 4:
		case 5:
		case 6:
		case 54:
		case 85:
		case 87:
		case 88:
		case 89:
			this.dispatchPen((PolylineRecord)graphicsObject.getPath());
			return;
		case 3:
		case 7:
		case 8:
		case 42:
		case 43:
		case 44:
		case 46:
		case 47:
		case 86:
		case 90:
		case 91:
			this.dispatchColor((AbstractFieldNode)graphicsObject.getPath());
			return;
		case 26:
			this.builder.offsetClip(((OffsetClipRecord)graphicsObject.getPath()).getClipOffset());
			return;
		case 28:
			this.builder.getClip().setMetaRegion();
			return;
		case 29:
			this.builder.excludeClipRect(((ExcludeClipRecord)graphicsObject.getPath()).getBounds());
			return;
		case 30:
			this.builder.intersectClipRect(((IntersectClipRecord)graphicsObject.getPath()).getBounds());
			return;
		case 37:
			this.builder.selectObject(((ValueHolder)graphicsObject.getPath()).getValue());
			return;
		case 38:
		case 39:
		case 49:
		case 82:
		case 93:
		case 94:
		case 95:
			// Object-creating records add their held object to the table; code 40 deletes by the
			// index in its payload.
			this.stateHolder.addObject(((ObjectHolder)graphicsObject.getPath()).getObject());
			return;
		case 40:
			this.stateHolder.deleteObject(((ValueHolder)graphicsObject.getPath()).getValue());
			return;
		case 45:
		case 55:
			final CurveSegmentEncoder curveSegmentEncoder = (CurveSegmentEncoder)graphicsObject.getPath();
			// Curve records take their segment count from the builder's arc direction before being
			// handled as polylines.
			curveSegmentEncoder.setSegmentCount(this.getBuilder().getArcDirection());
			this.dispatchPen(curveSegmentEncoder);
			return;
		case 56:
		case 92:
			this.dispatchGlyphs((PathSegmentReader)graphicsObject.getPath());
			return;
		case 59:
			// Codes 59 to 68 control path recording, which decides whether the geometry helpers
			// add anything.
			this.getBuilder().getPath().begin();
			return;
		case 60:
			this.getBuilder().getPath().end();
			return;
		case 61:
			this.getBuilder().getPath().closeFigure();
			return;
		case 62:
		case 63:
		case 64:
			this.getBuilder().getPath().reset();
			return;
		case 67:
			this.dispatchPaintState((IntAttribute)graphicsObject.getPath());
			return;
		case 68:
			this.getBuilder().getPath().abort();
			return;
		case 75:
			this.dispatchClip((ClipRegionRecord)graphicsObject.getPath());
			return;
		case 83:
		case 84:
		case 108:
			this.dispatchText((TextOutRecord)graphicsObject.getPath());
			return;
		case 96:
		case 97:
			this.dispatchPolyText((ShapeSet)graphicsObject.getPath());
		}
	}
}
