/*
 * Writes document shapes as ODF drawing XML through the document context's shared writer.
 * writeNode is the opening pass. Depending on the document's mode, it emits a script, cell-style
 * markers, property extensions or the shape's start element, followed by any text lines.
 * beginElement is the closing pass: it repeats the same type tests in the same order to emit the
 * matching end tags. Both passes must therefore classify a shape identically, or the XML becomes
 * unbalanced. Each call to writeCommonStyle takes a new style name from the shared id factory.
 */
package app.layout2;

import app.core.Casts;
import app.core.DecimalMath;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.PackedPoint;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class ShapeWriter2 {
	/**
	 * Supplies the XML writer, number formatting, export mode, unit code and style registry used
	 * by every write.
	 */
	private DocumentContext5 document;
	private RunWriter groupWriter;
	private OdfStyleWriter markerWriter;
	private IdFactory styleNames;
	private PictureWriter imageWriter;
	/**
	 * Built in the constructor from the same document. writeImage hands it shapes that have the
	 * special code.
	 */
	private EmbeddedObjectWriter textBoxWriter;

	/**
	 * Code 1 counts as a plain rectangle only when the shape lacks a text box or text storage.
	 * With both present, it fails this test and falls through to the frame branch of
	 * writeShapeByType.
	 */
	private static boolean isRectangle(ShapeBase shape) {
		return shape.getShapeCode() == 1 && (!shape.hasTextBox()
				|| !shape.hasTextStorage());
	}

	/**
	 * True for groups, codes 20 and 3, plain rectangles, and any shape that is not the lone shape
	 * of a grouped text box. writeMarkers uses it to write the cell style with false.
	 */
	private static boolean needsWrapper(ShapeBase shape) {
		int nShapeCode = shape.getShapeCode();
		boolean isRectangle = nShapeCode == 1 && (!shape.hasTextBox()
				|| !shape.hasTextStorage());
		return shape instanceof GroupShape || nShapeCode == 20 || nShapeCode == 3
				|| isRectangle || !isWrappedShape(shape);
	}

	/**
	 * Only a ChartPart that is a text-box candidate qualifies. A box whose single paragraph holds
	 * exactly one text shape, while the box sits in a group, is excluded.
	 */
	private static boolean isTextBox(ShapeBase shape) {
		return Casts.cast(shape, ChartPart.class) != null && isTextBoxCandidate((ChartPart) shape)
				&& !isFramedInGroup(shape);
	}

	/**
	 * Requires a top-level, root-level shape. Such a shape qualifies if it is plain (not a text
	 * shape, not special code, not an image ChartPart). It also qualifies if the node above its
	 * parent group has more than one child and sits directly in a GroupShape. When true, the
	 * shape's element is wrapped in a span opened by writeShapeByType and closed by beginElement.
	 */
	private static boolean isGroupAnchored(ShapeBase shape) {
		Node2 groupParent = shape.getParentGroup();
		boolean isPlain = !shape.isTextShape() && !shape.isSpecialCode()
				&& (!(shape instanceof ChartPart) || !Casts.cast(shape, ChartPart.class).isImage());
		boolean isTopLevel = shape.isTopLevel() && shape.isRootLevel();
		boolean hasParent = groupParent != null && groupParent.getParentNode() != null;
		return isTopLevel
				&& (isPlain || hasParent && groupParent.getParentNode().getChildNodes().getCount() > 1
						&& groupParent.getParentNode().getParentNode() instanceof GroupShape);
	}

	// Sole shape in the only paragraph of a text box that sits in a group
	private static boolean isWrappedShape(ShapeBase shape) {
		StyledBox parentBox = shape.getParentParagraph();
		// parentBox may be null; isSingleChildOf checks it first, so the later dereferences
		// short-circuit.
		return isSingleChildOf(shape, parentBox) && parentBox.getParentNode() instanceof ChartPart
				&& isTextBoxCandidate((ChartPart) parentBox.getParentNode()) && hasSingleShapeChild(parentBox);
	}

	private static boolean isFramedInGroup(ShapeBase box) {
		if (box.getChildren().getCount() != 1)
			return false;
		StyledBox textboxParagraph = Casts.cast(box.getChildren().nodeAt(0), StyledBox.class);
		if (textboxParagraph != null && textboxParagraph.getChildNodes().getCount() == 1) {
			ChartPart wrapped = Casts.cast(textboxParagraph.getChildNodes().nodeAt(0), ChartPart.class);
			if (wrapped != null && wrapped.isTextShape() && box.getParentNode() instanceof GroupShape)
				return true;
		}
		return false;
	}

	ShapeWriter2(DocumentContext5 document, RunWriter groupWriter, OdfStyleWriter markerWriter, IdFactory styleNames,
			PictureWriter imageWriter) {
		this.document = document;
		this.groupWriter = groupWriter;
		this.markerWriter = markerWriter;
		this.styleNames = styleNames;
		this.imageWriter = imageWriter;
		this.textBoxWriter = new EmbeddedObjectWriter(this.document);
	}

	/**
	 * Opens draw:g and leaves it open for the child shapes; beginElement writes the end tag.
	 */
	private void writeGroup(ShapeBase group) {
		document.getXmlWriter().writeStartTag("draw:g");
		writeCommonStyle(group, group.getTransformedRect().getSize());
	}

	/**
	 * A rotation in [45,135) or [225,315) swaps the axes for a child of a placeholder root. Each
	 * side is then scaled from the root's coordinate space to its real size. For example, a height
	 * of 10 with root width 200 over coordinate width 100 gives a width of 20. Every other case
	 * uses the transformed rectangle's packed size unchanged.
	 */
	private static long getRotatedSize(ShapeBase shape) {
		double rotation = shape.getRotation();
		if (rotation >= 45 && rotation < 135 || rotation >= 225 && rotation < 315) {
			ShapeBase rootNode = shape.getRootShape();
			if (shape != rootNode && rootNode.isPlaceholder()) {
				return FloatPacker
						.pack((float) (shape.getHeightValue() * rootNode.getWidthValue()
								/ rootNode.getCoordWidth()),
								(float) (shape.getWidthValue() * rootNode.getHeightValue()
										/ rootNode.getCoordHeight()));
			}
		}
		return shape.getTransformedRect().getSize();
	}

	private static boolean isTextFlow(ShapeBase node) {
		return node.isTextShape() || node.isSpecialCode()
				|| node instanceof ChartPart && isTextBoxCandidate(Casts.cast(node, ChartPart.class));
	}

	private static boolean isPageRelative(ShapeBase shape) {
		return shape.getHorizontalRelativeKind() == 1 && shape.getVerticalRelativeKind() == 1;
	}

	/**
	 * Cases are checked in order: top-level shapes go inline as-char, shapes relative to the page
	 * on both axes anchor to the page, and text-flow shapes anchor to a character. Anything else
	 * gets no anchor-type attribute.
	 */
	private void writeAnchorType(ShapeBase node) {
		OdfXmlWriter xmlWriter = document.getXmlWriter();
		if (node.isTopLevel()) {
			xmlWriter.writeAttributeRaw("text:anchor-type", "as-char");
		} else if (isPageRelative(node)) {
			xmlWriter.writeAttributeRaw("text:anchor-type", "page");
		} else if (isTextFlow(node)) {
			xmlWriter.writeAttributeRaw("text:anchor-type", "char");
		}
	}

	/**
	 * The listed codes never count as custom shapes. Any other code counts unless the node is a
	 * ChartPart that is an image.
	 */
	private static boolean isCustomShape(ShapeBase node) {
		switch (node.getShapeCode()) {
		case -2:
		case -1:
		case 1:
		case 3:
		case 20:
		case 37:
		case 75:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 189:
		case 190:
		case 191:
		case 192:
		case 193:
		case 194:
		case 195:
		case 196:
		case 197:
		case 198:
		case 199:
		case 200:
		case 201:
		case 202:
			return false;
		default:
			return !(node instanceof ChartPart) || !Casts.cast(node, ChartPart.class).isImage();
		}
	}

	/**
	 * Scans the property table and acts only on three non-null keys. Keys 465 and 464 resolve a
	 * marker length and differ only in the boolean passed, while 462 registers a line style.
	 */
	private void writeExtensions(ShapeBase shapeBase) {
		FontFaceParser properties = shapeBase.getPropertyTable();
		for (int i = 0; i < properties.getCount(); ++i) {
			int key = properties.keyAt(i);
			Object item = properties.valueAt(i);
			if (item != null)
				switch (key) {
				case 465:
					document.resolveMarkerLength(properties, (Integer) item, false);
					break;
				case 464:
					document.resolveMarkerLength(properties, (Integer) item, true);
					break;
				case 462:
					applyPendingStyle(shapeBase, item);
					break;
				default:
					break;
				}
		}
	}

	/**
	 * A group counts as hidden when every ShapeBase child would be skipped, so an empty group also
	 * returns true. The check is mutually recursive with shouldSkip, which lets nested groups be
	 * examined down to their leaves.
	 */
	private boolean allChildrenHidden(ShapeBase node) {
		if (!(node instanceof GroupShape))
			return false;
		for (Node2 child : node.getChildren()) {
			if (child instanceof ShapeBase && !shouldSkip((ShapeBase) Casts.cast(child, ShapeBase.class)))
				return false;
		}
		return true;
	}

	/**
	 * Skips everything in export mode 6, as well as groups with nothing to write and
	 * non-renderable shapes in text-only output. It also skips shapes under an ancestor of type
	 * 19. A ChartPart is skipped when it is complex, when it is a text or canvas shape whose image
	 * data is neither allowed nor vertical, or when the document is deferred.
	 */
	private boolean shouldSkip(ShapeBase shape) {
		if (document.getExportMode() == 6)
			return true;
		if (allChildrenHidden(shape))
			return true;
		if (!shape.isRenderable() && document.isTextOnly())
			return true;
		if (shape.getAncestorOfType(19) != null)
			return true;

		ChartPart chartPart = Casts.cast(shape, ChartPart.class);
		return chartPart != null && (isComplexShape(chartPart) || !isNonTextShape(chartPart) || document.isDeferred());
	}

	private static boolean hasTextLines(ShapeBase node) {
		ChartPart chartPart = Casts.cast(node, ChartPart.class);
		return chartPart != null && isCustomShape(node) && chartPart.hasTextBody()
				&& StringUtils3.isNotEmpty((String) chartPart.getPropertyValue(192));
	}

	/**
	 * Splits property 192 on newlines and gives the document visitor one new StyledBox per line.
	 * Each box is parented to the node and holds a single run, so "A\nB" yields two boxes.
	 */
	private void writeTextLines(ShapeBase node) {
		if (!hasTextLines(node))
			return;
		String[] list = StringUtils2.splitChar((String) node.getPropertyValue(192), '\n');
		for (String line : list) {
			StyledBox box = new StyledBox(document.getDocument());
			box.setParentNode(node);
			box.getRuns().add(new TextRun2(document.getDocument(), line));
			box.accept(document);
		}
	}

	/**
	 * Only a ChartPart qualifies. The document must be unrestricted and not in mode 5, local
	 * property 952 must be true, and the script type must be text/javascript.
	 */
	private boolean writeScriptFlag(ShapeBase node) {
		ChartPart chartPart = Casts.cast(node, ChartPart.class);
		Object embeddedFlag = node.getPropertyTable().getLocal(952);
		if (chartPart == null)
			return false;
		return !document.isRestricted() && document.getExportMode() != 5 && embeddedFlag != null
				&& (Boolean) embeddedFlag && "text/javascript".equals(chartPart.getScriptType());
	}

	/**
	 * A zero size yields the document's zero value, with no border added. Otherwise the border is
	 * added on both sides, so a size of 100 with a border of 2 gives 104.
	 */
	private String formatLength(double borderWidth, double size) {
		if (MathUtil.isZero(size))
			return document.getZeroValue();
		return document.formatNumber(size + borderWidth * 2);
	}

	/**
	 * Rounds both sides to 3 decimals for unit code 0 or 5 decimals for unit code 1, then packs
	 * them. For example, 12.34567 becomes 12.346 under code 0. Any other unit code throws.
	 */
	private long toSvgSize(float width, float height) {
		int decimalDigits;
		switch (document.getUnitCode()) {
		case 0:
			decimalDigits = 3;
			break;
		case 1:
			decimalDigits = 5;
			break;
		default:
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: Unknown measure unit");
		}
		return FloatPacker.pack(
				(float)DecimalMath.roundToDigits(width, decimalDigits),
				(float)DecimalMath.roundToDigits(height, decimalDigits));
	}

	static private boolean isConnectorType(int nShapeCode) {
		switch (nShapeCode) {
		case 32:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True for shapes that are neither text nor canvas shapes. Otherwise the result depends on
	 * whether the image data is allowed or vertical.
	 */
	private static boolean isNonTextShape(ChartPart textShape) {
		MathUtil2 shapeWrapper = textShape.getImageData();
		return !textShape.isTextShape() && !textShape.isCanvasShape() 
			|| shapeWrapper.isAllowed() 
			|| shapeWrapper.isVertical(); 
	}

	/**
	 * Sets the document's custom-shape flag, which beginElement clears when it ends
	 * draw:custom-shape. The start tag and its attributes are written before ShapeExporter writes
	 * the shape's content.
	 */
	private void writeCustomShape(ChartPart customShape) {
		document.setInCustomShape(true);
		ShapeExporter shapeExporter = new ShapeExporter(document);
		writeShape(customShape, "draw:custom-shape");
		shapeExporter.writeShape(customShape);
	}

	/**
	 * A rotated rectangle is placed at 0,0 and writeTransform supplies its offset. Width and
	 * height are capped by clampSize and passed to writeCommonStyle, so the rotation centre
	 * matches the written size.
	 */
	private void writeRect(ChartPart rect, String shapeName) {
		OdfXmlWriter xmlWriter = document.getXmlWriter();
		xmlWriter.writeStartTag(shapeName);
		String svgCoord;
		if (MathUtil.isZero(rect.getRotation())) {
			// The packed point keeps x in the low 32 bits, read back with intBitsToFloat, while
			// getY reads y.
			long offsetPacked = rect.toRootSpace(PackedPoint.pack((float) rect.getLeft(), (float) rect.getTop()));
			xmlWriter.writeAttributeRaw("svg:x", document.formatNumber(Float.intBitsToFloat((int) offsetPacked)));
			svgCoord = document.formatNumber(PackedPoint.getY(offsetPacked));
		} else {
			xmlWriter.writeAttributeRaw("svg:x", document.getZeroValue());
			svgCoord = document.getZeroValue();
		}
		xmlWriter.writeAttributeRaw("svg:y", svgCoord);
		double width = clampSize(rect, Float.intBitsToFloat((int) rect.getTransformedRect().getSize()));
		double height = clampSize(rect, FloatPacker.highFloat(rect.getTransformedRect().getSize()));
		xmlWriter.writeAttributeRaw("svg:width", document.formatNumber(width));
		xmlWriter.writeAttributeRaw("svg:height", document.formatNumber(height));
		writeCommonStyle(rect, FloatPacker.pack((float) width, (float) height));
	}

	/**
	 * Both endpoints start at the root-space top-left, and the z-order index chooses which
	 * coordinates get the width and height. For a shape at (10,20) sized 30x40, the default gives
	 * (10,20)-(40,60). Index 1 gives (40,20)-(10,60).
	 */
	private void writeLine(ChartPart line, String shapeName) {
		long offsetPacked = line.toRootSpace(PackedPoint.pack((float) line.getLeft(), (float) line.getTop()));

		double x1, y1;
		// The chained assignment copies x into both variables; the next line replaces y1 with the
		// real y.
		x1 = y1 = Float.intBitsToFloat((int) offsetPacked);
		y1 = PackedPoint.getY(offsetPacked);
		double x2, y2;
		x2 = y2 = Float.intBitsToFloat((int) offsetPacked);
		y2 = PackedPoint.getY(offsetPacked);

		double width = clampSize(line, Float.intBitsToFloat((int) line.getTransformedRect().getSize()));
		double height = clampSize(line, FloatPacker.highFloat(line.getTransformedRect().getSize()));

		int zorderIndex = line.getZOrderIndex();
		switch (zorderIndex) {
		default:
			x2 += width;
			y2 += height;
			break;
		case 1:
			x1 += width;
			y2 += height;
			break;
		case 2:
			x2 += width;
			y1 += height;
			break;
		case 3:
			x1 += width;
			y1 += height;
			break;
		}

		OdfXmlWriter xmlWriter = document.getXmlWriter();
		xmlWriter.writeStartTag(shapeName);
		xmlWriter.writeAttributeRaw("draw:type", StyleValueMapper.lineOrCurveName(line.getTextWrapMode()));
		xmlWriter.writeAttributeRaw("svg:x1", document.formatNumber(x1));
		xmlWriter.writeAttributeRaw("svg:y1", document.formatNumber(y1));
		xmlWriter.writeAttributeRaw("svg:x2", document.formatNumber(x2));
		xmlWriter.writeAttributeRaw("svg:y2", document.formatNumber(y2));

		writeCommonStyle(line, FloatPacker.pack((float) width, (float) height));
	}

	/**
	 * Unrotated shapes get no transform. Otherwise the shape is moved so its centre is at the
	 * origin, rotated by the negated angle in radians, then moved to its root-space offset plus
	 * half its size. For example, a 40x20 shape at (100,50) gives translate(-20 -10) and then
	 * translate(120 60).
	 */
	private void writeTransform(ShapeBase node, long size) {
		if (MathUtil.isZero(node.getRotation()))
			return;
		long offsetPacked = node.toRootSpace(PackedPoint.pack((float) node.getLeft(), (float) node.getTop()));
		float width2 = Float.intBitsToFloat((int) size) / 2;
		float height2 = FloatPacker.highFloat(size) / 2;
		String svgX1 = document.formatNumber(-width2);
		String svgY1 = document.formatNumber(-height2);
		String rotation = NumberFormatHelper.formatDoubleNine(-node.getRotation() * Math.PI / 180);
		String svgX2 = document.formatNumber(Float.intBitsToFloat((int) offsetPacked) + width2);
		String svgY2 = document.formatNumber(PackedPoint.getY(offsetPacked) + height2);
		document.getXmlWriter().writeAttributeRaw("draw:transform",
				StringUtils2.format("translate({0} {1}) rotate ({2}) translate({3} {4})", svgX1, svgY1, rotation, svgX2,
						svgY2));
	}

	/**
	 * Values above 1584 are capped only for shapes that have a parent node, so a parentless shape
	 * keeps its size. Inside a parent, 2000 becomes 1584.
	 */
	private static double clampSize(ChartPart shape, double value) {
		if (value > 1584) {
			if (shape.getParentNode() == null)
				return value;
			return 1584;
		} else
			return value;
	}

	/**
	 * The shared tail of every start tag: a new style name, the anchor type, an optional rotation
	 * transform and the z-index, with negative z-orders written as 0.
	 */
	private void writeCommonStyle(ShapeBase node, long size) {
		document.getXmlWriter().writeAttributeRaw("draw:style-name", styleNames.nextFrameName());
		writeAnchorType(node);
		writeTransform(node, size);
		document.getXmlWriter().writeOpenAttribute("draw:z-index",
				Integer.toString(node.getZOrder() < 0 ? 0 : node.getZOrder()));
	}

	/**
	 * Builds a line-style rule at the registry's next index. The rule is added only when the
	 * property value is non-zero and no style with the rule's name exists yet, so a duplicate name
	 * adds nothing.
	 */
	private void applyPendingStyle(ShapeBase node, Object item) {
		int line = (Integer) item;
		RuleEntry rule = StyleValueMapper.buildLineStyle(node, document.getStyleRegistry().nextIndex());
		if (line != 0 && line != 0 && document.getStyleRegistry().findStyle(rule.getName(), null, false, false) == null) {
			document.getStyleRegistry().addStyle((TextSlots) rule, false, false);
		}
	}

	/**
	 * The box's parent holds at most one child, and the node above that parent is a group.
	 */
	private static boolean hasSingleShapeChild(StyledBox box) {
		return !(box.getParentNode().getChildNodes().getCount() > 1)
				&& box.getParentNode().getParentNode() instanceof GroupShape;
	}

	/**
	 * The height is multiplied by 0.01 when property 1985 is non-zero, the relative height kind is
	 * 0 and the ChartPart has a document scale. For example, 500 becomes 5.
	 */
	private static float scaleForAutoScale(ShapeBase shape, float height) {
		boolean needsScaling = (shape.getProperty(1985) != null) 
			&& (Integer) shape.getProperty(1985) != 0
			&& (shape.getRelativeHeightKind() == 0)
			&& Casts.cast(shape, ChartPart.class).hasDocumentScale();
		return needsScaling ? .01f * height : height;
	}

	/**
	 * Writes the start tag with position and size. An unrotated shape's offset is moved out by the
	 * border width, and formatLength adds twice the border to each side, so the border lies
	 * outside the shape's box. A rotated shape has no border offset and sits at 0,0, leaving the
	 * placement to writeTransform.
	 */
	private void writeShape(ShapeBase shapeNode, String elementName) {
		OdfXmlWriter xmlWriter = document.getXmlWriter();
		boolean noRotation = MathUtil.isZero(shapeNode.getRotation());
		double borderWidth = getBorderWidth(shapeNode);		
		xmlWriter.writeStartTag(elementName);

		String svgY;
		if (!noRotation) {
			xmlWriter.writeAttributeRaw("svg:x", document.getZeroValue());
			svgY = document.getZeroValue();
		} else {
			long offsetPacked = shapeNode.toRootSpace(PackedPoint.pack((float) shapeNode.getLeft(), (float) shapeNode.getTop()));
			double nShapeOffsetX = Float.intBitsToFloat((int) offsetPacked) - borderWidth;
			xmlWriter.writeAttributeRaw("svg:x", document.formatNumber(nShapeOffsetX));
			double nShapeOffsetY = PackedPoint.getY(offsetPacked) - borderWidth;
			// When local property 914 equals 3, the y offset is written negated.
			boolean bSpecialCondition = (shapeNode.getPropertyTable().hasProperty(914)) && ((Integer) shapeNode.getPropertyTable().getLocal(914)) == 3;
			svgY = document.formatNumber(bSpecialCondition ? -nShapeOffsetY : nShapeOffsetY);
		}
		{
			xmlWriter.writeAttributeRaw("svg:y", svgY);
		}

		long sizePacked = getRotatedSize(shapeNode);
		int nShapeWidth1 = Float.floatToRawIntBits(Float.intBitsToFloat((int) sizePacked ) );
		// Width and height are each written only when positive.
		if( Float.intBitsToFloat(nShapeWidth1) > 0 )		
			xmlWriter.writeAttributeRaw("svg:width", formatLength(borderWidth, Float.intBitsToFloat(nShapeWidth1)));
		float width = scaleForAutoScale(shapeNode, FloatPacker.highFloat(sizePacked));
		if (width > 0) {			
			xmlWriter.writeAttributeRaw("svg:height", formatLength(borderWidth, width));			
		}
		// The rotation centre is computed from the rounded, possibly scaled size rather than the
		// raw packed size.
		writeCommonStyle(shapeNode, toSvgSize(Float.intBitsToFloat(nShapeWidth1), width));
	}

	private static boolean isSingleChildOf(ShapeBase node, StyledBox textBoxText) {
		return node.isTextShape() && textBoxText != null && textBoxText.getChildNodes().getCount() == 1;
	}

	/**
	 * Writes a complete text:script element holding the ChartPart's script text. A true result
	 * makes writeNode return 1 and write nothing else for the node.
	 */
	private boolean writeScript(ShapeBase node) {
		if(!writeScriptFlag(node))
			return false;
		OdfXmlWriter xmlWriter = document.getXmlWriter();
		xmlWriter.writeStartTag("text:script");
		xmlWriter.writeOpenAttribute("script:language", "JavaScript");
		xmlWriter.writeText(((ChartPart) node).getScriptText());
		xmlWriter.writeEndTag("text:script");
		
		return true;
	}

	/**
	 * A non-empty title becomes a link, except for shapes whose parent is a group.
	 */
	private static boolean hasHyperlink(ShapeBase node) {
		return StringUtils3.isNotEmpty(node.getTitle()) && !(node.getParentNode() instanceof GroupShape);
	}

	/**
	 * Wraps the frame in a draw:a that points at the title and uses the alternate text as the
	 * target frame. beginElement ends the anchor after the frame, using the same test.
	 */
	private void writeHyperlinkedShape(ShapeBase node) {
		OdfXmlWriter xmlWriter = document.getXmlWriter();
		if (hasHyperlink(node)) {
			xmlWriter.writeStartTag("draw:a");
			xmlWriter.writeAttributeRaw("xlink:type", "simple");
			xmlWriter.writeAttributeRaw("xlink:href", node.getTitle());
			xmlWriter.writeOpenAttribute("office:target-frame-name", node.getAlternateText());
		}
		writeShape(node, "draw:frame");
	}

	private static boolean hasBackgroundImage(ShapeBase node) {
		PropertySet4 properties = node.getPropertyTable();
		Object data = properties.getLocal(190);
		return data != null && (Boolean) data && properties.getLocal(4132) != null
				&& FloatPacker.highFloat(node.getTransformedRect().getSize()) > 0;
	}

	/**
	 * A border counts only for an unrotated ChartPart that has one. This matches writeShape, which
	 * applies the border offset only to unrotated shapes.
	 */
	private static double getBorderWidth(ShapeBase node) {
		ChartPart shape = Casts.cast(node, ChartPart.class);
		boolean noRotation = !MathUtil.isZero(node.getRotation());
		boolean hasBorder = shape != null && shape.hasBorder();
		if (!hasBorder || noRotation)
			return 0;
		return shape.getBorderWidth();
	}

	/**
	 * Opens draw:text-box inside the shape element, and beginElement ends it before the shape's
	 * own end tag. Only one min-height can be written, because hasBackgroundImage requires a
	 * positive height while the second test requires a non-positive one.
	 */
	private void writeTextBox(ShapeBase node) {
		if (!isTextBox(node))
			return;
		OdfXmlWriter xmlWriter = document.getXmlWriter();
		xmlWriter.startElement("draw:text-box");
		if (hasBackgroundImage(node))
			xmlWriter.writeAttribute("fo:min-height",
					document.formatNumber(FloatPacker.highFloat(node.getTransformedRect().getSize())));
		if (FloatPacker.highFloat(node.getTransformedRect().getSize()) <= 0)
			xmlWriter.writeAttribute("fo:min-height", document.getZeroValue());
		if (Float.intBitsToFloat((int) node.getTransformedRect().getSize()) <= 0)
			xmlWriter.writeAttribute("fo:min-width", document.getZeroValue());
	}

	/**
	 * In restricted documents only cell styles are written: one with true for group-anchored
	 * shapes and one with false when needsWrapper holds. A shape can receive both.
	 */
	private void writeMarkers(ShapeBase node) {
		if (isGroupAnchored(node))
			markerWriter.writeCellStyle(node, true);
		if (needsWrapper(node))
			markerWriter.writeCellStyle(node, false);
	}

	/**
	 * Special-code shapes go to the embedded-object writer. Text shapes, images and picture fills
	 * go to the picture writer as draw:image, and anything else writes nothing.
	 */
	private void writeImage(ShapeBase node) {
		ChartPart shape = Casts.cast(node, ChartPart.class);
		if (shape == null)
			return;
		if (shape.isSpecialCode()) {
			textBoxWriter.handleObject(shape);
		} else if (shape.isTextShape() || shape.isImage() || shape.hasPictureFill()) {
			imageWriter.writeImageOrSkip("draw:image", shape);
		}
	}

	/**
	 * The element is chosen by the first test that matches: group, code 20 line, connector, plain
	 * rectangle, code 3 ellipse, custom shape. Otherwise a frame is written, unless the shape is
	 * the lone shape of a grouped text box. beginElement repeats this order for the end tags.
	 */
	private void writeShapeByType(ShapeBase shape) {
		if (isGroupAnchored(shape))
			groupWriter.openSpan();	
		if (shape instanceof GroupShape) {
			writeGroup(shape);
		} else if (shape.getShapeCode() == 20) {
			writeLine((ChartPart) shape, "draw:line");
		} else if (isConnectorType(shape.getShapeCode())) {
			writeLine((ChartPart) shape, "draw:connector");
		} else if (isRectangle(shape)) {
			writeRect((ChartPart) shape, "draw:rect");
		} else if (shape.getShapeCode() == 3) {
			writeRect((ChartPart) shape, "draw:ellipse");
		} else if (isCustomShape(shape)) {
			writeCustomShape((ChartPart) shape);
		} else {
			if (!isWrappedShape(shape)) {
				writeHyperlinkedShape(shape);
			}
		}
		writeTextBox(shape);
		writeImage(shape);
	}

	/**
	 * Hidden or picture-filled shapes never qualify, and otherwise code 202 always does. Any other
	 * shape needs both a text box and text storage and must not be excluded.
	 */
	private static boolean isTextBoxCandidate(ChartPart shape) {
		if (shape.isHidden() || shape.hasPictureFill())
			return false;
		if (shape.getShapeCode() == 202)
			return true;
		return shape.hasTextBox() && !isExcludedShape(shape) && shape.hasTextStorage();
	}

	static boolean isExcludedShape(ChartPart node) {
		return node.isTextShape() || node.isNotDeleted()
				|| node.getShapeCode() == 20
		        || node.getShapeCode() == 3 || isCustomShape(node);
	}

	/**
	 * True for every shape that one of the writers above can emit. isComplexShape negates it, and
	 * shouldSkip drops complex ChartParts.
	 */
	private static boolean isPlainShape(ChartPart chartPart) {
		int shape = chartPart.getShapeCode();
		return shape == 20 || shape == 1 || shape == 3
				|| isTextBoxCandidate(chartPart) || isNonTextShape(chartPart)
				|| chartPart.isImage() 
				|| chartPart.isSpecialCode()
				|| isConnectorType(shape)
				|| isCustomShape(chartPart);
	}

	private static boolean isComplexShape(ChartPart chartPart) {
		return !isPlainShape(chartPart);
	}

	/**
	 * The closing pass for a node. Skipped nodes, and every node in restricted or mode-5
	 * documents, write nothing because writeNode opened no element for them. Otherwise the method
	 * ends any open text box, then adds svg:title and svg:desc inside the still-open element. It
	 * then ends the element chosen by writeShapeByType's tests and closes the span for
	 * group-anchored shapes.
	 */
	final int beginElement(ShapeBase node) {
		if (shouldSkip(node))
			return 0;
		if (document.isRestricted() || document.getExportMode() == 5)
			return 0;
		
		OdfXmlWriter xmlWriter = document.getXmlWriter();
		if (isTextBox(node))
			xmlWriter.endElement();
		if (StringUtils3.isNotEmpty(node.getDisplayName()))
			xmlWriter.writeElement("svg:title", node.getDisplayName());
		if (StringUtils3.isNotEmpty(node.getTagName())) 
			xmlWriter.writeElement("svg:desc", node.getTagName());
		
		if (node instanceof GroupShape) {
			xmlWriter.writeEndTag("draw:g");
		} else if (node.getShapeCode() == 20) {
			xmlWriter.writeEndTag("draw:line");
		} else if (isConnectorType(node.getShapeCode())) {
			xmlWriter.writeEndTag("draw:connector");
		} else if (isRectangle(node)) {
			xmlWriter.writeEndTag("draw:rect");
		} else if (node.getShapeCode() == 3) {
			xmlWriter.writeEndTag("draw:ellipse");
		} else if (isCustomShape(node)) {
			xmlWriter.writeEndTag("draw:custom-shape");
			// Clears the flag set by writeCustomShape once the custom shape's element is closed.
			document.setInCustomShape(false);
		} else {
			if (!isWrappedShape(node)) {
				xmlWriter.writeEndTag("draw:frame");
				if (hasHyperlink(node))
					xmlWriter.writeEndTag("draw:a");
			}
		}
		if (isGroupAnchored(node))
			groupWriter.closeSpan();
		return 0;
	}

	/**
	 * The opening pass. A written script returns 1 at once. Otherwise, a node that is not skipped
	 * gets markers in restricted documents, extensions in mode 5, or its shape element, followed
	 * by any text lines from property 192.
	 */
	final int writeNode(ShapeBase node) {		
		if (writeScript(node))
			return 1;
		if (shouldSkip(node))
			return 0;
		
		if (document.isRestricted()) {
			writeMarkers(node);
		} else if (document.getExportMode() == 5) {
			writeExtensions(node);
		} else {
			writeShapeByType(node);
		}
		writeTextLines(node);
		
		return 0;
	}

}
