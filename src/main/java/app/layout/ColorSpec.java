/*
 * Describes one colour as a 24-bit value plus a mode, an auto flag, a lock flag and an optional
 * list of modifier entries, and turns it into a concrete Color2 or a workbook palette index. The
 * mode nibble in flags maps to type codes 0 to 4 through getType, and setMode writes the inverse,
 * so setMode(m) followed by getType() gives back m. Resolution goes through resolveDefault or
 * resolveWith into resolveColor, which reads the value by mode and then applies the modifier list.
 * The copy and assign methods give each instance its own FilterList, and the equality checks
 * differ in which fields they compare.
 */
package app.layout;

import app.core.Color2;

import app.core.Color2;

class ColorSpec {
    // Low 24 bits hold the colour value; the low nibble of flags holds the colour mode.
    private long bits;
    /**
     * Bit 4 (value 16) is the auto flag; the high nibble survives setMode and setDirectFlag, which
     * clear only the low nibble.
     */
    private byte flags;
    FilterList properties;
    /**
     * Two locked specs compare equal in equalsValue whatever their colours.
     */
    private boolean locked = false;

    ColorSpec(boolean autoFlag) {
        setAutoFlag(autoFlag);
    }

    ColorSpec(boolean autoFlag, int mode, int value) {
        setAutoFlag(autoFlag);
        setMode(mode, value);
    }

    /**
     * Computes ((L - alpha) / L) squared with L = FlagValue.largeLimit; a spec set by
     * withTransparency(x, 0.5) holds alpha of about L/2 and yields 0.25, and a spec with no
     * modifier list yields 0.
     */
    static double getOpacity(ColorSpec fmt) {
        if (fmt == null) {
            return 0.0d;
        }
        double transp = (double) fmt.getAlphaRaw();
        double total = (double) FlagValue.largeLimit;
        return PowerMath.pow((total - transp) / total, 2);
    }

    /**
     * Integer division, the inverse of withPercentage: percent 40 is stored as 40000 and reads
     * back as 40; a null spec counts as 100.
     */
    static int getPercentage(ColorSpec fmt) {
        if (fmt == null) {
            return 100;
        }
        return fmt.getAlphaRaw() / 1000;
    }

    /**
     * Types 0 and 1 return transparent before the switch; otherwise the low nibble picks the
     * source: nibble 1 is a direct RGB value made opaque, nibbles 2 and 5 index the supplied
     * palette, nibble 3 indexes the sheet model's palette. Modifiers are applied last, with the
     * auto flag passed through.
     */
    private Color2 resolveColor(Context2 ctx, PaletteLookup palette) {
        int t = getType();
        if (t == 0 || t == 1) {
            return Color2.TRANSPARENT;
        }
        Color2 c = Color2.TRANSPARENT;
        int val = (int) ((bits & 4294967295L) & 16777215);
        switch (flags & 255 & 15) {
            case 0:
                return Color2.TRANSPARENT;
            case 1:
                c = Color2.fromArgb(-16777216 | val);
                break;
            case 2:
                c = new Color2(255, palette.colorAt(val));
                break;
            case 3:
                c = ctx.getSheetModel().getPalette().getColor(val);
                break;
            case 4:
                return Color2.TRANSPARENT;
            case 5:
                c = new Color2(255, palette.colorAt(val));
                break;
        }
        FilterList filterList = properties;
        if (filterList != null && filterList.getCount() != 0) {
            c = properties.applyTo(c, isAutoFlag());
        }
        return c;
    }

    /**
     * Mutates and returns the given spec, creating an auto-flagged one when it is null; the range
     * check runs before the alpha is written, and the stored alpha rounds (1 - transp) *
     * largeLimit to the nearest integer.
     */
    static ColorSpec withTransparency(ColorSpec spec, double transp) {
        ColorSpec spec2 = spec;
        if (spec2 == null) {
            spec2 = new ColorSpec(true);
        }
        if (transp < 0.0d || transp > 1.0d) {
            throw new FormatException(6, "Transparency must between 0.0 (opaque) and 1.0 (clear)");
        }
        spec2.setAlphaRaw((int) (((1.0d - transp) * ((double) FlagValue.largeLimit)) + 0.5d));
        return spec2;
    }

    static ColorSpec withPercentage(ColorSpec spec, int percent) {
        ColorSpec spec2 = spec;
        if (spec2 == null) {
            spec2 = new ColorSpec(true);
        }
        spec2.setAlphaRaw(percent * 1000);
        return spec2;
    }

