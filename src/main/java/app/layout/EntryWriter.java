package app.layout;

import app.text.codec.StreamUtils;
import app.text.codec.ByteEncoder;
import java.util.ArrayList;
import java.util.Iterator;

class EntryWriter {

    private static void writeEntry(ByteBuffer2 output, app.core.BlockContainer container,
            String name, ArrayList entries, ArrayFormula encryption) {
        EntryRecord e = new EntryRecord();
        ListUtil.add(entries, e);
        e.name = name;
        e.index = entries.size();
        e.offset = (int) output.getPosition();
        Object entry = container.getRoot().getEntry(name);
        ByteStream input = null;
        if (entry instanceof app.core.StorageDirectory) {
            app.core.StorageDirectory storage = (app.core.StorageDirectory) entry;
            ByteBuffer2 buffer = new ByteBuffer2();
            app.core.BlockContainer nested = new app.core.BlockContainer(storage);
            app.core.Buffer2 raw = new app.core.Buffer2(); nested.writeTo(raw); byte[] rawBytes = raw.toByteArray(); buffer.write(rawBytes, 0, rawBytes.length);
            buffer.seek(0, 0);
            e.isStream = false;
            input = buffer;
        } else {
            input = new ByteBuffer2(((app.core.Buffer2) entry).toByteArray());
            e.isStream = true;
        }
        byte[] data = StreamUtils.readBytes(input, false);
        encryption.transform(data, e.index);
        e.length = data.length;
        output.write(data, 0, data.length);
    }

    static void readEntries(ByteStream input, app.core.BlockContainer container, ArrayFormula encryption) {
        // header: directory offset and directory length
        byte[] data = new byte[8];
        input.read(data, 0, data.length);
        encryption.transform(data, 0);
        int offset = ByteEncoder.readInt(data, 0);
        int length = ByteEncoder.readInt(data, 4);
        if (offset < 0 || length < 4)
            throw new IllegalArgumentException("Invalid entry directory");
        data = new byte[length];
        input.seek(offset, 0);
        input.read(data, 0, data.length);
        encryption.transform(data, 0);
        int index = ByteEncoder.readInt(data, 0);
        int n = index;
        if (n < 0 || n > (data.length - 4) / 18)
            throw new IllegalArgumentException("Invalid entry count");
        EntryRecord[] array = new EntryRecord[n];
        int count = -1;
        index = 4;
        for (int i = 0; i < n; i++) {
            EntryRecord e = new EntryRecord();
            array[i] = e;
            if (data.length - index < 18)
                throw new IllegalArgumentException("Invalid entry directory");
            e.offset = ByteEncoder.readInt(data, index);
            e.length = ByteEncoder.readInt(data, index + 4);
            if (e.offset < 0 || e.length < 0)
                throw new IllegalArgumentException("Invalid entry");
            e.index = ByteEncoder.readShort(data, index + 8);
            count = data[(index + 10)] & 0xFF;
            if (data.length - index < count * 2 + 18)
                throw new IllegalArgumentException("Invalid entry name");
            e.isStream = ((data[(index + 11)] & 0xFF & 1) != 0);
            // 4 reserved bytes precede the UTF-16 name, 2 follow it
            e.name = TextDecoder.unicode().decode(data, index + 16, count
                    * 2);
            index += count * 2 + 16 + 2;
        }
        for (int i = 0; i < n; i++) {
            EntryRecord e = array[i];
            input.seek(e.offset, 0);
            data = new byte[e.length];
            input.read(data, 0, data.length);
            encryption.transform(data, e.index);
            if (e.isStream) {
                container.getRoot().putStream(e.name,
                        new app.core.Buffer2(data));
            } else {
                app.core.BlockContainer nested = null;
                try {
                    nested = new app.core.BlockContainer(data);
                } catch (Exception ignored) {
                    ;
                }
                if (nested != null)
                    container.getRoot().putStorage(
                            e.name, nested.getRoot());
                else
                    container.getRoot().putStream(
                            e.name, new app.core.Buffer2(data));
            }
        }
    }

    static void writeSummary(app.core.BlockContainer container, ArrayFormula encryption) {
        ByteBuffer2 output = new ByteBuffer2();
        byte[] data = new byte[8];
        output.write(data, 0, data.length);
        ArrayList entries = new ArrayList();
        Iterator it = container.getRoot().getEntryNames().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (!"XML".equals(key)) {
                if ((key.length() != 11)
                        || ((!key.startsWith("MBD"))
                                && (!key.startsWith("LNK"))))
                    continue;
            }
            writeEntry(output, container, key, entries, encryption);
        }
        if (entries.size() == 0)
            return;
        writeEntry(output, container, "\u0005SummaryInformation", entries,
                encryption);
        int dirOffset = (int) output.getPosition();
        ByteBuffer2 dir = new ByteBuffer2();
        data = ByteEncoder.toBytes(entries.size());
        dir.write(data, 0, 4);
        Iterator entryIt = entries.iterator();
        while (entryIt.hasNext()) {
            EntryRecord e = (EntryRecord) entryIt.next();
            container.getRoot().removeEntry(e.name);
            data = ByteEncoder.toBytes(e.offset);
            dir.write(data, 0, 4);
            data = ByteEncoder.toBytes(e.length);
            dir.write(data, 0, 4);
            data = ByteEncoder.toBytes(e.index);
            dir.write(data, 0, 2);
            dir.writeByte((byte) e.name.length());
            dir.writeByte((byte) (e.isStream ? 1 : 0));
            data = new byte[4];
            dir.write(data, 0, data.length);
            data = TextDecoder.unicode().encode(e.name);
            dir.write(data, 0, e.name.length() * 2);
            data = new byte[2];
            dir.write(data, 0, data.length);
        }
        int length = (int) dir.getLength();
        data = dir.toByteArray();
        encryption.transform(data, 0);
        output.write(data, 0, data.length);
        byte[] header = new byte[8];
        System.arraycopy(ByteEncoder.toBytes(dirOffset), 0, header, 0, 4);
        System.arraycopy(ByteEncoder.toBytes(length), 0, header, 4, 4);
        encryption.transform(header, 0);
        output.seek(0, 0);
        output.write(header, 0, header.length);
        output.seek(0, 0);
        container.getRoot().putStream("encryption", new app.core.Buffer2(output.toByteArray()));
    }
}
