/*
 * Takes a snapshot of a reference field when it is built: its result range, bookmark name, bold
 * and italic flags, form-feed text with a char index derived from it, return and tab texts, tab
 * locator and last text. The getters only return these stored values and never read the field
 * again.
 */
package app.layout2;

final class NameRecord {
    private NodeRange owner;
    private NodeRange sourceRange;
    private String extra;
    private String name;
    private String altName;
    private String altText;
    private String label;
    private int code;
    private boolean flagA;
    private boolean flagB;

    NameRecord(ReferenceSearch field) {
        this.sourceRange = field.getResultObject().getRange();
        this.name = field.getBookmarkName();
        this.flagA = field.isBold();
        this.flagB = field.isItalic();
        this.label = field.getFormFeedText();
        // code is derived from label, and neither has a setter, so the two stay in step for the
        // record's whole life.
        this.code = ShapeTextHelper.indexOfChar(this.label);
        this.altName = field.getReturnText();
        this.owner = field.getTabLocator();
        this.altText = field.getTabText();
        this.extra = field.getLastText();
    }

    final String getLabel() {
        return this.label;
    }

    final int getCode() {
        return this.code;
    }

    final String getAltText() {
        return this.altText;
    }

    final String getAltName() {
        return this.altName;
    }

    final String getName() {
        return this.name;
    }

    final String getExtra() {
        return this.extra;
    }

    final boolean isFlagA() {
        return this.flagA;
    }

    final boolean isFlagB() {
        return this.flagB;
    }

    /**
     * hasAltText and hasAltName treat only null as absent, so an empty string still counts as
     * present.
     */
    final boolean hasAltText() {
        return this.altText != null;
    }

    final NodeRange getOwner() {
        return this.owner;
    }

    final boolean hasAltName() {
        return this.altName != null;
    }

    final NodeRange getSourceOwner() {
        return this.sourceRange;
    }
}
