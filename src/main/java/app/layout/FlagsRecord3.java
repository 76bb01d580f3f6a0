/*
 * Builds record 1066 with a nine-byte body. Four part flags become bits 0 to 3 of byte 4, and
 * lastIndex fills bytes 5 to 8 only when it is non-negative.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FlagsRecord3  extends BaseRecord
{
    FlagsRecord3(AbstractPart part)
    {
        sid = 1066;
        data = new byte[9];

        if(part.isLocked) data[4] |= 0x1;
        if(part.isHidden) data[4] |= 0x2;
        if(part.isReadOnly) data[4] |= 0x4;
        if(part.isSaved) data[4] |= 0x8;

        if(part.lastIndex >= 0)
            System.arraycopy(ByteEncoder.toBytes(part.lastIndex), 0, data, 5, 4);
    }
}
