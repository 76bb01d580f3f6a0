/*
 * Keeps ints as unsigned 32-bit values inside a long list, fills them from a byte buffer four
 * bytes per value, and writes them back out as little-endian ints.
 */
package app.core;

class PackedIntList {
    private LongList2 bits;

    PackedIntList() {
        this.bits = new LongList2();

    }

    /**
     * Rewinds the buffer to position 0 and reads length / 4 values, so trailing bytes past a
     * multiple of four are ignored, e.g. a 10-byte buffer yields 2 ints.
     */
    PackedIntList(ByteSink2 buffer) {
        this.bits = new LongList2();

        buffer.setPosition(0L);
        this.readFrom(buffer, (int) buffer.getLength() / 4);

    }

    private void readFrom(ByteSink2 buffer, int size) {
        LongList2 list = this.bits;
        DataReader r = new DataReader(buffer, TextEncoding.utf16Le());
        int newSize = list.size() + size;

        // Grows the list once up front so the loop's adds don't reallocate repeatedly.
        if (list.capacity() < newSize) {
            list.setCapacity(newSize);
        }

        for (int j = 0; j < size; ++j) {
            long t = (long) r.readInt();
            // Masking stores negative ints by their unsigned value, e.g. -1 becomes 4294967295.
            list.add(4294967295L & t);
        }

    }

    final void add(int n) {
        this.bits.add(4294967295L & (long) n);

    }

    final int get(int index) {
        // The cast back to int undoes the masking, so a stored 4294967295 comes back as -1.
        return (int) this.bits.get((int) (4294967295L & (long) index));

    }

    final int size() {
        return this.bits.size();

    }

    final Buffer2 toList() {
        PrimitiveWriter r;

        Buffer2 ret = new Buffer2();
        r = new PrimitiveWriter(ret, TextEncoding.utf16Le());

        for (int j = 0; (j & 4294967295L) < this.bits.size(); ++j) {
            r.writeLittleEndianInt(this.get(j));
        }

        return ret;
    }

}
