package app.layout2;

import java.util.ArrayList;

/**
 * One cs:variation of a chart colour style: the colour transforms (such as a:lumMod) applied to
 * the style's colours on one pass through them. An empty variation leaves the colours as they are.
 */
final class ColorStyleItem {
    private ArrayList<ColorTransform> transforms = new ArrayList<ColorTransform>();

    final ArrayList<ColorTransform> getTransforms() {
        return this.transforms;
    }

    final void setTransforms(ArrayList<ColorTransform> value) {
        this.transforms = value == null ? new ArrayList<ColorTransform>() : value;
    }

    final ColorStyleItem copy() {
        ColorStyleItem result = new ColorStyleItem();
        for (ColorTransform transform : this.transforms) {
            result.transforms.add(transform.copy());
        }
        return result;
    }
}
