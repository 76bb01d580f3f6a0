/*
 * A checkbox form field annotation that carries one appearance stream per state: an off form
 * holding only the border and an on form that adds a cross. The constructor takes the checked
 * state from the spec's visibility and calls applyStyle before building both streams, so they use
 * the border and background colors in place at that point. writeContent links both forms under the
 * normal appearance entry, and afterWrite emits the two form objects after the annotation itself.
 */
package app.core;

final class CheckBoxAppearance extends FormAnnotation {
  private FormXObject onForm;
  
  private FormXObject offForm;
  
  /**
   * Fixed after construction; it picks the /AS state and decides whether /DV is written.
   */
  private boolean checked = false;
  
  CheckBoxAppearance(PdfPage context, AnimatedShape spec) {
    super(context, spec);
    this.checked = spec.isVisible();
    applyStyle(spec);
    buildAppearanceStreams();
  }
  
  // Draws the border, then a cross from corner to corner.
  private static void writeOuterPath(PdfWriter writer, Rectangle bounds, Color2 outlineColor, Color2 fillColor) {
    writeBorder(writer, bounds, outlineColor, fillColor);
    writeColor(writer, outlineColor, true);
    // PDF path operators: m moves to (left, top), l adds a line to (right, bottom) and s closes
    // and strokes it; the second run draws the other diagonal.
    writer.writeNumber(bounds.getLeft());
    writer.write(" ");
    writer.writeNumber(bounds.getTop());
    writer.write(" m ");
    writer.writeNumber(bounds.getRight());
    writer.write(" ");
    writer.writeNumber(bounds.getBottom());
    writer.write(" l s ");
    writer.writeNumber(bounds.getLeft());
    writer.write(" ");
    writer.writeNumber(bounds.getBottom());
    writer.write(" m ");
    writer.writeNumber(bounds.getRight());
    writer.write(" ");
    writer.writeNumber(bounds.getTop());
    writer.write(" l s ");
  }
  
  private void buildAppearanceStreams() {
    // The forms' bounding box starts at the origin with the annotation's size, because form
    // content is drawn in its own space, not at the annotation's page position.
    Rectangle rect = new Rectangle(0.0F, 0.0F, this.getBounds().getWidth(), this.getBounds().getHeight());
    this.offForm = new FormXObject(this.getDocument());
    this.offForm.setBbox(rect);
    this.offForm.setForm(new Buffer2());
    writeBorder(new PdfWriter(this.offForm.getForm()), rect, this.getBorderColor(), this.getBackgroundColor());
    this.onForm = new FormXObject(this.getDocument());
    this.onForm.setBbox(rect);
    this.onForm.setForm(new Buffer2());
    writeOuterPath(new PdfWriter(this.onForm.getForm()), rect, this.getBorderColor(), this.getBackgroundColor());
  }
  
  @Override
  protected final void afterWrite(PageWriter writer) {
    super.afterWrite(writer);
    this.onForm.writeObject(writer);
    this.offForm.writeObject(writer);
  }
  
  @Override
  protected final int getFlags() {
    return 0;
  }
  
  @Override
  protected final int getFieldType() {
    return 1;
  }
  
  @Override
  protected final void writeContent(PdfWriter writer) {
    // /DV is written only for a checked box, so the value written here is always /On.
    if (this.checked)
      writer.writeEntry("/DV", this.checked ? "/On" : "/Off"); 
    // The normal appearance dictionary maps the state names /Off and /On to the two form
    // references, and /AS below names the one shown.
    writer.write("/AP");
    writer.write("<<");
    writer.write("/N");
    writer.write("<<");
    writer.writeName("/Off");
    writer.writeName(this.offForm.getReference());
    writer.writeName("/On");
    writer.writeName(this.onForm.getReference());
    writer.write(">>");
    writer.write(">>");
    writer.writeEntry("/AS", !this.checked ? "/Off" : "/On");
  }
}
