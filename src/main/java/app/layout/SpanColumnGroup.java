/*
 * Holds a column's text rows. In layoutRows, each non-empty, unmodified row is checked against its
 * available space, first widening it over following empty rows or scaling the space for multi-row
 * spans, and only then truncating its text to fit. Rows absorbed into a neighbour are flagged
 * modified so the pass leaves them alone.
 */
package app.layout;

import java.util.ArrayList;


class SpanColumnGroup implements ImageAccess {
	ArrayList rows = new ArrayList();
	int index;
	float weight;

	SpanColumnGroup(int index, float weight) {
		this.index = index;
		this.weight = weight;
	}

	// Marks the rows following beginRow that were merged into it.
	private void resetRows(int beginRow, int rowCount) {
		for (; rowCount > 0; rowCount--) {
			TextExtent row = (TextExtent) rows.get(beginRow + rowCount);
			row.metrics = LineStyles.defaults;
			row.measured = true;
			row.modified = true;
		}
	}

	/**
	 * Rich text rebuilds row.extents from the runs, measuring each one, and stops at the first run
	 * that overflows, cutting it to the width left before it. With 100 available and runs of 60
	 * and 50, the second is cut to 40 and any later runs are dropped.
	 */
	private void shrinkToFit(LayoutContext writer, TextExtent row, int availableWidth) {
		if (row.style.isRichText()) {
			ArrayList extents = row.style.getRuns();
			int totalWidth = 0;
			int extentCount = extents.size();
			row.extents.clear();
			for (int i = 0; i < extentCount; i++) {
				TextRun2 tr = (TextRun2) extents.get(i);
				tr.width = writer.fontMetrics.textWidth(tr.style, tr.text);
				ListUtil.add(row.extents, tr);
				totalWidth += tr.width;
				if (totalWidth > availableWidth) {
					tr.text = writer.fontMetrics.splitToWidth(tr.style, tr.text, availableWidth - totalWidth + tr.width)[0];
					break;
				}
			}
		} else {
			row.text = writer.fontMetrics.splitToWidth(row.metrics.getTextRun(), row.text, availableWidth)[0];
		}
	}

	/**
	 * Counts the empty rows directly after rowIndex, stopping at the first non-empty row.
	 */
	private int countEmptyRows(int rowCount, int rowIndex) {
		int emptyLines = 0;
		for (rowIndex++; rowIndex < rowCount; rowIndex++) {
			TextExtent row = (TextExtent) rows.get(rowIndex);
			if (!StringUtil.isEmpty(row.text))
				break;
			emptyLines++;
		}
		return emptyLines;
	}

	int sumSpanWidth(Sheet document, int firstColumn, int columnCount) {
		int totalWidth = 0;
		// The second argument is treated as the last column, inclusive, so callers pass first plus
		// count minus one.
		for (int i = firstColumn; i <= columnCount; i++)
			totalWidth += document.getLayout().getColumnWidth(i);
		return totalWidth;
	}

	int spanWidth(Sheet document, int firstColumn, int columnCount) {
		return document.getLayout().coords.toIndex2D(firstColumn, columnCount);
	}

	void layoutRows(LayoutContext writer) {
		int rowCount = rows.size();
		for (int i = 0; i < rowCount; i++) {
			TextExtent e = (TextExtent) rows.get(i);
			if (StringUtil.isEmpty(e.text))
				continue;
			if (e.modified)
				continue;
			int rowHeight = e.measureHeight(writer.fontMetrics);
			int spanWidth = spanWidth(writer.document, e.leftIndent,	e.leftIndent + e.rightIndent - 1);
			if (rowHeight <= spanWidth)
				continue;
			if (e.bottomIndent == 1 && e.rightIndent == 1) {
				int emptyLines = countEmptyRows(rowCount, i);
				if (emptyLines > 0) {
					e.rightIndent += emptyLines;
					spanWidth = spanWidth(writer.document, e.leftIndent, e.leftIndent + e.rightIndent - 1);
					// For row 3 with two empty rows after it, rows 4 and 5 are reset and row 3's
					// rightIndent grows by two.
					resetRows(i, emptyLines);
				}
				if (rowHeight <= spanWidth)
					continue;
			} else if (e.bottomIndent > 1) {
				StyleFont font = e.metrics.getFont();
				int textWidth = (int) TextMeasurer.measure(font.getName(), font.getSize(), e.text, font.getStyle()).getWidth();
				// This is integer division: a column total of 150 over a text width of 100 scales
				// by 1, and a text width of 0 throws ArithmeticException.
				spanWidth *= sumSpanWidth(writer.document, e.topIndent, e.topIndent + e.bottomIndent - 1) / textWidth;
				if (rowHeight <= spanWidth)
					continue;
			}
			shrinkToFit(writer, e, spanWidth);
		}
	}

	void addRow(Frame yu) {
		TextExtent e = new TextExtent(yu);
		rows.add(e);
	}

}
