package app.core;

/**
 * Combines StreamSource2 and Element, and adds no members of its own.
 */
public interface CompositeHandler2 extends StreamSource2, Element {
}
