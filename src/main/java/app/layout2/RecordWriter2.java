/*
 * Writes fixed-layout records to a byte sink and fills in their offset slots later. writeRecord
 * writes the header and leaves zeroed 8-byte slots whose positions go into one list shared by all
 * records; writeOffset patches the first int of a slot, chosen by its index in that list.
 */
package app.layout2;

final class RecordWriter2 {
    private app.core.IntList buffer = new app.core.IntList();
    private app.core.ByteWriter sink;

    RecordWriter2(app.core.ByteWriter sink) { this.sink = sink; }

    /**
     * Always writes 32 bytes: at most 31 characters, anything outside printable ASCII replaced by
     * '?', the rest left zero; null writes all zeros.
     */
    private void writeFixedString(String text) {
        byte[] bytes = new byte[32];
        if (text != null) {
            int limit = Math.min(text.length(), 31);
            for (int i = 0; i < limit; i++) {
                char charAt = text.charAt(i);
                if (charAt < ' ' || charAt > '~') charAt = '?';
                bytes[i] = (byte) charAt;
            }
        }
        sink.writeBytes(bytes);
    }

    private void writeDate(app.core.CalendarDate date) {
        // Minutes since 1970-01-01 times 60 gives seconds; for example, 1970-01-02 is 1440 minutes
        // and is written as 86400.
        int seconds = (int) (app.core.CalendarDate.subtract(date, new app.core.CalendarDate(1970, 1, 1)).getTotalMinutes() * 60.0);
        sink.writeInt(seconds);
    }

    final void writeOffset(int index, int value) {
        // The position is restored so later writes continue at the end of the stream.
        long saved = sink.getStream().getPosition();
        sink.getStream().setPosition(buffer.get(index));
        sink.writeInt(value);
        sink.getStream().setPosition(saved);
    }

    final void writeRecord(String name, app.core.CalendarDate date, int count) {
        app.core.CalendarDate.areEqual(date, app.core.CalendarDate.MIN_VALUE);
        writeFixedString(name);
        sink.writeShort(0);
        sink.writeShort(0);
        writeDate(date);
        writeDate(date);
        writeDate(date);
        sink.writeInt(0);
        sink.writeInt(0);
        sink.writeInt(0);
        sink.writeLong(4778124914501567049L);
        sink.writeInt(0);
        sink.writeInt(0);
        sink.writeShort(count);
        // remember where each offset slot starts so it can be patched later
        for (int j = 0; j < count; j++) {
            buffer.add((int) sink.getStream().getPosition());
            sink.writeInt(0);
            sink.writeInt(0);
        }
        sink.writeShort(0);
    }
}
