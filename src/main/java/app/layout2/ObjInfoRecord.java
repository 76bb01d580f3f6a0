package app.layout2;

import app.core.Buffer2;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;
import app.core.StreamUtil;

final class ObjInfoRecord extends PartWriter {
	private int version = 0;
	private int flags;
	private int mode;

	private ObjInfoRecord() {
	}

	private ObjInfoRecord(DataReader reader) {
		flags = reader.readShort() & 0xffff;
		version = reader.readShort() & 0xffff;
		if (StreamUtil.hasRemaining(reader, 2)) {
			mode = reader.readShort() & 0xffff & 0xf;
		}
	}

	static ObjInfoRecord fromFlags(boolean locked, boolean default_) {
		ObjInfoRecord record = new ObjInfoRecord();
		record.flags = (locked ? 0x40 : 0) | (default_ ? 0x10 : 0);
		record.mode = 1;
		record.version = 3;
		return record;
	}

	static ObjInfoRecord read(StorageDirectory storage) {
		if (!storage.hasEntry("\u0003ObjInfo")) {
			return null;
		}
		Buffer2 part = storage.getStreamOrNull("\u0003ObjInfo");
		if (part.getLength() == 0) {
			return null;
		}
		DataReader reader = new DataReader(part);
		return new ObjInfoRecord(reader);
	}

	static ObjInfoRecord createDefault() {
		ObjInfoRecord record = new ObjInfoRecord();
		record.flags = 0x1200;
		record.mode = 4;
		record.version = 3;
		return record;
	}

	@Override
	final protected String partName() {
		return "\u0003ObjInfo";
	}

	@Override
	final protected void writeBody(PrimitiveWriter w) {
		w.writeShort((short) flags);
		w.writeShort((short) version);
		w.writeShort((short) mode);
	}

	final boolean isLocked() {
		return (flags & 0x40) != 0;
	}

	final int getFlags() {
		return flags;
	}

	final void setFlags(int value) {
		flags = value;
	}
}
