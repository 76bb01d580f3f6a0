package app.layout;

/**
 * Empty marker class without members.
 */
class EmptyMarker {
    /**
     * The class holds no state, so the constructor does nothing.
     */
    EmptyMarker() {
    }
}
