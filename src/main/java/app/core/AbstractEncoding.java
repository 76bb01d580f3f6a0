package app.core;

/**
 * Base of the parameter sets that name the algorithm they belong to.
 */
public abstract class AbstractEncoding {
    private final ElementKey source;

    AbstractEncoding(ElementKey source) {
        this.source = source;
    }

    /** The algorithm these parameters are for. */
    public final ElementKey getSource() {
        return source;
    }
}
