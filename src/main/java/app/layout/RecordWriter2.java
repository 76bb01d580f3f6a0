/*
 * Builds the byte array of a style or cell-format record from a CellStyle2. Each constructor
 * starts with a 6-byte header. selectFeatures then picks the blocks the source's flags call for,
 * sets or clears bits in the 4-byte flags field and adds each block's size to the length.
 * writeHeader allocates data at exactly that length and writes the blocks in the same order,
 * advancing cursor. The checks in these two methods must stay in step, or the writers overrun or
 * leave gaps. Layout mode writes only the border block, and the extended constructor adds the
 * alignment and protection blocks.
 */
package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Used for writing the 'Format record' information data.
 */
class RecordWriter2 extends BiffRecord {

    // Flag bits set in the record's flags field.
    private final static long FLAG_SPECIAL = 0x04000000;
    private final static long FLAG_NAME_EXISTS = 0x02000000L;
    private final static long FLAG_IND_FLAGS_CHANGE = 0x00080000L;
    private final static long FLAG_ATTR_MASK = 0x08000000L;
    
    /**
     * The record's flag bits and header flags.
     */
    private long flags;
    /**
     * Two-byte field written at offset 4. Bit 0x0001 marks a non-empty name, and the extended
     * constructor starts it at 2 and may add 0x0004.
     */
    private int headerFlags;

    /**
     * The object's cursor pointer, current position.
     */
    private int cursor;

    /**
     * Cache of the encoded name, set when the style has a name.
     */
    byte[] nameBytes = null;

    /**
     * The source object.
     */
    private CellStyle2 source;

    /**
     * Whether the alignment and protection blocks are written too.
     */
    private boolean extended;

    
    /**
     * Setup the settings for the class.
     */
    RecordWriter2(CellStyle2 data, boolean workbookGlobals)
    {
        // The record's data.
        this.source = data;
        
        // Setup.
        setLength(6);
        // selectFeatures must run first, since writeHeader sizes the data array from the length it
        // accumulates; a true workbookGlobals selects the border-only mode.
        selectFeatures(workbookGlobals);
        writeHeader(workbookGlobals);
    }

    /**
     * Same as above, also writing the alignment and protection blocks.
     */
    RecordWriter2(StyleSpecification extendedSpecification)
    {
        // Set before selectFeatures, which counts the alignment and protection blocks only when
        // this is true.
        this.extended = true;
        
        headerFlags = 2;
        
        if(extendedSpecification.extraFlag) headerFlags |= 0x0004;

        // The record's data.
        this.source = extendedSpecification.style;

        // Setup.
        setLength(6);
        selectFeatures(false);
        writeHeader(false);
    }

    /**
     * Marks the name flags and adds the name's size to the record's size.
     */
    private void encodeName()
    {
        // Sizeof name, and the name itself.
        flags |= FLAG_NAME_EXISTS;
        flags &= ~FLAG_IND_FLAGS_CHANGE;

        String name = source.getName();
        short nameSize;

        if(!StringUtil.isEmpty(name))
        {
            nameBytes = ByteWriter.toLatin1Bytes(name);
            // Five bytes beyond the name: a 2-byte size field, a 2-byte character count and a
            // 1-byte flag, as writeNameRecord writes them. A 5-byte name therefore takes 10 bytes,
            // while an empty name takes 2 bytes for the built-in id.
            nameSize = (short) (nameBytes.length + 5);
            headerFlags |= 0x0001;
        }
        else nameSize = 2;

        setLength(getLength() + nameSize);
    }

