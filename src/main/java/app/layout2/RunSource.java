package app.layout2;

import app.core.Color2;
import app.core.StringUtils3;

/**
 * Run property bag keyed by integer ids. Reads through getOrDefault fall back to the shared
 * DEFAULTS when the instance has no value of its own.
 */
class RunSource extends CellProperties implements FieldSource, CountedSource, IndexedStore3 {
    static int[] codes = {
        131073, 131076, 131075, 131074,
        65537, 65540, 65539, 65538
    };
    /**
     * The single Placeholder that getLatentStyles creates lazily. DEFAULTS stores this same object
     * under seven ids.
     */
    private static Placeholder latentStyles;
    /**
     * The ids that hasAnyProperty checks. Only values held locally under these ids count.
     */
    private static int[] toggleIds = {
        700, 710, 740, 720, 730, 750
    };
    private static int[] numberingIds = {
        13, 15, 14, 12
    };
    static int[] fontIds = {
        230, 270, 235, 240
    };
    static int[] sizeIds = {
        380, 340, 390
    };
    static int[] spacingIds = {
        30, 40, 890
    };
    static int[] indentIds = {
        60, 250, 120, 170, 70, 260, 180, 90, 100, 110, 80, 130
    };
    /**
     * This is numberingIds plus the font ids 230 and 240. setUnderlineFlag chooses between the two
     * arrays.
     */
    private static int[] listLevelIds = {
        13, 15, 14, 12, 230, 240
    };
    /**
     * Built once during class initialisation and returned by getDefaults. Because latentStyles has
     * no initializer, it is still null here and getLatentStyles creates it.
     */
    private static RunSource DEFAULTS = createDefaults();

    /**
     * Hex values in decimal: 0x14 is 20, 0x64 is 100, 0x400 is 1024 and 0x50 is id 80. All four
     * font slots start with the same font name.
     */
    private static RunSource createDefaults() {
        RunSource o = new RunSource();
        o.putValue(230, FontRef.ofFontName("Times New Roman"));
        o.putValue(270, FontRef.ofFontName("Times New Roman"));
        o.putValue(235, FontRef.ofFontName("Times New Roman"));
        o.putValue(240, FontRef.ofFontName("Times New Roman"));
        o.putValue(45, 0);
        o.putValue(190, 0x14);
        o.putValue(350, 0x14);
        o.putValue(60, BoolExpr.FALSE);
        o.putValue(250, BoolExpr.FALSE);
        o.putValue(70, BoolExpr.FALSE);
        o.putValue(260, BoolExpr.FALSE);
        o.putValue(160, Color2.TRANSPARENT);
        o.putValue(50, 0xa);
        o.putValue(360, new LineFormat());
        o.putValue(370, new BorderStyle());
        o.putValue(0x50, BoolExpr.FALSE);
        o.putValue(300, BoolExpr.FALSE);
        o.putValue(100, BoolExpr.FALSE);
        o.putValue(90, BoolExpr.FALSE);
        o.putValue(170, BoolExpr.FALSE);
        o.putValue(180, BoolExpr.FALSE);
        o.putValue(210, 0);
        o.putValue(110, BoolExpr.FALSE);
        o.putValue(120, BoolExpr.FALSE);
        o.putValue(130, BoolExpr.FALSE);
        o.putValue(132, BoolExpr.FALSE);
        o.putValue(10, BoolExpr.FALSE);
        o.putValue(140, 0);
        o.putValue(450, Color2.TRANSPARENT);
        o.putValue(290, 0x64);
        o.putValue(150, 0);
        o.putValue(200, 0);
        o.putValue(220, 0);
        o.putValue(20, Color2.TRANSPARENT);
        o.putValue(310, 0);
        o.putValue(440, BoolExpr.FALSE);
        o.putValue(265, BoolExpr.FALSE);
        o.putValue(268, BoolExpr.FALSE);
        o.putValue(330, BoolExpr.TRUE);
        o.putValue(380, 0x400);
        o.putValue(340, 0x400);
        o.putValue(390, 0x400);
        o.putValue(400, 0);
        o.putValue(460, 1);
        o.putValue(470, 0);
        o.putValue(500, "");
        o.putValue(510, "");
        o.putValue(520, "");
        o.putValue(521, "");
        o.putValue(522, "");
        o.putValue(523, "");
        o.putValue(700, Boolean.FALSE);
        o.putValue(710, Boolean.FALSE);
        o.putValue(720, 0);
        o.putValue(730, 2);
        o.putValue(750, Boolean.FALSE);
        o.putValue(760, Boolean.FALSE);
        o.putValue(770, 0);
        // These seven ids, with 0x32f being id 815, all hold the one shared Placeholder. A change
        // made through one id is visible through all of them.
        o.putValue(810, getLatentStyles());
        o.putValue(0x32f, getLatentStyles());
        o.putValue(820, getLatentStyles());
        o.putValue(825, getLatentStyles());
        o.putValue(830, getLatentStyles());
        o.putValue(835, getLatentStyles());
        o.putValue(840, getLatentStyles());
        o.putValue(850, 0);
        o.putValue(855, 0);
        o.putValue(860, 0);
        o.putValue(865, 0);
        o.putValue(870, Boolean.FALSE);
        o.putValue(780, new CellFormat());
        o.putValue(880, new IntPair4(0, 0));
        o.putValue(30, 0);
        o.putValue(40, 0);
        return o;
    }

