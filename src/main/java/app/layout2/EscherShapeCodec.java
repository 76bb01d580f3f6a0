/*
 * Converts between shape tree nodes and OfficeArt record containers in both directions. On read,
 * readEscherShape parses a record list and requires a leading GroupRecord of type 61444. It
 * gathers type 61447 blips into an image list and hands the container to convertShape, which works
 * with convertGroup and convertRecord to walk nested containers and apply each one's records
 * through applyShapeRecords. On write, writeShape emits a fixed container for plain shapes and
 * otherwise the buildShapeContainer output plus anchors, with groups recursing through
 * buildChildRecord and buildGroupContainer. The ErrorReporter context is shared by both property
 * appliers and holds the target map that links text segments to shapes.
 */
package app.layout2;

import app.core.DataReader;
import app.core.ObjectIntMap;
import app.core.StringUtils2;

final class EscherShapeCodec {
	/**
	 * Static switch; when set, readEscherShape runs its extra trace step after parsing the
	 * records.
	 */
	static boolean debugTrace;
	/**
	 * Shared with both appliers; its context field supplies the document for new shapes and its
	 * target map carries text segments between writing and reading.
	 */
	private ErrorReporter context;
	/**
	 * Fills the property tables when containers are built.
	 */
	private ShapePropertyApplier shapeWriter;
	/**
	 * Applies property tables to shapes when containers are read.
	 */
	private ShapePropertyApplier2 pictureWriter;

	EscherShapeCodec(ErrorReporter ctx) {
		context = ctx;
		shapeWriter = new ShapePropertyApplier(ctx);
		pictureWriter = new ShapePropertyApplier2(ctx);
	}

	/**
	 * Emits a fixed minimal container: a printed, solid shape record with flip index 75, one
	 * non-exclusive and one exclusive property table each holding a single literal int property,
	 * and a reset SignedIntProperty. No shape property other than the id is read.
	 */
	private static void writeShapeContainer(ShapeBase shape, SpanWriter sh) {
		GroupRecord group = new GroupRecord();
		ShapeRecord shapeRec = new ShapeRecord();
		shapeRec.setShapeId(shape.getShapeId());
		shapeRec.applyFlipIndex(75);
		shapeRec.setPrinted(true);
		shapeRec.setSolid();
		group.getChildren().add(shapeRec);
		ContentWriter definitions = new ContentWriter(false);
		definitions.getState().addIntProperty(127, 20971840);
		group.getChildren().add(definitions);
		ContentWriter exclusive = new ContentWriter(true);
		exclusive.getState().addIntProperty(1343, 65537);
		group.getChildren().add(exclusive);
		SignedIntProperty fsp = new SignedIntProperty();
		fsp.reset();
		group.getChildren().add(fsp);
		group.apply(sh);
	}

	/**
	 * Builds the full container in mode 3 with a throwaway context whose anchors list collects
	 * items during the build; the position is taken before the record is written so renderItems
	 * receives the offset where this record starts.
	 */
	private static void writeSingleShape(ShapeBase shape, SpanWriter sh) {
		SectionList anchors = new SectionList();
		ErrorReporter context = new ErrorReporter(shape.getDocument(), anchors, null, new ObjectIntMap(), null);
		Action record = new EscherShapeCodec(context).buildShapeContainer(shape, 3);
		int streamLength = (int) sh.getState().getPosition();
		record.apply(sh);
		anchors.renderItems(sh, streamLength);
	}

	/**
	 * Child 0 must be a GroupRecord with the group's own records; every later child is converted
	 * recursively and appended in order, and convertRecord throws on any child that is neither
	 * type 61443 nor 61444.
	 */
	private GroupShape convertGroup(ReferenceElement container) {
		GroupShape group = new GroupShape(this.context.context);
		applyShapeRecords((GroupRecord) container.getChild(0), group);
		for (int i = 1; i < container.getChildCount(); i++) {
			group.appendChild(convertRecord(container.getChild(i)));
		}
		return group;
	}

