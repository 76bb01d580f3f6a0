/*
 * Turns a parsed field range (start, separator and end elements) into drawing shapes.
 * dispatchRecord switches on the start element's kind and routes to a handler that creates or
 * updates a picture, OLE or link shape. findShapeRecord and flushPendingRecords move the field's
 * result nodes in front of the field start, so that TableRangeRemover.joinWithMode can then delete
 * the whole field range without losing them. New pictures are sized from their image data, shrunk
 * by computeScaleFactor.
 */
package app.layout2;

import app.core.Casts;
import app.core.ImageFormats;
import app.core.PageBox;
import app.core.StringUtils3;
import app.core.UriUtils;

final class DrawingRecordHandler {
	private static void createShape(ElementRange p) {
		ShapeBase shape;
		ChartPart picture;
		PageBox pb;
		double exceedRatio;
		if (p.getStartElement().getKind() != 67) {
			p.getStartElement().getKind();
		}
		// The field arguments are read before findShapeRecord moves the result nodes out of the
		// range.
		TitledFlag dest = TitledFlag.read(p);
		shape = findShapeRecord(p, false, null);
		if (shape == null) {
			picture = new ChartPart(p.getStartElement().getDocument(), 75);
			p.getStartElement().getParentNode().insertBefore(picture, p.getStartElement());
			// A new picture gets ShapeBase.defaultSize as its height when the flag is enabled,
			// otherwise a height of 1.
			double height = dest.isEnabled() ? ShapeBase.defaultSize : 1;
			picture.setHeightRaw(height);
			picture.setHeightNoScale(height);
			picture.setSizeCode4097(0);
			picture.getPicture().setSource(dest.getText());
			// Only when the end element is flagged and image data loaded is the picture resized to
			// the image's point size times the fit factor; for example, 19380 by 13560 pixels
			// gives 0.5 and halves both sides.
			if (p.getEndElement().isFlagged()) {
				byte[] data = picture.getPicture().getData();
				if (data != null) {
					pb = ImageFormats.readImageInfo(data);
					exceedRatio = computeScaleFactor(pb, p.getStartElement().getDocument());
					picture.setWidthRaw(pb.getWidthPoints() * exceedRatio);
					picture.setHeightNoScale(exceedRatio * pb.getHeightPoints());
				}
			}
		} else {
			picture = Casts.castTo(shape, ChartPart.class);
			if (picture != null) {
				if (!picture.isAnchored()) picture.setSizeCode4097(0);
				// An existing picture keeps its source when that source is unavailable or when the
				// field text is a content id.
				if (picture.getPicture().isAvailable() && !UriUtils.isContentId(dest.getText())) {
					picture.getPicture().setSource(dest.getText());
				}
			}
		}
		// The shape already sits in front of the field start, so removing the field keeps it.
		TableRangeRemover.joinWithMode(p.getStartElement(), true, p.getEndElement(), true, 0);
	}

	private static void processShapeProperties(ElementRange p) {
		p.getStartElement().getKind();
		if (p.getMiddleElement() == null) return;
		// Only a shape directly after the separator counts.
		ShapeBase shape = Casts.castTo(p.getMiddleElement().getNextSibling(), ShapeBase.class);
		if (shape != null) {
			// The field is removed only when property 780 is present; otherwise it stays
			// untouched.
			if (shape.getPropertyTable().containsKey(780)) {
				findShapeRecord(p, false, null);
				TableRangeRemover.joinWithMode(p.getStartElement(), true, p.getEndElement(), true, 0);
			}
		}
	}

	private static void updateShapeAnchor(ElementRange p) {
		p.getStartElement().getKind();
		if (p.getMiddleElement() == null) return;
		ShapeBase shape;
		shape = Casts.castTo(p.getMiddleElement().getNextSibling(), ShapeBase.class);
		if (shape != null) {
			// The link is applied only when the shape is the sole node between the separator and
			// the end.
			if (shape.getNextSibling() == p.getEndElement()) {
				HyperlinkInfo link = HyperlinkInfo.parseFieldCode(p.toMarkup(true));
				shape.setLinkAddress(link.getFullAddress());
				if (StringUtils3.isNotEmpty(link.getTooltip())) shape.setLinkTitle(link.getTooltip());
				if (StringUtils3.isNotEmpty(link.getTarget())) shape.setProperty(4120, link.getTarget());
				flushPendingRecords(p);
			}
		}
	}

