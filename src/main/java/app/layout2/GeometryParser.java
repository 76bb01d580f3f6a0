package app.layout2;

import java.util.ArrayList;

/**
 * Reads DrawingML geometry: preset geometries by name (a:prstGeom prst, a:prstTxWarp prst) and
 * the guide lists (a:avLst adjust values, a:gdLst guides) whose a:gd entries give a name and a
 * formula ("*&#47; w 1 2", "val 50000").
 */
final class GeometryParser {
    private GeometryParser() {
    }

    /** A geometry that stands for the named preset shape, without adjust values of its own. */
    static CustomGeometry createPresetGeometry(String presetName) {
        CustomGeometry geometry = new CustomGeometry();
        geometry.setPreset(presetName);
        return geometry;
    }

    /**
     * Reads the a:gd children of the a:avLst element the reader stands on into guides.
     * rebuildable marks the entries as replaceable when the adjust values are rebuilt from a
     * shape's own adjustments.
     */
    static void parseAdjustValues(ArrayList<FormulaEntry> guides, boolean rebuildable, ElementReader reader) {
        readGuides(guides, rebuildable, reader);
    }

    /** Reads the a:gd children of the a:gdLst element the reader stands on into guides. */
    static void parseGuideList(ArrayList<FormulaEntry> guides, boolean rebuildable, ElementReader reader) {
        readGuides(guides, rebuildable, reader);
    }

    private static void readGuides(ArrayList<FormulaEntry> guides, boolean rebuildable, ElementReader reader) {
        String listName = reader.getLocalName();
        FormulaFactory formulas = new FormulaFactory();
        while (reader.readChildOf(listName)) {
            if ("gd".equals(reader.getLocalName())) {
                String name = reader.getAttribute("name", "");
                String formula = reader.getAttribute("fmla", "val 0");
                guides.add(new FormulaEntry(name, formulas.resolve(formula), rebuildable));
            } else {
                reader.skip();
            }
        }
    }

    /** Path fill modes by name, in PathBuilder's numbering (0 lighten .. 5 norm). */
    private static final String[] FILL_MODES = {"lighten", "lightenLess", "darken", "darkenLess", "none", "norm"};

    /**
     * Reads the a:custGeom element the reader stands on: adjust values (a:avLst), guides
     * (a:gdLst), connection sites (a:cxnLst), the text rectangle (a:rect) and the paths
     * (a:pathLst). Handles (a:ahLst) are not kept. Coordinates stay guide names or numbers in the
     * path's own space, so the units are not needed to read them.
     */
    static CustomGeometry parseCustomGeometry(ElementReader reader, NumberingState units) {
        CustomGeometry geometry = new CustomGeometry();
        Context3 guides = geometry.getGuides();
        while (reader.readChildOf("custGeom")) {
            String name = reader.getLocalName();
            if ("avLst".equals(name) || "gdLst".equals(name)) {
                boolean adjust = "avLst".equals(name);
                while (reader.readChildOf(name)) {
                    if ("gd".equals(reader.getLocalName())) {
                        String guideName = reader.getAttribute("name", "");
                        String formula = reader.getAttribute("fmla", "val 0");
                        if (adjust) {
                            guides.addAdjust(guideName, formula, false);
                        } else {
                            guides.addExtra(guideName, formula, false);
                        }
                    }
                    reader.skip();
                }
            } else if ("cxnLst".equals(name)) {
                while (reader.readChildOf("cxnLst")) {
                    if ("cxn".equals(reader.getLocalName())) {
                        ExtensionHolder connection = new ExtensionHolder(reader.getAttribute("ang", "0"));
                        while (reader.readChildOf("cxn")) {
                            if ("pos".equals(reader.getLocalName())) {
                                connection.setExtension(readPoint(reader));
                            }
                            reader.skip();
                        }
                        geometry.getConnections().add(connection);
                    } else {
                        reader.skip();
                    }
                }
            } else if ("rect".equals(name)) {
                geometry.setTextRect(new RectangleSpec(reader.getAttribute("l", "0"), reader.getAttribute("t", "0"),
                        reader.getAttribute("r", "r"), reader.getAttribute("b", "b")));
                reader.skip();
            } else if ("pathLst".equals(name)) {
                while (reader.readChildOf("pathLst")) {
                    if ("path".equals(reader.getLocalName())) {
                        geometry.addPath(readPath(reader));
                    } else {
                        reader.skip();
                    }
                }
            } else {
                reader.skip();
            }
        }
        return geometry;
    }

    /** Reads one a:path: its size, fill mode, stroke and extrusion flags and drawing commands. */
    static PathBuilder readPath(ElementReader reader) {
        PathBuilder path = new PathBuilder();
        String width = reader.getAttribute("w", null);
        if (width != null) {
            path.setWidth(parseInt(width));
        }
        String height = reader.getAttribute("h", null);
        if (height != null) {
            path.setHeight(parseInt(height));
        }
        String fill = reader.getAttribute("fill", "norm");
        for (int i = 0; i < FILL_MODES.length; i++) {
            if (FILL_MODES[i].equals(fill)) {
                path.setFillMode(i);
            }
        }
        path.setStroked(isOn(reader.getAttribute("stroke", "1")));
        path.setExtrusionOk(isOn(reader.getAttribute("extrusionOk", "1")));
        while (reader.readChildOf("path")) {
            String name = reader.getLocalName();
            if ("moveTo".equals(name)) {
                MoveSegment move = new MoveSegment();
                move.setPoint(readPoints(reader, 1)[0]);
                path.addSegment(move);
            } else if ("lnTo".equals(name)) {
                path.addSegment(new LineToSegment(readPoints(reader, 1)[0]));
            } else if ("cubicBezTo".equals(name)) {
                path.addSegment(new CubicBezierSegment(readPoints(reader, 3)));
            } else if ("quadBezTo".equals(name)) {
                path.addSegment(new QuadCurveSegment(readPoints(reader, 2)));
            } else if ("arcTo".equals(name)) {
                ArcSegment arc = new ArcSegment();
                arc.setWidthRadius(new FormulaValue(reader.getAttribute("wR", "0")));
                arc.setHeightRadius(new FormulaValue(reader.getAttribute("hR", "0")));
                arc.setStartAngle(new CellValue(reader.getAttribute("stAng", "0")));
                arc.setSweepAngle(new CellValue(reader.getAttribute("swAng", "0")));
                path.addSegment(arc);
                reader.skip();
            } else if ("close".equals(name)) {
                path.addSegment(new CopyableCloseHandler());
                reader.skip();
            } else {
                reader.skip();
            }
        }
        return path;
    }

    /**
     * Reads the a:pt children of the command the reader stands on. Points the command lacks stay
     * at the origin.
     */
    private static PointPair[] readPoints(ElementReader reader, int count) {
        PointPair[] points = new PointPair[count];
        String name = reader.getLocalName();
        int index = 0;
        while (reader.readChildOf(name)) {
            if ("pt".equals(reader.getLocalName()) && index < count) {
                points[index++] = readPoint(reader);
            }
            reader.skip();
        }
        for (; index < count; index++) {
            points[index] = new PointPair("0", "0");
        }
        return points;
    }

    /** A point whose coordinates are numbers or guide names. */
    private static PointPair readPoint(ElementReader reader) {
        return new PointPair(reader.getAttribute("x", "0"), reader.getAttribute("y", "0"));
    }

    private static int parseInt(String value) {
        try {
            return (int) Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isOn(String value) {
        return !("0".equals(value) || "false".equals(value));
    }
}
