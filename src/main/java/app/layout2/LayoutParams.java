package app.layout2;

import app.core.ArrayOps;
import app.core.Casts;

/**
 * The list label of a paragraph as a FormulaRow lays it out: the current label (the "first" one)
 * and, when the numbering was changed with change tracking, the original label (the "second"
 * one), each with the revision kind its runs are built with (0 none, 1 plain, 2 inserted,
 * 3 deleted, as LayoutConverter.buildTextRun reads it), and the label suffix.
 */
final class LayoutParams {
    private final String[] firstNames;
    private final String[] secondNames;
    private final ListNumberState firstNumbering;
    private final ListNumberState secondNumbering;
    private final int firstCount;
    private final int secondCount;
    private final int extra;
    private final int type;

    /**
     * @param paragraph the paragraph whose label is laid out
     * @param autoWidth whether the label tab uses the list indent as a tab stop (field flag 0x8)
     * @param noFit whether the label is kept at its natural width
     */
    LayoutParams(StyledBox paragraph, boolean autoWidth, boolean noFit) {
        ListLabelAttributes label = paragraph.getListLabel();
        Document document = Casts.castOrNull(paragraph.getDocument(), Document.class);
        boolean original = document != null && document.getRevision2() == 1;
        boolean hasPrimary = ArrayOps.hasElements(label.getLabelTextPrimaryRaw()) || hasPicture(label.getNumberingPrimary());
        boolean hasAlt = label.hasAltText();
        if (original) {
            // The original view shows the label as it was before the tracked change, plainly.
            boolean shown = hasAlt || hasPrimary;
            this.firstNames = hasAlt ? label.getLabelTextAltRaw() : label.getLabelTextPrimaryRaw();
            this.firstNumbering = hasAlt ? label.getNumberingAlt() : label.getNumberingPrimary();
            this.secondNames = null;
            this.secondNumbering = null;
            this.firstCount = shown ? 1 : 0;
            this.secondCount = 0;
        } else {
            this.firstNames = label.getLabelTextPrimaryRaw();
            this.firstNumbering = label.getNumberingPrimary();
            this.secondNames = hasAlt ? label.getLabelTextAltRaw() : null;
            this.secondNumbering = hasAlt ? label.getNumberingAlt() : null;
            // A changed label shows the new one as inserted and the old one as deleted.
            this.firstCount = hasPrimary ? (hasAlt ? 2 : 1) : 0;
            this.secondCount = hasAlt ? 3 : 0;
        }
        // The suffix follows the label shown last; w:suff 0 is a tab, 1 a space, 2 nothing.
        this.type = this.firstCount != 0 || this.secondCount == 0 ? suffixOf(this.firstNumbering) : suffixOf(this.secondNumbering);
        if (this.type == 2 || (this.firstCount == 0 && this.secondCount == 0)) {
            this.extra = 0;
        } else if (this.firstCount == 0) {
            this.extra = 3;
        } else {
            this.extra = this.firstCount;
        }
    }

    private static boolean hasPicture(ListNumberState numbering) {
        return numbering != null && numbering.currentItem() != null && numbering.currentItem().hasListItem();
    }

    private static int suffixOf(ListNumberState numbering) {
        if (numbering == null || numbering.currentItem() == null) {
            return 2;
        }
        return numbering.currentItem().getLeftIndent(); // the level suffix (w:suff)
    }

    /**
     * The picture bullet of the current (first) or original (second) label, or null when that
     * label is text.
     */
    final Node2 pickNode(boolean first) {
        ListNumberState numbering = first ? this.firstNumbering : this.secondNumbering;
        if (!hasPicture(numbering)) {
            return null;
        }
        return numbering.currentItem().getListItem();
    }

    /** The text parts of the current (first) or original (second) label; null parts are skipped. */
    final String[] getNames(boolean first) {
        String[] names = first ? this.firstNames : this.secondNames;
        return names != null ? names : new String[0];
    }

    /** The revision kind of the current label's runs, 0 when it is not shown. */
    final int getFirstCount() {
        return this.firstCount;
    }

    /** The revision kind of the original label's runs, 0 when it is not shown. */
    final int getSecondCount() {
        return this.secondCount;
    }

    /** The revision kind of the suffix run, 0 when there is no suffix. */
    final int getExtra() {
        return this.extra;
    }

    /** The label suffix: 0 a tab, 1 a space, 2 nothing. */
    final int getType() {
        return this.type;
    }
}
