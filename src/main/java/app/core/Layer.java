package app.core;

/**
 * A clip layer of a metafile device context: the outline it clips to, computed on first use,
 * and the listeners told when it changes.
 */
interface Layer {

    /** Whether the layer clips everything away (its outline has no segments). */
    boolean isEmpty();

    /** The outline the layer clips to, or null when it does not clip. */
    PathSegments getCurrentBounds();

    /** Registers a listener that is started when the layer changes. */
    void addListener(Lifecycle lifecycle);
}
