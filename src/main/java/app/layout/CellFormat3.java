/*
 * Holds one formatting record for an owning ShapeContainer: four insets, an indent, a scale, a
 * sheet index and two bit sets, plus rich-text and detail objects created on first use. Multi-bit
 * choices are packed into flags and on/off settings into flagValues, while setMask records which
 * settings were explicitly assigned so getters can fall back to defaults for unassigned ones. Most
 * setters change a field, mark its setMask bit and then call owner.markChanged(), so the owner
 * must be non-null before any setter runs. copyFrom, equals and hashCode treat the record as a
 * value apart from its owner.
 */
package app.layout;

import java.util.Objects;


public class CellFormat3 {
    private int bottomInset;
    /**
     * Packed fields: bits 0–2 left border code, bits 3–5 top border code, bits 6–9 border style,
     * bits 10–11 read by getOrientation, bits 12–13 read by getTextDirection.
     */
    private int flags;
    /**
     * Single-bit settings (1, 2, 128, 256, 512, 1024, 4096, 16384); a bit here only counts when
     * the same bit is also set in setMask.
     */
    int flagValues;
    private int indent;
    String key;
    private int leftInset = 45720;
    ShapeContainer owner;
    private int rightInset = 45720;
    ShapeFormat richText;
    int scale = 0;
    /**
     * Bits of settings that were explicitly assigned, shared by the flagValues booleans and by the
     * packed fields, indent and sheet index (bits 4, 8, 16, 32, 64, 2048, 8192). Bits are only
     * ever ORed in; copyFrom replaces the whole mask.
     */
    int setMask;
    int sheetIndex;
    private int topInset = 91440;
    int zoomScale = 100000;
    int extraFlags = 0;
    /**
     * Null until getDetail creates it; getCodePage answers without creating it.
     */
    ExtraFormat extraData = null;

    /**
     * Completes the defaults left by the field initialisers: bottom inset equal to the top one,
     * and sheet index 1.
     */
    CellFormat3(ShapeContainer owner) {
        this.bottomInset = 91440;
        this.owner = owner;
        this.sheetIndex = 1;
    }

    public boolean isUnlocked() {
        return !isHiddenFlag();
    }

    void setHiddenFlag(boolean hidden) {
        setFlagBit(512, hidden);
        this.owner.markChanged();
    }

    boolean isHiddenFlag() {
        return getFlagOr(512, false);
    }

    public double getScalePercent() {
        return PowerMath.roundTo(UnitConverter2.scaleFactor(this.scale), 3);
    }

    /**
     * Returns 2 until setHorizontalAlign has marked setMask bit 32; after that, bits 12–13 decode
     * as 4096 → 0, 8192 → 1, and neither or both → 2. For example, setHorizontalAlign(1) stores
     * 8192, so this returns 1.
     */
    public int getTextDirection() {
        if (!hasFlag(32)) {
            return 2;
        }
        int res = this.flags & 12288;
        if (res == 4096) {
            return 0;
        }
        if (res == 8192) {
            return 1;
        }
        return 2;
    }

    /**
     * Reads through getDetail only when extraData already exists, so asking for the code page
     * never allocates; the fallback 202 is the same value getDetail seeds.
     */
    public int getCodePage() {
        if (this.extraData == null) {
            return 202;
        }
        return getDetail().codePage;
    }

    /**
     * Counterpart of getTextDirection for setVerticalAlign: it needs setMask bit 64, then bits
     * 10–11 give 1024 → 0, 2048 → 1, otherwise 2.
     */
    public int getOrientation() {
        if (!hasFlag(64)) {
            return 2;
        }
        int value = this.flags & 3072;
        if (value == 1024) {
            return 0;
        }
        if (value == 2048) {
            return 1;
        }
        return 2;
    }

    /**
     * Decodes bits 6–9 as the inverse of setBorderCode. For example, setBorderCode(3) stores 5 (5
     * << 6 = 320), and 5 maps back to 3 here. A stored 0, which setBorderCode writes for input 1
     * or any unlisted input, reads as 1, as do 7–15. Unlike the other packed getters, it does not
     * consult setMask.
     */
    public int getBorderStyle() {
        switch ((this.flags & 960) >> 6) {
            case 1:
                return 5;
            case 2:
                return 6;
            case 3:
                return 0;
            case 4:
                return 4;
            case 5:
                return 3;
            case 6:
                return 2;
            default:
                return 1;
        }
    }

