/*
 * Keeps a record's settings: strings, counters, mode bytes and eight flag bits packed into one
 * short, plus a StyleRunList and FlagSet made on first use. copyFrom takes another record's
 * settings into this one, and applyBlocks streams the byte data of its style runs through a
 * ChunkFilter. getText and setText use TextSettings' label2 instead when getAlignment returns 6.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class RecordBase {
    String label;
    /**
     * attr, kind, spacing, version and mode start at 1 here; the constructor then resets mode to
     * 0.
     */
    byte attr = (byte) 1;
    byte kind = (byte) 1;
    byte marks;
    int alignment;
    SheetOwner owner;
    int position;
    String footer;
    int spacing = 1;
    String subtitle;
    String title;
    String text;
    /**
     * Bit set behind the isFlag and setFlag pairs, which use bits 1 through 128.
     */
    short flags;
    Object payload;
    ArrayList entries;
    ContourPairState colorMap;
    /** Never set or read anywhere (no FontTable class of this meaning exists); kept for copy()'s list. */
    Object fontTable;
    FlagSet extraData;
    BaseRecord dataBlock;
    StyleRunList style;
    int count;
    int index;
    int version = 1;
    boolean enabled;
    boolean pending = false;
    boolean visible;
    byte mode = (byte) 1;

    /**
     * Only owner comes from the argument; position, index and enabled are reset.
     */
    RecordBase(SheetOwner so) {
        this.owner = so;
        this.position = 0;
        this.spacing = 1;
        this.mode = (byte) 0;
        this.enabled = false;
        this.index = 0;
    }

    /**
     * Made on first use; applyBlocks reads the field directly and does nothing while it is null.
     */
    public StyleRunList getStyle() {
        if (this.style == null) {
            this.style = new StyleRunList(this);
        }
        return this.style;
    }

    public boolean isFlagOne() {
        return (this.flags & 1) != 0;
    }

    public boolean isFlagTwo() {
        return (this.flags & 2) != 0;
    }

    public boolean isFlagFour() {
        return (this.flags & 4) != 0;
    }

    public boolean isFlagEight() {
        return (this.flags & 8) != 0;
    }

    public boolean isFlagTen() {
        return (this.flags & 16) != 0;
    }

    public boolean isFlagTwenty() {
        return (this.flags & 32) != 0;
    }

    public boolean isFlagForty() {
        return (this.flags & 64) != 0;
    }

    /**
     * Setters clear a bit with its complement mask: with flags 5, setFlagFour(false) gives 5 & -5
     * = 1, and setFlagFour(true) on 1 gives 1 | 4 = 5.
     */
    public void setFlagOne(boolean flag) {
        this.flags = (short) (flag ? this.flags | 1 : this.flags & -2);
    }

    public void setFlagTwo(boolean flag) {
        this.flags = (short) (flag ? this.flags | 2 : this.flags & -3);
    }

    public void setFlagFour(boolean flag) {
        this.flags = (short) (flag ? this.flags | 4 : this.flags & -5);
    }

    public void setFlagTen(boolean flag) {
        this.flags = (short) (flag ? this.flags | 16 : this.flags & -17);
    }

    public void setFlagTwenty(boolean flag) {
        this.flags = (short) (flag ? this.flags | 32 : this.flags & -33);
    }

    public void setFlagForty(boolean flag) {
        this.flags = (short) (flag ? this.flags | 64 : this.flags & -65);
    }

    public void setFlagEight(boolean flag) {
        this.flags = (short) (flag ? this.flags | 8 : this.flags & -9);
    }

    FlagSet getExtraData() {
        if (this.extraData == null) {
            this.extraData = new FlagSet();
        }
        return this.extraData;
    }

    boolean isFlagEighty() {
        return (this.flags & 128) != 0;
    }

    byte getMode() {
        return this.mode;
    }

    void setFlagEighty(boolean flag) {
        this.flags = (short) (flag ? this.flags | 128 : this.flags & -129);
    }

    byte getAttr() {
        return this.attr;
    }

    /**
     * entries is assigned, so both records then share one list; fields not assigned here, such as
     * owner, payload and extraData, keep this record's values.
     */
    void copyFrom(RecordBase src) {
        RecordBase dst = this;
        getStyle().copyStyle(this, src.getStyle());
        dst.entries = src.entries;
        dst.flags = src.flags;
        dst.index = src.getIndex();
        dst.title = src.getTitle();
        dst.count = src.getCount();
        dst.position = src.getPosition();
        dst.mode = src.getMode();
        dst.label = src.getLabel();
        dst.footer = src.getFooter();
        dst.spacing = src.getSpacing();
        dst.attr = src.getAttr();
        dst.enabled = src.isEnabled();
        dst.subtitle = src.getSubtitle();
        dst.text = src.getText();
        dst.alignment = src.alignment;
        // The block gets a new BaseRecord(0) filled by copyData instead of src's object; a null
        // source block leaves this record's block as it was.
        if (src.dataBlock != null) {
            dst.dataBlock = new BaseRecord(0);
            dst.dataBlock.copyData(src.dataBlock);
        }
    }

    /**
     * Feeds the data of type-0 runs to filter in order; currentRun is set only while the filter is
     * empty, a run whose write returns true takes the filter's payload as its data, and the walk
     * stops once the filter is complete.
     */
    void applyBlocks(ChunkFilter filter) {
        if (this.style != null && this.style.getCount() > 0) {
            Iterator itr = ((Iterable) this.style).iterator();
            while (itr.hasNext()) {
                StyleRun run = (StyleRun) itr.next();
                if (run.type == 0 && run.data != null) {
                    if (filter.isEmpty()) {
                        filter.getStream().currentRun = run;
                    }
                    if (filter.writeChunk((byte[]) run.data, 0, -1)) {
                        run.data = filter.getPayload();
                    }
                    if (filter.isComplete()) {
                        return;
                    }
                }
            }
        }
    }

    public int getIndex() {
        return this.index;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Returns count, like getCount.
     */
    public int getSize() {
        return this.count;
    }

    public String getTitle() {
        return this.title;
    }

    public String getLabel() {
        return this.label;
    }

    public int getPosition() {
        return this.position;
    }

    public String getFooter() {
        return this.footer;
    }

    public int getSpacing() {
        return this.spacing;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean boo) {
        this.enabled = boo;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    /**
     * With alignment 6 the text lives in label2, so this is cast to TextSettings.
     */
    public String getText() {
        if (getAlignment() == 6) {
            return ((TextSettings) this).label2;
        }
        return this.text;
    }

    /**
     * With alignment 6 the string goes to label2 and text alike; bit 1 of marks is set either way.
     */
    public void setText(String str) {
        if (getAlignment() == 6) {
            ((TextSettings) this).label2 = str;
        }
        this.text = str;
        this.marks = (byte) (this.marks | 1);
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setIndex(int nIndex) {
        this.index = nIndex;
    }

    /**
     * The connection's data source type. DBQUERY's dbt (MS-XLS DataSourceType: 1 ODBC, 2 DAO, 4 web
     * query, 5 OLE DB, 6 text, 7 ADO record set) and connection/@type of the connections part (the
     * same numbers, plus 3 file database and 8 DSP) share one numbering, so the field holds the type
     * as is: NameRecord2 (web query) stores 4, RecordParser compares the field with 4, and 6 marks a
     * TextSettings.
     */
    public int getAlignment() {
        return this.alignment;
    }

    public void setAlignment(int align) {
        this.alignment = align;
    }
}
