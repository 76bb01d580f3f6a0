/*
 * Holds one set of style values (font fields, fill and outline colours, several integer settings)
 * and three optional effect objects (EffectSet, Settings, ShadowStyle), which are created on
 * demand. Setters for the private integers also OR a bit into flagBits. Copying is split into
 * copyStyle and copyEffects. Each copies the reference key (label or styleKey), and copies its own
 * values only when that key is null. equals compares both groups of values, and isModified reports
 * whether anything differs from the defaults.
 */
package app.layout;

import app.core.Color2;
import java.util.Objects;


public class Properties {
    String label;
    String fontFamily;
    int weight;
    int size;
    int angle;
    ColorSpec fill;
    ColorSpec outline;
    /**
     * 14 is the default; hasLayout counts any other value as a change.
     */
    int kind;
    private int rotation;
    private int borderWidth;
    private int padding;
    private int fillMode;
    private int alignment;
    private int opacity;
    EffectSet effects;
    Settings lineStyle;
    /**
     * Bits recording which setters were called, even with 0: 1 fill mode, 2 alignment, 4 padding,
     * 16 border width, 32 opacity, 64 rotation. The copy methods and equals ignore these bits.
     */
    short flagBits;
    String styleKey;
    ShadowStyle shadow;
    String caption;
    private Object source;

    Properties(Object source) {
        this.fillMode = 0;
        this.borderWidth = 0;
        this.kind = 14;
        this.source = source;
        this.kind = 14;
    }

    private void ensureDefaults() {
        if (this.effects == null) {
            // Creates any missing EffectSet (preset 46) and Settings (level 25, step 5). Since
            // preset 46 is non-zero, hasEffects is true afterwards, so for example setAngle(0) on
            // a new object still makes isModified true.
            this.getOrCreateEffects().setPreset(46);
        }
        if (this.lineStyle == null) {
            this.getOrCreateLineStyle().setLevel(25);
            this.getOrCreateLineStyle().setStep(5);
        }
    }

    void setFlag(int flag) {
        this.flagBits |= (short) flag;
    }

    boolean hasEffects() {
        if (this.effects != null && this.effects.preset != 0) {
            return true;
        }
        // Hue 27 counts as no line effect; ensureDefaults does not set the hue.
        if (this.lineStyle != null && this.lineStyle.getHue() != 27) {
            return true;
        }
        return this.shadow != null;
    }

    boolean hasLayout() {
        if (this.weight != 0) {
            return true;
        }
        if (this.angle != 0) {
            return true;
        }
        if (this.size != 0) {
            return true;
        }
        if (this.getKind() != 14) {
            return true;
        }
        if (this.getBorderWidth() != 0) {
            return true;
        }
        if (this.getFillMode() != 0) {
            return true;
        }
        if (this.outline != null) {
            return true;
        }
        return this.fill != null;
    }

    EffectSet getOrCreateEffects() {
        if (this.effects == null) {
            this.effects = new EffectSet();
        }
        return this.effects;
    }

    Settings getOrCreateLineStyle() {
        if (this.lineStyle == null) {
            this.lineStyle = new Settings();
        }
        return this.lineStyle;
    }

    ShadowStyle getOrCreateShadow() {
        if (this.shadow == null) {
            this.shadow = new ShadowStyle();
        }
        return this.shadow;
    }

    public void setAngle(final double angle) {
        // The angle is stored first and the defaults are filled in afterwards; setBlurRadius fills
        // in the defaults first, so the blur it sets is not followed by ensureDefaults.
        this.angle = NumberUtil5.toEmuRounded(angle);
        this.ensureDefaults();
    }

    public void setBlurRadius(final double blurRadius) {
        this.ensureDefaults();
        this.getOrCreateEffects().setBlur(NumberUtil5.scaledInt(blurRadius));
    }

