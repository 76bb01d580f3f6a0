package app.core;

/**
 * Combines StreamSource2 and ResultFactory, and adds no members of its own.
 */
public interface CompositeHandler2 extends StreamSource2, ResultFactory {
}
