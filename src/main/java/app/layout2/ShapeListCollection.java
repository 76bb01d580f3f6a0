/*
 * Sparse collection of BorderRecord items, each read from a DataReader; its base is built with 6.
 */
package app.layout2;

import app.core.DataReader;

final class ShapeListCollection extends TypedSparseArray<BorderRecord> {

    ShapeListCollection() {
        super(6);

    }

    @Override
    protected final Visitor2 createItem(DataReader reader) {
        return new BorderRecord(reader);

    }

}
