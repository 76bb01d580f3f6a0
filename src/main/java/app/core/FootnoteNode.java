/*
 * Holds the name, URI and optional output stream of a footnote resource, plus an embedded flag.
 * The constructor sets name and URI without setting uriSpecified, so that flag turns true only
 * after setFileUri is called.
 */
package app.core;

import java.io.OutputStream;

public final class FootnoteNode {
    private String fileName;
    private String fileUri;
    private OutputStream outputStream;
    private boolean embedded;
    private boolean uriSpecified;

    public FootnoteNode(String footnoteName, String footnoteUri) {
        Preconditions.requireNonNull(footnoteName);
        Preconditions.requireNonNull(footnoteUri);
        this.fileName = footnoteName;
        this.fileUri = footnoteUri;
    }

    public final boolean isEmbedded() {
        return embedded;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getFileUri() {
        return fileUri;
    }

    public final OutputStream getOutputStream() {
        return outputStream;
    }

    public final void setEmbedded(boolean emb) {
        embedded = emb;
    }

    /**
     * The name is accepted only if taking its file-name part gives back the same string. A name
     * that includes a path is rejected.
     */
    public final void setFileName(String name) {
        Preconditions.requireNonEmpty(name, "ResourceFileName");
        if (ObjectUtils.equalsNullSafe(PathUtils.getFileName(name), name)) {
            fileName = name;
            return;
        }
        throw new IllegalArgumentException("ResourceFileName must be a file name without path.");
    }

    public final void setFileUri(String uri) {
        Preconditions.requireNonEmpty(uri, "ResourceFileUri");
        fileUri = uri;
        uriSpecified = true;
    }

    public final void setOutputStream(OutputStream os) {
        outputStream = os;
    }

    final boolean hasOutputStream() {
        return outputStream != null;
    }

    final boolean isUriSpecified() {
        return uriSpecified;
    }
}
