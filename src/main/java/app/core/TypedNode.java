/*
 * Marker interface: a StyleProvider typed by another StyleProvider, adding no members.
 */
package app.core;

public interface TypedNode<T extends StyleProvider> extends StyleProvider {
}
