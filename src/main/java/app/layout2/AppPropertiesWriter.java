/*
 * Writes the extended-properties part of an Office Open XML package at /docProps/app.xml, using
 * the document's metadata object as the source. writeAppProperties opens the part, declares the
 * two namespaces on the root Properties element and then writes each child in a fixed order. It
 * calls the two private helpers in the middle of that sequence for the vector-valued HeadingPairs
 * and TitlesOfParts. Some elements are filled from metadata and others are written as literal
 * text. endDocument closes the root and the part.
 */
package app.layout2;

final class AppPropertiesWriter {
   static void writeAppProperties(PackageWriter writer) {
      // Whether the part is indented comes from the package writer's options, so every element
      // written below follows that one setting.
      AttributeWriter xmlWriter = writer.createPart("/docProps/app.xml", "application/vnd.openxmlformats-officedocument.extended-properties+xml", writer.getOptions().isPrettyFormat());
      xmlWriter.startDocumentElement("Properties");
      xmlWriter.writeAttribute("xmlns", "http://schemas.openxmlformats.org/officeDocument/2006/extended-properties");
      xmlWriter.writeAttribute("xmlns:vt", "http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes");
      columnMode metadata = writer.getDocument().getDocumentProps();
      xmlWriter.writeOptionalElement("Template", metadata.getTemplate());
      xmlWriter.writeIntElement("TotalTime", metadata.getTotalEditingTime());
      xmlWriter.writeIntElement("Pages", metadata.getPages());
      xmlWriter.writeIntElement("Words", metadata.getWords());
      xmlWriter.writeIntElement("Characters", metadata.getCharacters());
      xmlWriter.writeTextElement("Application", "Microsoft Office Word");
      xmlWriter.writeIntElement("DocSecurity", metadata.getSecurity());
      xmlWriter.writeIntElement("Lines", metadata.getLines());
      xmlWriter.writeIntElement("Paragraphs", metadata.getParagraphs());
      xmlWriter.writeTextElement("ScaleCrop", "false");
      writeHeadingPairs(xmlWriter, metadata.getHeadingPairs());
      writeTitlesOfParts(xmlWriter, metadata.getTitlesOfParts());
      xmlWriter.writeOptionalElement("Manager", metadata.getManager());
      xmlWriter.writeTextElement("Company", metadata.getCompany());
      xmlWriter.writeTextElement("LinksUpToDate", "false");
      xmlWriter.writeIntElement("CharactersWithSpaces", metadata.getCharactersWithSpaces());
      xmlWriter.writeTextElement("SharedDoc", "false");
      xmlWriter.writeOptionalElement("HyperlinkBase", metadata.getHyperlinkBase());
      xmlWriter.writeTextElement("HyperlinksChanged", "false");
      int version = metadata.getVersion();
      // Only the value shifted right by 16 bits is compared. For example, 0x000C0000 gives 12 and
      // is written as the literal "12.0000". A value whose upper half is 13 or more goes through
      // NameBuilder.formatRef instead.
      xmlWriter.writeTextElement("AppVersion", (version >> 16 <= 12 ? "12.0000" : NameBuilder.formatRef(metadata.getVersion())));
      xmlWriter.endDocument();
   }

   private static void writeHeadingPairs(AttributeWriter xmlWriter, Object[] headingPairs) {
      // An empty array writes no HeadingPairs element at all. A null array fails here on length.
      if (headingPairs.length != 0) {
         xmlWriter.startElement("HeadingPairs");
         xmlWriter.startElement("vt:vector");
         xmlWriter.writeIntAttribute("size", headingPairs.length);
         xmlWriter.writeAttribute("baseType", "variant");

         // Each entry becomes its own vt:variant. For example, {"Title", 1} gives size 2, one
         // lpstr and one i4. Any other type throws partway through, after the open elements have
         // already been written.
         for (Object headingPair : headingPairs) {
            xmlWriter.startElement("vt:variant");
            if (headingPair instanceof String) {
               xmlWriter.writeTextElement("vt:lpstr", (String)headingPair);
            } else {
               if (!(headingPair instanceof Integer)) {
                  throw new IllegalStateException("Unexpected value type in heading pairs.");
               }

               xmlWriter.writeIntElement("vt:i4", (Integer)headingPair);
            }

            xmlWriter.endElement();
         }

         // The two closes match the vt:vector and then the HeadingPairs start elements, in that
         // order.
         xmlWriter.endElement();
         xmlWriter.endElement();
      }
   }

   private static void writeTitlesOfParts(AttributeWriter xmlWriter, String[] titles) {
      // Same empty-array rule as the heading pairs: with no titles, nothing is written.
      if (titles.length != 0) {
         xmlWriter.startElement("TitlesOfParts");
         xmlWriter.startElement("vt:vector");
         xmlWriter.writeIntAttribute("size", titles.length);
         xmlWriter.writeAttribute("baseType", "lpstr");

         for (String title : titles) {
            xmlWriter.writeTextElement("vt:lpstr", title);
         }

         xmlWriter.endElement();
         xmlWriter.endElement();
      }
   }
}
