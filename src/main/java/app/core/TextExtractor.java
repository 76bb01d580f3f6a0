/*
 * Walks a metafile's records and keeps text from two record types: the payload of comment escapes
 * and the string of extended text-output records. extract builds a fresh extractor for each byte
 * array, runs the walker, which calls processRecord for each record, and returns the strings in
 * the order they were added. Every other record type and escape code is passed over.
 */
package app.core;

import java.util.ArrayList;

/**
 * Collects the text of comment escapes and text-output records of a
 * metafile ({@link #extract(byte[])}).
 */
final class TextExtractor implements RecordHandler
{
    private WmfRecordWalker parser;
    /**
     * Gathers strings across all records of one parse; it is returned directly and not copied.
     */
    private ArrayList<String> strings = new ArrayList<>();

    private TextExtractor(byte[] data)
    {
        // The walker is given this object as its record handler.
        this.parser = new WmfRecordWalker(new Metafile(data), this);
    }

    @Override
    public final boolean processRecord()
    {
        // 1574: META_ESCAPE
        if (parser.getRecord().getType() == 1574)
        {
            short escapeCode = this.parser.getReader().readShort();
            // The byte count is read as unsigned, so 0x8000 is 32768 instead of a negative number.
            int length = this.parser.getReader().readShort() & 0xFFFF;

            // 15: MFCOMMENT escape
            if (escapeCode != 15)
            {
                return true;
            }

            // Bytes are decoded as ASCII, and only the declared length is read.
            String s = TextEncoding.ascii().decodeBytes(this.parser.getReader().readBytes(length));
            if (s.length() > 0)
            {
                // Drops the last character, so the bytes "abc" give "ab"; an empty payload is
                // still added as an empty string.
                s = s.substring(0, s.length() - 1);
            }

            Lists.addAndGetIndex(strings, s);
        }
        // 2610: META_EXTTEXTOUT
        else if (parser.getRecord().getType() == 2610)
        {
            // Skips ahead before the string length is read.
            parser.getReader().skip();

            int length = this.parser.getReader().readShort() & 0xFFFF;
            short options = this.parser.getReader().readShort();

            // Only a non-zero options word leads to the reader's skipPadding before the string.
            if (options != 0)
            {
                this.parser.getReader().skipPadding();
            }

            // A zero-length string adds nothing to the list.
            if (length != 0)
            {
                Lists.addAndGetIndex(strings, TextEncoding.ascii().decodeBytes(this.parser.getReader().readBytes(length)));
            }
        }

        // Returns true for every record, whatever its type.
        return true;
    }

    /**
     * Parses the metafile bytes and returns the collected strings.
     */
    static ArrayList<String> extract(byte[] data)
    {
        TextExtractor element = new TextExtractor(data);
        // All strings are gathered during this call, so the list is complete when it is returned.
        element.parser.parse();

        return element.strings;
    }
}
