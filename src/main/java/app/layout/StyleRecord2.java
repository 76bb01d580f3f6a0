/*
 * Builds record 534 as 6 bytes: unless skipCounts is set, the checked count goes at 0 and two
 * digest bytes at 2, then byte 4 takes flags with loaded as 1, dirty as 2 and verified as 4, so
 * loaded and verified give 5.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class StyleRecord2 extends BaseRecord {
    StyleRecord2(ChecksumState state, boolean skipCounts) {
        this.sid = 534;
        this.data = new byte[6];
        if (!skipCounts) {
            System.arraycopy(ByteEncoder.toBytes(state.getCheckedCount()), 0, this.data, 0, 2);
            if (!(state.spareDigest == null || state.digest.data == null)) {
                System.arraycopy(state.digest.data, 0, this.data, 2, 2);
            }
        }
        // byte 4 holds the state flags
        if (state.loaded) {
            byte[] buffer = this.data;
            buffer[4] = (byte) (buffer[4] | 1);
        }
        if (state.dirty) {
            byte[] buffer = this.data;
            buffer[4] = (byte) (buffer[4] | 2);
        }
        if (state.verified) {
            byte[] buffer = this.data;
            buffer[4] = (byte) (buffer[4] | 4);
        }
    }
}
