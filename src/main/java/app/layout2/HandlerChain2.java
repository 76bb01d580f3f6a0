/*
 * Keeps an ordered list of ResultConverter handlers that is created on the first add and dropped
 * back to null when the last one is removed, so an empty chain holds no list at all. Lookups ask
 * each handler in insertion order and return the first non-null answer, either a converted value
 * or a created node. With no handlers, lookups return null and iteration yields an empty iterator.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class HandlerChain2 implements Iterable<ResultConverter> {
    /**
     * Null whenever no handler is registered; hasHandlers tests this reference rather than the
     * list size.
     */
    private ArrayList<ResultConverter> handlers;

    @Override
    public final Iterator<ResultConverter> iterator() {
        if (hasHandlers()) {
            return this.handlers.iterator();
        }
        return java.util.Collections.emptyIterator();
    }

    private boolean hasHandlers() {
        return this.handlers != null;
    }

    final Object lookupValue(FieldBase fieldBase) {
        if (hasHandlers()) {
            Iterator<ResultConverter> it = this.handlers.iterator();
            while (it.hasNext()) {
                Object convertValue = it.next().convertValue(fieldBase);
                if (convertValue != null) {
                    return convertValue;
                }
            }
        }
        return null;
    }

    final void removeHandler(ResultConverter handler) {
        if (hasHandlers()) {
            this.handlers.remove(handler);
            if (this.handlers.size() == 0) {
                // Resetting to null keeps the rule that a list, when present, is never empty.
                this.handlers = null;
            }
        }
    }

    final void addHandler(ResultConverter handler) {
        if (!hasHandlers()) {
            this.handlers = new ArrayList<>();
        }
        Lists.addAndGetIndex(this.handlers, handler);
    }

    final AbstractEncoding findHandler(FieldBase fieldBase) {
        if (!hasHandlers()) {
            return null;
        }
        Iterator<ResultConverter> it = this.handlers.iterator();
        while (it.hasNext()) {
            AbstractEncoding createNode = it.next().createNode(fieldBase);
            if (createNode != null) {
                return createNode;
            }
        }
        return null;
    }
}
