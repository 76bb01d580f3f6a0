package app.layout2;

import app.core.ChildList;

/**
 * A diagram quick style (dgm:styleDef, the SmartArt quick-style part): its unique id and
 * minimum version, the localized titles and descriptions, the categories it is listed under,
 * the scene (scene3d) of the whole diagram, its style labels (dgm:styleLbl) and its extension
 * list.
 */
final class ListStyle {
    private String name = "";
    private String parentName = "";
    private KeyValuePair[] headerStyles = new KeyValuePair[0];
    private KeyValuePair[] footerStyles = new KeyValuePair[0];
    private NamedValue3[] tabStops;
    private StyleSnapshot dataStyle;
    private ElementState3[] childStyles = new ElementState3[0];
    private ChildList<DocumentPart> extensions;

    ListStyle() {
    }

    /** The unique id of the style (the uniqueId attribute). */
    final String getName() {
        return this.name;
    }

    final void setName(String value) {
        this.name = value;
    }

    /** The minimum version that reads the style (the minVer attribute). */
    final String getParentName() {
        return this.parentName;
    }

    final void setParentName(String value) {
        this.parentName = value;
    }

    /** The localized titles (dgm:title, language and text). */
    final KeyValuePair[] getHeaderStyles() {
        return this.headerStyles;
    }

    final void setHeaderStyles(KeyValuePair[] value) {
        this.headerStyles = value;
    }

    /** The localized descriptions (dgm:desc, language and text). */
    final KeyValuePair[] getFooterStyles() {
        return this.footerStyles;
    }

    final void setFooterStyles(KeyValuePair[] value) {
        this.footerStyles = value;
    }

    /** The categories (dgm:catLst), or null. */
    final NamedValue3[] getTabStops() {
        return this.tabStops;
    }

    final void setTabStops(NamedValue3[] value) {
        this.tabStops = value;
    }

    /** The scene of the diagram (dgm:scene3d), or null. */
    final StyleSnapshot getDataStyle() {
        return this.dataStyle;
    }

    final void setDataStyle(StyleSnapshot value) {
        this.dataStyle = value;
    }

    /** The style labels, in document order. */
    final ElementState3[] getChildStyles() {
        return this.childStyles;
    }

    final void setChildStyles(ElementState3[] value) {
        this.childStyles = value;
    }

    /**
     * The style label with the given name, or null when the style has none by that name.
     */
    final ElementState3 findByName(String label) {
        for (ElementState3 state : this.childStyles) {
            if (state.getLabel().equals(label)) {
                return state;
            }
        }
        return null;
    }

    /** The extension list (dgm:extLst), or null. */
    final ChildList<DocumentPart> getExtensions() {
        return this.extensions;
    }

    final void setExtensions(ChildList<DocumentPart> value) {
        this.extensions = value;
    }

    final void setItems(ChildList<DocumentPart> value) {
        this.setExtensions(value);
    }
}
