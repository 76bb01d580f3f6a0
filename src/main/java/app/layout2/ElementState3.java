package app.layout2;

import app.core.ChildList;

/**
 * A style label of a diagram style definition (dgm:styleLbl): its name and the scene (scene3d),
 * 3-D shape (sp3d), text properties (txPr), shape style references (style) and extension list
 * (extLst) it gives the diagram shapes that carry the label.
 */
final class ElementState3 {
    private String label = "";
    private StyleSnapshot layout;
    private GraphicsState3 font;
    private ElementState2 paint;
    private StyleSet border;
    private ChildList<DocumentPart> extensions;

    ElementState3() {
    }

    /** The label name (the name attribute). */
    final String getLabel() {
        return this.label;
    }

    final void setLabel(String value) {
        this.label = value;
    }

    /** The scene (scene3d), or null. */
    final StyleSnapshot getLayout() {
        return this.layout;
    }

    final void setLayout(StyleSnapshot value) {
        this.layout = value;
    }

    /** The 3-D shape properties (sp3d), or null. */
    final GraphicsState3 getFont() {
        return this.font;
    }

    final void setFont(GraphicsState3 value) {
        this.font = value;
    }

    /** The text properties (txPr), or null. */
    final ElementState2 getPaint() {
        return this.paint;
    }

    final void setPaint(ElementState2 value) {
        this.paint = value;
    }

    /** The shape style references (style: line, fill, effect and font references), or null. */
    final StyleSet getBorder() {
        return this.border;
    }

    final void setBorder(StyleSet value) {
        this.border = value;
    }

    /** The extension list (extLst), or null. */
    final ChildList<DocumentPart> getExtensions() {
        return this.extensions;
    }

    final void setChildItems(ChildList<DocumentPart> value) {
        this.extensions = value;
    }
}
