package app.layout2;

/**
 * The formula of a chart text's data ("c:f" inside "txData"): the reference text and the
 * direction the referenced range is read in.
 */
final class TextFormatting {

    private String text;

    private int direction;

    /** The formula text, such as "Sheet1!$B$1". */
    final String getText() {
        return text;
    }

    final void setFormula(String formula) {
        this.text = formula;
    }

    /** 0 when the "dir" attribute is absent, else the parsed row/column direction. */
    final int getDirection() {
        return direction;
    }

    final void setDirection(int direction) {
        this.direction = direction;
    }

    /** A separate formula with the same text and direction. */
    final TextFormatting copy() {
        TextFormatting result = new TextFormatting();
        result.text = text;
        result.direction = direction;
        return result;
    }
}
