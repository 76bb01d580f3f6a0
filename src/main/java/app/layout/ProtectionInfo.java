package app.layout;

/**
 * The fill of a chart element's line (Transformer's line fill): its state -- 0 automatic, 1 a set
 * fill, 2 no line (the element's line hidden; Transformer.isHidden) -- and the gradient the line is
 * filled with, made on first use.
 */
class ProtectionInfo {
    private final Transformer owner;
    private int state;
    private GradientInfo gradient;

    ProtectionInfo(Transformer owner) {
        this.owner = owner;
    }

    Transformer getOwner() {
        return this.owner;
    }

    int getState() {
        return this.state;
    }

    void setState(int state) {
        this.state = state;
    }

    /** The gradient of the line fill, made when missing. */
    GradientInfo getGradient() {
        if (this.gradient == null) {
            this.gradient = new GradientInfo();
        }
        return this.gradient;
    }

    /** Takes other's state and a copy of its gradient (references are kept by the mapper's caller). */
    void copyFrom(ProtectionInfo other, ReferenceMapper mapper) {
        this.state = other.state;
        if (other.gradient == null) {
            this.gradient = null;
        } else {
            this.gradient = new GradientInfo();
            this.gradient.copyFrom(other.gradient);
        }
    }

    boolean isSameAs(ProtectionInfo other) {
        if (other == null || this.state != other.state) {
            return false;
        }
        if (this.gradient == null || other.gradient == null) {
            return this.gradient == other.gradient;
        }
        return this.gradient.isSameAs(other.gradient);
    }
}
