/*
 * Reads a chartStyle XML element into a StyleProperties5 object by walking it with the builder's
 * ElementReader. readChartStyle checks the element name, then readStyleIds consumes its attributes
 * and readSeriesEntries its children. Each child named in keyMap is parsed by readSeriesElement
 * and stored under that key's number. readSeriesElement hands reference children to readDataPoint
 * or readPoint3D, which share readModifiers and readColorChildren, and passes shape, run and body
 * properties to other readers. Unknown attributes go to unexpectedTag and unknown children to
 * skipUnexpected.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class ChartStyleReader extends ShapeTagHandler {
   /**
    * Maps each chart part element name to the number readSeriesEntries passes to putCellFormat,
    * for example "legend" to 19.
    */
   private static StringIndexMap keyMap = new StringIndexMap();
   /**
    * Used to look up both attribute names and child element names, so an index means different
    * things per caller. readStyleIds accepts only index 0 ("id") as an attribute and
    * readSeriesElement only index 3 ("mods"). readSeriesEntries switches on indices 1 and 2, and
    * readSeriesElement on 2 and 4 to 11.
    */
   private static final StringIndexMap2 elementNames;

   /**
    * Builds a StringArrayAttribute from an lnRef, fillRef or effectRef child. The integer "idx"
    * attribute (0 when absent) becomes the position, "mods" becomes the value list, and the color
    * children are read by readColorChildren.
    */
   private static StringArrayAttribute readDataPoint(AbstractBodyBuilder builder) {
      ElementReader reader = builder.getReader();
      StringArrayAttribute attribute = new StringArrayAttribute();
      attribute.setPosition(reader.getIntAttribute("idx", 0));
      attribute.setValues(readModifiers(reader));
      readColorChildren(builder, attribute);
      return attribute;
   }

   /**
    * Parses one chart part element such as legend or plotArea. Only the "mods" attribute is
    * accepted; it is split on single spaces into style names. Each child is then dispatched by its
    * elementNames index until readToNextChild reports no more children of this element.
    */
   private static SectionProperties readSeriesElement(AbstractBodyBuilder builder) {
      ElementReader reader = builder.getReader();
      SectionProperties properties = new SectionProperties();
      String elementName = reader.getName();

      while(reader.moveToNextAttribute()) {
         if (elementNames.indexOf(reader.getName()) != 3) {
            unexpectedTag(reader);
         } else {
            properties.setStyleNames(StringUtils2.splitChar(reader.getValue(), ' '));
         }
      }

      // Returns from the attributes to the element itself before its children are read.
      reader.moveToElement();

      while(true) {
         while(reader.readToNextChild(elementName)) {
            switch(elementNames.indexOf(reader.getName())) {
            case 0:
            case 1:
            case 3:
            // Indices 0, 1 and 3 are valid names elsewhere but not as children here, so they are
            // skipped like unknown names.
            default:
               skipUnexpected(reader);
               break;
            case 2:
               properties.setItems(GraphicFrameReader.read(builder));
               break;
            case 4:
               properties.setSideBorder(readDataPoint(builder));
               break;
            case 5:
               // When the parsed lineWidthScale is NaN, the scale stays unset.
               double scale = NumberFormatHelper.parseDoubleValue(reader.readText());
               if (!Double.isNaN(scale)) {
                  properties.setScale(scale);
               }
               break;
            case 6:
               properties.setTopBorder(readDataPoint(builder));
               break;
            case 7:
               properties.setBottomBorder(readDataPoint(builder));
               break;
            case 8:
               // fontRef is read by readPoint3D, which parses its index through EnumConverter
               // rather than as a plain integer.
               properties.setShading(readPoint3D(builder));
               break;
            case 9:
               // For spPr, defRPr and bodyPr, a fresh holder is attached first and then filled by
               // the delegated reader.
               properties.setTabStops(new ParseContext2());
               DrawingXmlReader.readShapeProperties(builder, properties.getTabStops());
               break;
            case 10:
               properties.setFrame(new StyleProperties());
               TextBodyReader.readParagraph(properties.getFrame(), builder);
               break;
            case 11:
               properties.setNumbering(new DocumentProperties2());
               TextBodyReader.readBodyProperties(builder, properties.getNumbering(), builder.getUnitMetrics());
            }
         }

         // Reached after the first pass of the child loop, so the outer loop never repeats.
         return properties;
      }
   }

   /**
    * Returns null when the reader is not on a chartStyle element. Otherwise the attributes are
    * read first, then the children.
    */
   static StyleProperties5 readChartStyle(AbstractBodyBuilder builder) {
      if (!"chartStyle".equals(builder.getReader().getName())) {
         return null;
      } else {
         StyleProperties5 style = new StyleProperties5();
         readStyleIds(builder.getReader(), style);
         readSeriesEntries(builder, style);
         return style;
      }
   }

   /**
    * Reads dataPointMarkerLayout attributes: "symbol" (empty when absent) as the label and "size"
    * (0 when absent) as the count.
    */
   private static LabelCount readMarker(ElementReader reader) {
      LabelCount marker = new LabelCount();
      marker.setLabel(reader.getAttribute("symbol", ""));
      marker.setCount(reader.getIntAttribute("size", 0));
      return marker;
   }

   /**
    * Splits "mods" on single spaces, so "a b" gives ["a", "b"]. An absent or empty attribute gives
    * null rather than an empty array.
    */
   private static String[] readModifiers(ElementReader reader) {
      String mods = reader.getAttribute("mods", "");
      if (StringUtils3.isNotEmpty(mods)) {
         return StringUtils2.splitChar(mods, ' ');
      } else {
         return null;
      }
   }

   /**
    * Consumes every attribute of chartStyle. Only "id" is kept, as the style name; any other
    * attribute is passed to unexpectedTag.
    */
   private static void readStyleIds(ElementReader reader, StyleProperties5 style) {
      while(reader.moveToNextAttribute()) {
         if (elementNames.indexOf(reader.getName()) != 0) {
            unexpectedTag(reader);
         } else {
            style.setName(reader.getValue());
         }
      }

      reader.moveToElement();
   }

   static {
      keyMap.put("axisTitle", 0);
      keyMap.put("categoryAxis", 1);
      keyMap.put("chartArea", 2);
      keyMap.put("dataLabel", 3);
      keyMap.put("dataLabelCallout", 4);
      keyMap.put("dataPoint", 5);
      keyMap.put("dataPoint3D", 6);
      keyMap.put("dataPointLine", 7);
      keyMap.put("dataPointMarker", 8);
      keyMap.put("dataPointWireframe", 9);
      keyMap.put("dataTable", 10);
      keyMap.put("downBar", 11);
      keyMap.put("dropLine", 12);
      keyMap.put("errorBar", 13);
      keyMap.put("floor", 14);
      keyMap.put("gridlineMajor", 15);
      keyMap.put("gridlineMinor", 16);
      keyMap.put("hiLoLine", 17);
      keyMap.put("leaderLine", 18);
      keyMap.put("legend", 19);
      keyMap.put("plotArea", 20);
      keyMap.put("plotArea3D", 21);
      keyMap.put("seriesAxis", 22);
      keyMap.put("seriesLine", 23);
      keyMap.put("title", 24);
      keyMap.put("trendline", 25);
      keyMap.put("trendlineLabel", 26);
      keyMap.put("upBar", 27);
      keyMap.put("valueAxis", 28);
      keyMap.put("wall", 29);
      elementNames = new StringIndexMap2("id", "dataPointMarkerLayout", "extLst", "mods", "lnRef", "lineWidthScale", "fillRef", "effectRef", "fontRef", "spPr", "defRPr", "bodyPr");
   }

   /**
    * Treats every child of the current element as a color. styleClr children go through
    * readStyleColor and others through ColorParser2. Children that parse to null are skipped, and
    * each parsed color is passed to node.setOwner in document order.
    */
   private static void readColorChildren(AbstractBodyBuilder builder, CopyableNode node) {
      ElementReader reader = builder.getReader();
      String elementName = reader.getName();

      while(reader.readToNextChild(elementName)) {
         Color3 color;
         if ("styleClr".equals(reader.getName())) {
            color = readStyleColor(builder);
         } else {
            color = ColorParser2.parseColor(reader, builder.getUnitMetrics());
            if (color == null) {
               continue;
            }
         }

         node.setOwner(color);
      }

   }

   /**
    * Walks the children of chartStyle. dataPointMarkerLayout and extLst are handled by index. Any
    * other name is looked up in keyMap and, if found, parsed by readSeriesElement and stored with
    * putCellFormat under its key; names found nowhere are skipped.
    */
   private static void readSeriesEntries(AbstractBodyBuilder builder, StyleProperties5 style) {
      ElementReader reader = builder.getReader();

      while(reader.readToNextChild("chartStyle")) {
         switch(elementNames.indexOf(reader.getName())) {
         case 1:
            style.setTabStops(readMarker(reader));
            break;
         case 2:
            style.setExtensionList(GraphicFrameReader.read(builder));
            break;
         // An elementNames hit other than 1 or 2, such as an "id" element, also falls through to
         // the keyMap check and is skipped there.
         default:
            if (keyMap.containsKey(reader.getName())) {
               style.putCellFormat(keyMap.get(reader.getName()), readSeriesElement(builder));
            } else {
               skipUnexpected(reader);
            }
         }
      }

   }

   /**
    * Works like readDataPoint but for fontRef: the "idx" string (empty when absent) goes through
    * EnumConverter.parseIndex, and the modifiers are stored as names.
    */
   private static StringArrayProperty readPoint3D(AbstractBodyBuilder builder) {
      StringArrayProperty property = new StringArrayProperty();
      property.setPageIndex(EnumConverter.parseIndex(builder.getReader().getAttribute("idx", "")));
      property.setNames(readModifiers(builder.getReader()));
      readColorChildren(builder, property);
      return property;
   }

   /**
    * Reads a styleClr element: "val" (empty when absent) as the value and its transform list via
    * ColorParser2.
    */
   private static DocVariable readStyleColor(AbstractBodyBuilder builder) {
      DocVariable color = new DocVariable();
      color.setValue(builder.getReader().getAttribute("val", ""));
      color.setTransforms(ColorParser2.parseTransformList(builder.getReader(), builder.getUnitMetrics()));
      return color;
   }
}
