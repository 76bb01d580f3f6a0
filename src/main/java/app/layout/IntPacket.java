/*
 * Builds an 8-byte record with sid 0x048b whose first four bytes stay zero.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class IntPacket extends BaseRecord
{
    /**
     * Writes to data[4] to data[7].
     */
    IntPacket( int type )
    {
        this.sid = 0x048b;
        data = new byte[8];
        System.arraycopy(ByteEncoder.toBytes( type ), 0, data, 4, 4 );
    }
}
