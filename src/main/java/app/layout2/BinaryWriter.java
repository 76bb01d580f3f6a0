/*
 * Writes a DocumentSettings3 as two binary blocks: document info, then a structures block of
 * tagged records. Most records are a 16-bit id, a 16-bit length and a payload. write must run
 * first, because it stores the settings, file information block, name table and output in the
 * fields every helper reads. It also records each block's start offset and byte length in the
 * block counters. Nested lists get zero length placeholders that are patched by seeking back after
 * their entries are written.
 */
package app.layout2;

import static app.core.StringUtils3.isNotEmpty;
import static app.core.TextEncoding.utf16Le;

import app.core.Lists;
import app.core.PrimitiveWriter;
import java.util.ArrayList;
import java.util.List;

final class BinaryWriter {

	private void writeHeaderFlag(short flags) {
		output.writeShort((short) 17);
		output.writeShort((short) 2);
		output.writeShort(flags);
	}

	/**
	 * Caps text at 255 characters, for the string records and the caption.
	 */
	private static String truncateString(String string) {
		if (string.length() > 255)
			return string.substring(0, 255);
		return string;
	}

	private void writeIntSprm(int id, int value) {
		output.writeShort((short) id);
		output.writeShort((short) 4);
		output.writeLittleEndianInt(value);
	}

	/**
	 * Overwrites the placeholder at offset with the byte count from start to the current position,
	 * then seeks back to the end so writing continues there. The cast keeps only the low 16 bits.
	 */
	private void writeBackPatchShort(int offset, int start) {
		int k = (int) output.getStream().getPosition();
		output.getStream().seek(offset);
		output.writeShort((short) (k - start));
		output.getStream().seek(k);
	}

	private void writeBackPatchInt(int offset, int start) {
		int k = (int) output.getStream().getPosition();
		output.getStream().seek(offset);
		output.writeLittleEndianInt(k - start);
		output.getStream().seek(k);
	}

	private void writeBytesSprm(byte[] entry) {
		output.writeShort((short) 4);
		output.writeShort((short) entry.length);
		output.writeBytes(entry);
	}

	private void writeEndMarker() {
		output.writeShort((short) 0);
		output.writeShort((short) 0);
	}

	/**
	 * Record id 1 with a one-byte zero payload; written ahead of a disabled field entry.
	 */
	private void writeFlagMarker() {
		output.writeShort((short) 1);
		output.writeShort((short) 1);
		output.writeByte((byte) 0);
	}

	/**
	 * Writes record id 22 and returns the position of its 16-bit zero length placeholder.
	 */
	private int writeBeginPosition() {
		output.writeShort((short) 22);
		int p = (int) output.getStream().getPosition();
		output.writeShort((short) 0);
		return p;
	}

	/**
	 * Writes record id 21 and a -1 marker, and returns the position of a 32-bit zero length
	 * placeholder.
	 */
	private int startTable() {
		output.writeShort((short) 21);
		output.writeShort((short) -1);

		int start = (int) output.getStream().getPosition();

		output.writeLittleEndianInt(0);
		return start;
	}

	/**
	 * An empty item list writes nothing. Otherwise record 22 wraps a table header carrying the
	 * item count, followed by one entry per item. Both placeholders are patched against the same
	 * end position, so the outer length covers the header plus the entries and the inner length
	 * covers the entries only.
	 */
	private void writeBookmarks() {
		CellList2 settings = writer.getSettings().getItems();
		if (settings.getCount() == 0) {
			return;
		}
		int offset1 = writeBeginPosition();
		int start1 = (int) output.getStream().getPosition();

		int offset2 = writeTableBegin(settings.getCount());
		int start2 = (int) output.getStream().getPosition();

		settings.getCount();

		for (LocaleSettings entry : settings) {
			writeSectionEntry(entry);
		}
		writeBackPatchShort(offset1, start1);
		writeBackPatchShort(offset2, start2);
	}

