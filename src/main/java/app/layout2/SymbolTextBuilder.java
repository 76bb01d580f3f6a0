/*
 * Renders a value into text in which each number is either written inline or replaced by a
 * placeholder character. build creates the builder, lets the value render through the RtfWriter
 * callbacks, and returns the text together with two maps keyed by placeholder. charOffset counts
 * how many more numbers go inline, and each inline number is formatted by NumberFormatter2 and
 * lowers charOffset by one. Once charOffset reaches zero, every further number becomes the
 * character nextCode. That character is recorded in appendMappedChar with its value and in
 * appendEncodedChar with its style, and then nextCode increments.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.IntIntHashMap;
import app.core.StringBuilders;
import app.core.StringUtils3;

final class SymbolTextBuilder implements RtfWriter {
    private NamedCounterStack fontMap;
    private ViewState fontInfo;
    private int charOffset;
    private int nextCode;
    private StringBuilder appendText;
    private IntIntHashMap appendMappedChar;
    private IntIntHashMap appendEncodedChar;

    private SymbolTextBuilder(final NamedCounterStack fontMap, final ViewState fontInfo, final int charOffset, final int nextCode) {
        this.fontMap = fontMap;
        this.fontInfo = fontInfo;
        this.charOffset = charOffset;
        this.nextCode = nextCode;
        appendText = new StringBuilder();
        appendMappedChar = new IntIntHashMap();
        appendEncodedChar = new IntIntHashMap();
    }

    /**
     * Splits the input into alternating digit and non-digit runs. Each digit run is parsed as one
     * number and emitted, and non-digit characters are copied as they are. For example, "a12b"
     * copies a, emits 12 and copies b. Numbers taken from text always use style 0.
     */
    private void appendWords(final String input) {
        int index = 0;

        while (index < input.length()) {
            int start = index;

            while (start < input.length()) {
                if (!StringUtils3.isDigit(input.charAt(start))) {
                    break;
                }
                start++;
            }

            final int numberLength = start - index;
            if (numberLength > 0) {
                // When the input is all digits it is parsed directly; otherwise only the digit run
                // is cut out.
                final int value = Base64Codec3.parseNumber(index != 0 || start != input.length()
                        ? input.substring(index, index + numberLength)
                        : input);

                if (charOffset > 0) {
                    appendEncoded(value, 0);
                } else {
                    appendMapped(value, 0);
                }
            }

            index = start;

            while (index < input.length()) {
                if (StringUtils3.isDigit(input.charAt(index))) {
                    break;
                }
                appendText.append(input.charAt(index));
                index++;
            }
        }
    }

    private void appendMapped(final int value, final int style) {
        appendText.append((char) nextCode);
        appendMappedChar.add(nextCode, value);
        appendEncodedChar.add(nextCode, style);
        nextCode++;
    }

    private void appendEncoded(final int value, final int style) {
        final String encoded = NumberFormatter2.formatNumber(value, style, true);
        StringBuilders.appendIfNotNull(appendText, encoded);
        charOffset--;
    }

    static NamedPair2 build(final ContentValue valueLookup, final NamedCounterStack fontMap,
                            final ViewState fontInfo, final int charOffset, final int nextCode) {
        final SymbolTextBuilder builder = new SymbolTextBuilder(fontMap, fontInfo, charOffset, nextCode);
        valueLookup.render(builder);
        return new NamedPair2(builder.appendText.toString(), builder.appendMappedChar, builder.appendEncodedChar);
    }

    @Override
    public final void writeKeyword(final String input) {
        appendWords(input);
    }

    @Override
    public final void writeBorder(final String name, final String separator, final int special) {
        // The split point is fixed before either loop runs. With charOffset 2 and three values,
        // the first two go inline (charOffset falls to 0) and the third becomes a placeholder. The
        // separator goes between values and never after the last one.
        final int[] values = fontMap.getValues(name);
        final int splitIndex = Math.min(charOffset, values.length);

        int index = 0;
        while (index < splitIndex) {
            appendEncoded(values[index], special);

            if (index != values.length - 1) {
                StringBuilders.appendIfNotNull(appendText, separator);
            }
            index++;
        }

        index = splitIndex;
        while (index < values.length) {
            appendMapped(values[index], special);

            if (index != values.length - 1) {
                StringBuilders.appendIfNotNull(appendText, separator);
            }
            index++;
        }
    }

    @Override
    public final void writeProperty(final String name, final int special) {
        // A single count follows the same inline-or-placeholder rule as the numbers in
        // appendWords, but it carries the given style.
        final int value = fontMap.getCount(name);
        if (charOffset > 0) {
            appendEncoded(value, special);
        } else {
            appendMapped(value, special);
        }
    }

    @Override
    public final void writeString(final String input) {
        // The input goes through the view state's replaceValue, with an empty second argument,
        // before it is split into words.
        final String replaced = fontInfo.replaceValue(input, "");
        appendWords(replaced);
    }
}
