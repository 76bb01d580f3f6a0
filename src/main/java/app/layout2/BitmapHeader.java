package app.layout2;

import app.core.DataReader;

/**
 * The fixed part of the label settings of a Word 6/95 numbered paragraph (ANLD, sprmPAnld): number
 * format, key lengths, flags, font, start number, indent and space. DocumentHeader reads the rest.
 */
final class BitmapHeader
{
    /** nfc: the number format of the label. */
    byte numberFormat;

    /** cxchTextBefore: the characters of the key before the number. */
    byte prefixLength;

    /** cxchTextAfter: the characters of the key after the number. */
    byte suffixLength;

    /** fPrev: the label starts with the previous level's number. */
    boolean includePrevious;

    /** fHang: the label hangs (negative first-line indent). */
    boolean hanging;

    /** ftc: the font of the label. */
    int fontIndex;

    /** iStartAt: the number the list starts at. */
    int lineSpacing;

    /** dxaIndent. */
    int indent;

    /** dxaSpace. */
    int space;

    BitmapHeader(DataReader reader)
    {
        this.numberFormat = reader.readByte();
        this.prefixLength = reader.readByte();
        this.suffixLength = reader.readByte();

        // Masking to 0 to 255 stops a negative byte from setting higher bits.
        int flags = reader.readByte() & 255;

        this.includePrevious = (flags & 4) != 0;
        this.hanging = (flags & 8) != 0;

        int result = flags & 16;
        result = flags & 32;
        result = flags & 64;
        result = flags & 128;

        flags = reader.readByte() & 255;

        result = flags & 1;
        result = flags & 2;
        result = flags & 4;

        // This byte is read and discarded so the words that follow start at the right offset.
        reader.readByte();

        this.fontIndex = reader.readWord();
        // This word is read only to move past it. Height follows it.
        int v2 = reader.readWord();

        this.lineSpacing = reader.readWord();
        this.indent = reader.readWord();
        this.space = reader.readWord();
    }
}
