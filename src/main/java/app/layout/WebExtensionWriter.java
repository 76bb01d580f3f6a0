/*
 * Writes a web extension XML document. write opens the root with its namespaces, the owner id in
 * braces, and the part's relationship namespace. It then emits the default reference, alternate
 * references, properties, bindings and snapshot in that order as children of the root. Each helper
 * opens and closes its own elements, so start and end calls stay balanced. The collections come
 * from the extension context, and a null collection yields an empty container element.
 */
package app.layout;

import java.util.Iterator;

class WebExtensionWriter extends Operator {

    private PartContext part;
    private DocumentContext extension;
    private String snapshotId;

    WebExtensionWriter(PartContext part, DocumentContext extension, String snapshotId) {
        this.part = part;
        this.extension = extension;
        this.snapshotId = snapshotId;
    }

    // Maps a store type code to its storeType attribute value.
    private static String storeTypeName(int storeType) {
        // 0 gives OMEX, 2 SPApp, 3 Exchange, 4 Filesystem, 5 Registry and 6 ExCatalog; any other
        // value, including 1 and negatives, falls through to SPCatalog.
        if (storeType != 0) {
            if (storeType != 2) {
                return storeType != 3 ? storeType != 4 ? storeType != 5 ? storeType != 6 ? "SPCatalog" : "ExCatalog" : "Registry" : "Filesystem" : "Exchange";
            } else {
                return "SPApp";
            }
        } else {
            return "OMEX";
        }
    }

    /**
     * Writes one self-closed reference: id, version and store come from product name, version and
     * locale, and storeType comes from the revision number.
     */
    private void writeReference(XmlWriter2 writer, DocumentInfo reference) {
        writer.startElement("we:reference");
        writer.attribute("id", reference.getProductName());
        writer.attribute("version", reference.getVersion());
        writer.attribute("store", reference.getLocale());
        writer.attribute("storeType", storeTypeName(reference.getRevision()));
        writer.endElement();
    }

    private void writeAlternateReferences(XmlWriter2 writer) {
        writer.startElement("we:alternateReferences");
        Iterable srcVector = this.extension.getStyles();
        if (srcVector != null) {
            DocumentInfo curRef;
            // The update clause writes each reference after the body has fetched it, so each item
            // becomes one reference child.
            for(Iterator iterator = srcVector.iterator(); iterator.hasNext(); this.writeReference(writer, curRef)) {
                curRef = (DocumentInfo)iterator.next();
            }
        }

        writer.endElement();
    }

    private void writeProperties(XmlWriter2 writer) {
        writer.startElement("we:properties");
        Iterable srcVector = this.extension.getPalette();
        if (srcVector != null) {
            LongBuffer curProperty;
            // endElement in the update clause closes each property after its name and value
            // attributes are set.
            for(Iterator iterator = srcVector.iterator(); iterator.hasNext(); writer.endElement()) {
                curProperty = (LongBuffer)iterator.next();
                writer.startElement("we:property");
                writer.attribute("name", curProperty.getName());
                writer.attribute("value", curProperty.getValue());
            }
        }

        writer.endElement();
    }

    private void writeBindings(XmlWriter2 writer) {
        writer.startElement("we:bindings");
        Iterable srcVector = this.extension.getCache();
        if (srcVector != null) {
            Caption curBinding;
            // As with properties, each binding is closed by the update clause after its id, type
            // and appref attributes.
            for(Iterator iterator = srcVector.iterator(); iterator.hasNext(); writer.endElement()) {
                curBinding = (Caption)iterator.next();
                writer.startElement("we:binding");
                writer.attribute("id", curBinding.getText());
                writer.attribute("type", curBinding.getAltText());
                writer.attribute("appref", curBinding.name);
            }
        }

        writer.endElement();
    }

    private void writeSnapshot(XmlWriter2 writer) {
        writer.startElement("we:snapshot");
        // The snapshot element is always written, but it gets the relationship id only when one
        // was supplied.
        if (this.snapshotId != null) {
            writer.attribute("r:id", this.snapshotId);
        }

        writer.endElement();
    }

    @Override
    void write(XmlWriter2 writer) {
        writer.startDocument();
        writer.startElement("we:webextension");
        writer.attribute("xmlns:we", "http://schemas.microsoft.com/office/webextensions/webextension/2010/11");
        // The owner id is wrapped in braces, so an id abc is written as {abc}.
        writer.attribute("id", "{" + this.extension.getOwnerId() + "}");
        writer.attribute("xmlns:r", this.part.namespaces.getRelationshipNamespace());
        this.writeReference(writer, this.extension.getDefaults());
        this.writeAlternateReferences(writer);
        this.writeProperties(writer);
        this.writeBindings(writer);
        this.writeSnapshot(writer);
        writer.endElement();
        writer.endDocument();
    }
}
