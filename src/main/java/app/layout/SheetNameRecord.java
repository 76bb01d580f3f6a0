package app.layout;

///
/// Record of type 133 holding a sheet name.
///

class SheetNameRecord extends BiffRecord
{
    // flags written before the sheet index
    private int flags;

    // the index of the sheet
    private short sheetIndex;

    ///
    /// Creates a new sheet name record.
    ///
    /// @param sheetIndex
    ///            The sheet index.
    /// @param name
    ///            The sheet name for the record.
    ///

    SheetNameRecord( short sheetIndex, String name )
    {
        setType( 133 );
        flags = 0;

        this.sheetIndex = sheetIndex;

        // encode the text buffer so that we know what encoding to use
        byte[] textBuf = TextDecoder.unicode().encode(
            name );

        // assume that this text fits in a compressed format
        boolean highText = false;

        // see if this text has at least one high byte
        for ( int i = 0; i < textBuf.length; i++ )
        {
            // The encoded text is read in byte pairs, low byte first. A pair forces the full form
            // if its low byte is above 127 or its high byte is nonzero.
            if ( i % 2 == 0 ? ( textBuf[ i ] & 255 ) > 127 : textBuf[ i ] != 0 )
            {
                highText = true;
                break;
            }
        }

        int length;

        // check if we need a full Unicode string record
        if ( highText )
        {
            // create the full string record for this item
            data = new byte[ name.length() * 2 + 2 ];
            // Only the low 8 bits of the character count are kept.
            data[ 0 ] = (byte) name.length();
            data[ 1 ] = 1;
            System.arraycopy(
                textBuf, 0, data, 2, textBuf.length );
            length = name.length() * 2;
        }

        else
        {
            // create the compressed string record for this item
            data = new byte[ name.length() + 2 ];
            data[ 0 ] = (byte) name.length();
            int rawLength = name.length();
            byte[] dataBuf = new byte[ rawLength ];
            data[ 1 ] = 0;

            // copy the low bytes
            for ( int i = 0; i < rawLength; i++ )
            {
                // The compressed form keeps just the low byte of each pair, so "Sheet1" takes 6
                // bytes.
                dataBuf[ i ] = textBuf[ i * 2 ];
            }

            // now copy this data to the record buffer
            System.arraycopy( dataBuf, 0, data, 2, dataBuf.length );
            length = name.length();
        }

        // The body is flags (4) + index (2) + string header (2) + text. E.g. "Sheet1": 8 + 6 = 14.
        length += 8;

        // write the correct length to this buffer
        this.setLength( length );
    }

    ///
    /// Writes this record to a binary output provider.
    ///
    /// @param writer The binary output provider.
    ///

    @Override
    void write( OutputSink writer )
    {
        // The fields go out in this order, with flags and index ahead of the string data.
        writer.writeShort( (short) getType() );
        writer.writeShort( (short) getLength() );
        writer.writeInt( flags );
        writer.writeShort( sheetIndex );
        writer.writeBytes(
            data );
    }
}
