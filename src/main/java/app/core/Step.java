/*
 * An immutable holder of a Point3 value, a float weight and a flag taken from the constructor's
 * isSolid argument, each exposed through a getter.
 */
package app.core;

public final class Step {

    private Point3 value;
    private float weight;
    private boolean flag;

    public Step(Point3 value, float weight, boolean isSolid) {
        this.value = value;
        this.weight = weight;
        this.flag = isSolid;
    }

    public final boolean isFlag() {
        return flag;
    }

    public final float getWeight() {
        return weight;
    }

    public final Point3 getValue() {
        return value;
    }
}