    /**
     * Null-safe equality through equalsValue: two nulls match, a single null does not.
     */
    static boolean sameValue(ColorSpec a, ColorSpec b, EmptyHolder2 holder) {
        if (a != null) {
            if (b == null) {
                return false;
            }
            return a.equalsValue(b);
        } else if (b == null) {
            return true;
        } else {
            return false;
        }
    }

    void setAutoFlag(boolean autoFlag) {
        // 239 clears bit 4 only, leaving the mode nibble and the other flag bits as they were.
        flags = (byte) (flags & 239);
        if (autoFlag) {
            flags = (byte) (flags | 16);
        }
    }

    /**
     * Exact negation of sameAs except that the lock flag is ignored; it compares only type, the
     * low 24 bits and the modifier lists, so the top byte of bits and the auto flag do not count.
     * spec must not be null.
     */
    boolean differsFrom(ColorSpec spec) {
        if (isAutoValue()) {
            return !spec.isAutoValue();
        }
        if (spec.isAutoValue()) {
            return true;
        }
        if (getType() != spec.getType()) {
            return true;
        }
        if ((bits & 4294967295L & 16777215) == (4294967295L & spec.bits & 16777215)) {
            return !propertiesEqual(spec);
        }
        return true;
    }

    boolean isAutoFlag() {
        return (flags & 255 & 16) != 0;
    }

    int getColorRef() {
        return (int) ((bits & 4294967295L) & 16777215);
    }

    void clearProperties() {
        properties = null;
    }

    /**
     * Gives this spec a new FilterList holding src's entries, so later inserts or deletes on
     * either list object do not reach the other.
     */
    void copyFrom(ColorSpec src) {
        bits = src.bits;
        flags = src.flags;
        if (src.properties != null) {
            properties = new FilterList();
            properties.appendAll(src.properties);
        } else {
            properties = null;
        }
        locked = src.locked;
    }

    /**
     * Auto-flagged specs report the transparency ratio from getRatio; others read key 0 as a
     * fraction of 100000, the inverse of setAmount (0.25 is stored as 25000). A spec with no
     * modifier list gives 0.
     */
    double getAmount() {
        if (properties == null) {
            return 0.0d;
        }
        if (isAutoFlag()) {
            return getRatio();
        }
        return ensureProperties().getValueOr(0, 0) / 100000.0f;
    }

    /**
     * Stricter than sameAs: compares the whole bits and flags fields, and a null list is not equal
     * to an empty one. Two locked specs are equal without further checks.
     */
    boolean equalsValue(ColorSpec spec) {
        if (locked != spec.locked) {
            return false;
        }
        if (locked) {
            return true;
        }
        if (bits != spec.bits || flags != spec.flags) {
            return false;
        }
        if (properties == null && spec.properties == null) {
            return true;
        }
        FilterList filterList = properties;
        if (filterList == null || spec.properties == null) {
            return false;
        }
        return filterList.sameAs(spec.properties);
    }

    /**
     * Recognises the two shapes setTransparency writes. A single type-21 entry v gives (v - L) / L
     * with L = FlagValue.largeLimit, so v = L/2 gives -0.5; a type-21 entry a plus a type-22 entry
     * b with a + b = L gives (L - a) / L, which equals b / L. Any other list gives 0, and calling
     * this creates an empty list when none exists.
     */
    double getRatio() {
        FilterList fList = ensureProperties();
        if (fList.getCount() == 1) {
            ColorModifier fCell = fList.getEntry(0);
            if (fCell.type == 21) {
                return (fCell.value - FlagValue.largeLimit) * 1.0d / FlagValue.largeLimit;
            }
        } else if (fList.getCount() == 2) {
            ColorModifier fCell2 = null;
            ColorModifier pcell2 = null;
            for (int i = 0; i < fList.getCount(); i++) {
                ColorModifier pc = fList.getEntry(i);
                if (pc.type == 21) {
                    fCell2 = pc;
                } else if (pc.type == 22) {
                    pcell2 = pc;
                }
            }
            if (fCell2 != null && pcell2 != null && fCell2.value + pcell2.value == FlagValue.largeLimit) {
                return (FlagValue.largeLimit - fCell2.value) * 1.0d / FlagValue.largeLimit;
            }
        }
        return 0.0d;
    }

    /**
     * True only for type 4 with colour reference 12, the same case that assignFrom and
     * copyFromForContext route to the mapper's callback spec.
     */
    boolean isNoneType() {
        if (getType() == 4) {
            return getColorRef() == 12;
        }
        return false;
    }

