package app.layout;

/**
 * The picture settings of a chart element's shape properties (ShapeProperties record types 35,
 * 36, 44, 47 and 48; set on scatter and pie series by NumberUtil4): the picture type, the option
 * flag applied to the series and the number of points the picture stands for.
 */
class PictureProps {

    /** The shape properties the settings belong to. */
    private final ShapeProperties owner;

    private int type;

    private int flag;

    private int pointCount;

    PictureProps(ShapeProperties owner) {
        this.owner = owner;
    }

    void setType(int type) {
        this.type = type;
    }

    /** Sets the option flag of the series (scatter and pie groups). */
    void applyFlag(int flag) {
        this.flag = flag;
    }

    int getPointCount() {
        return this.pointCount;
    }

    /** Takes the other settings' values; the owner stays. */
    void copyFrom(PictureProps other) {
        this.type = other.type;
        this.flag = other.flag;
        this.pointCount = other.pointCount;
    }
}
