/*
 * Bundles a document node, an index mapper, a target store, an optional options map and an event
 * listener. Its log methods forward messages to the listener through DiagnosticLog, always passing
 * the code 10.
 */
package app.layout2;

import app.core.ObjectIntMap;

import java.util.HashMap;

final class ErrorReporter {
    HashMap<Integer, Integer> cache = new HashMap<>();
    DocumentNode2 context;
    IndexMapper source;
    IndexedStore4 target;
    private EventHandler listener;
    /**
     * Set only by the five-argument constructor; the four-argument one leaves it null.
     */
    ObjectIntMap options;

    ErrorReporter(DocumentNode2 documentNode2, IndexMapper source, IndexedStore4 target, EventHandler eventHandler) {
        this.context = documentNode2;
        this.source = source;
        this.target = target;
        this.listener = eventHandler;
    }

    final void logInfo(String str) {
        DiagnosticLog.logInfo(this.listener, 10, str);
    }

    final void logWarning(String str) {
        DiagnosticLog.logError(this.listener, 10, str);
    }

    ErrorReporter(DocumentNode2 documentNode2, IndexMapper source, IndexedStore4 target, ObjectIntMap objectIntMap, EventHandler eventHandler) {
        this.context = documentNode2;
        this.source = source;
        this.target = target;
        this.options = objectIntMap;
        this.listener = eventHandler;
    }
}
