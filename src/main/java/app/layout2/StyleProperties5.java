package app.layout2;

import java.util.TreeMap;

/**
 * A chart style part (cs:chartStyle): its id attribute, the data point marker layout, the
 * extension list and one style entry per chart element (axisTitle, categoryAxis, ...), keyed by
 * the element's position in the reader's name table.
 */
final class StyleProperties5 {
    private String name;
    private LabelCount tabStops;
    private app.core.ChildList<DocumentPart> extensionList;
    private final TreeMap<Integer, SectionProperties> cellFormats = new TreeMap<Integer, SectionProperties>();

    /** The chartStyle id attribute. */
    final String getName() {
        return this.name;
    }

    final void setName(String name) {
        this.name = name;
    }

    /** The dataPointMarkerLayout (symbol and size), or null when the part has none. */
    final LabelCount getTabStops() {
        return this.tabStops;
    }

    final void setTabStops(LabelCount marker) {
        this.tabStops = marker;
    }

    final app.core.ChildList<DocumentPart> getExtensionList() {
        return this.extensionList;
    }

    final void setExtensionList(app.core.ChildList<DocumentPart> extensionList) {
        this.extensionList = extensionList;
    }

    /** Stores the entry of one chart element; a later entry for the same key replaces it. */
    final void putCellFormat(int key, SectionProperties entry) {
        this.cellFormats.put(key, entry);
    }

    /** The entries in key order. */
    final TreeMap<Integer, SectionProperties> getCellFormats() {
        return this.cellFormats;
    }

    /**
     * A copy for a copied chart: the same id, a copy of the marker layout and the extension list,
     * and the same element entries (the entries themselves are shared, as they are never changed
     * once read).
     */
    final StyleProperties5 copy() {
        StyleProperties5 copy = new StyleProperties5();
        copy.name = this.name;
        copy.tabStops = this.tabStops != null ? this.tabStops.copy() : null;
        copy.extensionList = ListHolder.copyItems(this.extensionList);
        copy.cellFormats.putAll(this.cellFormats);
        return copy;
    }
}
