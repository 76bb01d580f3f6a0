package app.layout2;

final class ListStyleRule2 extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState view, PropertyMap2 propertyMap) {
        propertyMap.add(new NamedItem("display", CssValue.BLOCK, (byte) 0));

        NamedNode parent = view.getParent();
        int nestedLevel = 0;
        StringValue listType;
        // Count enclosing lists, up to two levels.
        for (; parent != null && nestedLevel < 2; parent = parent.getParent()) {
            if ("ol".equals(parent.getTagName()) || "ul".equals(parent.getTagName()) || "dir".equals(parent.getTagName()) || ("menu".equals(parent.getTagName()))) {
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

        propertyMap.add(new NamedItem("list-style-type", listType, (byte) 0));
        propertyMap.add(new NamedItem("-aw-padding-start", new LengthValue(40.0D, 6), (byte) 0));
    }
}
