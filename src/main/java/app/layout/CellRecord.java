package app.layout;

import app.text.codec.ByteEncoder;

///
/// Record of type 158 holding one or two cell values.
///
class CellRecord extends BiffRecord
{
    // the error literals that are written as error codes
    private static final AttributeIndex ERROR_NAMES = new AttributeIndex(
        "#DIV/0!", "#N/A", "#NAME?", "#NULL!", "#NUM!", "#REF!", "#VALUE!" );

    // the container record written after this record, if any
    ContainerRecord arrayRecord;

    ///
    /// Creates a new cell record.
    ///

    CellRecord()
    {
        // 24 bytes cover the fixed part: the index and flags, then two 10-byte value slots at 4
        // and 14. Strings are appended from offset 24.
        setType( 158 );
        setLength( (short) 24 );
    }

    ///
    /// Writes a single value at the given offset.
    ///
    /// @param index
    ///            The offset to write the type code.
    /// @param type
    ///            The type of the value being written.
    /// @param value
    ///            The value being written.
    /// @param code
    ///            The error code to write, or -1 for none.
    ///

    private void writeValue( int index, int type, Object value, int code )
    {
        // The type tag goes one byte after the slot start: 0 becomes 3, 1 becomes 1, 2 becomes 2,
        // 3 becomes 4, 4 becomes 5 and 5 becomes 6. Other types leave that byte zero.
        switch ( type )
        {
            case 0 : {
                data[ index + 1 ] = 3;
                break;
            }

            case 1 : {
                data[ index + 1 ] = 1;
                break;
            }

            case 2 : {
                data[ index + 1 ] = 2;
                break;
            }

            case 3 : {
                data[ index + 1 ] = 4;
                break;
            }

            case 4 : {
                data[ index + 1 ] = 5;
                break;
            }

            case 5 : {
                data[ index + 1 ] = 6;
                break;
            }
        }

        // an error code takes precedence over the value
        if ( code != -1 )
        {
            // The error code replaces any value: tag 8, the code two bytes in, and 1 after it.
            data[ index ] = 8;
            data[ index + 2 ] = (byte) code;
            data[ index + 3 ] = 1;
        }

        else if ( value == null )
        {
            // the type prefix depends on the type
            switch ( type )
            {
                // A null value gets tag 12 for type 2 and 14 for type 4. Other types get tag 6
                // with a zero string length.
                case 2 : {
                    data[ index ] = 12;
                    break;
                }

                case 4 : {
                    data[ index ] = 14;
                    break;
                }

                default : {
                    data[ index ] = 6;
                    data[ index + 6 ] = 0;
                    break;
                }
            }
        }

        // write the value according to its class
        else
        {
            // The classes follow from the casts: 3 is Boolean, 9 Integer, 14 Double and 18 String.
            // Other classes leave the slot zero.
            switch ( TypeCodes.typeCodeFor( value.getClass() ) )
            {
                case 3 : {
                    data[ index ] = 8;
                    data[ index + 2 ] = (byte) (
                        ( (Boolean) value ).booleanValue() ? 1 : 0 );
                    break;
                }

                case 9 : {
                    data[ index ] = 4;

                    // write the number as a double
                    System.arraycopy(
                        ByteEncoder.toBytes(
                            (double) ( (Integer) value ).intValue() ), 0, data, index + 2, 8 );
                    break;
                }

                case 14 : {
                    data[ index ] = 4;

                    // write the number as a double
                    System.arraycopy(
                        ByteEncoder.toBytes(
                            ( (Double) value ).doubleValue() ), 0, data, index + 2, 8 );
                    break;
                }

                case 18 : {
                    data[ index ] = 6;
                    // Only the string length is kept in the slot, cut to 8 bits; the characters go
                    // in the string area after the fixed part.
                    data[ index + 6 ] = (byte) ( (String) value ).length();
                    break;
                }
            }
        }
    }

    ///
    /// Writes this cell as a scalar value.
    ///
    /// @param cell
    ///            The cell value to write.
    ///

