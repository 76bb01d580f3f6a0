package app.layout2;

/**
 * Base for objects that carry a {@link FrameSource} and expose two string
 * values.
 */
abstract class NamedHolder {
    /**
     * Set once by the constructor; this class offers no way to replace it.
     */
    private FrameSource host;

    protected NamedHolder(FrameSource host) {
        this.host = host;
    }

    abstract String getKey();

    abstract String getValue();

    final FrameSource getHost() {
        return this.host;
    }
}
