/*
 * Measures and paints a grid chart: a header of column labels with optional nested row-label
 * levels, then one row per series holding an optional legend entry, the series name and each
 * point's formatted value per column. measureHeaderHeight stores the column-label height on the
 * SheetObject, and draw reads it back. measureLabels is the shared measuring step, and
 * drawRowLabels with drawChildLines paints the nested levels.
 */
package app.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility/Helper class for chart layout.
 */
final class ChartLayout {

	/**
	 * Calculates the height of the column label area.
	 * 
	 * @return the height.
	 */
	static int measureHeaderHeight(Canvas2 canvas, SheetObject sheetObject, Rect2 contentBounds) {
		ImageChartBuilder sheetView = sheetObject.getOwner();
		// The gap is the width of "a" times the row header's DPI over 300, in integer arithmetic:
		// an 8-pixel "a" at DPI 150 gives 4. It pads above the labels and between row-label
		// levels.
		int verticalGap = CanvasTextMetrics.measureCharSize(canvas, "a", sheetObject.getPicture()).getWidth()
				* sheetObject.getOwner().getRowHeader().getDpi() / 300;
		int height = 0;
		height += verticalGap;
		DrawingFont group = sheetObject.getPicture();
		ImageChartBuilder sheetView2 = sheetObject.getOwner();
		ArrayList<CategoryNode> columnLabels = sheetView2.getChildViews().getListA();
		ArrayList<CategoryNode>[] rList = sheetView2.getChildViews().getRowLists();
		// Float division: an empty columnLabels makes this Infinity instead of throwing.
		float widthBase = contentBounds.getWidth() / (float) columnLabels.size();
		// One column's share of the width and half the content height form the size limit passed
		// to every label measurement.
		Size maxSizeGlobal = new Size(widthBase, contentBounds.getHeight() / 2F);
		IntSize msize = new IntSize(0, 0);

		if (columnLabels.size() > 0) {
			for (int i = 0; i < columnLabels.size(); i++) {
				CategoryNode f = columnLabels.get(i);

				IntSize labelSize = CanvasTextMetrics.measureText(canvas,
						LabelFormatter.format(sheetView.getPrintSettings(), f.getValue(), f.getText(), f.isNumeric(),
								sheetView.getCulture()),
						0, group, maxSizeGlobal, 1, 1, sheetView.getTextFlags());
				// Width and height maxima are kept separately, so msize may pair one label's width
				// with another's height.
				if (labelSize.getWidth() > msize.getWidth()) {
					msize.setWidth(labelSize.getWidth());
				}
				if (labelSize.getHeight() > msize.getHeight()) {
					msize.setHeight(labelSize.getHeight());
				}
			}
		} else {
			// With no column labels the sample "123" sets the label height, so the header is never
			// just the gap.
			msize = CanvasTextMetrics.measureText(canvas, "123", 0, group, maxSizeGlobal, 1, 1, sheetView.getTextFlags());
		}
		height += msize.getHeight();
		// Only the gap plus the tallest column label is stored; the row levels below add to the
		// returned total only. Gap 4 and label 14 store 18, and two levels 12 high then return 18
		// + 2 * 4 + 24 = 50.
		sheetObject.setColumnHeaderHeight(height);

		if (rList != null && rList.length > 0 && columnLabels.size() > 0) {

			height += (verticalGap * rList.length);
			int rHeight = 0;

			for (int j = 0; j < rList.length; j++) {
				List<CategoryNode> cList = rList[j];
				msize = measureLabels(canvas, cList, 0, sheetObject, maxSizeGlobal);
				rHeight += msize.getHeight();
			}
			height += rHeight;
		}

		height += 0;
		return height;
	}

