/*
 * Holds a text box's format as raw strings: border colour and style, fore and back colour, line
 * width, font size and family, text and title. Nothing is parsed or checked on set. Every field
 * except the two colours is null until it is set.
 */
package app.layout2;

class TextFormat2 extends RuleEntry {
    final String getBorderColor() {
        return this.borderColor;
    }

    final String getBorderStyle() {
        return this.borderStyle;
    }

    final String getForeColor() {
        return this.foreColor;
    }

    final String getBackColor() {
        return this.backColor;
    }

    final String getLineWidth() {
        return this.lineWidth;
    }

    final String getFontSize() {
        return this.fontSize;
    }

    final String getFontFamily() {
        return this.fontFamily;
    }

    final String getText() {
        return this.text;
    }

    /**
     * The title is stored beside the other values and read and written only through getTitle and
     * setTitle.
     */
    private String title;

    final String getTitle() {
        return this.title;
    }

    final void setTitle(String text) {
        this.title = text;
    }

    final void setBorderColor(String color) {
        this.borderColor = color;
    }

    final void setBorderStyle(String style) {
        this.borderStyle = style;
    }

    final void setForeColor(String color) {
        this.foreColor = color;
    }

    final void setBackColor(String color) {
        this.backColor = color;
    }

    final void setLineWidth(String width) {
        this.lineWidth = width;
    }

    final void setFontSize(String size) {
        this.fontSize = size;
    }

    final void setFontFamily(String family) {
        this.fontFamily = family;
    }

    final void setText(String text) {
        this.text = text;
    }

    private String borderColor;
    private String borderStyle;
    /**
     * Back and fore colour both start as "#ffffff" until they are set.
     */
    private String backColor = "#ffffff";
    private String foreColor = "#ffffff";
    private String lineWidth;
    private String fontSize;
    private String fontFamily;
    private String text;
}
