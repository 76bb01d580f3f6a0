package app.layout;

/**
 * The workbook's fonts (FONT records) in file order. Font indexes skip 4, as BIFF does, so the
 * font at position p has index p for p &lt; 4 and p + 1 after that.
 */
class TextRunList extends AbstractItemList {

    /** The workbook the fonts belong to (the owner of the fonts importEntry makes); null when not known. */
    private Workbook2 owner;

    TextRunList() {
    }

    TextRunList(Workbook2 owner) {
        this.owner = owner;
    }

    @Override
    public TextRun get(int index) {
        return (TextRun) this.items.get(index);
    }

    /**
     * Appends the font and returns its position. A font without a FONT index gets the next one;
     * index 4 is never used, so from the fifth font on the index is the position plus one.
     */
    int add(TextRun font) {
        if (font.getIndex() == -1) {
            int count = this.items.size();
            font.setIndex(count > 3 ? count + 1 : count);
        }
        this.items.add(font);
        return this.items.size() - 1;
    }

    /**
     * The font with the FONT index fontIndex (index 4 is skipped, so 5 is the fifth font); an
     * index past the last font gives the first font.
     */
    TextRun getFont(int fontIndex) {
        int position = fontIndex > 4 ? fontIndex - 1 : fontIndex;
        if (position < 0 || position >= this.items.size()) {
            position = 0;
        }
        return this.get(position);
    }

    /** Same as getFont (the rich-text runs' name for it). */
    TextRun getEntry(int fontIndex) {
        return this.getFont(fontIndex);
    }

    /**
     * The FONT index a font like font has in this list: that of an equal font already there
     * (TextRun.sameAs), or of a copy of font added for it. The reference mapping of the copy the
     * caller makes does not change a font.
     */
    int importEntry(TextRun font, ReferenceMapper mapper) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.get(i).sameAs(font)) {
                return this.get(i).getIndex();
            }
        }
        TextRun copy = new TextRun(this.owner, null, false);
        copy.copyFrom(font, null);
        this.add(copy);
        return copy.getIndex();
    }
}
