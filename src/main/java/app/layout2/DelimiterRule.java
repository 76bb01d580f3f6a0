/*
 * Option rule tied to one delimiter character. An input is accepted when it starts with that
 * character followed by whitespace, or by a word or whitespace character when the second
 * constructor flag is false. Every value it formats or resolves is the delimiter itself.
 */
package app.layout2;

import app.core.Pattern2;
import app.core.StringUtils2;

abstract class DelimiterRule extends FieldOptions {

    private char delimiter;
    private Pattern2 pattern;

    protected DelimiterRule(char chr) {
        this(chr, false);
    }

    protected DelimiterRule(char chr, boolean b) {
        super(true, false, 0x17);
        this.delimiter = chr;
        String pat = b ? "\\s" : "(\\w|\\s)";
        pattern = new Pattern2(StringUtils2.format("^\\u{0:X4}{1}", (int) delimiter, pat), 0);
    }

    @Override
    final String formatValue(int index) {
        return Character.toString(delimiter);
    }

    @Override
    final NameSpec findOption(String input) {
        boolean bool = pattern.matcher(input).isFound();
        if (bool) {
            String name = Character.toString(delimiter);
            // The single name and the value are both the delimiter text.
            return new NameSpec(new String[] { name }, name);
        }

        return null;
    }

    @Override
    final String resolveValue(String input) {
        return Character.toString(delimiter);
    }

    @Override
    final boolean matchesName(String name) {
        // Only an exact one-character name equal to the delimiter matches.
        return (name.length() == 1) && (name.charAt(0) == delimiter);
    }

}
