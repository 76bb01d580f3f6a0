/*
 * Defines the base of CSS property values: each one carries an integer type code and a wrapped
 * payload. The class also holds a large set of shared keyword instances and static parsers that
 * turn raw strings into values. The parsers for font size, color, number, integer and keyword each
 * scan the string by hand and return a subclass instance or null. Equality, hashing and the
 * display-flow test all go through the type code and the payload. Callers compare against the
 * shared keyword constants with isEqualTo or matchesAny, which check type and payload rather than
 * identity.
 */
package app.layout2;

import app.core.ColorParser;
import app.core.Color2;
import app.core.ObjectUtils;
import app.core.StringUtils3;

/**
 Represents the value of a CSS property, sometimes with an associated unit.
 */
abstract class CssValue
{
    static CommaToken DEFAULT_EMPTY = new CommaToken();
    static CssDefaultNumber DEFAULT_NUMBER = new CssDefaultNumber();

    // Common constant values:
    static StringValue TRANSPARENT = new StringValue("transparent");
    static StringValue NONE = new StringValue("none");
    static StringValue INHERIT = new StringValue("inherit");
    static CssValue INITIAL = new StringValue("initial");
    static StringValue LTR = new StringValue("ltr");
    static StringValue RTL = new StringValue("rtl");
    /**
     * Also used by isDisplayFlow, where any value equal to this zero length counts as flow.
     */
    static CssLengthValue ZERO_LENGTH = new CssLengthValue(0.0);
    static StringValue AUTO = new StringValue("auto");
    static StringValue AVOID = new StringValue("avoid");

    // Some text related constants:
    static StringValue CAPITALIZE = new StringValue("capitalize");
    static StringValue LOWERCASE = new StringValue("lowercase");
    static StringValue UPPERCASE = new StringValue("uppercase");
    static StringValue NORMAL = new StringValue("normal");
    static StringValue UNDERLINE = new StringValue("underline");
    static StringValue OVERLINE = new StringValue("overline");
    static StringValue LINE_THROUGH = new StringValue("line-through");
    static StringValue BLINK = new StringValue("blink");
    static StringValue SMALL_CAPS = new StringValue("small-caps");
    static StringValue ITALIC = new StringValue("italic");
    static StringValue OBLIQUE = new StringValue("oblique");
    static StringValue BOLD = new StringValue("bold");
    static StringValue BOLDER = new StringValue("bolder");
    static StringValue LIGHTER = new StringValue("lighter");

    static
    {
        new StringValue("char");
    }

    // Constants used for positioning.
    static StringValue ALWAYS = new StringValue("always");
    static StringValue TOP = new StringValue("top");
    static StringValue BOTTOM = new StringValue("bottom");
    static StringValue MIDDLE = new StringValue("middle");
    static StringValue START = new StringValue("start");
    static StringValue END = new StringValue("end");
    static StringValue BASELINE = new StringValue("baseline");
    static StringValue SUB = new StringValue("sub");
    static StringValue SUPER = new StringValue("super");
    static StringValue TEXT_BOTTOM = new StringValue("text-bottom");
    static CssPercentValue ZERO_PERCENT = new CssPercentValue(0.0);

    // Background repeat.
    static StringValue REPEAT = new StringValue("repeat");
    static StringValue REPEAT_X = new StringValue("repeat-x");
    static StringValue REPEAT_Y = new StringValue("repeat-y");
    static StringValue NO_REPEAT = new StringValue("no-repeat");

    // Background attachment.
    static StringValue SCROLL = new StringValue("scroll");
    static StringValue FIXED = new StringValue("fixed");

    // Unicode bidi.
    static StringValue EMBED = new StringValue("embed");
    static StringValue BIDI_OVERRIDE = new StringValue("bidi-override");

    // Special Text Alignment.
    static StringValue LEFT = new StringValue("left");
    static StringValue RIGHT = new StringValue("right");
    static StringValue CENTER = new StringValue("center");
    static StringValue JUSTIFY = new StringValue("justify");
    static StringValue DISTRIBUTE_LETTER = new StringValue("distribute-letter");
    static StringValue DISTRIBUTE_SPACE = new StringValue("distribute-space");
    static StringValue LINE_EDGE = new StringValue("line-edge");

    // Word special alignments.
    static StringValue AW_START = new StringValue("-aw-start");
    static StringValue AW_MATCH_PARENT = new StringValue("-aw-match-parent");
    static StringValue AW_LEFT = new StringValue("-aw-left");
    static StringValue AW_RIGHT = new StringValue("-aw-right");
    static StringValue AW_CENTER = new StringValue("-aw-center");