	// Moves the inline nodes that follow the separator in front of the field start, then removes the field.
	private static void flushPendingRecords(ElementRange p) {
		Node2 targetNode = null, targetValue;
		while (true) {
			// Each pass re-reads the separator's next sibling, so the loop advances only because
			// insertBefore takes the node out of its old place.
			targetNode = p.getMiddleElement().getNextSibling();
			if (targetNode != null) {
				targetValue = targetNode;
				// Inline nodes and shapes (types 18 and 17) are kept; the first node of any other
				// type stops the loop, and it and everything after it are removed with the field.
				if (NodeUtils2.isInlineType(targetValue.getNodeType()) || targetValue.getNodeType() == 18
					|| targetValue.getNodeType() == 17) p.getStartElement().getParentNode().insertBefore(targetValue, p.getStartElement());
				else break;
			} else break;
		}
		TableRangeRemover.joinWithMode(p.getStartElement(), true, p.getEndElement(), true, 0);
	}

	private static RunSource cloneShapeProperties(RunSource sourceShape, RunSource destShape) {
		// The result carries the source's resolved properties, with keys 40 and 30 taken from
		// destShape.
		RunSource sourceShapeValue = (RunSource)sourceShape.copyResolved();
		sourceShapeValue.copyKey(destShape, 40);
		sourceShapeValue.copyKey(destShape, 30);
		return sourceShapeValue;
	}

	private static void applyShapeOptions(ElementRange p, ChartPart part) {
		p.getStartElement().getKind();
		if (part == null) return;
		LinkSpec targetArguments = LinkSpec.fromSource(p);
		// A width value of 3 leaves the part unchanged and the field in place.
		if (targetArguments.getWidthValue() == 3) return;
		part.setFlag4155(-2);
		if (p.getMiddleElement().getData() != null) part.getOleFormat().setContent(p.getMiddleElement().getData());
		DocumentPropertyAccessor partProperties = part.getOleFormat();
		partProperties.setValue(targetArguments.getFirstText());
		partProperties.setText(targetArguments.getSecondText());
		partProperties.setEnabled(targetArguments.isFlagged());
		partProperties.setOffsetY(targetArguments.getTextValue());
		partProperties.setOffsetX(targetArguments.getWidthValue());
		if (StringUtils3.isNotEmpty(targetArguments.getThirdText())) partProperties.setTag(targetArguments.getThirdText());
		flushPendingRecords(p);
	}

	// Factor that shrinks the image to fit within 9690 x 13560, or 1 when scaling is not allowed.
	private static double computeScaleFactor(PageBox picSize, DocumentNode2 realDoc) {
		double maxHeight;
		double exceedRatio;
		if (!realDoc.getRangeSet().pictureScaleAllowed) return 1.0;
		// Each side gets its own ratio and the smaller one wins: 19380 by 13560 pixels gives 0.5
		// for width and 1 for height, so 0.5 is returned.
		exceedRatio = picSize.getWidthPixels() > 9690.0 ? 9690.0 / picSize.getWidthPixels() : 1;
		maxHeight = picSize.getHeightPixels() > 13560.0 ? 13560.0 / picSize.getHeightPixels() : 1;
		if (exceedRatio < maxHeight) return exceedRatio;
		else return maxHeight;
	}

