/*
 * Record with id 185 and an 8-byte body whose first four bytes come from the item's encoded kind.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class AuthToken extends BaseRecord {
    AuthToken(ArrayUtil2 item) {
        sid = 185;
        data = new byte[8];
        System.arraycopy(ByteEncoder.toBytes(Bytes.toValue(item.getKind())), 0, data, 0, 4);
    }
}
