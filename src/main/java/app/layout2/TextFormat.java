/*
 * Holds text formatting values: bold, symbol, size, font family, title, description, plus a list
 * of cells and a list of child options. copy clones the object field by field, then rebuilds both
 * lists from copies of each element, so the clone and the original share no list.
 */
package app.layout2;

import app.core.Preconditions;

public class TextFormat implements Cloneable {

    private boolean bold = false;

    private char symbol;

    /**
     * Starts at 7 until setSize changes it.
     */
    private int size = 7;

    private CellList2 items = new CellList2();

    private ItemList16 children = new ItemList16();

    /**
     * The three strings start empty, and their setters check for null with requireNonNull before
     * storing.
     */
    private String fontFamily = "";

    private String title = "";
    private String description = "";

    public TextFormat copy() {
        TextFormat clone = (TextFormat)cloneObject();
        // Without these new lists, the field-by-field clone would share the original's lists, and
        // changes to one would show in the other.
        clone.items = new CellList2();
        for (LocaleSettings collist : items) {
            clone.items.addCell(collist.copy());
        }
        clone.children = new ItemList16();
        for (CloneableOptions itm : children) {
            clone.children.add(itm.copy());
        }
        return clone;
    }

    public char getSymbol() {
        return symbol;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getSize() {
        return size;
    }

    public CellList2 getItems() {
        return items;
    }

    public boolean isBold() {
        return bold;
    }

    public ItemList16 getChildren() {
        return children;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Exposes Object.clone to copy; a CloneNotSupportedException is rethrown unchecked as
     * IllegalStateException.
     */
    protected Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setSymbol(char symbol) {
        this.symbol = symbol;
    }

    public void setFontFamily(String fontFamily) {
        // The null check comes before the assignment, so a rejected value leaves the old one in
        // place.
        Preconditions.requireNonNull(fontFamily, "value");
        this.fontFamily = fontFamily;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setTitle(String title) {
        Preconditions.requireNonNull(title, "value");
        this.title = title;
    }

    public void setDescription(String description) {
        Preconditions.requireNonNull(description, "value");
        this.description = description;
    }
}
