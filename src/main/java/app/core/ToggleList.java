package app.core;

/**
 * A sequence of points with an enabled flag.
 *
 */
public final class ToggleList extends PointSequence<Point3> {

    private boolean enabled;

    public ToggleList() {

        super();
        enabled = true;
    }

    public ToggleList(int count, boolean enabled) {

        super();
        setCount(count);
        this.enabled = enabled;
    }

    public ToggleList(boolean enabled) {

        super();
        this.enabled = enabled;
    }

    private void updateState(final boolean state) {

    	// Every item must be a Point3, or the cast throws ClassCastException.
    	final Point3[]collection = new Point3[getItems().size()];

        for (int i = 0; i < getItems().size(); ++i) {

            collection[i] = (Point3) getItems().get(i);
        }

        // The points are flipped only when the order check differs from state. The enabled field
        // is never changed here.
        if (FixedMath.checkOrder(collection) != state) {

            flip();
        }
    }

    @Override
    public final void accept(ShapeVisitor visitor) {

        // beginChild comes before the children are visited and endChild after them.
        visitor.beginChild(this);
        super.accept(visitor);
        visitor.endChild(this);
    }

    /** The point at index (same as get). */
    public final Point3 getPoint(int index) {
        return get(index);
    }

    /** The number of points in the list (LengthCounter.countPoints adds these up). */
    public final int getLength() {
        return getCount();
    }

    /** The number of points (same as getCount). */
    public final int getPointCount() {
        return getCount();
    }

    /** Same as {@link #add(Object)}: appends a point. */
    public final void addPoint(Point3 point) {
        add(point);
    }

    public final boolean isEnabled() {
        
        return enabled;
    }

	/**
	 * Enables the list.
	 */
    public final void enable() {

        enabled = true;
    }

	/**
	 * Flips the points unless their order check already yields {@code false}.
	 */
    public final void disableAll() {

        updateState(false);
    }

	/**
	 * Flips the points unless their order check already yields {@code true}.
	 */
    public final void enableAll() {

        updateState(true);
    }

    /** The flag given to the constructor (same as {@link #isEnabled()}); copies pass it on. */
    public final boolean getFlags() {
        return enabled;
    }

    /** Same as {@link #getFlags()}. */
    public final boolean getKind() {
        return enabled;
    }

    /** Turns the points clockwise, the winding of a hole (same as {@link #disableAll()}). */
    public final void markAsHole() {
        updateState(false);
    }

    /** Turns the points counter-clockwise, the winding of an outer path (same as {@link #enableAll()}). */
    public final void markAsOuter() {
        updateState(true);
    }
}
