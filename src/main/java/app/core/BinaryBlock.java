/*
 * Fills its held object during init with a bitmap read from the loader context by RecordParser.
 */
package app.core;

final class BinaryBlock extends ObjectHolder {

	@Override
    protected void init() {
		setObject(RecordParser.readBitmap(getContext()));
	}
}
