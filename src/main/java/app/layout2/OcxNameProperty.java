package app.layout2;

import app.core.Buffer2;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;
import app.core.StreamUtil;

/**
 * The "\u0003OCXNAME" stream of an embedded OLE object: the ProgID of the object (or control) as
 * UTF-16LE characters ending with a 0 character.
 */
final class OcxNameProperty extends PartWriter {
	private final String ocxName;

	OcxNameProperty(String ocxName) {
		this.ocxName = ocxName == null ? "" : ocxName;
	}

	/**
	 * Null when the storage has no such stream or it is empty. The name ends at the first 0
	 * character or at the end of the stream.
	 */
	static OcxNameProperty read(StorageDirectory storage) {
		if (!storage.hasStream("\u0003OCXNAME")) {
			return null;
		}
		Buffer2 part = storage.getStreamOrNull("\u0003OCXNAME");
		if (part.getLength() == 0) {
			return null;
		}
		DataReader reader = new DataReader(part);
		StringBuilder name = new StringBuilder();
		while (StreamUtil.hasRemaining(reader, 2)) {
			char c = (char) (reader.readShort() & 0xffff);
			if (c == 0) {
				break;
			}
			name.append(c);
		}
		return new OcxNameProperty(name.toString());
	}

	final String getOcxName() {
		return ocxName;
	}

	@Override
	final protected String partName() {
		return "\u0003OCXNAME";
	}

	@Override
	final protected void writeBody(PrimitiveWriter w) {
		for (int i = 0; i < ocxName.length(); i++) {
			w.writeShort((short) ocxName.charAt(i));
		}
		w.writeShort((short) 0);
	}
}