	/**
	 * Returns null for zero length, no records, a first record not of type 61444, or a container
	 * instance above 202; only the last case is logged, as error 10.
	 */
	static ChartPart readEscherShape(EscherDrawingReader drawing, DataReader data, int length, EventHandler eh) {
		if (length == 0) {
			return null;
		}
		data.getStream().getPosition();
		ProcessorList rec = new ProcessorList();
		rec.populate(data, length, eh);
		if (debugTrace) {
			StringUtils2.format("\nRead inline Escher, length:{0}", length);
			for (Object item : rec) {
			}
			data.getStream().getPosition();
		}
		if (rec.getCount() == 0) {
			return null;
		}
		if (rec.getItem(0).getParams().getType() != 61444) {
			return null;
		}
		GroupRecord container = (GroupRecord) rec.getItem(0);
		if (container.getRecord().getParams().getInstance() > 202) {
			DiagnosticLog.logError(eh, 10, "Shape is ignored due to: {0}", "unsupported shape type.");
			return null;
		}
		IndexMapper images = new SectionList();
		// Starts at 1 because item 0 is the shape container; only type 61447 items are gathered,
		// in their order.
		for (int i = 1; i < rec.getCount(); i++) {
			if (rec.getItem(i) != null && rec.getItem(i).getParams().getType() == 61447) {
				BlipRecord blip = (BlipRecord) rec.getItem(i);
				// A blip without image data takes the record right after it when that one is a
				// DrawingShape; e.g. with items container, blip, DrawingShape the blip at index 1
				// takes item 2.
				if (blip.getImageData() == null && i < rec.getCount() - 1 && (rec.getItem(i + 1) instanceof DrawingShape)) {
					blip.setImageData((DrawingShape) rec.getItem(i + 1));
				}
				images.add(blip);
			}
		}
		ErrorReporter context = new ErrorReporter(drawing.getDocument(), images, null, eh);
		ChartPart shape = new EscherShapeCodec(context).convertShape(container);
		// Every shape read this way gets wrap type 0.
		shape.setWrapType(0);
		return shape;
	}

	/**
	 * The group's own container is added first, built with the caller's mode, so convertGroup can
	 * read it back as child 0; child nodes follow in sibling order.
	 */
	private ReferenceElement buildGroupContainer(GroupShape parentShape, int mode) {
		ReferenceElement container = new ReferenceElement();
		GroupRecord group = buildShapeContainer(parentShape, mode);
		container.getChildren().add(group);
		Node2 child = parentShape.getFirstChild();
		while (child != null) {
			// Children are always built in mode 2, whatever the group's mode, so each gets a
			// client anchor; nested groups recurse.
			ContainerNode3 childRec = buildChildRecord((ShapeBase) child, 2);
			container.getChildren().add(childRec);
			child = child.getNextSibling();
		}
		return container;
	}

	/**
	 * Plain shapes take the fixed container; all others go through the full build with anchor
	 * rendering.
	 */
	static void writeShape(ShapeBase shape, SpanWriter sh) {
		shape.isTopLevel();
		if (shape.isPlainShape()) {
			writeShapeContainer(shape, sh);
		} else {
			writeSingleShape(shape, sh);
		}
	}

	/**
	 * Records are handled by type; null entries are logged as a warning and skipped, and unknown
	 * types are ignored.
	 */
	private void applyShapeRecords(GroupRecord group, ShapeBase shape) {
		ShapeBoundsRecord clientAnchor = null;
		for (int i = 0; i < group.getChildCount(); i++) {
			Action rec = group.getChild(i);
			if (rec == null) {
				this.context.logWarning("Invalid OfficeArt record found, ignored.");
			} else {
				switch (rec.getParams().getType()) {
					case 61449: {
						BoundsRecord childAnchor = (BoundsRecord) rec;
						shape.setRawSize(childAnchor.getOrigin());
						shape.setRawBounds(childAnchor.getExtent());
					}
					break;
					case 61450: {
						ShapeRecord spType = (ShapeRecord) rec;
						shape.setShapeId(spType.getShapeId());
						// -1 when the record is absolute, else -2 when closed, else its instance;
						// absolute is tested first, so a record flagged both gives -1.
						shape.setFlag4155(spType.isAbsolute() ? -1 : spType.isClosed() ? -2 : spType.getParams().getInstance());
						shape.setFlipMode(spType.getFlipMode());
					}
					break;
					case 61451:
					case 61730:
						// Both property-table record types go through the picture applier, which
						// also receives the container's header record.
						pictureWriter.apply(((ContentWriter) rec).getState(), shape, group.getRecord());
						break;
					case 61455:
						clientAnchor = (ShapeBoundsRecord) rec;
						break;
				}
			}
		}
		// The client anchor is applied after the loop, once all other records, including the flip
		// mode, have been applied whatever their order.
		if (clientAnchor != null) {
			ShapeBounds.setFlippedBounds(shape, clientAnchor.getLeft(), clientAnchor.getTop(), clientAnchor.getWidth(), clientAnchor.getHeight());
		}
	}

