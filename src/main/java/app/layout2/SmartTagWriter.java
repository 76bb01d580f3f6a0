/*
 * Writes a w:smartTag start element with its uri and element name. It then writes a w:smartTagPr
 * block with one w:attr per entry, or nothing when there are no entries.
 */
package app.layout2;

final class SmartTagWriter {
   private static void writeSmartTagProperties(ElementList3 tagElements, AttributeWriter xmlWriter) {
      if (tagElements.getCount() != 0) {
         xmlWriter.startElement("w:smartTagPr");

         for(SmartTagEntry entry : tagElements) {
            xmlWriter.startElement("w:attr");
            xmlWriter.writeAttribute("w:uri", entry.getNamespaceUri());
            xmlWriter.writeAttribute("w:name", entry.getName());
            xmlWriter.writeAttribute("w:val", entry.getValue());
            xmlWriter.endElement();
         }

         xmlWriter.endElement();
      }
   }

   /**
    * Leaves w:smartTag open, so the caller must write its content and end the element.
    */
   static void writeSmartTag(XmlElement element, AttributeWriter xmlWriter) {
      xmlWriter.startElement("w:smartTag");
      xmlWriter.writeAttribute("w:uri", element.getUri());
      xmlWriter.writeAttribute("w:element", element.getElementName());
      writeSmartTagProperties(element.getAttributes(), xmlWriter);
   }
}
