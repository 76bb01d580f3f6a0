package app.core;

public final class ReadOnlyStream extends City {
    @Override
    public final void write(byte[] buffer, int offset, int count, int position) {
        throw new UnsupportedOperationException();
    }
}
