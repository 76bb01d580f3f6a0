package app.core;

/**
 * header stays null until readValue has run.
 */
final class HeaderHolder extends ValueNode {
    private Color2 header;

    @Override protected final void readValue() {
        this.header = getReader().readColor();
    }

    public final Color2 getHeader() {
        return this.header;
    }
}
