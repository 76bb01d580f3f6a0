/*
 * Serializes a FunctionDefNode into a record as soon as the record is built. The buffer is 27
 * bytes plus 16 per ref. HeaderWriter5 fills the start of it, then a flags byte, the count and the
 * index (four bytes each) and finally the refs follow.
 */
package app.layout;

import java.util.ArrayList;
import app.text.codec.ByteEncoder;

class SerializedHeader extends BaseRecord {
    private FunctionDefNode source;

    SerializedHeader(FunctionDefNode source, Context2 unusedCtx) {
        this.sid = 0x01A3;
        this.source = source;
        writeHeader();
    }

    private void writeHeader() {
        // 变长数组的长度计算
        ArrayList refs = source.refs;
        int size = 27;
        if (refs != null && refs.size() > 0) {
            size += source.refs.size() * 16;
        }

        this.data = new byte[size];

        int offset = new HeaderWriter5(source).write(data);

        // 标志位
        int flags = 0;
        // Enabled sets bit 0, and a link adds bit 1; hidden sets bit 2 regardless, so enabled,
        // linked and hidden gives 7, while hidden alone gives 4.
        if (source.enabled) {
            flags = 1;
            if (source.link != null) flags = 3;
        }
        if (source.hidden) flags |= 0x04;

        data[offset++] = (byte) flags;

        System.arraycopy(ByteEncoder.toBytes(source.count), 0, data, offset, 4);
        offset += 4;

        System.arraycopy(ByteEncoder.toBytes(source.index), 0, data, offset, 4);
        offset += 4;

        // The refs start right after the index, at the offset returned by the header writer plus
        // 9.
        RecordUtil.writeRefs(source.refs, data, offset);
    }
}
