package app.core;

public final class ReadOnlyStream extends City {
    @Override
    public final void write(byte[] buffer, int i, int i2, int i3) {
        throw new UnsupportedOperationException();
    }
}
