/*
 * Reads a CFF font table that has been copied out of a larger stream. parse walks the header and
 * the leading INDEX structures and builds one FontInfo per entry of the first INDEX, using that
 * entry's bytes as the font name. It then decodes the DICT data held in the second INDEX to record
 * the charset, Encoding, CharStrings, Private, FDArray and FDSelect offsets and the CID flag.
 * validate repeats the walk but fails unless there is exactly one font and any CharstringType it
 * gives is 2. The size helpers seek to a structure and measure it without keeping it, and every
 * read shares one cursor moved by seek. The nested Node types build output in three passes: layout
 * hands out offsets through a shared one-element cursor, resolve turns offset differences into
 * patch values, and writeTo copies each node into a target array.
 */
package app.font.cff;

import app.text.codec.ExceptionFormatter;
import app.layout.BuilderResults;
import app.layout.ByteBuffer2;
import app.layout.ListUtil;

import java.util.ArrayList;

public class CffParser {
    /**
     * Operator names indexed by DICT operator byte: single-byte operators 0 to 21 use their own
     * value, and escaped operators (12 followed by b) use 32 + b. For example, 12 6 maps to
     * CharstringType, 12 30 to ROS and 12 38 to FontName, so the table covers escape bytes 0 to
     * 38.
     */
    private static String[] STANDARD_STRINGS = {
            "version",
            "Notice",
            "FullName",
            "FamilyName",
            "Weight",
            "FontBBox",
            "BlueValues",
            "OtherBlues",
            "FamilyBlues",
            "FamilyOtherBlues",
            "StdHW",
            "StdVW",
            "Undefined_12",
            "UniqueID",
            "XUID",
            "charset",
            "Encoding",
            "CharStrings",
            "Private",
            "Subrs",
            "defaultWidthX",
            "nominalWidthX",
            "Undefined_22",
            "Undefined_23",
            "Undefined_24",
            "Undefined_25",
            "Undefined_26",
            "Undefined_27",
            "Undefined_28",
            "Undefined_29",
            "Undefined_30",
            "Undefined_31",
            "Copyright",
            "isFixedPitch",
            "ItalicAngle",
            "UnderlinePosition",
            "UnderlineThickness",
            "PaintType",
            "CharstringType",
            "FontMatrix",
            "StrokeWidth",
            "BlueScale",
            "BlueShift",
            "BlueFuzz",
            "StemSnapH",
            "StemSnapV",
            "ForceBold",
            "Undefined_12_15",
            "Undefined_12_16",
            "LanguageGroup",
            "ExpansionFactor",
            "initialRandomSeed",
            "SyntheticBase",
            "PostScript",
            "BaseFontName",
            "BaseFontBlend",
            "Undefined_12_24",
            "Undefined_12_25",
            "Undefined_12_26",
            "Undefined_12_27",
            "Undefined_12_28",
            "Undefined_12_29",
            "ROS",
            "CIDFontVersion",
            "CIDFontRevision",
            "CIDFontType",
            "CIDCount",
            "UIDBase",
            "FDArray",
            "FDSelect",
            "FontName"
    };
    /**
     * Reads from a private copy of the CFF bytes, so position 0 is the start of the CFF header.
     */
    protected CffDataReader reader;
    /**
     * Holds the header byte returned by readCount; parse and validate use it as the offset of the
     * first INDEX, not as a count.
     */
    protected int fontCount;
    protected int topDictEnd;
    protected int stringsEnd;
    protected int globalSubrsEnd;
    /**
     * Absolute offsets from the first INDEX; each consecutive pair bounds one entry whose bytes
     * become a font name, and the last element is where the second INDEX starts.
     */
    protected int[] topDictOffsets;
    /**
     * Offsets of the second INDEX; entry x is decoded as the DICT for fonts[x].
     */
    protected int[] stringOffsets;
    /**
     * Offsets of the third INDEX; its last element is where parse reads a fourth INDEX.
     */
    protected int[] globalSubrOffsets;
    /**
     * One entry per entry of the first INDEX, filled by parse or validate; isCid reads element 0,
     * so one of those must run first.
     */
    protected FontInfo[] fonts;

