package app.layout;

/**
 * One formatting run of a rich text value: the characters start to start + length - 1 and the
 * font they are drawn with. The font is created on first use, owned by the same object as the
 * run.
 */
class Token {

    int start;

    int length;

    /** The workbook part the run's font belongs to. */
    Object owner;

    /** The run's font; null until set or first asked for. */
    TextRun run;

    Token(int start, int length, Object owner) {
        this.start = start;
        this.length = length;
        this.owner = owner;
    }

    int getStart() {
        return this.start;
    }

    int getLength() {
        return this.length;
    }

    TextRun getRun() {
        if (this.run == null) {
            this.run = new TextRun(this.owner, null, false);
        }
        return this.run;
    }

    void setRun(TextRun run) {
        this.run = run;
    }

    /**
     * Takes over the source's font, copied into this run's own font; start and length stay. A
     * source without a font leaves this run as it is.
     */
    void copyFrom(Token source, Object context) {
        if (source.run != null) {
            getRun().copyFrom(source.run, context);
        }
    }

    /**
     * The run's font when it was created for this run and is not in the workbook's font list yet
     * (no FONT index); null otherwise.
     */
    TextRun getPendingFont() {
        return this.run != null && this.run.getIndex() == -1 ? this.run : null;
    }
}
