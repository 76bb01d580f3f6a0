/*
 * Reads and writes an Escher (OfficeArt) drawing block for a document. Shapes are kept in two
 * dictionaries keyed by shape id, for drawing type 0 (mainShapes) and type 1 (textboxShapes), plus
 * one optional anchor shape. read parses a drawing-group container followed by drawings, each
 * prefixed by a mode byte, then converts their records into shapes. serialize builds a new group
 * container and drawing list from the stored shapes, lays them out, renumbers the headers and
 * writes everything. drawingGroup and records are replaced by each read or serialize call and
 * shared by the helpers they call.
 */
package app.layout2;

import app.core.DataReader;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.ObjectMap;
import app.core.ObjectIntMap;
import app.core.PrimitiveWriter;
import app.core.StringUtils2;
import app.core.Casts;
import java.util.ArrayList;
import java.util.Map;

final class EscherDrawingReader {
	private IntKeyDictionary<ShapeBase> mainShapes = new IntKeyDictionary<ShapeBase>();
	private Document document;
	private ShapeContainer2 drawingGroup;
	private EventHandler context;
	private ObjectMap<BlipRecord> textRecords = new ObjectMap<BlipRecord>();
	private ProcessorList records;
	/**
	 * The one shape kept outside both dictionaries; serialize writes it only into the type 0
	 * drawing.
	 */
	private ChartPart anchor;
	private IntKeyDictionary<ShapeBase> textboxShapes = new IntKeyDictionary<ShapeBase>();

