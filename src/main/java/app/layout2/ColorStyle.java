package app.layout2;

import app.core.ChildList;

/**
 * The colour style part of a chart (cs:colorStyle, colors1.xml): the method that picks series
 * colours (meth), its id, the colours it cycles through and the variations (transform sets)
 * applied to them on later cycles.
 */
final class ColorStyle {
    private String id;
    private String method;
    private Color3[] colors = new Color3[0];
    private ColorStyleItem[] variations = new ColorStyleItem[0];
    private ChildList<DocumentPart> extensions;

    final String getId() {
        return this.id;
    }

    final void setId(String value) {
        this.id = value;
    }

    /** The meth attribute, such as "cycle" or "withinLinear". */
    final String getMethod() {
        return this.method;
    }

    final void setMethod(String value) {
        this.method = value;
    }

    final Color3[] getColors() {
        return this.colors;
    }

    final void setColors(Color3[] value) {
        this.colors = value;
    }

    final ColorStyleItem[] getVariations() {
        return this.variations;
    }

    final void setVariations(ColorStyleItem[] value) {
        this.variations = value;
    }

    final ChildList<DocumentPart> getExtensions() {
        return this.extensions;
    }

    final void setExtensions(ChildList<DocumentPart> value) {
        this.extensions = value;
    }

    /** A copy with its own colours and variations; the extension list is shared. */
    final ColorStyle copy() {
        ColorStyle result = new ColorStyle();
        result.id = this.id;
        result.method = this.method;
        result.colors = new Color3[this.colors.length];
        for (int i = 0; i < this.colors.length; i++) {
            result.colors[i] = this.colors[i] == null ? null : this.colors[i].copyColor();
        }
        result.variations = new ColorStyleItem[this.variations.length];
        for (int i = 0; i < this.variations.length; i++) {
            result.variations[i] = this.variations[i] == null ? null : this.variations[i].copy();
        }
        result.extensions = this.extensions;
        return result;
    }
}
