/*
 * Represents a structured table reference inside a formula, prints it back as text and serialises
 * it into a byte record. The factories build three private variants: a reference through a
 * resolved table reference plus a row key, an invalid placeholder, and a named table whose columns
 * are bound by index. The shared flags byte holds the item specifier, which mergeFlags combines
 * and appendLabel turns into bracket text. Serialising takes two passes over the same variant:
 * measure only advances the position to size the buffer, then encode fills a buffer of that size.
 */
package app.layout;

import app.text.codec.ByteEncoder;

abstract class TableReference implements FormulaToken {
    /**
     * Item specifier bits as appendLabel reads them: 0x1 #All, 0x2 #Headers, 0x4 #Data, 0x8
     * #Totals, 0x10 this row (@); combined through mergeFlags.
     */
    protected byte flags;

    /**
     * The row key is kept as given; column children are added later through bindChild.
     */
    public static TableReference ofChild(ResolvedReference table, TextOperand child) {
        return new ChildReference(table, child);
    }

    public static TableReference invalid() {
        return new InvalidReference();
    }

    /**
     * Columns are bound afterwards by name through bindChild, which fails for unknown names.
     */
    public static TableReference ofNamed(ByteUtils table) {
        return new NamedReference(table);
    }

    /**
     * Visiting is a no-op; none of the variants here overrides it.
     */
    @Override
    public void visit(ItemTransform v) {}

    @Override
    public boolean isVolatile() {
        return false;
    }

    /**
     * Writes the table part of the record right after the two header bytes; InvalidReference
     * writes two 0xFF bytes, the other variants here only resolve their table against the context.
     */
    protected abstract void writeRef(ParseContext table, ParseState2 sessionState);

    @Override
    public Operand evaluate(char[] text, ParseContext tableStructure) {
        // The buffer is sized by measure: the 14-byte fixed record plus any trailing text. The
        // record is 2 header bytes, 2 from writeRef, then 1 flag byte, 1 mode byte, a 4-byte index
        // and 4 column bytes, assuming writeRef emits two bytes and writeInt advances four.
        ParseState2 sizeInfo = new ParseState2(new byte[0]);
        // First pass: measure writes nothing and only moves pos, so an empty buffer is enough.
        measure(text, tableStructure, sizeInfo);
        byte[] result = new byte[sizeInfo.pos];
        ParseState2 resultInfo = new ParseState2(result);
        // Second pass writes into the exact-size buffer starting at position 0.
        encode(text, tableStructure, resultInfo);
        return new CachedRefPtg(resultInfo.buf, 0);
    }

