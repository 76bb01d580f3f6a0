package app.layout2;

import java.util.Objects;
import app.core.Color2;
import app.core.ColorDefaults;
import app.core.CoordinateCodec;
import app.core.IntKeyDictionary;
import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;
import app.core.StringUtils2;

/**
 * Line formatting attributes: style, weight, color, distance from text and related flags.
 * An instance may inherit all of its values from a parent attribute store.
 */
public class LineFormat extends ConstantNode implements Navigable, Cloneable
{
    /**
     * Shared instance built through the no-argument constructor, so it starts reset and with no
     * parent.
     */
    static LineFormat defaultInstance = new LineFormat();

    private int style;

    /** Line color. */
    private Color2 lineStyle = Color2.TRANSPARENT;

    private int weight;

    private int distance;

    private boolean visible;

    private boolean shadow;

    private String label;

    private String startArrow;

    private String endArrow;

    private boolean selected;

    /** Store holding the parent attribute; while set, values are inherited from it. */
    private ObjectSlotStore parent;

    /** Index within the parent's attributes. */
    private int parentIndex;

    /** Creates new line format. */
    LineFormat()
    {
        // No parent is set yet, so ensureOwned copies nothing here.
        reset();
    }

    /**
     * Skips reset. The width is taken as the raw stored value: eighths of a point, or whole points
     * for styles of 64 and above.
     */
    LineFormat(int style, int weight, Color2 theme)
    {
        this.style = style;
        this.weight = weight;
        this.lineStyle = theme;
    }

    /** Creates a line format inheriting its values from the given parent slot. */
    LineFormat(ObjectSlotStore parent, int parentIndex)
    {
        // Until a setter detaches it, every resolving getter reads through parent at parentIndex.
        this.parent = parent;
        this.parentIndex = parentIndex;
    }

    /** Dash patterns by line style. */
    private static IntKeyDictionary<float[]> dashPatterns = new IntKeyDictionary<float[]>();
    static {
        dashPatterns.add(6, new float[] { 1, 1 });

        dashPatterns.add(22, new float[] {4, 1});

        dashPatterns.add(7, new float[] {4, 4});

        dashPatterns.add(8, new float[] { 7, 3, 3, 3 });

        dashPatterns.add(9, new float[] {6, 2, 2, 2, 2, 2});
    }

    /**
     * Compound patterns by line style. Negative entries are fixed widths in points
     * that are not scaled by the line width.
     */
    private static IntKeyDictionary<float[]> compoundPatterns = new IntKeyDictionary<float[]>();

    static {
        compoundPatterns.add(3, new float[] { 1, 1, 1 });

        compoundPatterns.add(10, new float[] { 1, 1, 1, 1, 1 });

        // With a width of 2 this becomes {2, 0.75, 0.75}, a total of 3.5 points.
        compoundPatterns.add(11, new float[] { 1, -0.75f, -0.75f });

        compoundPatterns.add(12, new float[] { -0.75f, -0.75f, 1 });

        compoundPatterns.add(14, new float[] { 1, .5f, .5f });

        compoundPatterns.add(15, new float[] { .5f, .5f, 1 });

        compoundPatterns.add(17, new float[] { -1.5f, 1, -0.75f });

        compoundPatterns.add(18, new float[] { -0.75f, 1, -1.5f });

        compoundPatterns.add(13, new float[] { -0.75f, -0.75f,
                1, -0.75f, -0.75f });

        compoundPatterns.add(16, new float[] { .5f, .5f,
                1, .5f, .5f });

        compoundPatterns.add(19, new float[] { -0.75f, 1,
                -1.5f, 1, -0.75f });

        // Styles 24 and 25 share one pattern and so have the same total width.
        compoundPatterns.add(24, new float[] { 0.25f, 0, 1, 0, 0.25f });

        compoundPatterns.add(25, new float[] { 0.25f, 0, 1, 0, 0.25f });
    }

