/*
 * Color source defined by a hue angle, saturation and lightness, resolved to a concrete color
 * through an HSL conversion. Equality, hashing and copying cover those three values plus whatever
 * the base class handles.
 */
package app.layout2;

import app.core.Color2;
import app.core.HslColor;
import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;

final class HueShader extends Color3 {
   private ClockTime hueAngle = new ClockTime();
   private double saturation;
   private double lightness;

   @Override
   public final boolean equals(Object o) {
      // The base equals has to reject other types, since the cast below assumes a HueShader. The
      // two doubles compare approximately.
      if (!super.equals(o)) {
         return false;
      } else {
         HueShader that = (HueShader)o;
         return ObjectUtils.equalsNullSafe(that.hueAngle, this.hueAngle) && MathUtil.approxEquals(that.lightness, this.lightness) && MathUtil.approxEquals(that.saturation, this.saturation);
      }
   }

   @Override
   protected final Color2 computeColor(ColumnSource target) {
      // The hue angle's minutes value divided by 360 gives the hue fraction, so 180 becomes 0.5.
      HslColor hsl = new HslColor(this.hueAngle.getMinutes() / 360.0, this.saturation, this.lightness);
      return hsl.toColor();
   }

   @Override
   public final int hashCode() {
      return super.hashCode() ^ NumberFormatter.hash(this.hueAngle.getMillis()) ^ NumberFormatter.hash(this.lightness) ^ NumberFormatter.hash(this.saturation);
   }

   @Override
   public final int getKind() {
      return 1;
   }

   @Override
   public final Color3 copyColor() {
      HueShader result = new HueShader();
      result.saturation = this.saturation;
      result.lightness = this.lightness;
      // The copy holds the same ClockTime object, and the base's transforms are passed on through
      // copyTransformsTo.
      result.hueAngle = this.hueAngle;
      this.copyTransformsTo(result);
      return result;
   }

   final void setHueAngle(ClockTime value) {
      this.hueAngle = value;
   }

   final void setLightness(double value) {
      this.lightness = value;
   }

   final void setSaturation(double value) {
      this.saturation = value;
   }

   final ClockTime getHueAngle() {
      return this.hueAngle;
   }

   final double getLightness() {
      return this.lightness;
   }

   final double getSaturation() {
      return this.saturation;
   }
}