    @Override
    public String toString() {
        // The variants print through appendTo(StringBuilder), which passes a null context, so the
        // fixed specifier text such as [#Data] is used.
        StringBuilder builder = new StringBuilder();
        appendTo(builder);
        return BuilderResults.asString(builder);
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public int getValueClass() {
        return 0x20;
    }

    @Override
    public FormulaToken resolve(char[] text, ParseContext tableStructure) {
        return this; // Default implementation
    }

    @Override
    public FormulaToken encode(char[] text, ParseContext preferredLocale, ParseState2 sessionState) {
        // Two fixed header bytes open every record.
        sessionState.buf[sessionState.pos++] = (byte) 0x18;
        sessionState.buf[sessionState.pos++] = 0x19;
        writeRef(preferredLocale, sessionState);
        // Flags shifted left by two with the child count (0 to 2) in the low bits; e.g. flags 0x4
        // with one child gives 0x11, flags 0x10 with none gives 0x40.
        sessionState.buf[sessionState.pos++] = (byte)
            ((flags & 0xff) << 2 |
                childCount() & 0xff);
        // Mode byte: 0x20 for a nested reference, 0x10 for an indirect one, plus 0x04 or 0x08 for
        // reference class 64 or 96; any other class adds no bit.
        byte mode = (byte) 0;
        if (isNested()) {
            mode = (byte) (mode | 0x20);
        }
        if (isIndirect()) {
            mode = (byte) (mode | 0x10);
        }
        switch (preferredLocale.refClass) {
            case 64:
                mode = (byte) (mode | 0x04);
                break;
            case 96:
                mode = (byte) (mode | 0x08);
        }
        ParseState2 midpoint = sessionState;
        midpoint.buf[midpoint.pos++] = mode;
        // Table id; the base default -1 is written for variants that do not override tableIndex.
        midpoint.pos += ByteEncoder.writeInt(sessionState.buf, sessionState.pos,
                tableIndex());
        // Of the variants here, only NamedReference is neither indirect nor nested and so writes
        // column indexes; a single bound column is written as a range of itself, e.g. index 3
        // gives 3 then 3.
        if (!isIndirect() && !isNested()) {
            byte index = childCount();
            if (index != 0) {
                ByteEncoder.writeShort(sessionState.buf, sessionState.pos,
                        firstIndex());
                ByteEncoder.writeShort(sessionState.buf, sessionState.pos + 2,
                        index == 2 ? secondIndex() : firstIndex());
            }
        }
        // The four column bytes are always skipped, whether written or not; unwritten ones keep
        // the buffer's content, which is zero in the fresh array from evaluate.
        sessionState.pos += 4;
        return this;
    }

    protected int tableIndex() {
        return -1;
    }

    protected short firstIndex() {
        return 0;
    }

    protected short secondIndex() {
        return 0;
    }

    /**
     * Number of bound column children, 0 to 2; it also selects the closed or open bracket form in
     * appendLabel.
     */
    public byte childCount() {
        return 0;
    }

    protected boolean isNested() {
        return false;
    }

    @Override
    public boolean addChild(FormulaToken child, ParseContext tableStructure) {
        // Children are never accepted as tokens; columns are bound through bindChild instead.
        tableStructure.reportError("Table reference should not have child.");
        return false;
    }

    /**
     * ORs other into the current flags and reports whether the union is an allowed combination;
     * e.g. 0x2 then 0x4 gives 0x6 (true), while 0x1 then 0x2 gives 0x3 (false). The flags keep the
     * merged value even when false is returned.
     */
    public boolean mergeFlags(byte other) {
        flags = (byte) ((other & 0xff) |
            (flags & 0xff));
        return (flags == 0) || (flags == 1) || (flags == 2) || (flags == 4) || (flags == 6) ||
            (flags == 8) || (flags == 0xc) || (flags == 0x10);
    }

    /**
     * With no children it writes a closed specifier such as [#Data]; with children it writes an
     * open prefix such as [[#Data],[ that appendTo finishes with the column names and ]]. When the
     * context asks for names, the labels come from the table structure instead of the fixed text.
     */
    protected void appendLabel(StringBuilder dest, ParseContext tableStructure) {
        // Values not listed, such as 0, append nothing.
        switch (flags) {
            // This-row form: [@] alone, or [@[ before a column name.
            case 0x10:
                dest.append(((childCount() & 0xff) < 1) ?
                    "[@]" :
                    "[@[");
                break;
            case 0x1:
                if ((childCount() & 0xff) < 1) {
                    if ((tableStructure == null) || (!tableStructure.useNames)) {
                        dest.append("[#All]");
                    } else {
                        dest.append("[#");
                        dest.append(tableStructure.table.getStructure().getLabels().getAllLabel());
                        dest.append(']');
                    }
                } else if ((tableStructure == null) || (!tableStructure.useNames)) {
                    dest.append("[[#All],[");
                } else {
                    dest.append("[[#");
                    dest.append(tableStructure.table.getStructure().getLabels().getAllLabel());
                    dest.append("],[");
                }
                break;
            case 0x2:
                if ((childCount() & 0xff) < 1) {
                    if ((tableStructure == null) || (!tableStructure.useNames)) {
                        dest.append("[#Headers]");
                    } else {
                        dest.append("[#");
                        dest.append(tableStructure.table.getStructure().getLabels().getHeadersLabel());
                        dest.append(']');
                    }
                } else if ((tableStructure == null) || (!tableStructure.useNames)) {
                    dest.append("[[#Headers],[");
                } else {
                    dest.append("[[#");
                    dest.append(tableStructure.table.getStructure().getLabels().getHeadersLabel());
                    dest.append("],[");
                }
                break;
            case 0x4:
                if ((childCount() & 0xff) < 1) {
                    if ((tableStructure == null) || (!tableStructure.useNames)) {
                        dest.append("[#Data]");
                    } else {
                        dest.append("[#");
                        dest.append(tableStructure.table.getStructure().getLabels().getDataLabel());
                        dest.append(']');
                    }
                } else if ((tableStructure == null) || (!tableStructure.useNames)) {
                    dest.append("[[#Data],[");
                } else {
                    dest.append("[[#");
                    dest.append(tableStructure.table.getStructure().getLabels().getDataLabel());
                    dest.append("],[");
                }
                break;
            // Headers and data together are printed as two specifiers.
            case 0x6:
                if ((childCount() & 0xff) < 1) {
                    if ((tableStructure == null) || (!tableStructure.useNames)) {
                        dest.append("[[#Headers],[#Data]]");
                    } else {
                        dest.append("[[#");
                        dest.append(tableStructure.table.getStructure().getLabels()
                            .getHeadersLabel());
                        dest.append("],[#");
                        dest.append(tableStructure.table.getStructure().getLabels().getDataLabel());
                        dest.append("]]");
                    }
                } else if ((tableStructure == null) || (!tableStructure.useNames)) {
                    dest.append("[[#Headers],[#Data],[");
                } else {
                    dest.append("[[#");
                    dest.append(tableStructure.table.getStructure().getLabels()
                        .getHeadersLabel());
                    dest.append("],[#");
                    dest.append(tableStructure.table.getStructure().getLabels().getDataLabel());
                    dest.append("],[");
                }
                break;
            case 0x8:
                if ((childCount() & 0xff) < 1) {
                    if ((tableStructure == null) || (!tableStructure.useNames)) {
                        dest.append("[#Totals]");
                    } else {
                        dest.append("[#");
                        dest.append(tableStructure.table.getStructure().getLabels().getTotalsLabel());
                        dest.append(']');
                    }
                } else if ((tableStructure == null) || (!tableStructure.useNames)) {
                    dest.append("[[#Totals],[");
                } else {
                    dest.append("[[#");
                    dest.append(tableStructure.table.getStructure().getLabels().getTotalsLabel());
                    dest.append("],[");
                }
                break;
            // Data plus totals: the closing is picked after the labels, so one branch per naming
            // mode covers both child counts.
            case 0xc:
                if ((tableStructure == null) || (!tableStructure.useNames)) {
                    dest.append(((childCount() & 0xff) < 1) ?
                        "[[#Data],[#Totals]]" :
                        "[[#Data],[#Totals],[");
                } else {
                    dest.append("[[#");
                    dest.append(tableStructure.table.getStructure().getLabels().getDataLabel());
                    dest.append("],[#");
                    dest.append(tableStructure.table.getStructure().getLabels().getTotalsLabel());
                    dest.append(((childCount() & 0xff) < 1) ? "]]" : "],[");
                }
        }
    }

    /**
     * Binds the next column child from the key's text and returns whether it was accepted.
     */
    public abstract boolean bindChild(char[] text, TextOperand key);

    @Override
    public abstract void appendTo(StringBuilder dest);

    @Override
    public byte getTypeCode() {
        return -9;
    }

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public FormulaToken measure(char[] text, ParseContext tableStructure, ParseState2 sessionState) {
        // Fixed record size; ChildReference adds its trailing text on top of it.
        sessionState.pos += 14;
        return this;
    }

    /**
     * Of the variants here, only InvalidReference is indirect; indirect and nested references skip
     * the column index bytes in encode.
     */
    protected boolean isIndirect() {
        return false;
    }

    /**
     * Reference through a resolved table reference and a row key; its column children are kept as
     * text and written after the fixed record.
     */
    private static class ChildReference extends TableReference {
        private TextOperand firstChild;
        private TextOperand secondChild;
        private ResolvedReference tableRef;
        private final TextOperand rowKey;

        ChildReference(ResolvedReference tableRef, TextOperand rowKey) {
            this.tableRef = tableRef;
            this.rowKey = rowKey;
        }

        @Override
        public void appendTo(char[] text, ParseContext tableStructure, StringBuilder dest) {
            // Printed as the table reference, '!', the row key, the specifier, then up to two
            // columns joined by ]:[.
            dest.append(tableRef);
            dest.append('!');
            rowKey.appendTo(text, tableStructure, dest);
            appendLabel(dest, tableStructure);
            if (firstChild != null) {
                firstChild.appendTo(text, tableStructure, dest);
                if (secondChild != null) {
                    dest.append("]:[");
                    secondChild.appendTo(text, tableStructure, dest);
                }
                dest.append("]]");
            }
        }

        @Override
        protected void writeRef(ParseContext tableStructure, ParseState2 sessionState) {
            // Writes no bytes; replaces tableRef with its resolved form, so later printing uses
            // the resolved reference.
            tableRef = tableRef.resolve(tableStructure);
        }

        @Override
        public void appendTo(StringBuilder dest) {
            appendTo(null, null, dest);
        }

        @Override
        public boolean bindChild(char[] text, TextOperand key) {
            // The first key becomes firstChild; every later key overwrites secondChild. Always
            // accepted.
            if (firstChild == null) {
                firstChild = key;
            } else {
                secondChild = key;
            }

            return true;
        }

        @Override
        public byte childCount() {
            return (firstChild == null) ?
                (byte) 0 :
                ((secondChild == null) ? 1 : (byte) 2);
        }

        @Override
        protected boolean isNested() {
            return true;
        }

        @Override
        public FormulaToken measure(char[] text, ParseContext tableStructure, ParseState2 sessionState) {
            super.measure(text, tableStructure, sessionState);
            // 5 bytes for the has-child byte, flags, a skipped byte and a 2-byte length, plus two
            // per row-key character; e.g. a 4-character key adds 13.
            sessionState.pos += 5 + (rowKey.length() << 1);

            if (firstChild != null) {
                // First child: 8 bytes of markers and length plus two per character, or 6 plus two
                // per character when the this-row '@' is dropped; e.g. '@Price' adds 6 + 12 = 18,
                // the same as 8 + 2 x 5 for the five encoded characters.
                if ((flags & 0xff & 0x10) != 0) {
                    if (text[firstChild.offset()] == '@') {
                        sessionState.pos += 6 + (firstChild
                            .length() << 1);
                    } else {
                        sessionState.pos += 8 + (firstChild
                            .length() << 1);
                    }
                } else {
                    sessionState.pos += 8 + (firstChild
                        .length() << 1);
                }

                if (secondChild != null) {
                    // Second child: 3 marker bytes, a 2-byte length and two per character.
                    sessionState.pos += 5 + (secondChild.length() << 1);
                }
            }

            return this;
        }

        @Override
        public FormulaToken encode(char[] text, ParseContext tableStructure, ParseState2 sessionState) {
            // Fixed record first; the trailing part follows in the same order measure counts it.
            super.encode(text, tableStructure, sessionState);
            sessionState.buf[sessionState.pos++] = (byte) ((firstChild == null) ? 0 : 1);
            sessionState.buf[sessionState.pos++] = flags;
            sessionState.pos++;   // byte left unwritten
            sessionState.pos += ByteEncoder.writeShort(sessionState.buf, sessionState.pos,
                (short) rowKey.length());
            sessionState.pos += rowKey.encodeInto(text, TextDecoder.unicode(), 0, rowKey
                .length(), sessionState.buf, sessionState.pos);

            if (firstChild != null) {
                // Two bytes are skipped before the child markers.
                sessionState.pos += 2;

                // Marker pair (1, skipped) for one child or (2, 1) for two.
                if (secondChild == null) {
                    sessionState.buf[sessionState.pos++] = (byte) 1;
                    sessionState.pos++;
                } else {
                    sessionState.buf[sessionState.pos++] = (byte) 2;
                    sessionState.buf[sessionState.pos++] = (byte) 1;
                }

                sessionState.buf[sessionState.pos++] = (byte) 2;
                sessionState.pos++;
                // With the this-row flag, a leading '@' is not encoded: the length and text start
                // after it.
                if ((flags & 0xff & 0x10) != 0) {
                    if (text[firstChild.offset()] == '@') {
                        sessionState.pos += ByteEncoder.writeShort(sessionState.buf, sessionState.pos,
                            (short) (firstChild.length() - 1));
                        sessionState.pos += firstChild.encodeInto(text, TextDecoder.unicode(), 1, firstChild
                            .length() - 1, sessionState.buf, sessionState.pos);
                    } else {
                        sessionState.pos += ByteEncoder.writeShort(sessionState.buf, sessionState.pos,
                            (short) firstChild.length());
                        sessionState.pos += firstChild.encodeInto(text, TextDecoder.unicode(), 0, firstChild
                            .length(), sessionState.buf, sessionState.pos);
                    }
                } else {
                    sessionState.pos += ByteEncoder.writeShort(sessionState.buf, sessionState.pos,
                        (short) firstChild.length());
                    sessionState.pos += firstChild.encodeInto(text, TextDecoder.unicode(), 0, firstChild
                        .length(), sessionState.buf, sessionState.pos);
                }

                if (secondChild != null) {
                    // Second child: a skipped byte, marker 2 and another skipped byte before its
                    // length and text.
                    sessionState.pos++;
                    sessionState.buf[sessionState.pos++] = (byte) 2;
                    sessionState.pos++;
                    sessionState.pos += ByteEncoder.writeShort(sessionState.buf, sessionState.pos,
                        (short) secondChild.length());
                    sessionState.pos += secondChild.encodeInto(text, TextDecoder.unicode(), 0, secondChild
                        .length(), sessionState.buf, sessionState.pos);
                }
            }

            return this;
        }
    }

    /**
     * Placeholder reference that prints as InvalidTableRef and encodes as indirect with table
     * bytes 0xFF 0xFF.
     */
    private static class InvalidReference extends TableReference {
        @Override
        public void appendTo(char[] text, ParseContext tableStructure, StringBuilder dest) {
            dest.append("InvalidTableRef");
        }

        @Override
        protected void writeRef(ParseContext tableStructure, ParseState2 sessionState) {
            sessionState.buf[sessionState.pos++] = -1;
            sessionState.buf[sessionState.pos++] = -1;
        }

        @Override
        public void appendTo(StringBuilder dest) {
            dest.append("InvalidTableRef");
        }

        /**
         * Accepts any key but stores nothing, so childCount stays 0.
         */
        @Override
        public boolean bindChild(char[] text, TextOperand key) {
            return true;
        }

        @Override
        protected boolean isIndirect() {
            return true;
        }
    }

    /**
     * Reference to a named table whose bound columns are kept as column indexes; -1 means no
     * column bound.
     */
    private static class NamedReference extends TableReference {
        short firstIdx = -1;
        short secondIdx = -1;
        ByteUtils table;

        NamedReference(ByteUtils table) {
            this.table = table;
        }

        @Override
        public void appendTo(char[] text, ParseContext tableStructure, StringBuilder dest) {
            // Printed as the table name, the specifier, then the column names looked up by the
            // stored indexes.
            dest.append(table.getName());
            appendLabel(dest, tableStructure);
            if (firstIdx >= 0) {
                dest.append(table.getColumns().get(firstIdx).getName());
                if (secondIdx >= 0) {
                    dest.append("]:[");
                    dest.append(table.getColumns().get(secondIdx).getName());
                }
                dest.append("]]");
            }
        }

        @Override
        protected void writeRef(ParseContext tableStructure, ParseState2 sessionState) {
            // Writes no bytes; resolves the table's book through the context by its self index.
            tableStructure.resolveTable(table.getBook().getSelfIndex())
                .resolve(tableStructure);
        }

        @Override
        public void appendTo(StringBuilder dest) {
            appendTo(null, null, dest);
        }

        @Override
        public boolean bindChild(char[] text, TextOperand key) {
            Property check;
            // With the this-row flag, a leading '@' is dropped before lookup, e.g. '@Price' looks
            // up Price.
            if ((flags & 0xff & 0x10) != 0) {
                if (text[key.offset()] == '@') {
                    check = table.getColumns().findByName(key.substringFrom(text, 1));
                } else {
                    check = table.getColumns().findByName(key.textValue(text));
                }
            } else {
                check = table.getColumns().findByName(key.textValue(text));
            }
            // Unknown column: returns false and leaves both indexes unchanged.
            if (check == null) {
                return false;
            } else {
                // The first match fills firstIdx; later matches overwrite secondIdx.
                if (firstIdx < 0) {
                    firstIdx = (short) check.getIndex();
                } else {
                    secondIdx = (short) check.getIndex();
                }

                return true;
            }
        }

        @Override
        public byte childCount() {
            return (firstIdx < 0) ?
                (byte) 0 :
                ((secondIdx < 0) ? 1 : (byte) 2);
        }

        @Override
        protected int tableIndex() {
            // Table id written as the 4-byte index in the fixed record.
            return table.getId();
        }

        @Override
        protected short firstIndex() {
            return firstIdx;
        }

        @Override
        protected short secondIndex() {
            return secondIdx;
        }
    }
}
