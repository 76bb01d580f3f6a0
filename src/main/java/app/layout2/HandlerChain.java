/*
 * Keeps an ordered list of CallbackHandler instances, created on the first add and set back to
 * null once the last one is removed, so isEmpty tests for null. notifyHandlers and fireEvent pass
 * the same call to every handler, while process runs them as a chain in which each result can hand
 * a field on to the next handler.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class HandlerChain {
    private ArrayList<CallbackHandler> handlers;

    final boolean isEmpty() {
        return handlers == null;
    }

    final void notifyHandlers(int value) {
        if (isEmpty()) {
            return;
        }

        for (CallbackHandler handler : handlers) {
            handler.setMode(value);
        }
    }

    // returns the first result with mode 1 or 2, otherwise the last one
    final ConvertOptions process(FieldBase field, boolean removeNext) {
        if (isEmpty()) {
            return null;
        }

        ConvertOptions result = null;

        for (CallbackHandler handler : handlers) {
            result = handler.resolve(field, removeNext);

            // Mode 0 passes the result's source on as the field for the next handler; any mode
            // other than 0, 1 or 2 throws.
            switch (result.getMode()) {
                case 0:
                    // continue with the field from this result
                    field = result.getSource();
                    break;
                case 1:
                case 2:
                    return result;
                default:
                    throw new IllegalStateException();
            }
        }

        return result;
    }

    final void removeHandler(CallbackHandler handler) {
        if (isEmpty()) {
            return;
        }
        // Dropping the list when it empties keeps isEmpty true, so the other methods can return
        // early.
        handlers.remove(handler);
        if (handlers.size() == 0) {
            handlers = null;
        }
    }

    final void addHandler(CallbackHandler handler) {
        if (isEmpty()) {
            handlers = new ArrayList<>();
        }
        Lists.addAndGetIndex(handlers, handler);
    }

    final void fireEvent(LayoutBox6 view, int eventId) {
        if (isEmpty()) {
            return;
        }

        for (CallbackHandler handler : handlers) {
            handler.handle(view, eventId);
        }
    }
}
