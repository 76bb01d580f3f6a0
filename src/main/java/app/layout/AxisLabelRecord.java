package app.layout;

import app.text.codec.ByteEncoder;

///
/// Record of type 2064 built from a text format, with an optional name.
///

class AxisLabelRecord extends BiffRecord
{
    ///
    /// Creates a new record for the specified format.
    ///
    /// @param format The format item.
    ///

    AxisLabelRecord( TextFormat format )
    {
        setType( 2064 );
        // 16 fixed bytes. A name adds its encoded length; without a name 1 byte is added and left
        // zero.
        setLength( (short) 16 );

        String name = format.name;

        // increment the length by the encoded name, or by one without a name
        if ( name != null )
        {
            this.setLength(
                getLength() + (short) ByteWriter
                    .encodedLength( name ) );
        }
        else
        {
            this.setLength( getLength() + 1 );
        }

        // create the data buffer that will hold the record
        data = new byte[ getLength() ];

        data[ 0 ] = (byte) 16;
        data[ 1 ] = (byte) 8;

        // The id goes at 8 (4 bytes), the format code at 12 (2 bytes), then the name length at 14
        // and the name body at 16.
        System.arraycopy(
            ByteEncoder.toBytes( format.id ), 0,
            data, 8, 4 );

        System.arraycopy(
            ByteEncoder.toBytes(
                toFormatCode( format.getKind() ) ), 0,
            data, 12, 2 );

        if ( name != null )
        {
            System.arraycopy(
                ByteEncoder.toBytes( name.length() ),
                0, data, 14, 2 );

            ByteWriter.writeStringBody(
                data, 16, name );
        }
    }

    ///
    /// Returns the format code for the specified kind.
    ///
    /// @param type The kind value to determine the code for.
    ///
    /// @return The format code for the specified kind.
    ///

    private static int toFormatCode( int type )
    {
        // Kinds 2 to 21 map to 4096 + (kind - 2), e.g. 10 gives 4104. Kind 0 gives 4117; kind 1
        // and every other value give 1.
        switch ( type )
        {
            case 21 :
                return 4115;
            case 20 :
                return 4114;
            case 19 :
                return 4113;
            case 18 :
                return 4112;
            case 17 :
                return 4111;
            case 16 :
                return 4110;
            case 15 :
                return 4109;
            case 14 :
                return 4108;
            case 13 :
                return 4107;
            case 12 :
                return 4106;
            case 11 :
                return 4105;
            case 10 :
                return 4104;
            case 9 :
                return 4103;
            case 8 :
                return 4102;
            case 7 :
                return 4101;
            case 6 :
                return 4100;
            case 5 :
                return 4099;
            case 4 :
                return 4098;
            case 3 :
                return 4097;
            case 2 :
                return 4096;
            case 0 :
                return 4117;
            default :
                return 1;
        }
    }
}
