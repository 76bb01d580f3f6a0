package app.layout;

import app.text.codec.StringUtils;

abstract class TextOperand implements FormulaToken {
    protected final int offset;

    protected TextOperand(int offset) {
        this.offset = offset;
    }

    public static TextOperand ofRange(int offset, int size) {
        return new RangeOperand(offset, size);
    }

    public static TextOperand ofString(int offset, String text) {
        return new SimpleOperand(offset, text);
    }

    @Override
    public abstract void appendTo(char[] chars, ParseContext context, StringBuilder builder);

    public abstract int indexOfChar(char c, char[] chars, int from);

    public abstract int encodeInto(char[] chars, TextDecoder decoder, int start, int length, byte[] out, int outOffset);

    public abstract FormulaToken resolve(ResolvedReference ref, char[] chars, ParseContext context);

    public abstract boolean equalsOperand(TextOperand nd, char[] chars);

    public abstract boolean matchesAt(String s, char[] chars, int pos);

    public abstract String splitSheetName(char[] chars);

    public abstract String substringFrom(char[] chars, int start);

    public abstract long toLongValue(char[] chars, ParseContext context);

    public abstract String textValue(char[] chars);

    public abstract boolean isRange();

    public abstract int length();

    public abstract NumberValue toSmallInt(char[] chars);

    public abstract char charAt(char[] chars, int index);

    public boolean isQuoted(char[] chars) {
        int start = offset;
        return start > 0 && chars[start - 1] == '\'';
    }

    public int offset() {
        return offset;
    }

    protected NumberValue parseNumber(char[] chars, int start, int end) {
        int sign;
        int idx;
        if (chars[start] == '-') {
            sign = 1;
            idx = start + 1;
        } else {
            sign = 0;
            if (chars[start] == '+') {
                idx = start + 1;
            } else {
                idx = start;
            }
        }

        long value = 0;
        while (idx < end) {
            int c = chars[idx];
            if (c >= '0' && c <= '9') {
                value = value * 10 + (c - '0');
                if (value > Integer.MAX_VALUE) {
                    return null;
                }
                ++idx;
            } else {
                return null;
            }
        }
        return NumberValue.ofInt((int) (sign != 0 ? -value : value));
    }

    @Override
    public FormulaToken resolve(char[] chars, ParseContext context) {
        return resolve(null, chars, context);
    }

    @Override
    public FormulaToken measure(char[] chars, ParseContext context, ParseState2 cursor) {
        FormulaToken token = resolve(null, chars, context);
        return token == null ? null : token.measure(chars, context, cursor);
    }

    @Override
    public FormulaToken encode(char[] chars, ParseContext context, ParseState2 cursor) {
        FormulaToken token = resolve(null, chars, context);
        return token == null ? null : token.encode(chars, context, cursor);
    }

    @Override
    public boolean isValue() {
        return true;
    }

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public boolean addChild(FormulaToken child, ParseContext context) {
        context.reportError("Simple operand should not have child.");
        return false;
    }

    @Override
    public Operand evaluate(char[] chars, ParseContext context) {
        FormulaToken token = resolve(null, chars, context);
        return token == null ? null : token.evaluate(chars, context);
    }

    @Override
    public byte getTypeCode() {
        return -1;
    }

    @Override
    public boolean isVolatile() {
        return false;
    }

    @Override
    public int getValueClass() {
        return 32;
    }

    @Override
    public void visit(ItemTransform transform) {
    }

    private static class RangeOperand extends TextOperand {
        private final int size;

        RangeOperand(int offset, int size) {
            super(offset);
            this.size = size;
        }

        @Override
        public void appendTo(char[] chars, ParseContext context, StringBuilder builder) {
            builder.append(chars, offset, size);
        }

        @Override
        public int indexOfChar(char c, char[] chars, int from) {
            int start = offset + from;
            int end = offset + size;
            for (int i = start; i < end; ++i) {
                if (chars[i] == c) {
                    return i - offset;
                }
            }
            return -1;
        }

