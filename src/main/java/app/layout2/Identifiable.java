/*
 * Abstract base exposing an integer identifier through getId.
 */
package app.layout2;

abstract class Identifiable {
	public abstract int getId();
}
