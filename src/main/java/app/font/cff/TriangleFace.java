/*
 * Reads three unsigned 32-bit vertex indices. In applyVertices it builds a triangle whose corners
 * are Points made from each indexed vertex's startIndex and endIndex, fills it from the first
 * vertex's colour, applies the mesh state's transform and adds it to the mesh canvas.
 */
package app.font.cff;

import app.core.Color2;
import app.layout.ColorFill;
import app.layout.Point;

public class TriangleFace extends GradientShape {
	private RenderOptions mesh;

	private long indexA;
	private long indexB;
	private long indexC;

	public TriangleFace(MapDataReader p, RenderOptions paramName) {
		// Each index must be below the vertex array length when the vertices are applied.
		indexA = p.readUInt32() & 0xFFFFFFFFL;
		indexB = p.readUInt32() & 0xFFFFFFFFL;
		indexC = p.readUInt32() & 0xFFFFFFFFL;

		mesh = paramName;
	}

	@Override
	public void applyVertices(ColorEntry[] vertices) {
		FilledShape ExFont = FilledShape.createTriangle(
				new Point(vertices[(int) this.indexA].startIndex, vertices[(int) this.indexA].endIndex),
				new Point(vertices[(int) this.indexB].startIndex, vertices[(int) this.indexB].endIndex),
				new Point(vertices[(int) this.indexC].startIndex, vertices[(int) this.indexC].endIndex));

		ExFont.setFill(new ColorFill(new Color2(255, vertices[(int) this.indexA].color)));
		ExFont.setTransform(this.mesh.getState().getTransform());

		this.mesh.getCanvas().add(ExFont);
	}
}
