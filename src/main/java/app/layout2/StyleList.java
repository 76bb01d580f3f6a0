/*
 * Ordered list of style entries for an ODT import, searched by name. getOrCreateStandard creates
 * the "Standard" entry on first use. It registers a "pm0" rule in the import context's style
 * container and points the entry at it through its label.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;

final class StyleList implements Iterable<StyleEntry3> {
    /**
     * Linear search that returns the first entry in insertion order; names compare null-safe, so a
     * null name can match an entry with a null name. Returns null when nothing matches.
     */
    final StyleEntry3 findByName(String name) {
        for (StyleEntry3 entry : this.items) {
            if (StringUtils2.equalsNullSafe(entry.getName(), name)) {
                return entry;
            }
        }

        return null;
    }

    private StyleEntry3 createStandardStyle() {
        ElementContext2 props = new ElementContext2();
        props.setName("pm0");
        props.setFrame(new ColumnInfo());

        // The pm0 rule is added to the style container before the entry refers to it by label.
        editor.getStyleContainer().addRule(props, false, true);
        StyleEntry3 standard = new StyleEntry3();
        standard.setName("Standard");
        standard.setLabel(props.getName());
        standard.setOwner(new FieldResult(editor.getDocument()));
        // Adding the entry lets later getOrCreateStandard calls find it instead of creating a
        // second Standard.
        add(standard);

        return standard;
    }

    final StyleEntry3 getOrCreateStandard() {
        // A match is searched for twice: once to test and once to return it.
        if (findByName("Standard") != null)
            return findByName("Standard");

        return createStandardStyle();
    }

    final void clear() {
        this.items.clear();
    }

    final void add(StyleEntry3 entry) {
        Lists.addAndGetIndex(this.items, entry);
    }

    @Override
    public final Iterator<StyleEntry3> iterator() {
        return this.items.iterator();
    }

    StyleList(OdtImportContext editor) {
        this.editor = editor;
    }

    private OdtImportContext editor;
    private ArrayList<StyleEntry3> items = new ArrayList<>();
}