    // Maps lookup flags to the level passed to lookup().
    private static int toLevel(int i) {
        // Bit 0x10 takes precedence over bits 1 and 8. For example, 0x11 gives 2, 0x09 gives 1 and
        // 0x02 gives 0.
        if ((i & 0x10) != 0) {
            return 2;
        }
        return ((i & 1 | i & 8) != 0) ? 1 : 0;
    }

    private static Placeholder getLatentStyles() {
        // Once created, every later call returns the same instance.
        if (latentStyles == null) {
            latentStyles = new Placeholder();
        }
        return latentStyles;
    }

    static String getDefaultFontName() {
        // Reads DEFAULTS, so a value set on an instance never affects the result.
        return ((FontRef) DEFAULTS.getOrDefault(270)).getFontName();
    }

    static Object getValue(int i) {
        return DEFAULTS.getOrDefault(i);
    }

    static boolean isSameOutline(RunSource o, RunSource o1) {
        // The TextRun2 is chosen from o1's id 265 flag, then o1 is compared against o.
        TextRun2 ref = o1.getBorderBottom().isTrue() ? TextRun2.FLAGGED : TextRun2.PLAIN;
        return o1.matches(o, ref);
    }

    static Object getRawValue(int i) {
        // Unlike getValue, this returns only DEFAULTS' own entries, without going through
        // getOrDefault.
        return DEFAULTS.getLocal(i);
    }

    static String getFontName() {
        return ((FontRef) DEFAULTS.getOrDefault(230)).getFontName();
    }

    /**
     * True only when all four font slots are set: 230, 270, 235 and 240.
     */
    final boolean allFontsSet() {
        return this.getFontAsciiOnly().isSet()
               && this.getFontHAnsi().isSet()
               && this.getFontAscii().isSet()
               && this.getFontEastAsia().isSet();
    }

    final boolean anyFontSet() {
        return this.getFontAsciiOnly().isSet()
               || this.getFontHAnsi().isSet()
               || this.getFontAscii().isSet()
               || this.getFontEastAsia().isSet();
    }

    final LineFormat getTableProperties() {
        return (LineFormat) getOrDefault(360);
    }

    final ThemeInfo getTheme() {
        return (ThemeInfo) getLocal(790);
    }

    final int getValueAt380() {
        return (Integer) getOrDefault(380);
    }

    final CellFormat getOutlineProperties() {
        return (CellFormat) getLocal(780);
    }

    @Override
    public void clearAll() {
        clear();
    }

    /**
     * The value set on this set itself, or null; as an attribute owner (IndexedStore3).
     */
    @Override
    public Object getSlot(int key) {
        return getLocal(key);
    }

    /**
     * The tracked change of the run formatting (key 10010): the former properties with the
     * author and date of the change; null when the formatting was not changed.
     */
    final RevisionAuthor getRevisionInfo() {
        return (RevisionAuthor) getLocal(10010);
    }

    /**
     * Revision flags do not change what a plain property set holds.
     */
    @Override
    public Object getCell(int key, int flags) {
        return getLocal(key);
    }

    /**
     * The value as inherited: the defaults when the set has none of its own.
     */
    @Override
    public Object getEntry2(int key) {
        return getOrDefault(key);
    }

