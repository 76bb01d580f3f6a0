package app.layout2;

/**
 * The print settings of the document (w:settings): whether only form field data is printed
 * (w:printFormsData), whether PostScript codes are printed over the text (w:printPostScriptOverText),
 * whether fractional character widths are used (w:printFractionalCharacterWidth) and whether two
 * pages are printed on one sheet (w:printTwoOnOne).
 */
final class PrintOptions implements Cloneable {
    boolean printFormsData;
    boolean printPostScriptOverText;
    boolean printFractionalCharacterWidth;
    boolean printTwoOnOne;

    final PrintOptions copy() {
        try {
            return (PrintOptions)this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
