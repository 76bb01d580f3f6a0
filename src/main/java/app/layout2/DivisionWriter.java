/*
 * Writes the document's div list as a nested w:divs element, and the rsid list as a rsids element.
 * The divs are held in one flat list. writeDivTree picks the divs whose getColorIndex equals the
 * id of the enclosing div (0 at the top), and writeDiv calls it again inside w:divsChild for a div
 * marked as referenced. Each level scans the whole list. writeDivs writes nothing when the list is
 * empty.
 */
package app.layout2;

import app.core.StringUtils2;

final class DivisionWriter {
    static void writeDivs(Document document, PropertyWriter writer) {
        if (document.getEventHub().size() == 0) {
            return;
        }
        writer.startElement("w:divs");
        writeDivTree(writer, document.getEventHub(), 0);
        writer.endElement();
    }

    private static void writeDivTree(PropertyWriter writer, ShapeContainer3 divTree, int justificationType) {
        for (int divIndex = 0; divIndex < divTree.size(); ++divIndex) {
            StyleState div = divTree.getAt(divIndex);
            // Divs under another parent id are skipped here and picked up by the recursive call
            // for that parent.
            if (div.getColorIndex() != justificationType) continue;
            DivisionWriter.writeDiv(writer, divTree, div);
        }
    }

    private static void writeDiv(PropertyWriter writer, ShapeContainer3 divTree, StyleState div) {
        writer.startElement("w:div");
        writer.writeIntValue("w:id", div.getIndex());
        // Offset 1 writes w:blockQuote, any other non-zero offset writes w:bodyDiv, and 0 writes
        // neither.
        if (div.getOffset() != 0) {
            writer.writeOnOffValue(div.getOffset() == 1 ? "w:blockQuote" : "w:bodyDiv", true);
        }
        DocumentProperties block = div.getTextProperties();
        // The margins come from keys 1592 to 1595, passed as objects so that writeValueObject
        // receives them unchanged.
        writer.writeValueObject("w:marLeft", block.getIntProperty(1592));
        writer.writeValueObject("w:marRight", block.getIntProperty(1593));
        writer.writeValueObject("w:marTop", block.getIntProperty(1594));
        writer.writeValueObject("w:marBottom", block.getIntProperty(1595));
        writer.startElement("w:divBdr");
        // The div borders are the paragraph border keys: 1350 top, 1360 left, 1370 bottom, 1380
        // right (as DocSettingsParser reads them).
        writer.writePropertyIfSet("w:top", block.getPaddingData());
        writer.writePropertyIfSet("w:left", block.getLeftBorder());
        writer.writePropertyIfSet("w:bottom", block.getFontEntry());
        writer.writePropertyIfSet("w:right", block.getRightBorder());
        writer.endElement();
        // Nested divs are searched for only under a div whose isReferenced is true, using its own
        // id as the parent to match.
        if (div.isReferenced()) {
            writer.startElement("w:divsChild");
            DivisionWriter.writeDivTree(writer, divTree, div.getIndex());
            writer.endElement();
        }
        writer.endElement();
    }

    /**
     * Namespace id 20 selects the prefix "w" and any other id "wsp". Example: id 20 gives w:rsids
     * holding w:rsidRoot from pageStart, then one w:rsid per numberingScheme entry in order. Each
     * value is converted by NameBuilder.intToString and passed to writeValIfNotBlank.
     */
    static void writeRsids(DocumentSettings4 settings, PropertyWriter writer, int namespaceId) {
        String prefix;
        if (namespaceId == 20) {
            prefix = "w";
        } else {
            prefix = "wsp";
        }
        writer.startElement(StringUtils2.format("{0}:rsids", prefix));
        writer.writeValIfNotBlank(StringUtils2.format("{0}:rsidRoot", prefix), NameBuilder.intToString(settings.pageStart));
        for (int index = 0; index < settings.numberingScheme.size(); ++index) {
            writer.writeValIfNotBlank(StringUtils2.format("{0}:rsid", prefix), NameBuilder.intToString(settings.numberingScheme.get(index)));
        }
        writer.endElement();
    }
}
