package app.layout2;

class GradientStop {
   app.core.Color2 shapeProps;
   int version;
   private int mode;

   GradientStop() {
   }

   /**
    * Copy constructor. Builds a new Color2 from the ARGB value so the two stops do not share it.
    * mode is not copied and stays 0.
    */
   GradientStop(GradientStop gradientStop) {
      this.shapeProps = new app.core.Color2(gradientStop.shapeProps.getArgb());
      this.version = gradientStop.version;
   }

   final int getMode() {
      return this.mode;
   }

   final void setMode(int mode) {
      this.mode = mode;
   }

   @Override
   public boolean equals(Object object) {
      // Requires the exact class, so a subclass instance is never equal. Only version and
      // shapeProps are compared, and mode is ignored.
      return object == null || object.getClass() != GradientStop.class
         ? false
         : this.version == ((GradientStop)object).version && this.shapeProps.equals(((GradientStop)object).shapeProps);
   }
}
