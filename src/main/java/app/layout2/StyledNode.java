package app.layout2;

import app.core.Casts;

/**
 Element with a lazily created layout box and an optional style collection.
 */
abstract class StyledNode extends ShapeElement implements FormatterProvider {
    private LayoutBox3 lineStyle;
    protected StyleCollection2 format;

    @Override
    ShapeElement cloneDeep(boolean deep, PairVisitor options) {
        // A copied layout box is taken through getContainer and the format through copy. Null
        // fields stay null in the clone.
        StyledNode result = (StyledNode)super.cloneDeep(deep, options);
        LayoutBox3 container = this.lineStyle;
        if (container != null) result.lineStyle = container.getContainer();
        StyleCollection2 lockedStyles1 = this.format;
        if (lockedStyles1 != null) result.format = lockedStyles1.copy();
        return result;
    }

    @Override
    public final LayoutBox3 getFormatter() {
        // Settings of any kind but a NullStyleHandler (which defers to the style context) answer
        // directly. Otherwise the parent's owner supplies the formatter, and null results when it
        // does not provide one.
        if (!(this.getSettings() instanceof NullStyleHandler)) return this.getSettings();
        ShapeBase base = Casts.as(this.getLayout(), ShapeBase.class);
        if (base != null && base.getOwnerDocument() instanceof FormatterProvider) return ((FormatterProvider)base.getOwnerDocument()).getFormatter();
        return null;
    }

    public boolean isScaled() {
        // Kind 3 never counts as scaled. Otherwise a scale below 1 on either axis does.
        if (this.getSettings() != null && this.getSettings().getKind() != 3) {
            return this.getSettings().getScaleX() < 1.0 || this.getSettings().getScaleY() < 1.0;
        }
        return false;
    }

    public final LayoutBox3 getSettings() {
        // Created on first use, so after setSettings(null) the next call makes a fresh one.
        if (this.lineStyle == null) this.lineStyle = new PathCommand();
        return this.lineStyle;
    }

    public StyleCollection2 getFormat() {
        return this.format;
    }

    public void setFormat(StyleCollection2 format) {
        this.format = format;
    }

    public final void setSettings(LayoutBox3 settings) {
    

        this.lineStyle = settings;
    }
}
