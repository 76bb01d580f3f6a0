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

    /**
     * Makes a connection of the given data source type (DConn/DBQUERY dbt: 4 web query, 6 text
     * import, the others database queries), with its type set. Not added to any list.
     */
    static RecordBase createObject(int type, Context2 context) {
        SheetOwner owner = context.getWorkbook().getExternalBooks();
        RecordBase connection;
        switch (type) {
            case 4:
                connection = new NameRecord2(owner);
                break;
            case 6:
                connection = new TextSettings(owner);
                break;
            default:
                connection = new ValueSymbol(owner);
                break;
        }
        connection.setAlignment(type);
        return connection;
    }

    /** Appends the connection; returns its index. */
    int addItem(RecordBase connection) {
        this.items.add(connection);
        return this.items.size() - 1;
    }

    /**
     * The connection registered under reference (its payload: "Sheet!query", the query table it
     * was made for); null when there is none.
     */
    RecordBase findRecord(String reference) {
        if (reference == null) {
            return null;
        }
        for (int i = 0; i < this.items.size(); i++) {
            RecordBase connection = this.get(i);
            if (reference.equals(connection.payload)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * The connection of a BIFF8 query table (its DBQUERY record): the connection with the id when
     * one was read before (a DConn record), else the one registered under reference; otherwise a
     * new connection of the type is added with the id (the next free one when the id is 0) and
     * the reference. isNew[0] tells whether it was made here.
     */
    RecordBase add(int id, int type, Context2 context, String reference, boolean[] isNew) {
        RecordBase connection = id != 0 ? lookup(id) : null;
        if (connection == null) {
            connection = findRecord(reference);
        }
        if (connection != null) {
            isNew[0] = false;
            return connection;
        }
        connection = createObject(type, context);
        int next = id;
        if (next == 0) {
            for (int i = 0; i < this.items.size(); i++) {
                next = Math.max(next, this.get(i).getIndex());
            }
            next++;
        }
        connection.setIndex(next);
        connection.payload = reference;
        addItem(connection);
        isNew[0] = true;
        return connection;
    }
}