	/**
	 * Calculates the size of the chart.
	 * 
	 * @return measure size.
	 */
	static IntSize measureSize(Canvas2 op, SheetObject sheetObject) {
		Size rSize = measureCategoryNames(op, sheetObject);
		int width;
		if (sheetObject.showsLegend()) {
			Size pSize = LayoutHelper.measureContent(op, sheetObject.getOwner().getDragHandler());
			// The 3 - 2 adds one pixel. Padding joins the width with a legend, or when there are
			// no category names at all.
			width = (int) (pSize.getWidth() + rSize.getWidth()) + LayoutHelper.padding + 3 - 2;
		} else {
			width = (int) rSize.getWidth() + 3 - 2;
			if (rSize.getWidth() == 0) {
				width += LayoutHelper.padding;
			}
		}

		int height;
		// Zero height means no category names, so the height of "A" plus padding is used instead;
		// + 0.5 rounds before the int cast, turning 13.6 into 14.
		if (rSize.getHeight() == 0) {
			Size caSize = op.measureString("A", sheetObject.getPicture());
			height = (int) (caSize.getHeight() + 0.5) + 3 - 2 + LayoutHelper.padding;
		} else {
			height = (int) (rSize.getHeight() + 0.5) + 3 - 1;
		}

		final int WIDTH_FOR_SCROLL_BARS = 20;
		// Width is capped by the owner's maximum, then by the zoom clip width less 20 for scroll
		// bars; the smaller cap wins.
		if (width > sheetObject.getOwner().getMaxWidth()) {
			width = sheetObject.getOwner().getMaxWidth();
		}

		if (width > sheetObject.getOwner().getZoomModel().getClipWidth() - WIDTH_FOR_SCROLL_BARS) {
			width = sheetObject.getOwner().getZoomModel().getClipWidth() - WIDTH_FOR_SCROLL_BARS;
		}
		// The height is repeated once per page of the owner.
		return new IntSize(width, height * sheetObject.getOwner().getPageCount());
	}

	/**
	 * Returns the widest and the tallest formatted label as separate maxima; an empty list gives 0
	 * by 0.
	 */
	static IntSize measureLabels(Canvas2 op, List<CategoryNode> cList, int extraInfoMargin, SheetObject sheetObject, Size maxSize) {
		ImageChartBuilder sheetView = sheetObject.getOwner();

		int pMaxWidth = 0;
		int pMaxHeight = 0;
		for (int j = 0; j < cList.size(); j++) {
			CategoryNode pField = cList.get(j);

			IntSize fSize = CanvasTextMetrics.measureText(op,
					LabelFormatter.format(sheetView.getPrintSettings(), pField.getValue(), pField.getText(),
							pField.isNumeric(), sheetView.getCulture()),
					extraInfoMargin, sheetObject.getPicture(), maxSize, 1, 1, sheetView.getTextFlags());
			if (fSize.getWidth() > pMaxWidth) {
				pMaxWidth = fSize.getWidth();
			}
			if (fSize.getHeight() > pMaxHeight) {
				pMaxHeight = fSize.getHeight();
			}
		}
		return new IntSize(pMaxWidth, pMaxHeight);
	}

	/**
	 * Walks the children in the row header's direction, adding each child's span times density to
	 * x before drawing from (x, y) to (x, prad). x is a parameter copy, so the caller's position
	 * stays put.
	 */
	private static void drawChildLines(Canvas2 op, CoordSource children, float x, float y, float prad, boolean bHorz,
			GridView rowHeader, double density) {
		for (int k = 0; k < children.getCount(); k++) {
			float length = (float) (FieldMetrics.getSpan((CategoryNode) children.getItem(k)) * density);

			if (!rowHeader.isReversed()) {
				x += length;
			} else {
				x -= length;
			}

			ShapeDraw.drawFill(op, x, y, x, prad, rowHeader.getAxisLine());
		}
	}

