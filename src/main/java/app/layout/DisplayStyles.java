/*
 * Hides a layer when its node's trimmed display style is exactly "none" and shows it for any other
 * value; an unset style leaves the layer alone.
 */
package app.layout;


import app.font.cff.Layer;

class DisplayStyles {
    public static void applyDisplay(Layer layer, ElementNode node) {
        if (node.styles().containsKey("display")) {
            String display = BuilderResults.asString(node.styles().get("display")).trim();
            layer.setVisible(!"none".equals(display));
        }

    }
}
