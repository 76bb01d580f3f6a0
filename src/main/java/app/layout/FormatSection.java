/*
 * Formats values with a text pattern. The pattern is split at each '@' into literal parts, and
 * each '*' or '_' marker is recorded as a placeholder with its part and its offset within that
 * part. evaluate first lets the base parser try, and writes the output itself only when that
 * result carries status 7. Text is spliced between the literal parts; numbers, integers and dates
 * are shown in the culture's General format, or, when the pattern has no '@', as the pattern
 * literal with a '-' prefix for negatives. writeText and appendPart share the cursor and offset
 * fields while building a result.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;

class FormatSection extends BasePatternParser {
    /**
     * Literal runs between '@' markers in pattern order. An empty run is null, and there is one
     * more entry than there are '@' signs.
     */
    private char[][] parts;
    /**
     * For each placeholder, the index of the part it belongs to; entries ascend because parsing
     * records them in pattern order.
     */
    private int[] placeholderPositions;
    /**
     * For each placeholder, its character offset inside its part.
     */
    private int[] placeholderOffsets;
    /**
     * Encoded placeholder kinds, or null when the pattern has no '*' or '_' marker; the three
     * placeholder arrays share indexes.
     */
    private int[] placeholderKinds;
    /**
     * Index of the next placeholder that appendPart has yet to place.
     */
    private int cursor;
    /**
     * Total number of characters across all literal parts.
     */
    private int charCount;
    /**
     * Next write position in the array that writeText is filling.
     */
    private int offset;

    private void writeNumber(FormatContext2 argEvalContext, double number, FormattedValue target, boolean blank) {
        // Without any '@', the number is shown as the pattern's own literal, prefixed with '-'
        // when negative.
        if (this.isSingleSegment()) {
            this.writeBoolean(target, number < (double)0.0F);
        } else {
            String text;
            if (blank) {
                text = "";
            } else {
                // A text section shows a number in the General format of its culture (the
                // system's culture when the section has none).
                PaletteSource culture = this.context.getSpace() != null ? this.context.getSpace() : PaletteSource.getDefault();
                text = culture.getDefaultFormat().evaluate(argEvalContext, 14, number).toText();
            }

            // The General result replaces the whole pattern, so literal parts and placeholders are
            // not applied to numbers here.
            this.writeLiteral(target, text);
        }
    }

    private void writeText(FormatContext2 argEvalContext, String text, FormattedValue target, boolean blank) {
        // A pattern without '@' has nowhere to insert the text. A blank value shows the pattern
        // literal; anything else shows the text alone.
        if (this.isSingleSegment()) {
            if (blank) {
                this.writeBoolean(target, false);
            } else {
                this.writeLiteral(target, text);
            }

        } else {
            if (this.placeholderKinds != null) {
                target.setPlaceholders(this.placeholderKinds);
            }

            char[] textChars = text.toCharArray();
            // Example: the pattern a@b@ gives parts a, b and null with charCount 2. The text xy
            // then needs 2 + 2 × 2 = 6 chars and produces axybxy.
            char[] result = new char[this.charCount + textChars.length * (this.parts.length - 1)];
            // Both shared counters are reset so that each call starts at the first placeholder and
            // at position 0.
            this.offset = 0;
            this.cursor = 0;
            this.appendPart(result, 0, target);

            // the text is inserted between every two literal parts
            for(int partIndex = 1; partIndex < this.parts.length; ++partIndex) {
                System.arraycopy(textChars, 0, result, this.offset, textChars.length);
                this.offset += textChars.length;
                this.appendPart(result, partIndex, target);
            }

            target.setChars(1, result);
        }
    }

    private void writeLiteral(FormattedValue target, String text) {
        // Clears the placeholders and color left by any earlier result before setting the text.
        target.setPlaceholders((int[])null);
        Color2 color = Color2.TRANSPARENT;
        target.setColor(color);
        target.setText(1, text);
    }

    /**
     * Writes only parts[0], because this path is taken when the pattern has a single part.
     */
    private void writeBoolean(FormattedValue target, boolean negative) {
        if (this.placeholderKinds != null) {
            target.setPlaceholders(this.placeholderKinds);

            for(int index = 0; index < this.placeholderKinds.length; ++index) {
                // The leading '-' moves every placeholder one character to the right.
                target.setPlaceholder(index, negative ? this.placeholderOffsets[index] + 1 : this.placeholderOffsets[index]);
            }
        }

        char[] chars;
        if (negative) {
            if (this.parts[0] == null) {
                chars = new char[]{'-'};
            } else {
                chars = new char[this.parts[0].length + 1];
                System.arraycopy(this.parts[0], 0, chars, 1, this.parts[0].length);
                chars[0] = '-';
            }
        } else {
            if (this.parts[0] == null) {
                chars = FormattedValue.EMPTY;
            } else {
                chars = this.parts[0];
            }
        }

        target.setChars(1, chars);
    }

    private void appendPart(char[] result, int partIndex, FormattedValue target) {
        if (this.placeholderKinds != null) {
            // Places every placeholder recorded for this part at its offset within the part plus
            // the part's start in the result. This relies on placeholderPositions ascending.
            while (this.cursor < this.placeholderPositions.length && this.placeholderPositions[this.cursor] == partIndex) {
                target.setPlaceholder(this.cursor, this.offset + this.placeholderOffsets[this.cursor]);
                ++this.cursor;
            }
        }

        char[] part = this.parts[partIndex];
        if (part != null) {
            System.arraycopy(part, 0, result, this.offset, part.length);
            this.offset += part.length;
        }

    }

    private void parseSections(char[] chars, int pos, int end) {
        ArrayList sections = new ArrayList(3);
        StringBuilder builder = new StringBuilder(end - pos);
        ArrayList sectionIndexes = null;
        ArrayList builderOffsets = null;
        ArrayList kinds = null;

        while(pos < end) {
            switch (chars[pos]) {
                case '"':
                    // Copies quoted text verbatim. The closing quote is skipped by the shared
                    // ++pos, and an unterminated quote runs to the end.
                    while(++pos < end && chars[pos] != '"') {
                        builder.append(chars[pos]);
                    }
                    break;
                case '*':
                case '_':
                    // The character after '*' or '_' becomes the placeholder's character and is
                    // not added to the literal. A marker at the very end of the pattern is
                    // dropped.
                    if (pos + 1 < end) {
                        if (sectionIndexes == null) {
                            sectionIndexes = new ArrayList(3);
                            builderOffsets = new ArrayList(3);
                            kinds = new ArrayList(3);
                        }

                        ListUtil.add(sectionIndexes, sections.size());
                        ListUtil.add(builderOffsets, builder.length());
                        ListUtil.add(kinds, FormattedValue.encodePlaceholder(chars[pos] == '*', builder.length(), chars[pos + 1]));
                        ++pos;
                    }
                    break;
                case '@':
                    // '@' marks where the text value is inserted
                    if (builder.length() > 0) {
                        ListUtil.add(sections, BuilderResults.asString(builder));
                        builder.setLength(0);
                    } else {
                        ListUtil.add(sections, (Object) null);
                    }
                    break;
                case '[':
                    // consumeLiteral supplies the next position itself, so continue skips the shared
                    // ++pos below.
                    pos = this.context.consumeLiteral(chars, pos, end, null, true);
                    continue;
                case '\\':
                    // Copies the next character literally; a trailing backslash adds nothing.
                    ++pos;
                    if (pos < end) {
                        builder.append(chars[pos]);
                    }
                    break;
                default:
                    builder.append(chars[pos]);
            }

            ++pos;
        }

        // The text after the last '@' becomes a final part (null if empty), so the part count is
        // the '@' count plus one.
        if (builder.length() > 0) {
            ListUtil.add(sections, BuilderResults.asString(builder));
        } else {
            ListUtil.add(sections, (Object) null);
        }

        this.parts = new char[sections.size()][];
        this.charCount = 0;

        for(int index = 0; index < this.parts.length; ++index) {
            Object section = sections.get(index);
            if (section != null) {
                this.parts[index] = ((String)section).toCharArray();
                this.charCount += this.parts[index].length;
            }
        }

        // When no marker was seen, the three placeholder arrays stay null.
        if (kinds != null) {
            this.placeholderKinds = new int[kinds.size()];
            this.placeholderPositions = new int[this.placeholderKinds.length];
            this.placeholderOffsets = new int[this.placeholderKinds.length];

            for(int index = 0; index < this.placeholderKinds.length; ++index) {
                this.placeholderPositions[index] = (Integer)sectionIndexes.get(index);
                this.placeholderOffsets[index] = (Integer)builderOffsets.get(index);
                this.placeholderKinds[index] = (Integer)kinds.get(index);
            }
        }

    }

    int[] getPlaceholderKinds() {
        return this.placeholderKinds;
    }

    int getCharCount() {
        return this.charCount;
    }

    boolean isSingleSegment() {
        return this.parts.length < 2;
    }

    FormattedValue evaluateFormatted(FormatContext2 argEvalContext, int valueType, Object value, boolean blank) {
        FormattedValue formattedValue = super.evaluate(argEvalContext, valueType, value);
        // Any other status means the base parser produced the result, which is returned unchanged.
        if (formattedValue.getStatus() != 7) {
            return formattedValue;
        } else {
            String text;
            if (valueType == 9) {
                this.writeNumber(argEvalContext, (double)(Integer)value, formattedValue, blank);
            } else if (valueType == 14) {
                this.writeNumber(argEvalContext, (Double)value, formattedValue, blank);
            } else if (valueType == 16) {
                this.writeNumber(argEvalContext, this.toDouble((CalendarDate) value), formattedValue, blank);
            } else {
                if (valueType == 3) {
                    FormatContext2.LocaleFormat loc = argEvalContext.getLocaleFormat();
                    // Without a locale format, booleans show as TRUE or FALSE.
                    if(loc == null) {
                        text = ((Boolean)value).booleanValue() ? "TRUE" : "FALSE";
                    } else {
                        text = loc.formatBoolean(((Boolean)value).booleanValue());
                    }
                } else {
                    text = BuilderResults.asString(value);
                }

                this.writeText(argEvalContext, text, formattedValue, blank);
            }

            return formattedValue;
        }
    }

    FormatSection(PatternConfig config, String pattern) {
        super(config);
        if (pattern == null) {
            // A null pattern falls back to the configuration's name.
            pattern = config.getName();
        }

        char[] chars = pattern.toCharArray();
        this.parseSections(chars, 0, chars.length);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public FormattedValue evaluate(FormatContext2 argEvalContext, int valueType, Object value) {
        // Value type 18 is passed on as type 1, which evaluateFormatted renders as the value's
        // string; the blank flag is always false on this path.
        return this.evaluateFormatted(argEvalContext, valueType == 18 ? 1 : valueType, value, false);
    }

    /** A text section formats one value. */
    public int getMinArgs() {
        return 1;
    }
}
