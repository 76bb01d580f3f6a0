/*
 * Turns the polygons of draw commands into side faces, each built from an edge and a copy of it
 * shifted by the negated radius. Subclasses supply each face's outline and the join between
 * neighbouring faces. transformPath sets the radius, material and output list that the private
 * helpers read.
 */
package app.layout2;

import app.core.DrawCommand;
import app.core.Lists;
import app.core.Point3;
import app.core.StrokeStyle;
import app.core.Template;
import app.core.ToggleList;
import app.core.Vector3;
import java.util.ArrayList;

abstract class ShapeTessellator extends LengthCounter
{
  private StrokeStyle material;
  private float radius;
  private ArrayList<DrawCommand> triangles;

  protected abstract ToggleList createQuad(Point3 first, Point3 second, Point3 firstOffset, Point3 secondOffset);

  protected abstract DrawCommand createJoin(int flags, DrawCommand previous, DrawCommand next);

  private DrawCommand createTriangle(int flags, Point3 a, Point3 b, Template brush)
  {
    // Copies keep the offset from moving the source polygon's points.
    Point3 ah = (Point3)a.copy();
    Point3 bh = (Point3)b.copy();
    ah.offset(-this.radius);
    bh.offset(-this.radius);

    Vector3 ab = new Vector3(a, b);
    Vector3 ahHy = new Vector3(a, ah);

    // The face normal is the normalized cross product of the offset direction and the edge.
    Vector3 n = ahHy.cross(ab);
    n.normalize();

    DrawCommand triangle = new DrawCommand(n, 8, flags, material, brush);

    triangle.setOutline(createQuad(a, b, ah, bh));

    return triangle;
  }

  private DrawCommand addTriangles(DrawCommand firstTriangle, Point3[] coords, Template brush, int flags)
  {
    DrawCommand t1 = firstTriangle;
    if (t1 == null) {
      t1 = createTriangle(flags, coords[0], coords[1], brush);
    }
    // Each face is added once, as t1; from the second call on, t1 is the previous call's t2.
    Lists.addAndGetIndex(this.triangles, t1);

    DrawCommand t2 = createTriangle(flags, coords[1], coords[2], brush);

    DrawCommand join = createJoin(flags, t1, t2);
    if (join != null) {
      Lists.addAndGetIndex(this.triangles, join);
    }
    return t2;
  }

  private void tessellatePolygon(ToggleList polygon, Template brush, int flags)
  {
    if (polygon.size() == 1)
    {
      return;
    }
    DrawCommand firstTriangle = null;
    Point3[] coords = new Point3[3];

    int index2 = 0;
    int index3 = 1;
    // index2 and index3 are index1 plus 1 and 2, wrapping to 0. With 3 points the triples are
    // (0,1,2), (1,2,0), (2,0,1), so the faces 01, 12 and 20 are each added once, with joins 01-12,
    // 12-20 and 20-01.
    for (int index1 = 0; index1 < polygon.size(); index1++)
    {
      index2++;
      index3++;
      if (index2 == polygon.size()) {
        index2 = 0;
      }
      if (index3 == polygon.size()) {
        index3 = 0;
      }
      coords[0] = ((Point3)polygon.get(index1).copy());
      coords[1] = ((Point3)polygon.get(index2).copy());
      coords[2] = ((Point3)polygon.get(index3).copy());

      firstTriangle = addTriangles(firstTriangle, coords, brush, flags);
    }
  }

  @Override
  public final DrawCommand[] transformPath(DrawCommand[] tlist, float t, StrokeStyle mat, Template overrideBrush, int nSides)
  {
    this.radius = t;
    this.material = mat;
    // nSides only sets the initial capacity.
    this.triangles = new ArrayList<>(nSides);

    for (int i = 0; i < tlist.length; i++)
    {
      DrawCommand tri = tlist[i];
      // A non-null overrideBrush overrides every source command's brush.
      Template brush = overrideBrush != null ? overrideBrush : tri.getBrush();
      for (int j = 0; j < tri.getPolygonCount(); j++) {
        tessellatePolygon(tri.getPolygon(j), brush, tri.getStride());
      }
    }
    DrawCommand[] res = this.triangles.toArray(new DrawCommand[0]);
    return res;
  }
}
