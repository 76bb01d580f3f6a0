/*
 * Pairs a ColorSpec state with a whole-millisecond time and its owner; count, length and scale
 * read or replace the state through ColorSpec's static helpers.
 */
package app.layout;

public class TimeValue {
    private TimeOwner owner;
    ColorSpec state;
    private int millis = 0;

    TimeValue(TimeOwner owner) {
        this.owner = owner;
        this.state = new ColorSpec(true);
    }

    int getCount() {
        return ColorSpec.getPercentage(this.state);
    }

    void addCount(int count) {
        this.state = ColorSpec.withPercentage(this.state, count);
    }

    void copyFrom(TimeValue other, ReferenceMapper mapper) {
        this.state.copyFromForContext(other.state, mapper);
        this.millis = other.millis;
    }

    /**
     * Both state values and millis must match; the owner is not compared.
     */
    boolean equalsState(TimeValue other) {
        return !this.state.equalsValue(other.state) ? false : this.millis == other.millis;
    }

    /**
     * Matches when the color reference is level plus 4, e.g. level 2 matches 6.
     */
    boolean isAtLevel(int level) {
        return this.state.getColorRef() == level + 4;
    }

    public Shape2 createHandle() {
        Context2 context = this.owner.getContext().context;
        Shape2 handle = new Shape2(context);
        handle.fill = this.state;
        return handle;
    }

    public double getSeconds() {
        return this.millis / 1000.0D;
    }

    public double getLength() {
        return ColorSpec.getOpacity(this.state);
    }

    public void setSeconds(double seconds) {
        // Rounds half up for non-negative input, e.g. 1.2345 s gives 1235 ms; negative input is
        // cast toward zero after adding 0.5, e.g. -0.0016 s gives -1.
        this.millis = (int)(seconds * 1000.0D + 0.5D);
    }

    public void scale(double factor) {
        this.state = ColorSpec.withTransparency(this.state, factor);
    }
}
