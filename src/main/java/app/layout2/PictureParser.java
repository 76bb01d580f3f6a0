/*
 * Reads a DrawingML pic element from the body builder into a ChartPart backed by a
 * CachedSupportChecker. parsePicture creates a one-use parser, and tryParse checks the element
 * name before readPicture walks the children. Each child's local name is looked up in childNames,
 * and the resulting index selects its handler. Inside AlternateContent, Choice is skipped as
 * unsupported and Fallback is read for its blipFill. Any exception makes the whole parse return
 * null.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class PictureParser
 extends ShapeTagHandler {
 /**
  * The switch cases depend on this order: 0 blipFill, 1 spPr, 2 style, 3 nvPicPr, 4 extLst, 5
  * AlternateContent, 6 Choice, 7 Fallback.
  */
 private static final StringIndexMap2 childNames;
 private AbstractBodyBuilder reader;
 private ChartPart picture;
 static{
  childNames=new StringIndexMap2("blipFill","spPr","style","nvPicPr","extLst","AlternateContent","Choice","Fallback");
 }
 private PictureParser(AbstractBodyBuilder xmlReader){
  super();
  this.reader=xmlReader;
 }
 static ChartPart parsePicture(AbstractBodyBuilder xmlReader){
  PictureParser parser=new PictureParser(xmlReader);
  return parser.tryParse();
 }
 /**
  * Only blipFill (index 0) is parsed, and every other child of Fallback is skipped. The cast holds
  * because readPicture passes its CachedSupportChecker.
  */
 private void readFallback(AbstractShapeProperties props){
  int index;
  PictureChart descriptor;
  while(this.reader.getReader().readChildOf("Fallback")) {
   index=PictureParser.childNames.indexOf(this.reader.getReader().getLocalName());
   if(index!=0) {
    ShapeTagHandler.skipUnexpected(this.reader.getReader());
   } else {
    descriptor=(PictureChart)FillParser.parseFillEntry(this.reader);
    ((CachedSupportChecker)props).setAttributes(descriptor);
   }
  }
 }
 /**
  * Index 6 (Choice) is skipped as unsupported, and index 7 (Fallback) has its fill read.
  */
 private void readAlternate(AbstractShapeProperties props){
  int branchId;
  while(this.reader.getReader().readChildOf("AlternateContent")) {
   branchId=PictureParser.childNames.indexOf(this.reader.getReader().getLocalName());
   switch(branchId) {
   case 6:
    ShapeTagHandler.skipUnsupported(this.reader.getReader());
    break;
   case 7:
    this.readFallback(props);
    break;
   default:
    ShapeTagHandler.skipUnexpected(this.reader.getReader());
    break;
   }
  }
 }
 private void readPicture(){
  ChartPart rawTarget;
  CachedSupportChecker targetProps;
  String elementName2;
  int index;
  this.picture=new ChartPart(this.reader.getStyles(),(byte)0);
  rawTarget=this.picture;
  targetProps=new CachedSupportChecker();
  rawTarget.setContainer(targetProps);
  // Inserted once it has its DrawingML element: a group checks the object type of a child.
  this.reader.replaceCurrentNode(rawTarget);
  // The picture's own element name is captured once, so readChildOf iterates the children of this
  // element and not of a nested one.
  elementName2=this.reader.getReader().getLocalName();
  while(this.reader.getReader().readChildOf(elementName2)) {
   index=PictureParser.childNames.indexOf(this.reader.getReader().getLocalName());
   switch(index) {
   case 0:
    targetProps.setAttributes((PictureChart)FillParser.parseFillEntry(this.reader));
    break;
   case 1:
    DrawingXmlReader.readShapeProperties(this.reader,targetProps);
    break;
   case 4:
    // a:extLst of the picture: kept as the shape's item list, as DrawingXmlReader keeps it.
    targetProps.setItems(GraphicFrameReader.read(this.reader));
    break;
   case 2:
    // pic:style (the style references), kept as the shape properties keep them (getBody()).
    targetProps.setLineFormat(StyleReader.parseStyle(this.reader.getReader(),this.reader.getUnitMetrics()));
    break;
   case 5:
    readAlternate(targetProps);
    break;
   case 3:
    FixedTagElement tag=new FixedTagElement();
    targetProps.setShapeInfo(tag);
    DrawingXmlReader.readShapeTree(targetProps.getShapeInfo(),this.reader);
    break;
   default:
    ShapeTagHandler.skipUnexpected(this.reader.getReader());
    break;
   }
  }
  // Runs only after every child has been consumed. If an exception interrupts the loop, the node
  // is not closed and tryParse returns null.
  this.reader.closeNode(18);
 }
 // Returns null when the element is not a picture or parsing fails.
 private ChartPart tryParse(){
  String elementName;
  ChartPart sawCurrentState;
  sawCurrentState=null;
  // Any exception, including a failed cast on a fill entry, leaves the result null. picture is
  // returned only after readPicture has finished.
  try {
    elementName=this.reader.getReader().getLocalName();
    if("pic".equals(elementName)) {
        this.readPicture();
        sawCurrentState=this.picture;
    }
  }
  catch(Exception e) {
  }
  return sawCurrentState;
 }
}
