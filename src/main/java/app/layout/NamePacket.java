/*
 * Builds a record with sid 205 from a FlagSet. It holds a flags byte and the 4-byte index. When a
 * name is present, byte 5 is set to 1 and the name is written from offset 6.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class NamePacket extends BaseRecord {

    NamePacket(FlagSet flagSet) {
        sid = 205;

        String name = flagSet.name;
        int len = 6;

        if (name != null) {
            len += (name.length() << 1) + 4;
        }

        data = new byte[len];
        data[0] = (byte) flagSet.flags;

        System.arraycopy(ByteEncoder.toBytes(flagSet.index), 0, data, 1, 4);

        if (name != null) {
            data[5] = 1;
        }

        if (name != null) {
            ByteWriter.writeString(data, 6, name);
        }
    }
}
