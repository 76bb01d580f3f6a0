/*
 * Serializes a method description and its associated symbol record into a sequence of binary
 * packets on a PacketWriter3. Each packet is opened with writeHeader, filled with fixed-width
 * integers, padding and strings, and flushed with sendPacket. Long strings are split either into
 * pieces inside one packet (writeChunked, using maxStringLength) or across separate continuation
 * packets (writeStringParts and writeStringChunks, using chunkSize). writeAll drives the full
 * method sequence and needs the four-argument constructor, because it reads methodInfo and symbol.
 * writeSymbol is a separate entry point that sets symbol itself and emits one self-contained
 * packet for a given record.
 */
package app.layout;

import java.util.ArrayList;

class ClassEncoder {
    /**
     * Packet sink for every write; each record is bracketed by writeHeader and sendPacket, except
     * where writeModuleSymbol is told its caller already opened the packet.
     */
    private PacketWriter3 output;
    private MethodInfo methodInfo;
    /**
     * Record being encoded. Its alignment value selects the cast used throughout: NameRecord2 for
     * 4, ValueSymbol for 1 and 5, TextSettings for 6.
     */
    private RecordBase symbol;
    /**
     * Piece length for strings sent as separate continuation packets and for countChunks. It is
     * static, so every instance shares it.
     */
    private static int chunkSize = 203;
    /**
     * Compared unsigned (& 0xFF) to gate optional fields: writeMethodBody adds a length at 3 or
     * above, and writeMemberInfo adds a sequence at 4 or above. It stays 3 when the two-argument
     * constructor is used.
     */
    private byte formatVersion = 3;
    /**
     * Piece length for strings that writeChunked splits inside a single packet.
     */
    private int maxStringLength = 512;

    /**
     * Looks up the symbol by the method's class name in the style settings, so writeAll can read
     * both methodInfo and symbol.
     */
    ClassEncoder(Context2 context, MethodInfo methodInfo, PacketWriter3 packetWriter3, byte formatVersion) {
        this.methodInfo = methodInfo;
        output = packetWriter3;
        symbol = context.getSettings().getStyles().findRecord(methodInfo.getClassName());
        this.formatVersion = formatVersion;
    }

    /**
     * Leaves methodInfo and symbol unset, which fits writeSymbol: it assigns symbol itself and
     * does not read methodInfo.
     */
    ClassEncoder(Context2 context, PacketWriter3 packetWriter3) {
        output = packetWriter3;
    }