        @Override
        public int encodeInto(char[] chars, TextDecoder decoder, int start, int length, byte[] out, int outOffset) {
            return decoder.encodeChars(chars, offset + start, length, out, outOffset);
        }

        @Override
        public FormulaToken resolve(ResolvedReference ref, char[] chars, ParseContext context) {
            long spec;
            if (ref != null) {
                int kind = ref.state(context);
                if (kind == 3 || kind == 4) {
                    return PtgRefCodec.newExternNamePtgByName(ref, new String(chars, offset, size));
                }
            }

            if (context.r1c1) {
                int start = offset;
                if (context.allowPrefix && chars[offset] == '.') {
                    start = offset + 1;
                }
                spec = PtgRefCodec.parseRefSpec(context, chars, start, offset + size);
                // this value marks text that is not a cell reference
                if (spec != 13510798882111488L) {
                    return ref == null ? PtgRefCodec.newRefPtg(spec) : PtgRefCodec.newExternSheetRefPtg(ref, spec);
                }
            } else {
                int start = offset;
                if (context.allowPrefix && chars[offset] == '.') {
                    start = offset + 1;
                }

                spec = PtgRefCodec.parseNameSpec(chars, start, offset + size, context.maxRow + 1, context.maxColumn + 1);
                if ((0x30000000000000L & spec) == 0L) {
                    return ref == null ? PtgRefCodec.newRefPtg(spec) : PtgRefCodec.newExternSheetRefPtg(ref, spec);
                }
            }

            String text;
            FormulaToken token;
            if (context.localizedBools) {
                text = new String(chars, offset, size);
                if (StringUtils.equalsIgnoreCase(text, context.workbook.getContext().getOptions().getKeys().getBoolName(true))) {
                    return BooleanValue.TRUE_INSTANCE;
                }

                if (StringUtils.equalsIgnoreCase(text, context.workbook.getContext().getOptions().getKeys().getBoolName(false))) {
                    return BooleanValue.FALSE_INSTANCE;
                }

                token = PtgRefCodec.resolveNameOperand(ref, text, context);
            } else {
                if (size == 4) {
                    int pos = offset;
                    if ((chars[pos] | 0x20) == 116 && (chars[pos + 1] | 0x20) == 114 && (chars[pos + 2] | 0x20) == 117 && (chars[pos + 3] | 0x20) == 101) {
                        return BooleanValue.TRUE_INSTANCE;
                    }
                } else if (size == 5) {
                    int pos = offset;
                    if ((chars[pos] | 0x20) == 102 && (chars[pos + 1] | 0x20) == 97 && (chars[pos + 2] | 0x20) == 108 && (chars[pos + 3] | 0x20) == 115 && (chars[pos + 4] | 0x20) == 101) {
                        return BooleanValue.FALSE_INSTANCE;
                    }
                }

                int pos = offset;
                // skip leading '$' characters of the name
                if (context.allowPrefix && chars[pos] == '$') {
                    ++pos;
                    int end = offset + size;
                    if (pos < end && chars[pos] == '$') {
                        for (++pos; pos < end && chars[pos] == '$'; ++pos) {
                        }
                    }

                    if (pos == end) {
                        context.reportError(new StringBuilder().append("Invalid name(text is empty): ").append(chars, offset, size));
                        return null;
                    }
                }

                token = PtgRefCodec.resolveNameOperand(ref, new String(chars, pos, offset + size - pos), context);
            }

            return token;
        }

        @Override
        public void appendTo(StringBuilder sb) {
            sb.append("L|").append(offset).append('-').append(offset + size).append('|');
        }

