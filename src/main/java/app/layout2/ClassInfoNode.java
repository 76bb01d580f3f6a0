/*
 * Links a paragraph's property store to list numbering. Property 1120 is the list index passed to
 * findListByIndex, and 1110 is the level passed to getItemValue. getCurrentFormat and
 * getCurrentLevel choose between two readings of these properties. When the list collection's
 * document reports getRevision2() of 1, they read through StyledBox defaults and a separate
 * override cache; otherwise they read straight from the store. The level format found is wrapped
 * in a new ParagraphFormat and cached until the list or level changes.
 */
package app.layout2;

import app.core.Casts;

public class ClassInfoNode {
    private IndexedStore5 document;
    private IndexedStore3 documentModel;
    private ListCollection listTable;
    private ParagraphFormat cachedCurrent;
    private ParagraphFormat cachedCurrentOverride;

    ClassInfoNode(IndexedStore5 indexedStore5, IndexedStore3 fieldSource, ListCollection listCollection) {
        this.document = indexedStore5;
        this.documentModel = fieldSource;
        this.listTable = listCollection;
    }

    private int readListIdFromDoc() {
        StyledBox styledBox = Casts.tryCast(this.document, StyledBox.class);
        if (styledBox != null) {
            // A StyledBox supplies 1 when the property is absent; other stores fall back to a
            // plain key lookup.
            return (Integer)styledBox.getPropertyOrDefault(1120, 1);
        }
        return this.getListIdFromProp();
    }

    private ParagraphFormat loadCachedCurrent() {
        try {
            // The cache is filled lazily and cleared by setList, setListLevel and clearFormat. A
            // missing list or level leaves it null, so the lookup repeats on the next call.
            if (this.cachedCurrent == null) {
                Element element = this.getListEntry();
                ParagraphFormat paragraphFormat = element != null ? element.getItemValue(this.getLevelProp()) : null;
                this.cachedCurrent = paragraphFormat != null ? new ParagraphFormat(paragraphFormat, this.documentModel) : null;
            }
            return this.cachedCurrent;
        }
        catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    private void setListIdAndLevel(int n) {
        // Reads property 1160 and the old format's indents before the id is replaced, because
        // afterwards getCurrentFormat reflects the new list.
        Object object = this.document.getValue(1160);
        int n3 = 0;
        int n2 = object != null ? (Integer)object : 0;
        if (n2 != 0 && n != 0 && this.getCurrentFormat() != null) {
            int n4 = this.getCurrentFormat().getSpacing().getLeftIndent() + this.getCurrentFormat().getSpacing().getFirstLineIndent();
            if (n2 >= n4) {
                n3 = n4;
            }
        }
        this.document.setItem2(1120, n);
        // Clearing the cache makes the following getCurrentFormat calls load the new list's
        // format.
        this.cachedCurrent = null;
        if (n != 0 && object != null && this.getCurrentFormat() != null) {
            // A stored value of 0 is dropped rather than re-based.
            if (n2 == 0) {
                this.document.removeProperty(1160);
                return;
            }
            // re-base the stored value from the old format's indents onto the new format's
            int n5 = n2 - n3 + this.getCurrentFormat().getSpacing().getLeftIndent() + this.getCurrentFormat().getSpacing().getFirstLineIndent();
            // Example: a stored 1000 with old indents 720 + 0 and new indents 1440 + -360 gives
            // 1000 - 720 + 1080 = 1360. A stored 500, below the old 720, keeps n3 at 0 and becomes
            // 1580.
            this.document.setItem2(1160, n5);
        }
    }

    public Element getListEntry() {
        int n = this.getListIdFromProp();
        if (n != 0) {
            return this.listTable.findListByIndex(n);
        }
        return null;
    }

    final int getListIdFromProp() {
        return (Integer)this.document.getKey(1120);
    }

    public ParagraphFormat getCurrentFormat() {
        try {
            Document document = Casts.tryCast(this.listTable.getDocument(), Document.class);
            if (document == null || document.getRevision2() != 1) return this.loadCachedCurrent();
            return this.loadOverrideFormat();
        }
        catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public int getCurrentLevel() {
        Document document = Casts.tryCast(this.listTable.getDocument(), Document.class);
        if (document == null || document.getRevision2() != 1) return this.getLevelProp();
        return this.getOverrideLevel();
    }

    public void clearFormat() {
        this.setList(null);
        this.cachedCurrent = null;
    }

    public void setList(Element element) {
        // Null clears both the list id and the level to 0. A real list sets only the id, from its
        // position, and keeps the current level.
        if (element == null) {
            this.setListIdAndLevel(0);
            this.setListLevel(0);
        } else {
            // Rejects lists owned by another document and list-style definitions before touching
            // any property.
            if (element.getOwner() != this.listTable.getDocument()) {
                throw new IllegalArgumentException("The list belongs to a different document.");
            }
            if (element.isConstant()) {
                throw new IllegalArgumentException("The list is a definition of a list style.");
            }
            this.setListIdAndLevel(element.getPosition());
        }
        this.cachedCurrent = null;
    }

    public void setListLevel(int n) {
        this.document.setItem2(1110, n);
        this.cachedCurrent = null;
    }

    final ParagraphFormat loadOverrideFormat() {
        // Uses the StyledBox-aware id and level, and is filled once and kept for later calls.
        if (this.cachedCurrentOverride == null) {
            Element element = this.findListEntry();
            ParagraphFormat paragraphFormat = element != null ? element.getItemValue(this.getOverrideLevel()) : null;
            this.cachedCurrentOverride = paragraphFormat != null ? new ParagraphFormat(paragraphFormat, this.documentModel) : null;
        }
        return this.cachedCurrentOverride;
    }

    final Element findListEntry() {
        int n = this.readListIdFromDoc();
        if (n != 0) {
            return this.listTable.findListByIndex(n);
        }
        return null;
    }

    final int getOverrideLevel() {
        StyledBox styledBox = Casts.tryCast(this.document, StyledBox.class);
        if (styledBox != null) {
            return (Integer)styledBox.getPropertyOrDefault(1110, 1);
        }
        return this.getLevelProp();
    }

    final int getLevelProp() {
        return (Integer)this.document.getKey(1110);
    }
}
