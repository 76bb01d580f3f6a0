/*
 * Reads the encoding named by an XML text's declaration and wraps it in a block state of type 65.
 * Returns null when the text has no content or when creating or reading the XmlTextReader throws
 * IllegalStateException.
 */
package app.layout2;

import app.core.DecodingReader;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.XmlTextReader;

final class FontFaceReader2 {
    static BlockParserState readFontFace(DecodingReader r) {
        BlockParserState metadata = null;
        XmlTextReader reader;
        r.reloadChars();
        String encoding;
        try {
            reader = new XmlTextReader(r.source(), false);
            if (!reader.hasNext()) {
                return metadata;
            }

            encoding = reader.getEncoding().getWebName();
        } catch (IllegalStateException e) {
            return metadata;
        }

        metadata = new BlockParserState();
        metadata.setBlockType(65);
        // An empty encoding name falls back to UTF-8, so a declaration without an encoding still
        // gives a result.
        metadata.setContent(StringUtils3.isNotEmpty(encoding) ? TextEncoding.forName(encoding) : TextEncoding.utf8());
        return metadata;
    }
}
