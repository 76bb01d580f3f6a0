/*
 * Serializes a chart object model as chart XML plus the package parts it relates to.
 * writeChartSpace is the entry point: it opens the chartSpace element, and the container's isRoot
 * flag chooses the tag names and namespace passed to ChartXmlWriter and which child elements
 * appear, then it descends through chart, plot area, axes and legend. Drawing shapes, color
 * styles, chart style and embedded data go to separate parts; each is created relative to the
 * current part and then pushed onto the writer so nested calls write into it, and popped so the
 * remaining chartSpace content returns to the chart part. All methods share the DocxWriter's
 * current-part state, so their call order fixes the element order in the output.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Casts;
import app.layout2.NumberFormatHelper;
import app.core.OpcPart;
import app.core.PackedPoint;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.XmlWriter2;
import app.core.ArrayAccessor;
import java.util.Iterator;

final class ChartXmlWriter2 {
   /**
    * Children are dispatched through writeShape, so a nested group becomes a nested grpSp element
    * through recursion.
    */
   private static void writeGroupShape(ShapeBase shapeBase, DocxWriter docxWriter) {
      ShapeElement shapeElement = shapeBase.getShapeElement();
      AttributeWriter writer = docxWriter.getCurrentPart();
      writer.openElement("cdr:grpSp");
      NonVisualPropertiesWriter.writeShape("cdr", shapeElement, docxWriter);
      GroupShapeWriter.writeGroupProps("cdr", (ShapeGroup3)shapeElement, docxWriter);
      Iterator iterator = shapeBase.getChildren().iterator();

      while (iterator.hasNext()) {
         ShapeBase child = (ShapeBase)iterator.next();
         writeShape(child, docxWriter);
      }

      writer.closeElement();
   }

   /**
    * Object types 0 to 3 map to sp, cxnSp, pic and grpSp; any other type writes nothing, and the
    * casts require the element to be of the matching class.
    */
   private static void writeShape(ShapeBase shapeBase, DocxWriter docxWriter) {
      ShapeElement shapeElement = shapeBase.getShapeElement();
      switch (shapeElement.getObjectType()) {
         case 0:
            writeSpShape((DmlShape)shapeElement, docxWriter);
            break;
         case 1:
            writeConnectionShape((DmlShape)shapeElement, docxWriter);
            break;
         case 2:
            writePicture((CachedSupportChecker)shapeElement, docxWriter);
            break;
         case 3:
            writeGroupShape(shapeBase, docxWriter);
      }
   }

   /**
    * A depth value of 0 selects an absolute-size anchor, anything else a relative-size one; each
    * anchor declares the cdr namespace itself.
    */
   private static void writeAnchor(ShapeBase shapeBase, DocxWriter docxWriter) {
      AttributeWriter writer = docxWriter.getCurrentPart();
      // Compatibility mode 2 selects the strict variants of every namespace looked up with
      // namespaceUri.
      boolean strict = docxWriter.getCompatibilityMode() == 2;
      writer.openElement(
         shapeBase.getDepthValue() == 0 ? "cdr:absSizeAnchor" : "cdr:relSizeAnchor"
      );
      writer.writeAttribute("xmlns:cdr", ChartUtil.namespaceUri(26, strict));
      // The from and to points are read as packed coordinates from the bounds X and Y values
      // respectively.
      writeAnchorPoint("cdr:from", shapeBase.getBoundsXValue(), writer);
      writeAnchorPoint("cdr:to", shapeBase.getBoundsYValue(), writer);
      writeShape(shapeBase, docxWriter);
      writer.closeElement();
   }

   /**
    * Writes the root of the drawing part: c and a namespace declarations, then one anchor per
    * direct child of the shape.
    */
   private static void writeUserShapes(ShapeBase shapeBase, DocxWriter docxWriter) {
      AttributeWriter writer = docxWriter.getCurrentPart();
      boolean strict = docxWriter.getCompatibilityMode() == 2;
      writer.openPrefixedElement("c:userShapes");
      writer.writeAttribute("xmlns:c", ChartUtil.namespaceUri(9, strict));
      writer.writeAttribute("xmlns:a", ChartUtil.namespaceUri(6, strict));
      Iterator iterator = shapeBase.getChildren().iterator();

      while (iterator.hasNext()) {
         ShapeBase child = (ShapeBase)iterator.next();
         writeAnchor(child, docxWriter);
      }

      writer.closeDocument();
   }

   /**
    * With no items no fmtOvrs element is written at all.
    */
   private static void writeFormatOverrides(ContainerNode5 containerNode5, DocxWriter docxWriter) {
      if (containerNode5.getItems5().size() != 0) {
         AttributeWriter writer = docxWriter.getCurrentPart();
         boolean isRoot = containerNode5.isRoot();
         writer.openElement(ChartXmlWriter.tagName("fmtOvrs", isRoot));
         Iterator iterator = containerNode5.getItems5().iterator();

         while (iterator.hasNext()) {
            FormatOverride formatOverride = (FormatOverride)iterator.next();
            ChartXmlWriter.writeFormatOverride(formatOverride, docxWriter, isRoot);
         }

         ChartXmlWriter.tagName("fmtOvrs", isRoot);
         writer.closeElement();
      }
   }

   /**
    * Writes nothing when castTo yields null for the shape element.
    */
   static void writeChartSpace(ShapeBase shapeBase, DocxWriter docxWriter) {
      ContainerNode5 chartSpace = Casts.castTo(shapeBase.getShapeElement(), ContainerNode5.class);
      if (chartSpace != null) {
         AttributeWriter writer = docxWriter.getCurrentPart();
         boolean strict = docxWriter.getCompatibilityMode() == 2;
         boolean isRoot = chartSpace.isRoot();
         writer.openPrefixedElement(ChartXmlWriter.tagName("chartSpace", isRoot));
         // The chart namespace comes from id 28 for a root container and id 9 otherwise.
         writer.writeAttribute(
            "xmlns:" + ChartXmlWriter.namespacePrefix(isRoot), ChartUtil.namespaceUri(chartSpace.isRoot() ? 28 : 9, strict)
         );
         writer.writeAttribute("xmlns:a", ChartUtil.namespaceUri(6, strict));
         writer.writeAttribute("xmlns:r", ChartUtil.namespaceUri(0, strict));
         // A root container starts with chartData, which carries its externalData; the other kind
         // writes date1904, lang, roundedCorners, style, clrMapOvr, pivotSource and protection in
         // this order.
         if (isRoot) {
            writeChartData(chartSpace, docxWriter);
         } else {
            writer.writeValueElement(ChartXmlWriter.tagName("date1904", isRoot), "val", chartSpace.isEnabled4());
            writer.writeValueElement(ChartXmlWriter.tagName("lang", isRoot), "val", chartSpace.getTitle());
            writer.writeValueElement(ChartXmlWriter.tagName("roundedCorners", isRoot), "val", chartSpace.isLocked2());
            writeRoundedStyle(chartSpace, writer);
            writeColorMap(chartSpace.getStyleRef(), docxWriter, isRoot);
            ChartXmlWriter.writePivotSource(chartSpace.getRunProps(), docxWriter, isRoot);
            ChartXmlWriter.writeProtection(chartSpace.getFrameProps(), writer, isRoot);
         }

         // Chart, shape properties and text properties are written for both kinds, after the
         // branch-specific head.
         writeChart(chartSpace.getSection(), docxWriter, isRoot);
         ChartXmlWriter.writeShapeProperties(chartSpace.getProperties(), docxWriter, isRoot, null);
         ChartXmlWriter.writeTextProperties(chartSpace.getLayout2(), docxWriter, isRoot);
         // A root container puts clrMapOvr and fmtOvrs here; the other kind writes externalData at
         // this point instead.
         if (isRoot) {
            writeColorMap(chartSpace.getStyleRef(), docxWriter, isRoot);
            writeFormatOverrides(chartSpace, docxWriter);
         } else {
            writeExternalData(chartSpace, docxWriter);
         }

         // The trailing related parts follow: user shapes, theme, color styles and chart style,
         // then the extension list closes the content.
         writeUserShapesPart(shapeBase, docxWriter, isRoot);
         writeExtension(chartSpace.getTheme(), docxWriter);
         writeColorStyles(chartSpace.getListProps(), docxWriter);
         writeChartStyle(chartSpace.getTableProps(), docxWriter);
         ExtensionListWriter.writePrefixedExtensions(
            ChartXmlWriter.namespacePrefix(isRoot), chartSpace.getExtensionList(), docxWriter
         );
         writer.closeDocument();
      }
   }

   /**
    * A text body is written only when the shape has an owner.
    */
   private static void writeSpShape(DmlShape dmlShape, DocxWriter docxWriter) {
      AttributeWriter writer = docxWriter.getCurrentPart();
      writer.openElement("cdr:sp");
      NonVisualPropertiesWriter.writeShape("cdr", dmlShape, docxWriter);
      DmlShapeWriter.writeShapeProperties("cdr", dmlShape, docxWriter);
      ShapeStyleWriter.writeStyleElement("cdr", dmlShape.getBody(), docxWriter);
      if (dmlShape.getOwner() != null) {
         DrawingTextWriter.writeTextBody("cdr:txBody", dmlShape.getOwner().getTextBody(), docxWriter);
      }

      writer.closeElement();
   }

   /**
    * externalData comes first, then one data element per entry, then the entries' extension list.
    */
   private static void writeChartData(ContainerNode5 containerNode5, DocxWriter docxWriter) {
      AttributeWriter writer = docxWriter.getCurrentPart();
      boolean isRoot = containerNode5.isRoot();
      writer.openElement(ChartXmlWriter.tagName("chartData", isRoot));
      writeExternalData(containerNode5, docxWriter);
      Iterator iterator = containerNode5.getSettings2().iterator();

      while (iterator.hasNext()) {
         ShapeGroup data = (ShapeGroup)iterator.next();
         ChartXmlWriter.writeData(data, docxWriter, isRoot);
      }

      ExtensionListWriter.writePrefixedExtensions(
         ChartXmlWriter.namespacePrefix(isRoot), containerNode5.getSettings2().getEntries(), docxWriter
      );
      ChartXmlWriter.tagName("chartData", isRoot);
      writer.closeElement();
   }

   /**
    * A root chart writes only title, plot area, legend and extensions; the other kind adds
    * autoTitleDeleted, pivot formats, 3D view and the floor, side and back walls before the plot
    * area, and plotVisOnly, dispBlanksAs and showDLblsOverMax after the legend.
    */
   private static void writeChart(ChartElement chartElement, DocxWriter docxWriter, boolean isRoot) {
      AttributeWriter writer = docxWriter.getCurrentPart();
      writer.openElement(ChartXmlWriter.tagName("chart", isRoot));
      // The same isHidden value drives the title and, for non-root charts, autoTitleDeleted.
      ChartXmlWriter.writeTitle(chartElement.getTitle(), docxWriter, chartElement.isHidden(), isRoot, false);
      if (!isRoot) {
         writer.writeValueElement(ChartXmlWriter.tagName("autoTitleDeleted", isRoot), "val", chartElement.isHidden());
         ChartXmlWriter.writePivotFormats(chartElement.getFrame(), docxWriter, isRoot);
         ChartXmlWriter.write3DView(chartElement, docxWriter, isRoot);
         ChartXmlWriter.writeLineFormat(ChartXmlWriter.tagName("floor", isRoot), chartElement.getLegend(), docxWriter, isRoot);
         ChartXmlWriter.writeLineFormat(ChartXmlWriter.tagName("sideWall", isRoot), chartElement.getOverlay(), docxWriter, isRoot);
         ChartXmlWriter.writeLineFormat(ChartXmlWriter.tagName("backWall", isRoot), chartElement.getSeriesLabels(), docxWriter, isRoot);
      }

      writePlotArea(chartElement.getChartData(), docxWriter, isRoot);
      ChartXmlWriter.writeLegend(chartElement.getFormat(), docxWriter, isRoot);
      if (!isRoot) {
         ChartXmlWriter.writeBooleanIfTrue(ChartXmlWriter.tagName("plotVisOnly", isRoot), chartElement.isDirty(), writer);
         writer.writeValueElement(
            ChartXmlWriter.tagName("dispBlanksAs", isRoot), "val", ChartEnumTags.blanksAsToString(chartElement.getRenderMode())
         );
         writer.writeValueElement(ChartXmlWriter.tagName("showDLblsOverMax", isRoot), "val", chartElement.isAutoScale());
      }

      ExtensionListWriter.writePrefixedExtensions(
         ChartXmlWriter.namespacePrefix(isRoot), chartElement.getExtensionList(), docxWriter
      );
      ChartXmlWriter.tagName("chart", isRoot);
      writer.closeElement();
   }

   /**
    * A null style set creates no part. The part name takes the number getIdForString returns for
    * the relationship type, so a result of 1 gives "chart/colors1.xml".
    */
   private static void writeColorStyles(ColorStyle chartColorStyles, DocxWriter docxWriter) {
      if (chartColorStyles != null) {
         String relationshipType = FileContext.keyFor(53, docxWriter.getCompatibilityMode() == 2);
         String partName = StringUtils2.format("chart/colors{0}.xml", docxWriter.getIdForString(relationshipType));
         ArrayAccessor relationshipId = new ArrayAccessor<>(null);
         AttributeWriter partWriter = docxWriter.createPartWithContext(
            docxWriter.getCurrentPart().getPart(), partName, "application/vnd.ms-office.chartcolorstyle+xml", relationshipType, relationshipId
         );
         relationshipId.get();
         // Between pushPart and popPart getCurrentPart returns the colors part, so
         // ColorStyleWriter writes there and later calls write to the chart part again.
         docxWriter.pushPart(partWriter);
         ColorStyleWriter.write(chartColorStyles, docxWriter);
         docxWriter.popPart();
      }
   }

   /**
    * Runs only when the shape has children.
    */
   private static void writeUserShapesPart(ShapeBase shapeBase, DocxWriter docxWriter, boolean isRoot) {
      if (shapeBase.getChildren().getCount() != 0) {
         String relationshipType = FileContext.keyFor(39, docxWriter.getCompatibilityMode() == 2);
         String partName = StringUtils2.format("/word/drawings/drawing{0}.xml", docxWriter.getIdForString(relationshipType));
         ArrayAccessor relationshipId = new ArrayAccessor<>(null);
         AttributeWriter partWriter = docxWriter.createPartWithContext(
            docxWriter.getCurrentPart().getPart(), partName, "application/vnd.openxmlformats-officedocument.drawingml.chartshapes+xml", relationshipType, relationshipId
         );
         String id = (String)relationshipId.get();
         // The userShapes reference must be written before pushPart, while the current part is
         // still the chart part; after pushPart it would land in the drawing part.
         docxWriter.getCurrentPart().writeValueElement(ChartXmlWriter.tagName("userShapes", isRoot), "r:id", id);
         docxWriter.pushPart(partWriter);
         writeUserShapes(shapeBase, docxWriter);
         docxWriter.popPart();
      }
   }

   /**
    * A null theme writes nothing.
    */
   private static void writeExtension(Theme theme, DocxWriter docxWriter) {
      if (theme != null) {
         ThemeWriter.writeTheme(docxWriter, theme, true);
      }
   }

   private static void writeConnectionShape(DmlShape dmlShape, DocxWriter docxWriter) {
      AttributeWriter writer = docxWriter.getCurrentPart();
      writer.openElement("cdr:cxnSp");
      NonVisualPropertiesWriter.writeShape("cdr", dmlShape, docxWriter);
      DmlShapeWriter.writeShapeProperties("cdr", dmlShape, docxWriter);
      ShapeStyleWriter.writeStyleElement("cdr", dmlShape.getBody(), docxWriter);
      writer.closeElement();
   }

   /**
    * Writes non-visual properties, blip fill, shape properties and style in that order inside
    * cdr:pic.
    */
   private static void writePicture(CachedSupportChecker dmlPicture, DocxWriter docxWriter) {
      AttributeWriter writer = docxWriter.getCurrentPart();
      writer.openElement("cdr:pic");
      NonVisualPropertiesWriter.writeShape("cdr", dmlPicture, docxWriter);
      FillWriter.writeBlipFill("cdr", dmlPicture.getAttributes(), docxWriter);
      DmlShapeWriter.writeShapeProperties("cdr", dmlPicture, docxWriter);
      ShapeStyleWriter.writeStyleElement("cdr", dmlPicture.getBody(), docxWriter);
      writer.closeElement();
   }

   private static void writeChartStyle(StyleProperties5 styleProperties5, DocxWriter docxWriter) {
      if (styleProperties5 != null) {
         String relationshipType = FileContext.keyFor(52, docxWriter.getCompatibilityMode() == 2);
         String partName = StringUtils2.format("chart/style{0}.xml", docxWriter.getIdForString(relationshipType));
         ArrayAccessor relationshipId = new ArrayAccessor<>(null);
         AttributeWriter partWriter = docxWriter.createPartWithContext(
            docxWriter.getCurrentPart().getPart(), partName, "application/vnd.ms-office.chartstyle+xml", relationshipType, relationshipId
         );
         relationshipId.get();
         docxWriter.pushPart(partWriter);
         ChartStyleXmlWriter.writeChartStyle(styleProperties5, docxWriter);
         docxWriter.popPart();
      }
   }

   /**
    * The relationship id comes from an embedded object when there is one, otherwise from the URL;
    * with neither it stays null and no externalData element is written.
    */
   private static void writeExternalData(ContainerNode5 containerNode5, DocxWriter docxWriter) {
      boolean isRoot = containerNode5.isRoot();
      AttributeWriter writer = docxWriter.getCurrentPart();
      String relationshipId = null;
      if (containerNode5.getHyperlink() != null) {
         EmbeddedPart2 embeddedPart = Casts.castTo(containerNode5.getHyperlink(), EmbeddedPart2.class);
         // Any object that is not an EmbeddedPart2 is treated as an OLE object and cast to
         // OleObjectWriter below, so other types would throw a ClassCastException.
         boolean isWorkbook = embeddedPart != null;
         String contentType = isWorkbook ? embeddedPart.getContentType() : "application/vnd.openxmlformats-officedocument.oleObject";
         FileContext fileContext = docxWriter.getFileContext();
         String relationshipType = isWorkbook ? fileContext.getExcelSuffix() : fileContext.getOleSuffix();
         String partNameFormat = isWorkbook ? "/word/embeddings/Microsoft_Excel_Worksheet{0}{1}" : "/word/embeddings/OleObject{0}{1}";
         String extension = AttributeValues.encode(contentType);
         // A generic octet-stream content type gets the spreadsheet extension in the part name;
         // with relationship id 1 the name is the worksheet prefix, then 1, then that extension.
         String partExtension = "application/octet-stream".equals(contentType) ? AttributeValues.encode("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") : extension;
         String partName = StringUtils2.format(partNameFormat, docxWriter.getIdForString(relationshipType), partExtension);
         ArrayAccessor idHolder = new ArrayAccessor<>(null);
         OpcPart part = docxWriter.getPackage().createPartWith(writer.getPart(), partName, contentType, relationshipType, idHolder);
         relationshipId = (String)idHolder.get();
         if (isWorkbook) {
            // Rewinding first makes the copy start at the stream's beginning even if it was read
            // before.
            embeddedPart.getPart().seekTo(0L);
            StreamUtil.copyStream(embeddedPart.getPart(), part.getRelationships());
         } else {
            new BlockContainer(((OleObjectWriter)containerNode5.getHyperlink()).getStorage()).write(part.getRelationships());
         }
      } else if (StringUtils3.isNotEmpty(containerNode5.getUrl())) {
         relationshipId = docxWriter.getRelationshipTarget(containerNode5.getUrl());
      }

      if (StringUtils3.isNotEmpty(relationshipId)) {
         writer.openElement(ChartXmlWriter.tagName("externalData", isRoot));
         String idAttribute;
         // In strict mode a root container declares p5 with the non-strict namespace for id 0 and
         // uses p5:id; every other case uses r:id.
         if (docxWriter.getCompatibilityMode() == 2 && isRoot) {
            writer.writeAttribute("xmlns:p5", ChartUtil.namespaceUri(0, false));
            idAttribute = "p5:id";
         } else {
            idAttribute = "r:id";
         }

         writer.writeAttribute(idAttribute, relationshipId);
         // autoUpdate is written only when isAutoFit is false, so its value is always false; root
         // containers write it as a boolean element, others as a val attribute.
         if (!containerNode5.isAutoFit()) {
            if (isRoot) {
               writer.writeBooleanElement(ChartXmlWriter.tagName("autoUpdate", true), containerNode5.isAutoFit());
            } else {
               writer.writeValueElement(ChartXmlWriter.tagName("autoUpdate", false), "val", containerNode5.isAutoFit());
            }
         }

         ChartXmlWriter.tagName("externalData", isRoot);
         writer.closeElement();
      }
   }

   /**
    * A negative outline level writes a plain style element, skipped when the column count is 2.
    * Otherwise an AlternateContent block carries c14:style with the outline level and a fallback
    * style with the column count; for level 102 and count 2 that is c14:style val 102 and style
    * val 2.
    */
   private static void writeRoundedStyle(ContainerNode5 containerNode5, AttributeWriter attributeWriter) {
      boolean isRoot = containerNode5.isRoot();
      if (containerNode5.getOutlineLevel() < 0) {
         if (containerNode5.getColumnCount() == 2) {
            return;
         }

         attributeWriter.writeValueElement(ChartXmlWriter.tagName("style", isRoot), "val", containerNode5.getColumnCount());
      } else {
         boolean strict = attributeWriter.getCompatibilityMode() == 2;
         attributeWriter.openElement("mc:AlternateContent");
         attributeWriter.writeAttribute("xmlns:mc", ChartUtil.namespaceUri(14, strict));
         attributeWriter.openElement("mc:Choice");
         attributeWriter.writeAttribute("Requires", "c14");
         attributeWriter.writeAttribute("xmlns:c14", ChartUtil.namespaceUri(25, strict));
         attributeWriter.writeValueElement("c14:style", "val", containerNode5.getOutlineLevel());
         attributeWriter.closeElement();
         attributeWriter.openElement("mc:Fallback");
         attributeWriter.writeValueElement(ChartXmlWriter.tagName("style", isRoot), "val", containerNode5.getColumnCount());
         attributeWriter.closeElement();
         attributeWriter.closeElement();
      }
   }

   /**
    * Called only for root containers, so every tag uses the root names.
    */
   private static void writePlotAreaRegion(ChartPlotArea plotRegion, DocxWriter docxWriter) {
      AttributeWriter writer = docxWriter.getCurrentPart();
      writer.openElement(ChartXmlWriter.tagName("plotAreaRegion", true));
      ChartXmlWriter.writeLineFormat(ChartXmlWriter.tagName("plotSurface", true), plotRegion.getLegend(), docxWriter, true);
      ChartSeriesWriter.writeChartSeries(plotRegion.getFirstChild(), docxWriter);
      ExtensionListWriter.writePrefixedExtensions(ChartXmlWriter.namespacePrefix(true), plotRegion.getRegionExtensionList(), docxWriter);
      ChartXmlWriter.tagName("plotAreaRegion", true);
      writer.closeElement();
   }

   /**
    * The non-root branch writes a manual layout and one element per plot; the root branch writes a
    * plot area region. Axes follow in both cases, through the full writer for root and the basic
    * one otherwise.
    */
   private static void writePlotArea(ChartPlotArea plotRegion, DocxWriter docxWriter, boolean isRoot) {
      AttributeWriter writer = docxWriter.getCurrentPart();
      writer.openElement(ChartXmlWriter.tagName("plotArea", isRoot));
      if (!isRoot) {
         ChartXmlWriter.writeManualLayout(ChartXmlWriter.namespacePrefix(isRoot), plotRegion.getTableSettings(), docxWriter, isRoot);
         Iterator plotIterator = plotRegion.getChildren().iterator();

         while (plotIterator.hasNext()) {
            Parent plot = (Parent)plotIterator.next();
            PlotSeriesWriter.writePlot(plot, docxWriter, isRoot);
         }
      } else {
         writePlotAreaRegion(plotRegion, docxWriter);
      }

      Iterator axisIterator = plotRegion.getAxes().iterator();

      while (axisIterator.hasNext()) {
         ChartSeries2 chartSeries2 = (ChartSeries2)axisIterator.next();
         if (isRoot) {
            AxisWriter.writeAxisFull(chartSeries2, docxWriter);
         } else {
            AxisWriter.writeAxisBasic(chartSeries2, docxWriter);
         }
      }

      // A data table is written only for non-root charts.
      if (!isRoot) {
         writeDataTable(plotRegion.getStyleSettings(), docxWriter, isRoot);
      }

      ChartXmlWriter.writeShapeProperties(plotRegion.getParagraphSettings(), docxWriter, isRoot, null);
      ExtensionListWriter.writePrefixedExtensions(ChartXmlWriter.namespacePrefix(isRoot), plotRegion.getExtensionList(), docxWriter);
      ChartXmlWriter.tagName("plotArea", isRoot);
      writer.closeElement();
   }

   /**
    * A null state writes no dTable element.
    */
   private static void writeDataTable(ChartState chartState, DocxWriter docxWriter, boolean isRoot) {
      if (chartState != null) {
         AttributeWriter writer = docxWriter.getCurrentPart();
         writer.openElement(ChartXmlWriter.tagName("dTable", isRoot));
         writer.writeValueElement(ChartXmlWriter.tagName("showHorzBorder", isRoot), "val", chartState.isLabels());
         writer.writeValueElement(ChartXmlWriter.tagName("showVertBorder", isRoot), "val", chartState.isVisible());
         writer.writeValueElement(ChartXmlWriter.tagName("showOutline", isRoot), "val", chartState.isSmooth());
         writer.writeValueElement(ChartXmlWriter.tagName("showKeys", isRoot), "val", chartState.isGridlines());
         ChartXmlWriter.writeShapeProperties(chartState.getTextProps(), docxWriter, isRoot, null);
         ChartXmlWriter.writeTextProperties(chartState.getLayoutProps(), docxWriter, isRoot);
         ChartXmlWriter.tagName("dTable", isRoot);
         writer.closeElement();
      }
   }

   /**
    * A null attribute set writes nothing. Each of the twelve attributes takes the AttributeSet
    * field listed beside it; the two call sites in writeChartSpace sit in opposite branches, so it
    * is written at most once per chart space.
    */
   private static void writeColorMap(AttributeSet attributeSet, DocxWriter docxWriter, boolean isRoot) {
      if (attributeSet != null) {
         AttributeWriter writer = docxWriter.getCurrentPart();
         writer.writeValueElement(
            ChartXmlWriter.tagName("clrMapOvr", isRoot),
            "bg1",
            attributeSet.fontFamily,
            "tx1",
            attributeSet.fontStyle,
            "bg2",
            attributeSet.fontWeight,
            "tx2",
            attributeSet.fontSize,
            "accent1",
            attributeSet.color,
            "accent2",
            attributeSet.fill,
            "accent3",
            attributeSet.stroke,
            "accent4",
            attributeSet.opacity,
            "accent5",
            attributeSet.clipPath,
            "accent6",
            attributeSet.mask,
            "hlink",
            attributeSet.transform,
            "folHlink",
            attributeSet.filter
         );
      }
   }

   // The low 32 bits hold the x coordinate as float bits.
   private static void writeAnchorPoint(String tagName, long packedCoord, AttributeWriter attributeWriter) {
      attributeWriter.openElement(tagName);
      // The float is widened to double and formatted to 5 digits, as is y on the next line.
      attributeWriter.writeLeaf("cdr:x", NumberFormatHelper.formatDoubleDigits(Float.intBitsToFloat((int)packedCoord), 5));
      attributeWriter.writeLeaf("cdr:y", NumberFormatHelper.formatDoubleDigits(PackedPoint.getY(packedCoord), 5));
      attributeWriter.closeElement();
   }
}
