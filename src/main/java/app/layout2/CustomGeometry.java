package app.layout2;

import java.util.ArrayList;

/**
 * The geometry of a DrawingML shape: a preset (a:prstGeom, by name) or a custom geometry
 * (a:custGeom) with its adjust values and guides, connection sites, text rectangle and paths.
 */
final class CustomGeometry {
    /** The preset name (prst), such as "rect"; empty for a custom geometry. */
    private String presetName = "";
    /** The adjust values (a:avLst) and guides (a:gdLst). */
    private final Context3 guides = new Context3();
    /** The connection sites (a:cxnLst). */
    private final ArrayList<ExtensionHolder> connections = new ArrayList<>();
    /** The text rectangle (a:rect), or null for the whole shape. */
    private RectangleSpec rect;
    /** The paths (a:pathLst). */
    private final ArrayList<PathBuilder> paths = new ArrayList<>();

    CustomGeometry() {
    }

    final String getPresetName() {
        return this.presetName;
    }

    final void setPreset(String name) {
        this.presetName = name == null ? "" : name;
    }

    /** The adjust values and guides. */
    final Context3 getGuides() {
        return this.guides;
    }

    /** Same as {@link #getGuides()}. */
    final Context3 getGuideSet() {
        return this.guides;
    }

    final ArrayList<ExtensionHolder> getConnections() {
        return this.connections;
    }

    final RectangleSpec getRect() {
        return this.rect;
    }

    final void setTextRect(RectangleSpec value) {
        this.rect = value;
    }

    final ArrayList<PathBuilder> getPaths() {
        return this.paths;
    }

    /** Same as {@link #getPaths()}. */
    final ArrayList<PathBuilder> getSubpaths() {
        return this.paths;
    }

    final void addPath(PathBuilder path) {
        this.paths.add(path);
    }
}