	/**
	 * Mode decides the records after the property tables: 0 locks the shape and adds no anchor, 2
	 * adds a client anchor with the shape's bounds, any other value but 3 adds a SignedIntProperty
	 * anchor, and 3 ends with a reset SignedIntProperty and skips the resize and sound records.
	 */
	final GroupRecord buildShapeContainer(ShapeBase shape, int mode) {
		GroupRecord group = new GroupRecord();
		Action anchor;
		// Placeholder shapes, which buildChildRecord treats as groups, begin with a bounds record
		// holding their coordinate origin and size.
		if (shape.isPlaceholder()) {
			BoundsRecord childAnchor = new BoundsRecord();
			childAnchor.setOrigin(shape.getCoordOrigin());
			childAnchor.setExtent(shape.getCoordSize());
			group.getChildren().add(childAnchor);
		}
		ShapeRecord shapeRec = new ShapeRecord();
		shapeRec.setShapeId(shape.getShapeId());
		// Kinds -2 and 201 map to flip index 75 and -1 maps to 0; any other kind is used as it
		// stands, e.g. 20 gives 20.
		switch (shape.getShapeKind()) {
			case -2:
			case 201:
				shapeRec.applyFlipIndex(75);
				break;
			case -1:
				shapeRec.applyFlipIndex(0);
				break;
			default:
				shapeRec.applyFlipIndex(shape.getShapeKind());
				break;
		}
		shapeRec.setAbsolute(shape.isPlaceholder());
		shapeRec.setLocked(mode == 0);
		shapeRec.setVisible(mode == 2);
		shapeRec.setBackground(shape.isNotDeleted());
		// Closed only for special-code shapes below the top level; applyShapeRecords reads this
		// back as -2 unless the record is also absolute.
		shapeRec.setClosed(shape.isSpecialCode() && !shape.isTopLevel());
		shapeRec.setPrinted(!shape.isPlaceholder());
		shapeRec.setSolid();
		shapeRec.setFlipMode(shape.getFlipMode());
		group.getChildren().add(shapeRec);
		ContentWriter definitions = new ContentWriter(false);
		ContentWriter exclusive = new ContentWriter(true);
		// The locked flag tells the applier whether mode 0 is in effect.
		this.shapeWriter.applyProperties(shape, definitions.getState(), exclusive.getState(), shapeRec.isLocked());
		// Tables are added only when the applier put something in them, so empty tables are never
		// written.
		if (definitions.getState().size() > 0) {
			group.getChildren().add(definitions);
		}
		if (exclusive.getState().size() > 0) {
			group.getChildren().add(exclusive);
		}
		if (mode == 3) {
			SignedIntProperty fsp = new SignedIntProperty();
			fsp.reset();
			group.getChildren().add(fsp);
		} else {
			if (!shapeRec.isLocked()) {
				if (shapeRec.isVisible()) {
					ShapeBoundsRecord clientAnchor = new ShapeBoundsRecord();
					ShapeBounds bounds = ShapeBounds.readBounds(shape);
					clientAnchor.setLeft((int) bounds.left);
					clientAnchor.setTop((int) bounds.top);
					clientAnchor.setWidth((int) bounds.width);
					clientAnchor.setHeight((int) bounds.height);
					anchor = clientAnchor;
				} else {
					anchor = new SignedIntProperty();
				}
				group.getChildren().add(anchor);
			}
			IntRecord resize = new IntRecord();
			resize.reset();
			group.getChildren().add(resize);
			// The sound record is written only for a nonzero value.
			if (shape.getSizeCode128() != 0) {
				ValueRecord4 sound = new ValueRecord4();
				sound.setValue(shape.getSizeCode128());
				group.getChildren().add(sound);
			}
		}
		// A text segment in property 4156 is stored in the context's target map by shape id so a
		// later read with the same map can reattach it.
		TextSegment segment = (TextSegment) shape.getPropertyTable().get(4156);
		if (segment != null) {
			this.context.target.put(shape.getShapeId(), segment);
		}
		return group;
	}

	/**
	 * Group containers (61443) and shape containers (61444) are the only accepted types; anything
	 * else throws IllegalStateException.
	 */
	final ShapeBase convertRecord(Action record) {
		switch (record.getParams().getType()) {
			case 61443:
				return convertGroup((ReferenceElement) record);
			case 61444:
				return convertShape((GroupRecord) record);
			default:
				throw new IllegalStateException("Unknown escher record type in a group container.");
		}
	}

	/**
	 * Placeholder shapes are cast to GroupShape and written with their children; all others become
	 * a single shape container.
	 */
	final ContainerNode3 buildChildRecord(ShapeBase p, int mode) {
		if (p.isPlaceholder()) {
			return buildGroupContainer((GroupShape) p, mode);
		}
		return buildShapeContainer(p, mode);
	}

	final ChartPart convertShape(GroupRecord container) {
		ChartPart shape = new ChartPart(this.context.context);
		applyShapeRecords(container, shape);
		// Property 4124 has to be set by the applied records; if the table returns null for it,
		// the unboxing throws NullPointerException.
		int drawingId = ((Integer) shape.getPropertyTable().get(4124)).intValue();
		// The id from property 4124 selects the text segment to restore, and only when the context
		// has a target map.
		if (this.context.target != null) {
			TextSegment segment = this.context.target.get(drawingId);
			if (segment != null) {
				shape.getPropertyTable().setValue(4156, segment);
			}
		}
		return shape;
	}
}
