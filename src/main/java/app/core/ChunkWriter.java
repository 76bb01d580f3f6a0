/*
 * Adapts a BaseXmlWriter sink to the java.io.Writer interface, and wrap returns the private Direct
 * subclass, which passes strings and char ranges straight to the sink's writeRange and writeChars.
 * Single characters and whole arrays go through the abstract array write. close and flush call
 * into the sink rather than releasing anything.
 */
package app.core;

import java.io.IOException;
import java.io.Writer;

public abstract class ChunkWriter extends Writer {

    private static final class Direct extends ChunkWriter {

        protected Direct(BaseXmlWriter ds) {
            super(ds);
        }

        @Override
        public final void write(String str) {
            sink.writeRange(str, 0, str.length());
        }

        @Override
        public final void write(String str, int i, int len) {
            sink.writeRange(str, i, len);
        }

        @Override
        public final void write(final char[] buf, final int offset, int len)
                throws IOException {
            sink.writeChars(buf, offset, len);
        }
    }

    protected final BaseXmlWriter sink;

    private char[] buffer = null;

    protected ChunkWriter(BaseXmlWriter ds) {
        this.sink = ds;
    }

    public final void close() throws IOException {
        // Closing does not close the sink: it only passes false to sink.writeBoolean.
        sink.writeBoolean(false);
    }

    public final void flush() {
        sink.flushPending();
    }

    /**
     * The one-element buffer is created on the first call and reused on each later call. The cast
     * keeps only the low 16 bits of the int.
     */
    public final void write(int c) throws IOException {
        if (null == buffer) {
            buffer = new char[1];
        }

        char[] buf = buffer;
        buf[0] = (char) c;
        this.write(buf, 0, 1);
    }

    @Override
    public final void write(char[] cs) throws IOException {
        write(cs, 0, cs.length);
    }

    public abstract void write(char[] cbuf, int off, int len)
            throws IOException;

    public static ChunkWriter wrap(BaseXmlWriter ds) {
        return new Direct(ds);
    }
}
