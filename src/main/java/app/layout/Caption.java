/*
 * Holds a caption's text, alternate text and name; text can be read and set, alternate text only
 * read.
 */
package app.layout;

public class Caption {
    String text;
    String altText;
    String name;

    public String getText() {
        return this.text;
    }
    public String getAltText() {
        return this.altText;
    }
    public void setText( String value) {
        this.text = value;
    }
}
