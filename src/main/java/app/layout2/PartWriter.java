package app.layout2;

import app.core.Buffer2;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;

/**
 * Stores one stream: the subclass writes its body into a new in-memory buffer, and the buffer is
 * then put in the directory under partName.
 */
abstract class PartWriter
{
    protected abstract String partName();

    protected abstract void writeBody(PrimitiveWriter writer);

    final void writeTo(StorageDirectory directory)
    {
        Buffer2 buffer = new Buffer2();
        writeBody(new PrimitiveWriter(buffer));
        directory.putStream(partName(), buffer);
    }
}
