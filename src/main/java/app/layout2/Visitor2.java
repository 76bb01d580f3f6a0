/*
 * A callback that receives a PrimitiveWriter to write its data into.
 */
package app.layout2;

import app.core.PrimitiveWriter;

interface Visitor2 {
    void visit(PrimitiveWriter primitiveWriter);
}