    /** Returns a copy of the dash pattern of the line style, or null if it has none. */
    static float[] getDashPattern(int lineStyle) {
        float[] patternFound = dashPatterns.get(lineStyle);

        if (patternFound == null) {
            return null;
        }

        // Callers get their own copy and cannot alter the shared table.
        float[] patternCopy = new float[patternFound.length];

        System.arraycopy(patternFound, 0, patternCopy, 0,
                patternFound.length);

        for (int i = 0; i < patternCopy.length; i++) {
            patternCopy[i] *= 1.0f;
        }

        return patternCopy;
    }

    /** Returns the style paired with the given one, or 0 if it has no pair. */
    private static int getPairedStyle(int style) {
        // Only the first style of each pair maps to its partner; 12, 15 and 18 return 0, so
        // sameGroupCode checks both directions. Each pair holds mirrored patterns.
        switch (style) {
            case 11:
                return 12;

            case 14:
                return 15;

            case 17:
                return 18;

            default:
                return 0;
        }
    }


    /** Calculates the total display width of a line of the given style and width. */
    static float computeEffectiveWidth(int style, float value)
    {
        float f;

        switch (style) {
            case 0:
                return 0;

            // Styles 2 and 5 are always 0.75 points wide, whatever the value.
            case 2: // fall through.
            case 5:
                return 0.75f;

            case 3: // fall through.
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 24:
            case 25:
                // The total width is the sum of the scaled pattern; style 3 at 1 point gives 3.
                float[] scaledPattern = scaleCompoundPattern(style, value);

                f = 0;

                for (float d : scaledPattern) {
                    f += d;
                }

                return f;

            case 20:
                // For example, a 2-point line of style 20 is 5 points wide.
                f = value * 2.5f;
                break;

            case 21:
                f = value * 6.75f;
                break;

            default:
                f = value;
                break;
        }

        return f;
    }

    /** Value is the single scaler for a compound pattern. */
    static float[] scaleCompoundPattern(int style, float value) {
        float[] padp = compoundPatterns.get(style);

        // A style without a compound pattern yields its width as the only element.
        if (padp == null)
            return new float[] { value };

        float[] padpCopy = new float[padp.length];

        System.arraycopy(padp, 0, padpCopy, 0, padp.length);

        // Negative values are fixed widths and stay unscaled.
        for (int i = 0; i < padpCopy.length; i++) {
            if (padpCopy[i] >= 0) {
                padpCopy[i] *= value;
            } else {
                padpCopy[i] = Math.abs(padpCopy[i]);
            }
        }

        return padpCopy;
    }

    /** Resets the given line format and marks it as set programmatically. */
    static LineFormat markAsSet(LineFormat value)
    {
        // reset leaves selected untouched, so the flag is set afterwards. reset also drops any
        // parent.
        value.reset();

        value.selected = true;

        return value;
    }

    /** Returns true if the line has any visual presentation. */
    static boolean isPositive(int style, float lineWidth, float effectiveWidth)
    {

        // Parsed as (style != 0 && lineWidth > 0) || effectiveWidth > 0, so a positive effective
        // width is enough on its own.
        return style != 0 && lineWidth > 0 || effectiveWidth > 0;
    }

    private boolean sameGroup(LineFormat a) {

        return sameGroupCode(getStyle(), a.getStyle());
    }

    /** Distance in points from text. */
    private void setDistanceInternal(double nv, boolean shouldThrow) {

        // The range is 0 to 31 inclusive. NaN passes both checks and the int cast turns it into 0.
        if (nv < 0) {
            if (shouldThrow) {
                throw new IllegalArgumentException(
                        "Specified argument was out of the range of valid values."
                                + "\r\nParameter name: distanceFromText");
            } else {
                nv = 0;
            }
        } else if (nv > 31) {
            if (shouldThrow) {
                throw new IllegalArgumentException(
                        "Specified argument was out of the range of valid values."
                                + "\r\nParameter name: distanceFromText");
            } else {
                nv = 31;
            }
        }

        // Detaches only after validation, so a rejected value leaves the parent link intact.
        ensureOwned();

        // The cast truncates toward zero: 2.9 is stored as 2.
        distance = (int) nv;
    }