    /**
     * Selects the neccessary settings and computes the record's size.
     */
    private void selectFeatures(boolean isLayout)
    {
        boolean change = false;
        // The low 22 bits start set and each apply method clears the bits for properties the
        // source flags, while higher bits mark which blocks follow.
        flags = 0x003FFFFF;

        if(source != null)
        {
            if(isLayout)
            {
                // Apply the layout flags and update the total sizeof bytes needed.
                if(source.hasFlag(16224))
                {
                    change = true;
                    applyVideoFlags();
                    setLength(getLength() + 8);
                }
            }
            else
            {
                // The setSize method is called inside encodeName.
                if(source.hasFlag(16384))
                {
                    change = true;
                    encodeName();
                }
                if(source.hasFlag(20))
                {
                    change = true;
                    markSpecialFlag();
                    setLength(getLength() + 118); // 64 + 54 = 118
                }
                // The alignment block is counted only on the extended path, and writeHeader
                // repeats the same test.
                if(extended && source.hasFlag(4161664))
                {
                    change = true;
                    applyStreamFlags();
                    setLength(getLength() + 8);
                }
                if(source.hasFlag(16224))
                {
                    change = true;
                    applyVideoFlags();
                    setLength(getLength() + 8);
                }
                if(source.hasFlag(29360128))
                {
                    change = true;
                    applyTextFlags();
                    setLength(getLength() + 4);
                }
                if(extended && source.hasFlag(201326592))
                {
                    change = true;
                    applyExtraFlags();
                    setLength(getLength() + 2);
                }
            }
        }

        // With no block chosen, flags is written as zero and writeHeader skips every block,
        // leaving just the 6-byte header.
        if(!change)
            flags = 0;
    }

    /**
     * Marks the font block.
     */
    private void markSpecialFlag()
    {
        flags |= FLAG_SPECIAL;
    }

    /**
     * Writes down the record to the byte[] data.
     */
    private void writeHeader(boolean isLayout)
    {
        // Java zero-fills the new array, so any byte a writer leaves alone stays 0, which the
        // bitwise ORs below rely on.
        data = new byte[getLength()];

        // The first four bytes of the encoded flags go to offset 0, and the first two bytes of
        // headerFlags go to offset 4.
        System.arraycopy(ByteEncoder.toBytes(flags), 0, data, 0, 4);
        System.arraycopy(ByteEncoder.toBytes(headerFlags), 0, data, 4, 2);

        // Masking to the low 32 bits matches the four bytes written; a zero result means
        // selectFeatures chose no block.
        if(this.source != null && (flags & 0xFFFFFFFFL) != 0)
        {
            cursor = 6;

            // Layout mode mirrors the single border check in selectFeatures.
            if(isLayout)
            {
                if(source.hasFlag(16224))
                    writeLayoutInfo();
            }
            else
            {
                if(this.source.hasFlag(16384))
                    writeNameRecord();

                if(this.source.hasFlag(20))
                    writeFormatInfo();

                if(extended && this.source.hasFlag(4161664))
                    writeTrackInfo();

                if(this.source.hasFlag(16224))
                    writeLayoutInfo();

                if(this.source.hasFlag(29360128))
                    writeOffsets();

                if(extended && this.source.hasFlag(201326592))
                    writeFlags2();
            }
        }
    }

    /**
     * Applies the flag bits for the alignment block.
     */
    private void applyStreamFlags()
    {
        // Marks the alignment block as present, then clears one low bit for each alignment
        // property the source flags, plus bit 31 for reading order.
        flags |= FLAG_ATTR_MASK;

        if(source.hasFlag(32768))
            flags &= ~0x000001;
        
        if(source.hasFlag(65536))
            flags &= ~0x000002;
        
        if(source.hasFlag(524288))
            flags &= ~0x000004;
        
        if(source.hasFlag(262144))
            flags &= ~0x000008;

        if(source.isJustifyLast())
            flags &= ~0x000010;
        
        if(source.hasFlag(131072))
            flags &= ~0x000020;
        
        if(source.hasFlag(1048576))
            flags &= ~0x000040;
        
        if(source.isMergeCell())
            flags &= ~0x000080;

        if(source.hasFlag(2097152))
            flags &= ~0x80000000L;
    }

    /**
     * Marks the border block as present with bit 0x10000000 and clears bits 0x400 to 0x2000, one
     * for each border side flagged as 256, 512, 1024 or 2048.
     */
    private void applyVideoFlags()
    {
        // Borders.
        flags |= 0x10000000;
        
        if(source.hasFlag(256))
            flags &= ~0x000400;

        if(source.hasFlag(512))
            flags &= ~0x000800;
        
        if(source.hasFlag(1024))
            flags &= ~0x001000;
        
        if(source.hasFlag(2048))
            flags &= ~0x002000;
    }

    /**
     * Applies the flag bits for the fill block.
     */
    private void applyTextFlags()
    {
        flags |= 0x20000000;
        
        if(source.hasFlag(4194304))
            flags &= ~0x010000;
        
        if(source.hasFlag(8388608))
            flags &= ~0x020000;
        
        if(source.hasFlag(16777216))
            flags &= ~0x040000;
    }
    
