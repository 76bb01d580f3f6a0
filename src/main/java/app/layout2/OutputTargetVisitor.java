/*
 * Lets a settings listener redirect where each visited footnote resource is written. The
 * resource's file name and URI go into an OutputTarget and the listener gets it. Then the name,
 * the title (as the URI, when set), the output stream and the embedded flag are copied back onto
 * the resource.
 */
package app.layout2;

import app.core.FootnoteNode;
import app.core.Visitor;

final class OutputTargetVisitor implements Visitor {
    private Document document;
    private SettingsListener listener;

    OutputTargetVisitor(Document document, SettingsListener listener) {
        this.document = document;
        this.listener = listener;
    }

    @Override
    public final void visit(FootnoteNode resource) {
        // With no listener the resource keeps its name, URI, stream and embedded flag.
        if (listener == null) {
            return;
        }
        OutputTarget output = new OutputTarget(document, resource.getFileName(), resource.getFileUri());
        listener.accept(output);
        resource.setFileName(output.getName());
        if (output.getTitle() != null) {
            resource.setFileUri(output.getTitle());
        }
        resource.setOutputStream(output.getOutputStream());
        resource.setEmbedded(output.isEmbedded());
    }
}