    /**
     * Copies length bytes starting at offset out of the source reader, which moves that reader's
     * position, so later seeks are relative to the CFF data alone.
     */
    public CffParser(StreamReader3 reader, int offset, int length) {
        reader.getSource().setPosition(offset);
        byte[] data = reader.readBytes(length);
        ByteBuffer2 buffer = new ByteBuffer2(data);
        StreamReader3 stream = new StreamReader3(buffer);
        this.reader = new CffDataReader(stream);
    }

    // Reads the four header bytes and returns the third one
    private int readCount() {
        this.reader.readUByte();
        this.reader.readUByte();

        // In the CFF header this third byte is the header size, which is why callers use it as the
        // offset of the first INDEX.
        short count = this.reader.readUByte();
        this.reader.readUByte();
        return count;
    }

    /**
     * Measures an FDSelect structure at offset. Format 0 takes 1 byte plus one byte per glyph.
     * Format 3 takes 1 format byte, a 2-byte range count, 3 bytes per range and a 2-byte sentinel;
     * for example, 2 ranges give 3 + 6 + 2 = 11. Any other format returns 1.
     */
    protected int fdSelectSize(int offset, int glyphCount) {
        int size = 1;
        this.seek(offset);
        short format = this.reader.readUByte();
        if(format == 0) {
            size += 1 * glyphCount;
        }
        else if(format == 3) {
            size = 3 + (this.reader.readShort() & 0xffff) * 3 + 2;
        }
        return size;
    }

    public void parse() {
        this.seek(0);
        this.fontCount = this.readCount();
        // Each INDEX starts where the previous one ends, so the last offset of one INDEX is passed
        // as the start of the next.
        int[] topDictOffs = this.readIndex(this.fontCount);
        this.topDictOffsets = topDictOffs;
        this.topDictEnd = topDictOffs[topDictOffs.length - 1];
        int[] stringOffs = this.readIndex(this.topDictEnd);
        this.stringOffsets = stringOffs;
        this.stringsEnd = stringOffs[stringOffs.length - 1];
        int[] globalSubrs = this.readIndex(this.stringsEnd);
        this.globalSubrOffsets = globalSubrs;
        this.globalSubrsEnd = globalSubrs[globalSubrs.length - 1];
        this.readIndex(this.globalSubrsEnd);
        // An INDEX of n entries yields n + 1 offsets, so this gives one font per entry; an empty
        // INDEX yields one offset and no fonts.
        this.fonts = new FontInfo[this.topDictOffsets.length - 1];
        int j = 0;
        while (j < this.fonts.length) {
            this.seek(this.topDictOffsets[j]);
            this.fonts[j] = new FontInfo();
            StringBuilder sb = new StringBuilder();
            // Bytes are widened one at a time to char, so each name byte becomes one character
            // with no charset decoding.
            for (int i = this.topDictOffsets[j]; i < this.topDictOffsets[j + 1]; ++i) {
                char ch = (char)this.reader.readUByte();
                sb.append(ch);
            }
            this.fonts[j].setName(BuilderResults.asString(sb));
            ++j;
        }
        // A font count other than one is only logged here; parsing continues over every font.
        if (this.fonts.length != 1) {
            ExceptionFormatter.logMessage("Count of Font[" + this.fonts[0].getName() + "] is" + this.fonts.length);
        }
        for (int x = 0; x < this.fonts.length; ++x) {
            this.seek(this.stringOffsets[x]);
            // The dict is decoded entry by entry until the cursor reaches the next offset, so an
            // entry that runs past that bound ends the loop once it has been read.
            while(this.position() < this.stringOffsets[x + 1]) {
                DictEntry entry = this.readDictEntry();
                if ("charset".equals(entry.name)) {
                    // These operators are read by casting their first operand to Integer, so they
                    // must use integer encodings; a real operand is a String and the cast would
                    // throw ClassCastException.
                    this.fonts[x].setCharset((Integer)entry.operands.get(0));
                    continue;
                }
                if ("Encoding".equals(entry.name)) {
                    this.fonts[x].setEncoding((Integer)entry.operands.get(0));
                    ExceptionFormatter.logMessage("Encoding of Font[" + this.fonts[x].getName() + "] is " + (Integer)entry.operands.get(0));
                    continue;
                }
                if ("CharStrings".equals(entry.name)) {
                    this.fonts[x].setCharStrings((Integer)entry.operands.get(0));
                    continue;
                }
                if ("Private".equals(entry.name)) {
                    // Private carries two operands, the size first and then the offset.
                    this.fonts[x].setPrivateLength((Integer)entry.operands.get(0));
                    this.fonts[x].setPrivateOffset((Integer)entry.operands.get(1));
                    continue;
                }
                if ("FDArray".equals(entry.name)) {
                    this.fonts[x].setFdArray((Integer)entry.operands.get(0));
                    continue;
                }
                if ("FDSelect".equals(entry.name)) {
                    this.fonts[x].setFdSelect((Integer)entry.operands.get(0));
                    continue;
                }
                if ("CharstringType".equals(entry.name)) {
                    int charStringsType = (Integer)entry.operands.get(0);
                    // A type of 2 is accepted silently; any other value is only logged here,
                    // whereas validate rejects it.
                    if (charStringsType == 2) continue;
                    ExceptionFormatter.logMessage("CharstringType of Font[" + this.fonts[x].getName() + "] is" + charStringsType);
                    continue;
                }
                // ROS anywhere in the dict marks the font as CID-keyed; every other operator is
                // ignored.
                if (!"ROS".equals(entry.name)) continue;
                this.fonts[x].setCid(true);
            }
        }
    }

