/*
 * Formula operand backed by a slice of a shared token byte array. The first byte is the token id;
 * for tokens starting with 24 the second byte selects a subtype, and bytes from offset+2 onward
 * carry indices read as little-endian numbers by ByteEncoder. appendTo prints the token through
 * the printer's name table or resolver, while resolve evaluates it once and keeps the result in an
 * ArgCache reused on later calls.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class Source extends BaseNode2 {
    protected ArgCache cachedValue;
    protected byte[] bytes;
    protected int offset;

    protected int length;

    /**
     * The array is stored, not copied, so changes to it after construction alter this operand.
     */
    public Source(byte[] bytes, int offset, int length) {
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public ArgCache getCache() {
        return this.cachedValue;
    }

    @Override
    public byte getTokenId() {
        return this.bytes[this.offset];
    }

    @Override
    public int getTokenType() {
        return 21;
    }

    @Override
    public void setCache(ArgCache cachedValue) {
        this.cachedValue = cachedValue;
    }

    @Override
    public Object getValue() {
        return this.bytes;
    }

    /**
     * Only creates an empty cache; the argument is ignored and an existing cache is kept.
     */
    @Override
    public void enableCache(boolean recalculate) {
        if (this.cachedValue == null) {
            this.cachedValue = new ArgCache();
        }

    }

    @Override
    public void appendTo(StringBuilder builder, FormulaPrinter sink) {
        byte[] rawBytes = this.bytes;
        int idx = this.offset;
        // Tokens that do not start with 24 append nothing at all.
        if (rawBytes[idx] == 24) {
            switch (rawBytes[idx + 1]) {
                case 7:
                    if (sink != null) {
                        // Looks up a defined name by the 16-bit value at offset+2 and the byte at
                        // offset+4.
                        DefinedNameRecord nameObjectPair = sink.metrics.getNameTable().
                                findName(ByteEncoder.readUInt16(this.bytes, this.offset + 2) & '\uffff',
                                        this.bytes[this.offset + 4] & 255 & 255);

                        if (nameObjectPair != null) {

                            Object nameObject = nameObjectPair.getName();
                            if (nameObject instanceof String) {
                                builder.append((String) nameObject);
                                return;
                            }
                        }
                    }
                // Subtype 7 reaches here when there is no printer, no matching name, or a name
                // that is not a String, and falls to the "#REF!" output.
                default:
                    break;
                case 29:
                    if (sink != null) {
                        // Printer kind 11 resolves the 32-bit value at offset+2 as a cell
                        // reference and kind 10 passes it to an ArrayUtil2; any other kind prints
                        // "#REF!".
                        if (sink.kind == 11) {
                            int reference = ByteEncoder.readInt(rawBytes, idx + 2);
                            ((CellReferenceResolver) sink.value).appendReference(builder, reference, false);
                            return;
                        }

                        if (sink.kind == 10) {
                            int reference = ByteEncoder.readInt(rawBytes, idx + 2);
                            ((ArrayUtil2) sink.value).appendTo(builder, reference);
                            return;
                        }
                    }
            }

            builder.append("#REF!");
        }
    }

    @Override
    public Operand resolve(EvalContext context) {
        ArgCache cached = this.cachedValue;
        // A cache whose value is still null is filled in below, and a missing cache is created
        // first so the result can be stored.
        if (cached != null) {
            Operand cachedOperand = cached.value;
            if (cachedOperand != null) {
                return cachedOperand;
            }
        } else {
            this.cachedValue = new ArgCache();
        }

        byte[] data = this.bytes;
        int pos = this.offset;
        if (data[pos] == 24 && data[pos + 1] == 7) {
            pos += 2;
            int nameIndex = ByteEncoder.readUInt16(data, pos) & '\uffff';
            // Evaluates only when the 16-bit index is below context.row; otherwise the result is
            // the empty value.
            if (nameIndex < context.row) {
                this.cachedValue.value = ArgumentHelper.evaluateCell(context.cells, context.row, this.bytes[this.offset + 4] & 255 & 255, false, context);
                return this.cachedValue.value;
            }
        }

        // The empty result is cached too, so later calls return it without checking the bytes
        // again.
        this.cachedValue.value = EmptyValue3.INSTANCE;
        return this.cachedValue.value;
    }

    @Override
    public boolean isEqualTo(Operand operand) {
        // Checks the token type before the cast so that other operand kinds return false instead
        // of throwing.
        if (operand.getTokenType() != 21) {
            return false;
        } else {
            Source other = (Source) operand;
            if (this.length != other.length) {
                return false;
            } else if (this.bytes == other.bytes && this.offset == other.offset) {
                return true;
            } else {
                for (int i = 0; i < this.length; ++i) {
                    if (this.bytes[this.offset + i] != other.bytes[other.offset + i]) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    @Override
    public boolean isVolatile(EvalContext context, boolean flag) {
        // Always volatile, so callers cannot treat this value as constant.
        return true;
    }

    @Override
    public Object valueAt(EvalContext context) {
        return this.resolve(context).getValue();
    }

    @Override
    public boolean isArrayRef() {
        return false;
    }
}
