/*
 * Gives a layout element a scale factor chosen by its tag. h2 to h6 map to fixed factors, h1 is
 * scaled by how many sectioning tags lie on its first-child chain, and list tags by whether that
 * chain holds a list tag. An empty p gives 0.0, hr 0.5, the other listed block tags 1.0 and
 * unlisted tags 0.0.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.StringIndexMap2;

final class ParagraphScale {
    private static final StringIndexMap2 blockTags;
    static {
        blockTags = new StringIndexMap2("h1", "h2", "h3", "h4", "h5", "h6", "dir", "menu", "ol", "ul", "blockquote", "dl", "figure", "listing", "plaintext", "pre", "xmp", "p", "hr");
    }

    /**
     * Levels 0 to 5 map to 0.67 through 2.33; any other level gives 1.0.
     */
    private static double headingScale(final int level) {
        final double[] scales = new double[] { 0.67, 0.83, 1.0, 1.33, 1.67, 2.33 };
        if (level >= 0 && level < 6) {
            return scales[level];
        }
        return 1.0;
    }

    private static double listIndentFactor(final ViewState view) {
        NamedNode node = view;
        boolean inList = false;
        while (node != null && !inList) {
            if ("ol".equals(node.getTag()) || "ul".equals(node.getTag()) || "dir".equals(node.getTag()) || "menu".equals(node.getTag())) {
                inList = true;
            }
            node = node.getFirstChild();
        }
        if (inList) {
            return 0.0;
        }
        return 1.0;
    }

    /**
     * Follows getFirstChild from the view itself, counting article, aside, nav and section tags.
     * The loop stops at 5, which keeps the index inside headingScale's table, so two such nodes
     * give level 2 and a factor of 1.0.
     */
    private static double sectionScale(final ViewState view) {
        NamedNode node = view;
        int level = 0;
        while (node != null && level < 5) {
            if ("article".equals(node.getTag()) || "aside".equals(node.getTag()) || "nav".equals(node.getTag()) || "section".equals(node.getTag())) {
                ++level;
            }
            node = node.getFirstChild();
        }
        return headingScale(level);
    }

    static double elementScale(final ViewState view) {
        switch (ParagraphScale.blockTags.indexOf(view.getTag())) {
        case 0: {
            return sectionScale(view);
        }
        case 1: {
            return headingScale(1);
        }
        case 2: {
            return headingScale(2);
        }
        case 3: {
            return headingScale(3);
        }
        case 4: {
            return headingScale(4);
        }
        case 5: {
            return headingScale(5);
        }
        case 6:
        case 7:
        case 8:
        case 9: {
            return listIndentFactor(view);
        }
        case 17: {
            if (view.getFirstChild() == null) {
                return 0.0;
            }
            // non-empty paragraphs fall through to the block default
        }
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16: {
            return 1.0;
        }
        case 18: {
            return 0.5;
        }
        default: {
            return 0.0;
        }
        }
    }

    /**
     * True when MathUtil.isZero rejects the factor: hr, at 0.5, gives true, and an empty p gives
     * false.
     */
    static boolean isNotScaled(final ViewState view) {
        return !MathUtil.isZero(elementScale(view));
    }

}
