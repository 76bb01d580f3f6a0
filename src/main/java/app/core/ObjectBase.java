/*
 * Empty abstract base class whose only constructor is protected.
 */
package app.core;

public abstract class ObjectBase {
	protected ObjectBase() {
	}
}
