package app.layout;

/**
 * One format rule of a pivot table as the writer emits it: the rule type byte of the SXFORMAT
 * record (251), the differential style of the SXDXF record (244), and the extension properties
 * (XFExt) of that style (null when it has none).
 */
class SourceInfo {
    /** Rule type: how the format applies to the selected area. */
    byte value;

    CellStyle2 style;

    FormulaCache entries;

    CellStyle2 getStyle() {
        return this.style;
    }

    FormulaCache getEntries() {
        return this.entries;
    }
}