	EscherDrawingReader(Document document, EventHandler ctx) {
		this.document = document;
		this.context = ctx;
	}
	/**
	 * Only types 0 and 1 are valid; any other value, including a mode byte read from a file,
	 * throws IllegalStateException.
	 */
	private IntKeyDictionary<ShapeBase> shapesForType(int type) {
		switch (type) {
			case 0: return mainShapes;
			case 1: return textboxShapes;
			default: throw new IllegalStateException("Unexpected drawing type.");
		}
	}
	/**
	 * Returns a new list, so sorting with NodeComparator does not disturb the dictionary's own
	 * order.
	 */
	private static ArrayList<ShapeBase> copySorted(IntKeyDictionary<ShapeBase> dict) {
		ArrayList<ShapeBase> shapes = new ArrayList<ShapeBase>(dict.getCount());
		for (ShapeBase shape : dict.getValues()) {
			Lists.add(shapes, shape);
		}
		NodeComparator.sortNodes(shapes);
		return shapes;
	}
	/**
	 * Writes the group container, then each drawing as its mode byte followed by its own content.
	 * The result is the number of bytes written, measured from the writer position before the
	 * group. The one-byte prefix matches what read consumes before parsing each drawing.
	 */
	private int write(SpanWriter writer) {
		int start = (int)writer.getState().getPosition();
		drawingGroup.apply(writer);
		for (Action record : records) {
			TimelineNode drawing = (TimelineNode)record;
			writer.writeByte((byte)drawing.getMode());
			drawing.apply(writer);
		}
		return (int)writer.getState().getPosition() - start;
	}
	private void indexTextRecord(BlipRecord blip) {
		textRecords.put(blip.getImageData().getExtent(), blip);
	}
	/**
	 * Creates a drawing of the given type whose header gets one child record per stored shape, in
	 * NodeComparator order. idMap is shared across both types during serialize. The ContentLayer
	 * is handed to the reporter and is appended only if it has children after the shapes are
	 * built.
	 */
	private void buildDrawing(int type, ObjectIntMap idMap) {
		TimelineNode drawing = TimelineNode.create(type);
		ContentLayer layer = new ContentLayer();
		ErrorReporter reporter = new ErrorReporter(this.document, this.drawingGroup.getShapeChild(), layer, idMap, this.context);
		EscherShapeCodec codec = new EscherShapeCodec(reporter);
		ArrayList<ShapeBase> list = copySorted(shapesForType(type));
		ContainerNode3 header = drawing.getHeaderNode();
		for (int i1 = 0; i1 < list.size(); i1++) {
			header.getChildren().add(codec.buildChildRecord(list.get(i1), 1));
		}
		if (type == 0) {
			if (this.anchor != null) {
				GroupRecord group = codec.buildShapeContainer(this.anchor, 0);
				drawing.getChildren().add(group);
			}
		}
		if (layer.getChildCount() > 0)
			drawing.getChildren().add(layer);
		this.records.add(drawing);
	}
	/**
	 * For each id pair in the reporter's cache, the source shape is flagged with the target's
	 * shape code; a pair is skipped unless both ids are in this dictionary.
	 */
	private static void linkShapes(IntKeyDictionary<ShapeBase> shapes, ErrorReporter reporter) {
		for (Map.Entry<Integer, Integer> entry : reporter.cache.entrySet()) {
			ShapeBase source = shapes.get(entry.getKey().intValue());
			ShapeBase target = shapes.get(entry.getValue().intValue());
			if (source != null && target != null)
				source.setFlag4155(target.getShapeCode());
		}
	}
	/**
	 * Child 0 is skipped, and each later child is converted and stored under its shape id with its
	 * index minus one, so the first converted child gets 0.
	 */
	private static void readGroupShapes(ReferenceElement group, EscherShapeCodec codec, IntKeyDictionary<ShapeBase> shapes) {
		for (int i = 1; i < group.getChildCount(); i++) {
			ShapeBase shape = codec.convertRecord((ContainerNode3)group.getChild(i));
			shape.setSizeCode4154(i - 1);
			shapes.set(shape.getShapeId(), shape);
		}
	}
	/**
	 * Shapes go to the dictionary chosen by the drawing's mode, so every drawing of one mode feeds
	 * the same dictionary. Only a record of type 61444 can set the anchor, and a later qualifying
	 * one overwrites an earlier one.
	 */
	private void readDrawingRecord(TimelineNode drawing) {
		ErrorReporter reporter = new ErrorReporter(this.document, this.drawingGroup.getShapeChild(), drawing.getMarkerNode(), this.context);
		EscherShapeCodec codec = new EscherShapeCodec(reporter);
		IntKeyDictionary<ShapeBase> shapes = shapesForType(drawing.getMode());
		for (int i = 0; i < drawing.getChildCount(); i++) {
			Action record = drawing.getChild(i);
			switch (record.getParams().getType()) {
				case 61443: {
					ReferenceElement group = (ReferenceElement)record;
					// The FSP of the group shape: fGroup (isAbsolute) set and fDeleted (isFilled) clear.
					if (group.getPart().isAbsolute() && !group.getPart().isFilled())
						readGroupShapes(group, codec, shapes);
					break;
				}
				case 61444: {
					GroupRecord shapeRecord = (GroupRecord)record;
					// A shape that is no group (fGroup, isAbsolute, clear) and not deleted (fDeleted, isFilled).
					if (!shapeRecord.getRecord().isAbsolute() && !shapeRecord.getRecord().isFilled())
						this.anchor = codec.convertShape(shapeRecord);
					break;
				}
				// These three record types are accepted and skipped; any other type aborts the
				// read with IllegalStateException.
				case 61445:
				case 61448:
				case 61720:
				break;
				default: throw new IllegalStateException("Unknown record type in an escher drawing.");
			}
		}
		// Linking runs after every record of the drawing has been converted, so a pair can refer
		// to a shape that appears later in the drawing.
		linkShapes(shapes, reporter);
	}
	/**
	 * When there is neither an anchor nor any shape of either type, serialize writes nothing and
	 * returns 0.
	 */
	private boolean hasShapes() {
		if (this.anchor != null)
			return true;
		return mainShapes.getCount() > 0 || textboxShapes.getCount() > 0;
	}
	/**
	 * Gives each drawing a first shape id of (clusters so far + 1) * 1024 and adds one cluster for
	 * each block of up to 1024 ids from there to its last id. E.g. the first drawing starts at
	 * 1024; a spidLast of 2100 spans 1077 ids, giving clusters of 1024 and 53, so the next drawing
	 * starts at 3072. Shape counts are summed into the group, and spidMax becomes (cluster count +
	 * 1) * 1024 + 2.
	 */
	private void updateHeaders() {
		DrawingGroupRecord group = this.drawingGroup.getTextChild();
		group.getFidcls().clear();
		int i = 0;
		for (Action record : records) {
			TimelineNode drawing = (TimelineNode)record;
			drawing.getHeaderNode().getPart().setShapeId((group.getFidcls().size() + 1) * 1024);
			drawing.accumulateStats();
			for (int i1 = drawing.getStatsNode().getSpidLast() - drawing.getHeaderNode().getPart().getShapeId() + 1; i1 > 0; i1 -= 1024) {
				int min = Math.min(i1, 1024);
				group.getFidcls().add(new ListIdPair(drawing.getStatsNode().getParams().getInstance(), min));
			}
			i += drawing.getStatsNode().getShapeCount();
			group.setDrawingCount(group.getDrawingCount() + 1);
		}
		group.setShapeCount(i);
		group.setSpidMax((group.getFidcls().size() + 1) * 1024 + 2);
	}
	final ChartPart getAnchor() {
		return this.anchor;
	}
	final Document getDocument() {
		return this.document;
	}
	final void setAnchor(ChartPart anchor) {
		this.anchor = anchor;
	}
	final void addShape(ShapeBase shape, int type) {
		shapesForType(type).add(shape.getShapeId(), shape);
	}
	final ShapeBase getShape(int id, int type) {
		return shapesForType(type).get(id);
	}
	/**
	 * The order matters: drawings are built before the group is laid out against storeOutput and
	 * pruned, and headers are renumbered from that group before write emits to output. The type 1
	 * drawing is built only when withTextboxes is true, so textbox shapes are otherwise left out.
	 * The return value is write's byte count.
	 */
	final int serialize(PrimitiveWriter output, PrimitiveWriter storeOutput, boolean withTextboxes, SaveOptions3 options) {
		if (!hasShapes()) {
			return 0;
		}
		this.drawingGroup = ShapeContainer2.create();
		this.records = new ProcessorList();
		ObjectIntMap idMap = new ObjectIntMap();
		buildDrawing(0, idMap);
		if (withTextboxes) {
			buildDrawing(1, idMap);
		}
		this.drawingGroup.layoutAll(new SpanWriter(storeOutput, options));
		this.drawingGroup.pruneEmpty();
		updateHeaders();
		return write(new SpanWriter(output, options));
	}
	/**
	 * A zero length returns before any seek. If the first record is not a drawing-group container,
	 * the cursor jumps to offset + length, an error is logged, and no shapes are loaded.
	 */
	final void read(DataReader reader, int offset, int length, DataReader source) {
		if (debugEnabled)
			StringUtils2.printDebug("\nReading Escher, length:{0}", length);
		if (length == 0)
			return;
		reader.getCursor().seek(offset);
		ShapeContainer2 container;
		int end = offset + length;
		Action first = OfficeArtRecordFactory.parse(reader, this.context);
		container = Casts.castTo(first, ShapeContainer2.class);
		if (container == null) {
			reader.getCursor().seek(end);
			DiagnosticLog.logError(this.context, 10, "Unknown OfficeArt record 0x{0:x4} found, ignored.", first.getParams().getType());
			return;
		}
		this.drawingGroup = container;
		this.drawingGroup.paintAll(source);
		if (this.drawingGroup.getShapeChild() != null)
			for (Action child : this.drawingGroup.getShapeChild().getChildren()) {
				BlipRecord blip = (BlipRecord)child;
				if (blip.getImageData() != null) {
					indexTextRecord(blip);
				}
			}
		this.records = new ProcessorList();
		// Drawings are read back to back until the cursor reaches offset + length. Each is
		// preceded by a mode byte, read unsigned (0 to 255), that later selects the shape
		// dictionary.
		while (reader.getCursor().getPosition() < end) {
			int mode = reader.readByte() & 0xFF;
			TimelineNode drawing = (TimelineNode)OfficeArtRecordFactory.parse(reader, this.context);
			drawing.setMode(mode);
			this.records.add(drawing);
		}
		// Shapes are converted only after every drawing has been parsed.
		for (Action record : this.records)
			readDrawingRecord((TimelineNode)record);
	}
	static boolean debugEnabled;
}
