package app.layout2;

import app.core.Casts;

/**
 * Moves an absolutely positioned image (wrap type 3) up by the top margin of the paragraph that
 * holds it. HtmlElementWriter queues it for an image in a table cell whose first paragraph has
 * space before: the image's margin-top is measured from the paragraph's top, but the browser
 * places it below the paragraph's margin. It runs when the document is finished, once the
 * paragraph's style is final.
 */
final class AnchorOffsetFixup extends Region2 {
    private final GridBuilder node;

    AnchorOffsetFixup(GridBuilder node) {
        this.node = node;
    }

    /**
     * Finds the nearest enclosing p or h1..h6 and takes its margin-top, when that is a length,
     * off the image's margin-top (in points). Nothing changes without such a margin.
     */
    @Override
    final void apply() {
        GridBuilder block = this.node.getParentElement();
        while (block != null && !isBlockTag(block.getName())) {
            block = block.getParentElement();
        }
        if (block == null) {
            return;
        }

        double blockMargin = marginTopOf(block);
        if (blockMargin == 0.0) {
            return;
        }

        StyleEntry oldStyle = Casts.tryCast(this.node.getAttributes().findByName("style"), StyleEntry.class);
        PropertyMap2 properties = oldStyle != null ? new PropertyMap2(oldStyle.getSource()) : new PropertyMap2();
        double top = marginTopOf(this.node) - blockMargin;
        properties.setEntry(new NamedItem("margin-top", new LengthValue(top, 4), (byte) 0));
        this.node.getAttributes().removeByName("style");
        this.node.getAttributes().add(new StyleEntry(properties.snapshot()));
    }

    /** Two fix-ups overlap only when they hold the same image node. */
    @Override
    final boolean intersects(Region2 other) {
        AnchorOffsetFixup fixup = Casts.tryCast(other, AnchorOffsetFixup.class);
        return fixup != null && this.node == fixup.node;
    }

    private static boolean isBlockTag(String name) {
        return "p".equals(name) || "h1".equals(name) || "h2".equals(name) || "h3".equals(name)
                || "h4".equals(name) || "h5".equals(name) || "h6".equals(name);
    }

    /** The element's margin-top in points; 0 when it has none or it is not a length. */
    private static double marginTopOf(GridBuilder element) {
        StyleEntry style = Casts.tryCast(element.getAttributes().findByName("style"), StyleEntry.class);
        Declaration declaration = style != null ? style.getSource().getProperty("margin-top") : null;
        if (declaration == null || declaration.getValue().getCount() == 0) {
            return 0.0;
        }

        CssValue value = declaration.getValue().first();
        return value.getType() == 4 ? ((LengthValue) value).toPoints() : 0.0;
    }
}
