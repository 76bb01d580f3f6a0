/*
 * Wraps another BIFF record inside a type-2129 record: each send method fills a specific record,
 * and writePacket copies its type, length and payload into this record's data buffer. Only
 * sendIfNeeded writes the result to an output sink; the other send and setup methods leave the
 * filled buffer for the caller to write. Each call replaces data, so the buffer holds only the
 * most recent packet.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class PacketWriter2 extends BiffRecord {
    PacketWriter2() {
        setType(2129);
    }

    // Layout: two marker bytes, then the wrapped record's type and length at 4 and 6, then its payload at 8.
    private void writePacket(BiffRecord record) {
        // Payloads under 4 bytes still get a 12-byte body; a 2-byte record fills offsets 8 and 9
        // and leaves 10 and 11 zero. Longer records get their length plus the 8 header bytes, cast
        // to short.
        if (record.getLength() < 4) {
            setLength(12);
        } else {
            setLength((short) (record.getLength() + 8));
        }
        data = new byte[getLength()];
        data[0] = 81;
        data[1] = 8;
        System.arraycopy(ByteEncoder.toBytes(record.getType()), 0, data, 4, 2);
        System.arraycopy(ByteEncoder.toBytes(record.getLength()), 0, data, 6, 2);
        System.arraycopy(record.getData(), 0, data, 8, record.getLength());
    }

    /**
     * Fills a fixed 12-byte body in the same layout as writePacket, with no wrapped payload;
     * setupAlternate differs only in byte 4.
     */
    void setupHandshake() {
        setLength(12);
        data = new byte[]{81, 8, 0, 0, 51, 16, 0, 0, 0, 0, 0, 0};
    }

    void sendItem(ActorHandle actor, WorkbookPalette colors) {
        LineBorderEncoder encoder = new LineBorderEncoder(colors);
        encoder.setState(actor);
        writePacket(encoder);
    }

    /**
     * Does nothing for a null or inactive actor, or when the actor's node has mode 1; otherwise
     * wraps a NodeRecord and writes this record to out.
     */
    void sendIfNeeded(ActorHandle actor, WorkbookPalette colors, OutputSink out) {
        if (actor == null) {
            return;
        }
        if (actor.isActive() && actor.getNode().getMode() != 1) {
            NodeRecord record = new NodeRecord();
            record.setNode(actor.getNode());
            writePacket(record);
            write(out);
        }
    }

    void sendRequest(Row row, ColumnLayout columns) {
        SheetRecordEncoder encoder = new SheetRecordEncoder();
        encoder.writeHeader(row, columns);
        writePacket(encoder);
    }

    void sendCount(ColumnLayout columns, int count) {
        ColumnRecord record = new ColumnRecord(false);
        record.setColumnInfo(columns, count);
        writePacket(record);
    }

    void sendTarget(TextRun target) {
        RawStreamDecoder decoder = new RawStreamDecoder();
        decoder.setRunData(target, false);
        writePacket(decoder);
    }

    void sendQuery(ChartElement2 element, WorkbookPalette colors) {
        ChartRecord record = new ChartRecord(colors);
        record.setElement(element, false);
        writePacket(record);
    }

    void sendSignal(ChartFontBasis features) {
        FrameHeader header = new FrameHeader();
        header.encode(features);
        writePacket(header);
    }

    void sendText(String text) {
        writePacket(new TextRecord(text));
    }

    void sendToggle(boolean enabled, FontDescriptor font) {
        TableStyles styles;
        if (enabled) {
            styles = new TableStyles((byte) 3);
        } else {
            styles = new TableStyles((byte) 2);
        }
        styles.apply(font);
        writePacket(styles);
    }

    /**
     * A non-null run's index overrides the index argument; -1 means nothing to send, in which case
     * false is returned and the buffer is left as it was.
     */
    boolean sendOptional(TextRun run, int index) {
        if (run == null && index == -1) {
            return false;
        }
        if (run != null) {
            index = run.getIndex();
        }
        if (index != -1) {
            writePacket(new ShortRecord(index));
            return true;
        }
        return false;
    }

    void sendDefault() {
        HeaderRecord record = new HeaderRecord();
        record.init((byte) 12, 0, 0);
        writePacket(record);
    }

    void sendRaw(byte[] bytes) {
        RawRecord record = new RawRecord();
        record.setData(bytes, false);
        writePacket(record);
    }

    void setupAlternate() {
        setLength(12);
        data = new byte[]{81, 8, 0, 0, 52, 16, 0, 0, 0, 0, 0, 0};
    }
}
