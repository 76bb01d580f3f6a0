/*
 * Lays out header or footer content as lines inside a frame derived from the paper size and the
 * margins. appendText and appendObject add to the last line, with text wrapped onto a new line
 * when it would overflow the frame width. Every append recomputes the block's extent. layoutLines
 * trims trailing blanks and then places each line, by the alignment codes, into the DrawGroup held
 * in cursor. release drops the lines and the cursor, so no other call may follow it.
 */
package app.layout;

import app.font.cff.DrawGroup;
import app.core.FontSource;
import java.util.ArrayList;
import java.util.Iterator;

class PageWriter {
	protected ArrayList lines;
	int horizontalAlign;
	int verticalAlign;
	protected Rect3 frame = new Rect3();
	protected Size extent = new Size();
	protected DrawGroup cursor;
	double[] charWidths;
	float scale;
	FontSource spanStyle;

	public PageWriter(Frame source, TextSink sink, FontCache stack, HeaderFooterInfo params, int halign, int valign, Context2 cc,
					   double paperWidth, double paperHeight, FontSource span) {
		spanStyle = span;
		lines = new ArrayList();
		// Starts with one empty line so that appends always find a last line to add to.
		addLine();
		cursor = source.group;
		// The frame's render engine is not needed: the lines are drawn into the frame's group (cursor).

		horizontalAlign = halign;
		verticalAlign = valign;

		if (params.isScaled()) {
			charWidths = stack.scaledWidths;
			scale = stack.getScale();
		} else {
			charWidths = stack.widths;
			scale = 1;
		}

		float left;
		float top;
		float bot;
		float right;

		// Margins are in inches and multiplied by 72 to get points. The left and right defaults
		// are 0.75 in (54 pt), and top and bottom are at least 1 pt. For example, 8.5 in paper
		// with default sides gives a frame width of 612 - 54 - 54 = 504.
		if (params.hasCustomMargins()) {
			left = (float) params.getLeftMargin() * 72f;
		} else {
			left = 72f * 3F / 4F;
		}

		top = Math.max((float) params.getTopMargin() * 72f, 1);
		bot = Math.max((float) params.getBottomMargin() * 72f, 1);

		if (params.hasCustomMargins()) {
			right = (float) params.getRightMargin() * 72f;
		} else {
			right = 72f * 3f / 4f;
		}

		Point pos = new Point(left, top);
		Size dim = new Size((float) (paperWidth * 72f - left - right), (float) (paperHeight * 72f - top - bot));
		frame = new Rect3(pos, dim);
	}

	/**
	 * Compares only font name, size, bold and italic.
	 */
	private static boolean sameFormat(TextRun t, TextRun t1) {
		return t.getFontName().equals(t1.getFontName()) && t.getSize() == t1.getSize() && t.isBold() == t1.isBold() && t.isItalic() == t1.isItalic();
	}

	/**
	 * Width is that of the widest line; height is the sum of all line heights.
	 */
	private Size computeExtent() {
		Size result = Size.empty();

		for (Iterator iter = lines.iterator(); iter.hasNext(); ) {
			IdList item = (IdList) iter.next();

			if (result.getWidth() < item.width) {
				result.setWidth(item.width);
			}

			result.setHeight(result.getHeight() + item.height);
		}

		return result;
	}

	/**
	 * Walks the lines from last to first and skips zero-width lines. It drops trailing empty or
	 * single-space text cells and subtracts their widths. At the first non-blank text it moves to
	 * the previous line; at any non-text item it stops entirely.
	 */
	private void trimTrailingBlanks() {
		for (int i = lines.size() - 1; i >= 0; i--) {
			IdList line = (IdList) lines.get(i);

			if (line.width == 0) {
				continue;
			}

			for (int j = line.getItems().size() - 1; j >= 0; j--) {
				PaintOperation op = (PaintOperation) line.getItems().get(j);

				if (op instanceof TextCell2) {
					TextCell2 cell = (TextCell2) op;
					String text = cell.cell.text;

					if (StringUtil.isEmpty(text) || text.equals(" ")) {
						line.getItems().remove(j);
						line.width -= cell.width;
					} else {
						break;
					}
				} else {
					return;
				}
			}
		}

		extent = computeExtent();
	}

