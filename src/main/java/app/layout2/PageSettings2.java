/*
 * A mutable set of page and paragraph layout values, such as indents, spacing, line height, font
 * name and style, alignment, rows, columns, page length and the italic and underline flags, each
 * starting at a fixed default. isModified compares every field with those defaults, so it and the
 * field initialisers must stay in step. copy returns a field-by-field clone made by Object.clone.
 */
package app.layout2;

import app.core.StringUtils3;

final class PageSettings2 implements Cloneable {
    /**
     * spaceBefore, firstLineIndent, lineSpacing and italic have no initialiser, so they start at
     * Java's 0 or false, and isModified treats those values as their defaults.
     */
    private int spaceBefore;
    private int spaceAfter = 0;
    private int firstLineIndent;
    private int lineSpacing;
    private int columns = 0;
    private int rows = 0;
    private boolean underlined = false;
    private int leftIndent = 0;
    private int rightIndent = 0;
    private int lineHeight = 1;
    private boolean enabled = true;
    private int fontStyle = 1;
    private int alignment = 0;
    /**
     * Change this default only together with the 1440 test in isModified, or else a new object
     * would report itself as modified.
     */
    private int pageLength = 1440;
    private String fontName = "";
    private boolean italic;

    /**
     * The class implements Cloneable, so clone does not throw here; the catch only turns the
     * checked exception into an unchecked one. The clone is shallow, which is harmless because
     * fontName is an immutable String.
     */
    private Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final void setPageLength(int i) {
        this.pageLength = i;
    }

    final void setRows(int i) {
        this.rows = i;
    }

    final void setColumns(int i) {
        this.columns = i;
    }

    final void setFontStyle(int i) {
        // Only -1 is rejected; every other int, including other negative values, is stored without
        // a check.
        if (i == -1) {
            throw new IllegalArgumentException("This enum value is not allowed.");
        }
        this.fontStyle = i;
    }

    final void setAlignment(int i) {
        if (i == -1) {
            throw new IllegalArgumentException("This enum value is not allowed.");
        }
        this.alignment = i;
    }

    final void setSpaceAfter(int i) {
        this.spaceAfter = i;
    }

    final void setSpaceBefore(int i) {
        this.spaceBefore = i;
    }

    final void setLineHeight(int i) {
        this.lineHeight = i;
    }

    final void setRightIndent(int i) {
        this.rightIndent = i;
    }

    final void setLeftIndent(int i) {
        this.leftIndent = i;
    }

    final void setFontName(String str) {
        // A name that StringUtils3.isNotEmpty rejects leaves the stored name unchanged instead of
        // overwriting it.
        if (StringUtils3.isNotEmpty(str)) {
            this.fontName = str;
        }
    }

    final void setFirstLineIndent(int i) {
        this.firstLineIndent = i;
    }

    final void setLineSpacing(int i) {
        this.lineSpacing = i;
    }

    final void setItalic(boolean italic) {
        this.italic = italic;
    }

    final void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    final int getLineHeight() {
        return this.lineHeight;
    }

    final int getRightIndent() {
        return this.rightIndent;
    }

    final int getLeftIndent() {
        return this.leftIndent;
    }

    final boolean isModified() {
        // This returns true as soon as any field differs from its initial value. For example, a
        // fresh object given only setRows(2) reports true, and after setRows(0) it reports false
        // again.
        return (this.leftIndent == 0 && this.rightIndent == 0 && this.lineHeight == 1 && this.enabled && this.alignment == 0 && this.spaceBefore == 0 && this.spaceAfter == 0 && this.lineSpacing == 0 && this.firstLineIndent == 0 && "".equals(this.fontName) && this.fontStyle == 1 && this.columns == 0 && this.rows == 0 && !this.underlined && this.pageLength == 1440 && !this.italic) ? false : true;
    }

    final PageSettings2 copy() {
        return (PageSettings2) cloneObject();
    }

    final boolean isItalic() {
        return this.italic;
    }

    final int getPageLength() {
        return this.pageLength;
    }

    final boolean isUnderlined() {
        return this.underlined;
    }

    final int getRows() {
        return this.rows;
    }

    final int getColumns() {
        return this.columns;
    }

    final int getFontStyle() {
        return this.fontStyle;
    }

    final String getFontName() {
        return this.fontName;
    }

    final int getAlignment() {
        return this.alignment;
    }

    final int getSpaceAfter() {
        return this.spaceAfter;
    }

    final int getSpaceBefore() {
        return this.spaceBefore;
    }

    final boolean isEnabled() {
        return this.enabled;
    }

    final int getFirstLineIndent() {
        return this.firstLineIndent;
    }

    final int getLineSpacing() {
        return this.lineSpacing;
    }
}
