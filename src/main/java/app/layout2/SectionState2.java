package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class SectionState2 implements Cloneable {
    private static Chainable defaultSettings;
    private DocumentProperties2 fallback = new DocumentProperties2();
    private DocumentProperties2 primary;
    private ArrayList<ElementGroup> pending = new ArrayList<>();
    private ElementGroup cursor;
    private ElementGrid secondary;
    /** The name the text was given (the chart:name of an ODF axis); null until set. */
    private String name;

    static {
        // Shared default style given to every new group.
        IndexedCollection collection = DefaultSettings.getInstance().reverse();
        collection.setAt(1, 1);
        defaultSettings = new CopyableDelegate(collection);
    }

    private Object cloneObject() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the name of the axis or element the text belongs to. */
    final void setName(String name) {
        this.name = name;
    }

    final boolean isEmpty2() {
        // Empty means no primary, no pending groups, and a cursor that is absent or has empty
        // properties, an empty context layout and an empty layout.
        return this.primary == null && this.pending.size() <= 0 && (this.cursor == null || this.cursor.getProperties().isEmpty() && (this.cursor.getContext() == null || this.cursor.getContext().getLayout().isEmpty()) && this.cursor.getLayout().isEmpty());
    }

    final void setPrimary(DocumentProperties2 primary) {
        this.primary = primary;
    }

    final ElementGrid getSecondary() {
        // Created on first access.
        if (this.secondary == null) {
            this.secondary = new ElementGrid();
        }

        return this.secondary;
    }

    final SectionState2 copy() {
        SectionState2 result = (SectionState2) this.cloneObject();
        if (this.primary != null) {
            // Primary, fallback, secondary and each pending group are replaced by their copy()
            // results.
            result.primary = this.primary.deepCopy();
        }

        result.fallback = this.fallback.deepCopy();
        if (this.secondary != null) {
            result.secondary = this.secondary.copy();
        }

        result.pending = new ArrayList<>();
        Iterator<ElementGroup> iterator = this.pending.iterator();

        while (iterator.hasNext()) {
            ElementGroup group = iterator.next();
            Lists.addAndGetIndex(result.pending, group.copy());
        }

        // With pending groups the cursor is left null, so getCursor on the copy picks the copy's
        // own first pending group.
        result.cursor = this.pending.size() != 0 || this.cursor == null ? null : this.cursor.copy();
        return result;
    }

    final ElementGroup addNewEntry() {
        ElementGroup group = new ElementGroup();
        // New groups start with the default style. The cursor is not moved.
        group.getProperties().addBinding(defaultSettings);
        Lists.addAndGetIndex(this.pending, group);
        return group;
    }

    final ElementGroup getCursor() {
        if (this.cursor == null) {
            // Lazily resolves to the first pending group, or else to a fresh group with the
            // default style. It stays fixed after the first call.
            if (this.pending.size() > 0) {
                this.cursor = this.pending.get(0);
            } else {
                this.cursor = new ElementGroup();
                this.cursor.getProperties().addBinding(defaultSettings);
            }
        }

        return this.cursor;
    }

    final DocumentProperties2 getActive() {
        // primary overrides fallback when set.
        return this.primary == null ? this.fallback : this.primary;
    }

    /**
     * The default run properties (a:defRPr) of the first paragraph, which carry the formatting of
     * the whole text. Asking for them marks the paragraph as having a defRPr, so they are written.
     */
    final StyleProperties getStyleProperties() {
        PropertyContainer props = this.getCursor().getProperties();
        props.setHidden(true);
        return props.getExtraProps();
    }

    /** The run properties of the text body (as getStyleProperties, without marking them hidden). */
    final StyleProperties getCursorSettings() {
        return this.getCursor().getProperties().getExtraProps();
    }
}