    /**
     * Emits one packet for record: header fields, three flag words, kind, scope and visibility
     * codes, a run of length-prefixed strings, the attribute list, a per-alignment tail, and
     * finally a tagged payload. Storing record into symbol first lets the helper methods read it.
     */
    void writeSymbol(RecordBase record) {
        symbol = record;
        Object payload = record.payload;
        // True only for a non-empty String payload. In that case the initial value and expression
        // are suppressed and the payload text is written at the end instead. An Integer payload
        // gives false.
        boolean hasExtraText = payload != null && payload instanceof String ? !StringUtil.isEmpty((String) payload) : false;
        output.writeHeader(2166);
        // The header id is repeated as a 4-byte field at the start of the body, the same pattern
        // used by the 2050–2058 and 2148 records below.
        output.writeBytes(2166, 4);
        output.writeBytes(symbol.alignment, 2);
        // The first flag word puts enabled at bit 0. Bits 0x2 (locked) and 0x4 (label3 present)
        // exist only for alignment 4, and higher bits come from the record's predicates.
        int flags = record.isEnabled() ? 1 : 0;
        boolean hasLabel3 = false;
        if (record.alignment == 4) {
            NameRecord2 nameRecord = (NameRecord2) record;
            if (nameRecord.isLocked()) {
                flags |= 0x2;
            }
            hasLabel3 = !StringUtil.isEmpty(nameRecord.label3);
            if (hasLabel3) {
                flags |= 0x4;
            }
        }
        if (record.isFlagFour()) {
            flags |= 0x8;
        }
        // Bit 0x10 is clear only when flagEighty is false and the payload is a non-empty String.
        if (record.isFlagEighty()) {
            flags |= 0x10;
        } else if (!hasExtraText) {
            flags |= 0x10;
        }
        if (record.isFlagEight()) {
            flags |= 0x20;
        }
        if (record.isFlagTen()) {
            flags |= 0x40;
        }
        if (record.isFlagTwenty()) {
            flags |= 0x80;
        }
        if (record.isFlagForty()) {
            flags |= 0x100;
        }
        output.writeBytes(flags, 2);
        int attrCount = symbol.style != null ? symbol.style.getCount() : 0;
        // Forcing the count to zero unless flagEighty keeps this field consistent with the
        // attribute loop below, which is also gated on flagEighty.
        if (!symbol.isFlagEighty()) {
            attrCount = 0;
        }
        output.writeBytes(attrCount, 4);
        // The second flag word reuses the variable, starting again from flagOne at bit 0.
        flags = record.isFlagOne() ? 1 : 0;
        if (record.isFlagTwo()) {
            flags |= 0x2;
        }
        if (record.alignment == 4) {
            NameRecord2 nameRecord = (NameRecord2) record;
            if (nameRecord.isFixed()) {
                flags |= 0x4;
            }
            if (nameRecord.isDefault()) {
                flags |= 0x80;
            }
        }
        if (record.visible) {
            flags |= 0x10;
        }
        output.writeBytes(flags, 2);
        writeKind();
        output.writeByte(symbol.kind);
        output.writeByte(symbol.attr);
        output.writeByte(symbol.mode);
        output.writeBytes(symbol.position, 2);
        // Passing false maps the version for every alignment, whereas writeSymbolDetails passes
        // true and maps it only for alignment 4.
        writeKindFlag(false);
        writeScope();
        writeVisibility();
        output.writeZeros(1);
        // These five strings are written unconditionally; an empty one costs only its 4-byte zero
        // length.
        writeChunked(symbol.text, maxStringLength);
        writeChunked(symbol.footer, maxStringLength);
        writeChunked(symbol.label, maxStringLength);
        writeChunked(symbol.getTitle(), maxStringLength);
        writeChunked(symbol.getSubtitle(), maxStringLength);
        // label3 follows only when flag 0x4 above announced it, so a reader can rely on that bit
        // to know whether this string is present.
        if (hasLabel3) {
            String string = symbol.alignment == 4 ? ((NameRecord2) symbol).label3
                    : null;
            writeChunked(string, maxStringLength);
        }
        if (attrCount > 0 && symbol.isFlagEighty()) {
            StyleRunList attrList = symbol.getStyle();
            for (int i = 0; i < attrCount; i++) {
                writeAttribute((Attribute) attrList.get(i));
            }
        }
        // The tail depends on alignment. Alignments other than 1, 5, 4 and 6 add nothing here.
        switch (symbol.alignment) {
            case 1: {
                ValueSymbol valueSymbol = (ValueSymbol) symbol;
                // With a String payload, null is written here (a zero length) because the payload
                // carries the text instead.
                String name = hasExtraText ? null : valueSymbol.initialValue;
                writeChunked(name, maxStringLength);
                break;
            }
            case 5: {
                ValueSymbol valueSymbol = (ValueSymbol) symbol;
                output.writeBytes(symbol.getExtraData().value, 4);
                // The 1/0 count and the padding keep the area fixed at 8 bytes. With lines it is 2
                // bytes plus 6 zeros (2*(4-1)); without lines it is 8 zeros.
                boolean hasLines = !hasExtraText && !StringUtil.isEmpty(valueSymbol.initialValue);
                output.writeBytes(hasLines ? 1 : 0, 2);
                if (hasLines) {
                    output.writeBytes(0, 2);
                }
                output.writeZeros(2 * (4 - (hasLines ? 1 : 0)));
                output.writeZeros(2);
                if (hasLines) {
                    writeChunked(valueSymbol.initialValue, maxStringLength);
                }
                break;
            }
            case 4: {
                NameRecord2 recordS = (NameRecord2) symbol;
                writeOptionalString(recordS.getCaption(), maxStringLength);
                writeOptionalString(recordS.getDescription(), maxStringLength);
                break;
            }
            case 6:
                // Passing true makes writeModuleSymbol write its fields into this already-open
                // packet, with no header or sendPacket of its own.
                writeModuleSymbol(true);
        }
        // An expression is taken only for alignments 1 and 5 without a String payload; otherwise
        // null produces a part count of 0.
        String expression = (symbol.alignment != 1 && symbol.alignment != 5) || hasExtraText ? null
                : ((ValueSymbol) symbol).getExpression();
        writeNestedChunks(expression, maxStringLength);
        // For alignment 1 the initial value is written again here, this time behind a 2-byte
        // presence flag.
        String maybeValue = symbol.alignment == 1 && !hasExtraText ? ((ValueSymbol) symbol).initialValue : null;
        writeOptionalString(maybeValue, maxStringLength);
        String maybeName = symbol.alignment == 4 ? ((NameRecord2) symbol).getName() : null;
        writeOptionalString(maybeName, maxStringLength);
        // Payload tag: 1 is followed by chunked text, 2 by a 2-byte integer, and 0 covers null and
        // every other type.
        if (payload != null) {
            if (payload instanceof String) {
                output.writeByte((byte) 1);
                writeChunked((String) payload, maxStringLength);
            } else if (payload instanceof Integer) {
                output.writeByte((byte) 2);
                output.writeBytes((Integer) payload, 2);
            } else
                output.writeByte((byte) 0);
        } else
            output.writeByte((byte) 0);
        output.sendPacket();
    }

    /**
     * Maps version 0→3, 1→1 and 2→2, and anything else to 0. With skipEnum true, only alignment 4
     * is mapped. For example, version 0 with alignment 5 and skipEnum true writes 0.
     */
    private void writeKindFlag(boolean skipEnum) {
        short numFlag = 0;
        if (!skipEnum || this.symbol.alignment == 4) {
            switch (this.symbol.version) {
                case 2: numFlag = 2;
                    break;
                case 1: numFlag = 1;
                    break;
                case 0: numFlag = 3;
                    break;
                default:
                    break;
            }
        }
        output.writeBytes(numFlag, 2);
    }

    /**
     * Maps spacing 1, 2 and 3 to 0, 1 and 2 in a 4-byte field. Unknown spacing also yields 0, so
     * it reads back like spacing 1.
     */
    private void writeScope() {
        int value;
        switch (symbol.spacing) {
            case 1:
                value = 0;
                break;
            case 2:
                value = 1;
                break;
            case 3:
                value = 2;
                break;
            default:
                value = 0;
        }
        output.writeBytes(value, 4);
    }

    /**
     * Indices 2 and 3 are swapped on the wire (2→3, 3→2); 0 and 1 pass through, and anything else
     * becomes 0. The result is a single byte.
     */
    private void writeVisibility() {
        int value;
        switch (symbol.getIndex()) {
            case 0:
                value = 0;
                break;
            case 1:
                value = 1;
                break;
            case 2:
                value = 3;
                break;
            case 3:
                value = 2;
                break;
            default:
                value = 0;
        }
        output.writeByte((byte) value);
    }