    // Returns the absolute offsets of an INDEX's entries, or {offset + 2} for an empty INDEX
    protected int[] readIndex(int offset) {
        this.seek(offset);
        int count = this.reader.readShort() & 0xFFFF;
        if (count == 0) {
            return new int[]{offset + 2};
        }
        short offsetSize = this.reader.readOffSize();
        // The offsets array begins after the 2-byte count and the 1-byte offSize, and stored
        // offsets are 1-based, hence the - 1. For example, at offset 10 with count 2 and offSize
        // 1, data starts at 16 and dataOffset is 15, so a stored 1 maps to 16.
        int dataOffset = offset + 2 + 1 + (count + 1) * offsetSize - 1;
        int[] offsets = new int[count + 1];
        int i = 0;
        while (i < offsets.length) {
            offsets[i] = dataOffset + this.reader.readOffset(offsetSize);
            ++i;
        }
        return offsets;
    }

    /**
     * Measures an Encoding at seekIndex. The low 7 bits of the format byte select the layout:
     * format 0 uses one byte per code, format 1 uses 2 bytes per range, and any other value is
     * logged and counted at 3 bytes per entry. The 2 added at the end covers the format byte and
     * the count byte.
     */
    protected int encodingSize(int seekIndex) {
        this.seek(seekIndex);
        short encodingsFormat = this.reader.readUByte();
        int encodingsSize;
        if ((encodingsFormat & 0x7F) == 0) {
            encodingsSize = this.reader.readUByte();
        } else if ((encodingsFormat & 0x7F) == 1) {
            encodingsSize = this.reader.readUByte() * 2;
        } else {
            ExceptionFormatter.logMessage("Supplement Encoding: " + encodingsFormat);
            encodingsSize = this.reader.readUByte() * 3;
        }
        if ((encodingsFormat & 0x80) != 0) {
            // The supplement count follows the format and count bytes and the main table. For
            // example, format 0x81 with 3 ranges seeks to seekIndex + 8; a count of 2 there adds 1
            // + 6, giving 13, and the method returns 15.
            this.seek(seekIndex + 2 + encodingsSize);
            encodingsSize += 1 + this.reader.readUByte() * 3;
        }
        return 2 + encodingsSize;
    }

