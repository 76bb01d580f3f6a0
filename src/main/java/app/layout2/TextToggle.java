/*
 * Layout node holding a string and a flag, which it passes unchanged to the visitor's visitToggle
 * when accepted.
 */
package app.layout2;

final class TextToggle extends LayoutNode7 {
    private String text;
    private boolean enabled;

    TextToggle(String text, boolean flag) {
        this.text = text;
        this.enabled = flag;
    }

    final String getText() {
        return this.text;
    }

    @Override
    final void accept(BinaryXmlWriter visitor) {
        visitor.visitToggle(this.text, this.enabled);
    }

}
