package app.layout2;

/**
 * Settings of the plain-text export: the text written between paragraphs, whether page breaks
 * become form feeds, the line width to wrap at (0 for no wrapping), whether tables keep their
 * layout, how list labels and list indentation are written, and whether right-to-left text gets
 * directional marks.
 */
final class TextSaveOptions {
    private String separatorText = "\r\n";
    private boolean formFeed;
    private int maxWidth;
    private boolean wrapEnabled;
    private boolean listNumbering;
    private boolean bidiEnabled;
    private ListIndentation numberFormats = new ListIndentation();

    /**
     * The text written after each paragraph.
     */
    final String getSeparatorText() {
        return this.separatorText;
    }

    final void setSeparatorText(String separatorText) {
        this.separatorText = separatorText;
    }

    /**
     * Whether page breaks are written as form feed characters.
     */
    final boolean allowsFormFeed() {
        return this.formFeed;
    }

    final void setFormFeed(boolean formFeed) {
        this.formFeed = formFeed;
    }

    /**
     * The most characters on one line; 0 or less writes every paragraph on one line.
     */
    final int getMaxWidth() {
        return this.maxWidth;
    }

    final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Whether table cells are laid out side by side as in the document.
     */
    final boolean isWrapEnabled() {
        return this.wrapEnabled;
    }

    final void setWrapEnabled(boolean wrapEnabled) {
        this.wrapEnabled = wrapEnabled;
    }

    /**
     * Whether list labels are written as plain bullets and numbers instead of the document's
     * label text.
     */
    final boolean usesListNumbering() {
        return this.listNumbering;
    }

    final void setListNumbering(boolean listNumbering) {
        this.listNumbering = listNumbering;
    }

    /**
     * Whether right-to-left runs get directional marks.
     */
    final boolean isBidiEnabled() {
        return this.bidiEnabled;
    }

    final void setBidiEnabled(boolean bidiEnabled) {
        this.bidiEnabled = bidiEnabled;
    }

    /**
     * How list levels are indented.
     */
    final ListIndentation getNumberFormats() {
        return this.numberFormats;
    }

    /**
     * The indentation written before a list label: count characters per list level.
     */
    static final class ListIndentation {
        private int count;
        private char character = '\t';

        final int getCount() {
            return this.count;
        }

        final void setCount(int count) {
            this.count = count;
        }

        final char getCharacter() {
            return this.character;
        }

        final void setCharacter(char character) {
            this.character = character;
        }

        /**
         * The indentation for a list level, level 0 having none.
         */
        final String formatFor(int level) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < this.count * level; i++) {
                builder.append(this.character);
            }
            return builder.toString();
        }
    }
}
