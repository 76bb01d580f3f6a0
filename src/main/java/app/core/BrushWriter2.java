/*
 * Turns pen and brush settings into byte-coded records written to the owner of a
 * ComponentRegistry. A null or terminal paint produces an empty-brush record. For any other paint,
 * a pen first writes its geometry (width, subtype, layout flags, then miter and dash data when
 * they apply), and the paint record follows. Every path ends with one byte that marks stroke or
 * fill. Linear and path gradients produce a warning and are written as a solid color. Hatch and
 * image brushes are written as embedded image pattern streams.
 */
package app.core;

final class BrushWriter2 {
   /**
    * The sink for all records; writes go to its owner, and warnings are reported through it with
    * level 2.
    */
   private ComponentRegistry output;

   BrushWriter2(ComponentRegistry output) {
      this.output = output;
   }

   /** The font used in place of a font that cannot be found, before Arial; null for none. */
   private String fontName;

   final String getFontName() {
      return this.fontName;
   }

   final void setFontName(String fontName) {
      this.fontName = fontName;
   }

   /**
    * A pen counts as empty when it is null or when its brush is null or terminal, as isNullOrEmpty
    * decides.
    */
   private static boolean isNullOrEmptyPaint(StrokeStyle pen) {
      return pen == null || isNullOrEmpty(pen.getBrush());
   }

   /**
    * Writes each value and then its attribute code, so the order of the writes is part of the
    * record layout.
    */
   private void writePenGeometry(StrokeStyle pen) {
      this.output.getOwner().writeAttributeInt16(PageSizes.toShort(pen.getWidth()));
      this.output.getOwner().writeAttributeByte((byte)75);
      this.output.getOwner().writeByte((byte)122);
      this.output.getOwner().writeByte(PageSizes.getSubtype(pen));
      this.output.getOwner().writeAttributeByte((byte)71);
      this.output.getOwner().writeByte((byte)113);
      this.output.getOwner().writeByte(PageSizes.getLayoutFlags(pen));
      this.output.getOwner().writeAttributeByte((byte)72);
      this.output.getOwner().writeByte((byte)114);
      // The miter limit is written only when getCompositeMode() returns 0 or 3.
      if (pen.getCompositeMode() == 0 || pen.getCompositeMode() == 3) {
         this.output.getOwner().writeAttributeInt16(PageSizes.toShort(pen.getMiterLimit()));
         this.output.getOwner().writeAttributeByte((byte)73);
         this.output.getOwner().writeByte((byte)115);
      }

      // Dash data is written only for a non-zero dash style: the offset comes first, then the dash
      // array built from the pen.
      if (pen.getDashStyle() != 0) {
         this.output.getOwner().writeAttributeInt16(PageSizes.toShort(pen.getMiterOffset()));
         this.output.getOwner().writeAttributeByte((byte)67);
         this.output.getOwner().writeShortArray(PageSizes.toShortArray(pen));
         this.output.getOwner().writeAttributeByte((byte)74);
         this.output.getOwner().writeByte((byte)112);
      }
   }

   private void writeLinearGradient(BoxElement gradient) {
      this.output.reportWarning(2, "Linear gradient brush is not supported. Using solid brush instead.");
      // The fallback color is whatever the gradient's getYPosition returns.
      this.writeSolidColor(gradient.getYPosition());
   }

   private void writeBrush(Template paint, Rectangle bounds) {
      // Dispatches on the paint's type value 0 to 5; any other value throws
      // IllegalArgumentException.
      switch (paint.getValue()) {
         case 0:
            this.writeSolidColor(((ColorOperator)paint).getColor());
            break;
         case 1:
            this.writeIndexedBrush((KeyedValue)paint);
            break;
         case 2:
            this.writeImageBrush((PathShape)paint);
            break;
         case 3:
            this.writeLinearGradient((BoxElement)paint);
            break;
         case 4:
            // A shape paint is first turned into a TilingPattern using the bounds, then handled
            // like case 5, so only its first stop color is written.
            TilingPattern pathGradient = GradientBuilder.buildRoute((TransformableShape)paint, bounds);
            this.writePathGradient(pathGradient);
            break;
         case 5:
            this.writePathGradient((TilingPattern)paint);
            break;
         default:
            throw new IllegalArgumentException();
      }
   }

   private static boolean isNullOrEmpty(Template value) {
      return value == null || value.isTerminal();
   }

