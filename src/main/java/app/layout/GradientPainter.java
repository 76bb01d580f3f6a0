/*
 * Turns a list of percent-positioned color stops into a paint for a shape's bounds. createPaint
 * measures the path and asks buildStops for a sorted, brightness-scaled stop set padded to span 0
 * to 1. It then picks a paint by mode: mode 0 gives a linear gradient, modes 1 and 2 wrap a
 * rectangle or circle built by createPath, and any other mode wraps the caller's own path. Mode,
 * corner and opacity are read during each createPaint call, so they must be set before it.
 */
package app.layout;

import app.core.Color2;

import app.layout.ImageResource;
import app.font.cff.FillStyle;
import app.font.cff.GradientPaint;

import java.util.ArrayList;
import java.util.Collections;

class GradientPainter {
   private boolean enabled = true;
   private int mode = 0;
   private float opacity = 0.0F;
   /**
    * Callers fill these through getLayers, and buildStops reads them on every createPaint call; an
    * empty list ends in a transparent fill.
    */
   private StopList layers = new StopList();
   /**
    * Values 0, 2 and 3 pick a bounds corner as the origin, and 4 uses the center. Any other value
    * falls back to the (getRight, getY) corner.
    */
   private int corner = 4;

   private Path2 createPath(Rect3 bounds) {
      Path2 path = new Path2();
      // Corner 4 centers the gradient in the middle of the bounds
      if (this.getCorner() == 4) {
         if (this.getMode() == 1) {
            path.addRectangle(bounds);
         } else {
            // This is half the diagonal, so the circle passes through all four corners; 6 by 8
            // bounds give radius 5 and a 10 by 10 circle around the center.
            float radius = (float)Math.sqrt(bounds.getWidth() / 2.0F * bounds.getWidth() / 2.0F + bounds.getHeight() / 2.0F * bounds.getHeight() / 2.0F);
            Point center = new Point(bounds.getX() + bounds.getWidth() / 2.0F, bounds.getY() + bounds.getHeight() / 2.0F);
            float left = center.getX() - radius;
            float top = center.getY() - radius;
            float size = radius * 2.0F;
            path.addEllipse(left, top, size, size);
         }
      } else {
         Point.getEmpty();
         Point origin;
         if (this.getCorner() == 2) {
            origin = new Point(bounds.getX(), bounds.getBottom());
         } else if (this.getCorner() == 3) {
            origin = new Point(bounds.getRight(), bounds.getBottom());
         } else if (this.getCorner() == 0) {
            origin = new Point(bounds.getX(), bounds.getY());
         } else {
            origin = new Point(bounds.getRight(), bounds.getY());
         }

         if (this.getMode() == 1) {
            // The rectangle is twice the bounds' size and centered on the chosen corner, so it
            // still covers the whole bounds.
            Rect3 rect = Rect3.createEmpty();
            rect.setX(origin.getX() - bounds.getWidth());
            rect.setY(origin.getY() - bounds.getHeight());
            rect.setWidth(bounds.getWidth() * 2.0F);
            rect.setHeight(bounds.getHeight() * 2.0F);
            path.addRectangle(rect);
         } else {
            // This is the full diagonal, so a circle around one corner reaches the opposite
            // corner; 6 by 8 bounds give radius 10.
            float radius = (float)Math.sqrt(bounds.getWidth() * bounds.getWidth() + bounds.getHeight() * bounds.getHeight());
            float left = origin.getX() - radius;
            float top = origin.getY() - radius;
            float size = radius * 2.0F;
            path.addEllipse(left, top, size, size);
         }
      }

      return path;
   }

