/*
 * Static geometry helpers for curves whose points are packed into longs. computeCoefficients
 * splits a cubic Bézier into four quarter curves with de Casteljau subdivision, averagePoint
 * supplies the midpoints it needs, and curveLength measures a quadratic Bézier in closed form.
 */
package app.core;

public final class CurveMath {
   // splits the curve at its midpoint, then each half again
   private static PointList solveCoefficients(long p0, long p1, long p2, long p3) {
      QuadTable table = new QuadTable(4);
      table.setQuadDirect(p0, p1, p2, p3);

      for (int i = 1; i < 4; i++) {
         table.setQuadDirect(0L, 0L, 0L, 0L);
      }

      int half = 2;
      int step = 4;

      // Each pass splits the first row of every step-sized block at t = 0.5. The first half stays
      // in that row and the second half goes half rows below. Pass one (half 2, step 4) splits row
      // 0 into rows 0 and 2. Pass two (half 1, step 2) splits rows 0 and 2 into rows 0, 1 and 2,
      // 3, which gives four quarter curves in order.
      do {
         for (int start = 0; start < 4; start += step) {
            long point0 = table.getX(start);
            long point1 = table.getY(start);
            long point2 = table.getZ(start);
            long point3 = table.getW(start);
            long mid01 = averagePoint(point0, point1);
            long mid12 = averagePoint(point1, point2);
            long mid23 = averagePoint(point2, point3);
            long mid012 = averagePoint(mid01, mid12);
            long mid123 = averagePoint(mid12, mid23);
            // mid is the curve point at t = 0.5, so it ends the first half and starts the second.
            long mid = averagePoint(mid012, mid123);
            table.setY(start, mid01);
            table.setZ(start, mid012);
            table.setW(start, mid);
            table.setX(start + half, mid);
            table.setY(start + half, mid123);
            table.setZ(start + half, mid23);
            table.setW(start + half, point3);
         }

         step = half;
      } while ((half /= 2) > 0);

      return table.toTable();
   }

   public static PointList computeCoefficients(long p0, long p1, long p2, long p3) {
      return solveCoefficients(p0, p1, p2, p3);
   }

   static long averagePoint(long first, long second) {
      // The low 32 bits of a packed point hold the bits of the x float, so casting to int and
      // calling intBitsToFloat recovers x.
      float x = (Float.intBitsToFloat((int)first) + Float.intBitsToFloat((int)second)) / 2.0F;
      float y = (PackedPoint.getY(first) + PackedPoint.getY(second)) / 2.0F;
      return PackedPoint.pack(x, y);
   }

   // closed-form arc length of the quadratic curve through p0, p1, p2
   public static float curveLength(long p0, long p1, long p2) {
      float ax = Float.intBitsToFloat((int)p0) - Float.intBitsToFloat((int)p1) * 2.0F + Float.intBitsToFloat((int)p2);
      float ay = PackedPoint.getY(p0) - PackedPoint.getY(p1) * 2.0F + PackedPoint.getY(p2);
      double length;
      // When p1 is the midpoint of p0 and p2 the curve is a straight line and its length is the
      // chord. For example, (0,0), (1,0), (2,0) gives ax = 0 and ay = 0, so the length is 2.
      if (ax == 0.0F && ay == 0.0F) {
         ax = Float.intBitsToFloat((int)p2) - Float.intBitsToFloat((int)p0);
         ay = PackedPoint.getY(p2) - PackedPoint.getY(p0);
         length = Math.sqrt(MathUtil.square(ax) + MathUtil.square(ay));
      } else {
         float bx = Float.intBitsToFloat((int)p1) * 2.0F - Float.intBitsToFloat((int)p0) * 2.0F;
         float by = PackedPoint.getY(p1) * 2.0F - PackedPoint.getY(p0) * 2.0F;
         // a, b and c are the coefficients of the squared speed a·t² + b·t + c. So sqrt(c) is the
         // speed at t = 0 and sqrt(a + b + c) is the speed at t = 1.
         float a = (ax * ax + ay * ay) * 4.0F;
         float b = (ax * bx + ay * by) * 4.0F;
         float c = bx * bx + by * by;
         double sumRoot = Math.sqrt(a + b + c) * 2.0;
         double rootA = Math.sqrt(a);
         double aRootA2 = 2.0F * a * rootA;
         double rootC2 = Math.sqrt(c) * 2.0;
         double ratio = b / rootA;
         length = (aRootA2 * sumRoot + b * rootA * (sumRoot - rootC2) + (c * 4.0F * a - b * b) * Math.log((rootA * 2.0 + ratio + sumRoot) / (ratio + rootC2))) / (aRootA2 * 4.0);
      }

      return (float)length;
   }
}
