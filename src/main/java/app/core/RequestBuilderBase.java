package app.core;

import java.util.ArrayList;

/**
 * Collects links in call order and joins them into a chain of responsibility: each link knows the
 * one after it, so a link that cannot serve a request hands it on.
 *
 * @param <T> the link type
 */
public abstract class RequestBuilderBase<T extends RequestBuilderBase.Base<T>> {
    /** The links, in the order they were added. */
    protected final ArrayList<T> readers = new ArrayList<T>();

    /**
     * Links the collected entries in order (each one's next is the one added after it, the last
     * one's is null) and returns the first; null when there are none.
     */
    protected final T buildChain() {
        T first = null;
        T previous = null;
        for (T link : this.readers) {
            if (previous == null) {
                first = link;
            } else {
                previous.next = link;
            }
            previous = link;
        }
        if (previous != null) {
            previous.next = null;
        }
        return first;
    }

    /**
     * One link of a chain: the link after it, and the error the link before it failed with (null
     * when it did not throw).
     */
    public abstract static class Base<T extends Base<T>> {
        protected T next;
        protected Throwable lastError;
    }
}
