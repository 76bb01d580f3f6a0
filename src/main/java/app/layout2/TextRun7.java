/*
 * Layout node holding a text string, which it writes to a BinaryXmlWriter as a single string when
 * accepted.
 */
package app.layout2;

class TextRun7 extends LayoutNode7 {
    private String text;

    TextRun7(String text) {
        this.text = text;
    }

    final String getText() {
        return text;
    }

    @Override
    final void accept(BinaryXmlWriter writer) {
        writer.writeString(this.text);
    }
}
