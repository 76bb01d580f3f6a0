package app.layout;

import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON document (RFC 8259) from a stream into the JSON value tree GridLayoutBuilder lays
 * out: an object becomes a NamedValueList, an array a GroupNode, a string a JsonScalar, a number a
 * JsonNumber (a Double, no format of its own), true/false a BoolValue and null an EmptyValue2.
 * Every value is its own object, since the layout stamps each value with its column. The text is
 * UTF-8 (a byte order mark is skipped). After evaluate, resultType is the root value's kind (0
 * null ... 6 array, -1 for an empty document) and resultFlag tells whether the root is an array
 * (a list of records rather than one record).
 */
class CellEvaluator2 {

    private final ByteStream stream;

    private String text;

    private int pos;

    /** The kind of the root value read by evaluate; -1 before, or for an empty document. */
    int resultType = -1;

    /** Whether the root value read by evaluate is an array. */
    boolean resultFlag;

    /** A reader of stream for a workbook with settings (JSON values need none of the settings). */
    CellEvaluator2(ByteStream stream, SectionInfo settings) {
        this.stream = stream;
    }

    /** Reads the whole document; null for an empty one. A malformed document throws FormatException. */
    IndexedValue2 evaluate() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = this.stream.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
        }
        this.text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        this.pos = this.text.startsWith("\uFEFF") ? 1 : 0;
        skipSpace();
        if (this.pos >= this.text.length()) {
            return null;
        }
        IndexedValue2 root = readValue();
        skipSpace();
        if (this.pos < this.text.length()) {
            throw error("unexpected text after the JSON value");
        }
        this.resultType = root.getIndex();
        this.resultFlag = root.getIndex() == 6;
        return root;
    }

    /** Releases the text read. The stream stays open: it belongs to the caller. */
    void close() {
        this.text = null;
    }

    private IndexedValue2 readValue() {
        skipSpace();
        if (this.pos >= this.text.length()) {
            throw error("a value is missing");
        }
        char c = this.text.charAt(this.pos);
        switch (c) {
            case '{':
                return readObject();
            case '[':
                return readArray();
            case '"':
                return new JsonScalar(readString(), false);
            case 't':
                expect("true");
                return new BoolValue(true);
            case 'f':
                expect("false");
                return new BoolValue(false);
            case 'n':
                expect("null");
                return new EmptyValue2();
            default:
                if (c == '-' || (c >= '0' && c <= '9')) {
                    return new JsonNumber(Double.valueOf(readNumber()), null);
                }
                throw error("unexpected character '" + c + "'");
        }
    }

    private NamedValueList readObject() {
        NamedValueList object = new NamedValueList();
        this.pos++;
        skipSpace();
        if (peek() == '}') {
            this.pos++;
            return object;
        }
        while (true) {
            skipSpace();
            if (peek() != '"') {
                throw error("a member name is missing");
            }
            String name = readString();
            skipSpace();
            if (peek() != ':') {
                throw error("':' is missing");
            }
            this.pos++;
            object.put(name, readValue());
            skipSpace();
            char c = peek();
            this.pos++;
            if (c == '}') {
                return object;
            }
            if (c != ',') {
                throw error("',' or '}' is missing");
            }
        }
    }

    private GroupNode readArray() {
        GroupNode array = new GroupNode();
        this.pos++;
        skipSpace();
        if (peek() == ']') {
            this.pos++;
            return array;
        }
        while (true) {
            array.add(readValue());
            skipSpace();
            char c = peek();
            this.pos++;
            if (c == ']') {
                return array;
            }
            if (c != ',') {
                throw error("',' or ']' is missing");
            }
        }
    }

    private String readString() {
        StringBuilder sb = new StringBuilder();
        this.pos++;
        while (true) {
            if (this.pos >= this.text.length()) {
                throw error("a string is not closed");
            }
            char c = this.text.charAt(this.pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (this.pos >= this.text.length()) {
                throw error("a string is not closed");
            }
            char e = this.text.charAt(this.pos++);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (this.pos + 4 > this.text.length()) {
                        throw error("a \\u escape is cut off");
                    }
                    try {
                        sb.append((char) Integer.parseInt(this.text.substring(this.pos, this.pos + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw error("a \\u escape is not hexadecimal");
                    }
                    this.pos += 4;
                    break;
                default:
                    // \" \\ \/ stand for the character itself.
                    sb.append(e);
            }
        }
    }

    private double readNumber() {
        int start = this.pos;
        while (this.pos < this.text.length() && "+-0123456789.eE".indexOf(this.text.charAt(this.pos)) >= 0) {
            this.pos++;
        }
        try {
            return Double.parseDouble(this.text.substring(start, this.pos));
        } catch (NumberFormatException e) {
            throw error("not a number");
        }
    }

    private void expect(String word) {
        if (!this.text.startsWith(word, this.pos)) {
            throw error("'" + word + "' expected");
        }
        this.pos += word.length();
    }

    private char peek() {
        return this.pos < this.text.length() ? this.text.charAt(this.pos) : '\0';
    }

    private void skipSpace() {
        while (this.pos < this.text.length()) {
            char c = this.text.charAt(this.pos);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                return;
            }
            this.pos++;
        }
    }

    private FormatException error(String what) {
        return new FormatException(5, "Invalid JSON at position " + this.pos + ": " + what);
    }
}
