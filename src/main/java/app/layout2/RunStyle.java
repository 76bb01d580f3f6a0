package app.layout2;

import java.util.Objects;

import app.core.CoordinateCodec;
import app.core.Color2;
import app.core.FontLayout;
import app.core.FontMapper;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.MathUtil;
import app.core.ObjectUtils;
import app.core.SequenceConstants;
import app.core.StringUtils2;

/**
 * Formatting of one text run. Every setter calls checkNotFrozen first, and equals and computeHash
 * cover the same fields. That lets resolveOwner share one instance among equal styles through the
 * owner's runStyleCache.
 */
final class RunStyle
        extends HashableModel {

    private static final int f512 = 0x00000200;
    private static final int f4096 = 0x00001000;

    private static final String fallbackName = null;
    private static String defaultName = RunSource.getDefaultFontName();
    /**
     * Defaults are read once, when the class loads. Width, height and indent go through
     * CoordinateCodec.toUnits, so they are in the same units as the fields they seed.
     */
    // The defaults of keys 190 and 350 are font sizes in half points, as LayoutConverter reads them.
    private static int defaultWidth = CoordinateCodec.toUnits(((Integer) RunSource.getValue(190)).intValue() / 2.0);
    private static int defaultHeight = CoordinateCodec.toUnits(((Integer) RunSource.getValue(350)).intValue() / 2.0);
    private static int defaultSize = (Integer) RunSource.getValue(220);
    private static int defaultBaseFlags;
    private static int defaultActiveFlags;

    private static Color2 defaultColor = (Color2) RunSource.getValue(160);
    private static int defaultKind;
    private static int defaultMode;
    private static int defaultPhase;
    private static int defaultOrder;
    private static boolean defaultFlag = RunSource.getValue(268) == BoolExpr.TRUE;
    private static boolean defaultBreakFlag = RunSource.getValue(330) == BoolExpr.TRUE;
    /**
     * The default indent is the negated converted value, so a positive stored default gives a
     * negative indent.
     */
    private static int defaultIndent = -CoordinateCodec.toUnits(((Integer) RunSource.getValue(200)).intValue());
    private static int defaultMargin = (Integer) RunSource.getValue(140);
    private static Color2 defaultBorder = (Color2) RunSource.getValue(450);
    private static Color2 defaultShading = (Color2) RunSource.getValue(20);
    private static int defaultLeading = (Integer) RunSource.getValue(290);
    /**
     * This is stored as 50 times the source value. createChunk divides by 50 again, so a source
     * value of 3 becomes 150 here and 3 in the chunk.
     */
    private static int defaultLineWidth = ((Integer) RunSource.getValue(150)).intValue() * 50;
    private static int defaultSpacingAfter = (Integer) RunSource.getValue(45);

    private int flags;
    /** See isWrapping; no formatting sets it. */
    private boolean wrapping;

    private String text;
    private String caption = "";
    private String resourceName;
    private int addToHash;
    private int height;
    private int size;
    private int baseFlags;
    private int activeFlags;
    private Color2 fillColor;
    private Color2 strokeColor;
    private int kind;
    private int mode;
    private int phase;
    private int order;
    private int indent;
    private int spacingBefore;
    private Color2 borderColor;
    private Color2 getPageEnd;
    private int getPageStart;
    private int getText;
    private Spacing formatSettings;
    private DimensionHelper encoding;

    private int isVisible;
    private int isDrawn;

    private int isHidden;

    private int setPrimary;

    private int blinkFlags;

    private ParagraphProperties2 fontOverride;
    private FontResolver layoutFactory;
    private FontLayout cachedLayout;
    private FontLayout cachedRender;
    /** Built on first use by getSettings; not part of equals or the hash. */
    private RunLayoutOptions settings;

    private IntPair2 colorSpace;

    private CharacterProperties[] chunkCache;
    private static int defaultHidden;
    private static int defaultPrimary;
    private static DimensionHelper defaultEncoding = DimensionHelper.DEFAULT;
    private static Spacing defaultLayoutParams = new Spacing(null, true);
    private static IntPair2 defaultLanguage = IntPair2.EMPTY;
    private int getIndent;
    private static int defaultBlinkFlags;

    RunStyle(DocumentContext owner, FontResolver factory) {
        super(owner);
        this.text = defaultName;
        this.resourceName = fallbackName;
        this.addToHash = defaultWidth;
        this.height = defaultHeight;
        this.size = defaultSize;
        this.baseFlags = defaultBaseFlags;
        this.activeFlags = defaultActiveFlags;
        this.fillColor = defaultColor;
        this.strokeColor = Color2.DEFAULT;
        this.kind = defaultKind;
        this.mode = defaultMode;
        this.phase = defaultPhase;
        this.order = defaultOrder;
        this.indent = defaultIndent;
        this.spacingBefore = defaultMargin;
        this.borderColor = defaultBorder;
        this.getPageEnd = defaultShading;
        this.getPageStart = defaultLeading;
        this.getText = defaultLineWidth;
        this.getIndent = defaultSpacingAfter;
        this.formatSettings = defaultLayoutParams;
        this.encoding = defaultEncoding;
        this.isHidden = defaultHidden;
        this.setPrimary = defaultPrimary;
        this.blinkFlags = defaultBlinkFlags;
        // There is one slot per chunk mask. getCachedChunk indexes by mask, so only masks 0, 1 and
        // 2 are valid; any other byte throws ArrayIndexOutOfBoundsException.
        this.chunkCache = new CharacterProperties[3];
        this.colorSpace = defaultLanguage;
        // Initial flags come from the defaults: 0x80 when defaultFlag is on, and f4096 when
        // defaultBreakFlag is on.
        this.flags = computeInitialFlags();
        this.layoutFactory = factory;
    }

    private boolean hasFlag512() {
        return (flags & f512) != 0;
    }

    private static int computeInitialFlags() {
        int bits = 0;
        if (defaultFlag) {
            bits |= 0x80;
        }
        if (defaultBreakFlag) {
            bits |= f4096;
        }
        return bits;
    }

    /**
     * Bit 2 of the base flags is dropped when either 0x40 and 0x100 are both set, or 0x20000 is
     * set. The XOR only runs when bit 2 is present, so it always clears it. For example, base
     * flags 3 give 1.
     */
    private int getEffectiveFlags() {

        if (((isFlag64Set() && isBold()) || isItalic()) && (getBaseFlags() & 2) != 0) {
            return getBaseFlags() ^ 2;
        } else {
            return getBaseFlags();
        }
    }

    private boolean isExpanded() {
        return (flags & 0x8000) != 0;
    }

    private boolean isBold() {
        return (flags & 0x100) != 0;
    }

    final boolean isItalic() {
        return (flags & 0x20000) != 0;
    }

    /**
     * Metrics are replaced only when 0x800 is set and the render cache supports the layout's font
     * family. The size parameter hides the static defaultSize field.
     */
    private void scaleLayout(FontLayout layout, float defaultSize) {
        if (isEditLocked() && getRenderCache().supportsFont(layout.getFont().getFamily())) {
            layout.setMetrics(getRenderCache().createFont(layout.getFont().getFamily(), defaultSize, layout.getFont().getStyle(), isExpanded()));
        }
    }

    /**
     * Sets or clears the bits in mask without a frozen check. Public setters do that check before
     * calling this.
     */
    private void setFlag(boolean on, int mask) {
        flags = on ? flags | mask : flags & (~mask);
    }

    /**
     * Throws on null. An owned, unfrozen style is swapped for an equal one already in the owner's
     * cache. If there is none, the style is registered as its own key and value. Frozen or
     * ownerless styles are returned unchanged.
     */
    static RunStyle resolveOwner(RunStyle pr) {
        if (pr == null) {
            throw new IllegalArgumentException("src");
        }
        if (pr.getOwner() != null && !pr.isFrozen()) {
            RunStyle result;
            result = MapUtils.mapGetOrNull(pr.getOwner().runStyleCache, pr);
            if (result == null) {
                MapUtil.add(pr.getOwner().runStyleCache, pr, pr);
            } else {
                pr = result;
            }

        }
        return pr;
    }

    private boolean useSubstitution() {
        return (flags & 0x10000) != 0;
    }

    /**
     * The copy is new and unfrozen, so it is built through the setters. Names are therefore
     * remapped, fill and border colors made opaque, and the stroke color rebuilt with 255. Spacing
     * and DimensionHelper are copied, not shared. The raw flags are assigned last, bypassing setFlag.
     */
    static RunStyle copyOf(RunStyle pr) {
        Objects.requireNonNull(pr, "pr");
        RunStyle runStyle = new RunStyle(pr.getOwner(), pr.layoutFactory);
        runStyle.setText(pr.text);
        runStyle.setCaption(pr.caption);
        runStyle.setResourceName(pr.resourceName);
        runStyle.setAddToHash(pr.addToHash);
        runStyle.setHeight(pr.height);
        runStyle.setLineHeight(pr.baseFlags);
        runStyle.setActiveFlags(pr.activeFlags);
        runStyle.setSize(pr.size);
        runStyle.setFillColor(pr.fillColor);
        runStyle.setStrokeColor(pr.strokeColor);
        runStyle.setKind(pr.kind);
        runStyle.setMode(pr.mode);
        runStyle.setPhase(pr.phase);
        runStyle.setOrder(pr.order);
        runStyle.setIndent(pr.indent);
        runStyle.setSpacingBefore(pr.spacingBefore);
        runStyle.setBorderColor(pr.borderColor);
        runStyle.setShadingColor(pr.getPageEnd);
        runStyle.setFormatSettings(Spacing.copy(pr.getFormatSettings()));
        runStyle.setEncoding(DimensionHelper.copyOf(pr.getEncoding()));
        runStyle.setVisible(pr.isVisible);
        runStyle.setDrawn(pr.isDrawn);
        runStyle.setTabLength(pr.getPageStart);
        runStyle.setWidthLimit(pr.getText);
        runStyle.setYOffset(pr.getIndent);
        runStyle.setUnderlineFlags(pr.isHidden);
        runStyle.setStrikeFlags(pr.setPrimary);
        runStyle.setBlinkFlags(pr.blinkFlags);
        runStyle.setFontOverride(pr.fontOverride);
        runStyle.setColorSpace(pr.colorSpace);
        runStyle.flags = pr.flags;
        return runStyle;
    }

    final boolean hasFlag4096() {
        return ((this.flags & f4096) != 0);
    }

    final Color2 getStrokeColor() {
        return this.strokeColor;
    }

    final void setSize(int value) {
        this.checkNotFrozen();
        this.size = value;
    }

    final int getSpacingBefore() {
        return this.spacingBefore;
    }

    /**
     * When 0x40 or 0x80 is set, activeFlags is used; otherwise baseFlags. getEffectiveHeight picks
     * between height and addToHash on the same condition.
     */
    final int getBaseFlags() {
        return (this.isFlag64Set() || this.isFlag128Set()) ? this.activeFlags : this.baseFlags;
    }

    final void setHeight(int value) {
        this.checkNotFrozen();
        this.height = value;
    }

    final boolean hasBaseFlag1() {
        return (this.getBaseFlags() & 1) != 0;
    }

    /**
     * A size of 0 means no limit. Otherwise the limit applies while size does not exceed the
     * effective height.
     */
    final boolean hasSizeLimit() {
        return this.size != 0 && this.size <= this.getEffectiveHeight();
    }

    final boolean hasFlag4() {
        return ((this.flags & 4) != 0);
    }

    final int getSize() {
        return size;
    }

    final int getEffectiveHeight() {
        return (this.isFlag64Set() || this.isFlag128Set()) ? this.height : this.addToHash;
    }

    final void setFlag1(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 1);
    }

    final int getHeight() {
        return this.height;
    }

    final boolean hasFlag1() {
        return ((this.flags & 1) != 0);
    }

    final String getResourceName() {
        return this.resourceName;
    }

    final boolean hasFlag8() {
        return ((this.flags & 8) != 0);
    }

    final boolean hasBaseFlag2() {
        return (this.getBaseFlags() & 2) != 0;
    }

    final boolean hasFlag16() {
        return ((this.flags & 0x10) != 0);
    }

    final int getBlinkFlags() {
        return blinkFlags;
    }

    final boolean hasFlag32() {
        return ((this.flags & 0x20) != 0);
    }

    final int getStrikeFlags() {
        return setPrimary;
    }

    final void setCaption(String caption) {
        this.checkNotFrozen();
        // Caption, text and resource name are stored after FontMapper.mapLegacyName, so getters
        // return the mapped name.
        this.caption = FontMapper.mapLegacyName(caption);
    }

    final int getUnderlineFlags() {
        return isHidden;
    }

    public final void setDrawn(int isDrawn) {
        this.checkNotFrozen();
        this.isDrawn = isDrawn;
    }

    final boolean isIndented() {
        return (this.flags & 0x4000) != 0;
    }

    public final void setVisible(int isVisible) {
        this.checkNotFrozen();
        this.isVisible = isVisible;
    }

    final void setText(String text) {
        this.checkNotFrozen();
        this.text = FontMapper.mapLegacyName(text);
    }

    final boolean isEditLocked() {

        return (flags & 0x800) != 0;
    }

    final void setIndent(int indent) {
        this.checkNotFrozen();
        this.indent = indent;
    }

    final boolean isLocked() {
        return (flags & 0x2000) != 0;
    }

    final void setAddToHash(int value) {
        this.checkNotFrozen();
        this.addToHash = value;
    }

    final IntPair2 getColorSpace() {
        return colorSpace;
    }

    final void setFlag4096(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, f4096);
    }

    final ParagraphProperties2 getFontOverride() {
        return (fontOverride == null) ? ParagraphProperties2.EMPTY : fontOverride;
    }

    final void setWidthLimit(int value) {
        this.checkNotFrozen();
        this.getText = value;
    }

    /**
     * Mode 2 adds 15% of addToHash and mode 1 subtracts 30.3%; the indent is then added. For
     * example, addToHash 12000 in mode 1 gives (int)(-3636.0) = -3636 before the indent. The cast
     * truncates toward zero.
     */
    final int computeSpacingOffset() {
        int runColor = this.mode;
        int size = 0;
        if (2 == runColor) {
            size = (int) (this.addToHash * 0.15F);
        } else if (1 == runColor) {
            size = (int) (this.addToHash * -0.303F);
        }

        size += this.indent;
        return size;
    }

    final void setSpacingBefore(int value) {
        this.checkNotFrozen();
        this.spacingBefore = value;
    }

    /**
     * Built lazily and kept until setResourceName resets it. Returns null when there is no
     * layoutFactory. The resource name is tried first, then text. The size is in thousandths, so
     * 12000 becomes 12.0f.
     */
    final FontLayout createFieldHandle() {
        if (cachedRender == null && layoutFactory != null) {
            float actualSize = this.getEffectiveHeight() / 1000f;
            if (resourceName != null) {
                cachedRender = layoutFactory.createFontSimple(resourceName, actualSize, getBaseFlags(), getBaseFlags(), useSubstitution());
            }
            if (cachedRender == null) {
                cachedRender = layoutFactory.createFontSimple(text, actualSize, getBaseFlags(), getBaseFlags(), useSubstitution());
            }
            scaleLayout(cachedRender, cachedRender.getSize());
        }
        return cachedRender;
    }

    final boolean isSeparated() {
        return (flags & 0x400) != 0;
    }

    final DimensionHelper getEncoding() {
        return (encoding == null) ? DimensionHelper.DEFAULT : encoding;
    }

    /**
     * Does nothing unless set is true and the owner's device uses custom fonts. When it runs, it
     * sets 0x800 and sets or clears 0x8000 to match bold.
     */
    final void enableOutline(boolean set, boolean bold) {
        if (set && this.getRenderCache().usesCustomFonts()) {
            setFlag(true, 2048);
            setFlag(bold, 32768);
        }
    }

    final int getYOffset() {
        return getIndent;
    }

    /**
     * Dropping cachedRender makes the next createFieldHandle build the font from the new name.
     */
    final void setResourceName(String resourceName) {
        this.checkNotFrozen();
        this.resourceName = FontMapper.mapLegacyName(resourceName);
        cachedRender = null;
    }

    final Color2 getShadingColor() {
        return getPageEnd;
    }

    final void setAutoWrap(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 16384);
    }

    final void setFlag8192(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 8192);
    }

    final void markBreak() {
        checkNotFrozen();
        setFlag(true, 131072);
    }

    /**
     * This can only set the bit, never clear it, and it is ignored while 0x2000 is set.
     */
    final void setFlag65536(boolean value) {
        if (value && !isLocked()) {
            setFlag(true, 65536);
        }
    }

    final void setFlag1024(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 1024);
    }

    final boolean isFlag128Set() {
        return (flags & 0x80) != 0;
    }

    final void setFlag256(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 256);
    }

    final boolean hasAnyStyle() {
        return hasFlag4() || hasFlag8() || hasFlag512() || hasFlag16() || hasFlag32();
    }

    final void setFlag128(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 128);
    }

    final Spacing getFormatSettings() {
        return (formatSettings == null) ? Spacing.DEFAULT : formatSettings;
    }

    final void setFlag32(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 32);
    }

    final void setFlag16(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 16);
    }

    final void setFontOverride(ParagraphProperties2 override) {
        this.checkNotFrozen();
        this.fontOverride = override;
    }

    /**
     * Height and base flags are compared through their effective getters, so two styles that
     * differ only in the inactive field are equal. Null encoding, format settings and font
     * override compare equal to their defaults. Keep the field list in step with computeHash.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!this.isSameKind(o)) {
            return false;
        }
        RunStyle x = (RunStyle) o;
        return StringUtils2.equalsMode(text, x.text, SequenceConstants.COMPARE_MODE)
                && StringUtils2.equalsMode(caption, x.caption, SequenceConstants.COMPARE_MODE)
                && StringUtils2.equalsMode(resourceName, x.resourceName, SequenceConstants.COMPARE_MODE)
                && Color2.areEqual(fillColor, x.fillColor)
                && Color2.areEqual(strokeColor, x.strokeColor)
                && this.kind == x.kind
                && this.mode == x.mode
                && this.phase == x.phase
                && this.order == x.order
                && this.flags == x.flags
                && this.indent == x.indent
                && this.spacingBefore == x.spacingBefore
                && Color2.areEqual(borderColor, x.borderColor)
                && Color2.areEqual(getPageEnd, x.getPageEnd)
                && this.getPageStart == x.getPageStart
                && this.getText == x.getText
                && this.getIndent == x.getIndent
                && getEncoding().equals(x.getEncoding())
                && ObjectUtils.equalsNullSafe(getFormatSettings(), x.getFormatSettings())
                && this.size == x.size
                && this.getEffectiveHeight() == x.getEffectiveHeight()
                && this.getBaseFlags() == x.getBaseFlags()
                && this.isVisible == x.isVisible
                && this.isDrawn == x.isDrawn
                && this.isHidden == x.isHidden
                && this.setPrimary == x.setPrimary
                && this.blinkFlags == x.blinkFlags
                && ObjectUtils.equalsNullSafe(getFontOverride(), x.getFontOverride())
                && IntPair2.equal(this.colorSpace, x.colorSpace);
    }

    final void setFlag512(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, f512);
    }

    final Color2 getFillColor() {
        return this.fillColor;
    }

    final void setFlag8(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 8);
    }

    final boolean isFlag64Set() {
        return (flags & 0x40) != 0;
    }

    /**
     * Hashes the same fields equals compares, including the effective height, base flags and the
     * null-normalized getters, so equal styles hash alike in runStyleCache.
     */
    @Override
    protected final void computeHash() {
        this.hashObject(this.text);
        this.hashObject(this.caption);
        this.hashObject(this.resourceName);
        this.hashPart(this.fillColor);
        this.hashPart(this.strokeColor);
        this.hashIntValue(this.kind);
        this.hashIntValue(this.mode);
        this.hashIntValue(this.phase);
        this.hashIntValue(this.order);
        this.hashIntValue(this.indent);
        this.hashIntValue(this.spacingBefore);
        this.hashPart(this.borderColor);
        this.hashPart(this.getPageEnd);
        this.hashIntValue(this.getPageStart);
        this.hashIntValue(this.getText);
        this.hashIntValue(this.getIndent);
        this.hashIntValue(this.getEncoding().hashCode());
        this.hashIntValue(this.getFormatSettings().hashCode());
        this.hashIntValue(this.isVisible);
        this.hashIntValue(this.isDrawn);
        this.hashIntValue(this.size);
        this.hashIntValue(this.isHidden);
        this.hashIntValue(this.setPrimary);
        this.hashIntValue(this.blinkFlags);
        this.hashIntValue(this.flags);
        this.hashIntValue(this.getEffectiveHeight());
        this.hashIntValue(this.getBaseFlags());
        this.hashObject(this.getFontOverride());
        this.hashIntValue(this.colorSpace.hashCode());
    }

    final void setFlag4(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 4);
    }

    final void setShadingColor(Color2 value) {
        this.checkNotFrozen();
        this.getPageEnd = value;
    }

    final void setFlag2(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 2);
    }

    final void setBorderColor(Color2 value) {
        this.checkNotFrozen();
        // A null value throws NullPointerException. The stored border color is always the opaque
        // form.
        this.borderColor = value.toOpaque();
    }

    final void setFlag64(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 64);
    }

    final void setStrokeColor(Color2 value) {
        this.checkNotFrozen();
        this.strokeColor = new Color2(255, value);
    }

    /**
     * Lazily creates one DeviceConfig on the owner, shared by every style of that owner. Requires
     * a non-null owner.
     */
    final DeviceConfig getRenderCache() {
        if (getOwner().deviceConfig == null) {
            getOwner().deviceConfig = new DeviceConfig();
        }
        return getOwner().deviceConfig;
    }

    final void setEncoding(DimensionHelper value) {
        this.checkNotFrozen();
        this.encoding = value;
    }

    final int getWidthLimit() {
        return getText;
    }

    /**
     * Builds a CharacterProperties of a depth chosen by mask. Mask 0 gives the base run
     * properties, 1 adds shading and paragraph spacing, and any other value also adds the six
     * borders. Sizes and scale are divided by 1000, so addToHash 11000 becomes 11.0f. Phase 12
     * sets both bidi and rtl.
     */
    final CharacterProperties createChunk(int colorSpace, byte mask) {
        RunSource source = new RunSource();
        CharacterProperties p = new CharacterProperties(source, null);
        p.setFontName(app.core.StringUtils3.isNotEmpty(text) ? text : defaultName);
        p.setFontSizeFloat(addToHash / 1000.0f);
        p.setUnderlineColor(fillColor);
        p.setStrike(hasBaseFlag1());
        p.setDoubleStrike(hasBaseFlag2());
        p.setImprint(hasFlag1());
        p.setNoProof(spacingBefore);
        p.setHighlightColor(borderColor);
        p.setScale(indent / 1000.0f);
        p.setBoldFlag(kind == 1);
        p.setComplexBold(kind == 2);
        p.setAutoSpacing(mode == 1);
        p.setAutoFormat(mode == 2);
        p.setHidden(order == 1);
        p.setOutline(order == 2);
        p.setShadow(phase == 1);
        p.setEmboss(phase == 2);
        p.setBidi(phase == 4 || phase == 12);
        p.setRtl(phase == 8 || phase == 12);
        p.setCharacterWidth(colorSpace);
        p.setKerningRaw(getText / 50);
        if (mask == 0) {
            return p;
        }
        p.setFillColor(getPageEnd);
        p.getLayoutInfo().setForegroundColor((this.getFormatSettings()).getStart());
        p.getLayoutInfo().setBackgroundColor((this.getFormatSettings()).getEnd());
        p.getLayoutInfo().setTexture((this.getFormatSettings()).getWeight());
        if (mask == 1) {
            return p;
        }
        p.getBorders().setStyleChecked(this.getEncoding().getStyle());
        p.getBorders().setWeightLenient(this.getEncoding().getWidth());
        p.getBorders().setDistanceLenient(this.getEncoding().getSpacing());
        p.getBorders().setTheme(this.getEncoding().getColor());
        p.getBorders().setVisible(this.getEncoding().isVisible());
        p.getBorders().setShadow(this.getEncoding().getShadow());
        return p;
    }

    final int getTabLength() {
        return getPageStart;
    }

    /**
     * Built lazily on first use and then returned as is. Kind 2 or 3 counts as bold, mode 1 as
     * intense and mode 2 as italic. Requires a non-null layoutFactory.
     */
    final FontLayout getLayoutForRender() {
        if (cachedLayout == null) {
            float actualSize;
            boolean bold = kind == 2 || kind == 3;
            boolean intense = mode == 1;
            boolean italic = mode == 2;
            actualSize = this.getEffectiveHeight() / 1000f;
            cachedLayout = layoutFactory.createFontFull(this.text, actualSize, getBaseFlags(), getEffectiveFlags(), isSeparated(), useSubstitution(), bold, intense, italic);
            scaleLayout(cachedLayout, cachedLayout.getSize());
        }
        return cachedLayout;
    }

    final void setLineHeight(int value) {
        this.checkNotFrozen();
        this.baseFlags = value;
    }

    /**
     * The mask must be 0, 1 or 2 (see chunkCache). Each depth is created once and then reused.
     */
    final CharacterProperties getCachedChunk(byte mask) {
        CharacterProperties p = chunkCache[mask];
        if (p == null) {
            p = createChunk(getPageStart, mask);
            chunkCache[mask] = p;
        }
        return p;
    }

    final void setFillColor(Color2 value) {
        this.checkNotFrozen();
        this.fillColor = value.toOpaque();
    }

    final void setBlinkFlags(int i) {
        this.checkNotFrozen();
        this.blinkFlags = i;
    }

    final void setFormatSettings(Spacing value) {
        this.checkNotFrozen();
        this.formatSettings = value;
    }

    final void setStrikeFlags(int i) {
        this.checkNotFrozen();
        this.setPrimary = i;
    }

    final void setColorSpace(IntPair2 value) {
        this.checkNotFrozen();
        this.colorSpace = value;
    }

    final void setUnderlineFlags(int i) {
        this.checkNotFrozen();
        this.isHidden = i;
    }

    /**
     * Null never matches. Comparing sizes and face keys builds both render layouts as a side
     * effect. Sizes are compared with MathUtil.floatEquals, not exact equality.
     */
    final boolean isSameLayout(RunStyle
                                       pr) {
        if (pr == null) {
            return false;
        }
        return (ObjectUtils.equalsNullSafe(this.getFontOverride(), pr.getFontOverride()))
                && (MathUtil.floatEquals(this.getLayoutForRender().getSize(), pr.getLayoutForRender().getSize()))
                && (ObjectUtils.equalsNullSafe(this.getLayoutForRender().getFont().getFaceKey(), pr.getLayoutForRender().getFont().getFaceKey()));
    }

    final void setYOffset(int i) {
        this.checkNotFrozen();
        this.getIndent = i;
    }

    final String getCaption() {
        return this.caption;
    }

    final boolean isFlag2Set() {
        return (this.flags & 2) != 0;
    }

    final void setTabLength(int value) {
        this.checkNotFrozen();
        this.getPageStart = value;
    }

    public final int getDrawn() {
        return isDrawn;
    }

    final int getOrder() {
        return this.order;
    }

    final void setOrder(int order) {
        this.checkNotFrozen();
        this.order = order;
    }

    public final int getVisible() {
        return isVisible;
    }

    final int getPhase() {
        return this.phase;
    }

    final void setPhase(int phase) {
        this.checkNotFrozen();
        this.phase = phase;
    }

    final String getTextValue() {
        return this.text;
    }

    final int getMode() {
        return this.mode;
    }

    final void setMode(int mode) {
        this.checkNotFrozen();
        this.mode = mode;
    }

    final int getIndentValue() {
        return this.indent;
    }

    final boolean isKindMode() {
        return (this.kind == 2 || this.kind == 1);
    }

    final void setKind(int kind) {
        this.checkNotFrozen();
        this.kind = kind;
    }

    final int getAddToHash() {
        return this.addToHash;
    }

    final int getKind() {
        return this.kind;
    }

    final void setActiveFlags(int value) {
        this.checkNotFrozen();
        this.activeFlags = value;
    }

    /**
     * Marks the run as a primary (simple) run: plain text that lays out as one piece (flag bit
     * 0x40000).
     */
    final void setPrimary(boolean value) {
        this.checkNotFrozen();
        this.setFlag(value, 0x40000);
    }

    /**
     * Whether the run is hidden text: LayoutConverter.buildBox sets flag bit 0x40000 through
     * setPrimary from key 130, which RunPropertiesWriter writes as w:vanish.
     */
    final boolean isVanished() {
        return (flags & 0x40000) != 0;
    }

    /**
     * Whether the run is always laid out as a wide (two grid cell) run, as TextRun4.isReplaced asks.
     * Nothing in the run's formatting sets it, so it stays false.
     */
    final boolean isWrapping() {
        return this.wrapping;
    }

    /** True when the run has blink (animated text) flags. */
    final boolean isBlinking() {
        return getBlinkFlags() != 0;
    }

    /** The font the run is drawn with (same as {@link #getLayoutForRender()}). */
    final FontLayout getFontInfo() {
        return getLayoutForRender();
    }

    /** The pitch of one full-width character: the font size. */
    final int getCharacterPitch() {
        return getSize();
    }

    /** The font name of the run (same as {@link #getTextValue()}). */
    final String getFontName() {
        return getTextValue();
    }

    /** The East Asian language id of the run (key 390); 0 when it is not set. */
    final int getLanguageCode() {
        return getVisible();
    }

    /** Same as {@link #getLanguageCode()}. */
    final int getLanguageId() {
        return getLanguageCode();
    }

    /** The language id of the run's Latin text (key 380). */
    final int getLocaleTag() {
        return getDrawn();
    }

    /**
     * The document's text layout options applied to this run's font, built on first use. Like
     * getLayoutForRender it requires a non-null layoutFactory; a factory without a document gives
     * empty compatibility options.
     */
    final RunLayoutOptions getSettings() {
        if (settings == null) {
            settings = new RunLayoutOptions(RunLayoutOptions.compatibilityOf(layoutFactory.getDocument()), getLayoutForRender());
        }
        return settings;
    }

    /** True while the run's document targets a Word release before 2007. */
    final boolean isLegacyLayout() {
        return getSettings().isLegacyLayout();
    }

    /** The em of the run's font: the width of one full-width character, in layout units. */
    final int getBaseWidth() {
        return 2 * getLayoutForRender().getRoundedHalfEm();
    }

    /** The character scale of the run in percent (key 290, w:w); 100 is unscaled. */
    final int getScalePercent() {
        return getTabLength();
    }

    /** Whether the run's characters are scaled (key 290, w:w other than 100 percent). */
    final boolean usesSpacingScale() {
        return getScalePercent() != 100;
    }

    /**
     * Whether the run is left out of hyphenation: text marked not to be proofed (key 440,
     * w:noProof, flag 0x10000) is not hyphenated.
     */
    final boolean isAutoHyphenationDisabled() {
        return useSubstitution();
    }

    /** The extra space after each character (key 150, w:spacing), in layout units. */
    final int getBaseSpacing() {
        return getWidthLimit();
    }

    /** Same as {@link #getBaseSpacing()}. */
    final int getSpacing() {
        return getBaseSpacing();
    }

    /** Same as {@link #getBaseSpacing()}: the spacing added to each character's advance. */
    final int getUnitWidth() {
        return getBaseSpacing();
    }

    /** Whether the run snaps to the document grid (key 330, w:snapToGrid). */
    final boolean getGridAligned() {
        return hasFlag4096();
    }

    /** Same as {@link #getGridAligned()}: the document grid spaces the run's characters. */
    final boolean usesDocGrid() {
        return getGridAligned();
    }

    /** Whether the run is a tracked insertion (key 14, w:ins). */
    final boolean isDrawn() {
        return hasFlag8();
    }

    /** Whether the run is the destination of a tracked move (key 15, w:moveTo). */
    final boolean isHidden() {
        return hasFlag32();
    }

    /** Whether the run is a tracked deletion (key 12, w:del). */
    final boolean isSelected() {
        return hasFlag4();
    }

    /** Whether the run is the source of a tracked move (key 13, w:moveFrom). */
    final boolean isPending() {
        return hasFlag16();
    }

    /** Whether the run's text is drawn upper case (caps or small caps): kind 1, 2 or 3. */
    final boolean usesFormattedText() {
        return getKind() != 0;
    }

    /** Whether the run is kerned: it has a kerning threshold its font size reaches (w:kern). */
    final boolean isAutoSpacing() {
        return hasSizeLimit();
    }

    /** Sets the font name of the run (same as {@link #setText(String)}). */
    final void setFallbackName(String name) {
        setText(name);
    }

    /** Sets the font size of the run, in layout units (same as {@link #setAddToHash(int)}). */
    final void setDefaultSize(int size) {
        setAddToHash(size);
    }

    /** The height of one line of the run's font (ascent plus descent), in layout units. */
    final int getLineHeight() {
        return getLayoutForRender().getLineSpacing();
    }

    /**
     * The character properties of a run inside fit-text region fitTextId (see getColorSpace), of
     * depth mask as in createChunk. They are built afresh, not taken from the shared chunk cache,
     * so the runs of one region do not share them with plain runs of the same style.
     */
    final CharacterProperties resolveForLabel(int fitTextId, byte mask) {
        return createChunk(getPageStart, mask);
    }

    /** The shared character properties of depth mask (same as {@link #getCachedChunk(byte)}). */
    final CharacterProperties resolveDefault(byte mask) {
        return getCachedChunk(mask);
    }

    /**
     * The underline kind of the run (key 140, as LayoutConverter stores it): 0 none, 2 words only
     * (spaces and tabs stay bare), any other value underlines the whole run.
     */
    final int getSpacingMode() {
        return getSpacingBefore();
    }

    /** The number-form bits of the run (getStrikeFlags: 1 lining, 2 old-style figures, as RunShaper reads them); 0 when unset. */
    final int getWidthMode() {
        return getStrikeFlags();
    }

    /** The font the run is drawn with (same as {@link #getLayoutForRender()}). */
    final FontLayout getLayout() {
        return getLayoutForRender();
    }

    /** Whether the run's font is a symbol font (its glyphs are drawn by code, not by text). */
    final boolean isSymbolic() {
        return getLayoutForRender().getFace().isSymbol();
    }
}
