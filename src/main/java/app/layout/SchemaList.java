package app.layout;

/**
 * The XML maps of a workbook (xl/xmlMaps.xml), in file order.
 */
class SchemaList extends AbstractItemList {

    @Override
    public XmlSchema get(int index) {
        return (XmlSchema) this.items.get(index);
    }

    /** The map with the given name, or null. */
    XmlSchema findByName(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            XmlSchema schema = get(i);
            if (schema.getName() != null && schema.getName().equals(name)) {
                return schema;
            }
        }
        return null;
    }
}
