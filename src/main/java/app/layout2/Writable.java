/*
 * Contract for items written to a PrimitiveWriter that also report a count.
 */
package app.layout2;

import app.core.PrimitiveWriter;

interface Writable {
    public void write(PrimitiveWriter writer, boolean flag);

    public int count();

    @Override
    public int hashCode();
}
