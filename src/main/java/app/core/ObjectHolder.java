/*
 * Stores one SizedSlot that subclasses assign and callers read; it starts out null.
 */
package app.core;

abstract class ObjectHolder extends AbstractLoader {
	private SizedSlot object;

	public final SizedSlot getObject() {
		return object;
	}

	protected final void setObject(SizedSlot s) {
		object = s;
	}
}