    // Display constants.
    static StringValue INLINE = new StringValue("inline");
    static StringValue INLINE_BLOCK = new StringValue("inline-block");
    static StringValue BLOCK = new StringValue("block");
    static StringValue LIST_ITEM = new StringValue("list-item");
    static StringValue RUN_IN = new StringValue("run-in");
    static StringValue INLINE_TABLE = new StringValue("inline-table");
    static StringValue TABLE = new StringValue("table");
    static StringValue TABLE_ROW_GROUP = new StringValue("table-row-group");
    static StringValue TABLE_HEADER_GROUP = new StringValue("table-header-group");
    static StringValue TABLE_FOOTER_GROUP = new StringValue("table-footer-group");
    static StringValue TABLE_ROW = new StringValue("table-row");
    static StringValue TABLE_COLUMN_GROUP = new StringValue("table-column-group");
    static StringValue TABLE_COLUMN = new StringValue("table-column");
    static StringValue TABLE_CELL = new StringValue("table-cell");
    static StringValue TABLE_CAPTION = new StringValue("table-caption");

    // Visibility constants.
    static StringValue VISIBLE = new StringValue("visible");

    // List numbers/bullets.
    static StringValue DECIMAL = new StringValue("decimal");
    static StringValue DECIMAL_LEADING_ZERO = new StringValue("decimal-leading-zero");
    static StringValue LOWER_ALPHA = new StringValue("lower-alpha");
    static StringValue UPPER_ALPHA = new StringValue("upper-alpha");
    static StringValue LOWER_ROMAN = new StringValue("lower-roman");
    static StringValue UPPER_ROMAN = new StringValue("upper-roman");
    static StringValue LOWER_GREEK = new StringValue("lower-greek");
    static StringValue LOWER_LATIN = new StringValue("lower-latin");
    static StringValue UPPER_LATIN = new StringValue("upper-latin");
    static StringValue ARMENIAN = new StringValue("armenian");
    static StringValue GEORGIAN = new StringValue("georgian");
    static StringValue DISC = new StringValue("disc");
    static StringValue CIRCLE = new StringValue("circle");
    static StringValue SQUARE = new StringValue("square");

    // Border collapse constants.
    static StringValue COLLAPSE = new StringValue("collapse");
    static StringValue SEPARATE = new StringValue("separate");

    // White space related constants.
    static StringValue NOWRAP = new StringValue("nowrap");
    static StringValue PRE_WRAP = new StringValue("pre-wrap");
    static StringValue PRE_LINE = new StringValue("pre-line");

    // Font relative constants.
    static StringValue XX_SMALL = new StringValue("xx-small");
    static StringValue X_SMALL = new StringValue("x-small");
    static StringValue SMALL = new StringValue("small");
    static StringValue LARGE = new StringValue("large");
    static StringValue X_LARGE = new StringValue("x-large");
    static StringValue XX_LARGE = new StringValue("xx-large");
    /**
     * Top of the 1..7 scale that parseFontSize maps onto, with X_SMALL at 1 and MEDIUM at 3.
     */
    static StringValue XXX_LARGE = new StringValue("xxx-large");

    static StringValue BOTH = new StringValue("both");
    static StringValue TEXT_TOP = new StringValue("text-top");
    static StringValue PRE = new StringValue("pre");
    static StringValue SMALLER = new StringValue("smaller");
    static StringValue LARGER = new StringValue("larger");

    // Writing modes.
    static StringValue LR_TB = new StringValue("lr-tb");
    static StringValue RL_TB = new StringValue("rl-tb");
    static StringValue TB_RL = new StringValue("tb-rl");
    static StringValue BT_RL = new StringValue("bt-rl");
    static StringValue TB_LR = new StringValue("tb-lr");
    static StringValue BT_LR = new StringValue("bt-lr");
    static StringValue HORIZONTAL_TB = new StringValue("horizontal-tb");
    static StringValue VERTICAL_RL = new StringValue("vertical-rl");
    static StringValue VERTICAL_LR = new StringValue("vertical-lr");

    // Border width constants.
    static StringValue MEDIUM = new StringValue("medium");
    static StringValue THIN = new StringValue("thin");
    static StringValue THICK = new StringValue("thick");