    /**
     * Reads key 2 of the modifier list, returning FlagValue.largeLimit when there is no list;
     * getValueOr receives the same fallback.
     */
    int getAlphaRaw() {
        FilterList fList = properties;
        if (fList == null) {
            return FlagValue.largeLimit;
        }
        return fList.getValueOr(2, FlagValue.largeLimit);
    }

    FilterList getPropertyList() {
        return properties;
    }

    FilterList ensureProperties() {
        if (properties == null) {
            properties = new FilterList();
        }
        return properties;
    }

    /**
     * Returns a palette index and reports in resolved[0] whether it came without fallback or
     * addition. Type 0 gives defaultVal with resolved true; types 1 and 3 return the stored 24-bit
     * value as is. Other types resolve to a colour and look it up in the model's palette; a miss
     * sets resolved false and then either adds the colour when allowAdd is set or returns
     * defaultVal, as a null model also does.
     */
    int resolve(Workbook2 model, int defaultVal, boolean allowAdd, boolean[] resolved) {
        resolved[0] = true;
        int t = getType();
        if (t != 0) {
            if (t != 1) {
                if (t != 3) {
                    if (model == null) {
                        resolved[0] = false;
                        return defaultVal;
                    }
                    Color2 c = resolveDefault(model.getContext());
                    WorkbookPalette ct = model.getPalette();
                    int idx = ct.indexOf(c);
                    if (idx != -1) {
                        return idx;
                    }
                    resolved[0] = false;
                    if (allowAdd) {
                        return ct.addColor(c);
                    }
                    return defaultVal;
                }
                return getColorRef();
            }
            return getColorRef();
        }
        return defaultVal;
    }

    /**
     * A null context passes a null palette to resolveColor.
     */
    Color2 resolveDefault(Context2 ctx) {
        return resolveColor(ctx, ctx == null ? null : ctx.getLookup());
    }

    /**
     * Uses the chart model's palette for the palette-indexed modes, and the context's lookup when
     * styleCtx is null.
     */
    Color2 resolveWith(Context2 ctx, ChartModel styleCtx) {
        if (styleCtx != null) {
            return resolveColor(ctx, styleCtx.getPalette());
        }
        return resolveDefault(ctx);
    }

    void setAmount(double amount) {
        if (isAutoFlag()) {
            setTransparency(amount);
        } else {
            ensureProperties().putValue(0, (int) ((100000.0d * amount) + 0.5d));
        }
    }

    void setAlphaRaw(int alphaRaw) {
        ensureProperties().putValue(2, alphaRaw);
    }

    /**
     * Clears the mode nibble and keeps only bits 24 to 31 of bits, then ORs in val unmasked, so
     * val must fit in 24 bits to leave that top byte alone. Modes 0 to 4 set nibbles 0, 4, 1, 3
     * and 2, which getType maps back to the mode; any other mode leaves nibble 0 and value 0,
     * which reads as type 0.
     */
    void setMode(int mode, int val) {
        flags = (byte) (flags & 240);
        bits &= 4278190080L;
        switch (mode) {
            case 0:
                bits = ((long) val) | bits;
                return;
            case 1:
                bits = ((long) val) | bits;
                flags = (byte) (flags | 4);
                return;
            case 2:
                bits = ((long) val) | bits;
                flags = (byte) (flags | 1);
                return;
            case 3:
                bits = ((long) val) | bits;
                flags = (byte) (flags | 3);
                return;
            case 4:
                bits = ((long) val) | bits;
                flags = (byte) (flags | 2);
                return;
            default:
                return;
        }
    }

    /**
     * Properties are copied first so that the callback's list is merged onto src's copy. Within
     * one file, or with no mapper, bits and flags are copied, except that a type-4 reference 12
     * takes the callback's bits and flags. Across files, type 3, or type 4 when the mapper's
     * settings differ, is resolved through cursor.leftDex and stored as RGB mode 2; anything else
     * is copied raw.
     */
    void assignFrom(ColorSpec src, ReferenceMapper cursor) {
        boolean keepRefIntact = cursor == null || cursor.isSameFile();
        if (src.properties != null) {
            properties = new FilterList();
            properties.appendAll(src.properties);
        } else {
            properties = null;
        }
        if (keepRefIntact) {
            if (cursor == null || cursor.callback == null || src.getType() != 4 || src.getColorRef() != 12) {
                bits = src.bits;
                flags = src.flags;
            } else {
                flags = cursor.callback.flags;
                bits = cursor.callback.bits;
                if (cursor.callback.properties != null) {
                    if (properties == null) {
                        properties = new FilterList();
                    }
                    properties.mergeFrom(cursor.callback.properties);
                }
            }
        } else if (src.getType() == 3 || (src.getType() == 4 && !cursor.settingsMatch())) {
            setMode(2, src.getColorInt(cursor.leftDex));
        } else {
            bits = src.bits;
            flags = src.flags;
        }
        locked = src.locked;
    }

