/*
 * Handles section child elements the base parser doesn't recognise, dispatching by position in a
 * fixed five-name table to header and footer, note-property or change readers. The change case
 * needs setSectionTarget to have been called first.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class SectionPropertyHandler extends SectPrParser {

    private static final StringIndexMap2 sectionChildNames = new StringIndexMap2(
        "headerReference", "footerReference", "footnotePr",
        "endnotePr", "sectPrChange");
    private SectionTarget sectionTarget;

    @Override
    protected final void readUnknown(String str, ScoreLayoutBase parent, ColumnInfo col, boolean required, boolean hasChild) {
        int index = sectionChildNames.indexOf(str);

        // References are read only when neither required nor hasChild is set; names outside the
        // table are ignored.
        if (index == 0 || index == 1) {
            if (!required && !hasChild)
                HeaderFooterReader2.readHeaderReference(parent);
            return;
        } else if (index == 2 || index == 3) {
            SettingsReader2.readFootnotePr((AbstractBodyBuilder) parent, str, col);
            return;
        } else if (index == 4)
            this.sectionTarget.readChange(parent, col);
    }

    final void setSectionTarget(SectionTarget target) {
        this.sectionTarget = target;
    }

}

// Mark: - SectionPropertyHandler
