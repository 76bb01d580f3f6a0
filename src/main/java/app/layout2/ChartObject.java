/*
 * Base for embedded form controls stored as OLE objects, each subclass keeping its settings in a
 * StyleDefaults bag read and written through fixed numeric keys. A class id is lowercased,
 * stripped of surrounding braces and looked up in clsidTable. indexForClsid turns that table
 * position into a control type, which nameForClsid turns into a "Forms.<name>.1" string and
 * createControl turns into the matching subclass. On save, writeContents has the subclass
 * serialize into a fresh buffer stored as the "contents" stream, and readContents passes that
 * stream back to readBody when it exists.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteReader;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StorageDirectory;

public abstract class ChartObject extends OleObjectBase
{
    /**
     * Shared descriptor returned by getDescriptor, so every subclass reports the same "Embedded
     * Object" spec.
     */
    private static OperandSpec embeddedObjectType;
    static ByteReader embeddedClsid;
    /**
     * Fifteen lowercase class ids without braces. Their order matters, because indexForClsid maps
     * each position to a control type.
     */
    private static final StringIndexMap2 clsidTable;
    /**
     * Backing store for all the getters and setters below, keyed by fixed numbers such as 31265
     * for the special effect.
     */
    StyleDefaults properties;
    
    ChartObject(final String s) {
        this(s, null);
    }
    
    ChartObject(final String s, final StyleDefaults styleDefaults) {
        super(s);
        // A null styleDefaults gets a fresh StyleDefaults, so properties is non-null after
        // construction.
        this.properties = ((styleDefaults == null) ? new StyleDefaults() : styleDefaults);
    }
    
    private static String getFormsName(final int n) {
        // Puts OleObjectHelper.controlTypeName(n) into the "Forms.{0}.1" pattern, so the middle
        // part comes entirely from that helper.
        return StringUtils2.format("Forms.{0}.1", OleObjectHelper.controlTypeName(n));
    }
    
    // Maps a CLSID's position in the table to its control type.
    private static int indexForClsid(final String s) {
        // Normalizes so that a braced uppercase id and the bare lowercase form both match the
        // table. Braces are removed only when both the opening and closing one are present.
        String id = s.toLowerCase();
        if (id.startsWith("{") && id.endsWith("}")) {
            id = id.substring(1, id.length() - 1);
        }
        // Positions 0 to 8 map to themselves, but 9 to 14 are permuted: position 9 gives type 10
        // and position 12 gives type 9. Reordering the table therefore changes control types. An
        // unknown id makes indexOf return -1 and falls to the throwing default.
        switch (ChartObject.clsidTable.indexOf(id)) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 4;
            }
            case 5: {
                return 5;
            }
            case 6: {
                return 6;
            }
            case 7: {
                return 7;
            }
            case 8: {
                return 8;
            }
            case 9: {
                return 10;
            }
            case 10: {
                return 11;
            }
            case 11: {
                return 12;
            }
            case 12: {
                return 9;
            }
            case 13: {
                return 14;
            }
            case 14: {
                return 13;
            }
            default: {
                throw new IllegalStateException(StringUtils2.format("Unexpected CLSID: {0}", s));
            }
        }
    }
    
    /**
     * True for the class id of an MS Forms control (one of clsidTable, with or without braces, in
     * any case): such objects take their name from the class id.
     */
    static boolean isControlClsid(final String s) {
        // Null yields false instead of an exception, unlike nameForClsid, which throws
        // IllegalStateException for any id missing from the table.
        if (s == null) {
            return false;
        }
        String id = s.toLowerCase();
        if (id.startsWith("{") && id.endsWith("}")) {
            id = id.substring(1, id.length() - 1);
        }
        return ChartObject.clsidTable.indexOf(id) != -1;
    }

    static String nameForClsid(final String s) {
        // Throws IllegalStateException through indexForClsid when the id is unknown, so callers
        // can test isControlClsid first.
        return getFormsName(indexForClsid(s));
    }
    
    static ChartObject createControl(final int n, final String s) {
        // Every type indexForClsid can return (0 through 14) has a case here, and any other value
        // throws.
        switch (n) {
            case 8: {
                return new FormControlObject(s);
            }
            case 6: {
                return new ListBoxControl(s);
            }
            case 0: {
                return new ComboBoxControl(s);
            }
            case 4: {
                return new SmallEmbeddedObject(s);
            }
            case 5: {
                return new WidgetSettings(s);
            }
            case 7: {
                return new FixedSizeEmbeddedObject(s);
            }
            case 13: {
                return new ActiveXControlRecord(s);
            }
            case 10: {
                return new EmbeddedObject(s);
            }
            case 3: {
                return new ActiveXShape(s);
            }
            case 2: {
                return new ShapeDraw(s);
            }
            case 1: {
                return new OleObjectRecord(s);
            }
            case 12: {
                return new ShapeFormControl(s);
            }
            case 14: {
                return new DocumentTypeDescriptor(s);
            }
            case 11: {
                return new PictureObjectRecord(s);
            }
            case 9: {
                return new CubicCurve(s);
            }
            default: {
                throw new IllegalStateException(StringUtils2.format("Unexpected Forms2OleControl type: {0}", n));
            }
        }
    }
    
    boolean isSimple() {
        return false;
    }
    
    final void setSpecialEffect(final int n) {
        this.properties.setValue2(31265, n);
    }
    
    /** The control kind that the subclass stands for. */
    abstract int getKind();

    /** Writes the control's "contents" stream and returns the number of bytes written. */
    abstract int writeData(PrimitiveWriter writer);

    /** Reads the control's "contents" stream. */
    abstract void readBody(DataReader reader);
    
    @Override
    protected String getDisplayName() {
        // Both the display name and the title derive from getControlType, so a subclass only has
        // to report its type.
        return getFormsName(this.getControlType());
    }
    
    @Override
    protected String getTitle() {
        return StringUtils2.format("Microsoft Forms 2.0 {0}", OleObjectHelper.controlTypeName(this.getControlType()));
    }
    
    final byte[] getBinaryState() {
        // Casts whatever is stored under the key, so a value of another type fails with
        // ClassCastException.
        return (byte[])this.properties.getOrDefault(31060);
    }
    
    final byte[] getBinaryExtra() {
        return (byte[])this.properties.getOrDefault(31070);
    }
    
    public String getName() {
        return (String)this.properties.getOrDefault(31015);
    }
    
    final void setFont(final RawSize rawSize) {
        this.properties.setValue2(31025, rawSize);
    }
    
    final String getAccelerator() {
        return (String)this.properties.getOrDefault(31315);
    }
    
    final int getSpecialEffect() {
        // The cast unboxes the stored value, so it must be an Integer.
        return (int)this.properties.getOrDefault(31265);
    }
    
    final void setVersion(final int n) {
        this.properties.setValue2(31280, n);
    }
    
    final String getTooltip() {
        return (String)this.properties.getOrDefault(31155);
    }
    
    public abstract int getControlType();
    
    final boolean isEnabled() {
        return (boolean)this.properties.getOrDefault(31400);
    }
    
    @Override
    void writeContents(final StorageDirectory storageDirectory) {
        // The subclass writes into a new buffer that is stored under the fixed stream name
        // "contents". The byte count writeData returns is ignored here.
        final Buffer2 contents = new Buffer2();
        this.writeData(new PrimitiveWriter(contents));
        storageDirectory.putStream("contents", contents);
    }
    
    @Override
    void readContents(final StorageDirectory storageDirectory) {
        final Buffer2 openStream = storageDirectory.openStream("contents");
        // A storage with no "contents" stream leaves the properties untouched instead of failing.
        if (openStream != null) {
            this.readBody(new DataReader(openStream));
        }
    }
    
    @Override
    final OperandSpec getDescriptor() {
        return ChartObject.embeddedObjectType;
    }
    
    public String getAltText() {
        return (String)this.properties.getOrDefault(31030);
    }
    
    final String getCaption() {
        return (String)this.properties.getOrDefault(31455);
    }
    
    final String getTag() {
        return (String)this.properties.getOrDefault(31320);
    }
    
    final String getFontName() {
        return (String)this.properties.getOrDefault(31325);
    }
    
    final String getText() {
        return (String)this.properties.getOrDefault(31305);
    }
    
    static {
        // Runs once at class load, before any of the static lookups above can be used.
        ChartObject.embeddedObjectType = new OperandSpec("Embedded Object");
        ChartObject.embeddedClsid = new ByteReader("0be35204-8f91-11ce-9de3-00aa004bb851");
        clsidTable = new StringIndexMap2("8bd21d50-ec42-11ce-9e0d-00aa006002f3", "978c9e23-d4b0-11ce-bf2d-00aa003f40d0", "8bd21d10-ec42-11ce-9e0d-00aa006002f3", "8bd21d40-ec42-11ce-9e0d-00aa006002f3", "8bd21d60-ec42-11ce-9e0d-00aa006002f3", "79176fb0-b7f2-11ce-97ef-00aa006d2776", "8bd21d30-ec42-11ce-9e0d-00aa006002f3", "6e182020-f460-11ce-9bcd-00aa00608e01", "46e31370-3f7a-11ce-bed6-00aa00611080", "d7053240-ce69-11cd-a777-00dd01143c57", "4c599241-6926-101b-9992-00000b65c6f9", "dfd181e0-5e2f-11ce-a449-00aa004a803d", "eae50eb0-4a62-11ce-bed6-00aa00611080", "8bd21d20-ec42-11ce-9e0d-00aa006002f3", "c62a69f0-16dc-11ce-9e98-00aa00574a4f");
    }
}
