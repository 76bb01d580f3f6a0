/*
 * Writes a Document's extra records as a tagged byte stream. Each part is emitted only when it has
 * content, and each is marked by its own tag byte. The table name and section steps fill the
 * string table and name list that the later string table and name steps emit, so the call order in
 * write must be kept.
 */
package app.layout2;

import app.core.Lists;
import app.core.PrimitiveWriter;
import java.util.ArrayList;

final class DocumentWriter {
    private Document source;

    private PrimitiveWriter writer;

    private StringBlockTable stringTable = new StringBlockTable();

    private ArrayList<String> names = new ArrayList<>();

    private void writeBlob() {
        BlobPacker deblocker = new BlobPacker();
        // The packer is given the current stream position; a null result means there is no blob to
        // write.
        byte[] blob = deblocker.pack(source.getExtraBytes(), (int) writer.getStream().getPosition());

        if (blob == null) {
            return;
        }

        writer.writeBytes(blob);
    }

    private void writeNames() {
        int numTableNames = names.size();
        if (numTableNames == 0) {
            return;
        }

        // Each name is written as a 16-bit running index followed by its string, limited to 255.
        writer.writeByte((byte) 17);
        writer.writeShort((short) numTableNames);
        int idx = 0;
        for (String name : names) {
            writer.writeShort((short) idx);
            StringWriter.writeString(name, 255, writer, true, true);

            idx++;
        }
    }

    private void writeStringTable() {
        if (stringTable.count() == 0) {
            return;
        }

        writer.writeByte((byte) 16);
        stringTable.writeBlocks(writer);
    }

    private void writeTableNames() {
        if (source.getKeyStore() == null) {
            return;
        }

        ArrayList<String> tableNames = source.getKeyStore().getTableNames();
        if (tableNames == null
                || tableNames.size() == 0) {
            return;
        }

        writer.writeByte((byte) 1);
        writer.writeLittleEndianInt(tableNames.size());
        for (String name : tableNames) {
            PageHeader key = new PageHeader();
            // The key records where the upper-cased name lands in names and where the
            // original-case text lands in the string table; both positions are taken before the
            // add.
            key.startIndex = names.size();
            Lists.addAndGetIndex(names, name.toUpperCase());
            key.endIndex = stringTable.count();
            stringTable.addString(name);

            key.write(writer);
        }
    }

    private void writeSections() {
        if (!source.hasAnnotations()) {
            return;
        }

        writer.writeByte((byte) 2);
        writer.writeLittleEndianInt(source.getAnnotations().size());
        for (RawData data : source.getAnnotations()) {
            RecordHeader2 header = new RecordHeader2();
            header.compressed = data.type == 0;
            // Type 0 marks a compressed record with no payload. Any other type stores its data in
            // the string table and records that entry's index.
            if (!header.compressed) {
                header.flags = data.type;
                header.type = stringTable.count();
                stringTable.addBlock(data.data);
            }

            header.write(writer);
        }
    }

    private void writeChunks() {
        if (!source.hasPendingItems()) {
            return;
        }

        writer.writeByte((byte) 4);
        writer.writeLittleEndianInt(source.getPendingItems().size());
        for (KeyMapData entry : source.getPendingItems()) {
            KeyMapEntry key = new KeyMapEntry(entry, names);
            key.write(writer);
        }
    }

    final int write(final Document source, final PrimitiveWriter writer) {
        // Returns 0 without writing anything when the document has neither encryption nor pending
        // data. Otherwise it returns the number of bytes written from the starting position,
        // including the 0xFF start byte and the closing byte 64.
        if (!(source.hasEncryption() || source.hasAnyPending())) {
            return 0;
        }

        this.source = source;
        this.writer = writer;
        int written = (int) writer.getStream().getPosition();
        writer.writeByte((byte) -1);
        writeChunks();
        writeSections();
        writeTableNames();
        writeStringTable();
        writeNames();
        writeBlob();
        writer.writeByte((byte) 64);

        return (int) writer.getStream().getPosition() - written;
    }

}
