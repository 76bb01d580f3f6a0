/*
 * Sets block display, a list-style-type chosen by how many ol, ul, dir or menu ancestors the view
 * has, and a fixed 40.0 start padding. The ancestor walk stops after two matches: none gives disc,
 * one gives circle, two or more give square. For example, a view under a ul inside an ol gets
 * square.
 */
package app.layout2;

final class ListStyleRule2 extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState view, PropertyMap2 propertyMap) {
        propertyMap.addEntry(new NamedItem("display", CssValue.BLOCK, (byte) 0));

        NamedNode parent = view.getParent();
        int nestedLevel = 0;
        StringValue listType;
        // Count enclosing lists, up to two levels.
        for (; parent != null && nestedLevel < 2; parent = parent.getParent()) {
            if ("ol".equals(parent.getTag()) || "ul".equals(parent.getTag()) || "dir".equals(parent.getTag()) || ("menu".equals(parent.getTag()))) {
                ++nestedLevel;
            }
        }

        if (nestedLevel == 0) {
            listType = CssValue.DISC;
        } else if (nestedLevel == 1) {
            listType = CssValue.CIRCLE;
        } else {
            listType = CssValue.SQUARE;
        }

        propertyMap.addEntry(new NamedItem("list-style-type", listType, (byte) 0));
        propertyMap.addEntry(new NamedItem("-aw-padding-start", new LengthValue(40.0D, 6), (byte) 0));
    }
}
