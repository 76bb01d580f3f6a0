package app.layout;

import java.util.ArrayList;

/**
 * Writes the content types part of a package ([Content_Types].xml) from a list of
 * ContentTypeEntry: a Default element for an entry by extension, an Override element for an entry
 * by part name, in list order.
 */
final class ValueWriter {

    private ValueWriter() {
    }

    /** Writes the Types root and one Default or Override element per entry of contentTypes, and ends it. */
    static void writeContentTypes(XmlWriter2 xml, ArrayList contentTypes) {
        xml.startDocument(true);
        xml.startElement("Types");
        xml.attribute(null, "xmlns", null, "http://schemas.openxmlformats.org/package/2006/content-types");
        for (int i = 0; i < contentTypes.size(); i++) {
            ContentTypeEntry entry = (ContentTypeEntry) contentTypes.get(i);
            if (entry.isDefault) {
                xml.startElement("Default");
                xml.attribute("Extension", entry.extension);
            } else {
                xml.startElement("Override");
                xml.attribute("PartName", entry.partName);
            }
            xml.attribute("ContentType", entry.contentType);
            xml.endElement();
        }
        xml.endElement();
    }
}
