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
}
