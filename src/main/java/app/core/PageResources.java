/*
 * Collects the fonts, patterns, graphics states, XObjects and shadings a page uses, each created
 * by the document factory and filed under its description. It writes them all as one resource
 * dictionary. The add methods register an object and return it so the caller can refer to it in
 * content. writeResources then emits one sub-dictionary for each non-empty group.
 */
package app.core;

final class PageResources {
  private StringKeyedMap<Labeled> fonts = new StringKeyedMap<>();
  private StringKeyedMap<Labeled> patterns = new StringKeyedMap<>();
  private StringKeyedMap<Labeled> extraResources = new StringKeyedMap<>();
  private StringKeyedMap<Labeled> xObjects = new StringKeyedMap<>();
  private StringKeyedMap<Labeled> shadings = new StringKeyedMap<>();
  private PdfDocument document;

  public PageResources(PdfDocument document) {
    this.document = document;
  }

  private static void writeResourceEntries(PdfWriter writer, String name, StringKeyedMap<Labeled> resources) {
    // Empty groups are left out entirely rather than written as empty dictionaries.
    if (resources.getCount() == 0) return;

    writer.writeRaw(name);
    writer.writeRaw("<<");
    for (Labeled fontResource : resources.values()) {
      // Each entry maps the object's description to its reference.
      writer.writeEntry(StringUtils2.format("{0}", fontResource.getDescription()), fontResource.getReference());
    }
    writer.writeRaw(">>");
  }

  public final PdfFont addFont(FontLayout font) {
    return addNamedFont(font, null);
  }

  public final AlphaState addColorSpace(float strokeAlpha, float fillAlpha) {
    AlphaState state = document.factory().getGraphicState(fillAlpha, strokeAlpha);
    // Graphics states from addColorSpace and addGState share the /ExtGState group.
    extraResources.put(state.getDescription(), state);
    return state;
  }

  public final void writeResources(PdfWriter writer) {
    // Groups appear in the fixed order Font, Pattern, ExtGState, XObject, Shading.
    writer.writeRaw("<<");
    writeResourceEntries(writer, "/Font", fonts);
    writeResourceEntries(writer, "/Pattern", patterns);
    writeResourceEntries(writer, "/ExtGState", extraResources);
    writeResourceEntries(writer, "/XObject", xObjects);
    writeResourceEntries(writer, "/Shading", shadings);
    writer.writeRaw(">>");
  }

  public final ImageXObject addImage(byte[] imageBytes, Insets borders) {
    ImageXObject xOjbect = document.factory().getImageXObject(imageBytes, borders);
    xObjects.put(xOjbect.getDescription(), xOjbect);
    return xOjbect;
  }

  public final FunctionShading addShading(MeshShader shading) {
    FunctionShading sh = document.factory().createShading(shading);
    shadings.put(sh.getDescription(), sh);
    return sh;
  }

  public final NamedElement addPattern(Template template, Rectangle patternRect, Rectangle matrix) {
    NamedElement pattern = document.factory().getXObject(template, patternRect, matrix);
    // A null pattern from the factory is returned but not registered.
    if (pattern != null) patterns.put(pattern.getDescription(), pattern);
    return pattern;
  }

  public final PdfFont addNamedFont(FontLayout font, String name) {
    PdfFont fontResource = document.factory().getFontObject(font, name);
    fonts.put(fontResource.getDescription(), fontResource);
    return fontResource;
  }

  public final SoftMaskWriter addGState(ShadingPattern2 pattern) {
    SoftMaskWriter form = document.factory().createGradientState(pattern);
    extraResources.put(form.getDescription(), form);
    return form;
  }

  final void addXObject(PdfResourceNode xo) {
    // Unlike the other add methods, this one leaves the existing entry in place when an XObject
    // with the same description is already present.
    if (xObjects.containsKey(xo.getDescription())) return;

    xObjects.add(xo.getDescription(), xo);
  }

  /**
   * Lets callers tell whether writeResources would produce anything beyond an empty dictionary.
   */
  public final boolean hasResources() {
    return
      fonts.getCount() > 0
        || patterns.getCount() > 0
        || extraResources.getCount() > 0
        || xObjects.getCount() > 0
        || shadings.getCount() > 0;
  }
}
