package app.core;

/**
 * header stays null until read has run.
 */
final class HeaderHolder extends ValueNode {
    private Color2 header;

    @Override protected final void read() {
        this.header = getReader().readColorArgb();
    }

    public final Color2 getHeader() {
        return this.header;
    }
}
