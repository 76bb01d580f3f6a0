package app.layout2;

/**
 * The base of a dispatcher that hands events (E) to a user callback (L) while a document is read
 * or written: the document, the callback (null when none is set) and the feature bits the events
 * belong to. Subclasses add their own conditions to isEnabled and raise the events.
 */
abstract class ListenerBase<L, E> {
    protected final DocumentNode2 document;
    protected final L listener;
    private final int featureFlags;

    protected ListenerBase(DocumentNode2 document, L listener, int featureFlags) {
        this.document = document;
        this.listener = listener;
        this.featureFlags = featureFlags;
    }

    /**
     * Whether events of this dispatcher are raised at all: some feature bit is given.
     */
    protected boolean isEnabled() {
        return FlagUtil.isSet(this.featureFlags);
    }

    /**
     * Whether a callback is set to receive the events.
     */
    final boolean hasListener() {
        return this.listener != null;
    }
}
