package app.core;

/**
 * A unit of work a {@link BaseStage} submits: it carries the source the stage works on. The source
 * stays null until setSource is called.
 */
final class Context4 {
    private Object source;

    public final Object getSource() {
        return source;
    }

    public final void setSource(Object source) {
        this.source = source;
    }
}
