package app.layout;

import app.text.codec.ByteEncoder;

///
/// Record of type 443 holding a single 2-byte value.
///
class CalcModeRecord extends BiffRecord
{
    ///
    /// Creates a new calc mode record with the given ordinal value.
    ///
    /// @param i The calc mode ordinal value.
    ///

    CalcModeRecord( int i )
    {
        setType( 443 );
        setLength( (short) 2 );

        // create the data buffer that will hold the record
        data = new byte[ getLength() ];

        // write the mode
        byte[] buf = ByteEncoder.toBytes( i );
        // Only the low two bytes of the little-endian value are kept, e.g. 1 becomes 01 00.
        System.arraycopy( buf, 0, data, 0, 2 );
    }
}
