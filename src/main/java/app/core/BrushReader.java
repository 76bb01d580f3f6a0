/*
 * Builds a brush Config from a document's brush element. parse registers the new Config in the
 * context's annotations under the element's required id, then walks each child of the brush and
 * rejects any child whose element name is not brushProperty. Each property's name attribute picks
 * the field to update, and its value attribute is parsed with the field's current value as the
 * fallback, so an absent or empty value leaves the field unchanged. Unrecognised property names
 * are skipped without error.
 */
package app.core;

public final class BrushReader extends ContextHolder {
   /**
    * Shared lookup table whose indexOf positions double as switch keys below: 0 is the child
    * element name, 1 to 9 are property names, 10 and 11 are tip shapes and 12 is the inch unit, so
    * reordering entries changes every mapping.
    */
   private static final TagList propertyNames = new TagList("brushProperty", "width", "height", "color", "transparency", "tip", "rasterOp", "antiAliased", "fitToCurve", "ignorePressure", "ellipse", "rectangle", "in");

   private BrushReader(DocumentContent content) {
      super(content);
   }

   private boolean readBoolean(boolean defaultValue) {
      return this.getSettings().getBooleanAttribute("value", defaultValue);
   }

   private int readUnits() {
      // Any units value other than "in", including the default "cm", gives 0, and "in" gives 1.
      return propertyNames.indexOf(this.getSettings().getAttribute("units", "cm")) != 12?0:1;
   }

   private Config readBrush() {
      Config brush = new Config();
      String id = this.getSettings().getAttribute("id", "");
      if (StringUtils2.isEmpty(id)) {
         throw new InvalidStateException("Malformed brush structure.");
      } else {
         // The brush is registered before its children are read, so it stays in the annotations
         // even if a later child throws.
         this.getContext().getAnnotations().put(id, brush);

         while(this.getSettings().moveToNextChild("brush")) {
            if (propertyNames.indexOf(this.getSettings().getElementName()) != 0) {
               throw new InvalidStateException("Invalid Ink Element.");
            }

            this.readElement(brush);
         }

         return brush;
      }
   }

   private Color2 readHexColor(Color2 color) {
      String value = this.getSettings().getAttribute("value", "");
      // Only a '#' followed by exactly six hex digits is applied; for example "#FF8000" with an
      // old alpha of 0x80 gives 0x80FF8000, keeping the alpha.
      if (!StringUtils2.isEmpty(value) && value.charAt(0) == '#' && value.length() == 7) {
         int alpha = color.getAlpha();
         int rgb = IntFormat.parseHexValue(value.substring(1));
         color = new Color2(alpha << 24 | rgb);
      }

      return color;
   }

   private Color2 readTransparency(Color2 color) {
      // The attribute holds transparency, the inverse of alpha, so a value of 55 gives alpha 200;
      // when it is absent, the default 255 minus alpha maps back to the current alpha.
      return Color2.argb(255 - this.getSettings().getIntAttribute("value", 255 - color.getAlpha()), color.getRed(), color.getGreen(), color.getBlue());
   }

   private int readRasterOp(int defaultValue) {
      int result = defaultValue;
      // "ellipse" gives 0 and "rectangle" gives 1, and any other value keeps the default.
      switch(propertyNames.indexOf(this.getSettings().getAttribute("value", ""))) {
      case 10:
         result = 0;
         break;
      case 11:
         result = 1;
      }

      return result;
   }

   private int readIntValue(int defaultValue) {
      String value = this.getSettings().getAttribute("value", "");
      // An empty or missing value keeps the default; otherwise the text is mapped through
      // ConfigTables.ropCode.
      return StringUtils2.isEmpty(value)?defaultValue:ConfigTables.ropCode(value);
   }

   public static Config parse(DocumentContent content) {
      return (new BrushReader(content)).readBrush();
   }

   private void readElement(Config brush) {
      switch(propertyNames.indexOf(this.getSettings().getAttribute("name", ""))) {
      case 1:
         brush.setWidth(this.readDouble(brush.getWidth()));
         brush.setWidthUnits(this.readUnits());
         break;
      case 2:
         brush.setHeight(this.readDouble(brush.getHeight()));
         brush.setHeightUnits(this.readUnits());
         break;
      case 3:
         brush.setColor(this.readHexColor(brush.getColor()));
         break;
      case 4:
         brush.setColor(this.readTransparency(brush.getColor()));
         break;
      case 5:
         brush.setTip(this.readRasterOp(brush.getTip()));
         break;
      case 6:
         brush.setRasterOp(this.readIntValue(brush.getRasterOp()));
         break;
      case 7:
         brush.setAntiAliased(this.readBoolean(brush.isAntiAliased()));
         break;
      case 8:
         brush.setFitToCurve(this.readBoolean(brush.isFitToCurve()));
         break;
      case 9:
         brush.setIgnorePressure(this.readBoolean(brush.isIgnorePressure()));
      }

   }

   private double readDouble(double defaultValue) {
      // NaN marks an absent attribute, so the current value is kept.
      double value = this.getSettings().getDoubleAttribute("value", Double.NaN);
      return Double.isNaN(value)?defaultValue:value;
   }
}
