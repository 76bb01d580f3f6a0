/*
 * Holds a text body: its paragraphs, a manual layout, a format grid and body properties.
 * Paragraphs, layout and format are made lazily by their getters, while body properties exist from
 * construction. copy clones the object, then deep-copies each part that exists. It re-adds copied
 * paragraphs through addItem, so each copy is attached to the new container rather than the old
 * one.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.Lists;

final class ContainerNode4 implements Cloneable
{
    /** The paragraphs of the text body. */
    private ArrayList<ElementGroup> items;
    private ManualTextLayout layout;
    private ElementGrid format;
    /** The body properties (a:bodyPr), made with the body. */
    private DocumentProperties2 bodyProperties = new DocumentProperties2();
    
    private Object shallowCopy() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
    
    final ArrayList<ElementGroup> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<ElementGroup>();
        }
        return this.items;
    }
    
    final void setLayout(final ManualTextLayout layout) {
        this.layout = layout;
    }
    
    /**
     * Attaches the paragraph to this container before adding it. Every insert, copy() included,
     * goes through here.
     */
    final void addItem(final ElementGroup item) {
        item.attach(this);
        Lists.add(this.getItems(), item);
    }
    
    final ManualTextLayout getLayout() {
        if (this.layout == null) {
            this.layout = new ManualTextLayout();
        }
        return this.layout;
    }
    
    final DocumentProperties2 getBodyProperties() {
        return this.bodyProperties;
    }

    final ElementGrid getFormat() {
        if (this.format == null) {
            this.format = new ElementGrid();
        }
        return this.format;
    }
    
    final ContainerNode4 copy() {
        // The clone starts out sharing every field with the original; each following step swaps
        // one shared reference for a copy, and a part that was null stays null.
        final ContainerNode4 containerNode4 = (ContainerNode4)this.shallowCopy();
        containerNode4.bodyProperties = this.bodyProperties.deepCopy();
        if (this.format != null) {
            containerNode4.format = this.format.copy();
        }
        if (this.layout != null) {
            containerNode4.layout = this.layout.deepCopy();
        }
        if (this.items != null) {
            // A fresh list is needed because the clone still points at the original's list, and
            // adding to that would put the copies into the source.
            containerNode4.items = new ArrayList<ElementGroup>(this.items.size());
            for (final ElementGroup item : this.items) {
                containerNode4.addItem(item.copy());
            }
        }
        return containerNode4;
    }
}
