/*
 * Static helpers that edit a StringBuilder in place and return the same builder, so calls can be
 * chained. Besides null-tolerant appends and repeat and replace helpers, appendFormatted parses
 * items of the form {index[,[-]width][:spec]}. It renders each argument, passing spec to the
 * number, Guid and CalendarDate formatters.
 */
package app.core;

import app.layout.Guid;

import java.util.Objects;

public final class StringBuilders {

    /** Appends str; a null str appends nothing. */
    public static StringBuilder append(StringBuilder builder, String str) {
        return appendIfNotNull(builder, str);
    }

    public static StringBuilder appendIfNotNull(StringBuilder builder, String str) {
        if (str != null) builder.append(str);
        return builder;
    }

    /**
     * Always ends with CRLF; a null str is appended as "null" by StringBuilder.
     */
    public static StringBuilder appendLine(StringBuilder builder, String str) {
        builder.append(str);
        builder.append("\r\n");
        return builder;
    }

    /**
     * The zeros go in at index 0, in front of the existing text: "42" with repeatCount 3 becomes
     * "00042". Zero returns early, and a negative count throws.
     */
    public static StringBuilder appendZeros(StringBuilder builder, int repeatCount) {
        if (repeatCount == 0) return builder;
        if (repeatCount < 0) throw new IllegalArgumentException("repeatCount is negative!");

        char[] value = new char[repeatCount];
        for (int i = 0; i < repeatCount; i++) value[i] = '0';
        builder.insert(0, value);

        return builder;
    }

    /**
     * Replaces every occurrence; the length is read once, which holds because setCharAt never
     * changes it.
     */
    public static StringBuilder replaceChar(StringBuilder builder, char oldChar, char newChar) {
        int i = 0;
        int len = builder.length();
        while (i < len) {
            if (builder.charAt(i) == oldChar) builder.setCharAt(i, newChar);
            i++;
        }

        return builder;
    }

    /**
     * Appends repeatCount copies of ch through one char array; zero is a no-op and a negative
     * count throws.
     */
    public static StringBuilder appendRepeated(StringBuilder builder, char ch, int repeatCount) {
        if (repeatCount == 0) return builder;
        if (repeatCount < 0) throw new IllegalArgumentException("repeatCount is negative!");

        char[] value = new char[repeatCount];
        for (int i = 0; i < repeatCount; i++) value[i] = ch;
        builder.append(value);

        return builder;
    }

    /**
     * Cuts off the text from index, appends the copies and then puts the tail back; index may
     * equal the length, which appends. Example: "ab", index 1, "xy", 2 gives "axyxyb".
     */
    public static StringBuilder insertRepeated(StringBuilder builder, int index, String insertStr, int repeatCount) {
        if (insertStr == null || insertStr.length() == 0 || repeatCount == 0)
            return builder;

        if (repeatCount < 0)
            throw new IllegalArgumentException("count is negative!");

        int total = builder.length();
        if (index < 0 || index > total)
            throw new IllegalArgumentException("index is out of bounds!");

        builder.ensureCapacity(total + insertStr.length() * repeatCount);
        String tail = null;
        if (index < total) {
            tail = builder.substring(index);
            builder.setLength(index);
        }

        for (int i = 0; i < repeatCount; i++)
            builder.append(insertStr);

        if (tail != null) builder.append(tail);
        return builder;
    }

    /**
     * A null obj appends nothing, where StringBuilder itself would append "null".
     */
    public static StringBuilder appendObject(StringBuilder builder, Object obj) {
        if (obj != null) builder.append(obj);
        return builder;
    }

    /**
     * Resumes after each inserted replacement, so text produced by newStr is never matched again:
     * replacing "a" with "aa" in "aa" ends with "aaaa". A null newStr deletes matches, and an
     * empty oldStr is rejected because it would match everywhere.
     */
    public static StringBuilder replaceAll(
            StringBuilder builder, String oldStr, String newStr) {
        Objects.requireNonNull(oldStr, "oldStr");
        if ("".equals(oldStr))
            throw new IllegalArgumentException("oldStr");
        if (newStr == null) newStr = "";

        int found;
        int from = 0;
        int oldLen = oldStr.length();
        int newLen = newStr.length();

        do {
            found = builder.indexOf(oldStr, from);
            if (found >= 0) {
                builder.replace(found, found + oldLen, newStr);
                from = found + newLen;
            }
        } while (found >= 0);

        return builder;
    }

