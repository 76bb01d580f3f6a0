/*
 * Builds a type 198 record whose header holds the item's height, index, load state, default and
 * current widths, entry count, a constant 1, kind and text length, followed by the producer text.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class TextRecord2 extends BiffRecord {
    TextRecord2(ArrayUtil2 itemRef) {
        setType(198);
        // 21 header bytes, then the text as 8-bit or 16-bit characters.
        setLength((short) (21 + (ByteWriter.isLatin1(itemRef.producer) ? itemRef.producer.length() : itemRef.producer.length() * 2)));
        data = new byte[getLength()];
        byte[] e = ByteEncoder.toBytes(itemRef.getHeight());
        // Only the first four bytes of the converted height are copied; later fields take two
        // bytes each.
        System.arraycopy(e, 0, data, 0, 4);
        // An index of 0 is written as 1.
        if (itemRef.currentIndex == 0) {
            byte[] e2 = ByteEncoder.toBytes(1);
            System.arraycopy(e2, 0, data, 4, 2);
        } else {
            byte[] e3 = ByteEncoder.toBytes(itemRef.currentIndex);
            System.arraycopy(e3, 0, data, 4, 2);
        }
        byte[] e4 = ByteEncoder.toBytes(itemRef.loadState);
        System.arraycopy(e4, 0, data, 6, 2);
        byte[] e5 = ByteEncoder.toBytes(itemRef.defaultWidth);
        System.arraycopy(e5, 0, data, 8, 2);
        byte[] e6 = ByteEncoder.toBytes(itemRef.getWidth());
        System.arraycopy(e6, 0, data, 10, 2);
        // With no item list, the count bytes stay 0 from the fresh array.
        if (itemRef.items != null) {
            byte[] e7 = ByteEncoder.toBytes(itemRef.items.size());
            System.arraycopy(e7, 0, data, 12, 2);
        }
        byte[] e8 = ByteEncoder.toBytes(1);
        System.arraycopy(e8, 0, data, 14, 2);
        byte[] e9 = ByteEncoder.toBytes(itemRef.getKind());
        System.arraycopy(e9, 0, data, 16, 2);
        String str = itemRef.producer;
        byte[] g = ByteEncoder.toBytes((short) str.length());
        System.arraycopy(g, 0, data, 18, 2);
        ByteWriter.writeStringBody(data, 20, str);
    }
}
