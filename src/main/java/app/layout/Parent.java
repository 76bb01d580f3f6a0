package app.layout;

/**
 * Receives the indexes a walk produces, one at a time; accept returns false to stop the walk, and
 * a receiver that is not enabled takes none.
 */
interface Parent {

    boolean isEnabled();

    boolean accept(int index);
}
