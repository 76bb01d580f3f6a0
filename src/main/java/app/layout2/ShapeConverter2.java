/*
 * Converts drawing shapes for output by fixing OLE objects, charts, signature lines, pictures,
 * geometry and floating placement, and by registering shapes in shared context lists. start must
 * run before any visit that reaches processShape, because it sets the story tracker and creates
 * the textbox link manager; finish relinks that manager. Visit methods return 1 when the shape was
 * removed, replaced or detached, and 0 otherwise. Type-0 shapes push a story context that
 * visitFrame and visitDrawingEnd pop. flush assigns ids, then merges linked text box chains and
 * warns using textboxChanged.
 */
package app.layout2;

import static app.core.ArrayOps.copyOf;
import static app.core.StringUtils2.format;
import static app.core.StringUtils3.isNotEmpty;
import static app.core.Casts.cast;
import static app.layout2.NodeUtils2.reparentBefore;

import app.core.ByteReader;
import app.core.CoordinateCodec;
import app.core.MathUtil;
import app.core.StorageDirectory;
import app.core.UniqueSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ShapeConverter2 {
	
	ShapeConverter2(SheetCalcState context, int flags, ElementVisitor4 converter, Transformer oleHandler, NodeVisitor9 oleContainer) {
		this.context = context;
		this.flags = flags;
		this.converter = converter;
		this.oleHandler = oleHandler;
		this.oleContainer = oleContainer;
		this.styleHelper = new ShapeIdAssigner(context);
		this.imageConverter = new ResourceDeduper();		
	}
	
	/**
	 * Warnings are dropped when the workbook has no exporter sink.
	 */
	private void addWarning(int scope, int severity, String message) {
		if (getSink() != null)
			getSink().handle(new FormatMapper(scope, severity, message));
	}

	/**
	 * Used for container group shapes and attached drawings. Fill pictures are skipped for kind
	 * 100 and node type 17, and OLE conversion runs only for special-code shapes. Kind 100 without
	 * a local 326 gets an empty segment array. The floating-shape check runs last, after the shape
	 * is registered.
	 */
	private void convertShape(ShapeBase shape, StateStack2 stateStack) {
		shape.applyPendingHeight();
		if ((shape.getShapeKind() != 100) && (shape.getNodeType() != 17)) {
			shape.applyFillPicture();
		}
		styleHelper.addShape(shape, stateStack.isAnyFlagged());
		context.addToList(shape, stateStack);
		imageConverter.process(shape);
		if (shape.isSpecialCode()) {
			convertOleObject((ChartPart) shape);
		}
		if ((shape.getShapeKind() == 100) && (shape.getPropertyTable().getLocal(326) == null)) {
			shape.getPropertyTable().setValue(326, new PathSegmentType[0]);
		}
		if (hasLayoutFlag()) {
			clearShapeProperty(shape.getPropertyTable(), 385);
			clearShapeProperty(shape.getPropertyTable(), 448);
		}
		convertPictureProperties(shape);
		addDefaultCells(shape);
		updateShapeGeometry(shape);
		resetInsetProperty(shape);
		checkFloatingShape(shape, stateStack.peek());
	}

	/**
	 * Rewrites the OCX name stream with a fresh property that carries the same name. Nothing
	 * happens without an embedded object or a readable name.
	 */
	private static void resetEmbeddedObject(ChartPart shape) {
		if (!shape.isSpecialCode() || shape.getOleFormat().getEmbeddedObject() == null) {
			return;
		}
		StorageDirectory storage = shape.getOleFormat().getEmbeddedObject().getStorage();
		OcxNameProperty ocxName = OcxNameProperty.read(storage);
		if (ocxName != null) {
			new OcxNameProperty(ocxName.getOcxName()).writeTo(storage);
		}
	}

	private static boolean isChartDocument(ChartPart shape) {
		return shape.isSpecialCode()
				&& "opendocument.ChartDocument.1".equals(shape.getOleFormat().getValue());
	}

	/**
	 * Chart documents with a picture go to the OLE handler unless the save format is 60 or 61. The
	 * rest applies only to pie-type contexts with OLE content. Non-embedded content reuses its
	 * parent writer's storage, which takes the class id derived from the ProgId when its default
	 * access is unknown. A resulting storage is registered by bookmark name in loadLatch, and also
	 * in pendingLatch for OLE type 1. Type 3 sets hasChanges, and any other type throws.
	 */
	private void convertOleObject(ChartPart shape) {
		if (isChartDocument(shape)) {
			if (shape.getImageData().hasPicture() && context.owner.getSaveFormat() != 60
					&& context.owner.getSaveFormat() != 61) {
				oleHandler.apply(shape);
			}
		}
		if (context.owner.isFlagSet()) {
			resetEmbeddedObject(shape);
		}
		if (!context.isPieType()) {
			return;
		}
		NamedEntity content = shape.getOleFormat().getContent();
		if (content == null) {
			return;
		}
		String progId = shape.getOleFormat().getValue();
		ByteReader classId = new ByteReader(BaseBorder.normalize(progId));
		ByteReader unknownProgId = ByteReader.UNKNOWN;
		// An unrecognised ProgId only adds a warning; the conversion continues.
		if (ByteReader.sameAs(classId, unknownProgId)) {
			addWarning(16777216, 4,
					format("Unknown ProgId value '{0}'. This might cause inaccessible OLE embedding.", progId));
		}
		StorageDirectory storage = null;
		EmbeddedPart2 embeddedPart = cast(content, EmbeddedPart2.class);
		if (embeddedPart != null) {
			// Controls get only a warning, so storage stays null and nothing is registered for them.
			if (shape.isType201()) {
				addWarning(1, 10,
						"OOXML control is not supported in DOC and will be converted to image.");
			} else {
				storage = OleObjectHelper.createPackage(shape.getOleFormat().getValue(), embeddedPart,
						shape.getOleFormat().isVisible());
			}
		} else {
			OleObjectWriter oleObject = content.getParent();
			if (oleObject != null) {
				storage = oleObject.getStorage();
				if (ByteReader.sameAs(storage.getDefaultAccess(), unknownProgId)) {
					storage.setClassId(classId);
				}
			}
		}
		if (storage != null) {
			context.loadLatch.put(OleObjectHelper.bookmarkNameFor(content), storage);
			switch (shape.getOleType()) {
			case 1:
				context.pendingLatch.put(OleObjectHelper.bookmarkNameFor(content), storage);
				break;
			case 2:
				break;
			case 3:
				context.hasChanges = true;
				break;
			default:
				throw new IllegalStateException("Unexpected OLE object type.");
			}
		}
	}

	/**
	 * Line-type contexts with markers, and save formats 60 and 61, render the shape as an image
	 * and stop. The && binds before the ||s.
	 */
	private void processText(ChartPart shape) {
		if (context.isLineType() && context.countMarkers() > 0 || context.owner.getSaveFormat() == 60
				|| context.owner.getSaveFormat() == 61) {
			ShapeImages.renderTo(shape, getSink());
			return;
		}
		// The equation XML the shape carries (key 780, UTF-8 bytes; ShapeWriter3 writes it as v:shape equationxml).
		byte[] equationXml = app.core.Casts.tryCast(shape.getPropertyTable().get(780), byte[].class);
		// In bar-type contexts, non-empty XML whose last byte is not 0 is copied into an array one
		// byte longer.
		if (context.isBarType() && equationXml != null && equationXml.length != 0 && equationXml[equationXml.length - 1] != 0) {
			shape.getPropertyTable().setValue2(780, copyOf(equationXml, equationXml.length + 1));
		}
	}

	/**
	 * Only kind 202 shapes with a pending OLE format and no image bytes lose their embedding.
	 */
	private static void resetLayoutIfNeeded(ChartPart shape) {
		if ((shape.getShapeKind() != 202) || shape.getOleFormat() == null || !shape.getOleFormat().isPending()) {
			return;
		}
		if (shape.getImageData().getBytesData() != null) {
			return;
		}
		shape.clearEmbedding();
	}

	/**
	 * Runs only for content with this description. The radio button comes from the content itself
	 * or, failing that, is read from its OLE storage. Its checked state picks the packaged icon,
	 * and the shape is resized to 20.25 by 18.0.
	 */
	private static void applyRadioButtonImage(ChartPart shape) {
		NamedEntity content = shape.getOleFormat().getContent();
		if ((content == null) || !"5512d118-5cc6-11cf-8d67-00aa00bdce1d".equals(content.getDescription()))
			return;
		CheckedInputScanner radioButton = cast(content, CheckedInputScanner.class);
		if (radioButton == null) {
			OleObjectWriter oleObject = cast(content, OleObjectWriter.class);
			if ((oleObject != null) && (oleObject.getStorage() != null)) {
				radioButton = (CheckedInputScanner) ControlReader.read(oleObject.getStorage());
			}
		}
		if (radioButton == null)
			return;
		byte[] icon = (byte[]) OleObjectHelper.getPackagerIcons()
				.get(radioButton.isChecked() ? "RadioChecked" : "RadioUnchecked");
		shape.getImageData().setPictureBytes(icon);
		shape.setWidth(20.25D);
		shape.setHeight(18.0D);
	}

	private boolean isConvertibleChart(ChartPart shape) {
		return shape.isTopLevel() && context.owner instanceof SaveOptions2 && context.countMarkers() != 0;
	}

	/**
	 * The new node is inserted before the shape, the shape is removed, and only then is the new
	 * node visited.
	 */
	private void convertChartToDrawingML(ChartPart shape) {
		Node2 drawing = oleHandler.transform(shape);
		reparentBefore(drawing, shape);
		shape.remove();
		addWarning(65536, 4,
				"Open Document Format chart will be converted to DrawingML.");
		drawing.accept(oleContainer);
	}

	/**
	 * Example: flags 0x401 gives true, 0x001 gives false.
	 */
	private boolean hasLayoutFlag() {
		return (flags & 0x400) == 1024;
	}

	private ShapeBase getShape(int index) {
		return context.queue.get(index);
	}

	/**
	 * Resolves the background shape, wires its settings listener for type 0, and pins it at left 0
	 * with no flip or rotation.
	 */
	private void initializeShape(DocumentNode2 node) {
		ChartPart shape = node.getBackgroundShape();
		if (shape == null) {
			return;
		}
		converter.resolve(node, shape);
		shape.setFlag(1025);
		if ((shape.getShapeType() == 0) && 
				(((ContentProvider) shape.getCanvasSnapshot()).getSettings() != null)) {
			((ContentProvider) shape.getCanvasSnapshot()).getSettings().setListener(shape);
		}
		shape.setAnchored(true);
		shape.setLeft(0.0D);
		shape.setFlipped(false);
		shape.setRotation(0);
	}

	private EventHandler getSink() {
		return context.workbook.getExporterValue();
	}

	/**
	 * Returns the last composite child, or null when there is none.
	 */
	private static ContentNode4 findLastGroup(ContentNode4 parent) {
		Iterator<Node2> iterator = parent.getChildNodes().iterator();
		Node2 node = null;
		while (iterator.hasNext()) {
			Node2 child = (Node2) iterator.next();
			if (child.isComposite()) {
				node = child;
			}
		}
		return (ContentNode4) node;
	}

	/**
	 * Appends an empty StyledBox unless there are no children or the last child is node type 8 or
	 * 28.
	 */
	private static void appendPlaceholder(ContentNode4 parent) {
		Node2 currentNode = parent.getLastChild();
		if ((currentNode == null) || (currentNode.getNodeType() == 8) || (currentNode.getNodeType() == 28))
			return;
		parent.appendChild(new StyledBox(parent.getDocument()));
	}

	/**
	 * Iterates a snapshot list because composite children are removed inside the loop. A composite
	 * the target cannot accept is flattened: its acceptable descendants are moved and then the
	 * composite itself is removed. Other unacceptable nodes stay in place.
	 */
	private static void moveFloatingShapes(ContentNode4 parent, ContentNode4 node) {
		Node2 currentNode;
		for (Iterator<Node2> itr = parent.getChildNodes().<Node2>toList().iterator(); itr.hasNext();) {
			currentNode = (Node2) itr.next();
			if ((currentNode.isComposite()) && (!node.canInsertChild(currentNode))) {
				moveFloatingShapes((ContentNode4) currentNode, node);
				currentNode.remove();
			} else if (node.canInsertChild(currentNode)) {
				node.appendChild(currentNode);
			}
		}
	}

	/**
	 * Inline shapes are ignored; only stories 2 to 5 trigger the warning and the relocation.
	 */
	private void checkFloatingShape(ShapeBase shape, int currentPart) {
		if (shape.isInline()) {
			return;
		}
		if ((currentPart == 2) || (currentPart == 3) || (currentPart == 4) || (currentPart == 5)) {
			addWarning(268435456, 17,
					"Floating shape in unexpected story");

			// Type 1 shapes anchored to the page on either axis move to the body of the last
			// section; all other shapes get size code 4097 set to 0.
			boolean anchorPage = (shape.getHorizontalRelativeKind() == 1) || (shape.getVerticalRelativeKind() == 1);

			if ((shape.getShapeType() == 1) && anchorPage) {
				Document currentDocument = cast(shape.getDocument(), Document.class);
				ContentNode4 section = currentDocument.getLastSection().getBody();

				if (section != null) {
					section.appendChild(shape);
				}

			} else {
				shape.setSizeCode4097(0);
			}
		}
	}

	/**
	 * Needs at least two points in property 325. Each positive x becomes height and each positive
	 * y becomes width, otherwise 0. Example: points (5,0),(0,3) with height 10 and width 4 give
	 * [10,0,0,4].
	 */
	private static double[] computeGeometry(ShapeBase shape, double height, double width) {
		Point2[] pts = (Point2[]) shape.getPropertyValue(325);
		if ((pts == null) || (pts.length < 2))
			return new double[0];
		return new double[] { (pts[0].getX().getValue() > 0) ? height + 0.0D : 0.0D,
				(pts[0].getY().getValue() > 0) ? width + 0.0D : 0.0D,
				(pts[1].getX().getValue() > 0) ? height + 0.0D : 0.0D,
				(pts[1].getY().getValue() > 0) ? 0.0D + width : 0.0D };
	}

	/**
	 * Type-0 path. The story context pushed here is popped by finishWriting. Every such shape is
	 * size-normalized and given to the link manager, but only top-level ones are visited and, if
	 * attached, listed. It always returns 0.
	 */
	private int processShape(ShapeBase shape, StateStack2 stateStack) {
		storyTracker.pushContext(shape);
		checkFloatingShape(shape, stateStack.peek());
		shape.applyPendingHeight();
		normalizeSize(shape);
		layoutHelper.addShape(shape);
		if (!shape.isTopLevel()) {
			return 0;
		}
		converter.visit(shape);
		if (shape.getParentNode() != null) {
			context.addToList(shape, stateStack);
		}
		warnLayoutInCell(shape);
		return 0;
	}

	/**
	 * The value becomes white only when the key is present and holds the fixed marker color.
	 */
	private static void clearShapeProperty(FontFaceParser holder, int key) {
		app.core.Color2 markerColor = app.core.Color2.argb(239, 17, 0, 0);
		if (!holder.hasKey(key))
			return;
		app.core.Color2 color = (app.core.Color2) holder.get(key);
		if (!app.core.Color2.sameColor(color, markerColor))
			return;
		holder.setValue(key, app.core.Color2.WHITE);
	}

	/**
	 * Kind 20 only. Property 325 is rewritten with fixed-point coordinates from computeGeometry;
	 * fewer than two points leave it unchanged.
	 */
	private static void updateShapeGeometry(ShapeBase layoutBox) {
		if (layoutBox.getShapeKind() != 20) {
			return;
		}
		 double[] geometry = computeGeometry(layoutBox,layoutBox.getRawHeightSnap(),layoutBox.getRawWidthSnap());
		if (geometry.length == 0) {
			return;
		}
		layoutBox.setProperty(325, new Point2[] {
				new Point2(MathUtil.toFixed(geometry[0]), MathUtil.toFixed(geometry[1])),
				new Point2(MathUtil.toFixed(geometry[2]), MathUtil.toFixed(geometry[3])) });
	}

	/**
	 * Kind 100 without cells gets defaults only for documents of a special load format and outside
	 * compatibility mode.
	 */
	private void addDefaultCells(ShapeBase shape) {
		if (shape.getShapeKind() != 100) {
			return;
		}
		RectBounds[] cells = (RectBounds[]) shape.getPropertyValue(343);
		Document currentDocument = cast(shape.getDocument(), Document.class);
		if ((cells == null) && (currentDocument != null) && CodeTables.isSpecialType(currentDocument.getLoadFormat())
				&& !isCompatibilityMode()) {
			shape.setProperty(343, ((ChartPart) shape).createDefaultCells());
		}
	}

	/**
	 * True only for an attached shape whose owner is a StyledBox that has a root parent.
	 */
	private static boolean hasLayoutInCell(ShapeBase shape) {
		if (shape.getParentNode() != null) {
			StyledBox parent = cast(shape.getOwnerNode(), StyledBox.class);
			if ((parent != null) && parent.hasRootParent()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Warns only for line-type contexts in compatibility modes above 14, for unlocked type-0
	 * shapes laid out in a cell.
	 */
	private void warnLayoutInCell(ShapeBase shape) {
		if (context.isLineType() && context.workbook.getViewSettings().getCompatMode() > 14
				&& (shape.getShapeType() == 0) && hasLayoutInCell(shape) && !shape.isLocked()) {
			addWarning(268435456, 17,
					"Value of the IsLayoutInCell property has no effect for DML shapes if a document is optimized for the version 2013 or higher.");
		}
	}

	private boolean isCompatibilityMode() {
		return context.isPlotType() || (context.owner.getSaveFormat() == 31);
	}

	/**
	 * A repeated non-empty name sets context.finished; the first shape with that name is kept in
	 * the map. For each chain root, a childless root gets an empty StyledBox. The loop then
	 * follows getHeightLevel links until getShape returns null, moving each linked shape's
	 * children into the root's last composite child.
	 */
	private void checkShapeNames() {
		Map<String, ShapeBase> shapesByName = new HashMap<>();

		for (Integer shapeId : context.indexList) {
			ShapeBase shape = getShape(shapeId);

			if (isNotEmpty(shape.getName())) {
				if (shapesByName.containsKey(shape.getName())) {
					context.finished = true;
				} else {
					shapesByName.put(shape.getName(), shape);
				}
			}

			if (!isRootShape(shape)) {
				continue;
			}

			if (shape.getChildren().getCount() == 0) {
				shape.appendChild(new StyledBox(context.workbook));
			}

			for (ShapeBase parent = getParentShape(shape); parent != null; parent = getParentShape(parent)) {
				if (parent.getChildren().getCount() <= 0)
					continue;
				moveFloatingShapes(parent, findLastGroup(shape));
			}
		}

		// textboxChanged comes from markChangedIfNeeded during the visits, so flush must follow
		// them.
		if (textboxChanged) {
			switch (context.owner.getSaveFormat()) {
			case 10:
			case 11:
				addWarning(1, 4,
						"Textbox vertical alignment is compatible only with Word 2007.");
				break;

			case 31:
				addWarning(1, 4,
						format("Textbox vertical alignment is not supported in save format."));
				break;

			default:
				break;
			}
		}
	}

	private int finishWriting() {
		storyTracker.popContext();
		return 0;
	}

	/**
	 * True when no listed shape links its text box to this shape (property 138, the next text box
	 * of a chain), so the shape starts its chain. Each call scans the whole
	 * list, so checkShapeNames is quadratic in the shape count.
	 */
	private boolean isRootShape(ShapeBase shape) {
		for (Integer shapeId : context.indexList) {
			if (getShape(shapeId).getHeightLevel() == shape.getShapeId()) {
				return false;
			}
		}

		return true;
	}

	private ShapeBase getParentShape(ShapeBase shape) {
		return getShape(shape.getHeightLevel());
	}
	
	/**
	 * Only renderable shapes are changed. Top-level sizes are rounded, and non-finite sizes leave
	 * the bounds untouched.
	 */
	private static void normalizeSize(ShapeBase shape) {
	      if (!shape.isRenderable()) return; 
	      double height = shape.isTopLevel() ? CoordinateCodec.roundValue(shape.getHeight()) : shape.getHeight();
	      double width = shape.isTopLevel() ? CoordinateCodec.roundValue(shape.getWidth()) : shape.getWidth();
	      ShapeGeometry2 layout = shape.getCanvasSnapshot().getBounds();
	      if (Double.isFinite(height)) layout.setHeight(height); 
	      if (Double.isFinite(width)) layout.setWidth(width);
	   }

	/**
	 * Node type 18 only. Properties 4110 and 4111 are normalized when present. When needsNormalize
	 * holds, the picture is normalized, and with flag 0x400 visible shapes of a kind other than 1
	 * also lose their embedding.
	 */
	private void convertPictureProperties(ShapeBase shape) {
		if (shape.getNodeType() == 18) {
			ChartPart chartPart = (ChartPart) shape;
			int[] keys = { 4110, 4111 };
			int count = keys.length;
			for (int i = 0; i < count; i++) {
				int key = keys[i];
				byte[] data = (byte[]) shape.getPropertyObject(key);
				if (data != null) {
					shape.setProperty(key, (IconLoader.normalize(data)));
				}
			}
			if (chartPart.needsNormalize()) {
				byte[] bytes = IconLoader.normalize(chartPart.getImageData().getPictureBytes());
				chartPart.getImageData().setPictureBytes(bytes);
				if (hasLayoutFlag()) {
					if ((chartPart.isVisibleShape()) && (chartPart.getShapeKind() != 1)) {
						chartPart.clearEmbedding();
					}
				}
			}
		}
	}

	/**
	 * Once textboxChanged is true it stays true; it becomes true when a chart part's property 135
	 * is nonzero.
	 */
	private void markChangedIfNeeded(ShapeBase shape) {
		if (!shape.isRenderable()) {
			return;
		}
		if (this.textboxChanged) {
			return;
		}
		ChartPart chartPart = cast(shape, ChartPart.class);
		this.textboxChanged = ((this.textboxChanged) || (chartPart != null) && (((Integer) chartPart.getPropertyValue(135)).intValue() != 0));
	}

	/**
	 * Applies to non-type-0 top-level shapes only in compatibility mode or with flag 0x400. It
	 * then zeroes 4130 when 913 equals 1 and the top is finite.
	 */
	private void resetInsetProperty(ShapeBase shape) {
		if ((shape.getShapeType() == 0) || !shape.isTopLevel()) {
			return;
		}
		if (!isCompatibilityMode() && !hasLayoutFlag()) {
			return;
		}
		if ((1 == (Integer) shape.getPropertyValue(913)) && Double.isFinite(shape.getTop())) {
			shape.setProperty(4130, 0.0D);
		}
	}

	/**
	 * A new link manager is created for each source node; finish relinks it.
	 */
	final void start(DocumentNode2 source, BookmarkRegistry sink) {
		this.storyTracker = sink;
		this.layoutHelper = new TextboxLinkManager();
		initializeShape(source);
	}

	final void finish(DocumentNode2 source) {
		converter.visitNode(source.getNodeMap());
		layoutHelper.relink();
		converter.beginVisit();
	}

	/**
	 * Ids are assigned before names are checked and chains merged.
	 */
	final void flush() {
		styleHelper.assignIds();
		checkShapeNames();
	}

	/**
	 * Type 0 closes its story context and containers are kept. Anything else is removed and
	 * returns 1.
	 */
	final int visitFrame(GroupShape shape) {
		if (shape.getShapeType() == 0)
			return finishWriting();
		if (shape.isContainer())
			return 0;
		shape.remove();
		return 1;
	}

	final int visitDrawingEnd(ChartPart drawing) {
		if (drawing.getShapeType() == 0)
			return finishWriting();
		return 0;
	}

	/**
	 * Detached shapes the converter can visit are skipped with 1; non-containers are removed.
	 */
	final int visitShape(GroupShape shape, StateStack2 stateStack) {
		if (shape.getShapeType() == 0)
			return processShape(shape, stateStack);
		if (converter.canVisit(shape) && (shape.getParentNode() == null))
			return 1;
		if (shape.isContainer()) {
			convertShape(shape, stateStack);
			return 0;
		}
		shape.remove();
		return 1;
	}

	/**
	 * A repeated signature line id is replaced by a new GUID and logged; a first occurrence is
	 * recorded. Type-0 drawings then take the processShape path, and detached drawings return 1. A
	 * convertible chart document is replaced by DrawingML and returns 1. Everything else gets a
	 * placeholder paragraph and the full conversion.
	 */
	final int visitDrawing(ChartPart drawing, StateStack2 stateStack) {
		if (drawing.isSpecialCode()) {
			applyRadioButtonImage(drawing);
		}
		resetLayoutIfNeeded(drawing);
		PartIdentity signatureLine = drawing.getPartIdentity();
		if (signatureLine != null) {
			if (signatureIds.contains(signatureLine.getId())) {
				ByteReader oldId = signatureLine.getId();
				signatureLine.setId(ByteReader.newGuid());
				DiagnosticLog.logFormatted(getSink(), 268435456, 4,
						"The value {0} of SignatureLine.Id is not unique and was replaced with {1}.",
						oldId.formatGuid("B").toUpperCase(), signatureLine.getId().formatGuid("B").toUpperCase());
			} else {
				signatureIds.add(signatureLine.getId());
			}
			if (!signatureLine.hasEmbedding()) {
				signatureLine.register();
			}
		}
		ShapeIdAssigner.clearSelfLink(drawing);
		if (drawing.getShapeType() == 0) {
			return processShape(drawing, stateStack);
		}
		processText(drawing);
		if (drawing.getParentNode() == null) {
			return 1;
		}
		if (converter.canVisit(drawing) && (drawing.getParentNode() == null))
			return 1;
		if (isChartDocument(drawing) && isConvertibleChart(drawing)) {
			convertChartToDrawingML(drawing);
			return 1;
		}
		appendPlaceholder(drawing);
		convertShape(drawing, stateStack);
		markChangedIfNeeded(drawing);
		return 0;
	}

	private ShapeIdAssigner styleHelper;
	private ElementVisitor4 converter;
	private boolean textboxChanged;
	/**
	 * Signature line ids seen over every visitDrawing call on this instance.
	 */
	private app.core.UniqueSet<app.core.ByteReader> signatureIds = new UniqueSet<app.core.ByteReader>();
	/**
	 * Bit 0x400 is read by hasLayoutFlag.
	 */
	private int flags;
	private ResourceDeduper imageConverter;
	private BookmarkRegistry storyTracker;
	private TextboxLinkManager layoutHelper;
	private Transformer oleHandler;
	private NodeVisitor9 oleContainer;
	private SheetCalcState context;

}
