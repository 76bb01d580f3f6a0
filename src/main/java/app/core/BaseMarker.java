/*
 * Gives access to the KeyParameters context an implementer works with.
 */
package app.core;

public interface BaseMarker {
	KeyParameters getContext();
}
