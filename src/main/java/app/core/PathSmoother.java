/*
 * Rebuilds a path with its curves replaced by sampled line points. smooth sets two tolerances,
 * then the source path drives the ValueChecker callbacks. These collect points into one
 * LineSegment per path and add each finished path to the result. checkPath must run before the
 * other callbacks of a path, because it creates the output segment and the copy that verifyPath
 * stores.
 */
package app.core;

public final class PathSmoother implements ValueChecker {
   private PathSegments path = new PathSegments();
   private float cornerTolerance = 0.15F;
   private float minDistance = 0.1F;
   private LineSegment output;
   private Path2 tempPath;

   private static float computeStep(PackedColor curve, float tolerance, float minStep) {
      // The step is the tolerance divided by one plus the truncated (scalar - 5) / 10, floored at
      // minStep; a scalar of 25 with tolerance 0.15 gives 0.15 / 3 = 0.05.
      float step = tolerance / (float)((int)((curve.computeScalar() - 5.0D) / 10.0D) + 1);
      return step < minStep ? minStep : step;
   }

   public static PathSegments smooth(PathSegments source, boolean fine) {
      PathSmoother smoother = new PathSmoother();
      float value;
      if(fine) {
         value = 0.025F;
         smoother.cornerTolerance = 0.025F;
      } else {
         smoother.cornerTolerance = 0.15F;
         value = 0.1F;
      }

      smoother.minDistance = value;
      // Both settings are clamped to 0.01 to 0.5, then the minimum step is capped at the corner
      // tolerance.
      smoother.cornerTolerance = MathUtil.clamp(smoother.cornerTolerance, 0.01F, 0.5F);
      smoother.minDistance = MathUtil.clamp(smoother.minDistance, 0.01F, 0.5F);
      float distance = smoother.minDistance;
      value = smoother.cornerTolerance;
      if(distance > value) {
         smoother.minDistance = value;
      }

      source.applyTo(smoother);
      smoother.path.setFlags(source.getFlags());
      return smoother.path;
   }

   public static PathElement smoothCopy(PathElement source, boolean fine) {
      PathElement copy = new PathElement(smooth(source.getPath(), fine));
      // The copy keeps the source's state and clip, and only its path is smoothed.
      copy.setState(source.getState());
      copy.setClip(source.getClip());
      return copy;
   }

   private void emitSmoothed(PackedColor curve, float tolerance, float minStep) {
      if(curve != null) {
         Line2 chord = new Line2(curve.getFirstRaw(), curve.getFourthRaw());
         float step;
         // A curve whose control points lie on its chord is emitted in one step
         if(chord.containsPoint(curve.getSecond()) && chord.containsPoint(curve.getThird())) {
            step = 1.0F;
         } else {
            step = computeStep(curve, tolerance, minStep);
         }

         float position = 0.0F;
         // sinceLast starts at the tolerance so the point at position 0 is always emitted.
         float sinceLast = tolerance;

         // The bound step/2 + 1 allows one step past 1, which is clamped to the curve end; with
         // step 1 the positions are 0 and 1.
         while(position <= step / 2.0F + 1.0F) {
            double deviation = curve.interpolateDouble(position);
            sinceLast += step;
            // A point is kept where the deviation exceeds 0.003, where at least the tolerance has
            // passed since the last kept point, or at the end.
            if(deviation > 0.003D || sinceLast >= tolerance || position >= 1.0F) {
               if(position > 1.0F) {
                  position = 1.0F;
               }

               this.output.getBuffer().add(curve.interpolateLong(position));
               sinceLast = 0.0F;
            }

            position += step;
         }
      }

   }

   @Override
   public final boolean checkSegment(LineSegment line) {
      // Straight segments are appended to the output as they are.
      this.output.getBuffer().addAll(line.getBuffer());
      this.output.finish();
      return true;
   }

   @Override
   public final boolean checkPath(Path2 source) {
      this.tempPath = new Path2();
      for (TreeNode6 node : source.getPoints()) {
         this.tempPath.getSegments().add(node.copy());
      }
      this.output = new LineSegment();
      return true;
   }

   @Override
   public final boolean checkColor(PackedColor curve) {
      this.emitSmoothed(curve, this.cornerTolerance, this.minDistance);
      this.output.finish();
      return true;
   }

   @Override
   public final boolean verifyPath(Path2 source) {
      Lists.addAndGetIndex(this.tempPath.getPoints(), this.output);
      Lists.addAndGetIndex(this.path.getSegments(), this.tempPath);
      return true;
   }
}
