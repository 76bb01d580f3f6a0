package app.layout2;

import app.core.Color2;
import app.core.StringUtils3;

/**
 * Run property bag keyed by integer ids. Reads through getOrDefault fall back to the shared
 * DEFAULTS when the instance has no value of its own.
 */
class RunSource extends CellProperties implements CountedSource, IndexedStore3 {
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
    /** The font size keys: 190 (w:sz) and 350 (w:szCs), both in half points. */
    static int[] SIZE_PROPS = {
        190, 350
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
        o.put(230, FontRef.ofFontName("Times New Roman"));
        o.put(270, FontRef.ofFontName("Times New Roman"));
        o.put(235, FontRef.ofFontName("Times New Roman"));
        o.put(240, FontRef.ofFontName("Times New Roman"));
        o.put(45, 0);
        o.put(190, 0x14);
        o.put(350, 0x14);
        o.put(60, BoolExpr.FALSE);
        o.put(250, BoolExpr.FALSE);
        o.put(70, BoolExpr.FALSE);
        o.put(260, BoolExpr.FALSE);
        o.put(160, Color2.TRANSPARENT);
        o.put(50, 0xa);
        o.put(360, new LineFormat());
        o.put(370, new BorderDescriptor());
        o.put(0x50, BoolExpr.FALSE);
        o.put(300, BoolExpr.FALSE);
        o.put(100, BoolExpr.FALSE);
        o.put(90, BoolExpr.FALSE);
        o.put(170, BoolExpr.FALSE);
        o.put(180, BoolExpr.FALSE);
        o.put(210, 0);
        o.put(110, BoolExpr.FALSE);
        o.put(120, BoolExpr.FALSE);
        o.put(130, BoolExpr.FALSE);
        o.put(132, BoolExpr.FALSE);
        o.put(10, BoolExpr.FALSE);
        o.put(140, 0);
        o.put(450, Color2.TRANSPARENT);
        o.put(290, 0x64);
        o.put(150, 0);
        o.put(200, 0);
        o.put(220, 0);
        o.put(20, Color2.TRANSPARENT);
        o.put(310, 0);
        o.put(440, BoolExpr.FALSE);
        o.put(265, BoolExpr.FALSE);
        o.put(268, BoolExpr.FALSE);
        o.put(330, BoolExpr.TRUE);
        o.put(380, 0x400);
        o.put(340, 0x400);
        o.put(390, 0x400);
        o.put(400, 0);
        o.put(460, 1);
        o.put(470, 0);
        o.put(500, "");
        o.put(510, "");
        o.put(520, "");
        o.put(521, "");
        o.put(522, "");
        o.put(523, "");
        o.put(700, Boolean.FALSE);
        o.put(710, Boolean.FALSE);
        o.put(720, 0);
        o.put(730, 2);
        o.put(750, Boolean.FALSE);
        o.put(760, Boolean.FALSE);
        o.put(770, 0);
        // These seven ids, with 0x32f being id 815, all hold the one shared Placeholder. A change
        // made through one id is visible through all of them.
        o.put(810, getLatentStyles());
        o.put(0x32f, getLatentStyles());
        o.put(820, getLatentStyles());
        o.put(825, getLatentStyles());
        o.put(830, getLatentStyles());
        o.put(835, getLatentStyles());
        o.put(840, getLatentStyles());
        o.put(850, 0);
        o.put(855, 0);
        o.put(860, 0);
        o.put(865, 0);
        o.put(870, Boolean.FALSE);
        o.put(780, new CellFormat());
        o.put(880, new IntPair4(0, 0));
        o.put(30, 0);
        o.put(40, 0);
        return o;
    }

    // Maps lookup flags to the level passed to lookup().
    private static int toLevel(int flags) {
        // Bit 0x10 takes precedence over bits 1 and 8. For example, 0x11 gives 2, 0x09 gives 1 and
        // 0x02 gives 0.
        if ((flags & 0x10) != 0) {
            return 2;
        }
        return ((flags & 1 | flags & 8) != 0) ? 1 : 0;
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
        int[] ref = o1.getBorderBottom() == BoolExpr.TRUE ? TextRun2.FLAGGED : TextRun2.PLAIN;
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
        return this.containsKey(230)
               && this.containsKey(270)
               && this.containsKey(235)
               && this.containsKey(240);
    }

    final boolean anyFontSet() {
        return this.containsKey(230)
               || this.containsKey(270)
               || this.containsKey(235)
               || this.containsKey(240);
    }

