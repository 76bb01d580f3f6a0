/*
 * Passes the name and the writer's current part to every listener, in list order.
 */
package app.layout2;

import java.util.ArrayList;

final class ListenerNotifier {
    static void fireChange(String name, ArrayList<ColorTransform> listeners, DocxWriter writer) {
        for (ColorTransform listener : listeners) {
            listener.apply(name, writer.getCurrentPart());
        }
    }
}
