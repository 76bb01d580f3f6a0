package app.layout2;

import app.core.Buffer2;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;
import java.util.ArrayList;

/**
 * A Forms 2.0 frame (Forms.Frame.1, control type 13): a control that holds other controls. Its
 * storage has the frame record in stream "f", the type of each child control in stream "o"
 * (a count, then one int per child) and each child's own storage "i0", "i1" and so on. The
 * Forms 2.0 form (FormControlObject) is a container of the same kind.
 */
class ActiveXControlRecord extends ChartObject {
    private final ArrayList<ChartObject> controls = new ArrayList<ChartObject>();
    private RawSize pageSize;

    ActiveXControlRecord(String name) {
        super(name);
    }

    /** The child controls, in tab order. */
    final ArrayList<ChartObject> getControls() {
        return this.controls;
    }

    /** The displayed size of the control. */
    final void setSize(RawSize size) {
        setFont(size);
    }

    /** The logical size of the area the child controls are laid out on. */
    final void setPageSize(RawSize size) {
        this.pageSize = size;
    }

    final RawSize getPageSize() {
        return this.pageSize;
    }

    @Override
    int getKind() {
        return 13;
    }

    @Override
    protected String getClassId() {
        return "c62a69f0-16dc-11ce-9e98-00aa00574a4f";
    }

    @Override
    public int getControlType() {
        return 13;
    }

    /**
     * The frame record: version 512, the presence mask, then the colours (31000, 31005) and the
     * special effect (31265) that are set.
     */
    @Override
    int writeData(PrimitiveWriter writer) {
        int start = (int) writer.getStream().getPosition();
        writer.writeLittleEndianShort((short) 512);
        writer.computeChecksum(2, 1);
        writer.computeChecksum(4, 1);
        BinaryRecordWriter records = new BinaryRecordWriter(writer, this.properties);
        int flags = records.writeProperty(31000, 4) ? 1 : 0;
        flags |= records.writeProperty(31005, 4) ? 2 : 0;
        flags |= records.writeProperty(31265, 4) ? 4 : 0;
        records.writeRecord(start, flags);
        return (int) (writer.getStream().getPosition() - start);
    }

    @Override
    void readBody(DataReader reader) {
        reader.readUnsignedShort();
        reader.readUnsignedShort();
        int flags = (int) (reader.readUnsignedInt() & 0xFFFFFFFFL);
        ControlPropertyReader records = new ControlPropertyReader(reader, this.properties);
        records.flags = flags;
        records.dispatchIntValue(1, 4, 31000);
        records.dispatchIntValue(2, 4, 31005);
        records.dispatchIntValue(4, 4, 31265);
    }

    /** Writes the frame record and the child controls into storage. */
    final void writeBody(StorageDirectory storage) {
        Buffer2 frame = new Buffer2();
        writeData(new PrimitiveWriter(frame));
        storage.putStream("f", frame);

        Buffer2 types = new Buffer2();
        PrimitiveWriter typeWriter = new PrimitiveWriter(types);
        typeWriter.writeLittleEndianInt(this.controls.size());
        for (int i = 0; i < this.controls.size(); i++) {
            ChartObject control = this.controls.get(i);
            typeWriter.writeLittleEndianInt(control.getControlType());
            StorageDirectory child = new StorageDirectory();
            control.writeContents(child);
            storage.putStorage("i" + i, child);
        }
        storage.putStream("o", types);
    }

    /** Reads what writeBody wrote; the child controls replace the current ones. */
    final void readBody(StorageDirectory storage) {
        Buffer2 frame = storage.openStream("f");
        if (frame != null) {
            readBody(new DataReader(frame));
        }
        this.controls.clear();
        Buffer2 types = storage.openStream("o");
        if (types == null) {
            return;
        }
        DataReader typeReader = new DataReader(types);
        int count = typeReader.readLittleEndianInt();
        for (int i = 0; i < count; i++) {
            ChartObject control = ChartObject.createControl(typeReader.readLittleEndianInt(), "");
            StorageDirectory child = storage.getStorageOrNull("i" + i);
            if (child != null) {
                control.readContents(child);
            }
            this.controls.add(control);
        }
    }

    @Override
    void writeContents(StorageDirectory storage) {
        writeBody(storage);
    }

    @Override
    void readContents(StorageDirectory storage) {
        readBody(storage);
    }
}
