package app.layout;

/**
 * The font of a DrawingML text run (a:rPr): a TextRun with the run's font choices -- the latin,
 * east asian, complex script and symbol faces (FontList). ScoreLayoutBuilder picks per word from
 * them (theme fonts, alternates).
 */
class DrawingRunFont extends TextRun {

    private final FontList fontList = new FontList();

    DrawingRunFont(Object owner, Object parent) {
        super(owner, parent, false);
    }

    FontList getFontList() {
        return this.fontList;
    }

    /** The font choices handed on to the text runs made from this font (the same list). */
    FontList getFontInfo() {
        return this.fontList;
    }
}
