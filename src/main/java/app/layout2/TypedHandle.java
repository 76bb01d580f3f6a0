/*
 * Exposes a Class object through getType and a reset operation.
 */
package app.layout2;

interface TypedHandle {
	Class getType();

	void reset();
}
