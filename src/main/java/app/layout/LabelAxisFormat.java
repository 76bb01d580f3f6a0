package app.layout;

/**
 * The format of an axis as its labels (LabelBlock) read it: the fill behind the labels (a fill of
 * style 3 or 4 makes the labels span the whole area) and whether the labels are offset from the
 * axis (distributed labels then keep a gap before the first one).
 */
interface LabelAxisFormat {

    /** A format with no fill behind the labels and no offset (the format of text outside a chart). */
    LabelAxisFormat PLAIN = new LabelAxisFormat() {
        @Override
        public LabelFill getBrush() {
            return null;
        }

        @Override
        public boolean isOffset() {
            return false;
        }
    };

    /** The fill behind the labels; null when there is none. */
    LabelFill getBrush();

    boolean isOffset();
}
