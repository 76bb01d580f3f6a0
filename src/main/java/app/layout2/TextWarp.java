/*
 * Turns the DrawingML 3-D elements into style objects and turns their preset codes back into
 * names. Each static read entry point builds a fresh instance around the builder, whose
 * ElementReader must stand on the a:scene3d or a:sp3d element. The private readers take an
 * element's attributes first and its children after, and each child reader consumes its own
 * subtree before the parent loop asks for the next sibling. Preset names become table positions
 * through codeOf, with a fallback chosen per attribute, and the writer turns positions back into
 * names through nameAt, so reader and writer always agree as long as they use the same table.
 */
package app.layout2;

import app.core.StringIndexMap2;

/**
 * Reads the DrawingML 3-D elements: a:scene3d (camera, light rig, backdrop) into a StyleSnapshot
 * and a:sp3d (extrusion, contour, bevels, material) into a GraphicsState3, and names their preset
 * codes for the writer. A preset code is the position of its name in the schema's enumeration,
 * so reader and writer share the tables below.
 */
final class TextWarp extends ShapeTagHandler {

    /**
     * Camera preset codes; a prst value not found here is read as code 0, legacyObliqueTopLeft.
     */
    private static final String[] CAMERA_PRESETS = {
        "legacyObliqueTopLeft", "legacyObliqueTop", "legacyObliqueTopRight", "legacyObliqueLeft",
        "legacyObliqueFront", "legacyObliqueRight", "legacyObliqueBottomLeft", "legacyObliqueBottom",
        "legacyObliqueBottomRight", "legacyPerspectiveTopLeft", "legacyPerspectiveTop",
        "legacyPerspectiveTopRight", "legacyPerspectiveLeft", "legacyPerspectiveFront",
        "legacyPerspectiveRight", "legacyPerspectiveBottomLeft", "legacyPerspectiveBottom",
        "legacyPerspectiveBottomRight", "orthographicFront", "isometricTopUp", "isometricTopDown",
        "isometricBottomUp", "isometricBottomDown", "isometricLeftUp", "isometricLeftDown",
        "isometricRightUp", "isometricRightDown", "isometricOffAxis1Left", "isometricOffAxis1Right",
        "isometricOffAxis1Top", "isometricOffAxis2Left", "isometricOffAxis2Right",
        "isometricOffAxis2Top", "isometricOffAxis3Left", "isometricOffAxis3Right",
        "isometricOffAxis3Bottom", "isometricOffAxis4Left", "isometricOffAxis4Right",
        "isometricOffAxis4Bottom", "obliqueTopLeft", "obliqueTop", "obliqueTopRight", "obliqueLeft",
        "obliqueRight", "obliqueBottomLeft", "obliqueBottom", "obliqueBottomRight",
        "perspectiveFront", "perspectiveLeft", "perspectiveRight", "perspectiveAbove",
        "perspectiveBelow", "perspectiveAboveLeftFacing", "perspectiveAboveRightFacing",
        "perspectiveContrastingLeftFacing", "perspectiveContrastingRightFacing",
        "perspectiveHeroicLeftFacing", "perspectiveHeroicRightFacing",
        "perspectiveHeroicExtremeLeftFacing", "perspectiveHeroicExtremeRightFacing",
        "perspectiveRelaxed", "perspectiveRelaxedModerately" };

    /**
     * Light rig codes; an unknown rig name falls back to 0 (legacyFlat1), and threePt, for
     * instance, is code 12.
     */
    private static final String[] LIGHT_RIGS = {
        "legacyFlat1", "legacyFlat2", "legacyFlat3", "legacyFlat4", "legacyNormal1", "legacyNormal2",
        "legacyNormal3", "legacyNormal4", "legacyHarsh1", "legacyHarsh2", "legacyHarsh3",
        "legacyHarsh4", "threePt", "balanced", "soft", "harsh", "flood", "contrasting", "morning",
        "sunrise", "sunset", "chilly", "freezing", "flat", "twoPt", "glow", "brightRoom" };

    /**
     * Direction codes for the eight compass points; an unknown dir falls back to 1, the "t" entry.
     */
    private static final String[] LIGHT_DIRECTIONS = { "tl", "t", "tr", "l", "r", "bl", "b", "br" };

