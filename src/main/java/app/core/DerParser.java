/*
 * Parses a byte array recursively by tag. Each call reads one tag and one length, moves pos past
 * the contents, then builds the value either from a copy of the contents or, for SEQUENCE, SET and
 * constructed context-specific tags, from a new parser over the same array limited to the content
 * range. The only mutable state is pos, which readByte and the length jump advance. end is an
 * exclusive bound that each nested parser narrows to its own contents, so no element reads past
 * its parent.
 */
package app.core;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Reads definite-length (DER or DL) encodings into the ASN.1 classes of this package: INTEGER,
 * BIT STRING, OCTET STRING, NULL, OBJECT IDENTIFIER, SEQUENCE, SET, the PrintableString, VideotexString,
 * IA5String, GraphicString, GeneralString and UniversalString types, and context-specific tagged
 * values. Other universal types, application and private tags and indefinite lengths are
 * reported as IOException.
 */
final class DerParser {
    private final byte[] data;
    private int pos;
    /**
     * Exclusive limit of this parser's range; readLength checks every length against it.
     */
    private final int end;

    private DerParser(byte[] data, int start, int end) {
        this.data = data;
        this.pos = start;
        this.end = end;
    }

    /** The single value encoded in bytes; trailing bytes after it are an error. */
    static Asn1Primitive parse(byte[] bytes) throws IOException {
        DerParser parser = new DerParser(bytes, 0, bytes.length);
        Asn1Primitive value = parser.readObject();
        // pos stops right after the first value, so any byte left before end is trailing data.
        if (parser.pos != parser.end) {
            throw new IOException("Extra data detected in stream");
        }
        return value;
    }

    /** The values encoded one after another in bytes (the body of a SEQUENCE or SET). */
    static ItemList4 parseElements(byte[] bytes) throws IOException {
        // No trailing check is needed here, because readElements keeps reading until the whole
        // array is used.
        return new DerParser(bytes, 0, bytes.length).readElements(0, bytes.length);
    }

    private int readByte() throws IOException {
        if (pos >= end) {
            throw new IOException("EOF found inside tag value.");
        }
        // The mask turns the signed byte into 0..255, so 0x80 reads as 128 rather than -128.
        return data[pos++] & 0xff;
    }

    private Asn1Primitive readObject() throws IOException {
        int first = readByte();
        // Bits 0xc0 give the class (0x00 universal, 0x80 context-specific), bit 0x20 the
        // constructed flag, and the low five bits the tag number; 0x1f there means the number
        // follows.
        int tagClass = first & 0xc0;
        boolean constructed = (first & 0x20) != 0;
        int tagNumber = first & 0x1f;
        if (tagNumber == 0x1f) {
            // High tag numbers follow in base 128.
            tagNumber = 0;
            int b;
            do {
                b = readByte();
                // Checked before the shift, since a value above Integer.MAX_VALUE >>> 7 would lose
                // bits. Example: 0x1f 0x81 0x00 gives 1, then (1 << 7) | 0 = 128.
                if (tagNumber > (Integer.MAX_VALUE >>> 7)) {
                    throw new IOException("Tag number more than 31 bits");
                }
                tagNumber = (tagNumber << 7) | (b & 0x7f);
            } while ((b & 0x80) != 0);
        }
        int length = readLength();
        int contentStart = pos;
        // pos jumps past the contents now, so the nested readers below get contentStart..pos as
        // their range and the caller continues after this element.
        pos += length;
        if (tagClass == 0x80) {
            return readTagged(constructed, tagNumber, contentStart, pos);
        }
        if (tagClass != 0) {
            // tagClass >> 6 reports application as 1 and private as 3.
            throw new IOException("unsupported tag class " + (tagClass >> 6) + " (tag " + tagNumber + ")");
        }
        byte[] contents = java.util.Arrays.copyOfRange(data, contentStart, pos);
        switch (tagNumber) {
            case 2:
                if (contents.length == 0) {
                    // BigInteger reads the contents as two's complement big-endian, so 0xff is -1;
                    // empty contents are refused first.
                    throw new IOException("malformed integer");
                }
                return new IntegerValue(new BigInteger(contents));
            case 3:
                // The first byte counts the unused bits in the last byte and must be 0..7; a byte
                // of 0x80 or more is negative in Java and fails the first test.
                if (contents.length == 0 || contents[0] < 0 || contents[0] > 7) {
                    throw new IOException("malformed bit string");
                }
                return new BitStringValue(java.util.Arrays.copyOfRange(contents, 1, contents.length), contents[0]);
            case 4:
                return new EncodedSetValue(contents);
            case 5:
                if (contents.length != 0) {
                    throw new IOException("malformed NULL encoding");
                }
                return NullValue2.INSTANCE;
            case 6:
                return ObjectId.fromContents(contents);
            case 16:
                if (!constructed) {
                    throw new IOException("sequence must use constructed encoding");
                }
                // The elements are parsed from the content range of data, not from the copy made
                // above.
                return new CachedLengthSequence(readElements(contentStart, pos));
            case 17:
                if (!constructed) {
                    throw new IOException("set must use constructed encoding");
                }
                return new ItemVector(readElements(contentStart, pos), false);
            case 19:
                return new Asn1OctetString(contents);
            case 21:
                return new OctetString(contents);
            case 22:
                return new ByteStringValue(contents);
            case 25:
                return new OctetStringValue(contents);
            case 27:
                return new RawBytesValue(contents);
            case 28:
                return new UniversalStringValue(contents);
            default:
                throw new IOException("unsupported universal tag " + tagNumber);
        }
    }