    // Border style constants.
    static StringValue HIDDEN = new StringValue("hidden");
    static StringValue DOTTED = new StringValue("dotted");
    static StringValue DASHED = new StringValue("dashed");
    static StringValue SOLID = new StringValue("solid");
    static StringValue DOUBLE = new StringValue("double");
    static StringValue GROOVE = new StringValue("groove");
    static StringValue RIDGE = new StringValue("ridge");
    static StringValue INSET = new StringValue("inset");
    static StringValue OUTSET = new StringValue("outset");

    // CSS/Doc border styles mapping.
    static StringValue SINGLE = new StringValue("single");
    static StringValue HAIRLINE = new StringValue("hairline");
    static StringValue DOT = new StringValue("dot");
    static StringValue DASH_LARGE_GAP = new StringValue("dash-large-gap");
    static StringValue DOT_DASH = new StringValue("dot-dash");
    static StringValue DOT_DOT_DASH = new StringValue("dot-dot-dash");
    static StringValue TRIPLE = new StringValue("triple");
    static StringValue THIN_THICK_SMALL_GAP = new StringValue("thin-thick-small-gap");
    static StringValue THICK_THIN_SMALL_GAP = new StringValue("thick-thin-small-gap");
    static StringValue THIN_THICK_THIN_SMALL_GAP = new StringValue("thin-thick-thin-small-gap");
    static StringValue THIN_THICK_MEDIUM_GAP = new StringValue("thin-thick-medium-gap");
    static StringValue THICK_THIN_MEDIUM_GAP = new StringValue("thick-thin-medium-gap");
    static StringValue THIN_THICK_THIN_MEDIUM_GAP = new StringValue("thin-thick-thin-medium-gap");
    static StringValue THIN_THICK_LARGE_GAP = new StringValue("thin-thick-large-gap");
    static StringValue THICK_THIN_LARGE_GAP = new StringValue("thick-thin-large-gap");
    static StringValue THIN_THICK_THIN_LARGE_GAP = new StringValue("thin-thick-thin-large-gap");
    static StringValue WAVE = new StringValue("wave");
    static StringValue DOUBLE_WAVE = new StringValue("double-wave");
    static StringValue DASH_SMALL_GAP = new StringValue("dash-small-gap");
    static StringValue DASH_DOT_STROKER = new StringValue("dash-dot-stroker");
    static StringValue EMBOSS3D = new StringValue("emboss3d");
    static StringValue ENGRAVE3D = new StringValue("engrave3d");

    static StringValue CAPTION = new StringValue("caption");
    static StringValue ICON = new StringValue("icon");
    static StringValue MENU = new StringValue("menu");
    static StringValue MESSAGE_BOX = new StringValue("message-box");
    static StringValue SMALL_CAPTION = new StringValue("small-caption");
    static StringValue STATUS_BAR = new StringValue("status-bar");

    // Box constants.
    static StringValue CONTENT_BOX = new StringValue("content-box");
    static StringValue PADDING_BOX = new StringValue("padding-box");
    static StringValue BORDER_BOX = new StringValue("border-box");
    static StringValue MONOSPACE = new StringValue("monospace");

    // Other
    static StringValue INSIDE = new StringValue("inside");
    static StringValue OUTSIDE = new StringValue("outside");
    static StringValue ABSOLUTE = new StringValue("absolute");
    static StringValue OPEN_QUOTE = new StringValue("open-quote");
    static StringValue CLOSE_QUOTE = new StringValue("close-quote");
    static StringValue NO_OPEN_QUOTE = new StringValue("no-open-quote");
    static StringValue NO_CLOSE_QUOTE = new StringValue("no-close-quote");
    static StringValue IGNORE = new StringValue("ignore");
    static StringValue SPACES = new StringValue("spaces");

    // Style names.
    static StringValue HEADING1 = new StringValue("heading1");
    static StringValue HEADING2 = new StringValue("heading2");
    static StringValue HEADING3 = new StringValue("heading3");
    static StringValue HEADING4 = new StringValue("heading4");
    static StringValue HEADING5 = new StringValue("heading5");
    static StringValue HEADING6 = new StringValue("heading6");
    static StringValue HEADING7 = new StringValue("heading7");
    static StringValue HEADING8 = new StringValue("heading8");
    static StringValue HEADING9 = new StringValue("heading9");
    static StringValue EMPHASIS = new StringValue("emphasis");
    static StringValue HYPERLINK = new StringValue("hyperlink");
    static StringValue STRONG = new StringValue("strong");

    static
    {
        new StringValue("currentColor");
    }

