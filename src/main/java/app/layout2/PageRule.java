/*
 * Pairs a page selector with a computed style and renders them as one CSS @page rule of the form
 * "@page selector { declarations }". The selector and its space are left out when its description
 * is empty. The declarations come from resolving the style at the moment toCss is called.
 */
package app.layout2;

import app.core.StringBuilders;
import app.core.StringUtils3;

final class PageRule extends NumberedLevel {
    private StringListFilter selector;
    private ComputedStyle style;

    PageRule(StringListFilter selector, ComputedStyle style) {
        super(3);
        this.selector = selector;
        this.style = style;
    }

    final String toCss() {
        StringBuilder sb = new StringBuilder();
        StringBuilders.appendIfNotNull(sb, "@page");
        String sel = this.selector.describe();
        if (StringUtils3.isNotEmpty(sel)) {
            sb.append(' ');
            StringBuilders.appendIfNotNull(sb, sel);
        }

        StringBuilders.appendIfNotNull(sb, " { ");
        StringBuilders.appendIfNotNull(sb, this.style.resolveStyle().describe());
        StringBuilders.appendIfNotNull(sb, " }");
        return sb.toString();
    }

    final StringListFilter getSelector() {
        return this.selector;
    }

    final ComputedStyle getStyle() {
        return this.style;
    }
}