    /** Material 7 (warmMatte) is the default GraphicsState3 starts with. */
    private static final String[] MATERIALS = {
        "legacyMatte", "legacyPlastic", "legacyMetal", "legacyWireframe", "matte", "plastic", "metal",
        "warmMatte", "translucentPowder", "powder", "dkEdge", "softEdge", "clear", "flat",
        "softmetal" };

    /** Bevel 1 (circle) is the default Dimensions starts with. */
    private static final String[] BEVELS = {
        "relaxedInset", "circle", "slope", "cross", "angle", "softRound", "convex", "coolSlant",
        "divot", "riblet", "hardEdge", "artDeco" };

    /** Default bevel width and height: 6 points in EMUs. */
    private static final double DEFAULT_BEVEL_SIZE = 76200.0;

    /**
     * Local names of the elements and attributes these readers look for; the switch labels below
     * are positions in this list, for instance 12 for prst and 26 for w, and names not listed fall
     * to the default branches.
     */
    private static final StringIndexMap2 NAMES = new StringIndexMap2(
        "camera", "lightRig", "backdrop", "extLst", "rot", "anchor", "norm", "up", "bevelT", "bevelB",
        "extrusionClr", "contourClr", "prst", "fov", "zoom", "rig", "dir", "lat", "lon", "rev", "x",
        "y", "z", "dx", "dy", "dz", "w", "h", "extrusionH", "contourW", "prstMaterial");

    /**
     * Supplies the ElementReader for every step and is handed on to GraphicFrameReader for
     * extension lists.
     */
    private final AbstractBodyBuilder builder;

    /**
     * Passed to PercentUtil and ColorParser2 for the camera zoom and the extrusion and contour
     * colours.
     */
    private final NumberingState units;

    /**
     * An instance lives for one element read and holds no state beyond these two references.
     */
    private TextWarp(AbstractBodyBuilder builder, NumberingState units) {
        this.builder = builder;
        this.units = units;
    }

    /**
     * Same as the three-argument form with the snapshot flag false.
     */
    static StyleSnapshot readScene3d(AbstractBodyBuilder builder, NumberingState units) {
        return readScene3d(builder, false, units);
    }

    /**
     * Reads the a:scene3d element the builder stands on.
     *
     * @param immutable the flag the snapshot is made with (set for theme styles)
     */
    static StyleSnapshot readScene3d(AbstractBodyBuilder builder, boolean immutable, NumberingState units) {
        return new TextWarp(builder, units).readScene(new StyleSnapshot(immutable));
    }

    /**
     * Same as the three-argument form with the state flag false.
     */
    static GraphicsState3 readShape3d(AbstractBodyBuilder builder, NumberingState units) {
        return readShape3d(builder, false, units);
    }

    /**
     * Reads the a:sp3d element the builder stands on.
     *
     * @param visibility the flag the state is made with (set for theme styles)
     */
    static GraphicsState3 readShape3d(AbstractBodyBuilder builder, boolean visibility, NumberingState units) {
        return new TextWarp(builder, units).readShape(new GraphicsState3(visibility));
    }

    /**
     * Writer-side lookups: each turns a code read by this class back into its schema name through
     * nameAt.
     */
    static String cameraPresetName(int code) {
        return nameAt(CAMERA_PRESETS, code);
    }

    static String lightRigName(int code) {
        return nameAt(LIGHT_RIGS, code);
    }

    static String lightDirName(int code) {
        return nameAt(LIGHT_DIRECTIONS, code);
    }

    static String materialName(int code) {
        return nameAt(MATERIALS, code);
    }

    static String bevelName(int code) {
        return nameAt(BEVELS, code);
    }

    /** The name of a code, or "" for a code outside the table. */
    private static String nameAt(String[] names, int code) {
        // Example: code 2 in LIGHT_DIRECTIONS gives "tr", while -1 or 8 gives "", so an
        // out-of-range code yields an empty name.
        return code >= 0 && code < names.length ? names[code] : "";
    }

    /** The code of a name, or fallback for a name not in the table. */
    private static int codeOf(String[] names, String name, int fallback) {
        // Linear scan with exact, case-sensitive equals; a null name matches nothing and yields
        // fallback. Example: codeOf(MATERIALS, "metal", 7) returns 6.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return fallback;
    }

    private ElementReader reader() {
        return this.builder.getReader();
    }

