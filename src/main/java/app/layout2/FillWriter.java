/*
 * Writes DrawingML fill markup into the writer's current part. writeFill chooses a writer by fill
 * type: picture, gradient, group, no-fill, pattern or solid. The w14 flag switches most elements
 * between the "w14" and "a" prefixes. Compatibility mode 2 (strict) changes gradient stop
 * positions and the namespace used for the r: prefix. Picture fills write relationship attributes
 * from the embedded data and the linked name.
 */
package app.layout2;

import app.core.Color2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.XmlWriter2;
import java.util.Iterator;

final class FillWriter {
   /**
    * Writes an empty a:grpFill element. This element never takes the w14 prefix.
    */
   private static void writeGroupFill(DocxWriter writer) {
      AttributeWriter part = writer.getCurrentPart();
      part.writeEmptyElement("a:grpFill", null);
   }

   /**
    * Wraps every stop of the gradient, in list order, in a gsLst element. setStyle opens the
    * element and endInlineElement closes it, so the stops must be written between those two calls.
    */
   private static void writeGradientStops(GradientPaint fillSpec, DocxWriter writer, boolean w14) {
      XmlWriter2 part = writer.getCurrentPart();
      part.setStyle(w14 ? "w14:gsLst" : "a:gsLst");
      Iterator stops = fillSpec.getStops().iterator();

      while(stops.hasNext()) {
         SortableValue stop = (SortableValue)stops.next();
         writeGradientStop(stop, writer, w14);
      }

      part.endInlineElement();
   }

   /**
    * When the base colour is alpha-fixed and its kind is not 3, a transparent colour that carries
    * the base's transforms is written instead of the base colour. Otherwise the base colour is
    * written unchanged.
    */
   private static void writeSolidFill(WrapperNode fillSpec, DocxWriter writer, boolean w14) {
      XmlWriter2 part = writer.getCurrentPart();
      String prefix = w14 ? "w14" : "a";
      String elementName = StringUtils2.format("{0}:solidFill", prefix);
      Color3 color;
      if (fillSpec.getBase().isAlphaFixed() && fillSpec.getBase().getKind() != 3) {
         color = Color3.fromColor(Color2.TRANSPARENT);
         color.setTransforms(fillSpec.getBase().getTransforms());
      } else {
         color = fillSpec.getBase();
      }

      part.setStyle(elementName);
      ColorWriter.writeColor(prefix, color, writer);
      part.endInlineElement();
   }

   /**
    * The foreground colour (fgClr) comes from endSide and the background colour (bgClr) from
    * startSide. Each colour sits in its own child element inside pattFill.
    */
   private static void writePatternFill(BorderSpec5 fillSpec, DocxWriter writer) {
      AttributeWriter part = writer.getCurrentPart();
      part.startElement("a:pattFill");
      part.writeAttribute("prst", EnumConverter.patternName(fillSpec.getStyle()));
      part.startElement("a:fgClr");
      ColorWriter.writeDefaultColor(fillSpec.endSide(), writer);
      part.endElement();
      part.startElement("a:bgClr");
      ColorWriter.writeDefaultColor(fillSpec.startSide(), writer);
      part.endElement();
      part.endElement();
   }

   /**
    * In strict mode the stop's value is rounded with round5 and stored back into the stop, so the
    * caller's stop object is changed. The pos attribute is then formatted from that rounded value.
    */
   private static void writeGradientStop(SortableValue stop, DocxWriter writer, boolean w14) {
      boolean strict = writer.getCompatibilityMode() == 2;
      AttributeWriter part = writer.getCurrentPart();
      String prefix = w14 ? "w14" : "a";
      part.startElement(StringUtils2.format("{0}:gs", prefix));
      if (strict) {
         stop.setValue(PercentUtil.round5(stop.getValue()));
      }

      part.writeAttribute(w14 ? "w14:pos" : "pos", PercentUtil.formatValue(stop.getValue(), strict));
      ColorWriter.writeColor(prefix, stop.getFormula(), writer);
      part.endElement();
   }

