/*
 * Writes an image into PostScript output as encoded image data plus a form that paints it. The
 * image is encoded through its codec and written under ImageData{id}. A form dictionary named
 * ImageForm{id} is then defined, and its PaintProc rewinds that data and draws it as a unit-square
 * image scaled to pixel size.
 */
package app.core;

final class ImageFormWriter {
   private ProcessorCache context;

   ImageFormWriter(ProcessorCache context) {
      this.context = context;
   }

   private static String buildImageProc(ImageEncoder encoder, String imageDataId) {
      StringBuilder sb = new StringBuilder();
      StringBuilders.appendLine(sb, "{");
      StringBuilders.appendLine(sb, "pop");
      // The PaintProc receives the form dictionary on the stack; pop discards it, and
      // setfileposition to 0 rewinds the data so the form can be painted more than once.
      StringBuilders.appendFormatted(sb, "{0} 0 setfileposition", imageDataId);
      sb.append("\r\n");
      StringBuilders.appendLine(sb, "save");
      // Scales the image's unit square up to its width and height in pixels.
      StringBuilders.appendFormatted(sb, "{0} {1} scale", IntFormat.formatFloatDefault(encoder.getImageData().getWidth()), IntFormat.formatFloatDefault(encoder.getImageData().getHeight()));
      sb.append("\r\n");
      String opName;
      if (encoder.getColorSpace() == ColorSpace.rgb()) {
         // An indexed RGB space whose highest index is the palette length minus one, followed by
         // six hex digits per entry. A 4-colour palette gives hival 3.
         StringBuilders.appendFormatted(sb, "[ /Indexed /DeviceRGB {0} ", encoder.getPalette().length - 1);
         sb.append('<');

         for (int i = 0; i < encoder.getPalette().length; ++i) {
            StringBuilders.appendFormatted(sb, "{0:X2}", encoder.getPalette()[i].getRed());
            StringBuilders.appendFormatted(sb, "{0:X2}", encoder.getPalette()[i].getGreen());
            StringBuilders.appendFormatted(sb, "{0:X2}", encoder.getPalette()[i].getBlue());
            sb.append(' ');
         }

         sb.append('>');
         opName = "] setcolorspace";
      } else {
         StringBuilders.appendFormatted(sb, "{0} ", encoder.getColorSpace().getOperator());
         opName = "setcolorspace";
      }

      StringBuilders.appendLine(sb, opName);
      StringBuilders.appendIfNotNull(sb, "<<");
      StringBuilders.appendLine(sb, "/ImageType 1");
      StringBuilders.appendFormatted(sb, "/Width {0}", encoder.getImageData().getWidth());
      StringBuilders.appendFormatted(sb, "/Height {0}", encoder.getImageData().getHeight());
      StringBuilders.appendFormatted(sb, "/ImageMatrix [ {0} 0 0 {1} 0 0 ]", encoder.getImageData().getWidth(), encoder.getImageData().getHeight());
      StringBuilders.appendFormatted(sb, "/DataSource {0}", imageDataId);
      StringBuilders.appendFormatted(sb, "/BitsPerComponent {0}", encoder.getBitsPerComponent());
      if (encoder.getColorSpace() == ColorSpace.rgb()) {
         sb.append("\r\n");
         // Indexed samples decode over 0 to 2^bits - 1, so 4 bits per component gives 15.
         StringBuilders.appendFormatted(sb, "/Decode [0 {0}]", Math.pow(2.0, (double) encoder.getBitsPerComponent()) - 1.0D);
      } else {
         // One 0 1 pair per component: [0 1] for gray, [0 1 0 1 0 1] for RGB, four pairs for CMYK.
         sb.append("/Decode [");
         StringBuilders.insertRepeated(sb, sb.length(), "0 1 ", encoder.getColorSpace().getComponents());
         StringBuilders.appendLine(sb, "]");
      }

      StringBuilders.appendLine(sb, ">>");
      StringBuilders.appendLine(sb, "image");
      StringBuilders.appendLine(sb, "restore");
      StringBuilders.appendLine(sb, "} bind");
      return sb.toString();
   }

   final String writeFormXObject(ImageEncoder image) {
      // One id names both the data and the form, which keeps each pair linked.
      int id = this.context.nextId();
      String imageDataId = StringUtils2.format("ImageData{0}", id);
      String imageDataIdRef = StringUtils2.format("ImageForm{0}", id);

      Buffer2 buffer = new Buffer2();
      try {
         try {
            // If writing the image throws, a default no-image image replaces it and is written
            // into a fresh buffer. A second failure propagates.
            image.write(buffer);
         } catch (Exception e) {
            image = ImageEncoder.createDefault(this.context, ImageFormats.getNoImageBytes(), null);
            buffer.release();
            buffer = new Buffer2();
            image.write(buffer);
         }

         ImageFilter2 filter = image.createCodec();
         Buffer2 out = new Buffer2();

         byte[] encoded;
         try {
            // Encodes the whole buffer. The output buffer is released even on failure, and the
            // outer finally releases whichever input buffer is current.
            filter.encode(buffer, out, buffer.getLength());
            encoded = StreamUtil.readAllBytes(out);
         } finally {
            out.release();
         }

         // The data is written before the form, so the PaintProc refers to an id that already
         // exists.
         this.context.getContext().writeImageData(encoded, filter, imageDataId);
      } finally {
         buffer.release();
      }

      // Pushes the form's name, builds the dictionary, and def binds the two.
      this.context.getContext().writeFormatted("/{0}", imageDataIdRef);
      this.context.getContext().beginForm();
      this.context.getContext().writeEntry("/FormType", 1);
      this.context.getContext().writeEntry("/BBox", new Rectangle(0.0F, 0.0F, (float)image.getImageData().getWidth(), (float)image.getImageData().getHeight()));
      this.context.getContext().writeEntry("/Matrix", new FloatMatrix());
      this.context.getContext().writeEntryRaw("/PaintProc", buildImageProc(image, imageDataId));
      this.context.getContext().endForm();
      this.context.getContext().writeRaw("def");
      return imageDataIdRef;
   }
}