    public double getLeftInsetPoints() {
        return UnitConverter2.emuFromInt(getLeftInset());
    }

    /**
     * Creates the object on first use like getRichText, but when it carries a styleKey or a label
     * it is passed to Cleaner.clean before being returned.
     */
    ShapeFormat ensureRichText() {
        if (this.richText == null) {
            this.richText = new ShapeFormat(this);
        }
        ShapeFormat fmt = this.richText;
        if (!(fmt.styleKey == null && fmt.label == null)) {
            Cleaner.clean(fmt);
        }
        return this.richText;
    }

    /**
     * Maps a fill type to a border style through setBorderCode: 0 → 3, 1 → 4, 2 → 1, and 3 → 5
     * unless the style is already 6, in which case nothing changes. Other values are ignored.
     */
    void setFillMode(int fillType) {
        switch (fillType) {
            case 0:
                setBorderCode(3);
                return;
            case 1:
                setBorderCode(4);
                return;
            case 2:
                setBorderCode(1);
                return;
            case 3:
                if (getBorderStyle() != 6) {
                    setBorderCode(5);
                    return;
                }
                return;
            default:
                return;
        }
    }

    int getIndent() {
        return this.indent;
    }

    /**
     * Only wrapMode 2 has an effect, selecting border style 6; any other value leaves flags
     * untouched.
     */
    void setWrapMode(int wrapMode) {
        if (wrapMode == 2) {
            setBorderCode(6);
        }
    }

    /**
     * Unlike the other boolean getters, this one and isHidden report true when the bit was never
     * assigned.
     */
    public boolean isLocked() {
        return getFlagOr(1024, true);
    }

    public boolean isHidden() {
        return getFlagOr(1, true);
    }

    int getLeftInset() {
        return this.leftInset;
    }

    /**
     * Tests setMask rather than flagValues, so it tells whether a setting was assigned, not what
     * value it holds.
     */
    boolean hasFlag(int flag) {
        return (this.setMask & flag) != 0;
    }

    int getRightInset() {
        return this.rightInset;
    }

    /**
     * Only records the assignment; callers still have to call owner.markChanged() themselves.
     */
    void markDirty(int bit) {
        this.setMask |= bit;
    }

    int getTopInset() {
        return this.topInset;
    }

    int getBottomInset() {
        return this.bottomInset;
    }

    /**
     * Decodes bits 0–2 as written by setBorderStyleCode: 1 → 259, 2 → 1802, 3 → 1821, 4 → 807; 0
     * and 5–7 give 257.
     */
    int getBorderLeftCode() {
        switch (this.flags & 7) {
            case 1:
                return 259;
            case 2:
                return 1802;
            case 3:
                return 1821;
            case 4:
                return 807;
            default:
                return 257;
        }
    }

    /**
     * Same scheme on bits 3–5 as setBorderTopStyle writes, except that value 1 means 528 and the
     * fallback is 512.
     */
    int getBorderTopCode() {
        int value = (this.flags & 56) >> 3;
        if (value == 1) {
            return 528;
        }
        if (value == 2) {
            return 1802;
        }
        if (value != 3) {
            return value != 4 ? 512 : 807;
        }
        return 1821;
    }

    /**
     * Groups border styles: 0, 2 and 3 → 0; 4 → 1; 5 and 6 → 3; 1 and anything else → 2.
     */
    int getAlignmentCode() {
        switch (getBorderStyle()) {
            case 0:
            case 2:
            case 3:
                return 0;
            case 4:
                return 1;
            case 5:
            case 6:
                return 3;
            default:
                return 2;
        }
    }

    int getReadingOrder() {
        return getBorderStyle() == 6 ? 2 : 1;
    }

    public void setLocked(boolean locked) {
        setFlagBit(1024, locked);
        this.owner.markChanged();
    }

    public void setHidden(boolean hidden) {
        setWrapFlag(hidden);
        // The bridge is updated only when the owner's context is a SheetContext; otherwise only
        // the local flag and the change notification take place.
        SheetContext context = ObjectLookup.castOrNull(this.owner.context, SheetContext.class);
        if (context != null) {
            new SettingsBridge(context).setLocked(hidden);
        }
    }

    public void setRightInsetPoints(double value) {
        setRightInset(UnitConverter2.toEmuRounded(value));
    }

    void setIndent(int myIndent) {
        markDirty(2048);
        this.indent = myIndent;
        this.owner.markChanged();
    }

    public void setTopInsetPoints(double value) {
        setTopInset(UnitConverter2.toEmuRounded(value));
    }

