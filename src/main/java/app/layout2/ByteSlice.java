/*
 * Describes a region of a source byte array by an offset and size, plus a start and a length
 * exposed through getters. writeTo copies the region into a new array and inserts it into a
 * ByteList at the given position.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.ByteList;

final class ByteSlice {
    private int start;
    private int length;
    private int offset;
    private int size;

    ByteSlice(int n, int n2, int n3, int n4) {
        this.start = n;
        this.length = n2;
        this.offset = n3;
        this.size = n4;
    }

    private byte[] copyBytes(byte[] arrby, int n) {
        byte[] arrby2 = new byte[this.size];
        // Reads size bytes from base plus offset. With offset 4, size 3 and base 10, it takes
        // bytes 14 to 16.
        ArrayUtils.arrayCopyConverting(arrby, n + this.offset, arrby2, 0, this.size);
        return arrby2;
    }

    final void writeTo(ByteList byteList, byte[] arrby, int n, int n2) {
        byteList.insert(n, this.copyBytes(arrby, n2));
    }

    final int getStart() {
        return this.start;
    }

    final int getLength() {
        return this.length;
    }
}
