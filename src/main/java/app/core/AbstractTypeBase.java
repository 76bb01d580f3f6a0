/*
 * Subclass of PdfAnnotation with no working members: each method throws when called, and the
 * constructor hands three nulls to the superclass.
 */
package app.core;

final class AbstractTypeBase extends PdfAnnotation {
   final PdfDocument getOwner() {
      throw null;
   }

   protected String getSubtype() {
      throw new AbstractMethodError();
   }

   protected void writeProperties(PdfWriter writer) {
      throw new AbstractMethodError();
   }

   protected void writeAppearance(PageWriter pageWriter, ChildList children) {
      throw new AbstractMethodError();
   }

   protected AbstractTypeBase() {
      super(null, null, null);
   }
}
