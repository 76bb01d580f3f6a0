package app.core;

/**
 * Where EMF+ records are written: the stream (whose position record writers read and move to
 * patch sizes), the field writer over it and the resolution the records are made for.
 */
final class RecordWriter {
    private final ByteSink2 stream;
    private final RecordOutput output;
    private final float dpiX;
    private final float dpiY;

    RecordWriter(ByteSink2 stream, float dpiX, float dpiY) {
        this.stream = stream;
        this.output = new RecordOutput(stream);
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }

    final ByteSink2 getStream() {
        return stream;
    }

    final RecordOutput getOutput() {
        return output;
    }

    final float getDpiX() {
        return dpiX;
    }

    final float getDpiY() {
        return dpiY;
    }
}
