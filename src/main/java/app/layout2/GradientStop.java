package app.layout2;

/**
 * A gradient stop as DrawingML stores it: the color and the position along the gradient in
 * 1/65536 (0 is the start, 65536 the end). index keeps the stop's place in its source array while
 * sorting.
 */
class GradientStop {
   app.core.Color2 color;
   int position;
   private int index;

   GradientStop() {
   }

   /**
    * Copy constructor. Builds a new Color2 from the ARGB value so the two stops do not share it.
    * index is not copied and stays 0.
    */
   GradientStop(GradientStop gradientStop) {
      this.color = new app.core.Color2(gradientStop.color.getArgb());
      this.position = gradientStop.position;
   }

   final int getIndex() {
      return this.index;
   }

   final void setIndex(int index) {
      this.index = index;
   }

   @Override
   public boolean equals(Object object) {
      // Requires the exact class, so a subclass instance is never equal. Only position and color
      // are compared, and index is ignored.
      return object == null || object.getClass() != GradientStop.class
         ? false
         : this.position == ((GradientStop)object).position && this.color.equals(((GradientStop)object).color);
   }
}
