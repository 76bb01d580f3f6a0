/*
 * Reads and writes a hyperlink payload: a 16-byte identifier, version 2, a flags word, then
 * optional display name, frame, target and location strings chosen by flag bits. Reading stores
 * the parts in fields. Writing emits frame, target and location, then back-patches the flags once
 * it knows which were present. The record value is the payload length, so the second constructor
 * measures it by writing into a scratch buffer. apply seeks past that length however much the
 * parser consumed.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.Buffer2;
import app.core.ByteReader;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class HyperlinkRecord extends ValueRecord3 {
	private static byte[] fileMonikerBytes = { (byte)0xD0, (byte)0xC9, (byte)0xEA, (byte)0x79, (byte)0xF9, (byte)0xBA, (byte)0xCE, (byte)0x11, (byte)0x8C, (byte)0x82, (byte)0x00, (byte)0xAA, (byte)0x00,
			(byte)0x4B, (byte)0xA9, (byte)0x0B };
	private static byte[] urlMonikerBytes = { (byte)0xE0, (byte)0xC9, (byte)0xEA, (byte)0x79, (byte)0xF9, (byte)0xBA, (byte)0xCE, (byte)0x11, (byte)0x8C, (byte)0x82, (byte)0x00, (byte)0xAA, (byte)0x00,
			(byte)0x4B, (byte)0xA9, (byte)0x0B };
	private static byte[] itemMonikerBytes = { (byte)0x03, (byte)0x03, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0xC0, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00, (byte)0x00, (byte)0x46 };
	
	private String target;
	private String location;
	private String frame;
	private String displayName;

	HyperlinkRecord(int headerId, int value) {
		super(headerId, value);
	}

	HyperlinkRecord(int kind, String target2, String bookmark, String frame2) {
		super(kind, 0);
		
		target = target2;
		location = bookmark;
		frame = frame2;

		// computeLength runs write, which reads frame, target and location, so these fields must
		// be assigned first.
		super.setValue(computeLength());
	}

	private int computeLength() {
		Buffer2 outStream = new Buffer2();
		write(new PrimitiveWriter(outStream));

		return (int)outStream.size();
	}

	/**
	 * Reads a prefixed string as the fallback result, then skips and reads five ints. When the
	 * next size is positive it reads a second size, skips padding, and returns that many bytes
	 * decoded as UTF-16LE instead.
	 */
	private static String readItemMoniker(DataReader reader) {
		reader.skip();
		String target = CommentReader.readPrefixedString(reader);
		reader.skip();
		reader.skip();
		for (int i = 0; i < 5; i++) {
			reader.readInt();
		}
		int size = reader.readInt();
		if (0 < size) {
			size = reader.readInt();
			reader.skipPadding();
			byte[] bytes = reader.readBytes(size);
			return TextEncoding.utf16Le().decodeBytes(bytes);
		}
		return target;
	}

	private static String readFileMoniker(DataReader reader) {
		String target = CommentReader.readNullTerminated(reader);

		// Cuts at the first null character, so "a.txt\0rest" becomes "a.txt"; a string with no
		// null is kept whole.
		int index = target.indexOf('\0');
		if (0 <= index) {
			target = target.substring(0, 0 + index);
		}
		return target;
	}

	private void readHyperlinkData(DataReader reader) {
		// A zero-length record has no payload, and apply still seeks to position + 0.
		if (getValue() == 0) {
			return;
		}

		// The leading 16 bytes are read only to advance; they are not compared.
		reader.readBytes(16);
		int version = reader.readInt();
		// Any other version leaves every field unset, while apply's seek still moves past the
		// payload.
		if (version != 2) {
			return;
		}

		int flags = reader.readInt();
		if ((flags & 0x10) != 0) {
			displayName = CommentReader.readString(reader);
		}

		if ((flags & 0x80) != 0) {
			frame = CommentReader.readString(reader);
		}

		if ((flags & 1) != 0) {
			if ((flags & 0x100) != 0) {
				target = CommentReader.readString(reader);
			} else {
				byte[] guid = reader.readBytes(16);
				// The URL moniker identifier is decoded with readFileMoniker and the item moniker
				// with readItemMoniker; any other identifier throws with its bytes in the message.
				if (ArrayOps.equalBytes(guid, urlMonikerBytes)) {
					target = readFileMoniker(reader);
				} else if (ArrayOps.equalBytes(guid, itemMonikerBytes)) {
					target = readItemMoniker(reader);
				} else {
					throw new IllegalStateException(StringUtils2.format("Unknown hyperlink format. Moniker GUID is {0}.", new ByteReader(guid).toString()));
				}
			}
		}

		if ((flags & 8) != 0) {
			location = CommentReader.readString(reader);
		}

		// Bits 0x20 and 0x40 carry 16 and 8 bytes that are read only to advance.
		if ((flags & 0x20) != 0) {
			reader.readBytes(16);
		}

		if ((flags & 0x40) != 0) {
			reader.readBytes(8);
		}
	}

	@Override
	final void apply(DataReader reader) {
		int position = (int)reader.getCursor().getPosition();
		// The seek sits in finally, so even when parsing stops early or throws, the cursor ends at
		// start + value. Example: start 100 and value 60 leave it at 160.
		try {
			readHyperlinkData(reader);
		} finally {
			int offset = position + getValue();
			reader.getCursor().seek(offset);
		}
	}

	/**
	 * The counterpart of CommentReader.readString(DataReader): a 32-bit character count that
	 * includes the terminating null, then the UTF-16LE characters and the null.
	 */
	private static void writeHyperlinkString(String text, PrimitiveWriter w) {
		// Counts characters plus the null, so "ab" writes 3.
		w.writeLittleEndianInt(text.length() + 1);
		writeCharsWithNull(text, w);
	}

	/**
	 * The counterpart of readFileMoniker: a 32-bit byte count that includes the terminating null,
	 * then the UTF-16LE characters and the null.
	 */
	private static void writeUrlMoniker(String text, PrimitiveWriter w) {
		// Counts bytes plus the null, so "ab" writes (2 + 1) × 2 = 6.
		w.writeLittleEndianInt((text.length() + 1) * 2);
		writeCharsWithNull(text, w);
	}

	private static void writeCharsWithNull(String text, PrimitiveWriter w) {
		for (int i = 0; i < text.length(); i++) {
			w.writeLittleEndianShort((short) text.charAt(i));
		}
		w.writeLittleEndianShort((short) 0);
	}

	@Override
	final void write(PrimitiveWriter w) {
		int flags = 0;
		w.writeBytes(fileMonikerBytes);
		w.writeLittleEndianInt(2);
		// A zero placeholder holds the flags slot; it is overwritten at the end, and the stream
		// then returns to the end position.
		int flagsPosition = (int)w.getStream().getPosition();
		w.writeLittleEndianInt(0);
		if (StringUtils3.isNotEmpty(frame)) {
			writeHyperlinkString(frame, w);
			flags |= 0x80;
		}

		if (StringUtils3.isNotEmpty(target)) {
			w.writeBytes(urlMonikerBytes);
			writeUrlMoniker(target, w);
			flags |= 1;
			// A target sets bits 1 and 2, and the reader checks bit 1 together with 0x100 for the
			// plain-string form.
			flags |= 2;
		}

		if (StringUtils3.isNotEmpty(location)) {
			writeHyperlinkString(location, w);
			flags |= 8;
		}
		int tmp = (int)w.getStream().getPosition();
		w.getStream().seek(flagsPosition);
		w.writeLittleEndianInt(flags);
		w.getStream().seek(tmp);
	}

	final String getTarget() { 
		return target; 
	}

	final String getLocation() { 
		return location; 
	}

	final String getFrame() { 
		return frame; 
	}

	/**
	 * The display name of the link (hlstmfHasDisplayName), which Word shows as the screen tip of a
	 * shape's hyperlink; null when the record has none.
	 */
	final String getTooltip() {
		return displayName;
	}
}
