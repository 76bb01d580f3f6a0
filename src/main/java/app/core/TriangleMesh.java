/*
 * Reads triangle vertex indices for a gradient fill and builds a mesh shader from them; apply must
 * run before createShader, which otherwise finds the index arrays null.
 */
package app.core;

final class TriangleMesh extends GradientFill {
   private int[] indexA;
   private int[] indexB;
   private int[] indexC;

   @Override
   public final void apply(DataReader3 reader, int count) {
      this.indexA = new int[count];
      this.indexB = new int[count];
      this.indexC = new int[count];

      for(int i = 0; i < count; ++i) {
         this.indexA[i] = reader.readInt();
         this.indexB[i] = reader.readInt();
         this.indexC[i] = reader.readInt();
      }

   }

   @Override
   public final Options createShader(long[] points, Color2[] colors) {
      Options options = new Options();
      MeshShader shader = new MeshShader(this.indexA.length);

      for(int i = 0; i < this.indexA.length; ++i) {
         int first = this.indexA[i];
         int second = this.indexB[i];
         int third = this.indexC[i];
         // Any triangle with an index outside the points or colors arrays is skipped; for example,
         // with 3 points and 5 colors, index 3 is rejected.
         if (!isVertex(first, points, colors) || !isVertex(second, points, colors) || !isVertex(third, points, colors)) {
            continue;
         }
         TransformedOffset vertexA = new TransformedOffset(points[first], colors[first]);
         TransformedOffset vertexB = new TransformedOffset(points[second], colors[second]);
         TransformedOffset vertexC = new TransformedOffset(points[third], colors[third]);
         ShadedTriangle triangle = new ShadedTriangle(vertexA, vertexB, vertexC);
         // Triangles whose bounds are empty are dropped.
         if (!triangle.getBounds().isEmpty()) {
            Lists.addAndGetIndex(shader.getTriangles(), triangle);
         }
      }

      // With no triangles left, the returned options carry no shader.
      if (shader.getTriangles().size() > 0) {
         options.setShader(shader);
      }

      return options;
   }

   private static boolean isVertex(int index, long[] points, Color2[] colors) {
      return index >= 0 && index < points.length && index < colors.length;
   }
}
