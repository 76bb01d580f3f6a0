/*
 * A level-60 text run whose placeholder text starts as "**" and becomes "__" the first time it is
 * found breakable.
 */
package app.layout2;

final class AsteriskPlaceholderField extends TextRun5 {

    private String placeholder = "**";

    AsteriskPlaceholderField(LineBuffer text, TableNode source) {
        super(text, source, 60);
    }

    @Override
    protected final int getLevel() {
        return 60;
    }

    @Override
    final boolean isBreakable() {
        // Only boundary class 1 is breakable; the text is replaced once, and later calls find "__"
        // already set.
        if (computeBoundaryClass() != 1) {
            return false;
        }

        if (!"__".equals(this.placeholder)) {
            this.placeholder = "__";
            this.replaceText("__");
        }
        return true;
    }

    @Override
    protected final String getText() {
        return this.placeholder;
    }
}