    final LineFormat getTableProperties() {
        return (LineFormat) getOrDefault(360);
    }

    final Theme getTheme() {
        return (Theme) getLocal(790);
    }

    final int getValueAt380() {
        return (Integer) getOrDefault(380);
    }

    final CellFormat getOutlineProperties() {
        return (CellFormat) getLocal(780);
    }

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
    /**
     * The character style of the run (key 50, the istd RtfRunWriter writes as \cs); 10, Default
     * Paragraph Font, when none is set.
     */
    final int getStyleIndex() {
        return (Integer) getOrDefault(50);
    }

    final void setStyleIndex(int styleIndex) {
        setValue2(50, styleIndex);
    }

    /**
     * The tracked insertion of the run (key 14, a CloneableNode of kind 0), whose author and date
     * the DOC reader fills from sprmCIbstRMark and sprmCDttmRMark; null when the run is no
     * insertion.
     */
    final CloneableNode getFirstMark() {
        return (CloneableNode) getLocal(14);
    }

    /**
     * The tracked deletion of the run (key 12, a CloneableNode of kind 1), filled from
     * sprmCIbstRMarkDel and sprmCDttmRMarkDel; null when the run is no deletion.
     */
    final CloneableNode getSecondMark() {
        return (CloneableNode) getLocal(12);
    }

    final RevisionAuthor getRevisionInfo() {
        return (RevisionAuthor) getLocal(10010);
    }

