/*
 * Holds the rich formatting of a piece of text in one of two forms: raw bytes made of four-byte
 * records, or a list of Token spans, each with a start, a length and a text run. buildSpans
 * decodes either form on demand without storing the result. parseData, which flushData and
 * loadFrom call, stores decoded spans instead. setData goes the other way and drops the spans. The
 * copy methods rebuild each span as a new Token in the target workbook.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;
import app.text.codec.ByteEncoder;

class TextPiece extends FormulaToken2 {
	 ArrayList spans;
	 byte[] data;

	TextPiece() {
	}

	TextPiece(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	TextPiece(String name, byte[] data, int index) {
		this.name = name;
		this.data = data;
		this.index = index;
	}

	@Override
	boolean isTerminal() {
		return false;
	}

	@Override
	boolean isOperator() {
		return true;
	}

	@Override
	boolean isFunction() {
		return false;
	}

	/**
	 * With stored spans, this merges them against length and brush, then prepends a span formatted
	 * with brush from 0 if the first span starts later. With neither spans nor data it returns
	 * null. Otherwise it decodes data into a fresh list.
	 */
	ArrayList buildSpans(Workbook2 workbook, int length, TextRun brush) {
		if (spans != null && spans.size() != 0) {
			CellRangeUtil.mergeRanges(spans, length, brush, false);
			if (spans.size() == 0) {
				return spans;
			} else {
				Token first = (Token) spans.get(0);
				if (first.getStart() != 0) {
					Token lead = new Token(0, first.getStart(), workbook);
					lead.getRun().copyFrom(brush, null);
					spans.add(0, lead);
				}

				return spans;
			}
		} else if (data == null) {
			return null;
		} else {
			ArrayList result = new ArrayList();

			// Each record is 4 bytes: start offset and brush index, both unsigned shorts
			int offset = 0;
			while (offset < data.length) {
				int start = 65535 & ByteEncoder.readShort(data, offset);
				// A record that starts at or past the end of the text stops decoding. If that is
				// the first record, the whole text gets one span formatted with brush.
				if (start >= name.length()) {
					if (offset == 0) {
						Token whole = new Token(0, name.length(), workbook);
						whole.getRun().copyFrom(brush, null);
						ListUtil.add(result, whole);
					}

					return result;
				}

				if (offset == 0 && start != 0) {
					Token lead = new Token(0, start, workbook);
					lead.getRun().copyFrom(brush, null);
					ListUtil.add(result, lead);
				}

				int brushIndex = 65535 & ByteEncoder.readShort(data, offset + 2);
				offset += 4;
				// A span runs to the next record's start, or to the end of the text after the last
				// record, and is clipped to the text. For example, "Hello" with records
				// (0,1),(3,6) gives span 0..3 with font 1 and span 3..5 with font 5, or font 0 if
				// five or fewer fonts exist.
				int count = (offset >= data.length ? name.length()
						: 65535 & ByteEncoder.readShort(data, offset)) - start;
				if (start + count > name.length()) {
					count = name.length() - start;
				}

				if (count > 0) {
					TextRun runBrush;
					if (brushIndex < 0) {
						runBrush = null;
					} else {
						// Indexes above 4 shift down by one, and an index past the font count
						// falls back to font 0.
						if (brushIndex > 4) {
							--brushIndex;
						}
						if (brushIndex >= workbook.getFonts().getCount()) {
							runBrush = workbook.getFonts().get(0);
						} else {
							runBrush = workbook.getFonts().get(brushIndex);
						}
					}

					Token span = new Token(start, count, workbook);
					if (runBrush != null) {
						span.getRun().copyFrom(runBrush, null);
					}

					ListUtil.add(result, span);
				}
			}

			return result;
		}
	}

	/**
	 * Replaces data with spans decoded from it, using the cell's style run for any leading gap.
	 */
	void flushData(Cell cell) {
		parseData(data, cell);
		data = null;
	}

	/**
	 * Takes the source's effective spans from the source workbook and copies each into a new Token
	 * of the target workbook. Data is dropped, and spans stays null when the source has neither
	 * form.
	 */
	void copySpansFrom(Cell sourceCell, TextPiece source, Cell targetCell, ReferenceMapper mapper) {
		name = source.name;
		spans = null;
		data = null;
		ArrayList sourceSpans = source.buildSpans(sourceCell.grid.getWorkbook(), sourceCell.getText().length(),
				sourceCell.getStyle().getTextRun());
		if (sourceSpans != null) {
			spans = new ArrayList();

			for (int i = 0; i < sourceSpans.size(); ++i) {
				Token original = (Token) sourceSpans.get(i);
				Token copy = new Token(original.getStart(), original.getLength(), targetCell.grid.getWorkbook());
				copy.getRun().copyFrom(original.getRun(), null);
				ListUtil.add(spans, copy);
			}
		}
	}

	/**
	 * Merges brush into the run of every stored span; does nothing when there are no spans.
	 */
	void applyProperties(TextRun brush) {
		if (spans != null && spans.size() != 0) {
			Iterator iterator = spans.iterator();

			while (iterator.hasNext()) {
				Token span = (Token) iterator.next();
				span.getRun().merge(brush);
			}
		}
	}

	void loadFrom(TextPiece source, Cell cell) {
		parseData(source.data, cell);
	}

	/**
	 * Copies the base fields. For a TextPiece source, it also copies the data into a new array and
	 * the spans as new Tokens in workbook. A field that is null in the source keeps its current
	 * value here.
	 */
	void cloneFrom(FormulaToken2 node, Workbook2 workbook) {
		super.copyFrom(node);
		if (node instanceof TextPiece) {
			TextPiece source = (TextPiece) node;
			if (source.data != null) {
				data = new byte[source.data.length];
				System.arraycopy(source.data, 0, data, 0, data.length);
			}

			if (source.spans != null) {
				spans = new ArrayList(source.spans.size());
				for (Token original : (ArrayList<Token>) source.spans) {
					Token copy = new Token(original.getStart(), original.getLength(), workbook);
					copy.copyFrom(original, null);
					ListUtil.add(spans, copy);
				}
			}
		}
	}

	/**
	 * Copies source, the rich text of a cell of another document, as cloneFrom does, with the spans
	 * made in the destination cell's workbook and their fonts carried over through the mapper.
	 */
	void copyFrom(Cell srcCell, TextPiece source, Cell dstCell, ReferenceMapper mapper) {
		super.copyFrom(source);
		if (source.data != null) {
			this.data = source.data.clone();
		}
		if (source.spans != null) {
			Workbook2 workbook = dstCell.grid.getDocument();
			this.spans = new ArrayList(source.spans.size());
			for (Token original : (ArrayList<Token>) source.spans) {
				Token copy = new Token(original.getStart(), original.getLength(), workbook);
				copy.copyFrom(original, mapper);
				ListUtil.add(this.spans, copy);
			}
		}
	}

	void setSpans(ArrayList spans) {
		this.spans = spans;
	}

	void setData(byte[] data) {
		this.data = data;
		spans = null;
	}

	/**
	 * Unlike buildSpans, this neither clips spans to the text nor shifts the font index. A start
	 * at or past the end stores the spans gathered so far and returns before data is cleared. Null
	 * bytes give an empty list.
	 */
	void parseData(byte[] bytes, Cell cell) {
		if (bytes != null) {
			ArrayList result = new ArrayList();

			int offset = 0;
			while (offset < bytes.length) {
				int start = 65535 & ByteEncoder.readShort(bytes, offset);
				if (start >= name.length()) {
					setSpans(result);
					return;
				}

				if (offset == 0 && start != 0) {
					Token lead = new Token(0, start, cell.grid.getWorkbook());
					lead.getRun().copyFrom(cell.getStyle().getTextRun(), null);
					ListUtil.add(result, lead);
				}

				int brushIndex = 65535 & ByteEncoder.readShort(bytes, offset + 2);
				offset += 4;
				int next = offset >= bytes.length ? name.length()
						: 65535 & ByteEncoder.readShort(bytes, offset);
				Token span = new Token(start, next - start, cell.grid.getWorkbook());
				span.getRun().copyFrom(
						cell.grid.getWorkbook().getFonts().getFont(brushIndex),
						null);
				ListUtil.add(result, span);
			}

			spans = result;
		} else {
			spans = new ArrayList();
		}

		data = null;
	}

	/**
	 * A null array leaves spans unchanged.
	 */
	void setSpanArray(Token[] tokens, Workbook2 workbook) {
		if (tokens != null) {
			spans = new ArrayList(tokens.length);

			for (Token original : tokens) {
				Token copy = new Token(original.getStart(), original.getLength(), workbook);
				copy.copyFrom(original, null);
				ListUtil.add(spans, copy);
			}
		}
	}

	/**
	 * Returns false when only other is a function or the names differ. When neither side has spans
	 * it compares the bytes, and two pieces with no data are equal. Otherwise it compares span
	 * counts, then each span's start and run.
	 */
	boolean isSameAs(TextPiece other) {
		if (other.isFunction() && !isFunction()) {
			return false;
		} else if (!StringUtil.sameText(name, other.name)) {
			return false;
		} else if (spans == null && other.spans == null) {
			if (data != null && other.data != null && data.length == other.data.length) {
				for (int i = 0; i < data.length; ++i) {
					if (data[i] != other.data[i]) {
						return false;
					}
				}

				return true;
			} else {
				return data == null && other.data == null;
			}
		} else if (spans == null || other.spans == null || spans.size() != other.spans.size()) {
			return false;
		} else {
			for (int i = 0; i < spans.size(); ++i) {
				Token mine = (Token) spans.get(i);
				Token theirs = (Token) other.spans.get(i);
				if (mine.getStart() != theirs.getStart()
						|| !mine.getRun().sameAs(theirs.getRun())) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * True only when the names match and data holds exactly the given bytes, so a piece without
	 * data never matches.
	 */
	boolean matches(String text, byte[] bytes) {
		if (!StringUtil.sameText(name, text)) {
			return false;
		} else if (data != null && data.length == bytes.length) {
			boolean same = true;

			for (int i = 0; i < bytes.length; ++i) {
				if (data[i] != bytes[i]) {
					same = false;
					break;
				}
			}

			return same;
		} else {
			return false;
		}
	}

	byte[] getData() {
		return data;
	}

	ArrayList getSpans() {
		return spans;
	}

	boolean hasData() {
		return data != null;
	}

	/**
	 * Returns an iterator, given the text length, only when data holds at least one whole
	 * four-byte record.
	 */
	ByteRecordIterator createIndex() {
		return data != null && data.length >= 4
				? new ByteRecordIterator(data, name.length())
				: null;
	}
}
