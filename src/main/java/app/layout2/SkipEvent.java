package app.layout2;

/**
 * Tells the listeners of a page rendering that a floating object is passed over or ended: the
 * object (source) and the id of the source it belongs to.
 */
public class SkipEvent {
    final Object source;
    private final int id;

    SkipEvent(Object source, int id) {
        this.source = source;
        this.id = id;
    }

    /**
     * The object the event is about.
     */
    final Object getSource() {
        return this.source;
    }

    /**
     * The id of the source; events of one source share it.
     */
    final int getId() {
        return this.id;
    }
}