    private static boolean sameGroupCode(int a, int styleB) {

        // True only for a paired style. Equal styles are not a match, so 11 with 11 gives false.
        int gs = getPairedStyle(a);
        if (gs != 0) {
            int s1 = gs;
            if (s1 == styleB)
            {
                return true;
            }
        }

        gs = getPairedStyle(styleB);
        if (gs != 0) {
            int s1 = gs;
            if (s1 == a)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the dominant of two line formats: by weighted width, then by style rank,
     * then by color (the darker one wins).
     */
    static LineFormat pickBetter(LineFormat a, LineFormat b)
    {
        // Two nulls give null.
        if (a == null)
        {
            return b;
        }

        if (b == null)
        {
            return a;
        }

        // Weighted width decides first, then style rank, then the color ranks.
        if (a.getWeightedWidth() != b.getWeightedWidth())
        {
            if (a.getWeightedWidth() > b.getWeightedWidth())
            {
                return a;
            }
            else
            {
                return b;
            }
        }

        int role = (int)getStyleRank(a.getStyle());

        int role2 = (int)getStyleRank(b.getStyle());

        if (role != role2)
        {
            if (role > role2)
                return a;
            else
                return b;
        }

        // At this rank and the secondary one, the lower color sum wins.
        if (a.getTertiaryRank() != b.getTertiaryRank())
        {
            if (a.getTertiaryRank() < b.getTertiaryRank())
            {
                return a;
            }
            else
            {
                return b;
            }
        }

        if (a.getSecondaryRank() != b.getSecondaryRank())
        {
            if (a.getSecondaryRank() < b.getSecondaryRank())
            {
                return a;
            }
            else
            {
                return b;
            }
        }

        // A greater green component loses; equal ranks return a.
        if (a.getPrimaryRank() > b.getPrimaryRank())
        {
            return b;
        }
        else
        {
            return a;
        }
    }

    /** Sets the line width in points; clamps it to 0..31 or throws when out of range. */
    private void setWeightInternal(double nv, boolean shouldThrow)
    {
        // Validation uses the clamped value, so lenient calls store 0 or 31 for out-of-range
        // input.
        double clamped = MathUtil.clamp(nv, 0, 31);

        if (clamped != nv && shouldThrow) {
            throw new IllegalArgumentException(StringUtils2.format(
                    "Must be non-negative and less than or equal to {0}.",
                    31) + "\r\nParameter name: lineWidth");
        }

        ensureOwned();

        // isLarge reads the style before it is changed below. On a normal style 1.5 points is
        // stored as 12 eighths.
        weight = isLarge() ? MathUtil.roundToInt(clamped)
                : CoordinateCodec.toEighths(clamped);

        // Giving an unstyled line a width turns it into style 1. setStyle then clears selected.
        if (clamped > 0 && getStyle() == 0) {
            setStyle(1);
        }
    }

    private int getPrimaryRank()
    {
        return ColorDefaults.green(getThemeIndex()) & 0xFF;
    }

    private int getSecondaryRank()
    {
        // Green counts twice in both sums.
        return (ColorDefaults.blue(getThemeIndex()) & 0xFF) + (ColorDefaults.green(getThemeIndex()) & 0xFF) * 2;
    }

    private int getTertiaryRank()
    {
        return (ColorDefaults.red(getThemeIndex()) & 0xFF) + (ColorDefaults.blue(getThemeIndex()) & 0xFF) +
                (ColorDefaults.green(getThemeIndex()) & 0xFF) * 2;
    }

    /** Creates a default line format marked as set programmatically. */
    static LineFormat createDefault()
    {
        LineFormat defaultValue = new LineFormat();

        defaultValue.setSelected(true);

        return defaultValue;
    }

    @Override
    @Deprecated
    public boolean hasNext() {
        return hasParent();
    }

    @Override
    @Deprecated
    public Navigable next() {
        return copyInstance();
    }

    /** Returns parent attribute. */
    private LineFormat getParent() {
        return (LineFormat) parent.get(parentIndex);
    }

    /** Returns the end of the parent chain, or this instance if it has no parent. */
    private LineFormat getRoot() {
        LineFormat b = this;
        while (b.hasParent())
            b = b.getParent();
        return b;
    }

    /** Returns the weighted width of the line. */
    private int getWeightedWidth() {
        // Styles 6 and 7 always weigh 1. Otherwise it is rank times the raw stored width, e.g.
        // style 3 with raw 8 gives 24.
        return getStyle() == 6 || getStyle() == 7 ? 1 : getStyleRank(getStyle())
                * weight;
    }

    /** Call this from the setter methods; detaches this instance from its parent. */
    private void ensureOwned() {
        // The copy must happen while parent is still set, because getParent reads through it.
        // copyFrom also takes the parent's own parent link, which is cleared next.
        checkModifiable();

        if (hasParent()) {
            copyFrom(getParent());
            parent = null;
        }
    }

    /** Maps styles to their priority when picking the dominant line. */
    private static int getStyleRank(int role) {
        // Styles 0 and 4 and unknown styles rank 0, which also makes their weighted width 0. Style
        // 5 ranks the same as 1.
        switch (role) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 5:
                return 1;
            case 6:
                return 4;
            case 7:
                return 5;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            case 14:
                return 14;
            case 15:
                return 15;
            case 16:
                return 16;
            case 17:
                return 17;
            case 18:
                return 18;
            case 19:
                return 19;
            case 20:
                return 20;
            case 21:
                return 21;
            case 22:
                return 22;
            case 23:
                return 23;
            case 24:
                return 24;
            case 25:
                return 25;
            case 26:
                return 26;
            case 27:
                return 27;
            default:
                return 0;
        }
    }

    /** Number of elements in the compound pattern of the style; 1 if it has none. */
    private static int getPatternLength(int style) {

        float[] pattern = compoundPatterns.get(style);

        if (pattern == null) {
            return 1;
        }

        return pattern.length;
    }

    /**
     * Raw setter with no range check and no detaching. While a parent is set, getters keep reading
     * the parent.
     */
    final void setDistance(int distance) {
        this.distance = distance;
    }

    final void setWeight(int victimWeight) {
        weight = victimWeight;
    }

    /** Sets the style; a style of 0 also clears the width. */
    final void setStyle(int value) {
        ensureOwned();

        style = value;

        // The checked setter is used, but 0 is in range and never throws.
        if (value == 0) {
            setWeightChecked(0);
        }

        selected = false;
    }


    final void setEndArrow(String value) {
        endArrow = value;
    }

    final void setStartArrow(String value) {
        startArrow = value;
    }

    final void setLabel(String value) {
        label = value;
    }

    /** Copies all attributes from the source. */
    final void copyFrom(LineFormat src)
    {
        Objects.requireNonNull(src, "src");

        parentIndex = src.parentIndex;
        // Style, width, theme, distance, visibility and shadow resolve through src's parents; the
        // other fields are copied raw.
        LineFormat root = src.getRoot();
        style = src.getStyle();
        weight = root.weight;
        lineStyle = src.getTheme();
        distance = root.distance;
        visible = src.isVisible();
        shadow = src.isShadow();
        label = src.label;
        startArrow = src.startArrow;
        endArrow = src.endArrow;
        selected = src.selected;
        parent = src.parent;
    }

    /** Returns true if this line is styled and equal to the given one. */
    final boolean isSameAs(LineFormat value)
    {
        // Unstyled lines never match, not even each other.
        return isStyled() && equalsIgnoreParent(value);
    }

    /** Sets whether the line has been set programmatically. */
    final void setSelected(boolean val)
    {
        selected = val;
    }

    public void setVisible(boolean nv)
    {
        ensureOwned();

        visible = nv;
    }

    final void setShadow(boolean nv)
    {
        ensureOwned();

        shadow = nv;
    }

    final void setParent(ObjectSlotStore parent2)
    {
        parent = parent2;
    }

    /**
     * Compares two compound lines; reports through the second argument whether
     * their styles are a pair.
     */
    final boolean compareWith(LineFormat target, BoolRef styleMismatch)
    {

        // Only compound styles compare. styleMismatch is always written before returning.
        if (!isStyled() || getPatternLength(getStyle()) == 1)
        {
            styleMismatch.set(false);

            return false;
        }

        styleMismatch.set(sameGroup(target));

        return (getStyle() == target.getStyle() || styleMismatch.get()) && getWeight() == target.getWeight()
                && isShadow() == target.isShadow();
    }

    public void setDistanceLenient(double value) {
        setDistanceInternal(value, false);
    }

    public void setWeightLenient(double value) {
        setWeightInternal(value, false);
    }

    /** Returns true if the style is valid. */
    final boolean isValidStyle() {
        return getStyle() >= 0 && getStyle() <= 27;
    }

    /** Resets assigned formatting attributes and options. */
    public void reset()
    {
        // Detaching happens first; selected and parentIndex keep their values.
        ensureOwned();

        parent = null;
        style = 0;
        weight = 0;
        lineStyle = Color2.TRANSPARENT;
        distance = 0;
        visible = false;
        shadow = false;
        label = null;
        startArrow = null;
        endArrow = null;
    }

    public boolean equalsIgnoreParent(LineFormat value)
    {
        try {
            if (ObjectUtils.isSameObject(null, value))
                return false;
            if (ObjectUtils.isSameObject(this, value))
                return true;

            // Style, width, color, distance, shadow and visibility are resolved values; label,
            // arrows and selected are raw fields.
            return (getStyle() == value.getStyle()) &&
                    (getWeight() == value.getWeight()) &&
                    (getTheme().equals(value.getTheme())) &&
                    (getDistance() == value.getDistance()) &&
                    (isShadow() == value.isShadow()) &&
                    (isVisible() == value.isVisible()) &&
                    (StringUtils2.equalsNullSafe(label, value.label)) &&
                    (StringUtils2.equalsNullSafe(startArrow, value.startArrow)) &&
                    (StringUtils2.equalsNullSafe(endArrow, value.endArrow)) &&
                    (selected == value.selected);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object value)
    {
        if (ObjectUtils.isSameObject(null, value))
            return false;

        if (ObjectUtils.isSameObject(this, value))
            return true;

        // Requires an exact class match, so instances of subclasses never compare equal.
        if (value.getClass() != LineFormat.class)
            return false;

        return equalsIgnoreParent((LineFormat) value);
    }

    public int getThemeIndex()
    {
        return getTheme().toIndex();
    }

    /** Returns whether the line has been set programmatically. */
    final boolean isSelected()
    {
        return selected;
    }

    /** Distance in points from text. */
    public double getDistance()
    {
        return hasParent() ? getParent().getDistance() : distance;
    }

    @Override
    public int hashCode()
    {
        LineFormat root = getRoot();
        int hashCode = root.style;
        hashCode = (hashCode * 397) ^ root.weight;
        hashCode = (hashCode * 397) ^ (root.lineStyle != null ? root.lineStyle.hashCode() : 0);
        hashCode = (hashCode * 397) ^ root.distance;
        hashCode = (hashCode * 397) ^ NumberFormatter.toInt(root.visible);
        hashCode = (hashCode * 397) ^ NumberFormatter.toInt(root.shadow);
        hashCode = (hashCode * 397) ^ (label != null ? label.hashCode() : 0);
        hashCode = (hashCode * 397) ^ (startArrow != null ? startArrow.hashCode() : 0);
        hashCode = (hashCode * 397) ^ (endArrow != null ? endArrow.hashCode() : 0);
        hashCode = (hashCode * 397) ^ (selected ? 1 : 0);

        return hashCode;
    }

    public int getStyle()
    {
        return hasParent() ? getParent().getStyle() : style;
    }

    /** Creates a shallow copy of this instance. */
    final LineFormat copyInstance()
    {
        // A shallow clone is allowed only for an owned instance.
        if (hasParent())
            throw new IllegalStateException("Cannot clone an inherited attribute.");

        return (LineFormat) cloneObject();
    }

    /** Returns thickness of line in points. */
    public double getWeight() {
        // An inherited width comes from the parent in points; an own raw value of 12 gives 1.5.
        if (hasParent()) {
            return getParent().getWeight();
        }

        // Large styles keep the width in points, others in eighths of a point.
        return isLarge() ? weight : weight / 8.0;
    }

    public boolean isVisible()
    {
        return hasParent() ? getParent().isVisible() : visible;
    }

    final int getPatternLengthOfStyle()
    {
        return getPatternLength(getStyle());
    }


    public int getLabelWidth()
    {
        return ThemeColors.themeColorIndex(label);
    }


    final int getDistanceRaw()
    {
        return this.distance;
    }

    final boolean hasParent()
    {
        return parent != null;
    }

    /** Returns the stored width value, in points for large styles and in eighths of a point otherwise. */
    final int getWeightRaw()
    {
        return weight;
    }


    final String getEndArrow()
    {
        return endArrow;
    }

    final String getStartArrow()
    {
        return startArrow;
    }

    public boolean isStyled()
    {
        return getStyle() != 0;
    }

    final String getLabel()
    {
        return label;
    }

    final boolean isShadow()
    {
        LineFormat b = this;

        // Walks to the root of the chain and reads its field.
        while (b.hasParent())
            b = b.getParent();

        return b.shadow;
    }

    protected Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Returns the line color of this instance. */
    final Color2 getTheme()
    {
        LineFormat b = this;

        while (b.hasParent())
            b = b.getParent();

        return b.lineStyle;
    }


    public void setDistanceChecked(double nv)
    {
        setDistanceInternal(nv, true);
    }

    final float getTotalWidth()
    {
        if (isStyled())
        {
            float effectiveWidth = getEffectiveWidth();

            // A visible line counts its width twice before the distance is added: width 1 and
            // distance 4 give 6.
            if (isVisible())
                effectiveWidth *= 2;

            return effectiveWidth + (float) getDistance();
        }
        else
        {
            return 0;
        }
    }

    final float getEffectiveWidth()
    {
        // A styled line with zero width is measured as 0.25 points.
        return computeEffectiveWidth(getStyle(), (float) getWeightOrDefault());
    }

    /** Sets the style; a styled line without width gets a width of 0.25 points. */
    public void setStyleChecked(int value)
    {
        setStyle(value);

        // A styled line with zero width gets 0.25 points, stored as 2 eighths on normal styles.
        if (value != 0 && MathUtil.isZero(getWeight()))
            setWeightChecked(0.25);

        // Reads the own field set by setStyle above; only style 0 leaves the line marked as set.
        selected = style == 0;
    }

    final boolean isLarge() {
        // Styles of 64 and above keep their width in whole points.
        return getStyle() >= 64;
    }

    public void setWeightChecked(double nv) {
        setWeightInternal(nv, true);
    }

    /** Returns the width in points, or 0.25 for a styled line without width. */
    final double getWeightOrDefault()
    {
        double w = getWeight();

        // Exact-zero test; any positive width is kept as is.
        if (w == 0 && isStyled())
        {
            w = 0.25;
        }

        return w;
    }

    final void setTheme(Color2 value)
    {
        ensureOwned();

        lineStyle = value;
    }

    /** Same as {@link #getTheme()}: the line colour. */
    final Color2 getColor()
    {
        return getTheme();
    }

    /** Same as {@link #setTheme(Color2)}. */
    final void setColor(Color2 value)
    {
        setTheme(value);
    }

    /** Same as {@link #getWidth()}: the line width in points. */
    final double getLineWidth()
    {
        return getWidth();
    }

    /** Same as {@link #getWeight()}: the line width in points. */
    final double getWidth()
    {
        return getWeight();
    }

    /** Sets the line width in points (see {@link #setWeightLenient(double)}). */
    final void setWidth(double value)
    {
        setWeightLenient(value);
    }

    /** Same as {@link #getDistance()}: the distance from the text in points. */
    final double getSpacing()
    {
        return getDistance();
    }

    /** Sets the distance from the text in points (see {@link #setDistanceLenient(double)}). */
    final void setSpacing(double value)
    {
        setDistanceLenient(value);
    }
}
