/*
 * An empty marker interface that declares no methods.
 */
package app.core;

public abstract interface RenderMarker {

}