    /**
     * A constructed value holding exactly one element reads as explicit tagging; other
     * constructed contents become an implicitly tagged sequence, and primitive contents an
     * implicitly tagged OCTET STRING.
     */
    private Asn1Primitive readTagged(boolean constructed, int tagNumber, int start, int stop) throws IOException {
        if (!constructed) {
            return new DerTaggedObject(false, tagNumber,
                    new EncodedSetValue(java.util.Arrays.copyOfRange(data, start, stop)));
        }
        ItemList4 elements = readElements(start, stop);
        // A constructed body with no elements gives a count of 0 and becomes an empty implicit
        // sequence.
        if (elements.getCount() == 1) {
            return new DerTaggedObject(true, tagNumber, elements.get(0));
        }
        return new DerTaggedObject(false, tagNumber, new CachedLengthSequence(elements));
    }

    private ItemList4 readElements(int start, int stop) throws IOException {
        // Shares data with this parser but keeps its own pos, so reading the elements leaves the
        // outer position, already past the contents, untouched.
        DerParser inner = new DerParser(data, start, stop);
        ItemList4 elements = new ItemList4();
        while (inner.pos < inner.end) {
            elements.add(inner.readObject());
        }
        return elements;
    }

    private int readLength() throws IOException {
        int length = readByte();
        // 0x80 alone means indefinite length; 0x00..0x7f is the length itself, and 0x81..0x84 say
        // how many big-endian length bytes follow, so 0x82 0x01 0x00 is 256.
        if (length == 0x80) {
            throw new IOException("indefinite-length encoding not supported");
        }
        if (length > 0x7f) {
            int size = length & 0x7f;
            // More than four length bytes cannot fit an int.
            if (size > 4) {
                throw new IOException("DER length more than 4 bytes: " + size);
            }
            length = 0;
            for (int i = 0; i < size; i++) {
                length = (length << 8) | readByte();
            }
            // Four length bytes with the top bit set, such as 0x84 0x80 0x00 0x00 0x00, shift into
            // a negative int.
            if (length < 0) {
                throw new IOException("corrupted stream - negative length found");
            }
        }
        // Checked after the length bytes are read, so the contents must fit between pos and end;
        // this keeps pos += length and the copies within the array.
        if (length > end - pos) {
            throw new IOException("corrupted stream - out of bounds length found: " + length + " >= " + (end - pos));
        }
        return length;
    }
}
