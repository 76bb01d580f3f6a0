/*
 * Writes a relationships part as indented XML in the standard package relationships namespace, one
 * Relationship element per entry in map iteration order. An empty set writes nothing and never
 * opens the part; getTypeCode reports 99.
 */
package app.layout;

import java.util.Iterator;

class RelationshipsPart extends PartBase {

    private Relationships rels;

    RelationshipsPart(Relationships rels) {
        this.rels = rels;
    }

    @Override
    int getTypeCode() {
        return 99;
    }

    @Override
    void writeTo(ClipSpan out) {
        if (this.rels.count() != 0) {
            XmlWriter2 xml = PackageWriter.openPart(this.writer, out, true);
            xml.setIndent(true);
            xml.startElement("Relationships");
            xml.attribute(null, "xmlns", null, "http://schemas.openxmlformats.org/package/2006/relationships");
            Iterator<Relationship> iterator = this.rels.relationships.values().iterator();

            while (iterator.hasNext()) {
                writeRelationship(xml, (Relationship) iterator.next());
            }

            xml.endElement();
            xml.flush();
            xml.close();
         }
    }

    static void writeRelationship(XmlWriter2 xml, Relationship relationship) {
        xml.startElement("Relationship");
        xml.attribute("Id", relationship.id);
        xml.attribute("Type", relationship.type);
        xml.attribute("Target", relationship.target);

        // TargetMode is written only when non-empty, while Id, Type and Target are always written
        // as they are.
        if (!StringUtil.isEmpty(relationship.targetMode)) {
            xml.attribute("TargetMode", relationship.targetMode);
        }

        xml.endElement();
    }
}