    /**
     * Applies the flag bits for the protection block.
     */
    private void applyExtraFlags()
    {
        // Reached only on the extended path, since selectFeatures checks extended first.
        flags |= 0x40000000;
        
        if(source.hasFlag(67108864))
            flags &= ~0x000100;
        
        if(source.hasFlag(134217728))
            flags &= ~0x000200;
    }

    /**
     * Writes down the name of this cell format or style.
     */
    private void writeNameRecord()
    {
        if(nameBytes != null)
        {
            String name = source.getName();

            // The size field repeats the byte count plus five, matching what encodeName added to
            // the length.
            System.arraycopy(ByteEncoder.toBytes(nameBytes.length + 5), 0, data, cursor, 2);
            cursor += 2;

            // Character count; the following flag byte is set to 1 when this count differs from
            // the encoded byte count.
            System.arraycopy(ByteEncoder.toBytes(name.length()), 0, data, cursor, 2);

            if (name.length() != nameBytes.length)
                data[cursor + 2] = 1;

            cursor += 3;
            System.arraycopy(nameBytes, 0, data, cursor, nameBytes.length);
            cursor += nameBytes.length;
        }
        else
        {
            // For an empty name, only the second of the two counted bytes is set, to the built-in
            // id, or to 0 when that id is -1.
            data[cursor + 1] = (byte) (source.getBuiltInId() != -1 ? source.getBuiltInId() : 0);
            cursor += 2;
        }
    }

    /**
     * Writes down the font information into the data array.
     */
    private void writeFormatInfo()
    {
        // The block is 118 bytes, as counted in selectFeatures: 64 zero bytes, then fields at
        // offsets 64 to 117 from cursor.
        for(int t = 0; t < 64; ++t)
            data[cursor + t] = 0;

        // Font size times 20 in four bytes when flag 1 is set, otherwise 0xFF in all four; for
        // example, size 11 gives 220.
        if(this.source.hasFlag(1))
            System.arraycopy(ByteEncoder.toBytes((source.getFont().getSize() * 20)), 0, data, cursor + 64, 4);
        else
            for(int t = 0; t < 4; ++t)
                data[cursor + 64  + t] = (byte) 0xFF;

        data[cursor + 68] |= source.getFont().isItalic() ? 0x02 : 0x00;
        data[cursor + 68] |= source.getFont().isStrikeout() ? (byte)0x80 : 0x00;

        // Two-byte weight, 700 for bold and 400 otherwise, or two 0xFF bytes when flag 4 is clear.
        if(this.source.hasFlag(4))
            System.arraycopy(ByteEncoder.toBytes((short)(source.getFont().isBold() ? 700 : 400)), 0, data, cursor + 72, 2);
        else
            for(int t = 0; t < 2; ++t)
                data[cursor + 72 + t] = (byte) 0xFF;

        // Stays -1 unless flag 8 is set and the font is subscript (2) or superscript (1).
        short fontStyle = -1;

        if(this.source.hasFlag(8))
        {
            if(this.source.getFont().isSubscript())
                fontStyle = 2;
            else
            if(this.source.getFont().isSuperscript())
                fontStyle = 1;
        }

        System.arraycopy(ByteEncoder.toBytes(fontStyle), 0, data, cursor + 74, 2);

        // Holds the underline code: underlines 1 to 4 map to 0x01, 0x02, 0x21 and 0x22. A clear
        // flag 6 or any other value leaves -1, which is stored as byte 0xFF.
        int fontSize = -1;
        if(this.source.hasFlag(6))
        {
            switch(this.source.getFont().getUnderline())
            {
                case 1:  fontSize = 0x01; break;
                case 2:  fontSize = 0x02; break;
                case 3:  fontSize = 0x21; break;
                case 4:  fontSize = 0x22; break;
                default: break;
            }
        }

        data[cursor + 76] = (byte)((fontSize));

        for(int t=0; t < 3; ++t)
            data[cursor + 77 + t] = 0;

        // When flag 3 is set, this is the palette index of the font colour, with 0x7FFF passed as
        // the fallback; otherwise -1 fills all four bytes.
        int indentShift = -1;

        if(this.source.hasFlag(3))
            indentShift = source.getPaletteIndex(source.getFont().getColor(), 0x7FFF);

        System.arraycopy(ByteEncoder.toBytes(indentShift), 0, data, cursor + 80, 4);

        for(int t=0; t < 4; ++t)
            data[cursor + 84 + t] = 0;

        // 0x98 when flag 4 or 5 is set, else 0x9A; flag 7 then clears 0x80, so flags 4 and 7
        // together give 0x18.
        int flowFlags = (this.source.hasFlag(4) || this.source.hasFlag(5)) ? 0x98 : 0x9A;

        System.arraycopy(ByteEncoder.toBytes(source.hasFlag(7) ? flowFlags & ~0x80 : flowFlags),
                         0, data, cursor + 88, 4);

        // These two words and the byte at offset 100 are 0 when their source flag is set and 1
        // when it is clear.
        System.arraycopy(ByteEncoder.toBytes((this.source.hasFlag(8) ? 0 : 1)), 0, data, cursor + 92,  4);
        System.arraycopy(ByteEncoder.toBytes((this.source.hasFlag(6) ? 0 : 1)), 0, data, cursor + 96,  4);

        if(!this.source.hasFlag(4))
        {
            data[cursor + 100] = 1;
            data[cursor + 101] = 0;
            data[cursor + 102] = 0;
            data[cursor + 103] = 0;
        }
        else
        {
            data[cursor + 100] = 0;
            data[cursor + 101] = 0;
            data[cursor + 102] = 0;
            data[cursor + 103] = 0;
        }

        for(int t=0; t < 12; ++t)
            data[cursor + 104 + t] = 0;

        // Advancing by 118 leaves cursor exactly past the size that selectFeatures reserved.
        System.arraycopy(ByteEncoder.toBytes((short)1), 0, data, cursor + 116, 2);
        cursor += 118;
    }