	// Moves the nodes between the separator and the field end in front of the field start and returns the last
	// (or, with needMoveToShape, the first) shape among them.
	private static ShapeBase findShapeRecord(ElementRange p, boolean needMoveToShape, EventHandler logHandler) {
		// Without a separator the field has no result to search.
		if (p.getMiddleElement() == null) return null;
		Node2 currentChild = p.getMiddleElement().getNextSibling();
		ShapeBase targetShape = null;
		Node2 nextChild;
		// Result nodes are moved only when the start and end elements share a parent; otherwise an
		// error is logged and null is returned.
		if (!(p.getStartElement().getParentNode() == p.getEndElement().getParentNode())) {
			DiagnosticLog.logError(logHandler, 17, "Invalid SHAPE field could not be parsed.");
			return null;
		}
		while (!(currentChild == p.getEndElement())) {
			nextChild = currentChild.getNextSibling();
			p.getStartElement().getParentNode().insertBefore(currentChild, p.getStartElement());
			// Node types 18 and 17 are shapes; without needMoveToShape the loop keeps going, so
			// the last shape is returned.
			if ((currentChild.getNodeType() == 18) || (currentChild.getNodeType() == 17)) {
				targetShape = (ShapeBase)currentChild;
				if (needMoveToShape) break;
			}
			currentChild = nextChild;
		}
		return targetShape;
	}

	private static void mergeShapeProperties(ElementRange p, EventHandler logHandler) {
		p.getStartElement().getKind();
		ShapeBase sourceShape, targetShape;
		sourceShape = findShapeRecord(p, true, logHandler);
		if (sourceShape != null) {
			// The target is the nearest earlier sibling of type 18.
			targetShape = (ChartPart)sourceShape.findPreviousSiblingOfType(18);
			if (targetShape != null) {
				// The source shape keeps its own values for keys 40 and 30 but takes all other
				// formatting from the target.
				sourceShape.setRunPr(cloneShapeProperties(targetShape.getRunPr(), sourceShape.getRunPr()));
				// A difference of more than 0.3 in height or width copies the target's properties
				// 4131 and 4132 into 4160 and 4161.
				if ((Math.abs(sourceShape.getHeight() - targetShape.getHeight()) > 0.3) || (Math.abs(sourceShape.getWidth() - targetShape.getWidth()) > 0.3)) {
					sourceShape.getPropertyTable().put(4160, targetShape.getPropertyTable().get(4131));
					sourceShape.getPropertyTable().put(4161, targetShape.getPropertyTable().get(4132));
				}
				sourceShape.setSizeCode4097(0);
			}
			TableRangeRemover.joinWithMode(p.getStartElement(), true, p.getEndElement(), true, 0);
		}
	}

	private static void processTextBox(ElementRange p, ChartPart part) {
		if (!((p.getStartElement().getKind() == 87) || (p.getStartElement().getKind() == 58))) p.getStartElement().getKind();
		if (part == null) return;
		// Kind 87 gets flag 201, while kinds 58 and 91 get -2; without separator data the flag is
		// 75.
		int shapeCode = p.getStartElement().getKind() == 87 ? 201 : -2;
		if (p.getMiddleElement().getData() != null) {
			part.setFlag4155(shapeCode);
			part.getOleFormat().setContent(p.getMiddleElement().getData());
			EmbedFieldCode dest = EmbedFieldCode.fromPart(p);
			part.getOleFormat().setValue(dest.getValue());
		} else part.setFlag4155(75);
		flushPendingRecords(p);
	}

	static void dispatchRecord(ElementRange range, ChartPart chart, LoadOptions context) {
		switch (range.getStartElement().getKind()) {
			// Kinds 67 and 55 are skipped while the load context is pending, and kinds not listed
			// are ignored.
			case 67: if (!context.isPending()) createShape(range); break;
			case 55: if (!context.isPending()) createShape(range); break;
			case 87: processTextBox(range, chart); break;
			case 58: processTextBox(range, chart); break;
			case 56: applyShapeOptions(range, chart); break;
			case 95: mergeShapeProperties(range, context.getSource()); break;
			case 88: updateShapeAnchor(range); break;
			case 91: processTextBox(range, chart); break;
			case 49: EquationField.insertField(range); break;
			case 35: processShapeProperties(range); break;
		}
	}
}
