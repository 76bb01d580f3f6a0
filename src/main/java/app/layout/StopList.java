package app.layout;

import app.core.Color2;

import java.util.ArrayList;

/**
 * The colour stops of a gradient fill (StyleBuilder's item list, a line's gradient in
 * ConnectorShape): stops in the order they were added; StyleBuilder sorts them by position when it
 * builds the paint.
 */
class StopList implements ZoomableView {

    private final ArrayList<GradientStop> stops = new ArrayList<GradientStop>();

    int getCount() {
        return this.stops.size();
    }

    GradientStop getStop(int index) {
        return this.stops.get(index);
    }

    /** Appends a stop of the given colour at position percent (0 to 100) and returns it. */
    GradientStop addStop(Color2 color, float position) {
        GradientStop stop = new GradientStop(color, position);
        this.stops.add(stop);
        return stop;
    }

    void clear() {
        this.stops.clear();
    }

    /**
     * Whether other holds the same stops in the same order: equal positions and equal colours
     * (all four channels).
     */
    boolean sameStops(StopList other) {
        if (other == null || other.getCount() != getCount()) {
            return false;
        }
        for (int i = 0; i < getCount(); i++) {
            GradientStop a = getStop(i);
            GradientStop b = other.getStop(i);
            if (a.getPosition() != b.getPosition()) {
                return false;
            }
            Color2 ca = a.getColor();
            Color2 cb = b.getColor();
            if (ca == null || cb == null) {
                if (ca != cb) {
                    return false;
                }
            } else if (ca.getRed() != cb.getRed() || ca.getGreen() != cb.getGreen() || ca.getBlue() != cb.getBlue()
                    || ca.getAlpha() != cb.getAlpha()) {
                return false;
            }
        }
        return true;
    }

    /** LayoutHost's view of the list: adds a stop of colour target at position zoom. */
    @Override
    public void setZoom(Color2 target, float zoom) {
        addStop(target, zoom);
    }

    @Override
    public GradientStop getItem(int index) {
        return getStop(index);
    }
}
