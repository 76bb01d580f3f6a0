/*
 * Writes a diagram drawing XML part: a dsp:drawing root declaring the dgm, dsp, a and r
 * namespaces, with a dsp:spTree holding a fixed group header followed by one shape per drawing
 * part of the sheet that has settings. write finishes and closes the writer, so each writer serves
 * only one call.
 */
package app.layout;

class DiagramDrawingWriter extends Operator {
   private Sheet2 drawingSheet = null;

   private PartContext drawingContext = null;

   DiagramDrawingWriter(Sheet2 sheet, PartContext context) {
      this.drawingSheet = sheet;
      this.drawingContext = context;
   }

   private void writeShapePart(DrawingPart part, XmlWriter2 writer) {
      // Shapes are written with the dsp prefix so they match the namespace declared on the root.
      ShapeWriter shapeWriter = new ShapeWriter(part);
      shapeWriter.prefix = "dsp";
      shapeWriter.write(writer);
   }

   private void writeShapes(XmlWriter2 writer) {
      DrawingPart[] drawings = this.drawingSheet.drawings;
      // A null or empty drawing list writes nothing, leaving the tree with only its group header.
      if (drawings != null && drawings.length != 0) {
         DrawingPart[] parts = drawings;
         int count = drawings.length;

         for(int index = 0; index < count; ++index) {
            DrawingPart part = parts[index];
            // Parts without settings are skipped entirely.
            if (part.settings != null) {
               this.writeShapePart(part, writer);
            }
         }

      }
   }

   @Override
   void write(XmlWriter2 writer) {
      PartContext sheetContext = this.drawingSheet.typeTable.editorContext;
      writer.startDocument(true);
      writer.startElement("dsp:drawing");
      writer.attribute("xmlns", "dgm", (String)null, "http://schemas.openxmlformats.org/drawingml/2006/diagram");
      writer.attribute("xmlns", "dsp", (String)null, "http://schemas.microsoft.com/office/drawing/2008/diagram");
      writer.attribute("xmlns", "a", (String)null, this.drawingContext.namespaces.getDrawingMainNamespace());
      writer.attribute("xmlns", "r", (String)null, this.drawingContext.namespaces.getRelationshipNamespace());
      writer.startElement("dsp:spTree");
      // The tree's own group properties are written as raw markup before any shape, since they
      // open the shape tree.
      writer.writeRaw("<dsp:nvGrpSpPr><dsp:cNvPr id=\"0\" name=\"\"/><dsp:cNvGrpSpPr/></dsp:nvGrpSpPr><dsp:grpSpPr/>");
      this.writeShapes(writer);
      // The two end calls close dsp:spTree and then dsp:drawing.
      writer.endElement();
      writer.endElement();
      writer.endDocument();
      writer.close();
   }
}