    @Override
    public void putEntry(int key, Object value) {
        setValue2(key, value);
    }

    @Override
    public void removeEntry(int key) {
        remove(key);
    }

    @Override
    public void clearEntries() {
        clearAll();
    }

    final int getSpacingBefore() {
        return (Integer) getOrDefault(340);
    }

    /**
     * Returns true at the first toggle id with a local value. Defaults are ignored, so an empty
     * instance returns false.
     */
    final boolean hasAnyProperty() {
        int i = 0;
        while (true) {
            int[] ids = toggleIds;
            if (i >= ids.length) {
                return false;
            }
            if (getLocal(ids[i]) != null) {
                return true;
            }
            i++;
        }
    }

    final int getValueAt390() {
        return (Integer) getOrDefault(390);
    }

    final boolean isHeadingFlag() {
        Boolean b = (Boolean) getOrDefault(750);
        return b;
    }

    final String getAsciiFontName() {
        FontRef font = (FontRef) getOrDefault(230);
        return font.getFontName();
    }

    final Level2 getLevel() {
        return (Level2) getLocal(740);
    }

    @Override
    public void removeValue(int i) {
        remove(i);
    }

    final String getHAnsiFontName() {
        FontRef font = (FontRef) getOrDefault(240);
        return font.getFontName();
    }

    final int getKeepLines() {
        return (Integer) getOrDefault(730);
    }

    @Override
    protected final int getTypeId() {
        return 4;
    }

    final String getEastAsiaFontName() {
        FontRef font = (FontRef) getOrDefault(235);
        return font.getFontName();
    }

    final int getKeepNext() {
        return (Integer) getOrDefault(720);
    }

    final int getSpacingAfter() {
        return (Integer) getOrDefault(290);
    }

    final boolean isStrikeFlag() {
        return (Boolean) getOrDefault(710);
    }

    final BorderStyle getBorderStyle() {
        return (BorderStyle) getOrDefault(370);
    }

    final boolean isBoldFlag() {
        return (Boolean) getOrDefault(700);
    }

    final int getIndentLeft() {
        return (Integer) getOrDefault(190);
    }

    final BoolExpr getFlagsAt440() {
        return (BoolExpr) getOrDefault(440);
    }

    final int getIndentHanging() {
        return (Integer) getOrDefault(140);
    }

    final BoolExpr getBorderRight() {
        return (BoolExpr) getOrDefault(268);
    }

    final int getOutlineLevel() {
        return (Integer) getOrDefault(210);
    }

    final BoolExpr getBorderBottom() {
        return (BoolExpr) getOrDefault(265);
    }

    final void setSpacingBefore(int i) {
        setValue2(340, i);
    }

    final BoolExpr getFlagsAt260() {
        return (BoolExpr) getOrDefault(260);
    }

    /**
     * Gives all four font slots the same name.
     */
    final void setFontName(String s) {
        setAsciiFontName(s);
        setHAnsiFontName(s);
        setEastAsiaFontName(s);
        setCsFontName(s);
    }

    final BoolExpr getShadow() {
        return (BoolExpr) getOrDefault(250);
    }

    final void setAsciiFontName(String s) {
        setValue2(230, FontRef.ofFontName(s));
    }

    final FontRef getFontHAnsi() {
        return (FontRef) getOrDefault(240);
    }

    final void setHAnsiFontName(String s) {
        setValue2(240, FontRef.ofFontName(s));
    }

    final FontRef getFontEastAsia() {
        return (FontRef) getOrDefault(235);
    }

    final void setEastAsiaFontName(String s) {
        setValue2(235, FontRef.ofFontName(s));
    }

    final FontRef getFontAscii() {
        return (FontRef) getOrDefault(230);
    }

    final void setCsFontName(String s) {
        setValue2(270, FontRef.ofFontName(s));
    }

    final FontRef getFontAsciiOnly() {
        return (FontRef) getOrDefault(230);
    }

    /**
     * The deletion mark (w:del), key 12; the binary format writes it as sprmCFRMarkDel.
     */
    final boolean hasDeletion() {
        return containsKey(12);
    }

    final CloneableNode getDeletion() {
        return (CloneableNode) getLocal(12);
    }

    /**
     * The move-from mark (w:moveFrom), key 13; the binary format writes it as a deletion.
     */
    final boolean hasMoveFrom() {
        return containsKey(13);
    }

