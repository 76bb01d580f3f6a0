/*
 * Action that rejects a null URI, stores it as normalized by UriUtils.toUri, writes it as the /URI
 * entry, and reports type "URI".
 */
package app.core;

import java.util.Objects;

final class PdfUriAction extends PdfAction {

    private String uri;

    PdfUriAction(String uri) {
        Objects.requireNonNull(uri, "uri");
        this.uri = UriUtils.toUri(uri);
    }

    @Override
    final void writeActionBody(PdfWriter writer) {
        writer.writeNameValue("/URI", this.uri);
    }

    @Override
    final String getActionType() {
        return "URI";
    }
}