    /**
     * Reads children until readNextChild reports the end of the starting element, storing camera,
     * light rig and backdrop in the snapshot's box, font and position models.
     */
    private StyleSnapshot readScene(StyleSnapshot scene) {
        // The tag is captured before the loop because getLocalName changes as children are read.
        String tag = reader().getLocalName();
        while (reader().readNextChild(tag)) {
            switch (NAMES.indexOf(reader().getLocalName())) {
                case 0:
                    scene.setBoxModel(readCamera());
                    break;
                case 1:
                    scene.setFontModel(readLightRig());
                    break;
                case 2:
                    scene.setPositionModel(readBackdrop());
                    break;
                case 3:
                    scene.setItems(GraphicFrameReader.read(this.builder));
                    break;
                default:
                    // An unknown child is skipped whole, so the loop resumes at its next sibling.
                    skipUnexpected(reader());
                    break;
            }
        }
        return scene;
    }

    /**
     * Attributes are read while the reader still stands on a:camera; then an a:rot child, if
     * present, becomes the paint.
     */
    private GraphicsState2 readCamera() {
        GraphicsState2 camera = new GraphicsState2();
        while (reader().moveToNextAttribute()) {
            switch (NAMES.indexOf(reader().getLocalName())) {
                case 12:
                    // An unknown preset name becomes code 0.
                    camera.setFlags(codeOf(CAMERA_PRESETS, reader().getValue(), 0));
                    break;
                case 13:
                    camera.setAngle(new ClockTime(reader().getDouble()));
                    break;
                case 14:
                    // zoom is a percentage that PercentUtil turns into the scale, using units for
                    // its format.
                    camera.setScale(PercentUtil.parse(reader().getValue(), this.units));
                    break;
                default:
                    unexpectedTag(reader());
                    break;
            }
        }
        while (reader().readNextChild("camera")) {
            if (NAMES.indexOf(reader().getLocalName()) == 4) {
                camera.setPaint(readRotation());
            } else {
                skipUnexpected(reader());
            }
        }
        return camera;
    }

    /**
     * The rig name goes to the end position and the direction to the start position; an a:rot
     * child becomes the attachment.
     */
    private TextRange readLightRig() {
        TextRange rig = new TextRange();
        while (reader().moveToNextAttribute()) {
            switch (NAMES.indexOf(reader().getLocalName())) {
                case 15:
                    rig.setEndPos(codeOf(LIGHT_RIGS, reader().getValue(), 0));
                    break;
                case 16:
                    // With no dir attribute the start position keeps whatever TextRange starts
                    // with; only a present but unrecognised name gets 1.
                    rig.setStartPos(codeOf(LIGHT_DIRECTIONS, reader().getValue(), 1));
                    break;
                default:
                    unexpectedTag(reader());
                    break;
            }
        }
        while (reader().readNextChild("lightRig")) {
            if (NAMES.indexOf(reader().getLocalName()) == 4) {
                rig.setAttachment(readRotation());
            } else {
                skipUnexpected(reader());
            }
        }
        return rig;
    }

    /** a:rot: latitude, longitude and revolution, in 60000ths of a degree. */
    private CellBorders2 readRotation() {
        // All three angles start at zero, so a missing lat, lon or rev reads as 0.
        CellBorders2 rotation = new CellBorders2();
        rotation.setTop(new ClockTime(0.0));
        rotation.setBottom(new ClockTime(0.0));
        rotation.setInsideVertical(new ClockTime(0.0));
        while (reader().moveToNextAttribute()) {
            switch (NAMES.indexOf(reader().getLocalName())) {
                case 17:
                    // lat, lon and rev land in top, bottom and inside-vertical, in that order.
                    rotation.setTop(new ClockTime(reader().getDouble()));
                    break;
                case 18:
                    rotation.setBottom(new ClockTime(reader().getDouble()));
                    break;
                case 19:
                    rotation.setInsideVertical(new ClockTime(reader().getDouble()));
                    break;
                default:
                    unexpectedTag(reader());
                    break;
            }
        }
        return rotation;
    }

    /**
     * Anchor, normal and up vector become the top, bottom and left borders; each starts as an
     * empty DoubleBox, so an absent child still leaves a non-null value.
     */
    private CellBorders readBackdrop() {
        CellBorders backdrop = new CellBorders();
        backdrop.setTopBorder(new DoubleBox());
        backdrop.setBottomBorder(new DoubleBox());
        backdrop.setLeftBorder(new DoubleBox());
        while (reader().readNextChild("backdrop")) {
            switch (NAMES.indexOf(reader().getLocalName())) {
                case 5:
                    backdrop.setTopBorder(readPoint());
                    break;
                case 6:
                    backdrop.setBottomBorder(readPoint());
                    break;
                case 7:
                    backdrop.setLeftBorder(readPoint());
                    break;
                case 3:
                    backdrop.setItems(GraphicFrameReader.read(this.builder));
                    break;
                default:
                    skipUnexpected(reader());
                    break;
            }
        }
        return backdrop;
    }