    /**
     * Measures a charset for nGlyphs glyphs. Glyph 0 is not listed, so only nGlyphs - 1 glyphs are
     * covered. Format 0 stores a 2-byte SID per glyph. Formats 1 and 2 store ranges of a 2-byte
     * SID and a count nLeft, 1 byte wide in format 1 and 2 bytes wide in format 2, each covering
     * nLeft + 1 glyphs. Any other format returns 1.
     */
    protected int charsetSize(int offset, int nGlyphs) {
        int count;
        int nLeft;
        int currentGlyph;
        int size;
        this.seek(offset);
        short format = this.reader.readUByte();
        size = format == 0 ? 1 + 2 * (nGlyphs - 1) : 1;
        if(format == 1) {
            currentGlyph = 0;
            size = 1;
            // Ranges are read until nGlyphs - 1 glyphs are covered. For example, with nGlyphs 11 a
            // single range with nLeft 9 covers 10 glyphs, giving a size of 1 + 3 = 4.
            while(currentGlyph < nGlyphs - 1) {
                this.reader.readShort();
                size += 2;
                nLeft = this.reader.readUByte();
                ++size;
                currentGlyph += nLeft + 1;
            }

            // A range total that overshoots is only logged; the size measured so far is still
            // returned.
            if(currentGlyph != nGlyphs - 1) {
                ExceptionFormatter.logMessage("Read charset error. Format: " + format);
            }
        }

        else if(format == 2) {
            count = 0;
            size = 1;
            while(count < nGlyphs - 1) {
                this.reader.readShort();
                size += 2;
                nLeft = this.reader.readShort() & 0xFFFF;
                size += 2;
                count += nLeft + 1;
            }

            if(count != nGlyphs - 1) {
                ExceptionFormatter.logMessage("Read charset error. Format: " + format);
            }
        }

        return size;
    }

    /**
     * Follows the same path as parse as far as the first two INDEXes. It returns true only when
     * there is exactly one font and its dict holds no CharstringType other than 2. It records only
     * the Encoding and the CID flag, not the other offsets.
     */
    public boolean validate() {
        this.seek(0);
        this.fontCount = this.readCount();
        int[] topDictOffs = this.readIndex(this.fontCount);
        this.topDictOffsets = topDictOffs;
        this.topDictEnd = topDictOffs[topDictOffs.length - 1];
        int[] stringOffs = this.readIndex(this.topDictEnd);
        this.stringOffsets = stringOffs;
        this.fonts = new FontInfo[this.topDictOffsets.length - 1];
        int j = 0;
        while (j < this.fonts.length) {
            this.seek(this.topDictOffsets[j]);
            this.fonts[j] = new FontInfo();
            StringBuilder sb = new StringBuilder();
            for (int i = this.topDictOffsets[j]; i < this.topDictOffsets[j + 1]; ++i) {
                char ch = (char)this.reader.readUByte();
                sb.append(ch);
            }
            this.fonts[j].setName(BuilderResults.asString(sb));
            ++j;
        }
        if (this.fonts.length == 1) {
            for (int x = 0; x < this.fonts.length; ++x) {
                this.seek(this.stringOffsets[x]);
                while(this.position() < this.stringOffsets[x + 1]) {
                    DictEntry entry = this.readDictEntry();
                    if ("Encoding".equals(entry.name)) {
                        this.fonts[x].setEncoding((Integer)entry.operands.get(0));
                        ExceptionFormatter.logMessage("Encoding of Font[" + this.fonts[x].getName() + "] is " + (Integer)entry.operands.get(0));
                        continue;
                    }
                    if ("CharstringType".equals(entry.name)) {
                        int charstringType = (Integer)entry.operands.get(0);
                        if (charstringType == 2) continue;
                        ExceptionFormatter.logMessage("CharstringType of Font[" + this.fonts[x].getName() + "] is" + charstringType);
                        // Returns as soon as a non-2 CharstringType is seen, so the rest of the
                        // dict is not decoded.
                        return false;
                    }
                    if (!"ROS".equals(entry.name)) continue;
                    this.fonts[x].setCid(true);
                }
            }
            return true;
        }
        ExceptionFormatter.logMessage("Count of Font[" + this.fonts[0].getName() + "] is" + this.fonts.length);
        return false;
    }

    /**
     * Returns the total byte length of the INDEX at offset, which is 2 when it is empty.
     */
    protected int indexSize(int offset) {
        this.seek(offset);
        int count = this.reader.readShort() & 0xFFFF;
        if(count == 0) {
            return 2;
        }

        else {
            short offsetSize = this.reader.readUByte();
            // Skips the count, the offSize and count offsets to land on the last offset, which
            // gives where the data ends.
            this.seek(offset + 2 + 1 + count * offsetSize);
            int lastOffset = this.reader.readOffset(offsetSize);
            // The header takes 3 bytes, the offsets take (count + 1) * offSize bytes, and the data
            // takes lastOffset - 1 bytes because offsets start at 1. For example, count 2, offSize
            // 1 and a last offset of 11 give 3 + 3 + 10 = 16.
            return (count + 1) * offsetSize + 3 + lastOffset - 1;
        }
    }