    /**
     * Writes down the alignment values.
     */
    private void writeTrackInfo()
    {
        // The value we write down, 0 to 7.
        byte lowColor = 0, highColor = 2;

        // Byte 0 packs horizontal alignment in bits 0-2, wrap in bit 3, vertical alignment in bits
        // 4-6 and justify-last in bit 7. An unmatched horizontal value stays 0 and an unmatched
        // vertical value stays 2.
        if(source.hasFlag(32768))
        {
            switch(source.getHorizontalAlignment())
            {
                case 0x101: lowColor = 1; break;
                case 0x103: lowColor = 3; break;
                case 0x327: lowColor = 7; break;
                case 0x504: lowColor = 4; break;
                case 0x506: lowColor = 6; break;
                case 0x700: lowColor = 0; break;
                case 0x70A: lowColor = 2; break;
                case 0x71D: lowColor = 5; break;
            }
        }

        data[cursor] = lowColor;

        if(source.hasFlag(524288))
        {
            if(source.isWrapText())
                data[cursor] |= 0x08;
        }

        if(source.hasFlag(65536))
        {
            switch(source.getVerticalAlignment())
            {
                case 0x200:
                    highColor = 0;
                    break;
                case 0x210:
                    highColor = 2;
                    break;
                case 0x327:
                    highColor = 4;
                    break;
                case 0x70A:
                    highColor = 1;
                    break;
                case 0x71D:
                    highColor = 3;
                    break;
            }
        }

        data[cursor] |= (byte)(highColor << 4);

        if(source.isJustifyLast())
            data[cursor] |= 0x80;

        if(source.hasFlag(262144))
        {
            int offset = source.getRotation();

            // Negative rotations are mapped to 90 minus the rotation, e.g. -45 becomes 135.
            if(offset < 0)
                offset = 90 - offset;

            // The cast keeps only the low 8 bits; when flag 262144 is clear, this byte stays 0.
            data[cursor + 1] = (byte) offset;
        }

        // Indent is capped at 15 in the low nibble of byte 2, so an indent of 20 gives 0x0F.
        // Shrink-to-fit goes in 0x10, merge in 0x20 and reading order in bits 6-7.
        if(source.getIndent() <= 0x000F)
            data[cursor + 2] = (byte) source.getIndent();
        else
            data[cursor + 2] = 0x0F;

        if(source.isShrinkToFit())
            data[cursor + 2] |= 0x10;

        if(source.isMergeCell())
            data[cursor + 2] |= 0x20;

        if(source.hasFlag(2097152))
        {
            int selection = 0;
            // Reading orders other than 0, 1 and 2 leave selection at 0.
            switch(source.getReadingOrder())
            {
                case 0: selection = 0; break;
                case 1: selection = 1; break;
                case 2: selection = 2; break;
            }

            data[cursor + 2] |= (byte)(selection << 6);
        }

        // The full, uncapped indent goes in bytes 4 to 7, and byte 3 stays 0.
        System.arraycopy(ByteEncoder.toBytes(source.getIndent()), 0, data, cursor + 4, 4);

        cursor += 8;
    }

