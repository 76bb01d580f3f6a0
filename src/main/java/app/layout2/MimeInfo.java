/*
 * Collects content-type, link-location and charset details for one resource and answers type
 * questions about them. Every string field starts empty, autoFit and forced start false, and the
 * limit is fixed at construction. Type checks compare contentType (and secondaryType for images)
 * against literal MIME types, or against a major type via matchesPrefix. Location checks look at
 * host, path and fragment.
 */
package app.layout2;

final class MimeInfo {
    private java.lang.String contentType;

    private int typeCode;

    private java.lang.String title;

    private java.lang.String secondaryType;

    private java.lang.String encoding;

    private java.lang.String location;

    private java.lang.String host;

    private java.lang.String path;

    private java.lang.String query;

    private java.lang.String fragment;

    private java.lang.String scheme;

    private boolean autoFit;

    private java.lang.String charset;

    private int limit;

    private boolean forced;

    /**
     * limitCode is stored as is and has no setter.
     */
    MimeInfo(int limitCode) {
        this.contentType = "";
        this.typeCode = 0x0;
        this.title = "";
        this.secondaryType = "";
        this.encoding = "";
        this.location = "";
        this.host = "";
        this.path = "";
        this.query = "";
        this.fragment = "";
        this.scheme = "";
        this.charset = "";
        this.limit = limitCode;
    }

    // Matches the whole type or the major type before a '/'.
    private static boolean matchesPrefix(java.lang.String contentType,
        java.lang.String prefix) {
        // The prefix test uses contains, then requires the character at the prefix length to be
        // '/': "image/png" with "image" passes, "imagery" fails.
        boolean result = app.core.StringUtils2.contains(contentType, prefix,
                    app.core.SequenceConstants.FIVE) &&
            (contentType.length() == prefix.length() ||
                    contentType.charAt(prefix.length()) == '/');
        return result;
    }

    final java.lang.String getScheme() {
        return this.scheme;
    }

    final java.lang.String getFragment() {
        return this.fragment;
    }

    final java.lang.String getQuery() {
        return this.query;
    }

    final java.lang.String getPath() {
        return this.path;
    }

    final java.lang.String getHost() {
        return this.host;
    }

    final java.lang.String getLocation() {
        return this.location;
    }

    final java.lang.String getEncoding() {
        return this.encoding;
    }

    final java.lang.String getTitle() {
        return this.title;
    }

    final int getTypeCode() {
        return this.typeCode;
    }

    /**
     * True when a host or path is set or markForced has been called; a fragment alone does not
     * count.
     */
    final boolean requiresProcessing() {
        return app.core.StringUtils3.isNotEmpty(this.host) ||
            this.forced ||
            app.core.StringUtils3.isNotEmpty(this.path);
    }

    /**
     * Unlike requiresProcessing, a fragment alone is enough here, and the forced flag is ignored.
     */
    final boolean hasLocation() {
        boolean hasPathOrFragment = this.path.length() != 0 || this.fragment.length() != 0;
        if (this.host.length() != 0 || hasPathOrFragment) {
            return true;
        }
        return false;
    }

    final boolean isAutoFit() {
        return this.autoFit;
    }

    /**
     * Codes 1 to 4 each match one predicate: isFile, isDirectoryLike, isFolder and isLink; the
     * initial 0 matches none.
     */
    final void setTypeCode(int value) {
        this.typeCode = value;
    }

    final java.lang.String getContentType() {
        return this.contentType;
    }

    final int getLimit() {
        return this.limit;
    }

    final boolean isImage() {
        if (app.layout2.MimeInfo.matchesPrefix(this.contentType, "image") ||
            app.layout2.MimeInfo.matchesPrefix(this.secondaryType, "image")) {
            return true;
        }
        return false;
    }

    final boolean isFolder() {
        return this.typeCode == 0x3;
    }

    final boolean isLink() {
        return this.typeCode == 0x4;
    }

    final void setContentType(java.lang.String value) {
        this.contentType = value;
    }

    final void setCharset(java.lang.String value) {
        this.charset = value;
    }

    final void setScheme(java.lang.String value) {
        this.scheme = value;
    }

    final void setFragment(java.lang.String value) {
        this.fragment = value;
    }

    final void setQuery(java.lang.String value) {
        this.query = value;
    }

    final void setPath(java.lang.String value) {
        this.path = value;
    }

    final void setHost(java.lang.String value) {
        this.host = value;
    }

    final void setLocation(java.lang.String value) {
        this.location = value;
    }

    final void setSecondaryType(java.lang.String value) {
        this.secondaryType = value;
    }

    /**
     * Accepts a value and keeps nothing.
     */
    final void setIgnored(java.lang.String value) {
    }

    final void setEncoding(java.lang.String value) {
        this.encoding = value;
    }

    final void setTitle(java.lang.String value) {
        this.title = value;
    }

    final void setAutoFit(boolean value) {
        this.autoFit = value;
    }

    /**
     * Calling equals on the literal makes isBinary and isPlainText return false for a null
     * contentType; both need an exact, case-sensitive match.
     */
    final boolean isBinary() {
        return "application/octet-stream".equals(this.contentType);
    }

    final boolean isPlainText() {
        return "text/plain".equals(this.contentType);
    }

    /**
     * Same exact match as isPlainText, with an explicit null check.
     */
    final boolean isHtml() {
        if (this.contentType != null &&
            this.contentType.equals("text/html")) {
            return true;
        }

        return false;
    }

    /**
     * Matches "text" or any "text/..." type, so "text/html" and "text/plain" both count.
     */
    final boolean isTextType() {
        return app.layout2.MimeInfo.matchesPrefix(this.contentType, "text");
    }

    final void markForced() {
        this.forced = true;
    }

    final boolean isFile() {
        return this.typeCode == 0x1;
    }

    final boolean isDirectoryLike() {
        if (this.typeCode == 0x2) {
            return true;
        }
        return false;
    }

    final java.lang.String getCharset() {
        return this.charset;
    }
}
