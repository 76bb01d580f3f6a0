package app.layout2;

import java.util.ArrayList;

/**
 * Computes a style's values against its context: an explicit inherit takes the parent's
 * declaration (or the property's initial value), and each property resolves its own relative
 * values (em lengths against the parent's font size, rem against the root's, match-parent against
 * the parent). In strict mode a border side that has a style but no color gets the element's
 * color, as CSS gives border colors the current color.
 */
final class BorderColorResolver {
    private static final String[] SIDES = {"top", "right", "bottom", "left"};

    private boolean strict;

    BorderColorResolver(boolean strict) {
        this.strict = strict;
    }

    /**
     * Resolves a style that has no parent: the parent and the root are both DEFAULT.
     */
    final ComputedStyle resolve(ComputedStyle style) {
        return resolveWithContext(style, ComputedStyle.DEFAULT, ComputedStyle.DEFAULT, false);
    }

    /**
     * @param applyShaping whether the shorthand groups (ComputedStyle.resolveStyle) run first
     */
    final ComputedStyle resolveWithContext(ComputedStyle style, ComputedStyle parent, ComputedStyle root,
            boolean applyShaping) {
        if (parent == null) {
            parent = ComputedStyle.DEFAULT;
        }
        if (root == null) {
            root = ComputedStyle.DEFAULT;
        }
        if (applyShaping) {
            style = style.resolveStyle();
        }

        // FontSizeRule reads rem lengths from the start point and em lengths from the end point.
        ConnectorSpec connector = new ConnectorSpec(root, parent);
        ArrayList<Declaration> resolved = new ArrayList<Declaration>();
        for (Declaration declaration : style) {
            String name = declaration.getName();
            AbstractNamed property = FunctionRegistry.getFunction(name);
            ValueList value = declaration.getValue();

            if (value.getCount() == 1 && value.first().isEqualTo(CssValue.INHERIT)) {
                Declaration inherited = parent.getProperty(name);
                if (inherited != null) {
                    value = inherited.getValue();
                } else if (property.getFallback() != null) {
                    value = property.getFallback();
                }
            } else {
                value = property.wrap(value, connector);
            }

            resolved.add(value == declaration.getValue()
                    ? declaration : new NamedItem(name, value, declaration.isImportant()));
        }

        if (this.strict) {
            addBorderColors(style, parent, resolved);
        }
        return new ComputedStyle(resolved);
    }

    /**
     * Example: "border-left-style: solid; color: red" adds "border-left-color: red".
     */
    private static void addBorderColors(ComputedStyle style, ComputedStyle parent, ArrayList<Declaration> resolved) {
        Declaration color = style.getProperty("color");
        if (color == null) {
            color = parent.getProperty("color");
        }
        if (color == null) {
            return;
        }

        for (String side : SIDES) {
            if (style.getProperty("border-" + side + "-style") != null
                    && style.getProperty("border-" + side + "-color") == null) {
                resolved.add(new NamedItem("border-" + side + "-color", color.getValue(), false));
            }
        }
    }
}