    /** a:anchor (x, y, z) or a:norm / a:up (dx, dy, dz) as width, height and depth. */
    private DoubleBox readPoint() {
        // x or dx fills the width, y or dy the height and z or dz the depth, so one reader serves
        // both attribute sets; a missing attribute leaves DoubleBox's own value.
        DoubleBox point = new DoubleBox();
        while (reader().moveToNextAttribute()) {
            switch (NAMES.indexOf(reader().getLocalName())) {
                case 20:
                case 23:
                    point.setWidth(reader().getDouble());
                    break;
                case 21:
                case 24:
                    point.setHeight(reader().getDouble());
                    break;
                case 22:
                case 25:
                    point.setDepth(reader().getDouble());
                    break;
                default:
                    unexpectedTag(reader());
                    break;
            }
        }
        return point;
    }

    /**
     * a:sp3d attributes map as follows: z to the stroke width, extrusionH to the dash offset,
     * contourW to the opacity, and prstMaterial to the line cap as a material code.
     */
    private GraphicsState3 readShape(GraphicsState3 shape) {
        while (reader().moveToNextAttribute()) {
            switch (NAMES.indexOf(reader().getLocalName())) {
                case 22:
                    shape.setStrokeWidth(reader().getDouble());
                    break;
                case 28:
                    shape.setDashOffset(reader().getDouble());
                    break;
                case 29:
                    shape.setOpacity(reader().getDouble());
                    break;
                case 30:
                    // An unknown material falls back to 7, the warmMatte default; "metal", for
                    // example, gives 6.
                    shape.setLineCap(codeOf(MATERIALS, reader().getValue(), 7));
                    break;
                default:
                    unexpectedTag(reader());
                    break;
            }
        }
        // Back from the attributes to the element: otherwise the name read is the last attribute's
        // (a:sp3d z="0" ...), and the child loop ends at once and misreads what follows.
        reader().moveToElement();
        String tag = reader().getLocalName();
        while (reader().readNextChild(tag)) {
            switch (NAMES.indexOf(reader().getLocalName())) {
                // bevelT fills the fill paint and bevelB the stroke paint; the extrusion colour
                // goes to the stroke gradient and the contour colour to the fill gradient.
                case 8:
                    shape.setFillPaint(readBevel());
                    break;
                case 9:
                    shape.setStrokePaint(readBevel());
                    break;
                case 10:
                    shape.setStrokeGradient(ColorParser2.parseColorList(reader(), this.units));
                    break;
                case 11:
                    shape.setFillGradient(ColorParser2.parseColorList(reader(), this.units));
                    break;
                case 3:
                    shape.setItems(GraphicFrameReader.read(this.builder));
                    break;
                default:
                    skipUnexpected(reader());
                    break;
            }
        }
        return shape;
    }

    /** a:bevelT / a:bevelB: w is kept as the height and h as the width, as the writer reads them. */
    private Dimensions readBevel() {
        // Both sizes start at DEFAULT_BEVEL_SIZE, so a bevel with no w or h is 76200 by 76200,
        // that is 6 points at 12700 EMUs a point.
        Dimensions bevel = new Dimensions();
        bevel.setHeight(DEFAULT_BEVEL_SIZE);
        bevel.setWidth(DEFAULT_BEVEL_SIZE);
        while (reader().moveToNextAttribute()) {
            switch (NAMES.indexOf(reader().getLocalName())) {
                case 26:
                    bevel.setHeight(reader().getDouble());
                    break;
                case 27:
                    bevel.setWidth(reader().getDouble());
                    break;
                case 12:
                    // This prst value is looked up in BEVELS, not CAMERA_PRESETS, and an unknown
                    // one becomes 1; "angle", for instance, gives 4.
                    bevel.setScale(codeOf(BEVELS, reader().getValue(), 1));
                    break;
                default:
                    unexpectedTag(reader());
                    break;
            }
        }
        return bevel;
    }
}
