/*
 * Buffers content for a named node through its own PclXlWriter. Later it writes that content into
 * another writer, framed by the name, a length and marker bytes, and writeClose adds a separate
 * closing sequence.
 */
package app.core;

class TaggedNode {
    private boolean written;
    private Buffer2 content = new Buffer2();
    private PclXlWriter writer = new PclXlWriter(content);
    private String name;

    TaggedNode(String name) {
        this.name = name;
    }

    final String getName() {
        return name;
    }

    /**
     * Writes the same name and attribute as writeBody, but only a single closing byte and no
     * content.
     */
    final void writeClose(PclXlWriter pclXlWriter) {
        pclXlWriter.writeStringAttribute(this.name);
        pclXlWriter.writeAttributeByte((byte) 139);
        pclXlWriter.writeRawByte((byte) 94);
    }

    /**
     * Keeps the body from being written twice; every later call does nothing.
     */
    final void writeOnce(PclXlWriter pclXlWriter) {
        if (!this.written) {
            writeBody(pclXlWriter);
            this.written = true;
        }
    }

    void writeBody(PclXlWriter pclXlWriter) {
        pclXlWriter.writeStringAttribute(this.name);
        pclXlWriter.writeAttributeByte((byte) 139);
        pclXlWriter.writeRawByte((byte) 91);
        // length of the buffered content plus 16
        pclXlWriter.writeAttributeUint32(((int) this.content.getLength()) + 16);
        pclXlWriter.writeAttributeByte((byte) 140);
        pclXlWriter.writeRawByte((byte) 92);
        pclXlWriter.writeImage(this.content);
        pclXlWriter.writeRawByte((byte) 93);
    }

    /**
     * Callers fill the content through this writer before writeOnce copies it out.
     */
    final PclXlWriter getWriter() {
        return this.writer;
    }
}