    /**
     * True when the run formatting holds a tracked change (key 10010): the properties before the
     * change are then laid out as a style of their own.
     */
    final boolean hasLinkedStyle() {
        return getRevisionInfo() != null;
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
        delete(key);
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

    public void removeValue(int i) {
        delete(i);
    }

    final String getHAnsiFontName() {
        FontRef font = (FontRef) getOrDefault(240);
        return font.getFontName();
    }

    final int getKeepLines() {
        return (Integer) getOrDefault(730);
    }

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

    final IndexedStyle getMoveFrom() {
        return (IndexedStyle) getLocal(13);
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

    /** The insertion mark (key 14) as RevisionWriter2 reads it; null when the run is not inserted. */
    final CloneableNode getInsertRevision() {
        return getInsertion();
    }

    /**
     * The formatting change of the run (w:rPrChange: key 10010, or getRevision) as a revision mark of kind 2
     * with its author and date; null when the formatting is not tracked.
     */
    final CloneableNode getFormatRevision() {
        RevisionAuthor change = getRevision() != null ? getRevision() : getRevisionInfo();
        return change == null ? null : new CloneableNode(2, change.getName(), change.getValue());
    }

    /**
     * The move-to mark (w:moveTo), key 15; the binary format writes it as an insertion.
     */
    final boolean hasMoveTo() {
        return containsKey(15);
    }

    final IndexedStyle getMoveTo() {
        return (IndexedStyle) getLocal(15);
    }

    /**
     * The complex script font (w:cs), key 270.
     */
    final FontRef getCsFont() {
        return (FontRef) getOrDefault(270);
    }

    @Override
    protected final RunSource getDefaults() {
        return DEFAULTS;
    }

    /** The node the shape owning these run properties refers to; nothing sets one yet. */
    private NodeReference nodeReference;

    final NodeReference getNodeReference() {
        return this.nodeReference;
    }

    /**
     * Takes over the given run properties (the ones a reference to a list label was given): each
     * value they hold is copied into these properties.
     */
    final void setStyleProperties(RunSource properties) {
        if (properties != null) {
            properties.copyTo(this, null);
        }
    }

    /**
     * Writes the given formatting into these properties as direct formatting: every run key the
     * formatting resolves (through its style chain) to something other than the default is
     * stored here, unless these properties already hold a value of their own for it.
     */
    final void applyFormatting(CharacterProperties formatting) {
        for (int key : DEFAULTS.getAllKeys()) {
            if (containsKey(key)) {
                continue;
            }
            Object value = formatting.getPropertyValue(key);
            if (value != null && !value.equals(getDefault(key))) {
                setValue2(key, value);
            }
        }
    }

    final void setIndentLeft(int i) {
        setValue2(190, i);
    }

    final int getFontSizeValue() {
        return ((FontRef) getOrDefault(235)).getThemeIndex();
    }

    public Object resolveAt(int key, int flags) {
        return resolve(key, flags);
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
    final void applyStyleDefaults(RunSource target) {
        boolean hasValue = containsKey(500);
        if (!hasValue && containsKey(160) || target.isDefault(500)) {
            target.delete(500);
        }
        if (!hasValue) {
            return;
        }
        // Reached only when this instance has 500. Target entries that this instance lacks are
        // blanked rather than removed.
        if (target.containsKey(510) && !containsKey(510)) {
            target.setValue2(510, "");
        }
        if (target.containsKey(520) && !containsKey(520)) {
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

    final void setItalicFlag(boolean italic) {
        // The third argument decides whether to store. Passing false leaves the default FALSE from
        // DEFAULTS in effect.
        setOrRemove(760, italic, italic);
    }

    final int getValueAt40() {
        return (Integer) getOrDefault(40);
    }

    final void setBoldFlag(boolean bold) {
        setOrRemove(750, bold, bold);
    }

    final int getValueAt30() {
        return (Integer) getOrDefault(30);
    }

    /**
     * Math run properties, in the keys the OMML reader stores them in (RunPropertiesReader): m:nor
     * (normal text) in the strike flag, m:scr (0 roman .. 5 monospace) in the keep-next value and
     * m:sty (0 plain, 1 bold, 2 italic, 3 bold italic) in the keep-lines value.
     */
    final void setMathNormal(boolean value) {
        setStrikeFlag(value);
    }

    /** The math script (m:scr), see {@link #setMathNormal(boolean)}. */
    final void setMathScript(int script) {
        setKeepNext(script);
    }

    /** The math style (m:sty), see {@link #setMathNormal(boolean)}. */
    final void setMathStyle(int style) {
        setKeepLines(style);
    }

    final void setStrikeFlag(boolean strike) {
        setOrRemove(710, strike, strike);
    }

    final void setTheme(Theme theme) {
        // 0x316 is 790, the id that getTheme reads.
        setValue2(0x316, theme);
    }

    final void setCapsFlag(boolean caps) {
        setOrRemove(700, caps, caps);
    }

    final void setFlagsAt130(BoolExpr flags) {
        setValue2(130, flags);
    }

    final void setUnderlineFlag(boolean underline) {
        // true resets id 50 with listLevelIds, false with numberingIds.
        resetKeys(50, underline ? listLevelIds : numberingIds);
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

    /** The font size (w:sz), key 190. */
    final void setSize(int size) {
        setValue2(190, size);
    }

    /** The raised or lowered position of the text (w:position), key 200. */
    final void setPosition(int position) {
        setValue2(200, position);
    }

    /** The extra character spacing (w:spacing), key 150. */
    final void setSpacing(int spacing) {
        setValue2(150, spacing);
    }

    /** The horizontal character scale in percent (w:w), key 290; 100 is unscaled. */
    final int getCharacterScale() {
        return (Integer) getOrDefault(290);
    }

    /** The vertical alignment (w:vertAlign), key 210: 0 baseline, 1 superscript, 2 subscript. */
    final int getVerticalAlignment() {
        return (Integer) getOrDefault(210);
    }

    /** True when the run has an underline (w:u), key 140. */
    final boolean isUnderlined() {
        return (Integer) getOrDefault(140) != 0;
    }

    /** The font hint (w:rFonts w:hint), key 460. */
    final int getFontHint() {
        return (Integer) getOrDefault(460);
    }

    final void setFontHint(int hint) {
        setValue2(460, hint);
    }

    /** The font hint a run has when none is set (the default of key 460). */
    static int defaultHint() {
        return (Integer) DEFAULTS.getOrDefault(460);
    }

    /**
     * The font of a symbol character (a SYMBOL field's \f font): the run's ASCII and high-ANSI
     * fonts, which the private-use characters of symbol fonts are drawn with.
     */
    final void setSymbolFont(String fontName) {
        setAsciiFontName(fontName);
        setHAnsiFontName(fontName);
    }

    /**
     * The font a symbol character (w:sym w:font) is written with: the run's ASCII font, which
     * setSymbolFont sets; same as {@link #getFontAscii()}.
     */
    final FontRef getSymbolFontName() {
        return getFontAscii();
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

    public Object getProperty(int i) {
        return getLocal(i);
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
        if (getRevisionInfo() != null) {
            if ((i & 8) != 0) {
                o = (RunSource) copyResolved();
                o.setUnderlineFlag(false);
                return o;
            }
            if ((i & 0x10) != 0) {
                return (RunSource) getRevisionInfo().getRevisionProperties();
            }
        }
        o = this;
        return o;
    }

    public void setProperty(int i, Object obj) {
        setValue2(i, obj);
    }

    final Object resolve(int key, int flags) {
        // Same lookup as resolveLocal, except the last argument is false.
        return lookup(key, toLevel(flags), false);
    }

    final void setKeepLines(int i) {
        // The value 2 matches the default in DEFAULTS and is not stored locally.
        setOrRemove(730, i, i != 2);
    }

    final Object resolveLocal(int key, int flags) {
        return lookup(key, toLevel(flags), true);
    }

    /**
     * The value of key at the given level: level 2 reads the properties before the tracked change
     * (key 10010) when they hold the key; otherwise the own value, or with local false the value
     * as inherited from the defaults.
     */
    private Object lookup(int key, int level, boolean local) {
        if (level == 2) {
            RevisionAuthor revision = getRevisionInfo();
            CellProperties old = revision != null ? revision.getRevisionProperties() : null;
            if (old != null && old.containsKey(key)) {
                return old.getLocal(key);
            }
        }
        return local ? getLocal(key) : getOrDefault(key);
    }

    /**
     * Removes the value of key and of each of the ids.
     */
    private void resetKeys(int key, int[] ids) {
        delete(key);
        for (int id : ids) {
            delete(id);
        }
    }

    final void setOutlineProperties(CellFormat format) {
        setValue2(780, format);
    }

    final void setColorAt160(Color2 color) {
        setValue2(160, color);
    }

    final void setKeepNext(int i) {
        // The value 0 matches the default and is not stored locally.
        setOrRemove(720, i, i != 0);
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
        setOrRemove(740, level, level != null);
    }

    final void setSpacingLine(int i) {
        setValue2(350, i);
    }

    final void setShadow(BoolExpr flags) {
        setValue2(250, flags);
    }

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

    /**
     * True when this set and other hold the same own values (or both none) under each of the keys.
     */
    final boolean matches(RunSource other, int[] keys) {
        for (int key : keys) {
            if (!java.util.Objects.equals(getLocal(key), other.getLocal(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the own values of defaults under the given ids wherever this set has none of its own.
     */
    final void applyDefaults(RunSource defaults, int[] ids) {
        for (int id : ids) {
            Object value = defaults.getLocal(id);
            if (value != null) {
                putIfMissing(id, value);
            }
        }
    }

    /** True when the set holds any value of its own. */
    @Override
    public final boolean isActive() {
        return getCount() != 0;
    }

    public final boolean isFixed() {
        return false;
    }

    /** The font size of the run in half points (key 190, w:sz). */
    final int getFontSize() {
        return (Integer) getOrDefault(190);
    }

    /** The font of the run's ASCII text (same as {@link #getFontAscii()}). */
    final FontRef getFontRef() {
        return getFontAscii();
    }

    /** The number of properties set directly on the run (same as {@link #getCount()}). */
    final int getLength() {
        return getCount();
    }

    /** A copy that shares no value with these properties. */
    final RunSource copy() {
        return (RunSource) deepClone();
    }

    /** Whether the run is right to left (key 265, w:rtl). */
    final BoolExpr getBidiFlags() {
        return getBorderBottom();
    }

    /** Whether the run is complex script text (key 268, w:cs): it is shaped and broken as such. */
    final BoolExpr getHyphenFlags() {
        return getScriptFlag();
    }

    /** The language id of the run's Latin text (key 380, w:lang w:val). */
    final int getLeftIndent() {
        return getValueAt380();
    }

    /** The language id of the run's right-to-left text (key 340, w:lang w:bidi). */
    final int getRightIndent() {
        return getSpacingBefore();
    }

    /** The language id of the run's East Asian text (key 390, w:lang w:eastAsia). */
    final int getFirstIndent() {
        return getValueAt390();
    }

    /** The smallest font size, in half points, that is kerned (key 220, w:kern); 0 is none. */
    final int getIndentFirstLine() {
        return getValueAt220();
    }

    /** A border around the run (w:bdr, key 360) that is drawn. */
    @Override
    boolean hasBorder() {
        return hasVisibleBorderAt(360);
    }

    /** A shading of the run (w:shd, key 370) that is not empty. */
    @Override
    boolean hasShading() {
        return hasShadingAt(370);
    }
}
