package app.layout2;

import app.core.Color2;

/**
 * The CSS background colour of an HTML box, carried over to the shading (w:shd fill) of the
 * paragraph or run made from it. A box without a colour value leaves the shading as it is.
 */
final class StyleBookmark {
   private Color2 color;

   /**
    * The colour of a background-color declaration; none for a null declaration or a value that
    * is not a colour (such as "transparent").
    */
   StyleBookmark(Declaration background) {
      if (background != null && background.hasValueType(2)) {
         this.color = ((ColorValue) background.getValue().first()).getColor();
      }
   }

   /** The background-color of a computed style. */
   StyleBookmark(ComputedStyle style) {
      this(style.getProperty("background-color"));
   }

   final Color2 getColor() {
      return this.color;
   }

   /** Fills the shading with the background colour, when there is one. */
   final void apply(BorderDescriptor shading) {
      if (this.color != null) {
         shading.setBackgroundColor(this.color);
      }
   }
}