    // Line cap and join styles.
    static StringValue BUTT = new StringValue("butt");
    static StringValue ROUND = new StringValue("round");
    static StringValue MITER = new StringValue("miter");
    static StringValue BEVEL = new StringValue("bevel");

    // Fill rules.
    static StringValue NONZERO = new StringValue("nonzero");
    static StringValue EVENODD = new StringValue("evenodd");

    // Baseline adjust values.
    static StringValue CENTRAL = new StringValue("central");
    static StringValue IDEOGRAPHIC = new StringValue("ideographic");
    static StringValue MATHEMATICAL = new StringValue("mathematical");
    static StringValue ALPHABETIC = new StringValue("alphabetic");
    static StringValue HANGING = new StringValue("hanging");

    /**
     * Payload whose runtime type depends on the subclass; valueEquals compares it with equals and
     * hashCode hashes it, treating null as 0.
     */
    private Object aValue;

    /**
     * Type code set once by the constructor; isEqualTo treats values with different codes as
     * unequal even when their payloads match, and isDisplayFlow tests it against fixed codes.
     */
    private int anElementType;

    /**
     * Subclasses supply both the type code and the payload; neither is checked here.
     */
    protected CssValue(int type, Object value)
    {
        anElementType = type;
        aValue = value;
    }

    /**
     * Maps a number, optionally signed, to one of the seven size keywords from X_SMALL to
     * XXX_LARGE. An unsigned number is an absolute step; a signed one is relative to 3. Returns
     * null for null, blank or digitless input. Any text after the digits is ignored, so "4pt"
     * gives LARGE.
     */
    static CssValue parseFontSize(final String C)
    {
        if (C == null)
            return null;
        int i = 0;
        while (i < C.length() && OoxmlValues.isWhitespaceChar(C.charAt(i)))
            i++;
        if (i >= C.length())
            return null;

        int number = 0;
        // A sign of 0 means no sign was seen, so the number is used as an absolute step.
        int sign = 0;
        switch (C.charAt(i))
        {
            case '-':
                sign = -1;
                i++;
                break;
            case '+':
                sign = 1;
                i++;
                break;
        }
        int j = i;
        while (j < C.length() && StringUtils3.isDigit(C.charAt(j)))
        {
            number = number * 10 + (C.charAt(j) - '0');
            j++;
            // Reading stops once the value passes 10, which keeps the int from overflowing on long
            // digit runs. Such values end at an edge of the scale anyway: "123" stops at 12 and
            // clamps to 7, and "-123" gives 3 - 12 and lands on 1.
            if (number > 10)
                break;
        }
        // No digits after the optional sign, as in "+" or "px", gives null.
        if (j == i)
            return null;
        // Relative sizes (+n / -n) are taken from 3 (medium) and clamped to the 1..7 keyword scale.
        if (sign > 0)
            number += 3;
        else if (sign < 0)
            number = 3 - number;
        if (number > 7)
            number = 7;
        // Zero and negatives land on 1: "-5" gives 3 - 5 = -2 and so X_SMALL, "+2" gives 5 and so
        // X_LARGE, "0" gives X_SMALL.
        switch (number > 0 ? number : 1)
        {
            case 1:
                return X_SMALL;
            case 2:
                return SMALL;
            case 3:
                return MEDIUM;
            case 4:
                return LARGE;
            case 5:
                return X_LARGE;
            case 6:
                return XX_LARGE;
            case 7:
                return XXX_LARGE;
        }
        return null;
    }