    public void setOffsetX(final double offsetX) {
        // Unlike setAngle and setBlurRadius, the offset and effect-angle setters create a bare
        // EffectSet without the defaults.
        this.getOrCreateEffects().setOffsetX(NumberUtil5.scaledInt(offsetX));
    }

    public void setOffsetY(final double offsetY) {
        this.getOrCreateEffects().setOffsetY(NumberUtil5.scaledInt(offsetY));
    }

    public void setEffectAngle(final double effectAngle) {
        this.getOrCreateEffects().setAngle(NumberUtil5.scaledInt(effectAngle));
    }

    void setPadding(int value) {
        this.padding = value;
        this.setFlag(4);
    }

    void setAlignment(int value) {
        this.alignment = value;
        this.setFlag(2);
    }

    void copyEffects(Properties other, ReferenceMapper mapper) {
        this.styleKey = other.styleKey;
        // A non-null styleKey is copied on its own and the effect objects are left as they are.
        // Otherwise each of other's effect objects is deep-copied into a new instance, while any
        // this already holds is kept when other has none.
        if (this.styleKey == null) {
            if (other.shadow != null) {
                this.shadow = new ShadowStyle();
                this.getOrCreateShadow().copyFrom(other.shadow);
            }
            if (other.lineStyle != null) {
                this.lineStyle = new Settings();
                this.lineStyle.copyFrom(other.lineStyle);
            }
            if (other.effects != null) {
                this.effects = new EffectSet();
                this.effects.copyFrom(other.effects);
            }
            this.caption = other.caption;
        }
    }

    boolean equalsEffects(Properties other) {
        // In each of the three groups, two nulls match, exactly one null fails, and two objects
        // are compared by value.
        if (this.shadow != null || other.shadow != null) {
            if (this.shadow == null) {
                return false;
            }
            if (other.shadow == null) {
                return false;
            }
            if (!this.shadow.isSame(other.shadow)) {
                return false;
            }
        }
        if (this.lineStyle != null || other.lineStyle != null) {
            if (this.lineStyle == null) {
                return false;
            }
            if (other.lineStyle == null) {
                return false;
            }
            if (!this.lineStyle.equalsSettings(other.lineStyle)) {
                return false;
            }
        }
        if (this.effects != null || other.effects != null) {
            if (this.effects == null) {
                return false;
            }
            if (other.effects == null) {
                return false;
            }
            if (!this.effects.isSame(other.effects)) {
                return false;
            }
        }
        return StringUtil.areEqual(this.caption, other.caption);
    }

    void setFillMode(int value) {
        this.fillMode = value;
        this.setFlag(1);
    }

    void setBorderWidth(int value) {
        this.borderWidth = value;
        this.setFlag(16);
    }

    void setOpacity(int value) {
        this.opacity = value;
        this.setFlag(32);
    }

    int getAlignment() {
        return this.alignment;
    }

    void copyAll(Properties other, ReferenceMapper mapper) {
        // The two copies touch separate fields, so their order does not matter.
        this.copyEffects(other, mapper);
        this.copyStyle(other, mapper);
    }

    int getFillMode() {
        return this.fillMode;
    }

    void setRotation(int value) {
        this.rotation = value;
        this.setFlag(64);
    }

    int getOpacity() {
        return this.opacity;
    }

    int getRotation() {
        return this.rotation;
    }

    int getPadding() {
        return this.padding;
    }

    public int getKind() {
        return this.kind;
    }

    public double getAngle() {
        // Returns the scaled EffectSet angle (the value setEffectAngle stores), or 0 without
        // creating an EffectSet; the angle field is not read here.
        if (this.effects != null) return NumberUtil5.scaleFactor(this.effects.getAngle());
        return 0;
    }

    int getBorderWidth() {
        return this.borderWidth;
    }

    public Shape2 toFormatInfo() {
        // Without a fill, a transparent ColorSpec is supplied, so the result always carries a
        // colour.
        if (this.fill == null) return new Shape2(this.getSource(), new ColorSpec(false, 2, Color2.TRANSPARENT.getValue()));
        return new Shape2(this.getSource(), this.fill);
    }

