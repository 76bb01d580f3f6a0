package app.layout2;

/**
 * The vertical margins a browser gives HTML elements when the style sets none (the default style
 * sheet of HTML), in em of the element's own font size: 1em for paragraphs, quotations,
 * preformatted text and lists, 0.67em to 2.33em for the headings h1 to h6 (whose font sizes are
 * larger or smaller), 0.5em for rules. Lists nested in a list item or another list get none.
 */
final class DefaultMargins {
    private DefaultMargins() {
    }

    /**
     * The default top and bottom margin of the element in em; 0 for elements without one.
     */
    static double getEmFactor(ViewState element) {
        String tag = element.getTagName();
        if (tag == null) {
            return 0D;
        }
        switch (tag.toLowerCase()) {
            case "p":
            case "blockquote":
            case "figure":
            case "pre":
            case "listing":
            case "xmp":
            case "plaintext":
            case "dl":
                return 1.0D;
            case "ul":
            case "ol":
            case "dir":
            case "menu":
                return isNestedList(element) ? 0D : 1.0D;
            case "h1":
                return 0.67D;
            case "h2":
                return 0.83D;
            case "h3":
                return 1.0D;
            case "h4":
                return 1.33D;
            case "h5":
                return 1.67D;
            case "h6":
                return 2.33D;
            case "hr":
                return 0.5D;
            default:
                return 0D;
        }
    }

    /** Whether a list element stands inside another list or a list item. */
    private static boolean isNestedList(ViewState element) {
        for (NamedNode node = element.getParent(); node != null; node = node.getParent()) {
            String tag = node.getTag();
            if (tag == null) {
                continue;
            }
            switch (tag.toLowerCase()) {
                case "ul":
                case "ol":
                case "dir":
                case "menu":
                case "li":
                case "dl":
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
}