    /**
     * Turns a color string into a ColorValue, or gives null for null, empty or
     * "transparent"-prefixed input. Text that ColorParser understands is used as is. Otherwise the
     * string is read as a short "#rgb" form, or else through a lenient hex fallback that always
     * produces a color.
     */
    static CssValue parseColor(final String V)
    {
        if (!StringUtils3.isNotEmpty(V))
            return null;
        String s = V;
        int i = 0;
        while (i < s.length() && OoxmlValues.isWhitespaceChar(s.charAt(i)))
            i++;
        // Trims whitespace from both ends by hand; width is the length of the trimmed span, and a
        // copy is made only when something was actually trimmed.
        int j = s.length() - 1;
        while (j >= i && OoxmlValues.isWhitespaceChar(s.charAt(j)))
            j--;
        int width = j - i + 1;
        if (width < s.length())
        {
            if (width > 0)
                s = s.substring(i, i + width);
            else
                s = "";
        }
        if (StringUtils3.startsWith(s, "transparent"))
            return null;
        Color2 c = ColorParser.parse(s);
        // A parsed result equal to transparent is treated as not understood and drops through to
        // the fallbacks below.
        if (!Color2.isSameColor(c, Color2.TRANSPARENT))
            return new ColorValue(c);

        // Short form: exactly four characters, with hex digits at positions 1 to 3.
        boolean valid = s.length() == 4 && StringUtils3.isHexDigit(s.charAt(1)) && StringUtils3.isHexDigit(s.charAt(2))
                        && StringUtils3.isHexDigit(s.charAt(3));

        if (valid)
        {
            // Color value specified as "#rgb".
            int red = StringUtils3.digitValue(s.charAt(1));
            // Multiplying by 17 repeats the hex digit in both halves of the byte, so "#f80" gives
            // 255, 136 and 0.
            red *= 17;
            int green = StringUtils3.digitValue(s.charAt(2));
            green *= 17;
            int blue = StringUtils3.digitValue(s.charAt(3));
            blue *= 17;
            return new ColorValue(new Color2(red, green, blue));
        }

        // Fallback: keeps at most 128 characters, drops one leading '#', turns every non-hex
        // character into '0', and pads with '0' until the length is a non-zero multiple of 3, so
        // an empty string becomes "000". The digits then split into three equal components.
        StringBuilder b = new StringBuilder(s);
        if (b.length() > 128)
            b.setLength(128);
        if (b.length() > 0 && b.charAt(0) == '#')
            b.delete(0, 1);
        for (i = 0; i < b.length(); i++)
        {
            if (!StringUtils3.isHexDigit(b.charAt(i)))
                b.setCharAt(i, '0');
        }
        while (b.length() == 0 || b.length() % 3 != 0)
            b.append('0');
        // k is the number of digits per component that are read, counted back from each
        // component's end, and is never more than 8.
        int k = b.length() / 3;
        if (k > 8)
            k = 8;
        // Drop leading digits that are '0' in all three components.
        while (k > 2)
        {
            boolean allZero = true;
            for (int m = 0; m < 3; m++)
            {
                // Index of the digit k places from the end of component m. With "0a0b0c0d0e0f" the
                // components are "0a0b", "0c0d" and "0e0f". Their first digits are all '0', so k
                // drops from 4 to 3; then 'a', 'c' and 'e' end the loop.
                if (b.charAt((b.length() / 3) * m + b.length() / 3 - k) != '0')
                {
                    allZero = false;
                    break;
                }
            }
            if (allZero)
                k--;
            else
                break;
        }
        // Despite its name, red accumulates the whole result. It starts at 0xff, so the top byte
        // of the final int is 0xff, with one byte per component below it.
        int red = 0xff;
        for (int m = 0; m < 3; m++)
        {
            int n = (b.length() / 3) * m + b.length() / 3 - k;
            int d;
            // With one digit per component, that digit alone fills the low half of the byte;
            // otherwise the first two of the last k digits form the byte. In the example above, k
            // = 3 reads "a0", "c0" and "e0" and gives 0xffa0c0e0, while "000" gives 0xff000000.
            if (k == 1)
                d = red << 8;
            else
            {
                d = red << 4 | StringUtils3.digitValue(b.charAt(n));
                n++;
                d <<= 4;
            }
            red = d | StringUtils3.digitValue(b.charAt(n));
        }
        return new ColorValue(new Color2(red));
    }

    /**
     Generally parses numbers in any form <number>[.<digits>][pct].
     */
    static CssValue parseNumber(final String V)
    {
        // Returns null for null or blank input, for a '-' sign, or for anything that does not
        // start with a digit after an optional '+'. Every result that is not a percentage is a
        // LengthValue built with 6 as its second argument, whatever letters follow the number.
        if (V == null)
            return null;
        int i = 0;
        while (i < V.length() && OoxmlValues.isWhitespaceChar(V.charAt(i)))
            i++;
        if (i >= V.length())
            return null;

        if (V.charAt(i) == '+')
            i++;
        // Skips leading zeros only while another digit follows, so "007" reads as 7 and "0" stays
        // 0.
        while (i + 1 < V.length() && V.charAt(i) == '0' && StringUtils3.isDigit(V.charAt(i + 1)))
            i++;
        if (i >= V.length())
            return null;

        if (!StringUtils3.isDigit(V.charAt(i)))
            return null;
        double number = 0;
        double fraction = 0;
        while (i < V.length() && StringUtils3.isDigit(V.charAt(i)))
        {
            number = number * 10 + (V.charAt(i) - '0');
            i++;
        }
        if (i >= V.length()) // no unit
            return new LengthValue(number, 6);
        // Fraction digits accumulate in fraction while div grows by ten per digit, so "12.5%"
        // gives 12 + 5 / 10 = 12.5 and then a CssPercentValue. A '.' with no digit after it, as in
        // "3.", keeps the integer part.
        if (V.charAt(i) == '.')
        {
            i++;
            if (i >= V.length() || !StringUtils3.isDigit(V.charAt(i)))
                return new LengthValue(number, 6); // no unit
            double div = 1f;
            while (true)
            {
                div *= 10f;
                fraction = fraction * 10 + (V.charAt(i) - '0');
                i++;
                if (i >= V.length())
                    return new LengthValue(number + fraction / div, 6); // no unit
                if (!StringUtils3.isDigit(V.charAt(i)))
                    break;
            }
            number += (fraction / div);
        }
        if (i >= V.length()) // no unit
            return new LengthValue(number, 6);
        // '%' is the only unit recognised; "4px" and "4" give equal length values.
        if (V.charAt(i) == '%')
            return new CssPercentValue(number);
        return new LengthValue(number, 6);
    }