    final CloneableNode getMoveFrom() {
        return (CloneableNode) getLocal(13);
    }

    /**
     * The insertion mark (w:ins), key 14; the binary format writes it as sprmCFRMarkIns.
     */
    final boolean hasInsertion() {
        return containsKey(14);
    }

    final CloneableNode getInsertion() {
        return (CloneableNode) getLocal(14);
    }

    /**
     * The move-to mark (w:moveTo), key 15; the binary format writes it as an insertion.
     */
    final boolean hasMoveTo() {
        return containsKey(15);
    }

    final CloneableNode getMoveTo() {
        return (CloneableNode) getLocal(15);
    }

    /**
     * The complex script font (w:cs), key 270.
     */
    final FontRef getCsFont() {
        return (FontRef) getOrDefault(270);
    }

    @Override
    protected final ShapeRecord getDefaults() {
        return DEFAULTS;
    }

    final void setIndentLeft(int i) {
        setValue2(190, i);
    }

    final int getFontSizeValue() {
        return ((FontRef) getOrDefault(235)).getThemeIndex();
    }

    @Override
    public Object resolveAt(int i, int i2) {
        return resolve(i, i2);
    }

    final void setIndentHanging(int i) {
        setValue2(150, i);
    }

    final void setDefaultAt220() {
        setValue2(220, 36);
    }

    final void setOutlineLevel(int i) {
        setValue2(140, i);
    }

    final void resetOutlineLevel() {
        setValue2(210, 0);
    }

    /**
     * An empty name changes nothing. Otherwise only the slots 240 and 230 are set.
     */
    final void setStyleName(String s) {
        if (StringUtils3.isNotEmpty(s)) {
            setHAnsiFontName(s);
            setAsciiFontName(s);
        }
    }

    final BoolExpr getFlagsAt130() {
        return (BoolExpr) getOrDefault(130);
    }

    final void setSpacingAfter(int i) {
        setValue2(50, i);
    }

    /**
     * The condition groups as (no own 500 and has 160) or target's 500 is default. The removal
     * happens even when this instance has no 500.
     */
    final void applyStyleDefaults(ShapeRecord target) {
        boolean hasValue = has(500);
        if (!hasValue && has(160) || target.isDefault(500)) {
            target.remove(500);
        }
        if (!hasValue) {
            return;
        }
        // Reached only when this instance has 500. Target entries that this instance lacks are
        // blanked rather than removed.
        if (target.has(510) && !has(510)) {
            target.setValue2(510, "");
        }
        if (target.has(520) && !has(520)) {
            target.setValue2(520, "");
        }
    }

    final BoolExpr getFlagsAt120() {
        return (BoolExpr) getOrDefault(120);
    }

    final void setFontHAnsi(FontRef font) {
        // 240, the id that getFontHAnsi reads.
        setValue2(240, font);
    }

    final BoolExpr getFlagsAt110() {
        return (BoolExpr) getOrDefault(110);
    }

    final void setFontEastAsia(FontRef font) {
        setValue2(235, font);
    }

    final BoolExpr getFlagsAt70() {
        return (BoolExpr) getOrDefault(70);
    }

    final void setFontAscii(FontRef font) {
        setValue2(230, font);
    }

    final BoolExpr getFlagsAt60() {
        return (BoolExpr) getOrDefault(60);
    }

    final void setItalicFlag(boolean z) {
        // The third argument decides whether to store. Passing false leaves the default FALSE from
        // DEFAULTS in effect.
        setOrClear(760, z, z);
    }

    final int getValueAt40() {
        return (Integer) getOrDefault(40);
    }

    final void setBoldFlag(boolean z) {
        setOrClear(750, z, z);
    }

    final int getValueAt30() {
        return (Integer) getOrDefault(30);
    }

    final void setStrikeFlag(boolean z) {
        setOrClear(710, z, z);
    }

    final void setTheme(ThemeInfo theme) {
        // 0x316 is 790, the id that getTheme reads.
        setValue2(0x316, theme);
    }

    final void setCapsFlag(boolean z) {
        setOrClear(700, z, z);
    }

    final void setFlagsAt130(BoolExpr flags) {
        setValue2(130, flags);
    }

    final void setUnderlineFlag(boolean z) {
        // true resets id 50 with listLevelIds, false with numberingIds.
        resetKeys(50, z ? listLevelIds : numberingIds);
    }