    /**
     * When the two models differ, a type-3 value is resolved through targetModel's context into
     * RGB mode 2; otherwise bits and flags are copied. The modifier list and the lock flag are
     * copied either way.
     */
    void assignWithPair(ColorSpec src, Workbook2 targetModel, Workbook2 gradModel) {
        boolean sameBook = targetModel == gradModel;
        if (src.getType() != 3 || sameBook) {
            bits = src.bits;
            flags = src.flags;
        } else {
            setMode(2, src.getColorInt(targetModel.getContext()));
        }
        if (src.properties != null) {
            properties = new FilterList();
            properties.appendAll(src.properties);
        } else {
            properties = null;
        }
        locked = src.locked;
    }

    void setLocked(boolean lock) {
        locked = lock;
    }

    boolean isLocked() {
        return locked;
    }

    /**
     * Auto values match a transparent target or the very fallback object, by reference. Otherwise
     * the resolved colour is compared by RGB only, alpha ignored, against the fallback when the
     * target is transparent and against the target otherwise.
     */
    boolean matchesColor(Color2 target, Color2 fallback, Context2 context) {
        if (isAutoValue()) {
            return target.isTransparent() || target == fallback;
        }
        Color2 actual = resolveDefault(context);
        if (target.isTransparent()) {
            return (actual.getArgb() & 16777215) == (fallback.getArgb() & 16777215);
        }
        return (actual.getArgb() & 16777215) == (target.getArgb() & 16777215);
    }

    boolean sameAs(ColorSpec spec) {
        if (isLocked() != spec.isLocked()) {
            return false;
        }
        if (isAutoValue()) {
            return spec.isAutoValue();
        }
        if (spec.isAutoValue()) {
            return false;
        }
        if (getType() != spec.getType()) {
            return false;
        }
        if ((bits & 4294967295L & 16777215) == (4294967295L & spec.bits & 16777215)) {
            return propertiesEqual(spec);
        }
        return false;
    }

    /**
     * Falls back to sameAs when either context is null. Otherwise types 0 and 1 are
     * interchangeable, types 2 and 3 can match each other by resolving each side in its own
     * context, and two type-3 specs in the same context compare only their stored index, without
     * modifiers. The lock flag is not compared on this path.
     */
    boolean matchesForContext(ColorSpec other, Context2 srcCtx, Context2 destCtx) {
        if (srcCtx == null || destCtx == null) {
            return sameAs(other);
        }
        int ta = getType();
        int tb = other.getType();
        if (ta == 0 || ta == 1) {
            return tb == 0 || tb == 1;
        }
        if (ta == 2) {
            if (tb == 2) {
                if ((bits & 4294967295L & 16777215) == (4294967295L & other.bits & 16777215)) {
                    return propertiesEqual(other);
                }
                return false;
            } else if (tb != 3) {
                return false;
            } else {
                return getColorInt(srcCtx) == other.getColorInt(destCtx);
            }
        } else if (ta != 3) {
            if (ta != 4) {
                return true;
            }
            if (tb != 4) {
                return false;
            }
            if ((bits & 4294967295L & 16777215) == (4294967295L & other.bits & 16777215)) {
                return propertiesEqual(other);
            }
            return false;
        } else if (tb == 2) {
            return getColorInt(srcCtx) == other.getColorInt(destCtx);
        } else {
            if (tb != 3) {
                return false;
            }
            if (srcCtx == destCtx) {
                return (bits & 4294967295L & 16777215) == (4294967295L & other.bits & 16777215);
            }
            return getColorInt(srcCtx) == other.getColorInt(destCtx);
        }
    }

    /**
     * RGB of the resolved colour with the alpha byte masked off.
     */
    int getColorInt(Context2 ctx) {
        return 16777215 & resolveDefault(ctx).getArgb();
    }

