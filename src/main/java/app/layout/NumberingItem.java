package app.layout;

import app.core.Color2;

/**
 * The list numbering of a paragraph of a drawing object's text (RunSpan.getNumbering): its type
 * (1 a bullet character, given by getText; 3 an automatic number, formatted by the IndexEntry of
 * getFormat; other types show nothing), whether it is shown, the font its label is drawn with (a
 * font name or a theme font reference such as "+mn-lt"; null: the text's font) and its colour.
 */
class NumberingItem {

    /** The colour of a numbering label: automatic (the text's colour) or a fixed colour. */
    static final class BulletColor {
        private Color2 color;

        boolean isAuto() {
            return this.color == null;
        }

        void setColor(Color2 color) {
            this.color = color;
        }

        /** The colour to draw with (the document argument is the workbook the colour would be looked up in). */
        Color2 resolve(Object document) {
            return this.color == null ? Color2.BLACK : this.color;
        }
    }

    private int type;
    private boolean enabled = true;
    private String text;
    private IndexEntry format;
    private String fontRef;
    private BulletColor color = new BulletColor();

    int getType() {
        return this.type;
    }

    void setType(int type) {
        this.type = type;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The bullet text of a type-1 numbering. */
    String getText() {
        return this.text;
    }

    void setText(String text) {
        this.text = text;
    }

    /** The number format of a type-3 numbering. */
    Object getFormat() {
        return this.format;
    }

    void setFormat(IndexEntry format) {
        this.format = format;
    }

    String getFontRef() {
        return this.fontRef;
    }

    void setFontRef(String fontRef) {
        this.fontRef = fontRef;
    }

    BulletColor getColor() {
        return this.color;
    }

    /** Takes over other's settings (the mapper is for references, which a numbering has none of). */
    void set(NumberingItem other, ReferenceMapper mapper) {
        this.type = other.type;
        this.enabled = other.enabled;
        this.text = other.text;
        this.format = other.format;
        this.fontRef = other.fontRef;
        this.color = new BulletColor();
        this.color.color = other.color.color;
    }
}
