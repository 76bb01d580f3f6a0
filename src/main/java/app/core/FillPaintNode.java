/*
 * Reads a FieldNode from the holder's reader and stores it as the held object.
 */
package app.core;

final class FillPaintNode extends ObjectHolder {
	@Override
	protected final void init() {
		final FieldNode createFromInput = new FieldNode();
		createFromInput.read(super.getReader());
		this.setObject(createFromInput);
	}
}
