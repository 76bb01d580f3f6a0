/*
 * Collects indirect objects into ObjectStreamWriter chunks. A chunk that already holds 500 objects
 * is written to the delegate before the next object starts a new chunk. build and reset act on the
 * current chunk.
 */
package app.core;

final class BatchingContentSink implements PageWriter
{
    private PdfDocument context;
    private PageWriter delegate;
    private ObjectStreamWriter chunkWriter;

    public BatchingContentSink(PdfDocument context, PageWriter delegate)
    {
        this.context = context;
        this.delegate = delegate;
        this.chunkWriter = new ObjectStreamWriter(context);
    }

    @Override
    public final void emit(ContentEvent key)
    {
    }

    @Override
    public final PdfWriter build()
    {
        return this.chunkWriter.build();
    }

    /**
     * Writes the current chunk through the delegate and clears the field; configure then installs
     * a fresh writer.
     */
    public final void flushChunk()
    {
        this.chunkWriter.writeObject(this.delegate);
        this.chunkWriter = null;
    }

    @Override
    public final void configure(PdfIndirectObject obj)
    {
        // The count is checked before adding, so a chunk is flushed at 500 objects and a chunk
        // never exceeds that size.
        if (this.chunkWriter.getObjectCount() >= 500)
        {
            this.flushChunk();
            this.chunkWriter = new ObjectStreamWriter(this.context);
        }

        this.chunkWriter.configure(obj);
    }

    @Override
    public final void reset()
    {
        this.chunkWriter.reset();
    }
}
