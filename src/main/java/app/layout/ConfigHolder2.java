/*
 * Holds visibility, size, title and caption values, plus a CellLink built against the owning sheet
 * and initialised to "A1". copyFrom copies every field, and the link through its own copyFrom.
 */
package app.layout;

class ConfigHolder2 {
    boolean visible;
    int width;
    int height;

    String title;
    String caption;

    CellLink style;

    ConfigHolder2(Sheet owner) {
        style = new CellLink(owner, this);
        style.init("A1", false);
    }

    public CellLink getStyle() {
        return style;
    }

    void copyFrom(ConfigHolder2 others) {
        visible = others.visible;
        width = others.width;
        height = others.height;
        title = others.title;
        caption = others.caption;
        style.copyFrom(others.style);
    }
}