    /**
     * Inline attribute form used inside the writeSymbol packet. It writes the name, a value-type
     * byte, one pad byte, the data type and the nonDefaultName flag. After that comes either the
     * text (kind 1) or an 8-byte value slot, plus a string for the default case.
     */
    private void writeAttribute(Attribute attribute) {
        writeChunked(attribute.name, maxStringLength);
        int valueType = 0;
        int type = attribute.getKind();
        int valueField = 0;
        boolean booleanField = false;
        // Kind 1 is text: valueType and valueField both stay 0, and the text is written after the
        // fixed fields.
        if (type == 1) {
            StringUtil.isEmpty(attribute.getText());
            valueField = 0;
        } else {
            if (attribute.getValue() != null) {
                // The type code picks the slot layout: 14 writes a Double, 9 a 4-byte Integer plus
                // 4 zeros, and 3 a Boolean byte plus 7 zeros. Any other code writes 8 zeros
                // followed by a string.
                int typeCode = TypeCodes.typeCodeFor(attribute.getValue().getClass());
                switch (typeCode) {
                    case 14:
                        valueField = 1;
                        break;
                    case 9:
                        valueField = 2048;
                        break;
                    case 3:
                        valueField = 4;
                        booleanField = ((Boolean) attribute.getValue()).booleanValue();
                        break;
                    default:
                        valueField = 2;
                        break;
                }
                valueType |= 1;
            } else {
                // A null value still sets valueType 1. Since valueField stays 0, it falls into the
                // default branch: 8 zeros then an empty string when data is null.
                valueType = 1;
            }
        }
        output.writeByte((byte) valueType);
        output.writeZeros(1);
        output.writeBytes(attribute.getDataType(), 2);
        output.writeBytes(attribute.nonDefaultName ? 1 : 0, 2);
        if (attribute.getKind() == 1) {
            writeChunked(attribute.getText(), maxStringLength);
        } else {
            // Every branch fills exactly 8 bytes before any trailing string, so the slot width
            // does not depend on the value type.
            switch (valueField) {
                case 1:
                    output.writeDouble(((Double) attribute.data));
                    break;
                case 2048:
                    output.writeBytes((Integer) attribute.data, 4);
                    output.writeZeros(4);
                    break;
                case 4:
                    output.writeByte((byte) (booleanField ? 0 : 1)); // 0 = true, 1 = false
                    output.writeZeros(7);
                    break;
                default:
                    output.writeZeros(8);
                    String text = attribute.data == null ? "" : BuilderResults.asString(attribute.getValue());
                    output.writeString(text);
            }
        }
    }

    /**
     * One 2052 continuation packet carrying a single string piece, with the id repeated in the
     * body; writeStringChunks sends its pieces through this.
     */
    private void writeNamespace(String string) {
        output.writeHeader(2052);
        output.writeBytes(2052, 4);
        output.writeString(string);
        output.sendPacket();
    }

    /**
     * Writes a 2-byte presence flag (0 or 1) and the chunked string only when present. Whatever
     * StringUtil.isEmpty treats as empty gets flag 0 and nothing more.
     */
    private void writeOptionalString(String string, int maxLength) {
        if (StringUtil.isEmpty(string))
            output.writeBytes(0, 2);
        else {
            output.writeBytes(1, 2);
            writeChunked(string, maxLength);
        }
    }

    /**
     Write string in smaller encoded chunks to allow for long strings. The number of chunks
     must be known ahead of time, encoded, and written to the output prior to this.
     */
    private void writeStringParts(String string, int expectedChunks) {
        // Example with chunkSize 203: a 450-char string and expectedChunks 3 give pieces 0–203,
        // 203–406 and 406–450, then returns. A 406-char string with 2 chunks gives 0–203 and
        // 203–406.
        int start = 0;
        for (int i = 0; i < expectedChunks; i++) {
            // Using >= lets the final piece be exactly chunkSize long without producing an extra
            // empty piece.
            if (start + chunkSize >= string.length()) {
                writeShortString(string.substring(start));
                return;
            }
            writeShortString(string.substring(start, start + chunkSize));
            start += chunkSize;
        }
        // Reached only when expectedChunks is used up before the string ends, including
        // expectedChunks 0. The full string then goes out in one more 205 packet.
        output.writeHeader(205);
        output.writeString(string);
        output.sendPacket();
    }

    /**
     * One 205 packet holding a single string; unlike the 2052 and higher records, it does not
     * repeat its id in the body.
     */
    private void writeShortString(String string) {
        output.writeHeader(205);
        output.writeString(string);
        output.sendPacket();
    }

    /**
     Writes every record describing the method and its symbol.
     */
    void writeAll() {
        // The order is what the reader sees. The counts from writeMembers precede the continuation
        // packets it sends itself, and any raw extension bytes sit between those and the 2050
        // header. The long-name record appears only for alignment 5 with a value, which matches
        // the flag set in writeSymbolDetails.
        writeClassFlags();
        writeMembers();
        byte[] chunk = this.methodInfo.extensionData;
        if (chunk != null)
            output.sendRaw(chunk);
        writeHeader();
        writeSymbolDetails();
        if (symbol.alignment == 5) {
            if (((ValueSymbol) symbol).getValue() != null)
                writeLongName();
        }
        writeNames();
        writeMethodBody();
    }

