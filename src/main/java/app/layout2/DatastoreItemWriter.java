/*
 * Writes one datastore item: a ds:datastoreItem root whose ds:itemID is the attachment name,
 * holding ds:schemaRefs with one ds:schemaRef per property string, then finishes the document. The
 * boolean only selects the namespace URI.
 */
package app.layout2;

import app.core.XmlWriter2;

import java.util.Iterator;

final class DatastoreItemWriter
{
    static void writeItem(final Attachment attachment, final XmlWriter2 xmlWriter2, final boolean b) {
        xmlWriter2.writeStartElement("ds:datastoreItem");
        xmlWriter2.setAttribute("ds:itemID", attachment.getName());
        xmlWriter2.setAttribute("xmlns:ds", ChartUtil.namespaceUri(4, b));
        xmlWriter2.setStyle("ds:schemaRefs");
        final Iterator<String> iterator = attachment.getProperties().iterator();
        while (iterator.hasNext()) {
            xmlWriter2.setStyle("ds:schemaRef");
            xmlWriter2.setAttribute("ds:uri", iterator.next());
            xmlWriter2.endInlineElement();
        }
        xmlWriter2.endInlineElement();
        xmlWriter2.finishDocument();
    }
}