	/**
	 * True when the last line ends in a single-space text cell and there is more than one line.
	 */
	private boolean hasTrailingBlank() {
		if (lines == null) {
			return false;
		}

		if (lines.size() == 0) {
			return false;
		}

		IdList lastLine = (IdList) lines.get(lines.size() - 1);

		if (!lastLine.hasContent()) {
			return false;
		}

		PaintOperation op = (PaintOperation) lastLine.getItems().get(lastLine
																			 .getItems().size() - 1);

		if (!(op instanceof TextCell2)) {
			return false;
		}

		TextCell2 cell = (TextCell2) op;

		if (!cell.cell.text.equals(" ")) {
			return false;
		}

		if (lines.size() > 1) {
			return true;
		}

		// single line: the blank counts only if the line holds another format
		TextRun style = cell.cell.style;
		// With one line, the blank counts only if some text cell before the next non-text item
		// differs in format from the blank's style.
		outer:
		for (int i = lines.size() - 1; i >= 0; i--) {
			lastLine = (IdList) lines.get(lines.size() - 1);

			for (int j = lastLine.getItems().size() - 1; j >= 0; j--) {
				op = (PaintOperation) lastLine.getItems().get(j);

				if (op instanceof TextCell2) {
					if (!sameFormat(((TextCell2) op).cell.style, style)) {
						return true;
					}
				} else {
					break outer;
				}
			}
		}

		return false;
	}

	public IdList addLine() {
		IdList result = new IdList();
		ListUtil.add(lines, result);

		return result;
	}

	public void appendObject(ByteBuffer2 result, Rect3 plotArea, Size anchorPos) {
		IdList ll = (IdList) lines.get(lines.size() - 1);
		PaintOperation op = new HeaderPictureItem(result, plotArea, anchorPos);
		ll.add(op);
		extent = computeExtent();
	}

	public void appendText(TextRun2 p, boolean nobreak) {
		IdList ll = (IdList) lines.get(lines.size() - 1);
		// Wide or special text is split into cells that are all set to Times New Roman and added
		// without a wrap check.
		boolean wide = CharClassifier.isWide(p.text);

		if (wide || CharClassifier.isSpecial(p.text)) {
			WideTextSplitter enc = new WideTextSplitter();
			ArrayList cells = enc.splitText(p, wide);


			for (Iterator iter = cells.iterator(); iter.hasNext(); ) {
				TextRun2 cell = (TextRun2) iter.next();
				cell.style.setFontName("Times New Roman");
				PaintOperation op = new TextCell2(cell, spanStyle, scale, charWidths);
				ll.add(op);
			}
		} else {
			PaintOperation op = new TextCell2(p, spanStyle, scale, charWidths);

			// Wraps only when breaking is allowed, the line already has content and the combined
			// width exceeds the frame width; for example 480 + 30 > 504 starts a new line. A
			// leading space on the moved run is trimmed, and the run is re-measured.
			if (!nobreak && ll.hasContent() && ((ll.width + op.width) > frame
					.getWidth())) {
				ll = addLine();

				if (p.text != null && p.text.startsWith(" ")) {
					p.text = StringUtil.trimStart(p.text);
					op = new TextCell2(p, spanStyle, scale, charWidths);
				}
			}

			ll.add(op);
		}

		extent = computeExtent();
	}

	/**
	 * Positions each line within the frame according to the alignments.
	 */
	public void layoutLines() {
		if (hasTrailingBlank()) {
			trimTrailingBlanks();
		}

		float ypos = 0;
		float xpos = 0;

		// 528 bottom-aligns the whole block (ypos = bottom - total height) and 512 places it at
		// the frame top; any other value starts at 0.
		switch (verticalAlign) {
			case 528:
				ypos = frame.getBottom() - extent.getHeight();

				break;

			case 512:
				ypos = frame.getTop();

				break;

			default:
				break;
		}

		for (Iterator iter = lines.iterator(); iter.hasNext(); ) {
			IdList item = (IdList) iter.next();

			// 257 is left, 1802 centered and 259 right; other codes keep the previous xpos.
			// Centering a 100-wide line in a frame at left 54 with width 504 gives 54 + 252 - 50 =
			// 256.
			switch (horizontalAlign) {
				case 257:
					xpos = frame.getLeft();

					break;

				case 1802:
					xpos = frame.getLeft() +
							(frame.getWidth() / 2F - item.width / 2F);

					break;

				case 259:
					xpos = frame.getRight() - item.width;

					break;

				default:
					break;
			}

			// The one-element array lets layout hand back a different group, which becomes the
			// cursor for the next line.
			DrawGroup[] groups = { cursor };
			item.layout(groups, new Point(xpos, ypos));
			cursor = groups[0];

			// Lines are stacked downward, each advancing ypos by its height.
			float ydiff = item.height;
			ypos += ydiff;
		}
	}

	void release() {
		lines = null;
		cursor = null;
	}
}
