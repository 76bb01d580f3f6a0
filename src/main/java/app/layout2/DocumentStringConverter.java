/*
 * Renders a single node as HTML text. It runs a full save pass over the node's document into an
 * in-memory buffer and writes the node through an HTML writer that shares that save context. It
 * then reads the buffer back as a string in the save options' encoding. A node of type 31, or a
 * node whose document has type 31, is rejected before any work is done.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.Casts;
import app.core.TextReader;
import app.core.TextEncoding;

final class DocumentStringConverter implements Formatter2 {
    private HtmlSaveOptions saveOptions = HtmlSaveOptions.createDefault();

    @Override
    public final String format(Node2 node) {
        node.getDocument();
        if (node.getNodeType() == 31) throw new IllegalStateException("GlossaryDocument isn't supported!");
        if (node.getDocument().getNodeType() == 31) throw new IllegalStateException("Children nodes of GlossaryDocument aren't supported!");
        ByteSink2 stream = new Buffer2();

        String result;
        try {
            node.getDocument();
            Document doc = (Document) node.getDocument();
            // The current exporter value is kept here and set back after the pass, so the document
            // ends this call with the exporter it had before.
            EventHandler oldStyles = doc.getExporterValue();
            SheetCalcState context = new SheetCalcState(doc, stream, null, saveOptions);
            DocumentSaveVisitor visitor = new DocumentSaveVisitor();
            visitor.processDocument(context);
            MathElement oNodeTo = Casts.tryCast(node, MathElement.class);
            // A math element that the save pass mapped to a replacement node is written through
            // that replacement. Any other node is written as it is.
            Node2 workingNode = oNodeTo != null && visitor.getShapeMap().containsKey(oNodeTo) ? (Node2) visitor.getShapeMap().get(oNodeTo) : node;
            (new HtmlDocumentWriter2(doc, stream, null, saveOptions, context, null, null)).saveNode(workingNode);
            visitor.finishPass();
            doc.setExporter(oldStyles);
            // Rewinds to the start so the reader sees everything written.
            stream.setPosition(0L);
            // UTF-8 is used only when there are no save options.
            TextEncoding encoding = saveOptions != null ? saveOptions.getEncoding() : TextEncoding.utf8();
            TextReader reader = new TextReader(stream, encoding);

            try {
                result = reader.readToEnd();
            } finally {
                reader.close();
            }
        } finally {
            // The buffer is closed even when saving or reading throws.
            stream.close();
        }

        return result;
    }
}