    void copyFrom(CellFormat3 other, ReferenceMapper mapper) {
        // The key is always taken from other, but the remaining fields are copied only when that
        // key is null, so a keyed source leaves this record's own values in place.
        this.key = other.key;
        if (this.key == null) {
            this.flagValues = other.flagValues;
            this.flags = other.flags;
            this.setMask = other.setMask;
            this.indent = other.indent;
            this.richText = null;
            // Rich text and detail are deep-copied into new objects owned by this record, with
            // mapper passed on to ShapeFormat.copyAll. The owner and sheetIndex are kept, and no
            // change notification is sent.
            if (other.richText != null) {
                this.richText = new ShapeFormat(this);
                this.richText.copyAll(other.richText, mapper);
            }
            this.extraData = null;
            if (other.extraData != null) {
                this.extraData = new ExtraFormat();
                this.extraData.copyFrom(other.extraData);
            }
            this.rightInset = other.rightInset;
            this.topInset = other.topInset;
            this.bottomInset = other.bottomInset;
            this.scale = other.scale;
            this.leftInset = other.leftInset;
            this.zoomScale = other.zoomScale;
            this.extraFlags = other.extraFlags;
        }
    }

    public void setSheetIndex(int index) {
        this.sheetIndex = index;
        markDirty(8192);
        this.owner.markChanged();
    }

    public void setBottomInsetPoints(double value) {
        setBottomInset(UnitConverter2.toEmuRounded(value));
    }

    void setRotatedFlag(boolean rotated) {
        setFlagBit(4096, rotated);
        this.owner.markChanged();
    }

    boolean isRotatedFlag() {
        return getFlagOr(4096, false);
    }

    /** Returns the stored bit if it was explicitly set, otherwise the given default. */
    boolean getFlagOr(int flag, boolean defaultValue) {
        // Example: before any setLocked call, isLocked() gives true; after setLocked(false), bit
        // 1024 is in setMask but not in flagValues, so it gives false.
        if (hasFlag(flag)) {
            return (flag & this.flagValues) != 0;
        }
        return defaultValue;
    }

    public void setFormulaHidden(boolean hidden) {
        setHiddenFlag(!hidden);
        SheetContext context = ObjectLookup.castOrNull(this.owner.context, SheetContext.class);
        if (context != null) {
            new SettingsBridge(context).setVisible(hidden);
        }
    }

    public void setHorizontalAlign(int horizontalAlignment) {
        // Clearing bits 12–13 first (-12289 is ~12288) means only inputs 0 and 1 store a bit; any
        // other input leaves both bits clear, which getTextDirection reads as 2. Bit 32 is marked
        // in every case.
        this.flags &= -12289;
        if (horizontalAlignment == 0) {
            this.flags |= 4096;
        } else if (horizontalAlignment == 1) {
            this.flags |= 8192;
        }
        markDirty(32);
        this.owner.markChanged();
    }

    @Override
    public boolean equals(Object o) {
        CellFormat3 other = ObjectLookup.castOrNull(o, CellFormat3.class);
        if (other == null) {
            return false;
        }
        // extraData and richText are compared by reference, so records holding separately copied
        // detail objects, as copyFrom produces, are not equal. owner, flagValues, setMask,
        // sheetIndex, zoomScale and extraFlags are not compared.
        return this.flags == other.flags && this.rightInset == other.rightInset && this.indent == other.indent
                && this.topInset == other.topInset && this.bottomInset == other.bottomInset
                && this.scale == other.scale && this.extraData == other.extraData
                && this.richText == other.richText && this.leftInset == other.leftInset
                && StringUtil.areEqual(this.key, other.key);
    }

    void setLeftInset(int leftInset) {
        this.leftInset = leftInset;
        setLocked(false);
    }

    public void setVerticalAlign(int hAlign) {
        // Same pattern as setHorizontalAlign, applied to bits 10–11 (-3073 is ~3072), and it marks
        // bit 64 for getOrientation.
        this.flags &= -3073;
        if (hAlign == 0) {
            this.flags |= 1024;
        } else if (hAlign == 1) {
            this.flags |= 2048;
        }
        markDirty(64);
        this.owner.markChanged();
    }

    /**
     * Marks the bit as assigned in setMask, then sets or clears it in flagValues. It does not
     * notify the owner, so callers follow it with owner.markChanged().
     */
    void setFlagBit(int bit, boolean enable) {
        this.setMask = bit | this.setMask;
        if (enable) {
            this.flagValues = bit | this.flagValues;
        } else {
            this.flagValues = (~bit) & this.flagValues;
        }
    }