    private void writeCell( ValueCell cell )
    {
        // -1 means no error. Only the primary value can produce an error code.
        int code = -1;
        String prim = null;
        String sec = null;

        // strings only count when the extra flag is not set
        if ( !cell.hasExtraFlag() )
        {
            // check if the primary value is a string
            if ( cell.kind != 6 && cell.primary != null
                && cell.primary instanceof String )
            {
                // Only an exact match in the error list becomes a code. Other text starting with
                // '#' is kept as a string.
                prim = (String) cell.primary;

                // check if this is an error
                if ( prim.length() > 0 && prim.charAt( 0 ) == '#' )
                {
                    // check which error to create
                    switch ( ERROR_NAMES.indexOf( prim ) )
                    {
                        case 0 : {
                            code = 7;
                            break;
                        }

                        case 1 : {
                            code = 42;
                            break;
                        }

                        case 2 : {
                            code = 29;
                            break;
                        }

                        case 3 : {
                            code = 0;
                            break;
                        }

                        case 4 : {
                            code = 36;
                            break;
                        }

                        case 5 : {
                            code = 23;
                            break;
                        }

                        case 6 : {
                            code = 15;
                            break;
                        }

                        default : {
                            // Each string costs 1 header byte plus 2 bytes per character, e.g.
                            // "abc" adds 7, giving 31.
                            setLength(
                                getLength() + (short) ( prim.length() * 2 + 1 ) );
                        }
                    }
                }

                // increment this records length
                else
                {
                    setLength(
                        getLength() + (short) ( prim.length() * 2 + 1 ) );
                }
            }

            // check if the secondary value is a string
            if ( cell.secondaryKind != 6 && cell.secondary != null
                && cell.secondary instanceof String )
            {
                sec = (String) cell.secondary;

                // check if this is an error
                if ( sec.length() > 0 && sec.charAt( 0 ) == '#' )
                {
                    // the lookup is made with the primary string
                    switch ( ERROR_NAMES.indexOf( prim ) )
                    {
                        case 0 : {
                            code = 7;
                            break;
                        }

                        case 1 : {
                            code = 42;
                            break;
                        }

                        case 2 : {
                            code = 29;
                            break;
                        }

                        case 3 : {
                            code = 0;
                            break;
                        }

                        case 4 : {
                            code = 36;
                            break;
                        }

                        case 5 : {
                            code = 23;
                            break;
                        }

                        case 6 : {
                            code = 15;
                            break;
                        }

                        default : {
                            // Same sizing as for the primary string.
                            setLength(
                                getLength() + (short) ( sec.length() * 2 + 1 ) );
                        }
                    }
                }

                // increment this records length
                else
                {
                    setLength(
                        getLength() + (short) ( sec.length() * 2 + 1 ) );
                }
            }
        }

        // create the data buffer that will hold the record
        data = new byte[ getLength() ];

        // write the cell index
        data[ 0 ] = (byte) cell.index;

        // write the flags
        System.arraycopy(
            ByteEncoder.toBytes( cell.flags ),
            0, data, 2, 2 );

        // nothing more is written with the extra flag and no primary value
        if ( !cell.hasExtraFlag() || cell.primary != null )
        {
            // With no primary value, byte 2 is overwritten after the flags copy, so this write
            // must stay after that copy.
            if ( cell.primary == null )
            {
                data[ 2 ] = 4;

                // Kind 2 writes 12 and 2, kind 4 writes 14 and 5, and any other kind only sets
                // byte 5 to 2.
                switch ( cell.kind )
                {
                    case 2 : {
                        data[ 4 ] = 12;
                        data[ 5 ] = 2;
                        break;
                    }

                    case 4 : {
                        data[ 4 ] = 14;
                        data[ 5 ] = 5;
                        break;
                    }

                    default : {
                        data[ 5 ] = 2;
                        break;
                    }
                }

                // finished writing this cell
                return;
            }

            // the strings start after the fixed part
            int offset = 24;

            // Kind 6 leaves its 10-byte slot unwritten.
            if ( cell.kind != 6 )
            {
                writeValue( 4, cell.kind, cell.primary, code );
            }

            if ( cell.secondaryKind != 6 )
            {
                // The secondary slot never takes the error code.
                writeValue( 14, cell.secondaryKind, cell.secondary, -1 );
            }

            // write the primary string
            if ( code == -1 && prim != null )
            {
                // write this strings header
                data[ 24 ] = 1;

                // write the bytes of the primary string value
                System.arraycopy(
                    TextDecoder.unicode().encode(
                        prim ), 0, data, 25, prim.length() * 2 );

                // The secondary string follows the primary, e.g. after "abc" it starts at 24 + 1 +
                // 6 = 31. When an error code was found, neither string is written.
                offset = 24 + 1 + prim.length() * 2;
            }

            // write the secondary string
            if ( code == -1 && sec != null )
            {
                // write this strings header
                data[ offset ] = 1;

                // write the bytes of the secondary string value
                System.arraycopy(
                    TextDecoder.unicode().encode(
                        sec ), 0, data, offset + 1, sec.length() * 2 );
            }
        }
    }

    ///
    /// Writes out this record followed by the container record, if present.
    ///
    /// @param writer
    ///            The output writer.
    ///

    @Override
    void write( OutputSink writer )
    {
        // The container, when present, follows this record directly.
        super.write( writer );

        if ( arrayRecord != null )
        {
            arrayRecord.write( writer );
        }
    }

    ///
    /// Creates the records for the given value object.
    ///
    /// @param definition
    ///            The value object for this cell.
    ///

    void writeFormula( FormulaCell definition )
    {
        // Cleared so that a container from an earlier call is not written again.
        arrayRecord = null;
        setLength( (short) 24 );

        // write just the value if this is a scalar
        switch ( definition.getType() )
        {
            case 1 :
            case 5 :
                writeCell( new ValueCell( definition ) );
                return;

            // write either a data record, or create a container
            case 3 : {
                CellValueFilters array = (CellValueFilters) definition.getValue();

                if ( array.getCount() < 1 )
                {
                    writeCell( new ValueCell( definition ) );
                    return;
                }

                switch ( array.getCount() )
                {
                    case 0 : {
                        writeCell( new ValueCell( definition ) );
                        return;
                    }
                    case 1 : {
                        // One or two uncached strings fit in the cell's own string area. Any other
                        // content goes to a container.
                        if ( array.hasCachedValue() == false
                            && array.get( 0 ) instanceof String )
                        {
                            writeCell( new ValueCell( definition ) );
                            return;
                        }
                        break;
                    }
                    case 2 : {
                        if ( array.hasCachedValue() == false
                            && array.get( 0 ) instanceof String
                            && array.get( 1 ) instanceof String )
                        {
                            writeCell( new ValueCell( definition ) );
                            return;
                        }
                        break;
                    }
                }

                // put all other values in a container
                arrayRecord = new ContainerRecord();
                // The container case continues to the fixed data below, like types other than 1, 3
                // and 5; only the scalar cases return early.
                arrayRecord.fillChildren( definition );
                break;
            }
        }

        // create the data buffer that will hold the record
        data = new byte[ getLength() ];

        // write the cell flags
        data[ 0 ] = (byte) definition.getIndex();

        // write the fixed data
        data[ 2 ] = 1;
        data[ 5 ] = 2;
        data[ 12 ] = 40;
        data[ 13 ] = 64;
    }
}
