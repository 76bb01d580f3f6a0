package app.layout2;

import app.core.ByteWriter;

/**
 * One entry of a KF8 (MOBI) index record, serialized on its own so its size is known before it
 * is placed: the entry writes itself (FillHandler.writeTo) into this buffer, and write copies the
 * bytes into the record's entry block.
 */
final class ElementSerializer extends RenderContext6 {

    /** Serializes the entry into this buffer. */
    final void applyTo(FillHandler entry) {
        entry.writeTo(getRenderer());
    }

    /** The size of the serialized entry in bytes. */
    final int getSize() {
        return getPageCount();
    }

    /** Appends the serialized entry to the writer. */
    final void write(ByteWriter target) {
        applyTo(target);
    }
}
