/*
 * Writes META-INF/manifest.xml for an ODF package. write opens the manifest and adds the root
 * entry with the package media type. It then sets the root name on pending pictures and lists
 * pictures, objects and formulas before finishing. The part writer is created in the constructor,
 * so one instance writes one manifest.
 */
package app.layout2;

import app.core.PathUtils;
import app.core.StringUtils2;

final class ManifestWriter {
   private OdfXmlWriter manifest;

   private DocumentContext5 document;

   ManifestWriter(DocumentContext5 document) {
      this.document = document;
      this.manifest = document.createPartWriter("/META-INF/manifest.xml");
   }

   private void writePictures() {
      // A Pictures/ folder entry with an empty media type comes before the picture entries, and
      // only when there is at least one picture.
      if (this.document.getPictures().size() > 0) {
         this.writeEntry("", "Pictures/");
      }
      for (PictureRef picture : this.document.getPictures()) {
         this.writeEntry(picture.getMediaType(), picture.getPartName());
      }
   }

   private void writeObjects() {
      // The ObjectReplacements/ folder entry depends on hasObjectReplacements, not on the object
      // list, so either can appear without the other.
      if (this.document.hasObjectReplacements()) {
         this.writeEntry("", "ObjectReplacements/");
      }
      for (PictureRef object : this.document.getObjects()) {
         this.writeEntry(object.getMediaType(), object.getPartName());
      }
   }

   private void writeFormulas() {
      for (PictureRef formula : this.document.getFormulas()) {
         // Each formula first gets a folder entry, typed as an OpenDocument formula: the parent
         // path of its part name followed by a slash.
         this.writeEntry("application/vnd.oasis.opendocument.formula", StringUtils2.format("{0}/", PathUtils.getParentPath(formula.getPartName())));
         this.writeEntry(formula.getMediaType(), formula.getPartName());
      }
   }

   private void writeEntry(String mediaType, String fullPath) {
      this.manifest.startElement("manifest:file-entry");
      this.manifest.writeAttribute("manifest:media-type", mediaType);
      this.manifest.writeAttribute("manifest:full-path", fullPath);
      this.manifest.endElement();
   }

   final void write(String mediaType) {
      this.manifest.writeManifestStart();
      this.writeEntry(mediaType, "/");
      for (PictureRef picture : this.document.getPendingPictures()) {
         picture.applyRoot(this.document.getRootName());
      }
      this.writePictures();
      this.writeObjects();
      this.writeFormulas();
      this.manifest.finishDocument();
   }
}
