package app.layout;

import java.util.HashMap;

/**
 * An XML map of the workbook: the schema's name, target namespace and its prefix, the root
 * element, the schema elements by path ("/root/child ..."), and the map's id, which the bound
 * tables and cells refer to (the kind of their links).
 */
class XmlSchema {

    private String name;

    /** The namespace prefix including its trailing ':' (for example "ns1:"), or "". */
    private String prefix = "";

    private String namespace;

    private String rootName;

    private final HashMap elementMap = new HashMap();

    private int mapId;

    /** The map's data binding; null until the map is bound. */
    private SchemaBinding binding;

    String getName() {
        return this.name;
    }

    String getPrefix() {
        return this.prefix;
    }

    String getNamespace() {
        return this.namespace;
    }

    String getRootName() {
        return this.rootName;
    }

    /** The schema elements by path. */
    HashMap getElementMap() {
        return this.elementMap;
    }

    int getMapId() {
        return this.mapId;
    }

    SchemaBinding getBinding() {
        return this.binding;
    }

    void setBinding(SchemaBinding binding) {
        this.binding = binding;
    }

    /**
     * The sheets whose single cells or tables are bound to this map (SchemaGraphBuilder attaches
     * the bound cell locations from them), in the order they were added.
     */
    private final java.util.ArrayList documents = new java.util.ArrayList();

    java.util.ArrayList getDocuments() {
        return this.documents;
    }
}
