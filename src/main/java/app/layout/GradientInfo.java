package app.layout;

import java.util.ArrayList;

/**
 * The gradient of a chart line's fill (ProtectionInfo.getGradient, DrawingML a:gradFill): its stops
 * (Shape2: a position and a colour each) in order, the angle of a linear gradient in 60000ths of a
 * degree (2700000 = 45 degrees), the gradient flags and its mode (the path type: 1 linear, 2 and
 * up the radial/rectangular/shape paths).
 */
class GradientInfo {
    final ArrayList<Shape2> stops = new ArrayList<Shape2>();
    int angle;
    int flags;
    int mode;

    void addStop(Shape2 stop) {
        this.stops.add(stop);
    }

    int getStopCount() {
        return this.stops.size();
    }

    Shape2 getStop(int index) {
        return this.stops.get(index);
    }

    /** Takes other's angle, flags, mode and stops (the stop objects are shared; they are not changed after they are added). */
    void copyFrom(GradientInfo other) {
        this.angle = other.angle;
        this.flags = other.flags;
        this.mode = other.mode;
        this.stops.clear();
        this.stops.addAll(other.stops);
    }

    boolean isSameAs(GradientInfo other) {
        if (other == null || this.angle != other.angle || this.flags != other.flags || this.mode != other.mode
                || this.stops.size() != other.stops.size()) {
            return false;
        }
        for (int i = 0; i < this.stops.size(); i++) {
            if (!java.util.Objects.equals(this.stops.get(i), other.stops.get(i))) {
                return false;
            }
        }
        return true;
    }
}
