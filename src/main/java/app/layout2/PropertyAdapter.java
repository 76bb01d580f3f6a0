/*
 * Adapts an IndexedStore to DataStore, keeping the name in slot 4104 and the binary data in slot
 * 4102. getData passes the stored bytes through PayloadHeaderCodec.unwrap, while isLoaded tests
 * the raw slot, so it reflects what setData last stored.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.PayloadHeaderCodec;
import app.core.Preconditions;

final class PropertyAdapter implements DataStore {
	private IndexedStore props;

	PropertyAdapter(IndexedStore props) {
		this.props = props;
	}

	@Override
	public final String getName() {
		return (String) props.getRaw(4104);
	}

	@Override
	public final byte[] getData() {
		return PayloadHeaderCodec.unwrap((byte[]) props.getRaw(4102));
	}

	@Override
	public final void setData(byte[] binaryData) {
		// A null or empty array clears the slot, so isLoaded reports false afterwards.
		if (binaryData != null && binaryData.length != 0) {
			props.setAt(4102, binaryData);
		} else {
			props.clearAt(4102);
		}
	}

	@Override
	public final void setName(String title) {
		// A null title is checked here, before anything is written.
		Preconditions.requireNonNull(title, "value");
		props.setAt(4104, title);
	}

	@Override
	public final boolean isLoaded() {
		return ArrayOps.isNotEmpty((byte[]) props.getRaw(4102));
	}
}
