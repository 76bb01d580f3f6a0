/*
 * Measures the text of cells in a block of rows and columns and widens each column to fit its
 * widest content. layout stores the cell factory and calls adjustRowHeights, which walks the row
 * entries, resolves each cell's style and shown text, and measures it through measureText,
 * measureSingleLine or measureParagraph; widths come from per-character advances summed in
 * measureRuns or in the paragraph loop. Widths gather per column in minWidths; merged blocks pass
 * through applyHeight, and when the sheet's row set holds more than 4096 rows, plain non-error
 * cells are first reduced to up to ten sample strings per font by addSampleText and measured
 * afterwards. A final pass snaps each non-zero width, caps it at 255 and writes it to the column's
 * style record.
 */
package app.layout;

import app.font.cff.Grid;
import app.layout.CollectionUtils;
import app.layout.CollectionUtils.EntryIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class TableTextLayout {

	/**
	 * Column index to the column width read from the sheet, fetched once per column; neither map
	 * is cleared by layout, so values last as long as the instance.
	 */
	private final HashMap cachedWidths = new HashMap();

	/**
	 * Column index to the widest measured width so far. adjustRowHeights seeds an entry with 0
	 * before any measure, which maxCachedWidth and the comparisons rely on when they unbox it;
	 * entries still 0 at the end leave the column as it is.
	 */
	private final HashMap minWidths = new HashMap();

	/**
	 * Set by layout before adjustRowHeights runs; read by maxCachedWidth, measureParagraph,
	 * measureSingleLine and adjustRowHeights.
	 */
	private CellFactory sheet;

	public TableTextLayout() {
	}

	/**
	 * Returns the larger of the column's measured minimum and its current width, the width a
	 * wrapped paragraph may use before searchWidth narrows it. The minimum entry must exist, or
	 * unboxing the null fails.
	 */
	private int maxCachedWidth(int colIndex) {
		int minWidth = ((Integer) minWidths.get(colIndex));

		int cachedWidth;
		Object colSize = cachedWidths.get(colIndex);
		if (colSize != null) {
			cachedWidth = (Integer) colSize;
		} else {
			// First read for this column: the sheet's width is cached, so later calls on this
			// instance keep that value even if the column changes.
			cachedWidth = sheet.getColumnWidth(colIndex);
			cachedWidths.put(colIndex, cachedWidth);
		}

		if (minWidth < cachedWidth)
			minWidth = cachedWidth;

		return minWidth;
	}

	// Returns the widest wrapped line at the given width, or -1 if the
	// text needs more than maxLines lines.
	private int measureLines(int width, int maxLines, ArrayList lines) {
		// Each entry of lines is one paragraph line holding segment widths, a segment being a word
		// with its trailing spaces (see measureParagraph). Segments are laid greedily and an
		// overflowing one starts a new wrapped line. Example at width 50, maxLines 2, one line
		// [30, 20, 40]: 30 and 20 fill 50, 40 overflows and opens line two, so the result is 50;
		// with maxLines 1 the overflow hits the limit and -1 comes back.
		int lineIndex = 0;
		int maxWidth = 0;
		// Starts at -1 so the first paragraph line brings the count to 0; the count is checked
		// against maxLines after each new line, paragraph or wrapped.
		int lineCount = -1;
		boolean evaluate = true;

		// With maxLines 0 the loop never runs and lineCount stays -1, so the method returns 0.
		while (lineIndex < maxLines) {
			if (lineIndex >= lines.size())
				break;

			if (++lineCount >= maxLines)
				return -1;

			ArrayList line = (ArrayList) lines.get(lineIndex);
			int tokenIndex = 0;
			int lineWidth = 0;
			while (tokenIndex < line.size()) {
				Object widthObj = line.get(tokenIndex);
				int tokenWidth = AngleMath.toInt(widthObj);
				lineWidth += tokenWidth;
				if (lineWidth <= width) {
					tokenIndex++;
					continue;
				}

				lineWidth -= tokenWidth;
				if (lineWidth > maxWidth)
					maxWidth = lineWidth;

				// Stepping back and then forward leaves tokenIndex on the overflowing segment,
				// which is retried on a fresh line. A segment wider than width overflows on every
				// retry, so it drives lineCount up to maxLines and the result to -1.
				tokenIndex--;
				lineCount++;
				if (lineCount >= maxLines) {
					// Limit reached mid-line: the partial width is cleared so it cannot raise
					// maxWidth, and the outer loop is left.
					evaluate = false;
					lineWidth = 0;
					break;
				}

				tokenIndex++;
				lineWidth = 0;
			}

			if (!evaluate)
				break;

			if (lineWidth > maxWidth)
				maxWidth = lineWidth;

			lineIndex++;
		}

		if (lineCount < maxLines)
			return maxWidth;

		return -1;
	}

	// Bisects between lowerBound and upperBound for a width at which the
	// text fits into maxLines lines.
	private int searchWidth(int lowerBound, int maxLines, ArrayList lines,
							int upperBound) {
		// A negative start, an available width below the padding, is replaced by 24.
		if (lowerBound < 0)
			lowerBound = 24;

		// If the text already fits at the lower bound, the widest line at that width is the
		// answer, which may be less than lowerBound.
		int bestWidth = measureLines(lowerBound, maxLines, lines);
		if (bestWidth != -1)
			return bestWidth;

		// upperBound is the unwrapped widest line, where no wrapping is needed; the interval is
		// narrowed with lowerBound always a width that failed.
		int low = upperBound;
		int width = -1;
		while (lowerBound <= low) {
			width = (lowerBound + low) / 2;
			if (width == lowerBound)
				return width;

			bestWidth = measureLines(width, maxLines, lines);
			if (bestWidth != -1) {
				// low moves to the widest line actually produced, which is at most width, so the
				// interval shrinks faster than by the midpoint alone.
				low = bestWidth;
				continue;
			}

			lowerBound = width;
		}

		return width;
	}

	/**
	 * Width needed by wrapped text: splits the text into paragraph lines of break segments,
	 * measures each character with its run's font, then bisects for the narrowest width at which
	 * the text fits into as many lines as the row height holds, and adds padding. Rotated text
	 * returns a rotated extent instead. The text must be non-empty, since its last character is
	 * read.
	 */
	private int measureParagraph(int rowIndex, CellValue3 value,
								 CellStyle2 style, String text, boolean isInner, int zoom) {
		int len = text.length();

		FormulaToken2 expr;
		ArrayList pieces = null;

		// Type 4 values whose token reports isOperator carry rich-text runs; buildSpans turns them
		// into pieces over the text length.
		if ((value.type == 4)
				&& ((expr = (FormulaToken2) value.value).isOperator())) {
			pieces = ((TextPiece) expr).buildSpans(sheet.getWorkbook(),
					len, style.getTextRun());
		}

		// Otherwise a single piece covers the whole text in the style's default font.
		if (pieces == null) {
			pieces = new ArrayList();
			Token token = new Token(0, len, sheet.getWorkbook());
			token.run = style.getDefaultFont();
			ListUtil.add(pieces, token);
		}

		int maxWidth = 0;
		int segmentWidth = 0;
		int lineWidth = 0;
		int digitWidth = 0;
		int lineHeight = 0;

		// lines holds one list per paragraph line; each list holds segment widths ending at a
		// space or at the end of that line.
		ArrayList currentLine = new ArrayList();
		ArrayList lines = new ArrayList();
		lines.add(currentLine);

		for (Iterator iter = pieces.iterator(); iter.hasNext(); ) {
			Token piece = (Token) iter.next();
			int start = piece.start;
			int end = start + piece.length - 1;

			float fontSize;
			TextRun defaults = piece.run;
			int fontFlags;
			String fontFamily;
			if (defaults != null) {
				fontFlags = defaults.getFontStyle();
				fontFamily = (
						defaults.getFontName());
				fontSize = (float) defaults.getFontSize();
			} else {
				// A piece without a run is measured as plain Arial at size 10.
				fontFamily = "Arial";
				fontFlags = 0;
				fontSize = 10.0F;
			}

			Grid cffFont = app.font.cff.FontRegistry.getInstance().loadGrid(fontFamily, fontFlags, false);

			// digitWidth and lineHeight are overwritten per piece, so the last piece's font
			// decides the padding, the rotated extent and the line count below.
			digitWidth = TextMeasure.estimateDigitWidth(fontFamily, fontSize, fontFlags);
			lineHeight = (int) TextMeasurer.measure(fontFamily, fontSize, "|", fontFlags).getHeight();

			for (int i = start; i <= end; i++) {
				int charWidth = (int) TextMeasurer.charAdvance(cffFont, text.charAt(i),
						fontSize, fontFlags);

				// segmentWidth grows until the next break; lineWidth grows until the next newline
				// and feeds maxWidth, the unwrapped width.
				segmentWidth += charWidth;
				lineWidth += charWidth;

				char ch = text.charAt(i);

				if (ch == '\n') {
					// The newline itself adds no width: it is taken off both totals before its
					// segment closes and a new paragraph line begins.
					lineWidth -= charWidth;
					currentLine.add(segmentWidth - charWidth);

					currentLine = new ArrayList();
					lines.add(currentLine);
					if (lineWidth > maxWidth) {
						maxWidth = lineWidth;
						segmentWidth = 0;
						lineWidth = 0;
						continue;
					}
					segmentWidth = 0;
					lineWidth = 0;
					continue;
				}

				if (ch == '\r') {
					// A carriage return takes no width.
					segmentWidth -= charWidth;
					lineWidth -= charWidth;
					continue;
				}

				if (ch != ' ')
					continue;

				// consecutive spaces widen the previous break point
				if ((i != 0) && (text.charAt(i - 1) == ' ')) {
					int spaceIndex = currentLine.size() - 1;
					Object prevWidth = currentLine.get(spaceIndex);
					currentLine.set(spaceIndex, AngleMath.toInt(prevWidth)
							+ charWidth);
				} else {
					// A single space closes the segment; its width includes the space, so a
					// wrapped line keeps its trailing space inside the measure.
					currentLine.add(segmentWidth);
				}
				segmentWidth = 0;
			}

		}

		// The last segment is recorded unless the text ends in a space, whose segment was already
		// recorded.
		if (text.charAt(text.length() - 1) != ' ')
			currentLine.add(segmentWidth);

		if (lineWidth > maxWidth)
			maxWidth = lineWidth;

		// Rotation values 0 and 255 take the normal path; any other angle returns here.
		if ((style.getRotation() != 0) && (style.getRotation() != 255)) {
			if (style.getIndent() > 0) {
				maxWidth += zoom * style.getIndent();
			}
			if (Math.abs(style.getRotation()) != 90) {
				double angle = (Math.PI * Math.abs(style.getRotation())) / 180.0D;

				// Horizontal extent of a box of maxWidth by lineHeight turned by the angle, plus
				// 6.5 before truncation. Example: maxWidth 100, lineHeight 20 at 45 degrees gives
				// 70.7 + 14.1 + 6.5 = 91; with digitWidth 7 the result is 91 + 28 + 1 = 120.
				int rotatedWidth = (int) ((maxWidth * Math.cos(angle) + lineHeight
						* Math.sin(angle)) + 6.5D);

				return rotatedWidth + digitWidth * 4 + 1;
			}
			// At 90 degrees either way, one line's height is the width.
			return lineHeight;
		}

		int padding = computePadding(style, zoom, digitWidth, isInner);

		// value.code is used as the column index; the start width is the larger of the measured
		// minimum and the column width.
		int availableWidth = maxCachedWidth(value.code);

		int rowHeight = sheet.getRowHeight(rowIndex);

		// Lines the row can show; a row shorter than one line but not zero still gets one.
		int maxLines = (int) Math.floor(rowHeight / (double) lineHeight);

		if ((maxLines == 0) && (rowHeight > 0))
			maxLines = 1;

		// Bisect from the available width less padding up to the unwrapped width.
		int fittedWidth = searchWidth(availableWidth - padding, maxLines,
				lines, maxWidth);

		// Text of 50 or more characters in one run on a one-line row gets 3.5 percent more, e.g.
		// 200 becomes 207.
		if ((text.length() >= 50) && (pieces.size() == 1) && (maxLines == 1))
			fittedWidth = (int) (fittedWidth * 1.035D);

		return fittedWidth + padding;
	}

	/**
	 * Chooses the measure: wrapped text in wrap mode 1 is measured by its longest line only, other
	 * wrapped text as a paragraph, unwrapped text as one line from position 0.
	 */
	private int measureText(int rowIndex, CellValue3 value,
							CellStyle2 style, String text, boolean isInner, int zoom,
							Sheet workbook, Overlay options) {
		int measured;

		if (style.isWrapText()) {
			if (options.getWrapMode() == 1) {
				// Finds the line with most characters and its start offset in the full text,
				// counting one for each removed newline. Example: "ab\ncdef" gives longestLine
				// "cdef" at pos 3, which measureSingleLine uses to clip rich-text runs.
				String[] lines = StringUtil.split(text, '\n');
				String longestLine = lines[0];
				int offset = longestLine.length();
				int pos = 0;
				for (int i = 1; i < lines.length; i++) {
					offset++;
					if (longestLine.length() < lines[i].length()) {
						longestLine = lines[i];
						pos = offset;
					}
					offset += lines[i].length();
				}
				measured = measureSingleLine(value, style, longestLine, pos,
						isInner, zoom, workbook);
			} else {
				measured = measureParagraph(rowIndex, value, style, text, isInner, zoom);
			}

		} else
			measured = measureSingleLine(value, style, text, 0, isInner, zoom,
					workbook);

		return measured;
	}

	/**
	 * Room added around measured wrapped text: four digit widths plus one, the indent scaled by
	 * zoom, and beside a filter button 18 more, or 36 for number format index 1802. Example:
	 * digitWidth 7, indent 2, zoom 12, isInner with another format gives 29 + 24 + 18 = 71.
	 */
	private int computePadding(CellStyle2 style, int zoom, int digitWidth,
							   boolean isInner) {
		int padding = 4 * digitWidth + 1;

		if (style.getIndent() > 0) {
			padding += zoom * style.getIndent();
		}

		if (isInner) {
			if (style.getNumberFormatIndex() != 1802) {
				padding += 18;
			} else {
				padding += 36;
			}

		}

		return padding;
	}

	/**
	 * Width of text drawn on one line: builds the font runs that cover it, sums their advances in
	 * measureRuns, then adds indent, edge room and, for a filter-button cell, the button room;
	 * rotated text returns a rotated extent instead. pos is where text starts inside the value's
	 * full text, used only to clip rich-text runs.
	 */
	private int measureSingleLine(CellValue3 value, CellStyle2 style,
								  String text, int pos, boolean isInner, int zoom, Sheet doc) {
		ArrayList fonts;

		if (value.type == 4) {
			FormulaToken2 exp = (FormulaToken2) value.value;
			String formula = exp.name;
			int count = formula.length();
			if (exp.isOperator()) {
				Iterator scanner = ((TextPiece) exp).buildSpans(
						sheet.getWorkbook(),
						count, style.getTextRun()).iterator();
				fonts = new ArrayList();

				// Runs are positions in the formula name; each is clipped to pos through textEnd,
				// runs wholly before pos are skipped and a run after textEnd ends the scan.
				// Example: text "cdef" at pos 3 gives textEnd 6, so a run over 0 to 4 keeps
				// positions 3 and 4.
				int textEnd = text.length() + pos - 1;
				while (scanner.hasNext()) {
					Token section = (Token) scanner.next();
					TextRun2 part = new TextRun2();
					int start = section.start;
					int end = start + section.length - 1;
					if (pos > end) {
						continue;
					}
					if (textEnd < start)
						break;
					if (pos > start)
						start = pos;
					if (textEnd < end)
						end = textEnd;

					// Equivalent to substring(start, end + 1), the clipped run's characters.
					part.text = formula.substring(start, end - start + 1
							+ start);
					TextRun customFormat = section.run;
					if (customFormat == null)
						customFormat = style.getDefaultFont();
					part.style = customFormat;
					ListUtil.add(fonts, part);
				}
			} else {
				fonts = null;
			}
		} else {
			fonts = null;
		}

		if (fonts == null) {
			fonts = new ArrayList();
			TextRun2 single = new TextRun2();
			single.text = text;
			single.style = style.getDefaultFont();
			ListUtil.add(fonts, single);
		}

		int[] measures = measureRuns(fonts, doc.getWorkbook());

		int totalWidth = measures[0];
		int digitWidth = measures[1];

		int edgeWidth;
		// Main view mode 1 leaves 3 units of edge, any other mode 1.
		if (doc.getMainView().getViewMode() == 1) {
			edgeWidth = 3;
		} else {
			edgeWidth = 1;
		}

		if (style.getIndent() > 0) {
			totalWidth += zoom * style.getIndent();
		}

		if ((style.getRotation() != 0) && (style.getRotation() != 255)) {
			float fontSize = style.getFont().getSize();
			String name = (
					style.getFont().getName());
			int fontFlags = style.getFont().getStyle();
			// Here the line height is measured on the text itself, not on a single bar as in
			// measureParagraph.
			int lineHeight = (int) TextMeasurer.measure(name, fontSize, text, fontFlags).getHeight();
			if (Math.abs(style.getRotation()) != 90) {
				double rad = (Math.PI * Math.abs(style.getRotation())) / 180.0D;

				int textSpace = (int) ((totalWidth * Math.cos(rad) + lineHeight
						* Math.sin(rad)) + 6.5D);

				// The result reuses lineHeight: four digit widths plus edge plus the rotated
				// extent, computed as in measureParagraph.
				lineHeight = digitWidth * 4 + edgeWidth;
				lineHeight += textSpace;
			} else {
				// At 90 degrees: the text's height plus three digit widths.
				lineHeight += digitWidth * 3;
			}
			return lineHeight;
		}

		if (isInner) {
			int format = style.getNumberFormatIndex();
			// A filter-button cell gets the same room computePadding adds for it; other cells get
			// four digit widths plus the view's edge.
			totalWidth += digitWidth * 4 + 1;
			if (format != 1802) {
				totalWidth += 18;
			} else {
				totalWidth += 36;
			}
		} else {
			totalWidth += digitWidth * 4 + edgeWidth;
		}

		return totalWidth;
	}

	/**
	 * Widest of the node's sample strings, each measured in the node's font with four digit widths
	 * plus one, plus two more in view mode 1 so the edge matches measureSingleLine's 3.
	 */
	private int measureRowWidth(LayoutNode2 node, Sheet doc)
	{
		int totalWidth = 0;
		int maxWidth = 0;

		ArrayList fonts = new ArrayList();

		for (int i = 0; i < node.children.size(); i++) {
			// One reused list holds a single run per sample.
			fonts.clear();
			TextRun2 part = new TextRun2();
			part.text = ((String) node.children.get(i));
			part.style = node.style;
			ListUtil.add(fonts, part);
			int[] measures = measureRuns(fonts, doc.getWorkbook());

			int digitWidth = measures[1];
			totalWidth = measures[0] + digitWidth * 4 + 1;
			if (doc.getMainView().getViewMode() == 1)
				totalWidth += 2;

			if (maxWidth < totalWidth)
				maxWidth = totalWidth;
		}

		return maxWidth;
	}

	/**
	 * Returns the first range in ranges that contains the cell. If that first match is one column
	 * wide, null comes back at once, so the cell counts as not merged across columns even if a
	 * later range would match.
	 */
	private static Object findBlockAt(RegionList ranges, int row, int col) {
		for (int i = 0; i < ranges.getCount(); i++) {
			CellRange range = ranges.getRange(i);
			if ((range.firstRow > row) || (range.lastRow < row)
					|| (range.firstColumn > col)
					|| (range.lastColumn < col))
				continue;

			if (range.firstColumn == range.lastColumn)
				return null;

			return range;
		}

		return null;
	}

	/**
	 * Shown text of a cell: the value's own text, replaced through the style's number format for
	 * non-text values by displayText, then passed through formatText. adjustRowHeights calls it
	 * with zoom 1 and isInner false.
	 */
	static String resolveCellText(CellFactory factory, CellStyle2 style, CellValue3 value, int zoom, boolean isInner) {
		String preview = value.toText(false, factory.sheet.getWorkbook().getSettings());
		preview = displayText(value, preview,
				style, factory);
		preview = formatText(preview, zoom, isInner);
		return preview;
	}

	/**
	 * Computes column widths: every cell of rows startRow to endRow and columns fromCol to toCol
	 * feeds minWidths, and the final loops write the results to the column style records. opts
	 * must be non-null here, as layout ensures; mode 2 routes style and text through a CellState.
	 */
	private void adjustRowHeights(int startRow, int endRow, int fromCol, int toCol,
			Overlay opts) {

		Workbook2 comparer = sheet.getWorkbook();

		// Hidden columns are collected only when opts is enabled; their cells are skipped below.
		HashMap columnVisibility = new HashMap();
		if (opts != null) {
			for (int i = 0; i < sheet.getColumnStyles().getCount(); i++) {
				StyleList colSize = sheet.getColumnStyles().getAt(i);
				if (colSize.getIndex() < fromCol)
					continue;
				if (colSize.getIndex() > toCol)
					continue;

				int colIndex = colSize.getIndex();

				if (opts.isEnabled() && colSize.isHidden()) {
					columnVisibility.put(colIndex, Boolean.TRUE);
				}

			}

		}

		// More than 4096 rows in the sheet switch plain cells from direct measuring to sampling,
		// so each distinct long string per font is measured once at the end.
		boolean PROCESS_BY_COL = sheet.getRowSet().getCount() > 4096;

		HashMap samplesByColumn = new HashMap();

		HashMap ranges = new HashMap();

		// Width of three spaces in the workbook's default font. It is passed as the zoom argument,
		// so each indent step counts as this width, and applyHeight uses it as a per-line
		// allowance.
		int spaceWidth = TextLayoutUtil.measureText("   ", comparer.getDefaultFont(), 1.0D);

		// Merged areas overlapping the block are grouped by first row so refreshBlocks can add
		// them when that row is reached.
		for (Iterator mergedAreas = sheet.mergedCells.iterator(); mergedAreas.hasNext(); ) {
			CellRange area = (CellRange) mergedAreas.next();

			if ((area.lastRow < startRow) || (area.firstRow > endRow)
					|| (area.lastColumn < fromCol) || (area.firstColumn > toCol)) {
				continue;
			}
			RegionList entries = (RegionList) ranges.get(area.firstRow);

			if (entries == null) {
				entries = new RegionList();
				ranges.put(area.firstRow, entries);
			}

			entries.add(area);
		}

		// The merged areas covering the current row.
		RegionList pieces = new RegionList();

		SourceCursor rows = sheet.find(
				startRow, endRow, false);

		// One value object is refilled by every cellAt call, so value always refers to the latest
		// cell read.
		CellValue3 cellProxy = new CellValue3();
		CellValue3 value = cellProxy;
		int cellByteIndex = 0;
		CellState proxy = new CellState(sheet);
		while (rows != null && rows.hasNext()) {
			ChunkReader row = rows.current();
			if (row == null) {
				continue;
			}
			if ((opts != null) && (opts.mode == 2)) {
				proxy.setField(row);
			}

			// Positions of this row's entries inside the column range; a row with none is skipped.
			IndexIterator col = entriesIn(row, fromCol, toCol);

			if (col == null) {
				continue;
			}

			int rowIndex = row.getIndex();
			// Drops blocks that ended above this row and adds those starting on it, so findBlockAt
			// sees the blocks covering rowIndex.
			refreshBlocks(ranges, pieces, rowIndex);
			int sharedStringBase = CellRef.getIndex(row);
			CellStyle2 style = null;
			// 0 means the cell and style already in hand are processed next
			int flag = 1;
			while (true) {
				// With flag 0 the previous step already read the next cell and its style, so no
				// entry is fetched.
				if (flag != 0) {
					cellByteIndex = col.next();
					if (cellByteIndex < 0)
						break;
					value = row.cellAt(cellByteIndex, cellProxy, 7);
				}

				int colIndex = value.code;
				if (columnVisibility.get(colIndex) != null) {
					flag = 1;
				} else {
					Object range = findBlockAt(pieces, rowIndex, colIndex);
					// Skipped cells keep flag 1 so the next pass fetches a new entry.
					if (shouldSkipCell(range, rowIndex, colIndex, value, opts)) {
						flag = 1;
					} else {
						if (flag != 0) {
							if ((opts != null) && (opts.mode == 2)) {
								proxy.setValue(value);
								prepareState(proxy, false);
								style = proxy.expr;
							} else {
								style = cellStyle(sheet, sharedStringBase, value);
							}
						} else {
							// The style already resolved in the 1286 branch is used as is, and the
							// flag goes back to fetching.
							flag = 1;
						}

						// Seeds 0 so the unboxing comparisons below and maxCachedWidth find an
						// entry.
						if (minWidths.get(colIndex) == null) {
							minWidths.put(colIndex, 0);
						}

						String text;
						if (opts.mode == 2) {
							text = proxy.format(new FormatContext2());
						} else {
							text = resolveCellText(sheet, style, value, 1, false);
						}

						if (!StringUtil.isEmpty(text)) {
							// Top-left cell of a merged block spanning several columns: its width
							// is spread over the block by applyHeight.
							if (range != null) {
								int mergedWidth = measureText(rowIndex, value, style, text, false,
										spaceWidth, sheet.sheet, opts);
								applyHeight(style, (CellRange) range, sheet, minWidths, opts, mergedWidth,
										colIndex, text, spaceWidth);
							} else if (hasMergedCell(sheet, rowIndex, colIndex)) {
								int mergedWidth = measureText(rowIndex, value, style, text, true,
										spaceWidth, sheet.sheet, opts);
								if ((Integer) minWidths.get(colIndex) < mergedWidth) {
									minWidths.put(colIndex, mergedWidth);
								}
							} else if ((((style.getRotation() != 0) && (style
									.getRotation() != 255)) || (style.getIndent() != 0))) {
								int mergedWidth = measureText(rowIndex, value, style, text, false,
										spaceWidth, sheet.sheet, opts);
								if ((Integer) minWidths.get(colIndex) < mergedWidth) {
									minWidths.put(colIndex, mergedWidth);
									// continue and falling through both lead to the next entry, as
									// flag is 1 here.
									continue;
								}

							} else {
								ArrayList sectionNodes = (ArrayList) samplesByColumn
										.get(colIndex);
								if (sectionNodes == null) {
									sectionNodes = new ArrayList();
									samplesByColumn.put(colIndex, sectionNodes);
								}

								// text in format 1286 may run on into the next empty cell
								if (style.getNumberFormatIndex() == 1286) {
									// Not the last column: the next entry is read to see whether
									// column colIndex + 1 is free for the text.
									if (colIndex != toCol) {
										CellStyle2 spanStyle = style;
										cellByteIndex = col.next();
										if (cellByteIndex >= 0) {
											value = row.cellAt(
													cellByteIndex, cellProxy, 7);
											// An adjacent entry of type 0 is consumed without
											// sampling this text; an adjacent entry of another
											// type gets the text sampled in this column.
											if (value.code == colIndex + 1) {
												if (value.type == 0) {
													style = cellStyle(sheet,
															sharedStringBase, value);
													if (spanStyle.getNumberFormatIndex() != 1286) {
														addSampleText(sectionNodes, spanStyle,
																text);
														flag = 0;
													} else {
														style = spanStyle;
													}
													continue;
												}
												addSampleText(sectionNodes, spanStyle, text);
											} else if (sheet.getStyles().get(
													Cell.getTypeStyleIndex(
															sheet,
															sharedStringBase,
															colIndex + 1)).getNumberFormatIndex() != 1286) {
												// Reached when the entry read is for a later column:
												// unless the style column colIndex + 1 would use is
												// also format 1286, the text is sampled here.
												addSampleText(sectionNodes, spanStyle, text);
											}
											// The entry just read is handed to the next pass with
											// its style and flag 0.
											style = cellStyle(sheet,
													sharedStringBase, value);
											flag = 0;
											continue;
										}
										// No entries are left in range; again the next column's
										// style decides whether the text is sampled.
										if (sheet.getStyles().get(
												Cell.getTypeStyleIndex(sheet,
														sharedStringBase,
														colIndex + 1))
												.getNumberFormatIndex() != 1286) {
											addSampleText(sectionNodes, spanStyle, text);
										}
									} else {
										// Last column of the range: the row entry after this one,
										// outside the range, is checked for whether the text can
										// spill into it.
										cellByteIndex = nextEntry(row,
												cellByteIndex, false);
										if (cellByteIndex > -1) {
											value = row.cellAt(
													cellByteIndex, cellProxy, 7);
											if (value.code == colIndex + 1) {
												if ((value.type != 0)
														|| (cellStyle(sheet,
														sharedStringBase, value)
														.getNumberFormatIndex() != 1286)) {
													addSampleText(sectionNodes, style,
															text);
												}
												break;
											}
										}
										if (sheet
												.getStyles()
												.get(
														Cell.getTypeStyleIndex(
																sheet,
																sharedStringBase,
																colIndex + 1))
												.getNumberFormatIndex() != 1286) {
											addSampleText(sectionNodes, style, text);
										}
									}
									// Reached only when no further entry is left in range, so
									// leaving the row loop skips no cell.
									break;
								}

								// Error values, and every plain cell when the sheet is small, are
								// measured now; the rest are sampled.
								if ((!PROCESS_BY_COL)
										|| value.isErrorValue()) {
									int mergedWidth = measureText(rowIndex, value, style, text,
											false, spaceWidth, sheet.sheet,
											opts);
									if ((Integer) minWidths.get(colIndex) < mergedWidth) {
										minWidths.put(colIndex, mergedWidth);
										continue;
									}

								} else {
									addSampleText(sectionNodes, style, text);
								}
							}
						}
					}

				}

			}

		}

		// Each column's samples are measured once; the widest raises the column's minimum.
		for (EntryIterator iter = CollectionUtils.entries(samplesByColumn); iter.hasNext(); ) {
			Object sections = iter.getValue();
			ArrayList nodes = (ArrayList) sections;
			int colIndex = ((Integer) iter.getKey()).intValue();
			int maxWidth = 0;
			for (int i = 0; i < nodes.size(); i++) {
				int nodeWidth = measureRowWidth((LayoutNode2) nodes.get(i), sheet.sheet);
				if (maxWidth < nodeWidth)
					maxWidth = nodeWidth;
			}

			if (maxWidth > (Integer) minWidths.get(colIndex)) {
				minWidths.put(colIndex, maxWidth);
			}

		}

		// Columns whose measured width is 0 keep their width.
		for (EntryIterator iter = CollectionUtils.entries(minWidths); iter.hasNext(); ) {
			int measuredWidth = (Integer) iter.getValue();
			if (measuredWidth == 0)
				continue;

			// With opts.locked, a column already within one unit of the measure is left alone.
			if ((opts != null) && (opts.locked)
					&& (sheet.getColumnWidth((Integer) iter.getKey()) >= measuredWidth - 1))
				continue;

			// Snapped through SizeUtils.roundToStep with the workbook, then capped at 255.
			double snappedWidth = SizeUtils.roundToStep(measuredWidth, comparer);

			StyleList rec = sheet.getColumnStyles().get((Integer) iter.getKey());
			boolean currentLockState = rec.isLocked();

			if (snappedWidth > 255.0D) {
				snappedWidth = 255.0D;
			}

			rec.setWidth(snappedWidth);

			// With opts.locked, the lock flag read before setWidth is written back after it.
			if (opts.locked)
				rec.setLocked(currentLockState);
		}
	}

	/**
	 * Credits a merged block's measured width, passed as measuredHeight, to columns in
	 * autoWidthMap; rowIndex arrives as the cell's column index. Wrapped text is first divided by
	 * the lines the block's rows can hold. Mode 0 credits nothing, mode 2 the block's last column,
	 * mode 3 spreads the width over every column of the block, and any other mode credits the
	 * passed column.
	 */
	private static void applyHeight(CellStyle2 style, CellRange cellRange,
			CellFactory sheet, HashMap autoWidthMap, Overlay opts,
			double measuredHeight, int rowIndex, String text, int spaceWidth) {
		int digitWidth = TextMeasure.estimateDigitWidth(
				style.getFont().getName(),
				style.getFont().getSize(),
				style.getFont().getStyle());

		int lineHeight;
		boolean isWrapping = style.isWrapText();
		boolean multiline = false;
		Integer zero = 0;

		if (isWrapping) {
			if (style.getDefaultFont() == null) {
				lineHeight = NumberUtil5.scaleToDpi(sheet.getDefaultRowHeight(), NumberUtil5.getDpi());
			} else {
				lineHeight = TextLayoutUtil.lineHeight(style.getFont());
			}

			// Line capacity of the block: each row holds its height over lineHeight lines, at
			// least one; a row without a record counts as one.
			int lines = 0;
			for (int j = cellRange.firstRow; j <= cellRange.lastRow; j++) {
				CellRef ref = sheet.getRowSet().getRow(j, false, false, false);
				if (ref != null) {
					int defRowHeight = NumberUtil5.scaleToDpi(ref.getDouble(), NumberUtil5.getDpi());
					if (defRowHeight > lineHeight)
						lines += defRowHeight / lineHeight;
					else
						lines++;
				} else {
					lines++;
				}
			}

			String parts[] = StringUtil.split(text, '\n');
			if ((parts.length != 1) && (parts.length < lines)) {
				lines = lines - parts.length + 1;
				measuredHeight = spaceWidth * lines + (measuredHeight - spaceWidth) / lines;
			} else if (lines > 1) {
				// Otherwise, over several lines, four digit widths come off, the rest is divided
				// and rounded, and multiline adds them back per column in mode 3. Example: 300
				// with digitWidth 7 over 3 lines gives 91.
				measuredHeight = (int) ((measuredHeight - 4 * digitWidth) / lines + 0.5D);
				multiline = true;
			}
		}

		switch (opts.getMode()) {
			case 0:
				return;
			case 2:
				// Mode 2 reuses rowIndex for the block's last column, which gets the width after
				// the switch.
				rowIndex = cellRange.lastColumn;
				if (autoWidthMap.get(rowIndex) == null) {
					autoWidthMap.put(rowIndex, zero);
				}
				break;
			case 3:
				for (int j = cellRange.firstColumn; j <= cellRange.lastColumn; j++) {
					if (autoWidthMap.get(j) == null) {
						autoWidthMap.put(j, zero);
					}

					// Per-column share, rounded, plus one. Example: 91 over two columns gives 46,
					// then 47, then 75 with digitWidth 7 when multiline.
					int separatorHeight = (int) (measuredHeight / (cellRange.lastColumn - cellRange.firstColumn + 1.0D) + 0.5D);
					separatorHeight++;

					if (multiline)
						separatorHeight += 4 * digitWidth;

					if ((Integer) autoWidthMap.get(j) < separatorHeight)
						autoWidthMap.put(j, separatorHeight);
				}
				return;
		}

		// The entry must exist here; the caller's seeding covers the cell's own column, and mode 2
		// seeds its column above.
		if ((Integer) autoWidthMap.get(rowIndex) < measuredHeight) {
			autoWidthMap.put(rowIndex, (int) measuredHeight);
		}
	}

	/**
	 * Files the text as a sample under a node keyed by font name, integer size and a style tag
	 * (bold 1, italic 2, strikeout 4, underline 8), so measureRowWidth later measures each
	 * distinct sample once in that font. A missing default font files it under Arial 10, tag 0 and
	 * a null style.
	 */
	private void addSampleText(ArrayList sections, CellStyle2 style, String text) {
		int tag = 0;
		TextRun defaultFont = style.getDefaultFont();
		float fontSize;
		String fontName;
		TextRun font = null;

		if (defaultFont != null) {
			font = style.getDefaultFont();
			if (font.isBold())
				tag |= 1;
			if (font.isItalic())
				tag |= 2;
			if (font.isUnderline())
				tag |= 8;
			if (font.getStrikeCode() != 0)
				tag |= 4;
			fontName = font.getFontName();
			fontSize = (float) font.getFontSize();
		} else {
			fontName = "Arial";
			fontSize = 10.0F;
		}

		String sample = text;
		// For wrapped text with several lines only the longest line is kept; a later line replaces
		// it only when strictly longer.
		if (style.isWrapText()) {
			String[] lines = StringUtil.split(sample, '\n');
			if (lines.length > 1) {
				if (lines[0] == null) {
					sample = "";
				} else {
					sample = lines[0];
				}
				for (int i = 1; i < lines.length; i++) {
					if ((lines[i] == null) || (lines[i].length() <= sample.length()))
						continue;
					sample = lines[i];
				}
			}
		}

		// keeps at most 10 samples per font, longest first
		for (int i = 0; i < sections.size(); i++) {
			LayoutNode2 node = (LayoutNode2) sections.get(i);
			if ((StringUtil.sameText(node.label, fontName)) && (node.count == tag)
					&& ((int) node.weight == (int) fontSize)) {
				// Children stay ordered by length: an equal string is dropped, a longer one goes
				// before the first shorter one, and an eleventh is cut off.
				for (int j = 0; j < node.children.size(); j++) {
					String existing = (String) node.children.get(j);
					if (StringUtil.areEqual(existing, sample)) {
						return;
					}
					if (existing.length() < sample.length()) {
						node.children.add(j, sample);
						if (node.children.size() > 10) {
							node.children.remove(10);
						}
						return;
					}
				}
				// A sample no longer than any kept one is appended only while fewer than 10 are
				// kept.
				if (node.children.size() < 10) {
					ListUtil.add(node.children, sample);
				}
				return;
			}
		}
		LayoutNode2 newNode = new LayoutNode2();
		newNode.label = fontName;
		newNode.weight = fontSize;
		newNode.count = tag;
		newNode.style = font;
		ListUtil.add(newNode.children, sample);
		ListUtil.add(sections, newNode);
	}

	/**
	 * Keeps blocks as the merged areas covering rowIndex: removes those ended above it, counting
	 * down so removals don't shift unvisited indexes, then adds those starting on it.
	 */
	private static void refreshBlocks(HashMap ranges, RegionList blocks, int rowIndex) {
		for (int i = blocks.getCount() - 1; i >= 0; i--) {
			if (blocks.getRange(i).lastRow < rowIndex)
				blocks.removeAt(i);
		}

		RegionList entries = (RegionList) ranges
				.get(rowIndex);
		if (entries != null)
			for (Iterator slice = entries.iterator(); slice.hasNext(); ) {
				Object cellRange = slice.next();
				CellRange range = (CellRange) cellRange;
				blocks.add(range);
			}
	}

	/**
	 * True when the cell sits where a filter button is drawn: the header row of the sheet's active
	 * AutoFilter range, or a filtered table header when the sheet has tables; the AutoFilter
	 * column check runs only when there are no tables.
	 */
	private static boolean hasMergedCell(CellFactory sheet, int rowIndex, int colIndex) {
		if (sheet.sheet.hasActiveRange()) {
			CellRange targetRange = sheet.sheet.getAutoFilter().getRange();
			if ((rowIndex == targetRange.firstRow) &&
					(colIndex >= targetRange.firstColumn) &&
					(colIndex <= targetRange.lastColumn)) {
				return true;
			}
		}
		if (sheet.sheet.getTables().getCount() > 0) {
			return isTableButtonCell(sheet.sheet.getTables(), rowIndex, colIndex);
		} else if (sheet.sheet.hasActiveRange() && sheet.sheet.getAutoFilter().columns.getCount() > 0) {
			return isAutoFilterButtonCell(sheet.sheet.getAutoFilter(), rowIndex, colIndex);
		} else {
			return false;
		}
	}

	/**
	 * With opts.locked, values of type codes 0, 2, 3, 5 and 6 are skipped. Cells outside a block
	 * or in a one-column block are kept; in a wider block only the top-left cell is kept, and only
	 * when opts has a non-zero mode.
	 */
	private static boolean shouldSkipCell(Object range, int rowIndex, int colIndex, CellValue3 value, Overlay opts) {
		if ((opts != null) && (opts.locked)) {
			int type = value.typeCode();
			if ((type == 0)
					|| (type == 2)
					|| (type == 3)
					|| (type == 5)
					|| (type == 6)) {
				return true;
			}
		}
		if (range == null)
			return false;

		if (((CellRange) range).firstColumn == ((CellRange) range).lastColumn)
			return false;

		if (((opts == null) || (opts.getMode() == 0))
				|| (((CellRange) range).firstRow != rowIndex)
				|| (((CellRange) range).firstColumn != colIndex)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns total width and digit width: each run's advances are summed and rounded once per
	 * run, e.g. 6.4 + 6.4 gives 13; the digit width comes from the first run's font, or 0 without
	 * one. resolveFonts is applied first against the workbook's styles.
	 */
	private int[] measureRuns(ArrayList<TextRun2> runs, Workbook2 cp) {
		TextRunUtil.resolveFonts(runs, cp.getStyles());

		int digitWidth = 0;

		if ((runs.size() > 0) && (runs.get(0).style != null)) {
			TextRun win = runs.get(0).style;
			int flags = win.getFontStyle();

			digitWidth = TextMeasure.estimateDigitWidth(win.getFontName(), (float) win.getSize(), flags);
		}

		int totalWidth = 0;

		for (Iterator section = runs.iterator(); section.hasNext(); ) {
			TextRun2 token = (TextRun2) section.next();

			int flags = token.style.getFontStyle();

			Grid cffFont = app.font.cff.FontRegistry.getInstance().loadGrid(token.style.getFontName(), flags, false);

			String text = token.text;

			float sectionWidth = 0.0F;

			for (int i = 0; i < text.length(); i++) {
				sectionWidth += TextMeasurer.charAdvance(cffFont,
						text.charAt(i),
						token.style.getSize(),
						flags);
			}

			totalWidth += (int) (sectionWidth + 0.5D);
		}

		return new int[]{totalWidth, digitWidth};
	}

	/**
	 * Stores factory for the other methods, replaces a null opts with a new Overlay so later reads
	 * of opts.mode and opts.locked have an object, and runs the width pass. Spans with toRow -
	 * fromRow above 2 run with a SparseRowIndex installed, restored in finally even if the pass
	 * throws.
	 */
	void layout(CellFactory factory, int fromRow, int toRow, int fromCol, int toCol, Overlay opts) {
		this.sheet = factory;

		Overlay prev = opts == null ? new Overlay() : opts;

		if (toRow - fromRow > 2) {
			SparseRowIndex temp = new SparseRowIndex(factory, -1, -1);
			factory.sparseRows = temp;
			try {
				adjustRowHeights(fromRow, toRow, fromCol, toCol, prev);
			} finally {
				factory.restoreRows();
			}
		} else {
			adjustRowHeights(fromRow, toRow, fromCol, toCol, prev);
		}
	}

	/**
	 * The style of the cell value in a row whose own style index is rowStyle (the cell's style, else
	 * its row's or column's, as Cell.getStyleIndex resolves it).
	 */
	private static CellStyle2 cellStyle(CellFactory sheet, int rowStyle, CellValue3 value) {
		return sheet.getStyles().get(Cell.getStyleIndex(sheet, rowStyle, value));
	}

	/**
	 * The positions of the row's entries in the columns fromCol to toCol, in column order; null when
	 * the row has none there.
	 */
	private static IndexIterator entriesIn(ChunkReader row, int fromCol, int toCol) {
		// A negative position is read as -(insertion point) - 1: first becomes the first entry at
		// or after fromCol, last the last entry before toCol. Example: entries in columns 2, 5, 9
		// with fromCol 3 and toCol 8 give first 1 and last 1, column 5 only.
		int first = row.positionOf(fromCol);
		if (first < 0) {
			first = -first - 1;
		}
		int last = row.positionOf(toCol);
		if (last < 0) {
			last = -last - 2;
		}
		if (first > last) {
			return null;
		}
		return new EntryWalk(first, last);
	}

	/** The position after pos (before it when reverse) in the row, or -1 past the row's ends. */
	private static int nextEntry(ChunkReader row, int pos, boolean reverse) {
		int next = reverse ? pos - 1 : pos + 1;
		return next >= 0 && next < row.getCount() ? next : -1;
	}

	/** A walk over the positions first to last (entriesIn). */
	private static final class EntryWalk implements IndexIterator {
		private final int first;
		private final int last;
		private int next;

		EntryWalk(int first, int last) {
			this.first = first;
			this.last = last;
			this.next = first;
		}

		@Override
		public int next() {
			// Past last it returns a negative value, which callers take as the end, and next is
			// not advanced.
			return this.next <= this.last ? this.next++ : -this.next - 1;
		}

		@Override
		public void reset() {
			this.next = this.first;
		}

		@Override
		public void seek(int key) {
			// Clamped to first only; a key beyond last ends the walk on the next call.
			this.next = Math.max(this.first, key);
		}

		@Override
		public void seek(int key, int index) {
			// index is not used; a negative key leaves the position unchanged.
			if (key >= 0) {
				this.seek(key);
			}
		}
	}

	/**
	 * The text a cell shows: a number, date or boolean written through the style's number format
	 * (Cell.format); a text value as it is (raw, the value's own text).
	 */
	private static String displayText(CellValue3 value, String raw, CellStyle2 style, CellFactory factory) {
		if (value.value instanceof String || value.value == null) {
			return raw;
		}
		return Cell.format(value.value, new FormatContext2(), style, factory, false);
	}

	/**
	 * The text as it is measured. The zoom and the filter button (isInner) change the width the
	 * measure adds (measureText's padding), not the characters, so the shown text is kept.
	 */
	private static String formatText(String text, int zoom, boolean isInner) {
		return text;
	}

	/**
	 * Readies the cell state's style for the measure: the style shared from the style table is used
	 * as it is; writable gives the state a private copy first (CellState.makeWritable).
	 */
	private static void prepareState(CellState state, boolean writable) {
		if (writable) {
			state.makeWritable();
		}
	}

	/** Whether the cell is in the header row of a table that shows filter buttons. */
	private static boolean isTableButtonCell(TableList tables, int row, int column) {
		for (int i = 0; i < tables.getCount(); i++) {
			// A table counts only when it has an AutoFilter and a header row; its first row is
			// taken as that header.
			ByteUtils table = (ByteUtils) tables.get(i);
			if (table.hasAutoFilter() && table.getHeaderRowCount() > 0 && row == table.getFirstRow()
					&& column >= table.getFirstColumn() && column <= table.getLastColumn()) {
				return true;
			}
		}
		return false;
	}

	/** Whether the cell is in the header row of the sheet's AutoFilter (where its buttons are). */
	private static boolean isAutoFilterButtonCell(ColorRef autoFilter, int row, int column) {
		CellRange range = autoFilter.getRange();
		return range != null && row == range.firstRow && column >= range.firstColumn && column <= range.lastColumn;
	}
}
