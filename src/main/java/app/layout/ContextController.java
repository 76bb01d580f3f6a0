package app.layout;

import java.util.ArrayList;

/**
 * The controller of one document: it carries the dispatcher through which the model hands
 * requests (Datagram) to the handlers the host registered, for example when a copied sheet's
 * typed column is about to keep its index (ContourPoint).
 */
class ContextController {
    private final Dispatcher dispatcher = new Dispatcher();

    Dispatcher getDispatcher() {
        return this.dispatcher;
    }

    /** Answers a request by setting its tag, or leaves it alone. */
    interface Handler {
        void handle(Datagram request);
    }

    /**
     * Offers each request to the registered handlers in the order they were added, until one
     * answers (sets the request's tag). Without handlers a request stays unanswered (tag null),
     * which the callers read as "keep what you have".
     */
    static final class Dispatcher {
        private final ArrayList<Handler> handlers = new ArrayList<Handler>();

        void addHandler(Handler handler) {
            if (handler != null) {
                this.handlers.add(handler);
            }
        }

        void dispatch(Datagram request) {
            for (Handler handler : this.handlers) {
                handler.handle(request);
                if (request.getTag() != null) {
                    return;
                }
            }
        }
    }
}
