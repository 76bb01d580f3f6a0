package app.core;

import java.util.ArrayList;

/**
 * A gradient given as a mesh of triangles whose corners each carry a color, filled by a
 * Gouraud-shaded (PDF type 4) shading.
 */
public final class MeshShader {

    private final ArrayList<ShadedTriangle> triangles;

    public MeshShader(int capacity) {
        this.triangles = new ArrayList<ShadedTriangle>(capacity);
    }

    /** The triangles, in drawing order; callers add to this list. */
    public ArrayList<ShadedTriangle> getTriangles() {
        return triangles;
    }
}
