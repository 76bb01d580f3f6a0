/*
 * Wraps a keyed store of character formatting values, together with an optional owning node that
 * supplies styles, a font table and the main document's revision. Getters go through
 * getPropertyValue, which merges the stored value via MergeUtil using that revision, or 0 when
 * there is no owner. Setters write raw entries with putEntry, and booleans are wrapped by
 * BoolExpr. Slot 830 holds a LayoutBox3 fill that is created on demand and given this object as
 * its listener whenever findFill returns it. Slots 360 and 370 hold border objects that are
 * created on first access and then kept. Font names are stored as FontRef values and resolved
 * against the font table when read.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.ColorDefaults;
import app.core.CoordinateCodec;
import app.core.Preconditions;
import app.core.SortedArrayMap;
import app.core.StringUtils3;
import java.util.Objects;

public class CharacterProperties implements ItemSource, TextFlowSettings, ObjectSlotStore {

    /**
     * Every getter and setter reads or writes this store by integer key. Some getters read a key
     * that a differently named setter writes, so the key number, not the method name, decides
     * which values are shared.
     */
    private IndexedStore3 props;
    /**
     * May be null. Then getStyles and getFontTable return null, and getPropertyValue merges with
     * revision 0.
     */
    private DocumentNode2 story;

    CharacterProperties(IndexedStore3 props, DocumentNode2 story) {
        this.props = props;
        this.story = story;
    }

    /**
     * Stores the boolean as a BoolExpr, the form that hasFlag reads back through
     * MergeUtil.getFlag.
     */
    private void setFlag(int id, boolean value) {
        props.putEntry(id, BoolExpr.valueOf(value));
    }

    private StyleCollection getStyles() {
        return story != null ? this.story.getAttachments() : null;
    }

    private boolean hasFlag(int id) {
        return MergeUtil.getFlag(this.props, id);
    }

    private Theme getFontTable() {
        return this.story != null ? this.story.getLayoutEngine() : null;
    }

    /**
     * With create false and no box in slot 830, this returns null and writes nothing. A box that
     * is found has its listener set to this again on every lookup.
     */
    private LayoutBox3 findFill(boolean create) {
        LayoutBox3 box = (LayoutBox3) this.props.getSlot(830);
        if (box != null) {
            box.setListener(this);
        } else if (create) {
            box = createFill();
        }
        return box;
    }

    /**
     * Overwrites whatever slot 830 held with a new WrapperNode, so the caller gets a fresh fill
     * even when one existed.
     */
    private LayoutBox3 createFill() {
        LayoutBox3 box = new WrapperNode();
        this.props.putEntry(830, box);
        box.setListener(this);
        return box;
    }

    /**
     * Null unless the store object itself is a TextRun2; only then can getUnitType look at text.
     */
    private TextRun2 findTextInfo() {
        return Casts.tryCast(this.props, TextRun2.class);
    }

    /**
     * Classifies the run by the hint class of its first character. Class 1 gives 1, and class 0
     * gives 1 only when slot 400 holds 1. Everything else gives 3, including no text or a store
     * that is not a TextRun2. Slot 400 is read raw here, without the revision merge. Example: a
     * first character of class 0 with slot 400 = 1 gives 1; with slot 400 empty it gives 3.
     */
    private int getUnitType() {
        TextRun2 item = findTextInfo();
        if (item != null && StringUtils3.isNotEmpty(item.getText())) {
            int ch = Writer2.hintClassOf(item.getText().charAt(0));
            if (ch == 1) {
                return 1;
            }
            if (ch == 0) {
                Object lang = this.props.getSlot(400);
                if (lang != null && ((Integer) lang).intValue() == 1) {
                    return 1;
                }
            }
        }
        return 3;
    }

    /**
     * Unboxes the merged key-150 value; a null value would throw NullPointerException, as in the
     * other int getters.
     */
    private int getKerningRaw() {
        return ((Integer) getPropertyValue(150)).intValue();
    }

    private int getLanguageRaw() {
        return ((Integer) getPropertyValue(400)).intValue();
    }

    /**
     * Resolves the FontRef in key 270 against the font table, which is null when there is no
     * owning node.
     */
    public String getAsciiFont() {
        return FontRef.resolveFont((FontRef) getPropertyValue(270), getFontTable());
    }

    /**
     * Key 350 holds the value converted to half-points; getScaledWidth divides it by 2 again.
     */
    public void setWidthScale(double percent) {
        this.props.putEntry(350, CoordinateCodec.toHalfPoints(percent));
    }

    public String getHighAnsiFont() {
        return FontRef.resolveFont((FontRef) getPropertyValue(235), getFontTable());
    }

    public void setComplexBold(boolean value) {
        setFlag(110, value);
    }

    public String getComplexFont() {
        return FontRef.resolveFont((FontRef) getPropertyValue(240), getFontTable());
    }

    /**
     * Writes key 150 in twips, the same key that getKerningPoints reads back divided by 20.
     */
    public void setComplexFontSize(double value) {
        setKerningRaw(CoordinateCodec.toTwips(value));
    }

    public boolean isAllCaps() {
        return hasFlag(90);
    }

    public void setHidden(boolean value) {
        setFlag(80, value);
    }

    /**
     * With no box in slot 830 this returns ColorDefaults.TRANSPARENT and creates nothing.
     */
    @Override
    @Deprecated
    public int getCharCount() {
        LayoutBox3 box = findFill(false);
        if (box == null) {
            return ColorDefaults.TRANSPARENT;
        }
        return box.getFallbackHandle().toOpaque().toIndex();
    }

    /**
     * The checks run in order. Null throws NullPointerException. A style from another host throws,
     * but this is checked only when an owning node supplies styles. A style whose type is not 2
     * throws. The accepted style's id goes into key 50, which getSizeHalfPt and getCharacterStyle
     * read back as a style id.
     */
    public void applyCharacterStyle(ElementNode style) {
        Objects.requireNonNull(style, "value");
        if (getStyles() != null && style.getContainer() != getStyles().getHost()) {
            throw new IllegalArgumentException("This style belongs to a different document.");
        } else if (style.getStyleType() != 2) {
            throw new IllegalArgumentException("This style is not a character style.");
        } else {
            setVerticalAlign(style.getStyleId());
        }
    }

    /**
     * Halves the merged key-200 value: 24 gives 12.0.
     */
    public double getFontSize() {
        return ((double) ((Integer) getPropertyValue(200)).intValue()) / 2.0d;
    }

    /**
     * Needs an owning node; without one getStyles returns null and this throws
     * NullPointerException.
     */
    public void applyStyleById(int styleId) {
        applyCharacterStyle(getStyles().requireStyleById(styleId));
    }

    public int getCharacterSpacing() {
        return ((Integer) getPropertyValue(290)).intValue();
    }

    @Override
    @Deprecated
    public void setVisible(boolean value) {
        // Creates the fill in slot 830 when it is missing, before enabling or disabling it.
        findFill(true).setEnabled(value);
    }

    public BorderDescriptor getLayoutInfo() {
        // Created on the first call, bound to key 370 and stored, so later calls return the same
        // object.
        BorderDescriptor box = (BorderDescriptor) this.props.getSlot(370);
        if (box == null) {
            box = new BorderDescriptor(this, 370);
            this.props.putEntry(370, box);
        }
        return box;
    }

    public void setAutoFormat(boolean value) {
        // true always writes mode 2. false writes 0 only when the mode is not currently 1, so a
        // mode of 1 survives. Example: mode 2 with false becomes 0; mode 1 with false stays 1.
        if (value || !isAutoFormatOn()) {
            setAutoMode(value ? 2 : 0);
        }
    }

    public boolean isSmallCaps() {
        return hasFlag(100);
    }

    public void setAutoSpacing(boolean value) {
        // true always writes mode 1. false writes 0 unless the mode is currently 2, which is left
        // in place.
        if (value || !isAutoSpacingOn()) {
            setAutoMode(value ? 1 : 0);
        }
    }

    public double getFontSizeHalfPt() {
        // Halves the merged key-190 value: 21 gives 10.5.
        return ((double) ((Integer) getPropertyValue(190)).intValue()) / 2.0d;
    }

    public void setLanguageId(int value) {
        this.props.putEntry(310, value);
    }

    public double getScaledWidth() {
        return ((double) ((Integer) getPropertyValue(350)).intValue()) / 2.0d;
    }

    /**
     * The width of one em of the run's font, in whole points (its size, rounded): the width an
     * automatic first-line indent takes.
     */
    final int getWidth() {
        // Example: key 190 = 21 gives 10.5, which Math.round turns into 11.
        return (int) Math.round(getFontSizeHalfPt());
    }

    public void setNoProof(int value) {
        this.props.putEntry(140, value);
    }

    @Override
    @Deprecated
    public ColumnSource getBorder() {
        return getFontTable();
    }

    final void setAutoMode(int value) {
        this.props.putEntry(210, value);
    }

    public boolean isItalic() {
        return hasFlag(110);
    }

    public double getKerningPoints() {
        return ((double) getKerningRaw()) / 20.0d;
    }

    final void setFillColor(Color2 value) {
        this.props.putEntry(20, value);
    }

    public boolean isHiddenFlag() {
        return hasFlag(80);
    }

    final void setHighlightColor(Color2 value) {
        this.props.putEntry(450, value);
    }

    public ElementNode getCharacterStyle() {
        // Looks up the style whose id is in key 50, passing 10 to getStyleOrDefault; needs an
        // owning node.
        return getStyles().getStyleOrDefault(getSizeHalfPt(), 10);
    }

    @Override
    @Deprecated
    public byte[] getData() {
        return null;
    }

    public int getStyleIndex() {
        return getCharacterStyle().getStyleId();
    }

    final int computeAutoFlags() {
        // Bit 0 comes from key 60 (isBoldCs) and bit 1 from key 70 (isUnderline); both set give 3.
        int flags = 0;
        if (isBoldCs()) {
            flags = 0 | 1;
        }
        if (isUnderline()) {
            return flags | 2;
        }
        return flags;
    }

    public boolean isAutoSpacingOn() {
        return getModeRaw() == 2;
    }

    final int resolveAutoFlags(int currentUnit) {
        boolean a;
        boolean b;
        // Uses the complex pair (keys 250 and 260) when currentUnit is 1, or when it is 0 and the
        // merged key 400 is 1. Any other unit uses the pair in keys 60 and 70.
        if (currentUnit == 1 || !(currentUnit != 0 || getLanguageRaw() != 1)) {
            a = isComplexItalic();
            b = isComplexBoldFlag();
        } else {
            a = isBoldCs();
            b = isUnderline();
        }
        // Packs a into bit 0 and b into bit 1: a true and b false gives 1, both true give 3, both
        // false give 0.
        return a ? b ? 3 : 1 : b ? 2 : 0;
    }

    public boolean isAutoFormatOn() {
        return getModeRaw() == 1;
    }

    final int getModeValue(int mode) {
        // Mode 1 reads key 390, mode 2 reads key 340, and any other mode reads key 380.
        if (mode == 1) {
            return getEmphasis();
        }
        if (mode != 2) {
            return getCharScale();
        }
        return getFitText();
    }

    final void setVerticalAlign(int value) {
        this.props.putEntry(50, value);
    }

    public int getWidthRaw() {
        return ((Integer) getPropertyValue(140)).intValue();
    }

    final void setKerningRaw(int value) {
        this.props.putEntry(150, value);
    }

    final int getModeRaw() {
        return ((Integer) getPropertyValue(210)).intValue();
    }

    final Object getPropertyValue(int index) {
        Document doc;
        if (this.story != null) {
            doc = this.story.getMainDocument();
        } else {
            doc = null;
        }
        // The revision comes from the owning node's main document; with no owner or no document
        // the merge uses 0.
        return MergeUtil.getValue(this.props, index, doc != null ? doc.getRevision2() : 0);
    }

    public void setBoldFlag(boolean value) {
        setFlag(120, value);
    }

    public void setItalicFlag(boolean value) {
        setFlag(265, value);
    }

    @Override
    @Deprecated
    public void setListener(NumericAttributes value) {
        LayoutBox3 box = Casts.tryCast(value, LayoutBox3.class);
        // Only a LayoutBox3 of type 5, 1 or 3 is accepted. Null or any other value throws
        // IllegalStateException before slot 830 changes.
        if (box == null || !(box.getType() == 5 || box.getType() == 1 || box.getType() == 3)) {
            throw new IllegalStateException("Invalid fill type for this object.");
        }
        box.setListener(this);
        this.props.putEntry(830, box);
    }

    @Override
    @Deprecated
    public Object get(int id) {
        return this.props.getEntry2(id);
    }

    public void setStrike(boolean value) {
        setFlag(60, value);
    }

    final IndexedStore3 getPropsStore() {
        return this.props;
    }

    public void reset() {
        // Empties the store through clearEntries; afterwards getLayoutInfo and getBorders create
        // new objects when their slots are empty.
        this.props.clearEntries();
    }

    /**
     * True when the run is marked as a tracked insertion (key 14, the revision sprmCFRMarkIns
     * sets).
     */
    public boolean isEnabled() {
        return this.props.getSlot(14) != null;
    }

    /**
     * Marks the run as a tracked insertion (key 14, as the DOC reader does for sprmCFRMarkIns), or
     * drops that mark.
     */
    public void setFlag(boolean value) {
        if (value) {
            // A new CloneableNode is stored each time; isEnabled only checks that key 14 holds
            // something.
            this.props.putEntry(14, new CloneableNode(0));
        } else {
            this.props.removeEntry(14);
        }
    }

    @Override
    @Deprecated
    public void setIndent(int type) {
        setAlignment(type);
    }

    @Override
    @Deprecated
    public Object getItem4(int id) {
        return this.props.getEntry2(id);
    }

    public void setUnderline(boolean value) {
        setFlag(250, value);
    }

    final float getFontSizeFloat() {
        double value = getFontSizeHalfPt();
        if (isAutoSpacingOn() || isAutoFormatOn()) {
            // With mode 1 or 2 the size is scaled to 0.62 of itself. Example: key 190 = 24 gives
            // 12.0, then about 7.44.
            value *= 0.6200000047683716d;
        }
        return (float) value;
    }

    @Override
    @Deprecated
    public void put(int id, Object value) {
        this.props.putEntry(id, value);
    }

    public void setColorIndex(int value) {
        // Converts the int through Color2.fromArgb and stores it in key 160, which also drops keys
        // 500, 510 and 520.
        setUnderlineColor(Color2.fromArgb(value));
    }

    /**
     * Reads slot 50 directly, falling back to the RunSource default, so no revision merge
     * applies. The result is used as a style id by getCharacterStyle.
     */
    final int getSizeHalfPt() {
        Object value = this.props.getSlot(50);
        if (value == null) {
            value = RunSource.getValue(50);
        }
        return ((Integer) value).intValue();
    }

    @Override
    @Deprecated
    public Object remove(int id) {
        return this.props.getSlot(id);
    }

    public void setOutline(boolean value) {
        setFlag(300, value);
    }

    final Color2 getFillColor() {
        return (Color2) getPropertyValue(20);
    }

    @Override
    @Deprecated
    public SortedArrayMap<Integer, Integer> getCounts() {
        return null;
    }

    public void setShadow(boolean value) {
        setFlag(170, value);
    }

    public boolean isOutline() {
        return hasFlag(120);
    }

    public void setEmboss(boolean value) {
        setFlag(180, value);
    }

    final Color2 getHighlightColor() {
        return (Color2) getPropertyValue(450);
    }

    /** Whether the text is highlighted: a highlight colour (key 450) other than transparent is set. */
    final boolean isHighlighted() {
        Color2 color = getHighlightColor();
        return color != null && !color.isTransparent();
    }

    public boolean isShadow() {
        return hasFlag(265);
    }

    public void setImprint(boolean value) {
        setFlag(130, value);
    }

    @Override
    @Deprecated
    public void setAlignment(int type) {
        LayoutBox3 box = findFill(true);
        // An existing fill of type 3 is replaced by a new WrapperNode before the handle is set, so
        // that box itself is left unchanged.
        if (box.getType() == 3) {
            box = createFill();
        }
        box.setHandle(Color2.fromArgb(type));
    }

    @Override
    @Deprecated
    public int getLevel() {
        return getCharCount();
    }

    final Color2 getUnderlineColor() {
        return (Color2) getPropertyValue(160);
    }

    public boolean isBoldCs() {
        return hasFlag(60);
    }

    public void setDoubleStrike(boolean value) {
        setFlag(70, value);
    }

    final void setUnderlineColor(Color2 value) {
        // Each write of key 160 drops any entries in keys 500, 510 and 520, so those entries never
        // remain beside a newly set value.
        this.props.putEntry(160, value);
        if (this.props.getSlot(500) != null) {
            this.props.removeEntry(500);
        }
        if (this.props.getSlot(510) != null) {
            this.props.removeEntry(510);
        }
        if (this.props.getSlot(520) != null) {
            this.props.removeEntry(520);
        }
    }

    public boolean isComplexItalic() {
        return hasFlag(250);
    }

    public void setComplexItalic(boolean value) {
        setFlag(250, value);
    }

    public void setSmallCapsFlag(boolean value) {
        setFlag(260, value);
    }

    public LineFormat getBorders() {
        // Created on the first call and stored in key 360, so later calls return the same object.
        LineFormat border = (LineFormat) this.props.getSlot(360);
        if (border == null) {
            border = new LineFormat(this, 360);
            // Detached from slot 360 (taking its current value) before it is stored there;
            // stored as a link it would read itself as its own parent (getStyle recursed).
            border.setStyle(border.getStyle());
            this.props.putEntry(360, border);
        }
        return border;
    }

    public void setSpacingPoints(double value) {
        this.props.putEntry(220, CoordinateCodec.toHalfPoints(value));
    }

    public int getUnderlineStyle() {
        // Needs a non-null merged colour in key 160; null throws NullPointerException.
        return getUnderlineColor().toIndex();
    }

    public void setPosition(int value) {
        this.props.putEntry(380, value);
    }

    public boolean isStrikeFlag() {
        return hasFlag(268);
    }

    public void setSpacing(int value) {
        this.props.putEntry(340, value);
    }

    public boolean isDoubleStrike() {
        return hasFlag(300);
    }

    public void setKern(int value) {
        this.props.putEntry(390, value);
    }

    public boolean isEmboss() {
        return hasFlag(170);
    }

    public void setFontName(String value) {
        // Checked once before any write, so an empty name changes none of the four font keys (230,
        // 270, 235 and 240).
        Preconditions.requireNonEmpty(value, "value");
        setEastAsiaFontName(value);
        setAsciiFontName(value);
        setHighAnsiFontName(value);
        setComplexFontName(value);
    }

    public boolean isImprint() {
        return hasFlag(180);
    }

    public void setEastAsiaFontName(String value) {
        Preconditions.requireNonEmpty(value, "value");
        this.props.putEntry(230, FontRef.ofFontName(value));
    }

    /**
     * The style bits (as resolveAutoFlags packs them) of the font of a range numbered as in
     * getFontByIndex: the complex-script pair for range 0, the plain pair for the others.
     */
    final int getFontStyle(int range) {
        // Range 0 passes unit 1 and gets the complex pair. Any other range passes 2, which
        // resolveAutoFlags treats as a plain unit.
        return resolveAutoFlags(range == 0 ? 1 : 2);
    }

    final String getFontByIndex(int index) {
        // 1 gives key 235, 2 gives key 270, 3 gives key 230, and any other index, 0 included,
        // gives key 240.
        if (index == 1) {
            return getHighAnsiFont();
        }
        if (index == 2) {
            return getAsciiFont();
        }
        if (index != 3) {
            return getComplexFont();
        }
        return getEastAsiaFont();
    }

    public void setAsciiFontName(String value) {
        Preconditions.requireNonEmpty(value, "value");
        this.props.putEntry(270, FontRef.ofFontName(value));
    }

    public boolean isOutlineFlag() {
        return hasFlag(130);
    }

    public void setHighAnsiFontName(String value) {
        Preconditions.requireNonEmpty(value, "value");
        this.props.putEntry(235, FontRef.ofFontName(value));
    }

    public boolean isUnderline() {
        return hasFlag(70);
    }

    public void setComplexFontName(String value) {
        Preconditions.requireNonEmpty(value, "value");
        this.props.putEntry(240, FontRef.ofFontName(value));
    }

    public boolean isComplexBoldFlag() {
        return hasFlag(260);
    }

    public void setNoProofFlag(boolean value) {
        setFlag(440, value);
    }

    public int getCharScale() {
        return ((Integer) getPropertyValue(380)).intValue();
    }

    public void setBidi(boolean value) {
        setFlag(90, value);
    }

    public int getFitText() {
        return ((Integer) getPropertyValue(340)).intValue();
    }

    public void setScale(double value) {
        this.props.putEntry(200, CoordinateCodec.toHalfPoints(value));
    }

    public int getEmphasis() {
        return ((Integer) getPropertyValue(390)).intValue();
    }

    public void setCharacterWidth(int value) {
        this.props.putEntry(290, value);
    }

    public String getFontForText() {
        // Only unit 1 picks the high-ANSI font; unit 3, the other value getUnitType returns, picks
        // the east-Asian one.
        return getUnitType() != 1 ? getEastAsiaFont() : getHighAnsiFont();
    }

    public void setRtl(boolean value) {
        setFlag(100, value);
    }

    public String getEastAsiaFont() {
        return FontRef.resolveFont((FontRef) getPropertyValue(230), getFontTable());
    }

    public void setFontSizeFloat(double value) {
        this.props.putEntry(190, CoordinateCodec.toHalfPoints(value));
    }
}
