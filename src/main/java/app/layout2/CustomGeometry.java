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
    private Context3 guides = new Context3();
    /** The connection sites (a:cxnLst). */
    private final ArrayList<ExtensionHolder> connections = new ArrayList<>();
    /** The text rectangle (a:rect), or null for the whole shape. */
    private RectangleSpec rect;
    /** The paths (a:pathLst). */
    private final ArrayList<PathBuilder> paths = new ArrayList<>();
    /**
     * The adjust handles (a:ahLst): each ranks a guide name it drives (1 for an angle, 2 for a
     * position); empty while the parser does not keep the handles.
     */
    private final ArrayList<TextMatcher2> handles = new ArrayList<>();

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

    /**
     * The text rectangle with its guides evaluated for the size last given to
     * getGuides().recalculate; EMPTY when the geometry has no text rectangle.
     */
    final app.core.Rectangle getBounds() {
        if (this.rect == null) {
            return app.core.Rectangle.EMPTY;
        }
        float left = (float) resolve(this.rect.getLeft());
        float top = (float) resolve(this.rect.getTop());
        float right = (float) resolve(this.rect.getRight());
        float bottom = (float) resolve(this.rect.getBottom());
        return new app.core.Rectangle(left, top, right - left, bottom - top);
    }

    /** A coordinate of the text rectangle: a number, or the name of a guide. */
    private double resolve(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return this.guides.parse(value);
        }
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

    /** The adjust handles (a:ahLst). */
    final ArrayList<TextMatcher2> getMatchers() {
        return this.handles;
    }

    /**
     * A deep copy: its own guides, connection sites and paths. The text rectangle and the path
     * commands are values that are never changed, so the copy shares them.
     */
    final CustomGeometry copy() {
        CustomGeometry copy = new CustomGeometry();
        copy.presetName = this.presetName;
        copy.guides = this.guides.copy();
        for (ExtensionHolder connection : this.connections) {
            copy.connections.add(connection.copy());
        }
        copy.rect = this.rect;
        for (TextMatcher2 handle : this.handles) {
            copy.handles.add(handle.duplicate());
        }
        for (PathBuilder path : this.paths) {
            PathBuilder pathCopy = new PathBuilder();
            pathCopy.setFillMode(path.getFillMode());
            pathCopy.setStroked(path.isStroke());
            pathCopy.setExtrusionOk(path.isExtrusionOk());
            if (path.isWidthSet()) {
                pathCopy.setWidth(path.getWidth());
            }
            if (path.isHeightSet()) {
                pathCopy.setHeight(path.getHeight());
            }
            for (Copyable segment : path.getComponents()) {
                pathCopy.addSegment(segment);
            }
            copy.paths.add(pathCopy);
        }
        return copy;
    }
}
