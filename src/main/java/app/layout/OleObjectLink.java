package app.layout;

/**
 * An OLE object of a sheet (BrtOleObject / XLSX oleObject): whether it is shown as an icon, its
 * update and load settings, its program id (progId), and either the moniker data of a linked object
 * (linkData, as read) or the part with the embedded object (target).
 */
class OleObjectLink extends ObjectLink {

    /** Whether the object is shown as an icon rather than its content (DVASPECT_ICON). */
    boolean showAsIcon;

    /** Whether a linked object updates automatically. */
    boolean autoUpdate;

    /** Whether the object is linked (linkData) rather than embedded (target). */
    boolean linked;

    /** Whether the object's data is loaded when the file opens. */
    boolean autoLoad;

    /** The object's program id ("Excel.Sheet.12", "Package"). */
    String progId;

    /** The link moniker of a linked object, as read (length-prefixed formula bytes); null when embedded. */
    byte[] linkData;

    /**
     * The id of the sheet part's relationship to the embedding part (BrtOleObject strRelID); null
     * for a linked object.
     */
    String relId;

    OleObjectLink(boolean flag) {
        super(flag);
    }
}
