package app.core;

/**
 * Maps the polygon fill mode of a metafile (1 ALTERNATE, 2 WINDING) to the fill rule of a path
 * (PathSegments flags: 0 even-odd, 1 non-zero winding).
 */
final class FillModes {

    private FillModes() {
    }

    /** 1 for WINDING, 0 (even-odd) for ALTERNATE and anything else. */
    static int toFillModeIndex(int polyFillMode) {
        return polyFillMode == 2 ? 1 : 0;
    }
}
