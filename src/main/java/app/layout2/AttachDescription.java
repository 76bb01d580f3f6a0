/*
 * Parses the "AttachDesc" stream of a storage directory into a description and a title. The ANSI
 * forms are always read, and version 515 also carries Unicode forms. fromDirectory is the entry
 * point and returns null when the stream is absent. The constructor reads length-prefixed strings
 * one after another through readAnsi and readUnicode, keeping only the ones at fixed positions and
 * skipping the rest. The getters prefer the Unicode value and fall back to the ANSI one.
 */
package app.layout2;

import app.core.DataReader;
import app.core.Buffer2;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class AttachDescription extends PartWriter
{
    private String descriptionAnsi;
    private String titleAnsi;
    private DataReader reader;
    private String titleUnicode;
    private String descriptionUnicode;

    private AttachDescription(Buffer2 buffer)
    {
        // Parsing always starts at offset 0, wherever the buffer was left.
        buffer.seek(0L);
        this.reader = new DataReader(buffer);
        // The version is read as an unsigned 16-bit value; anything other than 515 or 256 stops
        // parsing here, and every string field stays null.
        int version = this.reader.readShort() & 0xFFFF;
        if (!isValidVersion(version))
        {
            return;
        }

        // The first four ANSI strings are read only to move past them, so the fifth string is the
        // description and the sixth is the title.
        for (int j = 0; j < 4; j++)
        {
            readAnsi();
        }

        this.descriptionAnsi = readAnsi();
        this.titleAnsi = readAnsi();

        this.reader.readBytes(8);
        this.reader.readBytes(8);
        // The 4-byte attach method follows the two file times.
        this.reader.skipInt();

        // Version 256 ends after the fixed fields; only version 515 goes on to the Unicode block.
        if (version != 515)
        {
            buffer.release();
            buffer.close();
            return;
        }

        // The Unicode block is positional too: six strings are skipped, then come the description
        // and the title, then three more skipped strings.
        readUnicode();
        readUnicode();
        readUnicode();
        readUnicode();
        readUnicode();
        readUnicode();
        this.descriptionUnicode = readUnicode();
        this.titleUnicode = readUnicode();
        readUnicode();
        readUnicode();
        readUnicode();
        // Two 4-byte fields end the stream.
        this.reader.skipInt();
        this.reader.skipInt();

        buffer.release();
        buffer.close();
    }

    private static boolean isValidVersion(int version)
    {
        return (version == 515) || (version == 256);
    }

    static AttachDescription fromDirectory(StorageDirectory directory)
    {
        if (directory.hasStream("AttachDesc"))
        {
            return new AttachDescription(directory.openStream("AttachDesc"));
        }
        return null;
    }

    private String readUnicode()
    {
        // The one-byte unsigned prefix counts UTF-16 code units, so i * 2 bytes are read; a prefix
        // of 3 reads 6 bytes, and at most 255 characters fit; zero reads nothing and gives "".
        int i = this.reader.readByte() & 0xFF;
        if (i > 0)
        {
            return TextEncoding.utf16Le().decodeBytes(this.reader.readBytes(i * 2));
        }
        return "";
    }

    private String readAnsi()
    {
        // The prefix counts bytes, decoded with code page 1251, one byte per character; zero gives
        // "" without reading further.
        int i = this.reader.readByte() & 0xFF;
        if (i > 0)
        {
            return TextEncoding.forCodePage(1251).decodeBytes(this.reader.readBytes(i));
        }
        return "";
    }

    @Override
    protected final String partName()
    {
        return "AttachDesc";
    }

    @Override
    protected final void writeBody(PrimitiveWriter writer)
    {
        // Always throws, so this part can be read but is never written out through this class.
        throw new UnsupportedOperationException();
    }

    final String getDescription()
    {
        // An empty Unicode description, or version 256 data where none was read, falls back to the
        // ANSI value.
        if (StringUtils3.isNotEmpty(this.descriptionUnicode))
        {
            return this.descriptionUnicode;
        }
        return this.descriptionAnsi;
    }

    final String getTitle()
    {
        if (StringUtils3.isNotEmpty(this.titleUnicode))
        {
            return this.titleUnicode;
        }
        return this.titleAnsi;
    }
}
