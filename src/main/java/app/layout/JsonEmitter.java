package app.layout;

import app.layout.TextWriter;
import app.text.codec.DateTimeFormatter;

/**
 * Internal writer that emits JSON text from structured values.
 * <p>
 * It handles indentation, key quoting, and string escaping so outer classes can
 * serialize values consistently.
 */
class JsonEmitter {
    private String text;
    private boolean indent;
    private TextWriter out;
    private boolean quoteKeys;
    
    /**
     * Creates a writer that targets the given output and formatting style.
     */
    JsonEmitter(TextWriter writer, String indentText, boolean quote) {
        text = indentText;
        // Indenting is on only for a non-empty indent text; when it is off, nested writes get a
        // null indentation and no newlines are written.
        indent = !StringUtil.isEmpty(indentText);
        out = writer;
        quoteKeys = quote;
    }

    /**
     * Escapes a string so it can be emitted as a JSON string literal.
     */
    static String escapeString(String value) {
        // The extra two characters of capacity hold the surrounding quotes; escapes grow the
        // builder past this size.
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append("\"");
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (ch) {
            case '"':
            case '\\':
            // The forward slash is escaped too, so "a/b" is written as "a\/b", which JSON readers
            // accept.
            case '/':
                sb.append('\\');
                sb.append(chars[i]);
                break;
            case 0x08:
                sb.append('\\');
                sb.append('b');
                break;
            case '\t':
                sb.append('\\');
                sb.append('t');
                break;
            case '\n':
                sb.append('\\');
                sb.append('n');
                break;
            case 0x0D:
                sb.append('\\');
                sb.append('r');
                break;
            default:
                sb.append(chars[i]);
            }
        }
        sb.append("\"");
        return BuilderResults.asString(sb);
    }

    /**
     * Writes an object, including nested values.
     */
    private void writeObject(NamedValueList obj, String indentation) {
        out.writeChar('{');
        for (int i = 0; i < obj.entries.size(); ++i) {
            if (indent) {
                out.newLine();
                out.writeText(indentation);
            }
            NamedEntry curr = (NamedEntry) obj.entries.get(i);
            String name = curr.name;
            if (quoteKeys) {
                name = "\"" + name + "\"";
            }
            out.writeText(name);
            out.writeChar(':');

            // write value
            writeValue(curr.value, indent ? text + indentation : null);

            // write comma after each value but the last one
            if (i != obj.entries.size() - 1) {
                out.writeChar(',');
            }
        }
        // With indenting, the closing brace goes on its own line at the parent's indentation, so
        // an empty object becomes "{", a newline, then "}".
        if (indent) {
            out.newLine();
            out.writeText(indentation);
        }
        out.writeChar('}');
    }

    /**
     * Writes an array value at the given indentation.
     */
    private void writeArray(GroupNode array, String indentation) {
        out.writeChar('[');
        // Items are not put on new lines; only the closing bracket moves to a new line when
        // indenting.
        for (int i = 0; i < array.children.size(); i++) {
            // write value
            IndexedValue2 value = (IndexedValue2) array.children.get(i);
            writeValue(value, indent ? text + indentation : null);
            
            // write comma unless last item
            if (i != array.children.size() - 1) {
                out.writeChar(',');
            }
        }
        if (indent) {
            out.newLine();
            out.writeText(indentation);
        }
        out.writeChar(']');
    }

    /**
     * Writes a tagged value in JSON form.
     */
    void writeValue(IndexedValue2 item, String indentation) {
        // switch on tag type
        switch (item.getIndex()) {
        case 1: // Write 'true' or 'false'
            out.writeText(((BoolValue) item).value ? "true" : "false");
            break;
        case 2: // Write number
            out.writeText(DateTimeFormatter.format(((Number) item.getValue()).doubleValue()));
            break;
        case 3: // Write string, escaped unless verbatim
            JsonScalar strVal = (JsonScalar) item;
            // Verbatim text is written as is, so it must already be valid JSON.
            out.writeText(strVal.verbatim ? strVal.text : escapeString(strVal.text));
            break;
        case 5:
            writeObject((NamedValueList) item, indentation);
            break;
        case 6:
            writeArray((GroupNode) item, indentation);
            break;
        default:
            break;
        }
    }
}