   /**
    * Returns null when there are no stops. The sort runs on a copy, so the order of layers is left
    * as it was.
    */
   private GradientStops buildStops(float brightness, boolean reverse) {
      if (this.layers.getCount() == 0) {
         return null;
      } else {
         ArrayList stops = new ArrayList();

         for(int i = 0; i < this.layers.getCount(); ++i) {
            ListUtil.add(stops, this.layers.getItem(i));
         }

         Collections.sort(stops, new StopComparator());
         int count = stops.size();
         ArrayList colors = new ArrayList();
         ArrayList positions = new ArrayList();

         int i;
         for(i = 0; i < count; ++i) {
            GradientStop stop = (GradientStop)stops.get(i);
            // Brightness scales red, green and blue but not alpha, so red 200 at brightness 0.5
            // becomes 100.
            Color2 color = Color2.argb(stop.getColor().getAlpha() & 0xff, (int)((stop.getColor().getRed() & 0xff) * brightness), (int)((stop.getColor().getGreen() & 0xff) * brightness), (int)((stop.getColor().getBlue() & 0xff) * brightness));
            // Stop positions are percentages, so 25 becomes 0.25.
            float position = stop.getPosition() / 100.0F;
            ListUtil.add(colors, color);
            ListUtil.add(positions, position);
            // Pad the stops so the gradient covers the whole 0..1 range
            if (i == 0 && position != 0.0F) {
               colors.add(0, color);
               positions.add(0, 0);
            }

            if (i == count - 1 && position != 1.0F) {
               ListUtil.add(colors, color);
               ListUtil.add(positions, 1);
            }
         }

         Color2[] colorArray = new Color2[colors.size()];
         float[] positionArray = new float[positions.size()];
         // Non-linear gradients always use the stops in reverse order
         if (this.getMode() != 0) {
            reverse = true;
         }

         for(i = 0; i < colors.size(); ++i) {
            int index;
            // Reversing walks the lists backward and mirrors each position, so positions 0, 0.25,
            // 1 come out as 0, 0.75, 1 with the colors in reverse order.
            if (reverse) {
               index = colors.size() - 1 - i;
            } else {
               index = i;
            }

            Color2 color = (Color2)colors.get(index);
            // The list mixes Float positions with the Integer 0 and 1 padding entries, so each one
            // is converted through a double.
            float position = (float)AngleMath.toDouble(positions.get(index));
            if (reverse) {
               position = 1.0F - position;
            }

            colorArray[i] = color;
            positionArray[i] = position;
         }

         GradientStops result = new GradientStops();
         result.setColors(colorArray);
         result.setPositions(positionArray);
         return result;
      }
   }

   ImageResource createPaint(Path2 path, FillStyle style, boolean reverse, float brightness) {
      Rect3 bounds = Geometry.getBounds(path);
      // A path with zero or negative width or height gets a transparent fill instead of a
      // gradient.
      if (!(bounds.getWidth() <= 0.0F) && !(bounds.getHeight() <= 0.0F)) {
         GradientStops stops = this.buildStops(brightness, reverse);
         if (stops == null) {
            return new ColorFill(Color2.TRANSPARENT);
         } else if (this.getMode() == 0) {
            LinearGradient2 linear = new LinearGradient2(bounds, Color2.BLACK, Color2.WHITE, this.getOpacity());
            linear.setStops(stops);
            return linear;
         } else {
            GradientPaint paint;
            if (this.getMode() == 1) {
               Path2 gradientPath = this.createPath(bounds);
               paint = new GradientPaint(gradientPath, 1);
            } else if (this.getMode() == 2) {
               Path2 gradientPath = this.createPath(bounds);
               paint = new GradientPaint(gradientPath, 2);
            } else {
               // Modes other than 0, 1 and 2 paint along the caller's path itself rather than a
               // shape from createPath.
               paint = new GradientPaint(path, 3);
            }

            paint.setStops(stops);
            return paint;
         }
      } else {
         return new ColorFill(Color2.TRANSPARENT);
      }
   }

   public void setOpacity(float opacity) {
      this.opacity = opacity;
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public int getMode() {
      return this.mode;
   }

   public void setCorner(int corner) {
      this.corner = corner;
   }

   public float getOpacity() {
      return this.opacity;
   }

   public StopList getLayers() {
      return this.layers;
   }

   public int getCorner() {
      return this.corner;
   }
}
