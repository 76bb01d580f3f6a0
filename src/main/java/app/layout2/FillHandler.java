/*
 * Base for fill writers: each subclass supplies its tag name and writes itself to a ByteWriter.
 */
package app.layout2;

import app.core.ByteWriter;

abstract class FillHandler {
    abstract String getTagName();

    abstract void writeTo(ByteWriter output);
}
