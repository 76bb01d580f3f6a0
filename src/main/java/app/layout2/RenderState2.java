/*
 * Exposes getter/setter pairs for a render state's body, alpha, region, palette, listeners, theme,
 * layout and format. getChildren and setChildren are default aliases of the listener pair, so
 * implementations only supply the listener methods.
 */
package app.layout2;

import app.core.ChildList;

interface RenderState2 {
    StyleSet getBody();

    int getAlpha();

    ShapeGeometry2 getRegion();

    void setPalette(CustomGeometry totalGeometry);

    ChildList<DocumentPart> getListeners();

    void setListeners(ChildList<DocumentPart> listeners);

    /** Same as {@link #getListeners()}: the parts registered by name (null until the first one). */
    default ChildList<DocumentPart> getChildren() {
        return getListeners();
    }

    /** Same as {@link #setListeners(ChildList)}. */
    default void setChildren(ChildList<DocumentPart> children) {
        setListeners(children);
    }

    void setRegion(ShapeGeometry2 shapeGeometry);

    GraphicsState3 getTheme();

    void setAlpha(int alaphaVirtual);

    void setTheme(GraphicsState3 setting);

    StyleSnapshot getLayout();

    void setLayout(StyleSnapshot borrowStyle);

    StyleCollection2 getFormat();

    CustomGeometry getPalette();

    void setFormat(StyleCollection2 format);
}
