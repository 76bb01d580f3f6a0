package app.core;

/**
 * Typed ObjectList of FlexibleArray with only the default constructor.
 */
final class FlexibleArrayCollection
    extends ObjectList<FlexibleArray> {
}
