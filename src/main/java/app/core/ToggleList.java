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
}