    final Color2 getColorAt160() {
        return (Color2) getOrDefault(160);
    }

    final void setFontAsciiOnly(FontRef font) {
        setValue2(230, font);
    }

    final void setColorAt450(Color2 color) {
        setValue2(450, color);
    }

    final void setBorderTop(BoolExpr flags) {
        // 0x14a is id 330, which DEFAULTS sets to TRUE.
        setValue2(0x14a, flags);
    }

    /** The run style (w:rStyle), key 50; the default 10 is the default paragraph font. */
    final int getStyleId() {
        return (Integer) getOrDefault(50);
    }

    final void setStyleId(int i) {
        setValue2(50, i);
    }

    /** The complex script flag (w:cs), key 268. */
    final BoolExpr getScriptFlag() {
        return (BoolExpr) getOrDefault(268);
    }

    final void setScriptFlag(BoolExpr flag) {
        setValue2(268, flag);
    }

    final void setBorderLeft(BoolExpr flags) {
        setValue2(300, flags);
    }

    final int getValueAt400() {
        return (Integer) getOrDefault(400);
    }

    @Override
    public Object getProperty(int i) {
        return getRaw(i);
    }

    final void setBorderRight(BoolExpr flags) {
        setValue2(0x10c, flags);
    }

    final int getValueAt150() {
        return (Integer) getOrDefault(150);
    }

    final void setBorderBottom(BoolExpr flags) {
        // 0x109 is 265, the id that getBorderBottom and isSameOutline read.
        setValue2(0x109, flags);
    }

    /**
     * Without a linked source, this instance is always returned. Bit 8 is tested before 0x10, so
     * 0x18 yields the resolved copy.
     */
    final RunSource selectForFlags(int i) {
        RunSource o;
        if (getLinked() != null) {
            if ((i & 8) != 0) {
                o = (RunSource) copyResolved();
                o.setUnderlineFlag(false);
                return o;
            }
            if ((i & 0x10) != 0) {
                return (RunSource) getLinked().getSource();
            }
        }
        o = this;
        return o;
    }

    @Override
    public void setProperty(int i, Object obj) {
        setValue2(i, obj);
    }

    @Override
    final Object resolve(int i, int i2) {
        // Same lookup as resolveLocal, except the last argument is false.
        return lookup(i, toLevel(i2), false);
    }

    final void setKeepLines(int i) {
        // The value 2 matches the default in DEFAULTS and is not stored locally.
        setOrClear(730, i, i != 2);
    }

    @Override
    final Object resolveLocal(int i, int i2) {
        return lookup(i, toLevel(i2), true);
    }

    final void setOutlineProperties(CellFormat format) {
        setValue2(780, format);
    }

    final void setColorAt160(Color2 color) {
        setValue2(160, color);
    }

    final void setKeepNext(int i) {
        // The value 0 matches the default and is not stored locally.
        setOrClear(720, i, i != 0);
    }

    final void setFlagsAt260(BoolExpr flags) {
        setValue2(0x104, flags);
    }

    final void setFontSizeValue(int i) {
        // Writes a theme-index FontRef into 0xeb (235), the slot that getFontSizeValue reads.
        setValue2(0xeb, FontRef.ofThemeIndex(i));
    }

    final void setLevel(Level2 level) {
        // Passing null clears the local value.
        setOrClear(740, level, level != null);
    }

    final void setSpacingLine(int i) {
        setValue2(350, i);
    }

    final void setShadow(BoolExpr flags) {
        setValue2(250, flags);
    }

    @Override
    final void onReset() {
        // A reset always goes through the false branch of setUnderlineFlag.
        setUnderlineFlag(false);
    }

    final int getValueAt220() {
        return (Integer) getOrDefault(220);
    }

    final int getSpacingLine() {
        return (Integer) getOrDefault(350);
    }

    @Override
    public Object getLocalProperty(int i) {
        return getLocal(i);
    }

    final int getValueAt45() {
        return (Integer) getOrDefault(45);
    }

    final Color2 getColorAt20() {
        return (Color2) getOrDefault(20);
    }

    /**
     * The run shading (w:shd), key 370.
     */
    final BorderDescriptor getShading() {
        return (BorderDescriptor) getOrDefault(370);
    }

    @Override
    public final boolean isFixed() {
        return false;
    }
}
