/*
 * Copies the attributes of an ODF drawing element (such as image, object or object-ole) onto a
 * ChartPart. convertAttributes walks the current element's attributes through the context's
 * TokenReader. For href, convertImageReference does one of three things: it records an external
 * link target, loads image bytes from the archive into the part, or builds an embedded OLE object
 * whose id string is returned. The class-id and that id are applied only after all attributes are
 * read, by applyObjectProperties. Loaded bytes pass through the metafile renderer and are
 * deduplicated in the context's binary-data cache keyed by content.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.ByteArrayKey;
import app.core.CryptoUtils;
import app.core.FloatPacker;
import app.core.MetafileReader;
import app.core.ObjectMap;
import app.core.Options;
import app.core.SequenceConstants;
import app.core.StreamUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class ObjectConverter {
   /**
    * The switch in convertAttributes depends on these positions: index 0 is href, 1 is class-id,
    * and 2 to 10 are reported as unsupported, so reordering the names changes the handling.
    */
   private static final StringIndexMap2 attributeNames = new StringIndexMap2("href", "class-id", "filter-name", "actuate", "show", "type", "id", "level", "opacity", "position", "repeat");

   private static String convertImageReference(OdtImportContext context, ChartPart part, String elementName, boolean useImageStore) {
      TokenReader reader = context.getCurrentElement();
      String href = reader.getValue();
      int comparisonMode = SequenceConstants.TEXT_COMPARISON_MODE;
      // The scheme test uses contains, not a prefix check, so an href holding "http:", "https:" or
      // "file:" anywhere counts as external.
      if (!StringUtils2.contains(href, "http:", comparisonMode) && !StringUtils2.contains(href, "https:", comparisonMode) && !StringUtils2.contains(href, "file:", comparisonMode)) {
         // Only the object and object-ole branch can return a non-null id; image elements store
         // their bytes and fall through to return null.
         if (!"object-ole".equals(elementName) && !"object".equals(elementName)) {
            if (StringUtils2.endsWithMode(elementName, "image", comparisonMode)) {
               byte[] data = loadImageBytes(context);
               if (data != null) {
                  // useImageStore selects the part's fill source rather than its image data as the
                  // destination for the bytes.
                  if (useImageStore) {
                     part.getFillSource().setData(data);
                  } else {
                     part.getImageData().setPictureBytes(data);
                  }
               }
            }
         } else {
            return convertEmbeddedObject(context, href, part);
         }
      } else {
         // External reference: only the link target is kept
         if ("object-ole".equals(elementName) || "object".equals(elementName)) {
            part.getOleFormat().setText(OdfStyleUtil.toCssName(href));
         }

         if (StringUtils2.endsWithMode(elementName, "image", comparisonMode)) {
            part.getImageData().setAltText(OdfStyleUtil.toCssName(href));
         }
      }

      return null;
   }

   private static void dropUnknownChildren(OdtImportContext context, ChartPart part, String elementName) {
      TokenReader reader = context.getCurrentElement();

      while(reader.hasElement(elementName)) {
         // Title and description children are consumed by processTitleOrDesc; any other child that
         // is not binary-data, list or p is skipped.
         if (!context.processTitleOrDesc(part.getPropertyTable())) {
            String childName = reader.getName();
            if (!"binary-data".equals(childName) && !"list".equals(childName) && !"p".equals(childName)) {
               reader.skip();
            } else {
               context.reportUnsupportedNode(1, true, "draw:image");
            }
         }
      }

   }

   private static NamedEntity createOleObjectPart(OdtImportContext context, CompObjStream compObj, BlockContainer container, String elementName) {
      String mediaType = OdfStyleUtil.findPropertyValue(context, elementName);
      // Any media type other than application/octet-stream gets a plain OleObjectWriter. For
      // octet-stream, the MIME type comes from a display name ending in ".12", or else from the
      // CompObj code page.
      if ("application/octet-stream".equals(mediaType)) {
         String mimeType;
         if (compObj == null) {
            mimeType = "application/vnd.openxmlformats-officedocument.oleObject";
         } else if (StringUtils3.isNotEmpty(compObj.getDisplayName()) && StringUtils2.endsWithMode(compObj.getDisplayName(), ".12", SequenceConstants.TEXT_COMPARISON_MODE)) {
            mimeType = StyleValueMapper.mimeTypeFromCode(compObj.getDisplayName());
         } else {
            mimeType = StyleValueMapper.mimeTypeFromProgId(compObj.getCodePage().toString());
         }

         // If resolution yields the generic oleObject type, it is still written by
         // OleObjectWriter; otherwise the inner "Package" child becomes an EmbeddedPart2.
         if (!"application/vnd.openxmlformats-officedocument.oleObject".equals(mimeType)) {
            return new EmbeddedPart2(container.getPackage().getChild("Package"), mimeType, elementName);
         } else {
            return new OleObjectWriter(container.getPackage());
         }
      } else {
         return new OleObjectWriter(container.getPackage());
      }
   }

   private static String convertEmbeddedObject(OdtImportContext context, String href, ChartPart part) {
      byte[] data = loadImageBytes(context);
      // When no archive entry is found, the href becomes alt text and null is returned, so
      // resolvedId stays null.
      if (data == null) {
         part.getImageData().setAltText(OdfStyleUtil.toCssName(href));
         return null;
      } else {
         Buffer2 buffer = new Buffer2(data);
         BlockContainer container = new BlockContainer(buffer);
         CompObjStream compObj = OdfStyleUtil.readHeaderOptions(container.getPackage());
         DocumentPropertyAccessor properties = part.getOleFormat();
         properties.setContent(createOleObjectPart(context, compObj, container, href));
         if (compObj != null && StringUtils3.isNotEmpty(compObj.getDisplayName())) {
            properties.setValue(compObj.getDisplayName());
         }

         // This string becomes resolvedId in convertAttributes and may later be overridden by
         // class-id.
         return properties.getFontColor().toString();
      }
   }

   private static void applyObjectProperties(ChartPart part, String elementName, String resolvedId, String classId) {
      // No program id is set when the part has no OLE format, already has a value, or the element
      // is not an object.
      if (!hasEmbeddedObject(part, elementName)) {
         // An empty id or the all-zero GUID falls back to the class-id attribute.
         if (!StringUtils3.isNotEmpty(resolvedId) || "00000000-0000-0000-0000-000000000000".equals(resolvedId)) {
            resolvedId = classId;
         }

         if (StringUtils3.isNotEmpty(resolvedId)) {
            part.getOleFormat().setValue(StyleValueMapper.progIdForName(resolvedId));
         }
      }

   }

   static void convertDrawingElement(OdtImportContext context, ContentNode4 node, ChartPart part) {
      // The style name is cleared before attributes are read so that none carries over from a
      // previous element.
      context.setStyleName((String)null);
      TokenReader reader = context.getCurrentElement();
      String elementName = reader.getName();
      convertAttributes(context, part, elementName, false);
      dropUnknownChildren(context, part, elementName);
      // A null node, or a handler that declines the part, sends the part to attachBlock.
      if (node == null || !node.getHandler().handle(part)) {
         context.attachBlock(node, part);
      }

   }

   static void convertWithoutStyle(OdtImportContext context, ChartPart part, String elementName) {
      convertAttributes(context, part, elementName, false);
   }

   static void convertAttributes(OdtImportContext context, ChartPart part, String elementName, boolean useImageStore) {
      TokenReader reader = context.getCurrentElement();
      String resolvedId = null;
      String classId = null;

      while(reader.hasNext()) {
         String attributeName = reader.getName();
         // The attribute name is read fresh on each iteration; the default case reports any name
         // not in attributeNames.
         switch (attributeNames.indexOf(attributeName)) {
            case 0:
               resolvedId = convertImageReference(context, part, elementName, useImageStore);
               break;
            case 1:
               classId = reader.getValue();
               break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
               context.reportUnsupportedNode(256, false, elementName);
               break;
            default:
               context.reportUnexpectedAttribute(elementName, reader.getName());
         }
      }

      // Properties are applied after the loop, so a class-id appearing after href is still
      // honoured.
      applyObjectProperties(part, elementName, resolvedId, classId);
   }

   private static boolean hasEmbeddedObject(ChartPart part, String elementName) {
      return part.getOleFormat() == null || StringUtils3.isNotEmpty(part.getOleFormat().getValue()) || !"object-ole".equals(elementName) && !"object".equals(elementName);
   }

   private static byte[] loadImageBytes(OdtImportContext context) {
      // Every "./" in the value is removed and a leading slash is added; for example,
      // "./Pictures/a.png" becomes "/Pictures/a.png".
      String path = StringUtils2.format("/{0}", context.getCurrentElement().getValue().replace("./", ""));
      PackagePart entry = context.getArchive().findEntry(path);
      if (entry == null) {
         return null;
      } else {
         byte[] data = renderEmbeddedImage(context, entry.getContentInfo());
         // Identical data already loaded for this document is shared
         ByteArrayKey key = CryptoUtils.wrapInput(data);
         ObjectMap cache = context.getBinaryData();
         byte[] cached = (byte[])cache.get(key);
         if (cached == null) {
            cache.add(key, data);
         } else {
            data = cached;
         }

         return data;
      }
   }

   private static byte[] renderEmbeddedImage(OdtImportContext context, Buffer2 source) {
      MetafileReader reader = new MetafileReader(source, new ErrorListener(context.getLoadOptions().getLogger()), context.getDocument().getSettings());
      // Data without the metafile signature is returned as the source's raw bytes, unconverted.
      if (!reader.checkSignature()) {
         return source.toByteArray();
      } else {
         Buffer2 output = new Buffer2();

         try {
            Options header = reader.readHeader();
            // Height and width are packed into a single long, height first, and passed to the
            // writer as the image size.
            long size = FloatPacker.pack(reader.getHeight(), reader.getWidth());
            ImageSaveOptions saveOptions = new ImageSaveOptions(103);
            saveOptions.clearCache();
            // Fonts are not embedded and the options' cache is cleared before writing.
            saveOptions.setEmbedFonts(false);
            ImageWriter.write(header, size, output, saveOptions, (EventHandler) null, context.getDocument().getSettings());
            byte[] result = StreamUtil.toBytes(output);
            return result;
         } finally {
            // The output buffer is closed even if reading the header or writing fails.
            output.close();
         }
      }
   }
}