	static void draw(Canvas2 op, SheetObject sheetObject, int x, int y, int width,
			boolean isPrinting, boolean isMetafile) {
		// Nothing is painted for a view that is not visible or is hidden, and the render mode is
		// left as it was.
		if (sheetObject.getOwner().isVisibleView() == false
				|| sheetObject.getOwner().isHiddenView() == true) {
			return;
		}
		int verticalGap = CanvasTextMetrics.measureCharSize(op, "a", sheetObject.getPicture()).getWidth()
				* sheetObject.getOwner().getRowHeader().getDpi() / 300;
		ImageChartBuilder sheetView = sheetObject.getOwner();
		boolean hybrid;
		GraphicsState savedState;
		// For buffered rendering with the host not yet in mode 4, the state is saved and mode 4
		// set; hybrid marks this so only that case restores the state at the end.
		if (sheetView.getZoomModel().getRenderOptions().isBuffered() && sheetView.getHost().getRenderMode() != 4) {
			savedState = sheetView.getHost().saveState();
			sheetView.getHost().setRenderMode(4, false);
			hybrid = true;
		} else {
			savedState = null;
			hybrid = false;
		}
		sheetView.update();
		boolean rowSense = sheetView.getRowHeader().isReversed();

		IntSize chartSize = sheetObject.getStyle();
		int valAreaHeight = chartSize.getHeight() + sheetObject.getHeaderHeight();

		// Get size of text.
		Size maxSize = LayoutHelper.measureContent(op, sheetObject.getOwner().getDragHandler());

		ArrayList<CachedPaintSource> seriesList = sheetObject.getTextBody().collectPoints(true, isPrinting, isMetafile);

		Rect2 dataArea = new Rect2(x, y, width, valAreaHeight);
		// This area starts chartSize width left of x and below the header, and spans the label
		// column plus the data width, so each series row crosses the whole chart.
		Rect2 labelAndLegendArea = new Rect2(x - chartSize.getWidth(), sheetObject.getHeaderHeight() + y,
				chartSize.getWidth() + width, chartSize.getHeight());

		if (sheetObject.drawsBorder()) {
			ShapeDraw.drawRect(op, dataArea, sheetObject.getPen());
			ShapeDraw.drawRect(op, labelAndLegendArea, sheetObject.getPen());
		}

		// Series rows share the chart height equally: height 120 with 4 series gives rows 30 high.
		float baseHeight = (float) chartSize.getHeight() / seriesList.size();

		if (sheetObject.drawsRowLines()) {
			// Starting at 1 draws only the borders between series rows, not the top edge.
			for (int i1 = 1; i1 < seriesList.size(); i1++) {
				float tempX1 = labelAndLegendArea.getLeft();
				float tempY1 = labelAndLegendArea.getTop() + i1 * baseHeight;
				ShapeDraw.drawFill(op, tempX1, tempY1,
						labelAndLegendArea.getRight(), tempY1, sheetObject.getPen());
			}
		}

		int colCount = sheetView.getChildViews().getRowCoords().getCount();

		DrawingFont group = sheetObject.getPicture();

		ColorFill textFill = new ColorFill(sheetObject.getTextColor());

		// Columns share the width equally; their count comes from the row coordinates, not the
		// column label list.
		float colWidth = (float) width / colCount;

		GridView rowHead = sheetView.getRowHeader();
		CoordSource categoryLabels = sheetView.getChildViews().getRowCoords();
		ArrayList<CategoryNode> cList = sheetView.getChildViews().getListA();
		ArrayList<CategoryNode>[] rList = sheetView.getChildViews().getRowLists();

		rowHead.refresh();
		// Column labels.
		for (int i1 = 0; i1 < colCount; i1++) {
			if (sheetObject.drawsColumnLines() == true) {
				float tempX1 = i1 * colWidth + x;
				float tempY1 = dataArea.getTop();
				ShapeDraw.drawFill(op, tempX1, tempY1, tempX1, tempY1
						+ sheetObject.getColumnHeaderHeight(), sheetObject.getPen());
			}

			// A reversed row header reads labels from the end: with 5 columns, column 0 shows
			// index 4.
			int realIndex = rowSense ? colCount - i1 - 1 : i1;

			CategoryNode f;
			String labelText;
			// Row coordinates supply labels only when there are no row lists; otherwise the column
			// label list does, and an index past its end leaves the column blank.
			if (realIndex < categoryLabels.getCount()
					&& sheetView.getChildViews().getRowLists() == null) {
				f = categoryLabels.getItem(realIndex);
				labelText = LabelFormatter.format(sheetView.getPrintSettings(), f.getValue(), f.getText(), f.isNumeric(),
						sheetView.getCulture());
			} else if (realIndex >= cList.size()) {
				labelText = "";
			} else {
				f = cList.get(realIndex);
				labelText = LabelFormatter.format(sheetView.getPrintSettings(), f.getValue(), f.getText(), f.isNumeric(),
						sheetView.getCulture());
			}

			// The box starts one gap below y and is the stored header height less that gap,
			// matching what measureHeaderHeight added.
			Rect3 textRect = new Rect3(x + i1 * colWidth, y + verticalGap, colWidth,
					sheetObject.getColumnHeaderHeight() - verticalGap);

			PaintState opt = new PaintState(PaintState.genericDefault());
			opt.setAlignment(0);
			opt.setLineAlignment(1);
			op.drawStringInBox(labelText, group, textFill, textRect, opt);
		}

		// Row labels
		if (rList != null && rList.length > 0
				&& sheetView.getChildViews().getListA().size() > 0) {
			GridView rowHeader = sheetView.getRowHeader();
			CategoryNode firstRowLabel = rList[0].get(0);
			String firstRowText = LabelFormatter.format(sheetView.getPrintSettings(), firstRowLabel.getValue(), firstRowLabel.getText(), firstRowLabel.isNumeric(),
					sheetView.getCulture());
			CanvasTextMetrics.layoutText(sheetView.getHost(), firstRowText, 0, group, new IntSize(width, sheetObject.getHeaderHeight()), 1,
					1, sheetView.getTextFlags());

			float lRectX = y;
			float lRectY = labelAndLegendArea.getTop();

			// Levels start at the data area's left edge, or its right edge when reversed; the
			// column width is passed as density, so a node spans its span times the column width.
			drawRowLabels(op, rList, !rowSense ? dataArea.getLeft() : dataArea.getRight(), lRectY, verticalGap,
					false, rowHeader, colWidth, sheetObject, 1, lRectX, dataArea, false);
		}

		// Series legends.
		for (int i1 = 0; i1 < seriesList.size(); i1++) {
			CachedPaintSource pSeries = seriesList.get(i1);
			DataPoint layer = pSeries.getLayer();
			float sTempY = labelAndLegendArea.getTop() + i1 * baseHeight;
			float legendDX = 0;
			// legendDX shifts the series name right by the padding plus the legend width.
			if (sheetObject.showsLegend()) {
				Rect3 legendRect = new Rect3(labelAndLegendArea.getLeft() + LayoutHelper.padding, sTempY,
						maxSize.getWidth(), baseHeight);
				LayoutHelper.drawLegendEntry(op, sheetView.getDragHandler(), legendRect, pSeries);
				float legendWidth = maxSize.getWidth();
				legendDX = LayoutHelper.padding + legendWidth;
			}
			String seriesName = layer.getName();
			Size strSize = op.measureString(seriesName, group);
			// yy is the row's vertical middle; the name and every value are centered on it.
			float yy = sTempY + baseHeight / 2;
			op.drawStringInBox(seriesName, group, textFill,
					new Rect3(x - chartSize.getWidth() + legendDX, yy - strSize.getHeight() / 2, strSize.getWidth(), strSize.getHeight()), new PaintState(PaintState.genericDefault()));

			// Data of a row.
			for (int j = 0; j < colCount; j++) {
				// Lines go only between columns, so the last column's right edge gets none here.
				if (sheetObject.drawsColumnLines() && j < colCount - 1) {
					float xx = x + (j + 1) * colWidth;
					ShapeDraw.drawFill(op, xx, sTempY, xx, sTempY + baseHeight, sheetObject.getPen());
				}

				// Columns past the point count stay empty. Reversal mirrors within the point
				// count, so 3 points in 5 columns put point 2 in column 0.
				if (j <= layer.getPoints().getCount() - 1) {
					int realIndex = rowSense ? layer.getPoints().getCount() - j - 1 : j;
					ChartPoint point = layer.getPoints().getPoint(realIndex);
					// Hidden points and points whose error formats as "#N/A" stay blank; any other
					// error still shows the value.
					if (!point.isHidden() && (point.getError() == null
							|| !BuilderResults.asString(point.getError()).equals("#N/A"))) {
						String text = point.getFormat();
						boolean isDate = point.isDate();
						String cellText = LabelFormatter.format(sheetView.getPrintSettings(), point.getValue(), text, isDate,
								sheetView.getCulture());
						Size textSize = op.measureString(cellText, group);

						float tempX1 = x + j * colWidth;
						// Shorten the text until it fits the column.
						while (colWidth - verticalGap < textSize.getWidth() && cellText.length() > 0) {
							cellText = cellText.substring(0, (cellText.length() - 1 + 0));
							if (!StringUtil.isEmpty(cellText)
									&& cellText.charAt(cellText.length() - 1) == '.') {
								cellText = cellText.substring(0, (cellText.length() - 1 + 0));
							}
							textSize = op.measureString(cellText, group);
						}
						// Centers in the column: width 60 and text 20 wide place it 20 past the
						// column's left edge.
						float textX = tempX1 + (colWidth / 2 - textSize.getWidth() / 2);
						textSize.getWidth();
						op.drawStringInBox(cellText, group, textFill, new Rect3(textX, yy - textSize.getHeight() / 2, textSize.getWidth(), textSize.getHeight()),
								new PaintState(PaintState.genericDefault()));
					}
				}
			}
		}
		// The fill is disposed only after every label and value has used it.
		textFill.dispose();

		if (sheetView.getZoomModel().getRenderOptions().isBuffered() && hybrid) {
			sheetView.getHost().restoreState(savedState);
		}
	}

