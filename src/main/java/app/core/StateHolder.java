/*
 * Holds one PathBuilder, created at construction, behind a getter.
 */
package app.core;

final class StateHolder {
    public StateHolder() {
        state = new PathBuilder();
    }

    /**
     * This null initializer runs before the constructor body, so the builder assigned there is
     * what remains.
     */
    private PathBuilder state = null;

    public final PathBuilder getState() {
        return state;
    }
}