    static CssValue parseInteger(final String V)
    {
        // A negative result is taken as failure and gives null; zero and positive values become a
        // LengthValue built the same way as in parseNumber.
        int number = OoxmlValues.parseNonNegativeInt(V);
        if (number >= 0)
            return new LengthValue(number, 6);
        return null;
    }

    static CssValue parseKeyword(String k)
    {
        // Names accepted by RtfEscaper.isSafeName become a bare StringValue; anything else is kept
        // as QuotedText.
        if (RtfEscaper.isSafeName(k))
            return new StringValue(k);
        return new QuotedText(k);
    }

    /**
     Gets the underlying value of this {@code CssValue}. Its type depends on the subclass.
     */
    Object getValue()
    {
        return aValue;
    }

    /**
     * Each subclass writes its own CSS text form into the given builder.
     */
    abstract void appendCssText(StringBuilder W);

    final boolean isEqualTo(final CssValue V)
    {
        // Null is never equal and the same instance always is; otherwise the type codes must match
        // before the subclass compares payloads in valueEquals.
        if (ObjectUtils.isSameObject(null, V))
            return false;
        if (ObjectUtils.isSameObject(this, V))
            return true;
        if (anElementType != V.anElementType)
            return false;
        return valueEquals(V);
    }

    @Override
    public boolean equals(Object that)
    {
        // Accepts any object, rejects those that are not a CssValue, and otherwise gives the same
        // answer as isEqualTo.
        if (ObjectUtils.isSameObject(null, that))
            return false;
        if (ObjectUtils.isSameObject(this, that))
            return true;
        if (!(that instanceof CssValue))
            return false;
        return isEqualTo((CssValue) that);
    }

    @Override
    public int hashCode()
    {
        // Mixes the payload hash with the type code, so values that the default valueEquals calls
        // equal hash alike. A subclass that changes valueEquals has to keep this in step for
        // hash-based collections.
        return (aValue != null ? aValue.hashCode() : 0) * 397 ^ anElementType;
    }

    protected boolean valueEquals(final CssValue THAT)
    {
        // Default payload comparison, reached only after isEqualTo has matched the type codes;
        // subclasses may override it.
        return aValue.equals(THAT.aValue);
    }

    double getMinValue()
    {
        // The default lower bound is the most negative finite double, so no finite value falls
        // below it unless a subclass overrides this.
        return -Double.MAX_VALUE;
    }

    final boolean matchesAny(final CssValue... ALTERNATIVES)
    {
        // Compares with isEqualTo in order and stops at the first match; an empty list, or one
        // holding only nulls, gives false.
        for (CssValue ALTERNATIVE : ALTERNATIVES)
        {
            if (isEqualTo(ALTERNATIVE))
                return true;
        }
        return false;
    }

    final boolean isDisplayFlow(final boolean AGGRESSIVE)
    {
        // True for type code 4, for code 3 only when AGGRESSIVE is set, and for any value equal to
        // ZERO_LENGTH; that last check goes through isEqualTo, so it also needs ZERO_LENGTH's type
        // code to match.
        return anElementType == 4 || (AGGRESSIVE && anElementType == 3)
               || this.isEqualTo(ZERO_LENGTH);
    }

    final int getType()
    {
        // Exposes the same code that isEqualTo and isDisplayFlow compare.
        return anElementType;
    }
}
