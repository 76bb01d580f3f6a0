/*
 * Reads a DataRecord from the source and builds the subclass matching its kind: kind 1 gives an
 * EmbeddedPart, kind 2 a ContentEntry, and any other kind throws. A null record yields null.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

abstract class OleObject {
    static OleObject create(DataReader source) {
        DataRecord doc = DataRecord.parse(source);
        if (doc == null) return null;
        switch (doc.getKind()) {
            case 1:
                return new EmbeddedPart(doc, source);
            case 2:
                return new ContentEntry(doc, source);
            default:
                throw new IllegalStateException("Unexpected OleObjectType value.");
        }
    }

    protected String name;
    abstract int getObjectType();
    abstract void writeTo(PrimitiveWriter dest);
    final String getName() {
        return name;
    }
}
