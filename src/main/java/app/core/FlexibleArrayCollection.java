package app.core;

/**
 * Typed ObjectList of EdgeArray with only the default constructor.
 */
final class FlexibleArrayCollection
    extends ObjectList<EdgeArray> {
}
