/*
 * Represents a six-part shorthand CSS value whose fourth and sixth parts are required and the rest
 * optional. The constructor records each part and builds the ValueList from the non-null ones in
 * order. appendTo writes them space-separated, joining fifth to fourth with a slash, as in a b c
 * d/e f.
 */
package app.layout2;

final class ShorthandValue extends ValueList {
    private CssValue first;
    private CssValue second;
    private CssValue third;
    private CssValue fourth;
    private CssValue fifth;
    private CssValue sixth;

    /**
     * Covers the case with only the two required parts, written as fourth sixth.
     */
    ShorthandValue(CssValue fourth, CssValue sixth) {
        this(null, null, null, fourth, null, sixth);
    }

    ShorthandValue(CssValue first, CssValue second, CssValue third, CssValue fourth, CssValue fifth, CssValue sixth) {
        super(buildGroup(first, second, third, fourth, fifth, sixth));
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    private static CssValueList buildGroup(CssValue first, CssValue second, CssValue third, CssValue fourth, CssValue fifth, CssValue sixth) {
        CssValueList group = new CssValueList();
        if (first != null) group.add(first);
        if (second != null) group.add(second);
        if (third != null) group.add(third);
        CssValue fourth_ = fourth;
        // Fourth and sixth are added even when null, and appendTo calls them without a null check,
        // so callers must supply both.
        group.add(fourth_);
        if (fifth != null) group.add(fifth);
        CssValue sixth_ = sixth;
        group.add(sixth_);
        return group;
    }

    @Override
    protected final void appendTo(StringBuilder sb) {
        boolean hasPrefix = false;
        if (this.first != null) {
            this.first.appendCssText(sb);
            hasPrefix = true;
        }
        if (this.second != null) {
            // A separator goes only between parts, so no leading space appears when first is
            // absent.
            if (hasPrefix) {
                sb.append(' ');
                hasPrefix = true;
            }
            this.second.appendCssText(sb);
            hasPrefix = true;
        }
        if (this.third != null) {
            if (hasPrefix) {
                sb.append(' ');
                hasPrefix = true;
            }
            this.third.appendCssText(sb);
            hasPrefix = true;
        }
        if (hasPrefix) {
            sb.append(' ');
        }
        this.fourth.appendCssText(sb);
        if (this.fifth != null) {
            sb.append('/');
            this.fifth.appendCssText(sb);
        }
        sb.append(' ');
        this.sixth.appendCssText(sb);
    }
}
