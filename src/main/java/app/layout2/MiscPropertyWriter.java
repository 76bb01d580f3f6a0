/*
 * Collects signature-line values by integer key through setProperty, then writeExtras writes them
 * through the shared PropertyWriter as attributes of one o:signatureline element. Keys 1921 to
 * 1928 are written as text and 1980 to 1983 through ValueFormatter.formatBoolean. Values must be
 * set before writeExtras runs, and no element is written when setProperty was never called.
 */
package app.layout2;

/**
 * Collects the signature-line properties of a shape (1921 to 1928 text, 1980 to 1983 flags) and
 * writes them as the VML o:signatureline element; nothing when none was set.
 */
final class MiscPropertyWriter {
    private final PropertyWriter writer;
    private final app.core.IntKeyDictionary<Object> values = new app.core.IntKeyDictionary<Object>();
    /**
     * Counts setProperty calls, not distinct keys, so setting one key twice counts 2, and even a
     * null value makes writeExtras emit the element.
     */
    private int count;

    MiscPropertyWriter(PropertyWriter writer) {
        this.writer = writer;
    }

    final void setProperty(int key, Object value) {
        values.set(key, value);
        count++;
    }

    private String text(int key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * A key that was never set passes null to formatBoolean.
     */
    private String flag(int key) {
        return ValueFormatter.formatBoolean(values.get(key));
    }

    final void writeExtras() {
        if (count <= 0) {
            return;
        }
        writer.startElement("o:signatureline");
        // Every written element carries v:ext "edit", whichever keys were set.
        writer.writeStringIfNotBlank("v:ext", "edit");
        writer.writeStringIfNotBlank("id", text(1921));
        writer.writeStringIfNotBlank("provid", text(1922));
        writer.writeStringIfNotBlank("o:suggestedsigner", text(1923));
        writer.writeStringIfNotBlank("o:suggestedsigner2", text(1924));
        writer.writeStringIfNotBlank("o:suggestedsigneremail", text(1925));
        writer.writeStringIfNotBlank("o:signinginstructions", text(1926));
        writer.writeStringIfNotBlank("addlxml", text(1927));
        writer.writeStringIfNotBlank("sigprovurl", text(1928));
        writer.writeStringIfNotBlank("showsigndate", flag(1980));
        writer.writeStringIfNotBlank("allowcomments", flag(1981));
        writer.writeStringIfNotBlank("signinginstructionsset", flag(1982));
        writer.writeStringIfNotBlank("issignatureline", flag(1983));
        writer.endElement();
    }
}
