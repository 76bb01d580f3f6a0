/*
 * Holds a preferred width as a type code and an integer value. getValue converts the stored units
 * back: twips to points by dividing by 20, and fiftieths of a percent to percent by dividing by
 * 50. The factories convert the other way, and normalize clips the value into a storable range.
 * equals and hashCode use only the mapped type and the value.
 */
package app.layout2;

import app.core.Preconditions;
import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;
import app.core.CoordinateCodec;

// Type 1 is auto, type 2 keeps fiftieths of a percent and type 3 keeps twips.
public final class PreferredWidth {
    public static PreferredWidth AUTO = new PreferredWidth(1, 0);
    /**
     * fromTwips(0) returns this shared instance.
     */
    static PreferredWidth ZERO = create(3, 0);
    /**
     * The raw type keeps the type as read, including 0, which the constructor maps to type 1
     * (auto).
     */
    private int rawType;
    private int type;
    private int value;

    private PreferredWidth(int rawType, int value) {
        this.rawType = rawType;
        type = rawType == 0 ? 1 : rawType;
        this.value = value;
    }

    public static PreferredWidth fromPercent(double percent) {
        // The percent is checked against 0 to 600 through Preconditions.clampValue before it is
        // converted.
        Preconditions.clampValue(percent, 0.0, 0.0, 600.0, 600.0, true, "percent");
        return createPercent(percent);
    }

    static PreferredWidth create(int type, int value) {
        return new PreferredWidth(type, value);
    }

    static double clampPoints(double points) {
        return MathUtil.clamp(points, 0.0, 1584.0);
    }

    static double clampPercent(double percent) {
        return MathUtil.clamp(percent, 0.0, 600.0);
    }

    static PreferredWidth fromPoints(double points) {
        return new PreferredWidth(3, CoordinateCodec.toTwips(points));
    }

    static PreferredWidth createPercent(double percent) {
        // For example, 12.5 percent is stored as 625.
        return new PreferredWidth(2, MathUtil.roundToInt(percent * 50.0));
    }

    static PreferredWidth fromTwips(int twips) {
        if (twips == 0) {
            return ZERO;
        }
        return new PreferredWidth(3, twips);
    }

    public final boolean equals(PreferredWidth other) {
        if (ObjectUtils.referenceEquals(null, other)) {
            return false;
        }
        if (ObjectUtils.referenceEquals(this, other)) {
            return true;
        }
        // The raw type is ignored, so a type-0 width with value 0 equals AUTO.
        return other.type == type && other.value == value;
    }

    public final int getType() {
        return type;
    }

    /**
     * Type 3 with value 1440 gives 72.0, type 2 with 625 gives 12.5, and auto gives 0.0.
     */
    public final double getValue() {
        int type = this.type;
        if (type != 1) {
            double amount;
            double divisor;
            if (type != 2) {
                if (type != 3) {
                    throw new IllegalStateException("Unknown preferred width type.");
                }
                amount = value;
                divisor = 20.0;
            } else {
                amount = value;
                divisor = 50.0;
            }
            return amount / divisor;
        }
        return 0.0;
    }

    final boolean isAutoOrZero() {
        return type == 1 || value <= 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (ObjectUtils.referenceEquals(null, o)) {
            return false;
        }
        if (ObjectUtils.referenceEquals(this, o)) {
            return true;
        }
        // The class must match exactly, not just be assignable.
        if (o.getClass() != PreferredWidth.class) {
            return false;
        }
        return equals((PreferredWidth) o);
    }

    final boolean isAbsolute() {
        return type == 3;
    }

    /**
     * False for a width read with type 0 (ftsNil in a DOC table operand), which gives no value;
     * such a width counts as automatic (getType 1) but is not an explicit auto width.
     */
    final boolean isSpecified() {
        return rawType != 0;
    }

    final boolean isAuto() {
        return type == 1;
    }

    final boolean hasKnownType() {
        int type = this.type;
        return type == 1 || type == 2 || type == 3;
    }

    @Override
    public final int hashCode() {
        // This uses the same fields as equals, so equal widths hash alike.
        return type * 397 ^ value;
    }

    final boolean isPercent() {
        return type == 2;
    }

    final boolean hasPositiveValue() {
        return value > 0;
    }

    final int getStoredValue() {
        return value;
    }

    final int getRawValue() {
        return value;
    }

    final int getRawType() {
        return rawType;
    }

    final PreferredWidth normalize() {
        // The value is cut to a signed 16-bit short and negatives become 0. Non-percent widths are
        // capped at 31680, and an auto width gets 0. For example, twips 70000 becomes 4464, and
        // twips 40000 becomes -25536 and then 0.
        short clipped = (short) value;
        int result = 0;
        int max = Math.max(0, clipped);
        if (getType() != 2) {
            max = Math.min(31680, max);
        }
        if (getType() != 1) {
            result = max;
        }
        // A percent that ends at 0 becomes AUTO, and an unchanged value returns this.
        return result == 0 && getType() == 2 ? AUTO : result == value ? this : create(getType(), result);
    }

    @Override
    public final String toString() {
        int type = this.type;
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    // The constructor accepts any type code, so an unknown type falls back to
                    // Object.toString.
                    return super.toString();
                }
                return NumberFormatter.formatDouble(getValue());
            }
            return NumberFormatter.formatDouble(getValue()) + "%";
        }
        return "Auto";
    }
}
