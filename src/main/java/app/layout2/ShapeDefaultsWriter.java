/*
 * Writes the shape defaults element of a settings part: w:hdrShapeDefaults from itemsB when
 * headersFooters is set, otherwise w:shapeDefaults from itemsA. Inside o:shapelayout and o:rules
 * it writes one numbered o:r connector rule per shape, each with a start and an end o:proxy that
 * point to shapes in the sheet's queue.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class ShapeDefaultsWriter
 {
  static void writeShapeDefaults( PropertyWriter writer, SheetCalcState sheetState, boolean headersFooters )
   {
     // get a reference to an array of shapes
    ArrayList<ShapeBase> shapes;
 
    if( headersFooters )
     {
       shapes = sheetState.itemsB;
     }
    else
     {
       shapes = sheetState.itemsA;
     }
 
    String enclosingElement;
 
    if( headersFooters )
     {
       enclosingElement = "w:hdrShapeDefaults";
     }
    else
     {
       enclosingElement = "w:shapeDefaults";
     }
 
    // Returning before startElement means no empty wrapper element is written when there are no
    // shapes.
    if( shapes.size() == 0 )
     {
       return;
     }
 
    writer.startElement(enclosingElement);
 
   // write the appropriate defaults:
     writer.startElement("o:shapelayout");
       writer.startElement("o:rules");
 
    int n = 1;
 
    // one connector rule per shape
    for(ShapeBase thisShape : shapes)
     {
       // The connector's startIndex and endIndex index into sheetState.queue, not into the shapes
       // list.
       TextSegment connector = (TextSegment)thisShape.getPropertyTable().get(0x103C);
 
      writer.startElement("o:r");
 
        // n starts at 1, so rule ids run V:Rule1, V:Rule2 and so on, in list order.
        writer.writeStringIfNotBlank("id", StringUtils2.format("V:Rule{0}", n) );
        writer.writeStringIfNotBlank("type", "connector" );
        writer.writeStringIfNotBlank("idref", shapeRefId(thisShape) );
 
        writer.startElement("o:proxy");
          writer.writeAttribute("start", "");
          writer.writeStringIfNotBlank("idref", shapeRefId( sheetState.queue.get( connector.startIndex )) );
          // The connector's x field holds the start connection location, and its width field holds
          // the end location.
          writer.writeIntValue("connectloc", connector.x );
        writer.endElement();
 
        writer.startElement("o:proxy");
          writer.writeAttribute("end", "");
          writer.writeStringIfNotBlank("idref", shapeRefId( sheetState.queue.get( connector.endIndex )) );
          writer.writeIntValue("connectloc", connector.width );
        writer.endElement();
 
      writer.endElement();
 
      ++n;
     }
 
    // Closes o:rules, then o:shapelayout, then the enclosing element, in the reverse order of
    // opening.
    writer.endElement();
     writer.endElement();
 
    writer.endElement();
   }
 
 
  private static String shapeRefId( ShapeBase shape )
   {
     // Property 0x0380 is used as the id when it is non-empty; otherwise the escaped shape name is
     // used, and either way it gets a leading '#'.
     String id = (String)shape.getPropertyTable().get(0x0380);
     return StringUtils2.format("#{0}", StringUtils3.isNotEmpty(id) ? id : NameBuilder.escapeName(shape) );
   }
 }
