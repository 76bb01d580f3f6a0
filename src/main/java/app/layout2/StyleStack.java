/*
 * Keeps a stack of border pairs as nested styles are entered and left. pushStyle builds a pair
 * from the style's background-color and the current top, and popStyle removes the top; popping an
 * empty stack does nothing.
 */
package app.layout2;

import app.core.Casts;
import app.core.ReverseStack;

final class StyleStack {
    private ReverseStack<BorderPair> styles = new ReverseStack<>();

    private static boolean isRootOrBody(StyleNode2 style) {
        // This is true for a body tag or for a style whose count is 5 or 13.
        return "body".equals(style.context.getTagName()) || (style.count == 5) || (style.count == 13);
    }

    final void pushStyle(StyleNode2 style) {
        if (style == null) {
            return;
        }
        FieldDispatcher2 borderColor = Casts.cast(style.resolveStyle(0).getProperty("background-color"), FieldDispatcher2.class);
        // A transparent background counts as no color.
        if (borderColor != null && borderColor.getValue().matchesSingle(CssValue.TRANSPARENT)) {
            borderColor = null;
        }
        boolean isHtmlTag = "html".equals(style.context.getTagName()) || "body".equals(style.context.getTagName());
        FieldDispatcher2 start = currentStyle().getStart();
        FieldDispatcher2 end = currentStyle().getEnd();
        // For html, body or no color, the top's end color is carried over. A style with flag set
        // instead moves its color to start and leaves end null.
        if (isHtmlTag || borderColor == null) {
            borderColor = end;
        } else if (style.flag) {
            start = borderColor;
            borderColor = null;
        }
        BorderPair pair = new BorderPair(start, borderColor, isHtmlTag, currentStyle(), isRootOrBody(style));
        styles.push(pair);
    }

    final void popStyle() {
        if (styles.size() == 0) {
            return;
        }
        styles.pop();
    }

    final BorderPair currentStyle() {
        // An empty stack, or a top whose getVisible is true, reads as BorderPair.empty().
        return (styles.size() == 0) || styles.peek().getVisible() ? BorderPair.empty() : styles.peek();
    }
}
