package app.core;

import java.net.URL;

/**
 * An entry that may carry a URL; when set, its text is the URL's external form.
 */
public final class ExternalEntity2
    extends NamedPdfEntry {
    final URL url;

    public ExternalEntity2(final FontMetrics qname, final String type, final String isSet, final String position, final URL url) {
        super(qname, type, isSet, position);
        this.url = url;
    }

    /**
     * Returns the URL's external form, or the inherited text when no URL is set.
     *
     * @return the text of this entry
     */
    @Override
    public final String getText() {
        return url == null ? super.getText() : url.toExternalForm();
    }
}
