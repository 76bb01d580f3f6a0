/*
 * Stands in as a text-run style that carries nothing: bounds and options are null, start, end and
 * natural width read as zero, setters ignore their argument, and the type is fixed at 2.
 */
package app.core;

/** Represents a null paint. */
final class NullPaint implements TextRunStyle {
    @Override
    public final BoundingBox getBounds() {
        return null;
    }
    @Override
    public final void setStart(double alpha) {    
    }
    @Override
    public final double getStart() {
        return 0.0;
    }
    @Override
    public final void setEnd(double width) {
    }
    @Override
    public final Options getOptions() {
        return null;
    }
    @Override
    public final double getEnd() {
        return 0;
    }
    @Override
    public final double getNaturalWidth() {
        return 0;
    }
    @Override
    public final int getType() {
        return 2;
    }
}
