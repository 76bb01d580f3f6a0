/*
 * Builds document content by walking an XML text reader inside reset, which consumes the whole
 * stream. A type 1 node after the first and a type 2 node right after another type 2 each start a
 * new paragraph, while type 4 and 24 nodes insert normalized text. Before handling each of these
 * nodes the left indent is set from the reader's nesting depth. The constructor first deletes two
 * run properties from style 0, and as a StreamSource the handler never reports empty and yields no
 * next sink.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.StringUtils2;
import app.core.XmlReaderFactory;
import app.core.XmlTextReader;

final class TextContentHandler implements StreamSource {
    private XmlTextReader reader;
    private DocumentBuilder builder;

    TextContentHandler(ByteSink2 input, Document document) {
        this.reader = XmlReaderFactory.create(input);
        this.builder = new DocumentBuilder(document);
        // The Normal style's own font sizes (190, 350) are dropped, so plain text takes the defaults.
        document.getStyleCollection().findStyleByIdentifier(0, true).getRunProps().delete(190);
        document.getStyleCollection().findStyleByIdentifier(0, true).getRunProps().delete(350);
    }

    // Sets the indent from the current nesting depth.
    private void applyIndent() {
        int depth = this.reader.getIndex();
        int level = depth - 1;
        if (level > 0) {
            // Each level past the first adds 360, capped at 4320: depth 3 gives 720, and depth 13
            // or deeper gives 4320.
            int indentValue = level <= 11 ? level * 360 : 4320;
            this.builder.getCursorParagraph().getParagraphFormat().setLeftIndent(indentValue);
        } else if (this.builder.getCursorParagraph().getParagraphFormat().getLeftIndent() > 0) {
            this.builder.getCursorParagraph().getProps().delete(1160);
        }
    }

    // Collapses CR/LF to spaces and normalizes tabs; collapse mode trims ends.
    private static String normalizeText(String input, boolean preserveWhitespace) {
        // Replace CRLF and standalone CR/LF with spaces.
        String s = input.replace("\r\n", " ").replace("\r", " ").replace("\n", " ");
        // Inner runs of spaces are not collapsed here; only tabs are replaced and the ends
        // trimmed.
        if (!preserveWhitespace) {
            // Convert tabs to spaces and trim edges for collapse mode.
            s = StringUtils2.trim(s.replace("\t", " "));
        }
        return s;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final ByteSink2 readNext() {
        return null;
    }

    @Override
    public final void reset() {
        // first suppresses a paragraph break before the first type 1 node, so content does not
        // open with an empty paragraph.
        boolean first = true;
        int lastType = this.reader.getType();
        while (this.reader.hasNext()) {
            int type = this.reader.getType();
            if (type == 1) {
                if (first) {
                    first = false;
                } else {
                    this.builder.insertParagraph();
                }
                applyIndent();
            } else if (type == 2) {
                // lastType records only types 1, 2 and 4, so type 24 text between two type 2 nodes
                // does not prevent the break.
                if (lastType == 2) {
                    this.builder.insertParagraph();
                }
                applyIndent();
            } else if (type == 4 || type == 24) {
                applyIndent();
                boolean preserveWhitespace = this.reader.isPreserveSpace();
                String text = normalizeText(this.reader.getValue(), preserveWhitespace);
                this.builder.insertText(text);
            }
            if (this.reader.getType() == 1 || this.reader.getType() == 2 || this.reader.getType() == 4) {
                lastType = this.reader.getType();
            }
        }
    }
}
