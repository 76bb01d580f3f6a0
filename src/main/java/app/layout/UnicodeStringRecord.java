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
        // Layout: an FRTHeader with fRelID (8 at byte 0, bytes 1 to 3 zero), then the relationship
        // id as a wide string: a 4-byte length at 4 and the text at 8. E.g. "ab" gives 8 + 4 = 12
        // bytes.
        this.sid = 2089;

        // create the data buffer that will hold the record
        data = new byte[ 8 + key.length() * 2 ];

        // write the leading constant
        data[ 0 ] = (byte) 8;

        // write the length for this string
        System.arraycopy(
            ByteEncoder.toBytes( key.length() ),
            0, data, 4, 4 );

        // write the string body to the data array
        byte[] buf = TextDecoder.unicode().encode(
            key );
        System.arraycopy( buf, 0, data, 8, buf.length );
    }
}
