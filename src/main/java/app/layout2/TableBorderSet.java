package app.layout2;

/**
 * One style label of a diagram colors definition (dgm:styleLbl): its name and six color lists.
 * The slots keep border names: top is the fill, bottom the line, left the effect, right the text
 * line, inside-horizontal the text fill and inside-vertical the text effect colors.
 */
final class TableBorderSet {
    private String name;
    private StyleArrayHolder topBorder;
    private StyleArrayHolder bottomBorder;
    private StyleArrayHolder leftBorder;
    private StyleArrayHolder rightBorder;
    private StyleArrayHolder insideH;
    private StyleArrayHolder insideV;
    private app.core.ChildList<DocumentPart> extensions;

    final String getName() {
        return name;
    }

    final void setName(String value) {
        name = value;
    }

    final StyleArrayHolder getTopBorder() {
        return topBorder;
    }

    final void setTopBorder(StyleArrayHolder value) {
        topBorder = value;
    }

    final StyleArrayHolder getBottomBorder() {
        return bottomBorder;
    }

    final void setBottomBorder(StyleArrayHolder value) {
        bottomBorder = value;
    }

    final StyleArrayHolder getLeftBorder() {
        return leftBorder;
    }

    final void setLeftBorder(StyleArrayHolder value) {
        leftBorder = value;
    }

    final StyleArrayHolder getRightBorder() {
        return rightBorder;
    }

    final void setRightBorder(StyleArrayHolder value) {
        rightBorder = value;
    }

    final StyleArrayHolder getInsideH() {
        return insideH;
    }

    final void setInsideH(StyleArrayHolder value) {
        insideH = value;
    }

    final StyleArrayHolder getInsideV() {
        return insideV;
    }

    final void setInsideV(StyleArrayHolder value) {
        insideV = value;
    }

    final app.core.ChildList<DocumentPart> getExtensions() {
        return extensions;
    }

    final void setExtensions(app.core.ChildList<DocumentPart> value) {
        extensions = value;
    }
}
