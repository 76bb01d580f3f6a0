package app.layout2;

import app.core.OdfOptions;
import app.core.StringUtils2;

final class OdfXmlWriter extends PropertyWriter {
    OdfXmlWriter(PackagePart pkgPart, boolean indent) {
        super(pkgPart.getContentInfo(), new OdfOptions(false), indent, false);
        // The style writers pass optional values straight to writeAttribute: null leaves them out.
        setSkipNullAttributes(true);
    }

    /**
     * office:version is "1.1" only when the context reports 1.1; every other version writes "1.2".
     * The three namespace writers nest: the meta writer adds to the base writer, and the full
     * writer adds to the meta writer.
     */
    private void writeBaseNamespaces(DocumentContext5 context) {
        boolean version11 = context.isVersion11();
        writeAttribute("office:version", version11 ? "1.1" : "1.2");
        writeAttribute("xmlns:office", "urn:oasis:names:tc:opendocument:xmlns:office:1.0");
        writeAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
        writeAttribute("xmlns:ooo", "http://openoffice.org/2004/office");
    }

    private void writeMetaNamespaces(DocumentContext5 context) {
        writeBaseNamespaces(context);
        writeAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
        writeAttribute("xmlns:meta", "urn:oasis:names:tc:opendocument:xmlns:meta:1.0");
    }

    private void writeAllNamespaces(DocumentContext5 context) {
        writeMetaNamespaces(context);
        writeAttribute("xmlns:style", "urn:oasis:names:tc:opendocument:xmlns:style:1.0");
        writeAttribute("xmlns:text", "urn:oasis:names:tc:opendocument:xmlns:text:1.0");
        writeAttribute("xmlns:table", "urn:oasis:names:tc:opendocument:xmlns:table:1.0");
        writeAttribute("xmlns:draw", "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0");
        writeAttribute("xmlns:fo", "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0");
        writeAttribute("xmlns:number", "urn:oasis:names:tc:opendocument:xmlns:datastyle:1.0");
        writeAttribute("xmlns:svg", "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0");
        writeAttribute("xmlns:chart", "urn:oasis:names:tc:opendocument:xmlns:chart:1.0");
        writeAttribute("xmlns:dr3d", "urn:oasis:names:tc:opendocument:xmlns:dr3d:1.0");
        writeAttribute("xmlns:math", "http://www.w3.org/1998/Math/MathML");
        writeAttribute("xmlns:form", "urn:oasis:names:tc:opendocument:xmlns:form:1.0");
        writeAttribute("xmlns:script", "urn:oasis:names:tc:opendocument:xmlns:script:1.0");
        writeAttribute("xmlns:ooow", "http://openoffice.org/2004/writer");
        writeAttribute("xmlns:oooc", "http://openoffice.org/2004/calc");
        writeAttribute("xmlns:dom", "http://www.w3.org/2001/xml-events");
        // The extension namespace is declared only when the context enables it.
        if (context.isLoextEnabled()) {
            writeAttribute("xmlns:loext", "urn:org:documentfoundation:names:experimental:office:xmlns:loext:1.0");
        }

    }

    /**
     * style:name gets the identifier form. style:display-name is written only when the normalized
     * name differs from that form, using a null-safe comparison.
     */
    final void writeStyleName(String name) {
        String internalName = OdfStyleUtil.toIdentifier(name);
        String displayName = OdfStyleUtil.normalizeName(name);
        this.writeAttribute("style:name", internalName);
        if (!StringUtils2.equalsNullSafe(displayName, internalName)) {
            this.writeAttribute("style:display-name", displayName);
        }

    }

    /** Same as startElement. */
    final void openElement(String name) {
        this.startElement(name);
    }

    /** Same as endElement. */
    final void closeElement() {
        this.endElement();
    }

    /** An element holding value as its text; a null value writes the element empty. */
    final void writeStringElement(String name, String value) {
        this.startElement(name);
        if (value != null) {
            this.writeText(value);
        }
        this.endElement();
    }

    /** An element holding an integer as its text. */
    final void writeIntElement(String name, int value) {
        this.writeStringElement(name, NumberFormatHelper.intToString(value));
    }

    /** Closes the elements still open and ends the part. */
    final void close() {
        this.finishDocument();
    }

    /** Same as {@link #close()}: closes the elements still open and ends the part. */
    final void endDocument() {
        this.close();
    }

    /**
     * An empty element with one integer count attribute, such as &lt;text:s text:c="3"/&gt; for a
     * run of three spaces.
     */
    final void writeSpaceElement(String name, String countAttribute, int count) {
        this.startElement(name);
        this.writeIntValue(countAttribute, count);
        this.endElement();
    }

    /** Closes the innermost open element (same as endElement). */
    final void writeEndElement() {
        this.endElement();
    }

    /** An attribute with an integer value, in the invariant decimal form. */
    final void writeIntAttribute(String name, int value) {
        this.writeIntValue(name, value);
    }

    /**
     * An XML comment (&lt;!--text--&gt;) at the current position; a start tag still open is
     * closed first. The text must not contain "--".
     */
    final void writeComment(String text) {
        this.writeMarkup("<!--" + text + "-->", false);
    }

    final void writeEndTag(String name) {
        this.writeRaw(StringUtils2.format("</{0}>", name));
    }

    final void writeStartTag(String name) {
        // Leaves the tag open with a trailing space so writeAttributeRaw calls can follow. End it
        // with writeOpenAttribute or writeEmptyAttribute.
        this.writeRaw(StringUtils2.format("<{0} ", name));
    }

    /**
     * The settings root declares only the base namespaces plus config.
     */
    final void writeSettingsStart(DocumentContext5 context) {
        this.startElement("office:document-settings");
        this.writeBaseNamespaces(context);
        this.writeAttribute("xmlns:config", "urn:oasis:names:tc:opendocument:xmlns:config:1.0");
    }

    final void writeMetaStart(DocumentContext5 context) {
        this.startElement("office:document-meta");
        this.writeMetaNamespaces(context);
    }

    final void writeStylesStart(DocumentContext5 context) {
        this.startElement("office:document-styles");
        this.writeAllNamespaces(context);
    }

    /**
     * A null value writes no attribute but still closes the tag with "/>".
     */
    final void writeEmptyAttribute(String name, String value) {
        this.writeAttributeRaw(name, value);
        this.writeRaw("/>");
    }

    final void writeOpenAttribute(String name, String value) {
        this.writeAttributeRaw(name, value);
        this.writeRaw(">");
    }

    /**
     * A null value writes nothing. Double quotes are removed, not escaped, and a trailing space is
     * left for the next attribute: a"b gives name="ab" .
     */
    final void writeAttributeRaw(String name, String value) {
        if (value != null) {
            this.writeText(StringUtils2.format("{0}=\"{1}\" ", name, value.replace("\"", "")));
        }

    }

    /**
     * The manifest root takes no context and declares only the manifest namespace.
     */
    final void writeManifestStart() {
        this.startElement("manifest:manifest");
        this.writeAttribute("xmlns:manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");
    }

    final void writeContentStart(DocumentContext5 context) {
        this.startElement("office:document-content");
        this.writeAllNamespaces(context);
    }
}