    /**
     * The first word packs modifier predicates into bits 0x1–0x400. getKind 1 adds 0x40 and
     * getKind 2 adds 0x1000. Then come autoFormatIndex, a second word of six predicates, 4 zero
     * bytes, the signature and 2 zero bytes.
     */
    private void writeClassFlags() {
        output.writeHeader(429);
        short flags = 0;
        flags = methodInfo.isStatic() ? (short) (flags | 0x1) : flags;
        flags |= this.methodInfo.isFinal() ? 0x2 : 0;
        flags = methodInfo.isSynchronized() ? (short) (flags | 0x4) : flags;
        flags = methodInfo.isNative() ? (short) (flags | 0x8) : flags;
        flags = methodInfo.isAbstract() ? (short) (flags | 0x10) : flags;
        flags = methodInfo.isStrict() ? (short) (flags | 0x20) : flags;
        flags = methodInfo.getKind() == 1 ? (short) (flags | 0x40) : flags;
        flags = methodInfo.isVarargs() ? (short) (flags | 0x80) : flags;
        flags = methodInfo.autoFormat ? (short) (flags | 0x100) : flags;
        flags = methodInfo.isBridge() ? (short) (flags | 0x200) : flags;
        flags = methodInfo.isEnum() ? (short) (flags | 0x400) : flags;
        flags = methodInfo.getKind() == 2 ? (short) (flags | 0x1000) : flags;
        output.writeBytes(flags, 2);
        output.writeBytes(methodInfo.autoFormatIndex, 2);
        flags = methodInfo.isOverride() ? (short)1 : 0;
        flags = methodInfo.isConstructor() ? (short)(flags | 0x2) : flags;
        flags = methodInfo.isAnnotated() ? (short)(flags | 0x4) : flags;
        flags = methodInfo.isInterface() ? (short)(flags | 0x8) : flags;
        flags = methodInfo.isVolatile() ? (short)(flags | 0x10) : flags;
        flags = methodInfo.isTransient() ? (short)(flags | 0x20) : flags;
        output.writeBytes(flags, 2);
        output.writeZeros(4);
        String signature = this.methodInfo.getSignature();
        Object payload = this.symbol.payload;
        // A String payload replaces the method signature, dropping everything up to and including
        // the first '!'. For example, "ab!cd" becomes "cd"; without a '!' the whole payload is
        // used.
        if (payload != null && payload instanceof String) {
            signature = (String) payload;
            int index = signature.indexOf('!');
            if (index != -1)
                signature = signature.substring(index + 1);
        }
        output.writeString(signature);
        output.writeZeros(2);
        output.sendPacket();
    }

    /**
     * Sends one 220 packet with the flags, the attribute count and four piece counts. It then
     * sends the strings as continuation packets in this order: expression, initial value, caption
     * then name, each attribute's name and value, and the note.
     */
    private void writeMembers() {
        output.writeHeader(220);
        // The low bits carry the alignment and the feature bits are ORed above it. For example, a
        // locked, enabled alignment-4 record gives 4|0x40|0x80|0x100 = 0x1C4.
        short flags = (short) symbol.alignment;
        int type = symbol.getAlignment();
        int initialChunks = 0;
        int textChunks = 0;
        int noteChunks = 0;
        int nameChunks = 0;
        boolean hasExpression = false;
        boolean hasInitial = false;
        boolean hasNote = false;
        boolean isName = false;
        if (type == 4) {
            NameRecord2 nameRecord = (NameRecord2) symbol;
            // For alignment 4, textChunks counts the caption. For value symbols the same field
            // counts the expression, so the slot is shared.
            textChunks = countChunks(nameRecord.getCaption());
            nameChunks = !StringUtil.isEmpty(nameRecord.getName()) ? countChunks(nameRecord.getName()) : 0;
            isName = true;
        } else if (type != 6 && type != 103) {
            ValueSymbol valueSymbol = (ValueSymbol) symbol;
            if (!StringUtil.isEmpty(valueSymbol.getExpression())) {
                textChunks = countChunks(valueSymbol.getExpression());
                hasExpression = true;
            }
            // Alignment 1 sets hasInitial even when the initial value is empty. In that case
            // initialChunks is 0 and the part writer falls through to its single-packet path.
            if (symbol.alignment == 1) {
                initialChunks = !StringUtil.isEmpty(valueSymbol.initialValue) ? countChunks(valueSymbol.initialValue) : 0;
                hasInitial = true;
            } else if (!StringUtil.isEmpty(valueSymbol.note)) {
                noteChunks = countChunks(valueSymbol.note);
                hasNote = true;
            }
        }
        if (hasInitial) {
            flags |= 0x8;
        }
        if (hasExpression) {
            flags |= 0x10;
        }
        if (hasNote) {
            flags |= 0x20;
        }
        if (isName) {
            flags |= 0x40;
        }
        if (symbol.isEnabled()) {
            flags |= 0x80;
        }
        if (symbol.alignment == 4 && ((NameRecord2) symbol).isLocked()) {
            flags |= 0x100;
        }
        output.writeBytes(flags, 2);
        // This count uses the style list regardless of flagEighty, unlike writeSymbol, which
        // zeroes it when flagEighty is false.
        int count = symbol.style != null ? symbol.style.getCount() : 0;
        output.writeBytes(count, 2);
        output.writeBytes(textChunks, 2);
        output.writeBytes(nameChunks, 2);
        output.writeBytes(noteChunks, 2);
        output.writeBytes(initialChunks, 2);
        output.sendPacket();
        if (hasExpression) {
            writeStringParts(((ValueSymbol) symbol).getExpression(), textChunks);
        }
        if (hasInitial) {
            writeStringParts(((ValueSymbol) symbol).initialValue, initialChunks);
        }
        if (isName) {
            NameRecord2 nameRecord = (NameRecord2) symbol;
            writeStringParts(nameRecord.getCaption(), textChunks);
            if (nameChunks != 0) {
                writeStringParts(nameRecord.getName(), nameChunks);
            }
        }
        if (count > 0) {
            StyleRunList attrList = symbol.getStyle();
            for (int i = 0; i < count; i++) {
                Attribute attribute = (Attribute) attrList.get(i);
                // Each attribute contributes a name packet followed by its separate 220 value
                // packet.
                writeStringParts(attribute.name, 1);
                writeAttributeValue(attribute);
            }
        }
        if (hasNote && noteChunks != 0) {
            writeStringParts(((ValueSymbol) symbol).note, noteChunks);
        }
    }

