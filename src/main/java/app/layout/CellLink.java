package app.layout;

/**
 * A cell reference held as formula text for an object of a sheet (ConfigHolder2's linked cell):
 * the sheet it is read against, the object it belongs to, the reference text and whether that
 * text is in R1C1 notation. copyFrom takes the reference of another link and keeps this link's
 * own sheet and owner.
 */
class CellLink {
    private final Sheet sheet;
    private final Object owner;
    private String reference;
    private boolean r1c1;

    CellLink(Sheet sheet, Object owner) {
        this.sheet = sheet;
        this.owner = owner;
    }

    /** Sets the reference text; r1c1 tells that it is written in R1C1 notation. */
    void init(String reference, boolean r1c1) {
        this.reference = reference;
        this.r1c1 = r1c1;
    }

    void copyFrom(CellLink source) {
        this.reference = source.reference;
        this.r1c1 = source.r1c1;
    }
}
