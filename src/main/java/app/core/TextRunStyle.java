package app.core;

/**
 * Start and end have setters; bounds, options and type are read-only here.
 */
public interface TextRunStyle {
    BoundingBox getBounds();

    void setStart(double value);

    double getStart();

    void setEnd(double value);

    Options getOptions();

    int getType();

    double getEnd();

    /** The width the item needs when it is not stretched (its measured width). */
    double getNaturalWidth();
}
