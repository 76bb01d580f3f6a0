/*
 * Styles heading elements. The element pass sets the font size from how many article, aside, nav
 * or section ancestors enclose the element and forces bold. The style pass makes the heading a
 * block and applies alignment through the base class.
 */
package app.layout2;

/**
 * Sets a heading's font size from the number of enclosing article, aside, nav and section
 * elements, and makes it bold.
 */
final class HeadingFontSizer extends ElementStyleBase {

    @Override
    protected final void applyElement(final ViewState element, final PropertyMap2 properties) {
        int sections = 0;
        NamedNode node = element.getParent();

        // Counting stops at 5, because every depth from 5 up falls into the same default size.
        while (node != null && sections < 5) {
            if ("article".equals(node.getTag()) || "aside".equals(node.getTag()) || "nav".equals(node.getTag())
                    || "section".equals(node.getTag())) {
                sections++;
            }

            node = node.getParent();
        }

        LengthValue value;

        // Sizes shrink with depth, all with unit code 7; for example, a heading inside a section
        // inside an article counts 2 and gets 1.17.
        switch (sections) {
        case 0:
            value = new LengthValue(2.0, 7);
            break;
        case 1:
            value = new LengthValue(1.5, 7);
            break;
        case 2:
            value = new LengthValue(1.17, 7);
            break;
        case 3:
            value = new LengthValue(1.0, 7);
            break;
        case 4:
            value = new LengthValue(0.83, 7);
            break;
        default:
            value = new LengthValue(0.67, 7);
            break;
        }

        // Both entries are added unconditionally, so every heading gets a size and bold weight.
        properties.addEntry(new NamedItem("font-size", value, (byte) 0));

        // Apply the always-bold rule.
        properties.addEntry(new NamedItem("font-weight", CssValue.BOLD, (byte) 0));

    }

    @Override
    protected final void applyElementStyle(final ViewState element, final PropertyMap2 properties) {
        properties.addEntry(new NamedItem("display", CssValue.BLOCK, (byte) 0));

        ElementStyleBase.applyAlignment(element, properties, false);
    }
}