    /**
     * Reflects only the first font, as set by parse or validate.
     */
    public boolean isCid() {
        return this.fonts[0].isCid();
    }

    /**
     * Decodes one DICT entry by collecting operands until an operator byte, then looking the
     * operator up in STANDARD_STRINGS. The result keeps operands in their read order, as Integer
     * for integer encodings and as String for reals. A dict that ends without an operator leaves
     * the loop reading past it.
     */
    protected DictEntry readDictEntry() {
        ArrayList operands = new ArrayList();
        String name = null;
        boolean done = false;
        while (!done) {
            int b0;
            Object operand = null;
            // For example, byte 139 decodes to 0 and byte 32 to -107.
            if ((b0 = this.reader.readUByte()) >= 32 && b0 <= 246) operand = b0 - 139;
            else if (b0 >= 247 && b0 <= 250) {
                int b1 = this.reader.readUByte();
                // For example, bytes 247 0 decode to 108 and bytes 250 255 decode to 1131.
                operand = 256 * (b0 - 247) + b1 + 108;
            } else if (b0 >= 251 && b0 <= 254) {
                int b1 = this.reader.readUByte();
                // The negative mirror of the case above; for example, bytes 251 0 decode to -108.
                operand = -256 * (b0 - 251) - b1 - 108;
            } else if (b0 == 28) {
                operand = this.reader.readInt16();
            } else if (b0 == 29) {
                operand = this.reader.readInt32();
            } else if (b0 == 30) {
                // A real number is packed as two 4-bit nibbles per byte and kept as a decimal
                // string. For example, bytes 0x1a 0x5f give "1.5".
                StringBuilder sb = new StringBuilder();
                boolean inner = false;
                while (!inner) {
                    b0 = this.reader.readUByte();
                    int[] nibbles = new int[]{(b0 & 0xF0) >> 4, b0 & 0xF};
                    for (int i = 0; i < 2; ++i) {
                        String nibbleStr = null;
                        switch (nibbles[i]) {
                            case 10: {
                                nibbleStr = ".";
                                break;
                            }
                            case 11: {
                                nibbleStr = "E";
                                break;
                            }
                            case 12: {
                                nibbleStr = "E-";
                                break;
                            }
                            case 14: {
                                nibbleStr = "-";
                                break;
                            }
                            case 15: {
                                inner = true;
                                break;
                            }
                            // Nibble 13 has no case, so it falls here; it is logged and ends the
                            // number like nibble 15.
                            default: {
                                if (nibbles[i] >= 0 && nibbles[i] <= 9) {
                                    nibbleStr = String.valueOf(nibbles[i]);
                                    break;
                                }
                                ExceptionFormatter.logMessage("Parse nibble error");
                                inner = true;
                                break;
                            }
                        }
                        if (nibbleStr == null) continue;
                        sb.append(nibbleStr);
                    }
                }
                operand = BuilderResults.asString(sb);
            } else {
                // operator byte ends the entry; other bytes are skipped
                if (b0 >= 0 && b0 <= 21) {
                    // Escape byte 12 reads a second byte to pick from the escaped half of the
                    // table. Operator bytes 22 to 27, 31 and 255 are skipped without ending the
                    // entry.
                    name = b0 == 12 ? STANDARD_STRINGS[32 + this.reader.readUByte()] : STANDARD_STRINGS[b0];
                    done = true;
                }
                continue;
            }
            ListUtil.add(operands, operand);
        }
        return new DictEntry(name, operands);
    }

    protected void seek(int newPos){
        this.reader.getStream().setPosition(newPos);
    }

    protected int position(){
        return (int)this.reader.getStream().getPosition();
    }

    /**
     * Base for output nodes. layout records the cursor in nodeOffset[0]; the base adds no size, so
     * a plain node only marks a position. The offset stays -1 until layout runs, so resolve and
     * writeTo must follow layout.
     */
    protected abstract class Node {
        private int offset = -1;