    /**
     * Writes down the border styles and colours.
     */
    private void writeLayoutInfo(
    )
    {
        // Line styles fill 4-bit slots at shifts 0, 4, 8 and 12 for sides 1, 2, 4 and 8, and their
        // palette indices, with fallback 0x40, go at shifts 0, 7, 16 and 23. For example, side 1
        // with style 1 and colour 8, plus side 2 with style 2 and colour 9, give align 0x21 and
        // indent 8 | 9<<7 = 1160.
        int align = 0;
        int indent = 0;

        if(source.hasFlag(256))
        {
            align = source.getBorders().get(1).getLineStyle();
            indent = source.getPaletteIndex(source.getBorders().get(1).color, 0x40);
        }

        if(source.hasFlag(512))
        {
            align |= (source.getBorders().get(2).getLineStyle() << 4);
            indent |= source.getPaletteIndex(source.getBorders().get(2).color, 0x40) << 7;
        }

        if(source.hasFlag(1024))
        {
            align |= (source.getBorders().get(4).getLineStyle() << 8);
            indent |= source.getPaletteIndex(source.getBorders().get(4).color, 0x40) << 16;
        }

        if(source.hasFlag(2048))
        {
            align |= (source.getBorders().get(8).getLineStyle() << 12);
            indent |= source.getPaletteIndex(source.getBorders().get(8).color, 0x40) << 23;
        }

        // Only the low 16 bits are kept, which is room for the four 4-bit style slots.
        short valign = (short) align;
        System.arraycopy(ByteEncoder.toBytes(valign), 0, data, cursor, 2);

        int indentSize = (int) (indent);
        System.arraycopy(ByteEncoder.toBytes(indentSize), 0, data, cursor + 2, 4);

        // The last two bytes of the 8-byte block stay zero.
        data[cursor + 6] = 0;
        data[cursor + 7] = 0;
        cursor += 8;
    }

    /**
     * Writes down the fill pattern and the fill colours.
     */
    private void writeOffsets(
    )
    {
        short valign = 0;

        // The fill pattern starts at bit 10 of the first word; when flag 4194304 is clear, the
        // word is 0.
        if(source.hasFlag(4194304))
            valign |= (source.getFillPattern() << 10);

        System.arraycopy(ByteEncoder.toBytes(valign), 0, data, cursor, 2);

        boolean[] halign  = new boolean[1];
        halign[0] = false;
        int theHAlign   = source.getPaletteIndex(source.getFillColor(), 0x40);
        boolean isDistributed1 = halign[0];

        boolean[] valignArr = new boolean[1];
        valignArr[0] = false;
        // The fill colour index takes the low 7 bits and the background index, with fallback 0x41,
        // is shifted 7 bits left; for example, 10 and 64 give 10 | 8192 = 8202.
        int theVAlign   = source.getPaletteIndex(source.getBackgroundColor(), 0x41);
        boolean isDistributed2 = valignArr[0];

        valign = 0;
        valign |= theHAlign;
        valign |= (theVAlign << 7);

        System.arraycopy(ByteEncoder.toBytes(valign), 0, data, cursor + 2, 2);

        // Four bytes in all, matching the size that selectFeatures added.
        cursor += 4;
    }

    /**
     * Sets the locked and hidden bits.
     */
    private void writeFlags2()
    {
        // Locked sets bit 0x01 and hidden sets bit 0x02 of the first byte; the second byte of this
        // 2-byte block stays 0.
        if(this.source.isLocked())
            data[cursor] |= 0x01;

        if(this.source.isHidden())
            data[cursor] |= 0x02;

        cursor += 2;
    }
}
