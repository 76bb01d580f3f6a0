package app.layout;

import app.text.codec.ByteEncoder;

///
/// Record of id 2089 holding a 16-bit encoded string.
///

class UnicodeStringRecord extends BaseRecord
{
    ///
    /// Creates the unicode string record for the given text.
    ///

    UnicodeStringRecord( String key )
    {
        // Layout: 8 at byte 0, bytes 2 and 3 zero, a 2-byte length at 4, the text at 6, then two
        // trailing zero bytes. E.g. "ab" gives 4 + 4 + 2 = 10 bytes.
        this.sid = 2089;

        // create the data buffer that will hold the record
        data = new byte[ 4 + key.length() * 2 + 2 ];

        // write the leading constant
        data[ 0 ] = (byte) 8;

        // write the length for this string
        System.arraycopy(
            ByteEncoder.toBytes( key.length() ),
            0, data, 4, 2 );

        // write the string body to the data array
        byte[] buf = TextDecoder.unicode().encode(
            key );
        System.arraycopy( buf, 0, data, 6, buf.length );
    }
}