   private void writeIndexedBrush(KeyedValue texture) {
      // The hatch image comes from HatchMaskCache and is written with empty bounds and no
      // transform, so neither warning in writeImagePattern fires.
      this.writeImagePattern(HatchMaskCache.getMask(texture), Rectangle.EMPTY, null);
   }

   private static Color2 getPathBrushColor(TilingPattern gradient) {
      // Uses the first stop's color, or Color2.DEFAULT when the stops are null or empty.
      return gradient.getStops() != null && gradient.getStops().length != 0 ? gradient.getStops()[0].getColor() : Color2.DEFAULT;
   }

   private void writePathGradient(TilingPattern gradient) {
      this.output.reportWarning(2, "Path gradient brush is not supported. Using solid brush instead.");
      this.writeSolidColor(getPathBrushColor(gradient));
   }

   private void writeImageBrush(PathShape imageBrush) {
      this.writeImagePattern(imageBrush.getPayload(), imageBrush.getTransform(), imageBrush.getMatrix());
   }

   private void writeBrushFill(Template paint, boolean stroke, Rectangle bounds) {
      this.writeBrush(paint, bounds);
      // 121 marks a stroke and 99 a fill; writeEmptyBrush ends with the same bytes.
      this.output.getOwner().writeByte(stroke ? (byte)121 : (byte)99);
   }

   /**
    * A non-identity transform and a non-empty area only raise warnings; the image is still written
    * without them. bounds must not be null, because isEmpty is called on it directly.
    */
   private void writeImagePattern(byte[] image, Rectangle bounds, FloatMatrix transform) {
      if (transform != null && !transform.isIdentity()) {
         this.output.reportWarning(2, "Brush transform is not supported");
      }

      if (!bounds.isEmpty()) {
         this.output.reportWarning(2, "Brush image area is not supported");
      }

      // The stream writer and the owner alternate in writing: header, record start, attributes,
      // data, trailer, separated by marker bytes, then the pattern is closed.
      StreamWriter writer = new StreamWriter(this.output.getOwner());
      PageBox imageInfo = ImageFormats.readImageInfo(image);
      writer.setStream(image, null, LongOps.hashCodeOf(imageInfo.getPixelArea()));
      writer.writeHeader();
      this.output.getOwner().startRecord();
      this.output.getOwner().writeAttributeByte((byte)105);
      this.output.getOwner().writeByte((byte)1);
      this.output.getOwner().writeAttributeByte((byte)104);
      this.output.getOwner().writeByte((byte)-77);
      writer.writeData();
      this.output.getOwner().writeByte((byte)-76);
      writer.writeTrailer();
      this.output.getOwner().writeByte((byte)-75);
      this.endPattern();
   }

   private void endPattern() {
      this.output.getOwner().startRecord();
      this.output.getOwner().writeAttributeByte((byte)8);
   }

   private void writeSolidColor(Color2 value) {
      // Writes only red, green and blue, with no alpha; the byte casts keep the low eight bits, so
      // 255 is stored as the byte -1.
      this.output.getOwner().writeByteTriplet(new byte[]{(byte)value.getRed(), (byte)value.getGreen(), (byte)value.getBlue()});
      this.output.getOwner().writeAttributeByte((byte)11);
   }

   final void writeFillBrush(Template value, Rectangle bounds) {
      if (isNullOrEmpty(value)) {
         this.writeEmptyBrush(false);
      } else {
         this.writeBrushFill(value, false, bounds);
      }
   }

   final void writePenBrush(StrokeStyle pen, Rectangle bounds) {
      if (isNullOrEmptyPaint(pen)) {
         this.writeEmptyBrush(true);
      } else {
         this.writePenGeometry(pen);
         this.writeBrushFill(pen.getBrush(), true, bounds);
      }
   }

   final void writeColorBrush(Color2 color, boolean stroke) {
      // Wraps the color in a ColorOperator with empty bounds, so writeBrush routes it by that
      // operator's type value.
      this.writeBrushFill(new ColorOperator(color), stroke, Rectangle.EMPTY);
   }

   final void writeEmptyBrush(boolean line) {
      this.output.getOwner().writeByte((byte)0);
      // Writes the value 0 with attribute code 5 for a line or 4 for a fill, then the matching
      // stroke or fill byte.
      this.output.getOwner().writeAttributeByte(line ? (byte)5 : (byte)4);
      this.output.getOwner().writeByte(line ? (byte)121 : (byte)99);
   }
}
