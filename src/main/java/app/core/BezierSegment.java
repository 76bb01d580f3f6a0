package app.core;

/**
 * Quadratic Bezier with the polynomial coefficients precomputed at construction.
 */
final class BezierSegment {
   private long startPoint = 0L;
   private long controlPoint = 0L;
   private long endPoint = 0L;
   private long quadraticTerm = 0L;
   private long linearTerm = 0L;

   /**
    * With start 0, control 1 and end 4, a=2 and b=2, so t=0.5 gives 0.5+1+0=1.5.
    */
   private float evaluate(float timeValue, boolean evaluateFirstComponent) {
      // coefficient of t^2
      float quadratic = evaluateFirstComponent ? Float.intBitsToFloat((int)this.quadraticTerm) : PackedPoint.getY(this.quadraticTerm);
      // coefficient of t
      float linear = evaluateFirstComponent ? Float.intBitsToFloat((int)this.linearTerm) : PackedPoint.getY(this.linearTerm);
      // constant term (start point)
      float constant = evaluateFirstComponent ? Float.intBitsToFloat((int)this.startPoint) : PackedPoint.getY(this.startPoint);
      // quadratic of the form a*t^2 + b*t + c
      return quadratic * (float) MathUtil.square(timeValue) + linear * timeValue + constant;
   }

   // Calculates the coefficient of t for the quadratic curve
   private float linearCoefficient(boolean firstComponent) {
      // The coefficient of t is 2*(control - start).
      float start = firstComponent ? Float.intBitsToFloat((int)this.startPoint) : PackedPoint.getY(this.startPoint);
      return start * -2.0F + (firstComponent ? Float.intBitsToFloat((int)this.controlPoint) : PackedPoint.getY(this.controlPoint)) * 2.0F;
   }

   // Calculates the coefficient of t^2 for the quadratic curve
   private float quadraticCoefficient(boolean firstComponent) {
      // The coefficient of t^2 is start - 2*control + end.
      float start = firstComponent ? Float.intBitsToFloat((int)this.startPoint) : PackedPoint.getY(this.startPoint);
      float control = firstComponent ? Float.intBitsToFloat((int)this.controlPoint) : PackedPoint.getY(this.controlPoint);
      return start - control * 2.0F + (firstComponent ? Float.intBitsToFloat((int)this.endPoint) : PackedPoint.getY(this.endPoint));
   }

   /**
    * The three points must be assigned before the coefficients, which read them. The coefficients
    * are never recomputed afterwards.
    */
   BezierSegment(PointList points, int index) {
      this.startPoint = points.getStartPoint(index);
      this.controlPoint = points.getControlPoint(index);
      this.endPoint = points.getEndPoint(index);
      // Coefficient of t^2, along X and along Y
      this.quadraticTerm = PackedPoint.pack(
         this.quadraticCoefficient(true),
         this.quadraticCoefficient(false)
      );
      // Coefficient of t, along X and along Y
      this.linearTerm = PackedPoint.pack(
         this.linearCoefficient(true),
         this.linearCoefficient(false)
      );
   }

   // Returns the Packed Point at certain progress from 0 to 1 with the starting point being 0 and ending point being 1
   // Returns 0L if the progress is outside that range
   final long pointAt(float progress) {
      // Both endpoints return the stored points exactly instead of evaluating the polynomial.
      if (!(progress < 0.0F) && !(progress > 1.0F)) {
         if (progress == 0.0F) {
            return this.startPoint;
         } else if (progress == 1.0F) {
            return this.endPoint;
         } else {
            float x = this.evaluate(progress, true);
            float y = this.evaluate(progress, false);
            return PackedPoint.pack(x, y);
         }
      } else {
         return 0L;
      }
   }

   // Returns the starting point
   final long getStartValue() {
      return this.startPoint;
   }

   // Returns the packed coefficient of t
   final long getLinearTerm() {
      return this.linearTerm;
   }

   // Returns the packed coefficient of t^2
   final long getQuadraticTerm() {
      return this.quadraticTerm;
   }
}
