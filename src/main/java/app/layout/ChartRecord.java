package app.layout;

import app.text.codec.ByteEncoder;

///
/// Record of type 47 whose data is built from a color set, formula data or
/// a password.
///
class ChartRecord extends BiffRecord
{
    ///
    /// Creates a new record of type 47.
    ///

    public ChartRecord()
    {
        // The type is fixed here; each write method only sets the length and the data, so one of
        // them must run before the record is written.
        setType( 47 );
    }

    ///
    /// Writes out the three 16-byte blocks of the given color set.
    ///
    /// @param colors The color set.
    ///

    void writeColors( ColorSet colors )
    {
        // set the record length to include the color data
        setLength( (short) 54 );
        // 54 bytes: a 6-byte prefix, then three 16-byte colors at offsets 6, 22 and 38. Each color
        // array needs at least 16 bytes or the copy throws.
        data = new byte[ getLength() ];

        // write the constant prefix data
        data[ 0 ] = (byte) 1;
        data[ 2 ] = (byte) 1;
        data[ 4 ] = (byte) 1;

        // write the colors for this record
        System.arraycopy(
            colors.getPrimary(), 0, data, 6, 16 );
        System.arraycopy(
            colors.secondary, 0, data, 22, 16 );
        System.arraycopy(
            colors.tertiary, 0, data, 38, 16 );
    }

    ///
    /// Writes out this record from the given formula data.
    ///
    /// @param formula
    ///            The formula data.
    ///

    void writeFormula( ArrayFormula formula )
    {
        setLength(
            (short) ( 18 + formula.tokens.length * 2 + formula.trailer.length ) );
        // The raw part grows with the text, e.g. a 5-character text gives 36 + 10 + 2 = 48.
        int rawSize = 36 + formula.text.length() * 2 + 2;
        // The length is added to the current length, not assigned, so the result depends on what
        // the length was before this call.
        setLength( getLength() + (short) rawSize );

        // create the data buffer that will hold the record
        data = new byte[ getLength() ];

        // write the constant prefix data
        data[ 0 ] = 1;
        data[ 2 ] = 2;
        data[ 4 ] = 2;
        data[ 6 ] = 12;

        byte[] buf;

        // write the raw part size
        buf = ByteEncoder.toBytes(
            rawSize - 4 );
        // Stored 4 less than the raw size, e.g. 44 for a 5-character text.
        System.arraycopy(
            buf, 0, data, 10, 4 );

        data[ 14 ] = 12;

        // write the two constant values
        buf = ByteEncoder.toBytes( 26625 );
        System.arraycopy( buf, 0, data, 22, 4 );

        buf = ByteEncoder.toBytes( 32772 );
        System.arraycopy( buf, 0, data, 26, 4 );

        // write the row and column
        buf = ByteEncoder.toBytes(
            formula.row );
        System.arraycopy( buf, 0, data, 30, 4 );
        buf = ByteEncoder.toBytes(
            formula.column );
        System.arraycopy( buf, 0, data, 34, 4 );

        // now write the formula text
        byte[] textBytes = TextDecoder.unicode().encode(
            formula.text );
        // The text starts at 46, while the token block starts at 48 plus the encoded text length.
        System.arraycopy( textBytes, 0, data, 46, textBytes.length );

        // write the size of the tokens
        int base = 44 + 4 + textBytes.length;
        // Layout from here: token count (4 bytes), tokens, extra bytes of the same count as the
        // tokens, trailer length (4 bytes), trailer. The extra array must hold at least as many
        // bytes as the tokens.
        buf = ByteEncoder.toBytes( formula.tokens.length );
        System.arraycopy( buf, 0, data, base, 4 );

        // write the tokens
        System.arraycopy(
            formula.tokens, 0, data, base + 4, formula.tokens.length );

        // write the extra data, as long as the tokens
        System.arraycopy(
            formula.extra, 0, data, base + 4 + formula.tokens.length,
            formula.tokens.length );

        // write the trailer length
        base += 4 + formula.tokens.length + formula.tokens.length;
        buf = ByteEncoder.toBytes(
            formula.trailer.length );
        System.arraycopy( buf, 0, data, base, 4 );

        // write the trailer data
        System.arraycopy(
            formula.trailer, 0, data, base + 4, formula.trailer.length );
    }

    ///
    /// Writes out the verifier key and the hash of the given password.
    ///
    /// @param password
    ///            The password to derive the values from.
    ///

    void writeSize( String password )
    {
        // Six bytes: bytes 0 and 1 stay zero, then two 2-byte values.
        setLength( (short) 6 );
        data = new byte[ getLength() ];

        int buf = PasswordCipher.computeVerifierKey( password );
        // Only the low two bytes of each little-endian value are kept.
        byte[] dbuf = ByteEncoder.toBytes( buf );
        System.arraycopy(
            dbuf, 0, data, 2, 2 );

        buf = PasswordCipher.hashPassword( password );
        dbuf = ByteEncoder.toBytes( buf );
        System.arraycopy(
            dbuf, 0, data, 4, 2 );
    }
}