    public double getBlurRadius() {
        // Reading creates an empty EffectSet when none exists, as the two offset getters also do.
        return NumberUtil5.scaleFactor(this.getOrCreateEffects().getBlur());
    }

    public double getSize() {
        return NumberUtil5.emuFromInt(this.size);
    }

    public double getOffsetX() {
        return NumberUtil5.scaleFactor(this.getOrCreateEffects().getOffsetX());
    }

    public double getOffsetY() {
        return NumberUtil5.scaleFactor(this.getOrCreateEffects().getOffsetY());
    }

    Context2 getSource() {
        // The source is accepted as a Context2 or a SourceWrapper holding one; anything else
        // yields null.
        if (this.source instanceof Context2) {
            return (Context2) this.source;
        }
        if (this.source instanceof SourceWrapper) {
            return ((SourceWrapper) this.source).context;
        }
        return null;
    }

    boolean isModified() {
        // Any non-empty key or font name counts, as do effects (see hasEffects) or layout values
        // (see hasLayout).
        if (!StringUtil.isEmpty(this.styleKey)) return true;
        if (!StringUtil.isEmpty(this.label)) return true;
        if (!StringUtil.isEmpty(this.fontFamily)) return true;
        if (this.hasEffects()) return true;
        if (this.hasLayout()) return true;
        return false;
    }

    void copyStyle(Properties other, ReferenceMapper mapper) {
        this.label = other.label;
        // A non-null label is copied on its own and the remaining style values are left as they
        // are. Otherwise fill and outline are deep-copied when other has them, and every integer
        // field is copied.
        if (this.label == null) {
            this.weight = other.weight;
            this.fontFamily = other.fontFamily;
            this.size = other.size;
            this.angle = other.angle;
            if (other.fill != null) {
                this.fill = new ColorSpec(true);
                this.fill.copyFrom(other.fill);
            }
            if (other.outline != null) {
                this.outline = new ColorSpec(true);
                this.outline.copyFrom(other.outline);
            }
            this.kind = other.kind;
            this.rotation = other.rotation;
            this.borderWidth = other.borderWidth;
            this.opacity = other.opacity;
            this.padding = other.padding;
            this.fillMode = other.fillMode;
            this.alignment = other.alignment;
        }
    }

    boolean isSameStyle(Properties other) {
        if (this.weight != other.weight) return false;
        if (!StringUtil.areEqual(this.fontFamily, other.fontFamily)) return false;
        if (this.size != other.size) return false;
        if (this.angle != other.angle) return false;
        if (this.fill != null || other.fill != null) {
            if (this.fill == null) return false;
            if (other.fill == null) return false;
            if (!this.fill.equalsValue(other.fill)) return false;
        }
        if (this.outline != null || other.outline != null) {
            if (this.outline == null) return false;
            if (other.outline == null) return false;
            if (!this.outline.equalsValue(other.outline)) return false;
        }
        if (this.kind != other.kind) return false;
        if (this.rotation != other.rotation) return false;
        if (this.opacity != other.opacity) return false;
        if (this.borderWidth != other.borderWidth) return false;
        if (this.padding != other.padding) return false;
        if (this.alignment != other.alignment) return false;
        if (this.fillMode != other.fillMode) return false;
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Properties)) return false;
        final Properties other = (Properties) o;
        // label, styleKey and flagBits take no part in equality.
        if (!this.isSameStyle(other)) return false;
        if (!this.equalsEffects(other)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Only integer fields that isSameStyle compares are hashed, so equal objects always hash
        // alike; a field added here also has to be compared in equals.
        return Objects.hash(this.weight, this.size, this.angle, this.kind, this.rotation, this.opacity,
                this.borderWidth, this.padding, this.alignment, this.fillMode);
    }
}
