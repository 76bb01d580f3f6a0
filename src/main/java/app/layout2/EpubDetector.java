/*
 * Recognizes an EPUB container. The input must begin with the ZIP signature; entries are then
 * scanned for one whose mediaType matches "mimetype" and whose content, decoded as UTF-8,
 * upper-cased and trimmed, equals APPLICATION/EPUB+ZIP. A match yields a BlockParserState with
 * block type 55 and UTF-8 content; otherwise the result is null. The finally block closes the ZIP
 * stream on every path past its construction.
 */
package app.layout2;

import app.core.DecodingReader;
import app.core.StringUtils2;
import app.core.SequenceConstants;
import app.core.TextEncoding;
import app.core.ZipDetectingStream;

final class EpubDetector {
	static BlockParserState detectEpub(DecodingReader reader) {
		reader.reloadChars();
		if (!reader.startsWithBytes(ZipDetectingStream.getZipSignature())) {
			return null;
		}
		ZipDetectingStream zip = new ZipDetectingStream(reader.source());
		try {
			// Returns null as soon as isOneShot is false, and keeps looping while either the name
			// test or the content test fails.
			do {
				if (!zip.isOneShot()) {
					return null;
				}
			} while (!StringUtils2.equalsMode(zip.mediaType(), "mimetype", SequenceConstants.SIX) || !"APPLICATION/EPUB+ZIP".equals(StringUtils2.trim(StringUtils2.toUpperAscii(TextEncoding.utf8().decodeBytes(zip.getDecodedBytes())))));
			BlockParserState result = new BlockParserState();
			result.setBlockType(55);
			result.setContent(TextEncoding.utf8());
			BlockParserState blockParserState2 = result;
			return blockParserState2;
		} finally {
			zip.close();
		}
	}
}
