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
	static int measureHeaderHeight(Canvas2 canvas2, SheetObject jo, Rect2 contentBounds) {
		ImageChartBuilder sv = jo.getOwner();
		// The multiply comes before the integer divide so small values are not truncated early.
		// For example, an 8-pixel "a" at 96 dpi gives 768 / 300 = 2.
		int verticalGap = TextMeasurer.measureCharSize(canvas2, "a", jo.getPicture()).getWidth()
				* jo.getOwner().getRowHeader().getSettings().getDpi() / 300;
		int height = 0;
		height += verticalGap;
		DrawingFont group = jo.getPicture();
		ImageChartBuilder sheetView2 = jo.getOwner();
		ArrayList<LabelSpec> list1 = sheetView2.getChildViews().getListA();
		ArrayList<LabelSpec>[] rList = sheetView2.getChildViews().getRowLists();
		// Float division: an empty list1 makes this Infinity instead of throwing.
		float widthBase = contentBounds.getWidth() / (float) list1.size();
		Size maxSizeGlobal = new Size(widthBase, contentBounds.getHeight() / 2F);
		IntSize msize = new IntSize(0, 0);

		// Width and height maxima are taken independently and may come from different labels.
		if (list1.size() > 0) {
			for (int i = 0; i < list1.size(); i++) {
				LabelSpec f = list1.get(i);

				IntSize ms = TextMeasurer.measureText(canvas2,
						LabelFormatter.format(sv.getPrintSettings(), f.getValue(), f.getFormat(), f.isDate(),
								sv.getCulture()),
						0, group, maxSizeGlobal, 1, 1, sv.getTextFlags());
				if (ms.getWidth() > msize.getWidth()) {
					msize.setWidth(ms.getWidth());
				}
				if (ms.getHeight() > msize.getHeight()) {
					msize.setHeight(ms.getHeight());
				}
			}
		} else {
			// With no column labels, the sample "123" sets the header height.
			msize = TextMeasurer.measureText(canvas2, "123", 0, group, maxSizeGlobal, 1, 1, sv.getTextFlags());
		}
		height += msize.getHeight();
		// The column header height is stored before the row bands are added. draw uses it for the
		// column label cells only.
		jo.setColumnHeaderHeight(height);

		if (rList != null && rList.length > 0 && list1.size() > 0) {

			// Each row band adds one gap plus the height of its tallest label.
			height += (verticalGap * rList.length);
			int rHeight = 0;

			for (int j = 0; j < rList.length; j++) {
				List<LabelSpec> cList = rList[j];
				msize = measureLabels(canvas2, cList, 0, jo, maxSizeGlobal);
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
	static IntSize measureSize(Canvas2 op, SheetObject jo) {
		Size rSize = measureCategoryNames(op, jo);
		int width;
		if (jo.showsLegend()) {
			Size pSize = LayoutHelper.measureLegend(op, jo.getOwner().getLegendStyle());
			// The "+ 3 - 2" nets to one extra pixel.
			width = (int) (pSize.getWidth() + rSize.getWidth()) + LayoutHelper.margin + 3 - 2;
		} else {
			width = (int) rSize.getWidth() + 3 - 2;
			if (rSize.getWidth() == 0) {
				width += LayoutHelper.margin;
			}
		}

		int height;
		// With no category names, the height falls back to one line of "A" plus the margin. The
		// 0.5 rounds positive sizes to nearest.
		if (rSize.getHeight() == 0) {
			Size caSize = op.measureString("A", jo.getPicture());
			height = (int) (caSize.getHeight() + 0.5) + 3 - 2 + LayoutHelper.margin;
		} else {
			height = (int) (rSize.getHeight() + 0.5) + 3 - 1;
		}

		final int WIDTH_FOR_SCROLL_BARS = 20;
		// The max-width clamp comes first. The clip-width clamp, less 20 for scroll bars, can then
		// lower it further.
		if (width > jo.getOwner().getMaxWidth()) {
			width = jo.getOwner().getMaxWidth();
		}

		if (width > jo.getOwner().getZoomModel().getClipWidth() - WIDTH_FOR_SCROLL_BARS) {
			width = jo.getOwner().getZoomModel().getClipWidth() - WIDTH_FOR_SCROLL_BARS;
		}
		// The height repeats once per page.
		return new IntSize(width, height * jo.getOwner().getPages().getCount());
	}

	/**
	 * Returns the largest width and largest height separately. An empty list gives 0 x 0.
	 */
	static IntSize measureLabels(Canvas2 op, List<LabelSpec> cList, int extraInfoMargin, SheetObject jo, Size maxSize) {
		ImageChartBuilder sv = jo.getOwner();

		int pMaxWidth = 0;
		int pMaxHeight = 0;
		for (int j = 0; j < cList.size(); j++) {
			LabelSpec pField = cList.get(j);

			IntSize fSize = TextMeasurer.measureText(op,
					LabelFormatter.format(sv.getPrintSettings(), pField.getValue(), pField.getFormat(),
							pField.isDate(), sv.getCulture()),
					extraInfoMargin, jo.getPicture(), maxSize, 1, 1, sv.getTextFlags());
			if (fSize.getWidth() > pMaxWidth) {
				pMaxWidth = fSize.getWidth();
			}
			if (fSize.getHeight() > pMaxHeight) {
				pMaxHeight = fSize.getHeight();
			}
		}
		return new IntSize(pMaxWidth, pMaxHeight);
	}

	private static void drawChildLines(Canvas2 op, CoordSource children, float x, float y, float prad, boolean bHorz,
			RowHeader rowHeader, double density) {
		// x is advanced before each line, so lines fall on each child's far edge. The caller's x
		// is not changed.
		for (int k = 0; k < children.getCount(); k++) {
			float length = (float) (FieldMetrics.getSpan((LabelSpec) children.getItem(k)) * density);

			if (!rowHeader.isReversed()) {
				x += length;
			} else {
				x -= length;
			}

			ShapeDraw.drawLine(op, x, y, x, prad, rowHeader.getTable().getBorder().getPen());
		}
	}

	static void draw(Canvas2 op, SheetObject jo, int x, int y, int width,
			boolean isPrinting, boolean isMetafile) {
		// Nothing is drawn for a hidden view or a collapsed container.
		if (jo.getOwner().isVisible() == false
				|| jo.getOwner().getContainer().isCollapsed() == true) {
			return;
		}
		int verticalGap = TextMeasurer.measureCharSize(op, "a", jo.getPicture()).getWidth()
				* jo.getOwner().getRowHeader().getSettings().getDpi() / 300;
		ImageChartBuilder sv = jo.getOwner();
		boolean hybrid;
		GraphicsState dc;
		// The host state is saved and its mode switched only when it is not already 4. hybrid
		// records this so the state is restored only in that case.
		if (sv.getZoomModel().getRenderOptions().isBuffered() && sv.getSheetHost().getMode() != 4) {
			dc = sv.getSheetHost().saveState();
			sv.getSheetHost().setMode(4, false);
			hybrid = true;
		} else {
			dc = null;
			hybrid = false;
		}
		// The view is updated before any sizes or lists are read.
		sv.update();
		boolean rowSense = sv.getRowHeader().isReversed();

		IntSize chartSize = jo.getLabelAreaSize();
		int valAreaHeight = chartSize.getHeight() + jo.getHeaderHeight();

		// Get size of text.
		Size maxSize = LayoutHelper.measureLegend(op, jo.getOwner().getLegendStyle());

		ArrayList<CachedPaintSource> seriesList = jo.getSeries().collectPoints(true, isPrinting, isMetafile);

		Rect2 dataArea = new Rect2(x, y, width, valAreaHeight);
		// The label and legend area sits left of x by the label width, and below the header.
		Rect2 labelAndLegendArea = new Rect2(x - chartSize.getWidth(), jo.getHeaderHeight() + y,
				chartSize.getWidth() + width, chartSize.getHeight());

		if (jo.drawsBorder()) {
			ShapeDraw.drawRect(op, dataArea, jo.getPen());
			ShapeDraw.drawRect(op, labelAndLegendArea, jo.getPen());
		}

		// Float division. With no series, this value is unused because the row loops do not run.
		float baseHeight = (float) chartSize.getHeight() / seriesList.size();

		if (jo.drawsRowLines()) {
			// Starts at 1 so no line is drawn on the area's top edge.
			for (int i1 = 1; i1 < seriesList.size(); i1++) {
				float tempX1 = labelAndLegendArea.getLeft();
				float tempY1 = labelAndLegendArea.getTop() + i1 * baseHeight;
				ShapeDraw.drawLine(op, tempX1, tempY1,
						labelAndLegendArea.getRight(), tempY1, jo.getPen());
			}
		}

		int colCount = sv.getChildViews().getColumnCount();

		DrawingFont group = jo.getPicture();

		ImageResource ds = new ColorFill(jo.getTextColor());

		float colWidth = (float) width / colCount;

		RowHeader rowHead = sv.getRowHeader();
		CoordSource categoryLabels = sv.getChildViews().getCategoryLabels();
		ArrayList<LabelSpec> cList = sv.getChildViews().getListA();
		ArrayList<LabelSpec>[] rList = sv.getChildViews().getRowLists();

		rowHead.refresh();
		// Column labels.
		for (int i1 = 0; i1 < colCount; i1++) {
			if (jo.drawsColumnLines() == true) {
				float tempX1 = i1 * colWidth + x;
				float tempY1 = dataArea.getTop();
				ShapeDraw.drawLine(op, tempX1, tempY1, tempX1, tempY1
						+ jo.getColumnHeaderHeight(), jo.getPen());
			}

			// Reversed row order mirrors the column order.
			int realIndex = rowSense ? colCount - i1 - 1 : i1;

			LabelText f;
			String str;
			// Category labels are used only when there are no row lists. Indexes past cList get
			// blank text.
			if (realIndex < categoryLabels.getCount()
					&& sv.getChildViews().getRowLists() == null) {
				f = categoryLabels.getItem(realIndex);
				str = LabelFormatter.format(sv.getPrintSettings(), f.getValue(), f.getFormat(), f.isDate(),
						sv.getCulture());
			} else if (realIndex >= cList.size()) {
				str = "";
			} else {
				f = cList.get(realIndex);
				str = LabelFormatter.format(sv.getPrintSettings(), f.getValue(), f.getFormat(), f.isDate(),
						sv.getCulture());
			}

			Rect3 textRect = new Rect3(x + i1 * colWidth, y + verticalGap, colWidth,
					jo.getColumnHeaderHeight() - verticalGap);

			PaintState opt = new PaintState(PaintState.genericDefault());
			opt.setAlignment(0);
			opt.setLineAlignment(1);
			op.drawStringInRect(str, group, ds, textRect, opt);
		}

		// Row labels
		if (rList != null && rList.length > 0
				&& sv.getChildViews().getListA().size() > 0) {
			RowHeader rowHeader = sv.getRowHeader();
			// This relies on rList[0] holding at least one label. The guard above tests
			// getListA(), not rList[0].
			LabelSpec f1 = rList[0].get(0);
			String str0 = LabelFormatter.format(sv.getPrintSettings(), f1.getValue(), f1.getFormat(), f1.isDate(),
					sv.getCulture());
			TextMeasurer.layoutText(sv.getSheetHost(), str0, 0, group, new IntSize(width, jo.getHeaderHeight()), 1,
					1, sv.getTextFlags());

			// This is passed as startX, which drawRowLabels uses as the top y of its grid lines.
			float lRectX = y;
			float lRectY = labelAndLegendArea.getTop();

			// colWidth is passed as density, so label spans are measured in columns. Reversed rows
			// start from the right edge.
			drawRowLabels(op, rList, !rowSense ? dataArea.getLeft() : dataArea.getRight(), lRectY, verticalGap,
					false, rowHeader, colWidth, jo, 1, lRectX, dataArea, false);
		}

		// Series legends.
		for (int i1 = 0; i1 < seriesList.size(); i1++) {
			CachedPaintSource pSeries = seriesList.get(i1);
			DataPoint layer = pSeries.getLayer();
			float sTempY = labelAndLegendArea.getTop() + i1 * baseHeight;
			float legendDX = 0;
			if (jo.showsLegend()) {
				Rect3 legendRect = new Rect3(labelAndLegendArea.getLeft() + LayoutHelper.margin, sTempY,
						maxSize.getWidth(), baseHeight);
				LayoutHelper.drawLegend(op, sv.getLegendStyle(), legendRect, pSeries);
				float legendWidth = maxSize.getWidth();
				legendDX = LayoutHelper.margin + legendWidth;
			}
			String seriesName = layer.getName();
			Size strSize = TextMeasurer.measureString(op, seriesName, group);
			float yy = sTempY + baseHeight / 2;
			op.drawString(seriesName, group, ds,
					new Point(x - chartSize.getWidth() + legendDX, yy - strSize.getHeight() / 2));

			// Data of a row.
			for (int j = 0; j < colCount; j++) {
				// The last column gets no separator, since its right edge is the border.
				if (jo.drawsColumnLines() && j < colCount - 1) {
					float xx = x + (j + 1) * colWidth;
					ShapeDraw.drawLine(op, xx, sTempY, xx, sTempY + baseHeight, jo.getPen());
				}

				if (j <= layer.getPoints().getCount() - 1) {
					// Reversal counts back from the layer's own point count, not from colCount.
					int realIndex = rowSense ? layer.getPoints().getCount() - j - 1 : j;
					ChartPoint point1 = layer.getPoints().getPoint(realIndex);
					// Hidden points and "#N/A" errors leave the cell blank.
					if (!point1.isHidden() && (point1.getError() == null
							|| !BuilderResults.asString(point1.getError()).equals("#N/A"))) {
						String text = point1.getFormat();
						boolean isDate = point1.isDate();
						String sText1 = LabelFormatter.format(sv.getPrintSettings(), point1.getValue(), text, isDate,
								sv.getCulture());
						Size textSize = TextMeasurer.measureString(op, sText1, group);

						float tempX1 = x + j * colWidth;
						// Shorten the text until it fits the column.
						while (colWidth - verticalGap < textSize.getWidth() && sText1.length() > 0) {
							// A "." exposed by trimming is removed as well, so "12.5" becomes "12"
							// in one pass. The loop stops at empty text.
							sText1 = sText1.substring(0, (sText1.length() - 1 + 0));
							if (!StringUtil.isEmpty(sText1)
									&& sText1.charAt(sText1.length() - 1) == '.') {
								sText1 = sText1.substring(0, (sText1.length() - 1 + 0));
							}
							textSize = TextMeasurer.measureString(op, sText1, group);
						}
						float textX = tempX1 + (colWidth / 2 - textSize.getWidth() / 2);
						textSize.getWidth();
						op.drawStringAligned(sText1, group, ds, new Point(textX, yy - textSize.getHeight() / 2),
								new PaintState(PaintState.genericDefault()));
					}
				}
			}
		}
		// Disposed only after all text using it has been drawn.
		ds.dispose();

		if (sv.getZoomModel().getRenderOptions().isBuffered() && hybrid) {
			sv.getSheetHost().restoreState(dc);
		}
	}

	private static void drawRowLabels(Canvas2 op, ArrayList<LabelSpec>[] rList, float orgX, float y, float interval,
			boolean isUpGo, RowHeader rowHead, double density, SheetObject jo, int anchor,
			float startX, Rect2 contentBounds, boolean forMultiPageScrollable) {

		ImageChartBuilder sv = jo.getOwner();

		// Labels are bounded by one density unit in width and half the content height.
		Size maxSize = new Size((float) density, contentBounds.getHeight() / 2.0F);
		for (int col = 0; col < rList.length; col++) {
			List<LabelSpec> cList = rList[col];
			IntSize mSize = measureLabels(op, cList, 0, jo, maxSize);
			float x = orgX;
			for (int i = 0; i < cList.size(); i++) {
				LabelSpec f = cList.get(i);
				String str = LabelFormatter.format(sv.getPrintSettings(),
						f.getValue(), f.getFormat(), f.isDate(), sv.getCulture());

				float width = (float) (FieldMetrics.getSpan(f) * density);

				float x1 = rowHead.isReversed() ? x - width / 2
						: x + width / 2;
				x1 -= (mSize.getWidth() / 2);
				// When isUpGo is false, each label box sits above y.
				float y2 = isUpGo ? y : y - mSize.getHeight();

				Rect3 cellBounds = new Rect3(x1, y2, mSize.getWidth(),
						mSize.getHeight());
				FieldMetrics.drawCellText(op, Rect2.fromRect(cellBounds), str, 0,
						jo.getPicture(), jo.getTextColor(), 1, anchor);

				if (rowHead.getTable().getGridLines().isVisible()) {
					ShapeDraw.drawLine(op, x, startX, x, y, jo.getPen());
				}

				if (rowHead.getTable().getGridLines().isVisible()) {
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
			// Closes the last label in the band with a grid line at its far edge.
			if (rowHead.getTable().getGridLines().isVisible()) {
				ShapeDraw.drawLine(op, x, startX, x, y, jo.getPen());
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
	 * Returns the widest and tallest names separately. With no categories it returns 0 x 0, which
	 * measureSize tests.
	 */
	private static Size measureCategoryNames(Canvas2 op, SheetObject jo) {
		DataPointList categories = jo.getOwner().getChildViews();
		Size maxSize = new Size(0, 0);
		for (int i = 0; i < categories.getCount(); i++) {
			Size s = op.measureString(
					categories.getItem(i).getName(), jo.getPicture());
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
