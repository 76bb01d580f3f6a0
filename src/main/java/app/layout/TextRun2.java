/*
 * A piece of text with its style. splitRuns cuts a cell's text into runs from its byte table of
 * 4-byte entries, each a start offset and a font index. Each entry ends the previous run at its
 * own start, and the last run reaches the end of the text.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;

class TextRun2 {
	String text;
	TextRun style;
	int index;
	int fontSize = 8;
	/** The run's measured width, stored by the layouts that measure it (SpanColumnGroup, SheetRenderer). */
	int width;

	static ArrayList splitRuns(TextPiece dataCell, TextRun style, Context2 sc) {
		String text = dataCell.name;
		byte[] data = dataCell.getData();

		ArrayList result = new ArrayList();

		int startChar = -1;
		int endChar = -1;

		// each 4-byte entry holds a start offset and a font index
		for (int i = 0; i < data.length; i += 4) {
			// Both values are masked to unsigned 16-bit numbers.
			int newStart = ByteEncoder.readShort(data, i) & 0xffff;
			int newFont = ByteEncoder.readShort(data, i + 2) & 0xffff;

			// When the first entry does not start at 0, the text before it gets the passed style.
			// If that start lies past the text, the whole text takes the first entry's font
			// instead.
			if (i == 0 && newStart != 0) {
				if (newStart > text.length()) {
					addRunRange(result, text, 0, text.length(), newFont, sc);

					return result;
				} else {
					addPlainRun(result, text, 0, newStart, style, sc);
				}
			}

			// For text "Hello world" with entries (0,1) and (6,3), this emits "Hello " with font
			// 1, and the tail step emits "world" with font 3.
			if (startChar != -1) {
				addRunRange(result, text, startChar, newStart, endChar, sc);
			}

			startChar = newStart;
			endChar = newFont;
		}

		if ((startChar != -1) && (startChar < text.length())) {
			addRunRange(result, text, startChar, text.length(), endChar, sc);
		}

		return result;
	}

	private static void addRunRange(ArrayList result, String text, int startChar,
									 int endChar, int font, Context2 sc) {
		// Reversed ranges and ranges starting at or past the end are skipped, and the end is
		// clamped to the text length.
		if (startChar > endChar) {
			return;
		}
		else
		{
			if (startChar >= text.length()) {
				return;
			}
		}

		if (endChar > text.length()) {
			endChar = text.length();
		}

		TextRun2 cell = new TextRun2();
		cell.text = text.substring(startChar, startChar + endChar - startChar);
		TextRun tmp = null;

		if (font < 0) {
			tmp = null;
		} else
		{
			// Indices above 4 are lowered by one (6 becomes 5), and an index past the font count
			// falls back to font 0.
			if (font > 4) {
				font = font - 1;
			}

			if (font >= sc.getWorkbook().getFonts().getCount()) {
				tmp = sc.getWorkbook().getFonts().get(0);
			} else{
				tmp = sc.getWorkbook().getFonts().get(font);
			}
		}

		cell.style = tmp;
		ListUtil.add(result, cell);
	}

	private static void addPlainRun(ArrayList result, String text, int startChar,
									 int endChar, TextRun style, Context2 sc) {
		// Unlike addRunRange, this neither clamps the end nor checks the start against the text
		// length.
		if (endChar < startChar) {
			return;
		}

		TextRun2 cell = new TextRun2();
		cell.text = text.substring(startChar,
										 startChar + endChar - startChar);
		cell.style = style;
		ListUtil.add(result, cell);
	}
}
