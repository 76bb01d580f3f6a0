package app.layout;

import java.util.ArrayList;

/**
 * Writes a package relationships part (a ".rels" part) from a list of relationships, in list
 * order. The part is written even when the list is empty: the package relationships and a part's
 * relationships are always present in the packages the builders make.
 */
final class RelationshipWriter {

    private RelationshipWriter() {
    }

    /** Writes the Relationships root, one Relationship element per entry of relationships, and ends it. */
    static void writeRelationships(XmlWriter2 xml, ArrayList relationships) {
        xml.startDocument(true);
        xml.startElement("Relationships");
        xml.attribute(null, "xmlns", null, "http://schemas.openxmlformats.org/package/2006/relationships");
        for (int i = 0; i < relationships.size(); i++) {
            RelationshipsPart.writeRelationship(xml, (Relationship) relationships.get(i));
        }
        xml.endElement();
    }
}
