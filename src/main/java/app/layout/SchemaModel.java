package app.layout;

import java.util.ArrayList;

/**
 * The properties schema of a document's content type: the properties (ElementInfo) the document
 * knows, which a SchemaReader completes from the schema XML, the namespace of the properties
 * imported last, the raw partner-controls schemas and the largest index attribute seen.
 */
class SchemaModel {

    private final ArrayList<ElementInfo> elements = new ArrayList<ElementInfo>();

    /** The namespace of the last import the properties schema lists; null before any. */
    String currentNamespace;

    /** The partner-controls schemas as raw XML; null when there is none. */
    ArrayList partnerControls;

    /** The largest index attribute of the elements read; 0 when none had one. */
    int maxIndex;

    /** Adds a property and returns its index. */
    int add(ElementInfo element) {
        this.elements.add(element);
        return this.elements.size() - 1;
    }

    /** The index of the property named name (in namespace, or in any namespace when null), or -1. */
    int indexOf(String name, String namespace) {
        for (int i = 0; i < this.elements.size(); i++) {
            ElementInfo e = this.elements.get(i);
            if (e.getName() != null && e.getName().equals(name)
                    && (namespace == null || namespace.equals(e.namespace))) {
                return i;
            }
        }
        return -1;
    }

    /** The property at index, or null when index is outside the list. */
    ElementInfo get(int index) {
        return index < 0 || index >= this.elements.size() ? null : this.elements.get(index);
    }
}