        @Override
        public boolean equalsOperand(TextOperand nd, char[] chars) {
            if (length() != nd.length()) {
                return false;
            } else if (nd.isRange()) {
                RangeOperand other = (RangeOperand) nd;
                for (int i = size - 1; i > -1; --i) {
                    if (chars[offset + i] != chars[other.offset + i]) {
                        return false;
                    }
                }
                return true;
            } else {
                String text = nd.textValue(chars);
                for (int i = size - 1; i > -1; --i) {
                    if (chars[offset + i] != text.charAt(i)) {
                        return false;
                    }
                }
                return true;
            }
        }

        @Override
        public boolean matchesAt(String s, char[] chars, int pos) {
            if (s.length() + pos > size) {
                return false;
            }
            for (int i = s.length() - 1; i > -1; --i) {
                if (chars[offset + pos + i] != s.charAt(i)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String splitSheetName(char[] chars) {
            int pos = offset;
            if (pos <= 0 || chars[pos - 1] != '\'') {
                if (size >= 3) {
                    int end = pos + size - 1;
                    ++pos;
                    while (pos < end) {
                        if (chars[pos] == '|') {
                            chars[pos] = '\u0003';
                            String result = new String(chars, offset, size);
                            chars[pos] = '|';
                            return result;
                        }
                        ++pos;
                    }
                }
                return null;
            } else {
                return null;
            }
        }

        @Override
        public String substringFrom(char[] chars, int from) {
            return new String(chars, offset + from, size - from);
        }

        @Override
        public long toLongValue(char[] chars, ParseContext context) {
            int pos = offset;
            if (pos > 0 && chars[pos - 1] == '\'') {
                return 13510798882111488L;
            } else {
                if (context.r1c1) {
                    if (context.allowPrefix && chars[offset] == '.') {
                        pos = offset + 1;
                    }
                    return PtgRefCodec.parseRefSpec(context, chars, pos, offset + size);
                } else {
                    pos = offset;
                    if (context.allowPrefix && chars[offset] == '.') {
                        pos = offset + 1;
                    }
                    return PtgRefCodec.parseNameSpec(chars, pos, offset + size, context.maxRow + 1, context.maxColumn + 1);
                }
            }
        }

        @Override
        public String textValue(char[] chars) {
            return new String(chars, offset, size);
        }

        @Override
        public boolean isRange() {
            return true;
        }

        @Override
        public int length() {
            return size;
        }

        @Override
        public NumberValue toSmallInt(char[] chars) {
            return offset <= 0 || chars[offset - 1] != '\'' ? (size > 10 ? null : parseNumber(chars, offset, offset + size)) : null;
        }

        @Override
        public char charAt(char[] chars, int index) {
            return chars[offset + index];
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb);
            return BuilderResults.asString(sb);
        }
    }

    private static class SimpleOperand extends TextOperand {
        private final String text;

        SimpleOperand(int offset, String text) {
            super(offset);
            this.text = text;
        }

        @Override
        public void appendTo(char[] chars, ParseContext context, StringBuilder builder) {
            builder.append(text);
        }

        @Override
        public int indexOfChar(char c, char[] chars, int from) {
            return text.indexOf(c, from);
        }

        @Override
        public int encodeInto(char[] chars, TextDecoder decoder, int start, int length, byte[] out, int outOffset) {
            return decoder.encodeString(text, start, length, out, outOffset);
        }

        @Override
        public FormulaToken resolve(ResolvedReference ref, char[] chars, ParseContext context) {
            long spec;
            if (ref != null) {
                int kind = ref.state(context);
                if (kind == 3 || kind == 4) {
                    return PtgRefCodec.newExternNamePtgByName(ref, text);
                }
            }

            if (context.r1c1) {
                spec = PtgRefCodec.parseRefSpec(context, text.toCharArray(), context.allowPrefix && text.charAt(0) == '.' ? 1 : 0, text.length());
                if (spec != 13510798882111488L) {
                    return ref == null ? PtgRefCodec.newRefPtg(spec) : PtgRefCodec.newExternSheetRefPtg(ref, spec);
                }
            } else {
                spec = PtgRefCodec.parseNameSpec(text.toCharArray(), context.allowPrefix && text.charAt(0) == '.' ? 1 : 0, text.length(), context.maxRow + 1, context.maxColumn + 1);
                if ((0x30000000000000L & spec) == 0L) {
                    return ref == null ? PtgRefCodec.newRefPtg(spec) : PtgRefCodec.newExternSheetRefPtg(ref, spec);
                }
            }

            String name = text;
            if (context.allowPrefix && text.charAt(0) == '$') {
                int pos = 1;
                if (pos < text.length() && text.charAt(1) == '$') {
                    for (pos = 2; pos < text.length() && text.charAt(pos) == '$'; ++pos) {
                    }
                }

                if (pos == text.length()) {
                    context.reportError(new StringBuilder().append("Invalid name(text is empty): ").append(text));
                    return null;
                }

                name = name.substring(pos);
            }

            return context.kind != 11 && context.kind != 10 ? PtgRefCodec.resolveNameOperand(ref, name, context) : PtgRefCodec.resolvePivotOperand(name, context);
        }

        @Override
        public void appendTo(StringBuilder sb) {
            sb.append(text);
        }

        @Override
        public boolean equalsOperand(TextOperand nd, char[] chars) {
            if (length() != nd.length()) {
                return false;
            } else if (nd.isRange()) {
                RangeOperand other = (RangeOperand) nd;

                for (int i = text.length() - 1; i > -1; --i) {
                    if (text.charAt(i) != chars[other.offset + i]) {
                        return false;
                    }
                }

                return true;
            } else {
                SimpleOperand other = (SimpleOperand) nd;
                return text.equals(other.text);
            }
        }

        @Override
        public boolean matchesAt(String s, char[] chars, int pos) {
            if (s.length() + pos > text.length()) {
                return false;
            }
            for (int i = s.length() - 1; i > -1; --i) {
                if (text.charAt(pos + i) != s.charAt(i)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String splitSheetName(char[] chars) {
            if (offset > 0 && chars[offset - 1] == '\'') {
                return null;
            } else if (text.length() < 3) {
                return null;
            } else {
                int pos = text.indexOf('|', 1);
                if (pos > 0) {
                    int quotePos = text.indexOf('\'', 1);
                    if (quotePos < 0 || quotePos > pos) {
                        return text.substring(0, pos + 0) + '\u0003' + text.substring(pos + 1);
                    }
                }

                return null;
            }
        }

        @Override
        public String substringFrom(char[] chars, int from) {
            return text.substring(from);
        }

        @Override
        public long toLongValue(char[] chars, ParseContext context) {
            int pos = 0;
            if (offset > 0 && chars[offset - 1] == '\'') {
                return 13510798882111488L;
            } else {
                if (context.r1c1) {
                    if (context.allowPrefix && text.charAt(0) == '.') {
                        pos = 1;
                    }
                    return PtgRefCodec.parseRefSpec(context, text.toCharArray(), pos, text.length());
                } else {
                    pos = 0;
                    if (context.allowPrefix && text.charAt(0) == '.') {
                        pos = 1;
                    }
                    return PtgRefCodec.parseNameSpec(text.toCharArray(), pos, text.length(), context.maxRow + 1, context.maxColumn + 1);
                }
            }
        }

        @Override
        public String textValue(char[] chars) {
            return text;
        }

        @Override
        public boolean isRange() {
            return false;
        }

        @Override
        public int length() {
            return text.length();
        }

        @Override
        public NumberValue toSmallInt(char[] chars) {
            if (offset <= 0 || chars[offset - 1] != '\'') {
                return text.length() > 10 ? null : parseNumber(text.toCharArray(), 0, text.length());
            } else {
                return null;
            }
        }

        @Override
        public char charAt(char[] chars, int index) {
            return text.charAt(index);
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
