package app.layout2;

/**
 * How the leader line of one data label meets the label: the preferred length, in points, from
 * the top of the label box down to the arm the leader ends in (LabelPlacer2). NaN when unset; the
 * arm then sits one line height of the label's font below the top.
 */
final class LeaderStyle {
    private float preferredLength = Float.NaN;

    final float getPreferredLength() {
        return preferredLength;
    }
}