    /**
     * Works on a private copy of the format from toCharArray and compacts unescaped text into it
     * in place. counter is the write index and lags position by one for each doubled brace
     * removed. Example: "{{x}} {0,4}" with "ab" gives "{x}   ab".
     */
    public static StringBuilder appendFormatted(StringBuilder builder, String format, Object... args) {
        if (format == null || args == null)
            throw new IllegalArgumentException(format == null ? "format" : "args");

        char ch, ch2;
        char[] chars = format.toCharArray();
        int srcLen = chars.length;
        int position, startPos = 0, argIndex, widthArg, counter, pads;
        boolean isLeftJustify;
        String spec, str;
        Object arg;

        while (true) {
            // copy literal text up to the next unescaped '{', unescaping doubled braces in place
            position = startPos;
            counter = startPos;
            while (position < srcLen) {
                ch = chars[position];
                position++;
                // A lone '}' in literal text is an error; '}}' yields one '}'.
                if (ch == '}') {
                    if (position < srcLen && chars[position] == '}')
                        position++;
                    else
                        throw new IllegalArgumentException("Invalid Format String at position: " + position);
                }

                if (ch == '{') {
                    if (position < srcLen && chars[position] == '{') {
                        position++;
                    } else {
                        // Steps back so position rests on the '{' that opens the item.
                        position--;
                        break;
                    }
                }

                chars[counter] = ch;
                counter++;
            }
            if (counter > startPos) builder.append(chars, startPos, counter - startPos);

            // With no item left the format is done; otherwise skip the '{' and require a digit.
            if (position == srcLen) return builder;
            position++;
            if (position == srcLen)
                throw new IllegalArgumentException("Invalid Format String at position: " + position);
            ch = chars[position];
            if (ch < '0' || ch > '9')
                throw new IllegalArgumentException("Invalid Format String at position: " + position);

            // ### find the argument index
            argIndex = 0;
            // The 1000000 cap stops the loop before the int can overflow; reaching the end of the
            // format inside the item throws.
            do {
                argIndex = argIndex * 10 + (ch - '0');
                position++;
                if (position != srcLen) ch = chars[position];
                else throw new IllegalArgumentException("Invalid Format String at position: " + position);
            } while (ch >= '0' && ch <= '9' && argIndex < 1000000);

            if (argIndex >= args.length)
                // argument index refers to argument that has not been included
                throw new IllegalArgumentException("Invalid Format String at position: " + position);

            // ### find the field width, if any
            // eat up any white space
            while (position < srcLen) {
                ch = chars[position];
                if (ch != ' ') break;
                position++;
            }

            widthArg = 0;
            isLeftJustify = false;
            // Optional width after a comma, where '-' means padding on the right; the same digit
            // loop and end checks apply.
            if (ch == ',') {
                // eat up any more white space
                do {
                    position++;
                } while (position < srcLen && chars[position] == ' ');

                if (position == srcLen)
                    throw new IllegalArgumentException("Invalid Format String at position: " + position);

                ch = chars[position];

                if (ch == '-') {                //## found left justify indicator
                    isLeftJustify = true;
                    position++;
                    if (position == srcLen)
                        throw new IllegalArgumentException("Invalid Format String at position: " + position);
                    ch = chars[position];
                }

                if (ch < '0' || ch > '9')
                    throw new IllegalArgumentException("Invalid Format String at position: " + position);
                widthArg = 0;

                do {
                    widthArg = widthArg * 10 + (ch - '0');
                    position++;
                    if (position != srcLen) ch = chars[position];
                    else throw new IllegalArgumentException("Invalid Format String at position: " + position);
                } while (ch >= '0' && ch <= '9' && widthArg < 1000000);
            }

            while (position < srcLen) {
                ch = chars[position];
                if (ch != ' ') break;
                position++;
            }

            // ### Argument format
            arg = args[argIndex];
            spec = null;

            // The spec runs to the next single '}', with '{{' and '}}' unescaped into it, and a
            // lone '{' throws. An empty spec stays null.
            if (ch == ':') {
                // There is a format to be applied
                position++;
                startPos = position;

                counter = position;

                while (position != srcLen) {
                    ch2 = chars[position];
                    position++;
                    if (ch2 == '{') {
                        if (position < srcLen && chars[position] == '{') {
                            position++;
                        } else {
                            throw new IllegalArgumentException("Invalid Format String at position: " + position);
                        }
                    } //## Unescape '{'

                    if (ch2 == '}') {
                        if (position < srcLen && chars[position] == '}') {
                            position++;
                        } else {
                            position--; // break before the close brace
                            if (counter > startPos) {
                                spec = new String(chars, startPos, counter - startPos);
                            }
                            break;
                        }
                    } //## Unescape '}'

                    chars[counter] = ch2;
                    counter++;
                }

                if (position == srcLen)
                    throw new IllegalArgumentException("Invalid Format String at position: " + position);
                ch = chars[position];
            }

            if (ch == '}') {
                position++;

                // A null argument prints as empty. Numbers, Guid and CalendarDate receive
                // the spec, while other types ignore it.
                if (arg == null) {
                    str = "";
                } else if (arg instanceof String) {
                    str = (String) arg;
                } else if (arg instanceof Number) {
                    str = NumberFormatter.format(arg, spec);
                } else if (arg instanceof Guid) {
                    str = ((Guid) arg).format(spec);
                } else if (arg instanceof CalendarDate) {
                    str = DateTimeFormatter.format((CalendarDate) arg, spec);
                } else {
                    str = arg.toString();
                }

                if (str == null) str = "";

                // Pads with spaces up to widthArg and never cuts longer text. Example: "ab" with
                // width 5 gets three spaces before it, or after it with '-'.
                pads = widthArg - str.length();
                if (!isLeftJustify && pads > 0) appendRepeated(builder, ' ', pads);
                builder.append(str);
                if (isLeftJustify && pads > 0) appendRepeated(builder, ' ', pads);

                // The next literal scan starts just after this item's '}'.
                startPos = position;
            } else throw new IllegalArgumentException("Invalid Format String at position: " + position);
        }
    }
}
