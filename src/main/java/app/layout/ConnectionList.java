package app.layout;

/**
 * The workbook's data connections (DBQUERY records, the connections part), in file order: each a
 * RecordBase kind (ValueSymbol, NameRecord2, TextSettings, TableNode2 ...) with its connection id
 * in index. A pivot cache names the connection it was made from by that id.
 */
class ConnectionList extends AbstractItemList {

    @Override
    public RecordBase get(int index) {
        return (RecordBase) this.items.get(index);
    }

    /** The connection with the given id; null when there is none. */
    RecordBase lookup(int id) {
        for (int i = 0; i < this.items.size(); i++) {
            RecordBase connection = this.get(i);
            if (connection.getIndex() == id) {
                return connection;
            }
        }
        return null;
    }
}