    public void setBorderCode(int borderWeight) {
        int code = 0;
        switch (borderWeight) {
            case 0:
                code = 3;
                break;
            case 2:
                code = 6;
                break;
            case 3:
                code = 5;
                break;
            case 4:
                code = 4;
                break;
            case 5:
                code = 1;
                break;
            case 6:
                code = 2;
                break;
        }
        this.flags = (this.flags & -961) | (code << 6);
        markDirty(16);
        this.owner.markChanged();
    }

    void setShrinkFlag(boolean shrinkFlag) {
        setFlagBit(16384, shrinkFlag);
        this.owner.markChanged();
    }

    public void setPrintFlag(boolean printFlag) {
        this.owner.markChanged();
        setFlagBit(1, printFlag);
    }

    @Override
    public int hashCode() {
        // Identity hashes for extraData and richText match equals comparing them by reference;
        // leaving key out still gives equal objects equal hashes.
        return Objects.hash(this.flags, this.rightInset, this.indent, this.topInset, this.bottomInset, this.scale,
                System.identityHashCode(this.extraData), System.identityHashCode(this.richText), this.leftInset);
    }

    boolean isShrinkFlag() {
        return getFlagOr(16384, false);
    }

    public void setLeftInsetPoints(double value) {
        setLeftInset(UnitConverter2.toEmuRounded(value));
    }

    void setRightInset(int rightInset) {
        this.rightInset = rightInset;
        setLocked(false);
    }

    void setTopInset(int topInset) {
        this.topInset = topInset;
        setLocked(false);
    }

    void setLockedFlag(boolean lockedFlag) {
        setFlagBit(2, lockedFlag);
        this.owner.markChanged();
    }

    boolean isLockedFlag() {
        return getFlagOr(2, false);
    }

    void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
        setLocked(false);
    }

    void setWrapFlag(boolean wrapText) {
        setFlagBit(128, wrapText);
        this.owner.markChanged();
    }

    boolean isWrapFlag() {
        return getFlagOr(128, false);
    }

    /**
     * Creates extraData on first use with code page 202. Every call, not only the first, passes a
     * named detail object to Registry2.register.
     */
    ExtraFormat getDetail() {
        if (this.extraData == null) {
            this.extraData = new ExtraFormat();
            this.extraData.codePage = 202;
        }
        ExtraFormat fmt = this.extraData;
        if (fmt.name != null) {
            Registry2.register(fmt.name, fmt);
        }
        return this.extraData;
    }

    /**
     * Inverse of getBorderLeftCode on bits 0–2 (-8 is ~7). An unlisted code stores 0, which reads
     * back as 257.
     */
    void setBorderStyleCode(int code) {
        int bits = 0;
        switch (code) {
            case 257:
                bits = 0;
                break;
            case 259:
                bits = 1;
                break;
            case 807:
                bits = 4;
                break;
            case 1802:
                bits = 2;
                break;
            case 1821:
                bits = 3;
                break;
        }
        markDirty(4);
        this.flags = (this.flags & -8) | bits;
        this.owner.markChanged();
    }

    void setMergeFlag(boolean mergeFlag) {
        setFlagBit(256, mergeFlag);
        this.owner.markChanged();
    }

    ShapeFormat getRichText() {
        if (this.richText == null) {
            this.richText = new ShapeFormat(this);
        }
        return this.richText;
    }

    /**
     * Inverse of getBorderTopCode on bits 3–5 (-57 is ~56). For example, 1821 stores 3 << 3 = 24;
     * an unlisted code stores 0, which reads back as 512.
     */
    void setBorderTopStyle(int code) {
        int bits = 0;
        switch (code) {
            case 512:
                bits = 0;
                break;
            case 528:
                bits = 1;
                break;
            case 807:
                bits = 4;
                break;
            case 1802:
                bits = 2;
                break;
            case 1821:
                bits = 3;
                break;
        }
        markDirty(8);
        this.flags = (this.flags & -57) | (bits << 3);
        this.owner.markChanged();
    }

    public double getRightInsetPoints() {
        return UnitConverter2.emuFromInt(getRightInset());
    }

    public double getTopInsetPoints() {
        return UnitConverter2.emuFromInt(getTopInset());
    }

    public double getBottomInsetPoints() {
        return UnitConverter2.emuFromInt(getBottomInset());
    }
}
