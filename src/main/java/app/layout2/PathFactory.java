/*
 * Sparse array of BooleanOption entries, each built from a DataReader by createItem.
 */
package app.layout2;

import app.core.DataReader;

final class PathFactory extends TypedSparseArray<BooleanOption> {
    PathFactory() {
        super(2);
    }

    @Override
    protected final Visitor2 createItem(DataReader reader) {
        return new BooleanOption(reader);
    }
}
