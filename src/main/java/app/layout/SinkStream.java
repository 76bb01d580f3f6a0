package app.layout;

import app.core.ByteSink2;

/**
 * A ByteStream over a stream of the compound file (app.core.ByteSink2, as StorageDirectory holds
 * them), so the record rewriters that work on ByteStream can decrypt a storage's streams in
 * place: reads, writes and positioning go straight to the wrapped stream.
 */
class SinkStream extends ByteStream {
    private final ByteSink2 sink;

    SinkStream(ByteSink2 sink) {
        this.sink = sink;
    }

    /** The stream over sink, or null when sink is null. */
    static SinkStream of(ByteSink2 sink) {
        return sink == null ? null : new SinkStream(sink);
    }

    ByteSink2 getSink() {
        return this.sink;
    }

    @Override
    public long getLength() {
        return this.sink.getLength();
    }

    @Override
    public long getPosition() {
        return this.sink.getPosition();
    }

    @Override
    public void setPosition(long value) {
        this.sink.setPosition(value);
    }

    @Override
    public long seek(long offset, int from) {
        return this.sink.seek(offset, from);
    }

    @Override
    public int read(byte[] data, int offset, int count) {
        return this.sink.read(data, offset, count);
    }

    @Override
    public void write(byte[] data, int offset, int count) {
        this.sink.write(data, offset, count);
    }

    @Override
    public void flush() {
        this.sink.flush();
    }

    @Override
    public void close() {
    }
}