	/**
	 * Same nesting as writeBookmarks, but with record 21 and 32-bit lengths.
	 */
	private void writeFieldData() {
		ItemList16 children = writer.getSettings().getChildren();
		if (children.getCount() == 0) {
			return;
		}
		int offset = startTable();
		int start = (int) output.getStream().getPosition();

		int offset1 = writeTableEnd(children.getCount());
		int start1 = (int) output.getStream().getPosition();
		for (CloneableOptions child : children) {
			writeFieldEntry(child);
		}
		writeBackPatchInt(offset, start);
		writeBackPatchInt(offset1, start1);
	}

	/**
	 * Empty strings produce no record, while size, symbol flags and bold (1 or 0) are always
	 * written.
	 */
	private void writeStructures() {
		this.streamState.bookmarkInfo.counterT.first = (int) this.output.getStream().getPosition();

		TextFormat v = this.writer.getSettings();

		writeStringSprm(0, v.getDescription());
		writeStringSprm(1, v.getTitle());
		writeStringSprm(2, v.getFontFamily());
		writeIntSprm(16, v.getSize());
		writeHeaderFlag((short) v.getSymbol());
		writeIntSprm(18, v.isBold() ? 1 : 0);
		writeFieldData();
		writeBookmarks();

		this.streamState.bookmarkInfo.counterT.second = ((int) this.output.getStream().getPosition()
				- this.streamState.bookmarkInfo.counterT.first);
	}

	/**
	 * Bit 0 is always set, bit 1 marks keywords, bit 2 a label, bits 3 to 6 hold the low four
	 * index bits, bit 10 means not hidden, and the offset starts at bit 13. Example: keywords
	 * only, index 5, visible, offset 0 gives 1|2|40|1024 = 1067. Returns the bytes written.
	 */
	private int writeDocumentInfo() {
		int cur = (int) this.output.getStream().getPosition();

		boolean hasDescription = isNotEmpty(this.writer.getKeywords());

		boolean hasTitle = isNotEmpty(this.writer.getLabel());
		int flags = 1 
		          | ((hasDescription ? 1 : 0) << 1) 
		          | ((hasTitle ? 1 : 0) << 2) 
				  | ((this.writer.getIndex() & 0xF) << 3)
				  | (!this.writer.isHidden() ? 1024 : 0) 
				  | this.writer.getOffset()
				  << 13;

		this.output.writeShort((short) flags);
		this.output.writeByte((byte) (hasTitle ? 1 : 0));
		this.output.writeByte((byte) 0);
		this.output.writeLittleEndianInt(this.writer.getVersion());

		// Without keywords this entry keeps the defaults set below. With keywords, codePage holds
		// the name-table entry returned for them, and margin and padding are set only when the
		// limit is 0.
		FontEntry description = new FontEntry();

		description.type = -1;
		description.codePage = 65523;
		if (hasDescription) {
			description.type = this.writer.getLimit();
			description.codePage = (this.tableContext.addNameEntry(3, this.writer.getKeywords()));
			description.locked = this.writer.isLocked();
			if (description.type == 0) {
				description.margin = this.writer.getMargin();
				description.padding = this.writer.getPadding();
			}

		}

		description.write(this.output);

		// Same scheme as the keyword entry, but the default type is 0 and spacing and buffer size
		// serve as margin and padding.
		FontEntry title = new FontEntry();

		title.type = 0;
		title.codePage = 65523;
		if (hasTitle) {
			title.type = this.writer.getLimit();
			title.codePage = (this.tableContext.addNameEntry(3, this.writer.getLabel()));
			title.locked = this.writer.isLocked();
			if (title.type == 0) {
				title.margin = this.writer.getSpacing();
				title.padding = this.writer.getBufferSize();
			}

		}

		title.write(this.output);

		// Example: visible, level 3, enabled gives 1 | 4 = 5; disabled adds 128.
		int styleFlags = (this.writer.isVisible() ? 1 : 0) 
				| ((this.writer.getLevel() - 1) << 1) 
				| (!this.writer.isEnabled() ? 128 : 0);

		this.output.writeShort((short) styleFlags);
		this.output.writeShort((short) 18080);

		// The caption length is written in characters after truncation.
		if (isNotEmpty(this.writer.getDescription())) {
			String caption = truncateString(this.writer.getDescription());
			this.output.writeShort((short) caption.length());
			StringWriter.writeString(caption, this.output);
		} else {
			this.output.writeShort((short) 0);
		}

		ArrayList<String> strings = new ArrayList<String>();
		Lists.addAndGetIndex(strings, this.writer.getSubject());
		Lists.addAndGetIndex(strings, "");
		Lists.addAndGetIndex(strings, this.writer.getCaption());
		Lists.addAndGetIndex(strings, this.writer.getAuthor());
		Lists.addAndGetIndex(strings, "");

		StringCollector3.countStrings(this.output, strings);

		this.output.writeLittleEndianInt(this.writer.getIndex());

		return (int) this.output.getStream().getPosition() - cur;
	}

