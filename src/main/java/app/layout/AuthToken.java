package app.layout;

import app.text.codec.ByteEncoder;

class AuthToken extends ColorDefaults {
    AuthToken(ItemRef item) {
        tag = 185;
        bytes = new byte[8];
        // Only bytes 0 to 3 are filled from the item kind; bytes 4 to 7 stay zero.
        System.arraycopy(ByteEncoder.toBytes(Bytes.toValue(item.getKind())), 0, bytes, 0, 4);
    }
}
