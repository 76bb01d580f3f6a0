/*
 * Packs an address into an 8-byte record with id 542, writing its second value ahead of its first.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class PacketHeader2 extends BaseRecord {
    // Payload: segment in bytes 0-3, offset in bytes 4-7.
    PacketHeader2(Address address) {
        this.sid = 542;
        this.data = new byte[8];
        System.arraycopy(ByteEncoder.toBytes(address.second), 0, this.data, 0, 4);
        System.arraycopy(ByteEncoder.toBytes(address.first), 0, this.data, 4, 4);
    }

}
