package app.layout;

/**
 * The sizes a chart legend's keys are laid out with (TableLayout): the key of an entry is ratio
 * times the entry's text height wide (a marker's radius is at most that much), and a legend that
 * shows a line series' key gets keys at least minWidth pixels wide, room for a short line segment
 * with its marker.
 */
final class LayoutDefaults {

    /** The width of a line series' legend key, in pixels. */
    static final float minWidth = 24.0F;

    /** A legend key's width (and a marker's largest radius) as a share of the entry's text height. */
    static final float ratio = 0.7F;

    private LayoutDefaults() {
    }
}
