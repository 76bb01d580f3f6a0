package app.layout;

/**
 * An object that holds on to resources, such as images, caches or native state, until it is
 * disposed. Implementations that hold nothing keep the default, which has nothing to release.
 */
public interface ImageAccess {

    /**
     * Lets go of what the object holds; it is not used afterwards.
     */
    default void dispose() {
    }
}
