/*
 * Builds a record with sid 183 from a ColumnInfo. It has a 20-byte head: byte 0 is 4 when there
 * are no items, byte 1 is 1 when a body follows, and bytes 2–5 hold the format unless it is -1.
 * The optional name and length-prefixed body follow.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ContainerBox extends BaseRecord {

    ContainerBox(ColumnInfo props) {
        sid = 183;

        int len = 20;
        String name = props.name;

        if (name != null) {
            len += 4 + (name.length() << 1);
        }

        byte[] temp = props.body;

        if (temp != null) {
            len += 4 + 4 + temp.length;
        }

        data = new byte[len];

        if (!props.hasItems) {
            data[0] = 4;
        }

        if (temp != null) {
            data[1] = 1;
        }

        int index = props.format;

        if (index != -1) {
            System.arraycopy(ByteEncoder.toBytes(index), 0, data, 2, 4);
        }

        // len restarts at 20 as the write offset, and writeString returns the offset after the
        // name.
        len = 20;
        if (name != null) {
            len = ByteWriter.writeString(data, len, name);
        }

        if (temp != null) {
            System.arraycopy(ByteEncoder.toBytes(temp.length), 0, data, len, 4);
            System.arraycopy(temp, 0, data, len + 4, temp.length);
        }
    }
}
