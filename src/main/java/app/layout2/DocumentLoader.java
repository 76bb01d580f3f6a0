/*
 * Decodes a byte array into a MathElement by parsing it as a document and taking the first child
 * of the first paragraph in the first section's body. For special code types the bytes are
 * transcoded and parsed a second time. Any exception, including the one an empty array causes when
 * its last byte is read, makes decode return null.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.TextEncoding;

final class DocumentLoader implements ByteDecoder {
	private static WordDocumentParser parseDocument(byte[] data, Document document) {
		// A trailing zero byte is not passed to the parser
		int length = data[data.length - 1] == 0 ? data.length - 1 : data.length;
		Buffer2 input = new Buffer2(data, 0, length);
		WordDocumentParser parser = RenderServices.newRenderer(input, document);
		parser.reset();
		return parser;
	}

	@Override
	public final MathElement decode(byte[] data, int codeType) {
		TextEncoding encoding = null;

		MathElement result;
		try {
			Document document = new Document(0);
			WordDocumentParser parser = parseDocument(data, document);
			// The second parse uses the listener's encoding when the first parse found one, and
			// the system encoding otherwise. If the second parse throws, the first document is
			// kept and the charset is left null.
			if (CodeTables.isSpecialType(codeType)) {
				if (parser.getLayoutListener() != null) {
					encoding = parser.getLayoutListener();
				} else {
					encoding = TextEncoding.systemEncoding();
				}

				try {
					WordDocumentParser reparsed = parseDocument(TextEncoding.transcode(TextEncoding.utf8(), encoding, data),
							new Document(0));
					document = (Document) reparsed.getStyles();
				} catch (Exception e) {
					encoding = null;
				}
			}

			MathElement element = (MathElement) document.getFirstSection().getBody().getFirstParagraph().getFirstChild();
			element.setCharset(encoding);
			result = element;
			return result;
		} catch (Exception e) {
		}

		result = null;
		return result;
	}
}