        public Node() {
        }

        public void resolve() {
        }

        public void setOffset(int offs) {
            this.offset = offs;
        }

        public void writeTo(byte[] target) {
        }

        public void layout(int[] nodeOffset) {
            this.setOffset(nodeOffset[0]);
        }

        public int getOffset() {
            return this.offset;
        }
    }

    /**
     * Adds a fixed byte size that layout advances the shared cursor by, so later nodes are placed
     * right after this one.
     */
    protected abstract class SizedNode extends Node {
        protected int value;
        protected int size;

        protected SizedNode() {

        }

        @Override
        public void layout(int[] nodeOffset) {
            super.layout(nodeOffset);
            nodeOffset[0] = nodeOffset[0] + this.size;
        }
    }

    /**
     * Copies count bytes from the source, starting at start, into the target at this node's
     * offset. writeTo moves the source stream's position.
     */
    protected class RepeatedByte extends Node {
        private CffDataReader source;
        private int start;
        private int count;

        public RepeatedByte(CffDataReader source, int start, int count) {
            this.source = source;
            this.start = start;
            this.count = count;
        }

        @Override
        public void writeTo(byte[] target) {
            this.source.getStream().setPosition(this.start);
            int i = 0;
            while(i < this.count) {
                target[this.getOffset() + i] = this.source.readByte();
                ++i;
            }
        }

        @Override
        public void layout(int[] nodeOffset) {
            super.layout(nodeOffset);
            nodeOffset[0] = nodeOffset[0] + this.count;
        }
    }

    /**
     * Copies the held array at this node's offset and takes up exactly its length in layout.
     */
    protected class RawBytes extends Node {
        private byte[] bytes;

        public RawBytes(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public void writeTo(byte[] target) {
            int i = 0;
            while(i < this.bytes.length) {
                target[this.getOffset() + i] = this.bytes[i];
                ++i;
            }
            return;
        }

        @Override
        public void layout(int[] nodeOffset) {
            super.layout(nodeOffset);
            nodeOffset[0] = nodeOffset[0] + this.bytes.length;
        }
    }

