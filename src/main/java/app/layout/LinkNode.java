package app.layout;

/**
 * The link of a cell or a table column to an XML map: the id of the map, the XPath of the mapped
 * element or attribute, its XML data type code, and whether the path selects a single node (an
 * element mapped to one cell rather than a repeating table column).
 */
class LinkNode {
    /** XML data type code of the mapped node. */
    private int type;

    /** Whether the path selects a single node. */
    boolean singleNode;

    /** The id of the XML map the link belongs to. */
    private int mapId;

    /** The XPath of the mapped node in the map's schema. */
    private String path;

    int getType() {
        return this.type;
    }

    void setType(int type) {
        this.type = type;
    }

    int getMapId() {
        return this.mapId;
    }

    void setMapId(int mapId) {
        this.mapId = mapId;
    }

    String getPath() {
        return this.path;
    }

    void setPath(String path) {
        this.path = path;
    }
}
