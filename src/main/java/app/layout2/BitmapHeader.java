package app.layout2;

import app.core.DataReader;

final class BitmapHeader
{
    byte signature1;

    byte signature2;

    byte signature3;

    boolean hasFlag4;

    boolean hasFlag8;

    int width;

    int height;

    int depth;

    int size;

    BitmapHeader(DataReader reader)
    {
        this.signature1 = reader.readByte();
        this.signature2 = reader.readByte();
        this.signature3 = reader.readByte();

        // Masking to 0 to 255 stops a negative byte from setting higher bits.
        int flags = reader.readByte() & 255;

        this.hasFlag4 = (flags & 4) != 0;
        this.hasFlag8 = (flags & 8) != 0;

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

        this.width = reader.readWord();
        // This word is read only to move past it. Height follows it.
        int v2 = reader.readWord();

        this.height = reader.readWord();
        this.depth = reader.readWord();
        this.size = reader.readWord();
    }
}
