/*
 * Reads a diagram dataModel element into a DrawingStyleProperties: the point list, connection
 * list, whole-shape line and effects, background fill and effects, and an extension list.
 * readDataModel is the entry point. It wraps the builder in one reader instance, and each private
 * method walks the children of one element through the builder's shared ElementReader. Each method
 * matches tag names by their position in tagNames and hands unrecognised ones to skipUnexpected.
 * Points may arrive wrapped in AlternateContent: Choice points merge into the returned box, and
 * Fallback points go into a separate box stored as its parent. Each method reads its element's
 * attributes before its child loop moves the reader on.
 */
package app.layout2;

import java.util.ArrayList;

import app.core.Lists;
import app.core.MapUtil;
import app.core.MathUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class DataModelReader extends ShapeTagHandler {

   /**
    * Order matters here: every switch compares indexOf against a fixed position in this list, for
    * example "pt" at 15, "prSet" at 21 and the presentation attributes from "presAssocID" at 22 to
    * "custRadScaleInc" at 49, so inserting or reordering a name shifts every later case label in
    * this class.
    */
   private static final StringIndexMap2 tagNames = new StringIndexMap2("ptLst", "cxnLst", "whole", "bg", "extLst", "noFill", "solidFill", "gradFill", "blipFill", 
              "pattFill", "grpFill", "effectLst", "effectDag", "ln", "cxn", "pt", "AlternateContent",
              "Choice", "Fallback", "spPr", "t", "prSet", "presAssocID", "presName", "presStyleLbl", 
              "presStyleIdx", "presStyleCnt", "loTypeId", "loCatId", "qsTypeId", "qsCatId", "csTypeId", 
              "csCatId", "coherent3DOff", "phldrT", "phldr", "custAng", "custFlipVert", "custFlipHor", "custSzX", 
              "custSzY", "custScaleX", "custScaleY", "custT", "custLinFactX", "custLinFactY", "custLinFactNeighborX", 
              "custLinFactNeighborY", "custRadScaleRad", "custRadScaleInc", "presLayoutVars", "style");

   /**
    * Supplies the ElementReader, style table and unit metrics for every nested read; all methods
    * share this one instance, so each read advances the same reader position.
    */
   private AbstractBodyBuilder reader;

   private DataModelReader(AbstractBodyBuilder builder) {
      reader=builder;
   }

   /**
    * Returns null without reading anything when the reader is not on a dataModel element;
    * otherwise it returns a fresh model even if no recognised child was present.
    */
   static DrawingStyleProperties readDataModel(AbstractBodyBuilder builder) {
      ElementReader elementReader = builder.getReader();
      if(!"dataModel".equals(elementReader.currentTag()))return null;
      DataModelReader dataReader=new DataModelReader(builder); 
      DrawingStyleProperties model = new DrawingStyleProperties();
      while(elementReader.atChild("dataModel"))
      {
         int tag=tagNames.indexOf(elementReader.currentTag());
         switch (tag)
         {
            
            case 0:
               model.setItems(dataReader.readPointLists());
               break;
            case 1:
               model.setStrokes(dataReader.readConnections());
               break;
            case 2:
               model.setStyleInfo(dataReader.readWholeShape());
               break;
            case 3:
               model.setSizeInfo(dataReader.readBackground());
               break;
            // Both this case and case 0 store through setItems, so whichever of ptLst and extLst
            // appears later in the document determines the stored items.
            case 4:
               // The model's extension list (extLst).
               model.setItems(GraphicFrameReader.read(builder));
               break;
            default:
            {
               skipUnexpected(elementReader);
               break;
            }
         }
      }
      return model;
   }
   /**
    * Fills the given box in place rather than creating one, so readChoice and readFallback can
    * direct point data into a box they own; the attributes, with defaults "" for modelId, "node"
    * for type and "0" for cxnId, are read before the child loop leaves the element.
    */
   private void readPoint(StyleBox node) {
      
      // The model id is what connections and other points refer to (TransitionNavigator).
      node.setPrevious(FormatUtil.parseValue(reader.getReader().readAttr("modelId", "")));
      node.setMode(FormatUtil.parseNodeType(reader.getReader().readAttr("type", "node")));
      node.setNext(FormatUtil.parseValue(reader.getReader().readAttr("cxnId", "0")));
      while(reader.getReader().atChild("pt"))
      {
         int tag=tagNames.indexOf(reader.getReader().currentTag());
         switch (tag)
         {
            
            case 19:
               // The properties object is created with the builder's styles and attached first, so
               // DrawingXmlReader fills the very instance the node already holds.
               node.setForeground(new RenderContext7(reader.getStyles()));
               DrawingXmlReader.readShapeProperties(reader, node.getForeground());
               break;
            case 20:
               node.setBackground(new ContainerNode4());
               TextBodyReader.readTextBody(reader, node.getBackground(), "t");
               break;
            case 21:
               // The prSet element becomes the node's margin via the two-pass attribute and child
               // reader below.
               node.setMargin(readPresentationAttributes());
               break;
            case 4:
               node.setItems(GraphicFrameReader.read(reader));
               break;
            default:
               skipUnexpected(reader.getReader());
               break;
         }
      }
   }

   /**
    * Copies every attribute of the Choice element into op's attribute map, keyed "prefix:name"
    * when the attribute has a namespace prefix (prefix "p" and name "x" give "p:x") and by bare
    * name otherwise; each pt child is then read into op itself, so all Choice points write onto
    * the same box.
    */
   private void readChoice(StyleBox op)
   {
      while(reader.getReader().moveToNextAttribute())
      {
         String key=StringUtils3.isNotEmpty(reader.getReader().getPrefix())?StringUtils2.format("{0}:{1}", reader.getReader().getPrefix(),reader.getReader().currentTag()):reader.getReader().currentTag();
         MapUtil.add(op.getAttributes(), key, reader.getReader().readText());
      }
      // Returns from the last attribute to the Choice element so the child loop starts from the
      // element itself.
      reader.getReader().moveToElement();
      while(reader.getReader().atChild("Choice"))
      {
         int kind=tagNames.indexOf(reader.getReader().currentTag());
         if(kind==15)
            readPoint(op);
         else
         skipUnexpected(reader.getReader());
      }
   }

   /**
    * Fallback points go into a new box stored as op's parent, keeping them apart from the Choice
    * data held in op; calling this again replaces that box with a new one.
    */
   private void readFallback(StyleBox op)
   {
      op.setParent(new StyleBox());
      while(reader.getReader().atChild("Fallback"))
      {
         int kind=tagNames.indexOf(reader.getReader().currentTag());
         if(kind==15)
            readPoint(op.getParent());
         else
         skipUnexpected(reader.getReader());
      }
   }


   /**
    * Parses the text as a percentage using the builder's unit metrics, scales it by 100000 and
    * converts it to int; used for the custScale, custLinFact and custRadScale attributes.
    */
   private int parseId(String value)
   {
      return MathUtil.toInt(PercentUtil.scaleBy100000(PercentUtil.parse(value, reader.getUnitMetrics())));
   }

   private StyleBox readPresentationPoint() {
     StyleBox node=new StyleBox();
     readPoint(node);
     return node;
   }

   /**
    * Builds the box for one AlternateContent entry: its own attributes go into op's styles map,
    * unlike Choice attributes, which go into the attributes map, and then Choice and Fallback
    * children are dispatched. The box is returned even with no Choice child, in which case only
    * its parent holds point data.
    */
   private StyleBox readAlternatePoint()
   {
     StyleBox op=new StyleBox();
     while(reader.getReader().moveToNextAttribute())
     {
       String key=StringUtils3.isNotEmpty(reader.getReader().getPrefix())?StringUtils2.format("{0}:{1}", reader.getReader().getPrefix(),reader.getReader().currentTag()):reader.getReader().currentTag();
       MapUtil.add(op.getStyles(), key, reader.getReader().readText());
     }
     reader.getReader().moveToElement();
     while(reader.getReader().atChild("AlternateContent"))
     {
       int kind=tagNames.indexOf(reader.getReader().currentTag());
       switch(kind)
       {
         case 18:
            readFallback(op);
            break;
         case 17:
            readChoice(op);
            break;
         default:
            skipUnexpected(reader.getReader());
            break;
       }
		}
		return op;
    }
    /**
     * Collects pt and AlternateContent entries in document order; an empty list, or one with only
     * unknown children, yields an empty array rather than null.
     */
    private StyleBox[] readPointLists() {
      ArrayList<StyleBox> items=new ArrayList<>();
      StyleBox node;
      while(reader.getReader().atChild("ptLst"))
      {
        int tag=tagNames.indexOf(reader.getReader().currentTag());
         switch (tag)
         {
            
            case 15:
               node=readPresentationPoint();
               break;
            case 16:
               node=readAlternatePoint();
               break;
            default:
            {
               skipUnexpected(reader.getReader());
               // Skipping the add below means an unknown element appends nothing, in particular
               // not the node left over from the previous iteration.
               continue;
            }
        }
         Lists.addAndGetIndex(items, node);
      }
      return items.toArray(new StyleBox[0]);
    }
    /**
     * Builds one connection from attributes alone: ids go through FormatUtil.parseValue, type
     * defaults to "parOf", srcOrd and destOrd default to 0, the two transition ids default to "0"
     * and presId defaults to the empty string.
     */
    private ShapeProperties readConnection()
    {
       ShapeProperties node=new ShapeProperties();
       node.setFill(FormatUtil.parseValue(reader.getReader().readAttr("modelId", "")));
       node.setFlags(FormatUtil.parseRelType(reader.getReader().readAttr("type", "parOf")));
       node.setShadow(FormatUtil.parseValue(reader.getReader().readAttr("srcId", "")));
       node.setStroke(FormatUtil.parseValue(reader.getReader().readAttr("destId", "")));
       node.setShadowOffset(reader.getReader().readIntAttrOr("srcOrd", 0));
       node.setStrokeWidth(reader.getReader().readIntAttrOr("destOrd", 0));
       node.setGlow(FormatUtil.parseValue(reader.getReader().readAttr("parTransId", "0")));
       node.setReflection(FormatUtil.parseValue(reader.getReader().readAttr("sibTransId", "0")));
       node.setName(reader.getReader().readAttr("presId", ""));
       return node;
    }
    /**
     * Only cxn children become entries, kept in document order; the array is empty when none are
     * present.
     */
    private ShapeProperties[] readConnections()
    {
       ArrayList<ShapeProperties> items=new ArrayList<>();
       while(reader.getReader().atChild("cxnLst"))
       {
         int tag=tagNames.indexOf(reader.getReader().currentTag());
         switch (tag)
         {
            
            case 14:
               Lists.addAndGetIndex(items, readConnection());
               break;
            default:
            {
               skipUnexpected(reader.getReader());
               continue;
            }
        }
       }
      return items.toArray(new ShapeProperties[0]);
    }
    /**
     * ln fills the line styles; effectLst and effectDag both go through EffectParser, differing
     * only in the third flag, which is true for effectDag, and both write the defaults slot, so
     * the later of the two is what remains.
     */
    private StyleHolder2 readWholeShape() {
      StyleHolder2 node=new StyleHolder2();
      while(reader.getReader().atChild("whole"))
      {
        StyleCollection2 fx;
        int kind=tagNames.indexOf(reader.getReader().currentTag());
        switch(kind)
        {
           case 13:
             node.setStyles(LineStyleParser.parseLine(reader));
             break;
           case 11:
             fx = EffectParser.parseEffectList(reader, false,false);
             node.setDefaults(fx);
             break;
           case 12:
             fx = EffectParser.parseEffectList(reader, false,true);
             node.setDefaults(fx);
             break;
           default:
           {
             skipUnexpected(reader.getReader());
             continue;
           }
        }
      }
      
      return node;
    }
    /**
     * Any of the six fill elements from noFill to grpFill (indices 5 to 10) is parsed by
     * FillParser into the store slot, and a later fill replaces an earlier one; the effect
     * elements follow the same later-wins rule on the owner slot.
     */
    private ShapeContext readBackground() {
      ShapeContext node=new ShapeContext();
      while(reader.getReader().atChild("bg"))
      {
        StyleCollection2 fx;
        int kind=tagNames.indexOf(reader.getReader().currentTag());
        switch(kind)
        {
           case 11:
             fx = EffectParser.parseEffectList(reader, false,false);
             node.setOwner(fx);
             break;
           case 12:
             fx = EffectParser.parseEffectList(reader, false,true);
             node.setOwner(fx);
             break;
           case 5:
           case 6:
           case 7:
           case 8:
           case 9:
           case 10:
              node.setStore(FillParser.parseFillEntry(reader));
              break;
           default:
           {
             skipUnexpected(reader.getReader());
             continue;
           }
        }
      }
      
      return node;
    }
    /**
     * Reads prSet in two passes: each recognised attribute is stored in the node's settings at a
     * slot equal to its tagNames index minus 22, and then the presLayoutVars and style children
     * are parsed. For example, custT has index 43, so it lands in slot 21 as an on/off value.
     */
    private ContextHolder2 readPresentationAttributes() {
      ContextHolder2 node=new ContextHolder2();
      in1:
      while(reader.getReader().hasNext())
      {
         // The value type depends on the name: presStyleIdx, presStyleCnt, custAng and custSzX/Y
         // are read as ints; coherent3DOff, phldr, the two custFlip flags and custT as on/off; the
         // scale, linear-factor and radius attributes through parseId; presAssocID through
         // FormatUtil.parseValue; the rest as text.
         Object value=null;
         int index=0;
         SlotStore layer;
         int tag=tagNames.indexOf(reader.getReader().currentTag());
         switch (tag)
         {
            
            case 39:
               layer=node.getSettings();
               index=17;
               value=reader.getReader().readInt();
               break;
            case 40:
               layer=node.getSettings();
               index=18;
               value=reader.getReader().readInt();
               break;
            case 41:
               layer=node.getSettings();
               index=19;
               value=parseId(reader.getReader().readText());
               break;
            case 42:
               layer=node.getSettings();
               index=20;
               value=parseId(reader.getReader().readText());
               break;
            case 43:
               layer=node.getSettings();
               index=21;
               value=reader.getReader().readOnOff();
               break;
            case 44:
               layer=node.getSettings();
               index=22;
               value=parseId(reader.getReader().readText());
               break;
            case 45:
               layer=node.getSettings();
               index=23;
               value=parseId(reader.getReader().readText());
               break;
            case 46:
               layer=node.getSettings();
               index=24;
               value=parseId(reader.getReader().readText());
               break;
            case 47:
               layer=node.getSettings();
               index=25;
               value=parseId(reader.getReader().readText());
               break;
            case 48:
               layer=node.getSettings();
               index=26;
               value=parseId(reader.getReader().readText());
               break;
            case 49:
               layer=node.getSettings();
               index=27;
               value=parseId(reader.getReader().readText());
               break;
            case 38:
               layer=node.getSettings();
               index=16;
               value=reader.getReader().readOnOff();
               break;
            case 26:
               layer=node.getSettings();
               index=4;
               value=reader.getReader().readInt();
               break;
            case 25:
               layer=node.getSettings();
               index=3;
               value=reader.getReader().readInt();
               break;
            case 28:
               layer=node.getSettings();
               index=6;
               value=reader.getReader().readText();
               break;
            case 27:
               layer=node.getSettings();
               index=5;
               value=reader.getReader().readText();
               break;
            case 33:
               layer=node.getSettings();
               index=11;
               value=reader.getReader().readOnOff();
               break;
            case 37:
               layer=node.getSettings();
               index=15;
               value=reader.getReader().readOnOff();
               break;
            case 36:
               layer=node.getSettings();
               index=14;
               value=reader.getReader().readInt();
               break;
            case 35:
               layer=node.getSettings();
               index=13;
               value=reader.getReader().readOnOff();
               break;
            case 34:
               layer=node.getSettings();
               index=12;
               value=reader.getReader().readText();
               break;
            case 32:
               layer=node.getSettings();
               index=10;
               value=reader.getReader().readText();
               break;
            case 31:
               layer=node.getSettings();
               index=9;
               value=reader.getReader().readText();
               break;
            case 30:
               layer=node.getSettings();
               index=8;
               value=reader.getReader().readText();
               break;
            case 29:
               layer=node.getSettings();
               index=7;
               value=reader.getReader().readText();
               break;
            case 24:
               layer=node.getSettings();
               index=2;
               value=reader.getReader().readText();
               break;
            case 23:
               layer=node.getSettings();
               index=1;
               value=reader.getReader().readText();
               break;
            case 22:
               layer=node.getSettings();
               index=0;
               value=FormatUtil.parseValue(reader.getReader().readText());
               break;
            default:
            {
              unexpectedTag(reader.getReader());
              // Restarting the outer loop skips layer.set below, because no slot was chosen for an
              // unknown name.
              continue in1;
            }
        }
         layer.set(index, value);
      }
      while(reader.getReader().atChild("prSet"))
      {
         int kind=tagNames.indexOf(reader.getReader().currentTag());
         switch (kind)
         {
            
            case 50:
               // presLayoutVars is parsed from the raw reader alone, while style also needs the
               // builder's unit metrics.
               node.setStyle(OrgChartReader.readChartProps(reader.getReader()));
               break;
            case 51:
               node.setLayout(StyleReader.parseStyle(reader.getReader(), reader.getUnitMetrics()));
               break;
            default:
            {
               skipUnexpected(reader.getReader());
               continue;
            }
        }
      }
      return node;
    }
    

}
