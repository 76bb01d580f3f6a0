/*
 * Writes one web extension part of a DOCX package. write creates the part, named webextension plus
 * an id derived from the file's base name, with the web extension content type. It emits the
 * we:webextension tree from a PropertyContainer3 and returns the path the part was created at. The
 * root carries id and frozen attributes, then the reference, alternate references, properties and
 * bindings in that order, and last a we:snapshot blip. Empty collections are written as empty
 * elements rather than left out.
 */
package app.layout2;

import app.core.OpcPart;
import app.core.StringUtils2;
import app.core.ArrayAccessor;

final class WebExtensionPartWriter {
  private DocxWriter document;

  private WebExtensionPartWriter(DocxWriter document) {
    this.document = document;
  }

  private String writePart(OpcPart part, PropertyContainer3 entity) {
    var idx = document.getIdForString(document.getFileContext().getBaseName());
    String fileName = StringUtils2.format("webextension{0}.xml", idx);
    var pathHolder = new ArrayAccessor<String>(null);
    // createPartWithContext reports the new part's path through pathHolder, which is read straight
    // after the call.
    AttributeWriter writer = document.createPartWithContext(part, fileName, "application/vnd.ms-office.webextension+xml", document.getFileContext().getBaseName(), pathHolder);
    String resultPath = pathHolder.get();
    // pushPart and popPart bracket all content writing, so the elements and the snapshot go into
    // this part.
    document.pushPart(writer);
    writeRoot(writer, entity);
    document.popPart();
    return resultPath;
  }

  static String write(DocxWriter document, OpcPart part, PropertyContainer3 entity) {
    var instance = new WebExtensionPartWriter(document);
    return instance.writePart(part, entity);
  }

  private void writeRoot(AttributeWriter writer, PropertyContainer3 entity) {
    writer.startRoot("we:webextension");
    writer.writeAttribute("xmlns:we", "http://schemas.microsoft.com/office/webextensions/webextension/2010/11");
    writer.writeAttribute("id", entity.getName());
    writer.writeBoolAttribute("frozen", entity.isEnabled());
    writeReference(writer, entity.getBorders());
    writeAlternateReferences(writer, entity.getFont());
    writeProperties(writer, entity.getParagraph());
    writeBindings(writer, entity.getShading());
    // A missing parent style is replaced by a new Style, so writeBlipElement always gets one.
    Style vectorSurf = (entity.getParent() != null) ? (entity.getParent()) : new Style();
    FillWriter.writeBlipElement(vectorSurf, document, "we:snapshot");
    writer.endDocument();
  }

  private static void writeBindings(AttributeWriter writer, WebExtensionBindingCollection entity) {
    boolean isEmpty = writeEmptyMarker(entity, writer, "we:bindings");
    if (isEmpty)
      return;
    writer.startElement("we:bindings");
    // Each binding becomes a we:binding with its id, converted type and appref.
    for (WebExtensionBinding binding : entity)
      writer.writeElement("we:binding", "id", binding.getId(), "type", AttributeValues.bindingType(binding.getType()), "appref", binding.getAppRef());
    writer.endElement();
  }

  private static void writeProperties(AttributeWriter writer, NameValueList entity) {
    boolean isEmpty = writeEmptyMarker(entity, writer, "we:properties");
    if (isEmpty)
      return;
    writer.startElement("we:properties");
    for (NameValue nv : entity)
      writer.writeElement("we:property", "name", nv.getName(), "value", nv.getValue());
    writer.endElement();
  }

  /**
   * Also used for each alternate reference; storeType is converted from the entity's index.
   */
  private static void writeReference(AttributeWriter writer, ListInfo entity) {
    writer.startElement("we:reference");
    writer.writeAttribute("id", entity.getName());
    writer.writeAttribute("version", entity.getLabel());
    writer.writeAttribute("store", entity.getTitle());
    writer.writeAttribute("storeType", AttributeValues.storeType(entity.getIndex()));
    writer.endElement();
  }

  private static void writeAlternateReferences(AttributeWriter writer, ShapeCollection entity) {
    boolean isEmpty = writeEmptyMarker(entity, writer, "we:alternateReferences");
    if (isEmpty)
      return;
    writer.startElement("we:alternateReferences");
    for (ListInfo reference : entity)
      writeReference(writer, reference);
    writer.endElement();
  }

  // writes an empty element for an empty collection and reports whether it did
  private static <T> boolean writeEmptyMarker(ItemList6<T> filter, AttributeWriter writer, String name) {
    // A zero count writes the empty element, and the caller then skips the full element.
    boolean isEmpty = (filter.getCount() == 0);
    if (isEmpty)
      writer.writeEmptyElement(name, null);
    return isEmpty;
  }
}