	/**
	 * Measures each level's largest label once, then walks x from orgX across its nodes, centering
	 * labels over each node's span and drawing grid lines at node edges. After a level, y moves by
	 * interval plus that level's label height: down when isUpGo, up otherwise.
	 */
	private static void drawRowLabels(Canvas2 op, ArrayList<CategoryNode>[] rList, float orgX, float y, float interval,
			boolean isUpGo, GridView rowHead, double density, SheetObject sheetObject, int anchor,
			float startX, Rect2 contentBounds, boolean forMultiPageScrollable) {

		ImageChartBuilder sheetView = sheetObject.getOwner();

		// density here is one column's width, which caps each label's measured width.
		Size maxSize = new Size((float) density, contentBounds.getHeight() / 2.0F);
		for (int col = 0; col < rList.length; col++) {
			List<CategoryNode> cList = rList[col];
			IntSize mSize = measureLabels(op, cList, 0, sheetObject, maxSize);
			float x = orgX;
			for (int i = 0; i < cList.size(); i++) {
				CategoryNode f = cList.get(i);
				String labelText = LabelFormatter.format(sheetView.getPrintSettings(),
						f.getValue(), f.getText(), f.isNumeric(), sheetView.getCulture());

				float width = (float) (FieldMetrics.getSpan(f) * density);

				// The center is half the node width along the walk, less half the widest label: x
				// 100, width 60 and label width 40 give 110.
				float x1 = rowHead.isReversed() ? x - width / 2
						: x + width / 2;
				x1 -= (mSize.getWidth() / 2);
				// Without isUpGo the label sits above y, its bottom on y.
				float y2 = isUpGo ? y : y - mSize.getHeight();

				Rect3 cellBounds = new Rect3(x1, y2, mSize.getWidth(),
						mSize.getHeight());
				FieldMetrics.drawCellText(op, Rect2.fromRect(cellBounds), labelText, 0,
						sheetObject.getPicture(), sheetObject.getTextColor(), 1, anchor);

				// A grid line runs from startX to y at each node's leading edge.
				if (rowHead.getGridLines().isVisible()) {
					ShapeDraw.drawFill(op, x, startX, x, y, sheetObject.getPen());
				}

				if (rowHead.getGridLines().isVisible()) {
					// Child lines end one interval plus this level's label height beyond y.
					float pLen = (float) (interval + mSize.getHeight());
					float adjust = isUpGo ? y + pLen : y - pLen;
					drawChildLines(op, f.getChildren(), x, startX, adjust, isUpGo,
							rowHead, density);
				}

				if (!rowHead.isReversed()) {
					x += width;
				} else {
					x -= width;
				}

			}
			// Closes the level with a line at the trailing edge of its last node.
			if (rowHead.getGridLines().isVisible()) {
				ShapeDraw.drawFill(op, x, startX, x, y, sheetObject.getPen());
			}

			// add the interval after the list.
			float pLen = (float) (interval + mSize.getHeight());
			if (isUpGo) {
				y += pLen;
			} else {
				y -= pLen;
			}
		}

	}

	/**
	 * Takes the widest and the tallest name separately over the owner's child views; with none it
	 * returns 0 by 0, which measureSize treats as having no names.
	 */
	private static Size measureCategoryNames(Canvas2 op, SheetObject sheetObject) {
		DataPointList categories = sheetObject.getOwner().getChildViews();
		Size maxSize = new Size(0, 0);
		for (int i = 0; i < categories.getCount(); i++) {
			Size s = op.measureString(
					categories.getNode(i).getName(), sheetObject.getPicture());
			if (maxSize.getWidth() < s.getWidth()) {
				maxSize.setWidth(s.getWidth());
			}
			if (maxSize.getHeight() < s.getHeight()) {
				maxSize.setHeight(s.getHeight());
			}
		}
		return maxSize;
	}
}