    /**
     * Sets the auto flag and rewrites the transparency entries: types 0, 1, 21, 22, 23 and 24 are
     * removed, stepping i back after each delete. Zero adds nothing; 0.3 adds 21 = 70000 and 22 =
     * 30000; -0.4 adds only 21 = 60000. Products are truncated, not rounded.
     */
    void setTransparency(double val) {
        setAutoFlag(true);
        FilterList fList = ensureProperties();
        for (int i = 0; i < fList.getCount(); i++) {
            int ty = fList.getEntry(i).type;
            if (ty == 23 || ty == 24 || ty == 21 || ty == 22 || ty == 1 || ty == 0) {
                fList.deleteAt(i);
                i--;
            }
        }
        if (val == 0.0d) {
            return;
        }
        if (val > 0.0d) {
            int fVal = (int) (100000.0d * val);
            fList.addEntry(21, 100000 - fVal);
            fList.addEntry(22, fVal);
            return;
        }
        fList.addEntry(21, 100000 - ((int) (100000.0d * Math.abs(val))));
    }

    /**
     * Unlike assignFrom, the callback substitution here replaces only bits; flags always come from
     * src and the callback's modifiers are not merged.
     */
    void copyFromForContext(ColorSpec src, ReferenceMapper mapper) {
        if (mapper == null || mapper.callback == null || src.getType() != 4 || src.getColorRef() != 12) {
            bits = src.bits;
        } else {
            bits = mapper.callback.bits;
        }
        flags = src.flags;
        if (src.properties != null) {
            properties = new FilterList();
            properties.appendAll(src.properties);
        } else {
            properties = null;
        }
        locked = src.locked;
    }

    /**
     * Clears the mode nibble without touching bits: false gives nibble 1 (type 2, direct RGB),
     * true gives nibble 0 (type 0).
     */
    void setDirectFlag(boolean val) {
        flags = (byte) (flags & 240);
        if (!val) {
            flags = (byte) (flags | 1);
        }
    }

    boolean isAutoValue() {
        int t = getType();
        return t == 0 || t == 1;
    }

    /**
     * Goes through ensureProperties, so it creates an empty list when none exists; that turns a
     * null list into an empty one, which equalsValue treats as different.
     */
    boolean hasElement(int elemType) {
        if (ensureProperties() == null) {
            return false;
        }
        for (int i = 0; i < ensureProperties().getCount(); i++) {
            if (ensureProperties().getEntry(i).type == elemType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats a null list and an empty one as equal; otherwise defers to FilterList.sameAs.
     */
    boolean propertiesEqual(ColorSpec spec) {
        FilterList filterList = properties;
        if (filterList == null || filterList.getCount() == 0) {
            FilterList filterList2 = spec.properties;
            if (filterList2 == null || filterList2.getCount() == 0) {
                return true;
            }
            return false;
        }
        FilterList filterList3 = spec.properties;
        if (filterList3 == null || filterList3.getCount() == 0) {
            return false;
        }
        return properties.sameAs(spec.properties);
    }

    /**
     * With non-null contexts this returns the negation of matchesForContext branch by branch;
     * unlike that method it has no sameAs fallback for null contexts.
     */
    boolean differsForContext(ColorSpec other, Context2 srcCtx, Context2 destCtx) {
        int ta = getType();
        int tb = other.getType();
        if (ta == 0 || ta == 1) {
            if (tb == 0 || tb == 1) {
                return false;
            } else {
                return true;
            }
        } else if (ta == 2) {
            if (tb == 2) {
                if ((bits & 4294967295L & 16777215) != (4294967295L & other.bits & 16777215) || !propertiesEqual(other)) {
                    return true;
                }
                return false;
            } else if (tb != 3) {
                return true;
            } else {
                if (getColorInt(srcCtx) != other.getColorInt(destCtx)) {
                    return true;
                }
                return false;
            }
        } else if (ta != 3) {
            if (ta != 4) {
                return false;
            }
            if (tb != 4) {
                return true;
            }
            if ((bits & 4294967295L & 16777215) != (4294967295L & other.bits & 16777215) || !propertiesEqual(other)) {
                return true;
            }
            return false;
        } else if (tb != 2) {
            if (tb != 3) {
                return true;
            }
            if (srcCtx == destCtx) {
                if ((bits & 4294967295L & 16777215) != (4294967295L & other.bits & 16777215)) {
                    return true;
                }
                return false;
            } else if (getColorInt(srcCtx) != other.getColorInt(destCtx)) {
                return true;
            } else {
                return false;
            }
        } else if (getColorInt(srcCtx) != other.getColorInt(destCtx)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the low nibble of flags to a type code: 1 to 2 (direct RGB), 2 to 4, 3 to 3, 4 to 1,
     * anything else to 0. Types 0 and 1 count as auto values.
     */
    int getType() {
        switch (flags & 255 & 15) {
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 3;
            case 4:
                return 1;
            default:
                return 0;
        }
    }
}
