/*
 * On init, reads one ARGB colour from the context and stores it for getInfo, which returns null
 * until then.
 */
package app.core;

final class InfoHolder extends AbstractLoader {
    private Color2 info;

    @Override
    protected final void init() {
        this.info = this.getContext().readColorArgb();
    }

    public final Color2 getInfo() {
        return this.info;
    }
}