   /**
    * Attributes must be written right after startElement and before any child. flip is omitted
    * when it maps to "none". After the attributes come the stop list, then the fill's own layout,
    * then tileRect.
    */
   private static void writeGradientFill(GradientPaint fillSpec, DocxWriter writer, boolean w14) {
      AttributeWriter part = writer.getCurrentPart();
      String prefix = w14 ? "w14" : "a";
      part.startElement(StringUtils2.format("{0}:gradFill", prefix));
      part.writeDefaultedAttribute("flip", EnumConverter.flipToString(fillSpec.getFlip()), "none");
      part.writeBooleanAttribute("rotWithShape", fillSpec.getReversed());
      writeGradientStops(fillSpec, writer, w14);
      fillSpec.getFill().applyLayout(part, w14);
      part.writeRectElement(fillSpec.getFillRect(), prefix, "tileRect", false);
      part.endElement();
   }

   /**
    * A null fill writes nothing, and so does type 6. Any type outside 0 to 6 throws
    * IllegalArgumentException.
    */
   static void writeFill(LayoutBox3 fillSpec, DocxWriter writer, boolean w14) {
      if (fillSpec == null) {
         return;
      }

      switch (fillSpec.getType()) {
         case 0:
            writeBlipFill("a", (PictureChart)fillSpec, writer);
            break;
         case 1:
            writeGradientFill((GradientPaint)fillSpec, writer, w14);
         // Type 6 writes nothing. Type 1 reaches this break after its gradient has been written.
         case 6:
            break;
         case 2:
            writeGroupFill(writer);
            break;
         case 3:
            writeNoFillElement(writer, w14);
            break;
         case 4:
            writePatternFill((BorderSpec5)fillSpec, writer);
            break;
         case 5:
            writeSolidFill((WrapperNode)fillSpec, writer, w14);
            break;
         default:
            throw new IllegalArgumentException("Unexpected Dml fill type.");
      }

   }

   /**
    * r:embed is written only when the data holds compressed bytes, and r:link only when the name
    * is non-empty. writeStringIfNotBlank skips either one if its resolved value is blank.
    */
   static void writeEmbedRelations(Style data, DocxWriter writer) {
      PropertyWriter part = writer.getCurrentPart();
      if (data.hasCompressedData()) {
         part.writeStringIfNotBlank("r:embed", writer.decodeBytes(data.getData()));
      }

      if (StringUtils3.isNotEmpty(data.getName())) {
         part.writeStringIfNotBlank("r:link", writer.resolveName(data.getName()));
      }

   }

   /**
    * cstate appears only for a non-zero level. The r namespace is declared on this element itself,
    * and its URI depends on strict mode. Effects and extensions follow as children.
    */
   static void writeBlipElement(Style data, DocxWriter writer, String tagName) {
      AttributeWriter part = writer.getCurrentPart();
      boolean strict = writer.getCompatibilityMode() == 2;
      part.startElement(tagName);
      writeEmbedRelations(data, writer);
      if (data.getLevel() != 0) {
         part.writeAttribute("cstate", EnumConverter.cstateName(data.getLevel()));
      }

      part.writeAttribute("xmlns:r", ChartUtil.namespaceUri(0, strict));
      DmlEffectWriter.applyEffects(data.getChildren(), writer);
      ExtensionListWriter.writeExtensions(data.getItems(), writer);
      part.endElement();
   }

   private static void writeNoFillElement(DocxWriter writer, boolean w14) {
      writer.getCurrentPart().writeEmptyElement(w14 ? "w14:noFill" : "a:noFill", null);
   }

   /**
    * ns sets only the prefix of the blipFill element. The nested blip and srcRect always use the
    * "a" prefix.
    */
   static void writeBlipFill(String ns, PictureChart fillSpec, DocxWriter writer) {
      AttributeWriter part = writer.getCurrentPart();
      part.startElement(StringUtils2.format("{0}:blipFill", ns));
      // dpi is treated as unsigned
      if ((fillSpec.getPadding() & 4294967295L) > 0L) {
         part.writeIntAttribute("dpi", fillSpec.getPadding());
      }

      // rotWithShape is written when the fill spec is a TypedValue, or when hasBorder is false. So
      // a true value is written only in the TypedValue case, and false is written otherwise.
      if (fillSpec.getFillSpec() instanceof TypedValue || !fillSpec.hasBorder()) {
         part.writeBooleanAttribute("rotWithShape", fillSpec.hasBorder());
      }

      writeBlipElement(fillSpec.getSeriesData(), writer, "a:blip");
      part.writeRectElement(fillSpec.getManualLayout(), "a", "srcRect", false);
      fillSpec.getFillSpec().writeTo(part);
      part.endElement();
   }
}
