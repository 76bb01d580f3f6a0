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
		if (p.e().getNodeKind() != 67) {
			p.e().getNodeKind();
		}
		TitledFlag dest = TitledFlag.read(p);
		shape = findShapeRecord(p, false, null);
		if (shape == null) {
			picture = new ChartPart(p.e().getDocument(), 75);
			p.e().getContainer().insertBefore(picture, p.e());
			double height = dest.isEnabled() ? ShapeBase.defaultSize : 1;
			picture.setHeightRaw(height);
			picture.setHeightNoScale(height);
			picture.setSizeCode4097(0);
			picture.getPicture().setSource(dest.getText());
			// The size comes from the image data only when the range is non-empty and the data has
			// loaded.
			if (!p.a().isEmptyRange()) {
				byte[] data = picture.getPicture().getData();
				if (data != null) {
					pb = ImageFormats.readImageInfo(data);
					exceedRatio = computeScaleFactor(pb, p.e().getDocument());
					// Both dimensions use the same factor, so the image keeps its proportions.
					picture.setHeightRaw(pb.getWidthPoints() * exceedRatio);
					picture.setHeightNoScale(exceedRatio * pb.getHeightPoints());
				}
			}
		} else {
			picture = Casts.castTo(shape, ChartPart.class);
			if (picture != null) {
				if (!picture.isAnchored()) picture.setSizeCode4097(0);
				// The source is replaced only on a picture with content whose text is not a
				// content id.
				if (!picture.getPicture().isEmpty() && !UriUtils.isContentId(dest.getText())) {
					picture.getPicture().setSource(dest.getText());
				}
			}
		}
		TableRangeRemover.removeRange(p.e(), true, p.a(), true, 0);
	}

	private static void processShapeProperties(ElementRange p) {
		p.e().getNodeKind();
		ShapeBase shape = Casts.castTo(p.d().getNextNode(), ShapeBase.class);
		if (shape != null) {
			if (shape.getPropertySet().contains(780)) {
				findShapeRecord(p, false, null);
				TableRangeRemover.removeRange(p.e(), true, p.a(), true, 0);
			}
		}
	}

	private static void updateShapeAnchor(ElementRange p) {
		p.e().getNodeKind();
		// Without a separator there is no result to inspect.
		if (p.d() == null) return;
		ShapeBase shape;
		shape = Casts.castTo(p.d().getNextNode(), ShapeBase.class);
		if (shape != null) {
			// The link applies only to a shape that sits directly before the field end.
			if (shape.getPreviousSibling() == p.a()) {
				HyperlinkInfo link = HyperlinkInfo.fromReader(p);
				shape.setAlternateText(link.getFullAddress());
				if (StringUtils3.isNotEmpty(link.getTooltip())) shape.setDescriptionValue(link.getTooltip());
				if (StringUtils3.isNotEmpty(link.getTarget())) shape.setTagNameValue(link.getTarget());
				flushPendingRecords(p);
			}
		}
	}

	// Moves the inline nodes that follow the separator in front of the field start, then removes the field.
	private static void flushPendingRecords(ElementRange p) {
		Node2 targetNode = null, targetValue;
		while (true) {
			targetNode = p.d().getNextNode();
			if (targetNode != null) {
				targetValue = targetNode;
				// Moving stops at the first node that is neither inline nor a shape of type 18 or
				// 17.
				if (NodeUtils2.isInlineType(targetValue.getNodeType()) || targetValue.getNodeType() == 18
					|| targetValue.getNodeType() == 17) p.e().getContainer().insertBefore(targetValue, p.e());
				else break;
			} else break;
		}
		TableRangeRemover.removeRange(p.e(), true, p.a(), true, 0);
	}

	private static RunSource cloneShapeProperties(RunSource sourceShape, RunSource destShape) {
		// The result is a copy of the source with properties 40 and 30 also copied onto the
		// destination.
		RunSource sourceShapeValue = (RunSource)sourceShape.copyProperties();
		destShape.copyPropertyFrom(sourceShapeValue, 40);
		destShape.copyPropertyFrom(sourceShapeValue, 30);
		return sourceShapeValue;
	}

	private static void applyShapeOptions(ElementRange p, ChartPart part) {
		p.e().getNodeKind();
		if (part == null) return;
		LinkSpec targetArguments = LinkSpec.fromSource(p);
		// A width value of 3 leaves the part and the field unchanged.
		if (targetArguments.getWidthValue() == 3) return;
		part.setFlag4155(-2);
		if (p.d().getPayload() != null) part.getProperties().setContent(p.d().getPayload());
		DocumentPropertyAccessor partProperties = part.getProperties();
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
		if (!realDoc.getRangeSet().layoutState.isScaleAllowed()) return 1.0;
		// Each axis is scaled separately and the smaller factor wins so both limits hold, e.g.
		// 19380 x 6780 pixels gives 0.5 and 1, so 0.5.
		exceedRatio = picSize.getWidthPixels() > 9690.0 ? 9690.0 / picSize.getWidthPixels() : 1;
		maxHeight = picSize.getHeightPixels() > 13560.0 ? 13560.0 / picSize.getHeightPixels() : 1;
		if (exceedRatio < maxHeight) return exceedRatio;
		else return maxHeight;
	}

	// Moves the nodes between the separator and the field end in front of the field start and returns the last
	// (or, with needMoveToShape, the first) shape among them.
	private static ShapeBase findShapeRecord(ElementRange p, boolean needMoveToShape, EventHandler logHandler) {
		Node2 currentChild = p.d().getNextNode();
		ShapeBase targetShape = null;
		Node2 nextChild;
		if (!(p.e().getContainer() == p.a().getContainer())) {
			DiagnosticLog.logError(logHandler, 17, "Invalid SHAPE field could not be parsed.");
			return null;
		}
		// The loop ends only on reaching the field end, so a mismatched field start and end are
		// rejected first.
		while (!(currentChild == p.a())) {
			nextChild = currentChild.getPreviousSibling();
			p.e().getContainer().insertBefore(currentChild, p.e());
			// Node types 18 and 17 count as shapes; with needMoveToShape the first one found ends
			// the walk.
			if ((currentChild.getNodeType() == 18) || (currentChild.getNodeType() == 17)) {
				targetShape = (ShapeBase)currentChild;
				if (needMoveToShape) break;
			}
			currentChild = nextChild;
		}
		return targetShape;
	}

	private static void mergeShapeProperties(ElementRange p, EventHandler logHandler) {
		p.e().getNodeKind();
		ShapeBase sourceShape, targetShape;
		sourceShape = findShapeRecord(p, true, logHandler);
		if (sourceShape != null) {
			targetShape = (ChartPart)sourceShape.findPreviousSiblingOfType(18);
			if (targetShape != null) {
				sourceShape.setStyleProperties(cloneShapeProperties(targetShape.getStyleProperties(), sourceShape.getStyleProperties()));
				// The size properties are copied only when height or width differ by more than
				// 0.3, so 100 against 100.2 copies nothing.
				if ((Math.abs(sourceShape.getHeightValue() - targetShape.getHeightValue()) > 0.3) || (Math.abs(sourceShape.getWidthValue() - targetShape.getWidthValue()) > 0.3)) {
					sourceShape.getPropertySet().put(4160, targetShape.getPropertySet().get(4131));
					sourceShape.getPropertySet().put(4161, targetShape.getPropertySet().get(4132));
				}
				sourceShape.setSizeCode4097(0);
			}
			TableRangeRemover.removeRange(p.e(), true, p.a(), true, 0);
		}
	}

	/**
	 * Kind 87 sets flag 201, kinds 58 and 91 set -2, and a part with no payload gets 75 whatever
	 * the kind.
	 */
	private static void processTextBox(ElementRange p, ChartPart part) {
		if (!((p.e().getNodeKind() == 87) || (p.e().getNodeKind() == 58))) p.e().getNodeKind();
		if (part == null) return;
		int shapeCode = p.e().getNodeKind() == 87 ? 201 : -2;
		if (p.d().getPayload() != null) {
			part.setFlag4155(shapeCode);
			part.getProperties().setContent(p.d().getPayload());
			EmbedFieldCode dest = EmbedFieldCode.fromPart(p);
			part.getProperties().setValue(dest.getValue());
		} else part.setFlag4155(75);
		flushPendingRecords(p);
	}

	static void dispatchRecord(ElementRange range, ChartPart chart, LoadOptions context) {
		switch (range.e().getNodeKind()) {
			// Kinds 67 and 55 make no shape while the context is pending.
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