    /**
     * A sized node whose value can be set after layout, so an offset known only after placement
     * can be written at a fixed size.
     */
    protected abstract class PatchableNode extends SizedNode {
        protected PatchableNode() {

        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Writes the 5-byte DICT integer form: byte 29 followed by the value in big-endian order, the
     * form readDictEntry decodes with readInt32.
     */
    protected class Int32Operand extends SizedNode {
        public Int32Operand(int value) {
            this.value = value;
            this.size = 5;
        }

        @Override
        public void writeTo(byte[] target) {
            assert (this.size == 5);
            target[this.getOffset()] = 29;
            target[this.getOffset() + 1] = (byte)(this.value >> 24 & 255);
            target[this.getOffset() + 2] = (byte)(this.value >> 16 & 255);
            target[this.getOffset() + 3] = (byte)(this.value >> 8 & 255);
            target[this.getOffset() + 4] = (byte)(this.value & 255);
        }
    }

    /**
     * Same 5-byte form as Int32Operand, but the value is filled in later, usually by an
     * OffsetFixup. The fixed size keeps the layout the same whatever value arrives.
     */
    protected class Int32Placeholder extends PatchableNode {
        public Int32Placeholder() {
            this.size = 5;
        }

        @Override
        public void writeTo(byte[] target) {
            assert (this.size == 5);
            target[this.getOffset()] = 29;
            target[this.getOffset() + 1] = (byte)(this.value >> 24 & 255);
            target[this.getOffset() + 2] = (byte)(this.value >> 16 & 255);
            target[this.getOffset() + 3] = (byte)(this.value >> 8 & 255);
            target[this.getOffset() + 4] = (byte)(this.value & 255);
        }
    }

    protected class IntBytes extends PatchableNode {
        public IntBytes(int size) {
            this.size = size;
        }

        @Override
        public void writeTo(byte[] target) {
            int i = 0;
            while(i < this.size) {
                // Writes the low size bytes big-endian; for example, size 3 and value 0x010203
                // give 01 02 03, and higher bytes are dropped.
                target[this.getOffset() + i] = (byte)(this.value >> (this.size - 1 - i) * 8 & 255);
                ++i;
            }
            return;
        }
    }

    /**
     * Writes the low 16 bits big-endian.
     */
    protected class Int16Node extends SizedNode {
        public Int16Node(int value) {
            this.value = value;
            this.size = 2;
        }

        @Override
        public void writeTo(byte[] target) {
            target[this.getOffset()] = (byte)(this.value >> 8 & 255);
            target[this.getOffset() + 1] = (byte)(this.value & 255);
        }
    }

    /**
     * Writes only the low 8 bits of the value.
     */
    protected class Int8Node extends SizedNode {
        public Int8Node(int value) {
            this.value = value;
            this.size = 1;
        }

        @Override
        public void writeTo(byte[] target) {
            target[this.getOffset()] = (byte)(this.value & 255);
        }
    }

    /**
     * Takes up no bytes; it only records a position for fixups to measure from.
     */
    protected class MarkerNode extends Node {
        public MarkerNode() {
        }
    }

    /**
     * Takes up no bytes. After layout, resolve stores the distance from the anchor to this node's
     * own position in the target.
     */
    protected class OffsetFixup extends Node {
        protected PatchableNode target;
        protected MarkerNode anchor;

        public OffsetFixup(PatchableNode target, MarkerNode anchor) {
            this.target = target;
            this.anchor = anchor;
        }

        @Override
        public void resolve() {
            this.target.setValue(this.getOffset() - this.anchor.getOffset());
        }
    }

    /**
     * Stores the distance plus one, matching the 1-based offsets that readIndex and indexSize
     * subtract one from.
     */
    protected class EndFixup extends OffsetFixup {
        public EndFixup(PatchableNode target, MarkerNode anchor) {
            super(target, anchor);
        }

        @Override
        public void resolve() {
            this.target.setValue(this.getOffset() - this.anchor.getOffset() + 1);
        }
    }

    /**
     * One decoded DICT entry: the operator name, or null if none was read, plus its operands in
     * read order.
     */
    protected class DictEntry {
        public final ArrayList operands;
        public final String name;

        public DictEntry(String name, ArrayList operands) {
            this.name = name;
            this.operands = operands;
        }
    }

    /**
     * Per-font values from the Top DICT; -1 marks an offset whose operator was not seen, while
     * privateLength and cidCount default to 0.
     */
    protected class FontInfo {
        private String name;
        private boolean cid = false;
        private int charset;
        private int encoding;
        private int charStrings;
        private int privateOffset;
        private int privateLength;
        private int fdArray;
        private int fdSelect;
        private int cidCount;

        public FontInfo() {
            this.charset = -1;
            this.encoding = -1;
            this.charStrings = -1;
            this.privateOffset = -1;
            this.fdArray = -1;
            this.fdSelect = -1;
        }

        public String getName() {
            return this.name;
        }

        public void setCharset(int charset) {
            this.charset = charset;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCid(boolean cid) {
            this.cid = cid;
        }

        public void setEncoding(int encoding) {
            this.encoding = encoding;
        }

        public boolean isCid() {
            return this.cid;
        }

        public int getCharset() {
            return this.charset;
        }

        public void setCharStrings(int charStringsOffset) {
            this.charStrings = charStringsOffset;
        }

        public int getEncoding() {
            return this.encoding;
        }

        public void setPrivateOffset(int privateOffset) {
            this.privateOffset = privateOffset;
        }

        public int getCharStrings() {
            return this.charStrings;
        }

        public void setPrivateLength(int privateLength) {
            this.privateLength = privateLength;
        }

        public int getPrivateOffset() {
            return this.privateOffset;
        }

        public void setFdArray(int fdArray){
            this.fdArray = fdArray;
        }

        public int getPrivateLength() {
            return this.privateLength;
        }

        public void setFdSelect(int fdSelect){
            this.fdSelect = fdSelect;
        }

        public int getFdArray() {
            return this.fdArray;
        }

        public void setCidCount(int cidCount){
            this.cidCount = cidCount;
        }

        public int getFdSelect() {
            return this.fdSelect;
        }

        public int getCidCount() {
            return this.cidCount;
        }
    }
}