    /**
     Writes the symbol's type, flags and the types of its attributes.
     */
    private void writeSymbolDetails() {
        // Builds the 2051 packet: alignment, a flag word, kind, a module marker, three bytes, an
        // argument flag, position, kind flag, and one 2-byte type per attribute.
        output.writeHeader(2051);
        output.writeBytes(2051, 4);
        output.writeBytes(symbol.alignment, 2);
        short flags = symbol.isFlagOne() ? (short)1 : (short)0;
        // Bit 0x2 is set when flagForty is false, the inverse of the 0x100 bit that writeSymbol
        // sets when it is true.
        flags = symbol.isFlagForty() ? flags : (short)(flags | 0x2);
        if (symbol.alignment == 4) {
            NameRecord2 recordS = (NameRecord2) symbol;
            flags = recordS.isFixed() ? (short)(flags | 0x4) : flags;
            flags = recordS.isDefault() ? (short)(flags | 0x80) : flags;
        }
        output.writeBytes(flags, 2);
        writeKind();
        // Writes 1 for alignment 6, in which case a separate 2053 module packet follows once this
        // packet is sent.
        flags = symbol.getAlignment() == 6 ? (short)1 : 0;
        output.writeBytes(flags, 2);
        output.writeByte(symbol.kind);
        output.writeByte(symbol.attr);
        output.writeByte(symbol.mode);
        output.writeZeros(3);
        // Set under the same condition that makes writeAll call writeLongName: an alignment-5
        // symbol with a non-null value.
        boolean hasArgCount = false;
        if (symbol.alignment == 5) {
            Object value = ((ValueSymbol) symbol).getValue();
            if (value != null)
                hasArgCount = true;
        }
        output.writeBytes(hasArgCount ? 1 : 0, 2);
        output.writeBytes(0, 2);
        output.writeBytes(symbol.position, 2);
        // Passing true means only alignment 4 gets a mapped version; all other alignments write 0.
        writeKindFlag(true);
        int count = symbol.style == null ? 0 : symbol.style.getCount();
        output.writeBytes(count, 2);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Attribute attribute = (Attribute) symbol.style.get(i);
                int valueType = 0;
                // Parameter type 0 (cell) is written as pbt 2, type 2 (value) as 1, and a prompt as
                // 0. Bit 0x8 adds fAutoRefresh.
                switch (attribute.getKind()) {
                    case 0:
                        valueType = 2;
                        break;
                    case 2:
                        valueType = 1;
                        break;
                }
                if (attribute.refreshOnChange)
                    valueType |= 0x8;
                output.writeBytes(valueType, 2);
            }
        }
        output.sendPacket();
        // The module packet here gets its own header and sendPacket, because it is written after
        // the 2051 packet has closed.
        if (symbol.getAlignment() == 6) {
            writeModuleSymbol(false);
        }
    }

    /**
     * A 2148 record holding two prefix bytes, a 4-byte value and 2 zero bytes. writeStringRecord
     * uses the same layout, with a length in place of the value followed by the string.
     */
    private void writeIntRecord(byte prefix1, byte prefix2, int value) {
        output.writeHeader(2148);
        output.writeBytes(2148, 4);
        output.writeByte(prefix1);
        output.writeByte(prefix2);
        output.writeBytes(value, 4);
        output.writeZeros(2);
        output.sendPacket();
    }

    /**
     Writes the name records followed by their end markers.
     */
    private void writeNames() {
        // The (5,0) record is always written. Optional (6,4..7) records follow, then a (6,-1)
        // closer if any optional record appeared, and finally (5,-1). For example, with only
        // sourceName set: (5,0), (6,4), (6,-1), (5,-1).
        writeStringRecord((byte) 5, (byte) 0, this.methodInfo.name);
        boolean includeFooter = false;
        String string = this.methodInfo.sourceName;
        if (string != null) {
            writeStringRecord((byte) 6, (byte) 4, string);
            includeFooter = true;
        }
        String variableName = this.symbol.text;
        if (!StringUtil.isEmpty(variableName)) {
            writeStringRecord((byte) 6, (byte) 5, variableName);
            includeFooter = true;
        }
        String signature = this.methodInfo.description;
        if (signature != null) {
            writeStringRecord((byte) 6, (byte) 6, signature);
            includeFooter = true;
        }
        // -1 marks an absent version, so no (6,7) record is written.
        int recordType = this.methodInfo.version;
        if (recordType != -1) {
            writeIntRecord((byte) 6, (byte) 7, recordType);
            includeFooter = true;
        }
        if (includeFooter)
            writeIntRecord((byte) 6, (byte) -1, 0);
        writeIntRecord((byte) 5, (byte) -1, 0);
    }

    /**
     * The 2050 packet carries a 2-byte zero, the pivotSource flag, a 4-byte flag word from five
     * predicates, a 2-byte zero, a fixed version byte and revision byte, then the signature and 2
     * zero bytes.
     */
    private void writeHeader() {
        output.writeHeader(2050);
        output.writeBytes(2050, 4);
        output.writeBytes(0, 2);
        short export = this.methodInfo.pivotSource ? (short)1 : (short)0;
        output.writeBytes(export, 2);
        int flags = methodInfo.isCompact() ? 1 : 0;
        flags = methodInfo.isRecord() ? (flags | 0x2) : flags;
        flags = methodInfo.isHidden() ? (flags | 0x10) : flags;
        flags = this.methodInfo.isPackagePrivate() ? (flags | 0x40) : flags;
        flags = methodInfo.isLocal() ? (flags | 0x80) : flags;
        output.writeBytes(flags, 4);
        output.writeBytes(0, 2);
        byte version = 0x10;
        byte revision = 0;
        output.writeByte(version);
        output.writeByte(revision);
        String signature = methodInfo.getSignature();
        output.writeString(signature);
        output.writeZeros(2);
        output.sendPacket();
    }

    /**
     * Splits a string the same way as writeStringParts, but wraps each piece in a 2052 packet via
     * writeNamespace.
     */
    private void writeStringChunks(String string, int chunkLength) {
        int start = 0;
        for (int i = 0; i < chunkLength; i++) {
            if (start + chunkSize >= string.length()) {
                writeNamespace(string.substring(start));
                return;
            }
            writeNamespace(string.substring(start, start + chunkSize));
            start += chunkSize;
        }
        // Reached only when chunkLength runs out before the string ends; the full string then goes
        // into one more 2052 packet.
        output.writeHeader(2052);
        output.writeBytes(2052, 4);
        output.writeString(string);
        output.sendPacket();
    }

    /**
     * Separate 220 packet for one attribute value. The low two bits of value encode storage from
     * the kind: 0→2, 1→0, and others→1. nonDefaultName adds 0x8.
     */
    private void writeAttributeValue(Attribute attribute) {
        output.writeHeader(220);
        output.writeBytes(attribute.getDataType(), 2);
        int value = attribute.nonDefaultName ? 8 : 0;
        int valueType = 0;
        boolean booleanField = false;
        int type = attribute.getKind();
        switch (type) {
            case 0:
                value |= 2;
                break;
            case 1:
                break;
            default:
                value |= 1;
                if (attribute.getValue() != null) {
                    switch (TypeCodes.typeCodeFor(attribute.getValue().getClass())) {
                        case 3:
                            valueType = 4;
                            booleanField = ((Boolean) attribute.getValue()).booleanValue();
                            break;
                        case 9:
                            valueType = 2048;
                            break;
                        case 14:
                            valueType = 1;
                            break;
                        default:
                            valueType = 2;
                    }
                } else {
                    // A null typed value is treated like the string type, so the string branch
                    // below writes an empty string when data is null.
                    valueType = 2;
                }
                break;
        }
        output.writeBytes(value, 2);
        output.writeBytes(valueType, 2);
        // Unlike the inline writeAttribute byte, a true boolean is written here as 1 in a 2-byte
        // field.
        output.writeBytes(booleanField ? 1 : 0, 2);
        // low bits: 0 = text, 1 = typed value, 2 = raw bytes
        int storage = value & 3;
        if (storage == 0) {
            output.writeString(attribute.data == null ? "" : BuilderResults.asString(attribute.getValue()));
        } else if (storage != 1) {
            // Storage 2 (kind 0) expects the value to be a byte array.
            output.writeByteArray((byte[]) attribute.getValue());
        } else if (valueType == 1) {
            output.writeDouble((Double) attribute.data);
        } else if (valueType == 2) {
            output.writeString(attribute.data == null ? "" : BuilderResults.asString(attribute.getValue()));
        } else if (valueType != 4) {
            output.writeBytes((Integer) attribute.data, 4);
        }
        output.sendPacket();
    }

    /**
     * The 4-byte length is the Java char count of value, written before the string itself. A null
     * value throws here because length() is called on it.
     */
    private void writeStringRecord(byte prefix1, byte prefix2, String value) {
        output.writeHeader(2148);
        output.writeBytes(2148, 4);
        output.writeByte(prefix1);
        output.writeByte(prefix2);
        output.writeBytes(value.length(), 4);
        output.writeZeros(2);
        output.writeString(value);
        output.sendPacket();
    }

    /**
     * One 2055 packet per field entry. Bits 0x1, 0x2 and 0x4 come from predicates, getLevel() is
     * shifted left by 3 (for example, 2 gives 0x10), and 0x800, 0x2000 and 0x8000 come from
     * further predicates.
     */
    private void writeMemberInfo(FlagSet2 flagSet) {
        this.output.writeHeader(2055);
        this.output.writeBytes(2055, 4);
        int flags = flagSet.isEnabled() ? 1 : 0;
        flags = flagSet.isSelected() ? (flags | 0x2) : flags;
        flags = flagSet.isReadOnly() ? (flags | 0x4) : flags;
        flags |= (flagSet.getLevel() << 3);
        flags = flagSet.isLocked() ? (flags | 0x800) : flags;
        flags = flagSet.isDirty() ? (flags | 0x2000) : flags;
        flags = flagSet.isHidden() ? (flags | 0x8000) : flags;
        this.output.writeBytes(flags, 4);
        this.output.writeBytes(flagSet.level, 4);
        if ((formatVersion & 0xFF) >= 4)
            this.output.writeBytes(flagSet.sequence == -1 ? flagSet.level : flagSet.sequence, 4);
        this.output.writeString(flagSet.label);
        this.output.sendPacket();
    }

    /**
     * With alreadyWritten true, the caller's packet is open, so neither the header nor sendPacket
     * is issued here; the body starts at the repeated 2053 id.
     */
    private void writeModuleSymbol(boolean alreadyWritten) {
        TextSettings settings = (TextSettings) symbol;
        if (!alreadyWritten)
            output.writeHeader(2053);
        output.writeBytes(2053, 4);
        // Bit 0x1 is always set; flag1000 adds 0x2, giving 3.
        int flags = settings.isFlag1000() ? 3 : 1;
        switch (settings.getLineMode()) {
            case 1:
                flags |= 0x4;
                break;
            case 2:
                flags |= 0x8;
                settings.setLineMode(2);
                break;
            default:
                break;
        }
        flags = settings.isFlag200000() ? (flags | 16) : flags;
        // Bit 0x8000 is always set, and the code-page index occupies bits from 5 upward. For
        // example, an index of 3 adds 0x60.
        flags = (flags | 0x8000) | (TextSettings.codePageToIndex(settings.codePage) << 5);
        output.writeBytes(flags, 4);
        output.writeBytes(settings.state, 4);
        flags = settings.isFlag2000() ? 1 : 0;
        flags = settings.isFlag4000() ? (flags | 0x2) : flags;
        flags = settings.isFlag8000() ? (flags | 0x4) : flags;
        flags = settings.isFlag10000() ? (flags | 0x8) : flags;
        flags = settings.isFlag400000() ? (flags | 0x10) : flags;
        flags = settings.isFlag20000() ? (flags | 0x20) : flags;
        output.writeBytes(flags, 4);
        // The pair count precedes the two separator bytes; each pair is then written
        // second-then-first, 4 bytes each.
        int count = settings.extraData2 == null ? 0 : settings.extraData2.getCount();
        output.writeBytes(count, 4);
        output.writeByte((byte) settings.decimalPoint);
        output.writeByte((byte) settings.thousandsSep);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Address address = settings.getExtraData2().pairAt(i);
                output.writeBytes(address.second, 4);
                output.writeBytes(address.first, 4);
            }
        }
        output.writeString(settings.label2);
        if (!alreadyWritten)
            output.sendPacket();
    }

    /**
     * Emits a 2054 packet only when the sort state has a header, or deleted fields exist, or a
     * field list exists. Otherwise nothing is written.
     */
    private void writeMethodBody() {
        MethodInfo info = this.methodInfo;
        boolean hasInfo = false;
        if (info.sortState != null && info.sortState.hasHeader) hasInfo = true;
        else if (info.deletedFields != null) hasInfo = true;
        else if (info.fieldList != null) hasInfo = true;
        if (hasInfo) {
            output.writeHeader(2054);
            output.writeBytes(2054, 2);
            output.writeByte((byte) 1);
            output.writeByte((byte) 0);
            // The bounds come from getInfo() when a sort state exists, otherwise from the method's
            // default bounds.
            CellRange coord = info.sortState == null ? info.getDefaultBounds()
                    : info.getInfo().getBounds();
            output.writeBounds(coord);
            int fieldCount = info.deletedFields == null ? 0 : info.deletedFields.getCount();
            output.writeBytes(28, 2);
            output.writeBytes(12, 2);
            int flags = info.isPublic() ? 1 : 0;
            flags = info.isPrivate() ? (flags | 0x2) : flags;
            flags = info.isProtected() ? (flags | 0x4) : flags;
            int infoFlags = 0;
            if (info.sortState != null) {
                infoFlags = info.getInfo().hasHeader ? (infoFlags | 0x10) : infoFlags;
                infoFlags = info.getInfo().isStatic() ? (infoFlags | 0x20) : infoFlags;
                infoFlags = info.getInfo().isFinal() ? (infoFlags | 0x40) : infoFlags;
            }
            infoFlags = info.isDeprecated() ? (infoFlags | 0x80) : infoFlags;
            infoFlags = info.isEnclosing() ? (infoFlags | 0x200) : infoFlags;
            // The slot is packed from bit 10 upward; for example, slot 1 adds 0x400.
            infoFlags |= (info.getSlot() << 10);
            output.writeBytes(flags, 2);
            output.writeBytes(infoFlags, 2);
            // Only the low 8 bits of sortMethod are kept, written into a 4-byte field.
            flags = info.getInfo().sortMethod & 0xFF;
            output.writeBytes(flags, 4);
            int methodCount = info.fieldList == null ? 0 : info.fieldList.getCount();
            output.writeBytes(methodCount, 4);
            output.writeBytes(fieldCount, 4);
            output.writeBytes(info.nextFieldId, 4);
            output.writeBytes(info.extraLeftColumns, 2);
            output.writeBytes(info.extraRightColumns, 2);
            int version = this.formatVersion & 0xFF;
            // The length field exists only from format version 3 upward, which is also the
            // default.
            if (version >= 3) {
                output.writeBytes(info.getLength(), 4);
            }
            // Deleted-field labels go inside this packet. Field-list entries follow after
            // sendPacket, each as its own 2055 packet.
            if (fieldCount > 0) {
                for (int i = 0; i < fieldCount; i++) {
                    FlagSet2 flagSet = info.deletedFields.itemAt(i);
                    output.writeString(flagSet.label);
                }
            }
            output.sendPacket();
            if (methodCount > 0) {
                for (int i = 0; i < methodCount; i++) {
                    writeMemberInfo(this.methodInfo.fieldList.itemAt(i));
                }
            }
        }
    }

    /**
     * Writes a 4-byte total length, then maxLength-sized pieces back to back in the current
     * packet. An empty string writes only the zero length. For example, 1200 chars with max 512
     * give pieces of 512, 512 and 176.
     */
    private void writeChunked(String name, int maxLength) {
        if (StringUtil.isEmpty(name)) {
            output.writeBytes(0, 4);
        } else {
            int start = 0;
            output.writeBytes(name.length(), 4);
            while (start < name.length()) {
                if (start + maxLength >= name.length()) {
                    output.writeString(name.substring(start));
                    break;
                }
                output.writeString(name.substring(start, start + maxLength));
                start += maxLength;
            }
        }
    }

    /**
     Writes the number of parts, then each part as a chunked string.
     */
    private void writeNestedChunks(String string, int maxLength) {
        if (StringUtil.isEmpty(string)) {
            output.writeBytes(0, 2);
            return;
        }
        // Strings longer than maxLength switch to 115-char parts, and each part is written with
        // writeChunked. For example, 600 chars give ceil(600/115) = 6 parts: five of 115 and one
        // of 25.
        if (string.length() > maxLength) {
            maxLength = 115;
        }
        // The part count must match the loop below. Both use ceiling division and the same >= end
        // test, so 575 chars give exactly 5 parts.
        int parts = (int) Math.ceil((double) string.length() / maxLength);
        output.writeBytes(parts, 2);
        int start = 0;
        while (start < string.length()) {
            if (start + maxLength >= string.length()) {
                writeChunked(string.substring(start), maxLength);
                break;
            }
            writeChunked(string.substring(start, start + maxLength), maxLength);
            start += maxLength;
        }
    }

    /**
     * Sends a 2058 packet with the enabled flag and the piece count from countChunks. When that
     * count is non-zero, the value text follows as 2052 continuation packets.
     */
    private void writeLongName() {
        ValueSymbol value = (ValueSymbol) symbol;
        output.writeHeader(2058);
        output.writeBytes(2058, 4);
        int flags = symbol.isEnabled() ? 1 : 0;
        output.writeBytes(flags, 2);
        int valueCount = countChunks(value.getValue());
        output.writeBytes(valueCount, 2);
        output.writeZeros(4);
        output.sendPacket();
        if (valueCount != 0) {
            writeStringChunks(value.getValue(), valueCount);
        }
    }

    /**
     * Packs six NameRecord2 predicates into bits 0x1–0x20. It is reached only through writeKind
     * for alignment 4.
     */
    private int getKindFlags() {
        char flags = 0;
        NameRecord2 recordS = (NameRecord2) symbol;
        flags = recordS.isReadOnly() ? (char)1 : 0;
        flags = recordS.isHidden() ? (char)(flags | 0x2) : flags;
        flags = recordS.isRequired() ? (char)(flags | 0x4) : flags;
        flags = recordS.isItalic() ? (char)(flags | 0x8) : flags;
        flags = recordS.isEnabled2() ? (char)(flags | 0x10) : flags;
        flags = recordS.isVisible() ? (char)(flags | 0x20) : flags;
        return flags;
    }

    /**
     * Alignment selects the 2-byte kind code: 5 uses the function flags, 4 the name flags, and 7
     * the pending bit. Alignment 1 writes the constant 2, and anything else writes 0.
     */
    private void writeKind() {
        int kindValue;
        switch (symbol.alignment) {
            case 5:
                kindValue = getFunctionFlags();
                break;
            case 4:
                kindValue = getKindFlags();
                break;
            case 7:
                kindValue = symbol.pending ? 1 : 0;
                break;
            case 1:
                kindValue = 2;
                break;
            default:
                kindValue = 0;
        }
        output.writeBytes(kindValue, 2);
    }

    /**
     * Command types 1–5 pass through as the low bits and anything else becomes 0; extraData then
     * adds 0x8, 0x10, 0x20 and 0x800. For example, type 3 with hidden set and isFlag2 false gives
     * 3|0x8|0x10 = 0x1B.
     */
    private int getFunctionFlags() {
        int baseFlag = 0;
        switch (((ValueSymbol) symbol).getCommandType()) {
            case 1:
                baseFlag = 1;
                break;
            case 2:
                baseFlag = 2;
                break;
            case 3:
                baseFlag = 3;
                break;
            case 4:
                baseFlag = 4;
                break;
            case 5:
                baseFlag = 5;
                break;
            default:
                baseFlag = 0;
        }
        FlagSet flagSet = this.symbol.extraData;
        // Without extraData, only the command-type bits are returned.
        if (flagSet == null)
            return baseFlag;
        if (flagSet.hidden)
            baseFlag |= 0x8;
        if (!flagSet.isFlag2())
            baseFlag |= 0x10;
        if (flagSet.locked)
            baseFlag |= 0x20;
        baseFlag = flagSet.isFlag1() ? (baseFlag | 0x800) : baseFlag;
        return baseFlag;
    }

    /**
     * Ceiling division by chunkSize. For example, 450 chars give 3, 406 give 2, and an empty
     * string gives 0. A null name throws.
     */
    private static int countChunks(String name) {
        int size = name.length();
        return size / chunkSize + (size % chunkSize == 0 ? 0 : 1);
    }
}