	/**
	 * Only version 0 entries carry records; every entry still ends with an end marker.
	 */
	private void writeSectionEntry(LocaleSettings entry) {
		if (entry.getVersion() == 0) {
			writeIntSprm(1, 1);
			writeStringSprm(2, entry.getRegion());
			writeStringSprm(3, entry.getLanguage());
			writeIntSprm(4, entry.getCount());
		}
		writeEndMarker();
	}

	private void writeFieldEntry(CloneableOptions e) {
		if (!e.isEnabled())
			writeFlagMarker();
		writeIntSprm(2, e.getIndex());
		if (e.getSize() != 0)
			writeIntSprm(3, e.getSize());
		if (e.getData() != null)
			writeBytesSprm(e.getData());
		writeEndMarker();
	}

	private void writeStringSprm(int id, String value) {
		if (!isNotEmpty(value)) {
			return;
		}
		this.output.writeShort((short) id);
		String caption = truncateString(value);
		byte[] bytes = utf16Le().encode(caption);

		this.output.writeShort((short) bytes.length);
		this.output.writeBytes(bytes);
	}

	/**
	 * Table header: zero id, length 4, the count and a 1. Returns the position of a 16-bit zero
	 * placeholder.
	 */
	private int writeTableBegin(int value) {
		this.output.writeShort((short) 0);
		this.output.writeShort((short) 4);
		this.output.writeLittleEndianInt(value);
		this.output.writeShort((short) 1);

		int position = (int) this.output.getStream().getPosition();

		this.output.writeShort((short) 0);
		return position;
	}

	/**
	 * Like writeTableBegin, but adds a -1 marker and uses a 32-bit placeholder.
	 */
	private int writeTableEnd(int offset) {
		this.output.writeShort((short) 0);
		this.output.writeShort((short) 4);
		this.output.writeLittleEndianInt(offset);
		this.output.writeShort((short) 1);
		this.output.writeShort((short) -1);

		int position = (int) this.output.getStream().getPosition();

		this.output.writeLittleEndianInt(0);
		return position;
	}

	/**
	 * Unset settings write nothing. counterS gets the document-info block's start position and its
	 * byte length.
	 */
	final void write(DocumentSettings3 writer, FileInformationBlock state, NameTable names, PrimitiveWriter output) {
		if (writer.isUnset()) {
			return;
		}
		this.writer = writer;
		this.streamState = state;
		this.tableContext = names;
		this.output = output;
		this.streamState.bookmarkInfo.counterS.first = ((int) this.output.getStream().getPosition());

		this.streamState.bookmarkInfo.counterS.second = writeDocumentInfo();

		writeStructures();
	}

	private DocumentSettings3 writer;
	private FileInformationBlock streamState;
	private NameTable tableContext;
	private PrimitiveWriter output;

}
