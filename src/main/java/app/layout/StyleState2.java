/*
 * Mutable holder of an enabled flag, a visibility flag, a level and an untyped data object, copied
 * field by field with copyFrom.
 */
package app.layout;

public class StyleState2 {
   private boolean enabled;
   private boolean visible;
   private int level;
   private Object data;

   /**
    * The no-argument form starts enabled, not visible, at level 0 with no data.
    */
   StyleState2() {
      this.enabled = true;
   }

   StyleState2(boolean enabled, boolean visible, int level) {
      this.enabled = enabled;
      this.visible = visible;
      this.level = level;
   }

   /**
    * Assigns the other state's data object itself, so both states then share it.
    */
   void copyFrom(StyleState2 other) {
      this.enabled = other.enabled;
      this.visible = other.visible;
      this.level = other.level;
      this.data = other.data;
   }

   public Object getData() {
      return this.data;
   }

   /**
    * The data as a number (a top 10 filter's filter value, which the readers store as data); NaN
    * when the data is not a number.
    */
   double getResult() {
      return this.data instanceof Number ? ((Number) this.data).doubleValue() : Double.NaN;
   }

   public int getLevel() {
      return this.level;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setData(Object data) {
      this.data = data;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }
}
