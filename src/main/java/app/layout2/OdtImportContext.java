/*
 * Holds the shared state for importing an OpenDocument text package into a Document, and offers
 * the attribute and element helpers that the part parsers call back into. The constructor opens
 * the zip package, resets the document and verifies any package signatures. reset then reads the
 * manifest, decrypts encrypted parts with the load password, and hands the context to the meta,
 * settings, styles and content readers in that order. Those readers set currentElement, and the
 * helpers here read names and values from it, look them up by position in KEYWORD_INDEX, and write
 * the results into property maps. Drawing shapes are placed through resolveContainer and
 * attachBlock, which share shapeStack. Every unsupported construct is reported through
 * reportUnsupported to the event handler from the load options.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.GzipCodec;
import app.core.IntKeyDictionary;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.ObjectMap;
import app.core.ReverseStack;
import app.core.StreamUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import app.core.UniqueSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class OdtImportContext implements StreamSource {
   private boolean hasFooter;
   private boolean hasFootnotes;
   private boolean hasColumns;
   private boolean hasMargins;
   private TextRecord currentList;
   private ArrayList<PictureRef> pageFrames;
   private boolean hasLineBreaks;
   private int depth;
   private String currentStyleName;
   private BooleanLabels textContext;
   /**
    * Selected by getActiveStyles: this map is returned while hasFooter is true, and lightStyles
    * otherwise.
    */
   private HashMap<String, StyleDefinition> darkStyles = new HashMap();
   private ValueReader currentElement;
   /**
    * Open boxes that receive drawing shapes; the last element is the current target, used by
    * resolveContainer, attachBlock and processDrawing's callees.
    */
   private ArrayList<StyledBox> shapeStack;
   private int pageNumber;
   private RuleIndex styleContainer;
   /**
    * Set by parseViewBox from the fitted box size, and applied there to the box's width and
    * height; starts at 1.
    */
   private double scaleX;
   private StyleList listContext;
   private Document document;
   private boolean hasWatermark;
   private String displayName;
   /** The alternate text of the drawing element being read; cleared once a frame takes it. */
   private String elementName;
   private boolean isEnabled;
   /**
    * Byte arrays keyed by object, exposed to the part readers through getBinaryData.
    */
   private ObjectMap<byte[]> binaryData;
   private boolean insideDrawing;
   private int sectionIndex;
   private String styleName;
   private UniqueSet<String> pendingNames;
   /**
    * clipRight and clipBottom keep the third and fourth numbers of the last parsed viewBox.
    */
   private int clipRight;
   private boolean hasBackground;
   private int clipBottom;
   private ReverseStack<FieldResult> contentBlocks;
   private IntKeyDictionary<StyleDefinition> fontRegistry;
   private boolean hasHeader;
   private boolean widthClipped;
   private boolean heightClipped;
   private TableContext tableContext;
   private Map<String, String> metadata;
   private double scaleY;
   private LoadOptions loadOptions;
   private ZipPackage archive;
   private HashMap<String, StyleDefinition> lightStyles = new HashMap();
   /**
    * pageWidth and pageHeight, in points, start as NaN and are set only when parseWidthHeight
    * reads svg:width or svg:height; parseViewBox uses their ratio.
    */
   private double pageWidth;
   private String pageLayoutName;
   /**
    * One lookup table for attribute names, element names, transform keywords and media types; each
    * switch in this class branches on a name's position here, e.g. 10 is "translate", 42 is
    * "frame" and 65 to 67 are the three text media types.
    */
   private static final StringIndexMap2 KEYWORD_INDEX = new StringIndexMap2("border", "border-top", "border-bottom", "border-left", "border-right", "padding", "padding-top", "padding-bottom", "padding-left", "padding-right", "translate", "rotate", "matrix", "scale", "skewX", "skewY", "as-char", "page", "z-index", "transform", "caption-id", "class-names", "layer", "name", "style-name", "text-style-name", "height", "width", "x", "y", "end-cell-address", "end-x", "end-y", "table-background", "anchor-page-number", "id", "glue-point", "event-listeners", "list", "p", "g", "a", "frame", "control", "line", "connector", "rect", "circle", "ellipse", "custom-shape", "polyline", "polygon", "path", "caption", "regular-polygon", "page-thumbnail", "measure", "scene", "href", "target-frame-name", "server-map", "title", "actuate", "show", "type", "application/vnd.oasis.opendocument.text", "application/vnd.oasis.opendocument.text-master", "application/vnd.oasis.opendocument.text-template");
   private double pageHeight;
   private boolean isFirstPage;
   /**
    * Separators for the draw:transform string: the function brackets plus the '|' that parseSize
    * inserts after every unit.
    */
   private static char[] SPLIT_CHARS = new char[]{'(', ')', '|'};

   /**
    * Requires options to be non-null, since the signature check reads its event source.
    */
   OdtImportContext(ByteSink2 stream, LoadOptions options, Document document) {
      this.archive = new ZipPackage(stream);
      this.binaryData = new ObjectMap();
      this.contentBlocks = new ReverseStack();
      this.isEnabled = true;
      this.fontRegistry = new IntKeyDictionary();
      this.scaleX = 1.0D;
      this.scaleY = 1.0D;
      this.pendingNames = new UniqueSet();
      this.metadata = new HashMap();
      this.loadOptions = options;
      this.document = document;
      // initState needs document to be assigned first, because it clears the document's sections
      // and sets its defaults.
      this.initState();
      // Signatures are checked once, on the raw package, before reset decrypts or reads any part.
      PackagePart packagePart = this.archive.findEntry("/META-INF/documentsignatures.xml");
      if (packagePart != null) {
         SignatureParser.verify(packagePart.getContentInfo(), new ProviderAdapter(this.archive), this.document.getSaveContext(), options.getSource());
      }

   }

   /**
    * Creates fresh shape, style, list and table state, and puts the document back to import
    * defaults: no sections, a fixed default tab stop and no change flag.
    */
   private void initState() {
      this.shapeStack = new ArrayList();
      this.styleContainer = new RuleIndex();
      this.listContext = new StyleList(this);
      this.tableContext = new TableContext();
      this.depth = 0;
      // pageNumber and sectionIndex stay -1 until a reader sets them.
      this.pageNumber = -1;
      this.sectionIndex = -1;
      this.pageWidth = Double.NaN;
      this.pageHeight = Double.NaN;
      this.document.getRangeSet().defaultTabStop = 1134;
      this.document.getRangeSet().hasChanges = false;
      this.document.getSections().clear();
      this.document.getStyleCollection().getParagraphProps().setValue2(1470, Boolean.FALSE);
      this.styleContainer.clearAll();
      this.listContext.clear();
   }

   /**
    * Counts "g" (40) and "line" through "scene" (44–57) as drawing elements, and "a" (41) only
    * with the draw prefix; "frame" and "control" are not in the set, so resolveContainer leaves
    * them in the container they came with.
    */
   private static boolean isDrawingElement(ValueReader element) {
      switch(KEYWORD_INDEX.indexOf(element.getName())) {
      case 40:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
         return true;
      case 41:
         return "draw".equals(element.getPrefix());
      default:
         return false;
      }
   }

   /**
    * Walks the parent chain of a list-level rule to find a content style that holds key 190 and
    * returns its left indent, falling back to 20. A missing parent gives 20 at once.
    */
   private int resolveColumnCount(ListLevelRule style) {
      String parentName = style.getParentName();
      int columns = -1;
      ListLevelRule parent;

      // When a parent lacks the key, the walk moves on to that parent's own parent unless its name
      // is "Standard"; a chain that yields no value also gives 20.
      do {
         parent = (ListLevelRule)this.styleContainer.findRuleAny(parentName, style.getFamily());
         if(parent == null) {
            return 20;
         }

         RunSource properties;
         // Found: record the value and clear parentName; columns is now set, so the loop ends.
         if((properties = parent.getContentStyle()) != null && properties.containsKey(190)) {
            columns = properties.getIndentLeft();
         } else if(!"Standard".equals(parentName)) {
            parentName = parent.getParentName();
            continue;
         }

         // Reached only at "Standard" without the key, or after a value was found.
         parentName = null;
      } while(StringUtils3.isNotEmpty(parent.getParentName()) && columns == -1);

      if(columns == -1) {
         return 20;
      } else {
         return columns;
      }
   }

   /**
    * Reads the children of a draw:a element: a frame (42) is parsed into the target, and a group,
    * a control or any drawing shape from 44 to 57 is reported as an unsupported element of draw:a.
    * Every other child, including a nested "a", is skipped.
    */
   private static void processDrawing(OdtImportContext container, ContentNode4 target) {
      TokenReader reader = container.currentElement;

      while(reader.atElement("a")) {
         switch(KEYWORD_INDEX.indexOf(reader.getName())) {
         case 40:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
            container.reportUnsupportedNode(1, true, "draw:a");
            break;
         case 42:
            FrameParser.parseFrame(container, target, null);
            break;
         default:
            reader.skip();
         }
      }

   }

   /**
    * Tries the style name, then geometry, then anchor type on the attribute at currentElement; the
    * short-circuit stops at the first handler that claims it, and the result says whether any did.
    */
   private boolean processAttribute(OdtImportContext container, FontFaceParser properties, String s) {
      ValueReader element = container.currentElement;
      return container.parseStyleNameAttr(element) || container.parseGeometry(element, properties) || parseAnchorType(container, properties, s);
   }

   /**
    * Has no effect when node is null.
    */
   static void applyParagraphProperties(TextRunBase2 run, ElementNode node) {
      if(node != null) {
         run.getHelper().applyCharacterStyle(node);
      }

   }

   // Parses the draw:transform list and accumulates its offsets and rotation into the properties.
   private void parseSize(FontFaceParser properties, String s, String elementName) {
      // Nothing happens for a null or empty transform, so stored offsets and rotation stay as they
      // are.
      if(StringUtils3.isNotEmpty(s)) {
         // Spaces are dropped and a '|' follows every unit so that adjacent arguments split apart.
         // For example, "translate(1cm 2cm) rotate(0.5)" becomes "translate(1cm|2cm|)rotate(0.5)",
         // which splits into "translate", "1cm", "2cm", "rotate" and "0.5", plus any empty pieces,
         // which parseTransform ignores.
         s = s.replace(" ", "");
         s = s.replace("cm", "cm|");
         s = s.replace("mm", "mm|");
         s = s.replace("in", "in|");
         s = s.replace("pt", "pt|");
         s = s.replace("pc", "pc|");
         s = s.replace("px", "px|");
         String[] tokens = StringUtils2.splitByCharsAll(s, SPLIT_CHARS);
         // The transform adds to what is already stored: 4129 and 4130 hold the svg:x and svg:y
         // points from parseXY, and 4 holds the rotation.
         Object storedX = properties.get(4129);
         Object storedY = properties.get(4130);
         Object storedRotation = properties.get(4);
         double offsetX = 0.0D;
         double offsetY = 0.0D;
         double rotation = 0.0D;
         if(storedX != null) {
            offsetX = ((Double)storedX).doubleValue();
         }

         if(storedY != null) {
            offsetY = ((Double)storedY).doubleValue();
         }

         // The stored rotation is an integer that is divided by 65536 here, and it is encoded back
         // with CoordinateCodec at the end.
         if(storedRotation != null) {
            rotation = (double)((Integer)storedRotation).intValue() / 65536.0D;
         }

         for(int index = 0; index < tokens.length; ++index) {
            // Mutable holders let parseTransform both update the sums and advance past the
            // arguments it consumes.
            Cursor2 cursor = new Cursor2(index);
            DoubleCursor xCursor = new DoubleCursor(offsetX);
            DoubleCursor yCursor = new DoubleCursor(offsetY);
            DoubleCursor rotationCursor = new DoubleCursor(rotation);
            this.parseTransform(elementName, tokens, cursor, xCursor, yCursor, rotationCursor);
            // Resume after the last consumed argument; the loop's ++ then moves to the next
            // keyword. In the example above, "translate" at 0 consumes 1 and 2, so scanning
            // resumes at "rotate".
            index = cursor.getValue();
            offsetX = xCursor.getValue();
            offsetY = yCursor.getValue();
            rotation = rotationCursor.getValue();
         }

         // The totals are written back even when no keyword matched, which re-stores the incoming
         // values.
         properties.put(4129, offsetX);
         properties.put(4130, offsetY);
         properties.put(4, CoordinateCodec.encode(rotation));
      }

   }

   private static boolean handleDrawElement(OdtImportContext container, ContentNode4 content) {
      // Only draw:a is handled; an "a" with another prefix falls back to the caller.
      if(!"draw".equals(container.currentElement.getPrefix())) {
         return false;
      } else {
         // Stores the link's href and target frame in currentStyleName and displayName so that
         // frames parsed inside the link can read them.
         readGraphicAttributes(container);
         processDrawing(container, content);
         // Cleared after the children are read so that the link's href and target do not carry
         // over to shapes outside it.
         container.currentStyleName = null;
         container.displayName = null;
         return true;
      }
   }

   private boolean parseWidthHeight(ValueReader element, FontFaceParser properties) {
      if("width".equals(element.getName())) {
         // Kept in pageWidth and pageHeight as well as the properties, because parseViewBox later
         // needs the aspect ratio.
         this.pageWidth = LengthParser.toPoints(element.getText());
         properties.put(4131, this.pageWidth);
         return true;
      } else if("height".equals(element.getName())) {
         this.pageHeight = LengthParser.toPoints(element.getText());
         properties.put(4132, this.pageHeight);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Inside a header or footer builder, drawing elements must sit in a paragraph. The innermost
    * open box is used if there is one; otherwise the builder's last paragraph is used, and one is
    * appended and pushed on shapeStack only if the builder has none. Other content, or a
    * non-drawing element, keeps the given container.
    */
   private static ContentNode4 resolveContainer(OdtImportContext container, ContentNode4 content) {
      ValueReader element = container.currentElement;
      HeaderFooterBuilder builder = (HeaderFooterBuilder)Casts.castTo(content, HeaderFooterBuilder.class);
      if(builder != null && isDrawingElement(element)) {
         ArrayList<StyledBox> stack = container.shapeStack;
         if(stack.size() == 0) {
            if(builder.getLastParagraph() == null) {
               builder.appendChild(new StyledBox(container.document));
               stack.add(builder.getLastParagraph());
            }

            return builder.getLastParagraph();
         } else {
            return stack.get(stack.size() - 1);
         }
      } else {
         return content;
      }
   }

   /**
    * Chooses the rule group: inline rules when isAuthor is false, otherwise author rules when
    * isCondition is true and user rules when it is false. columnsFor picks the same group, so
    * indexes line up.
    */
   private RuleEntry findStyle(boolean isAuthor, boolean isCondition, int index) {
      if(!isAuthor) {
         return this.styleContainer.getInlineRule(index);
      } else {
         RuleIndex container = this.styleContainer;
         return isCondition?container.getAuthorRule(index):container.getUserRule(index);
      }
   }

   private void parseTransform(String value, String[] tokens, Cursor2 cursor, DoubleCursor offsetX, DoubleCursor offsetY, DoubleCursor rotation) {
      String token = tokens[cursor.getValue()];
      // Empty pieces from the split carry no keyword and are ignored.
      if(!StringUtils3.isNotEmpty(token)) {
         return;
      }

      double current;
      int next;
      switch(KEYWORD_INDEX.indexOf(token)) {
      // translate takes the next two tokens as x and y lengths in points. For "translate", "1cm",
      // "2cm", the cursor moves from 0 to 2, adding 1 cm to offsetX and 2 cm to offsetY.
      case 10:
         current = offsetX.getValue();
         next = cursor.getValue() + 1;
         cursor.setValue(next);
         offsetX.setValue(current + LengthParser.toPoints(tokens[next]));
         current = offsetY.getValue();
         next = cursor.getValue() + 1;
         cursor.setValue(next);
         offsetY.setValue(current + LengthParser.toPoints(tokens[next]));
         break;
      // rotate takes one token in radians. For 0.5, the rotation changes by -(0.5·180)/π ≈ -28.65.
      case 11:
         current = rotation.getValue();
         next = cursor.getValue() + 1;
         cursor.setValue(next);
         // Radians to degrees, with the sign flipped.
         rotation.setValue(current + -(NumberFormatHelper.parseDoubleOrZero(tokens[next]) * 180.0D) / 3.141592653589793D);
         break;
      // matrix, scale, skewX and skewY are reported as unsupported with the token and element
      // name; their arguments are left to the loop, where they match no keyword.
      case 12:
      case 13:
      case 14:
      case 15:
         this.reportUnsupported(256, StringUtils2.format("Import of \'{0}\' transformation for \'{1}\' -> \'draw:transform\' attribute is not supported for this format by Aspose.Words", new Object[]{token, value}));
         break;
      default:
         break;
      }

   }

   /**
    * Only an "image" child is converted, using "prefix:name" as the node label for
    * ObjectConverter; any other element returns false so that the caller can try other handlers.
    */
   static boolean processImage(OdtImportContext container, ChartPart part) {
      TokenReader reader = container.currentElement;
      String name = reader.getName();
      String prefix = reader.getPrefix();
      if("image".equals(name)) {
         ObjectConverter.convertAttributes(container, part, StringUtils2.format("{0}:{1}", new Object[]{prefix, name}), true);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Routes a drawing element, by its position in KEYWORD_INDEX, to the matching importer and
    * returns true once it is consumed. A false return leaves the element to the caller.
    */
   static boolean dispatchElement(OdtImportContext container, ContentNode4 content, RunSource properties, ElementNode node, String domain) {
      String name = container.currentElement.getName();
      // The target is resolved first, so every importer below already writes into a paragraph box
      // when the content is a header or footer builder.
      ContentNode4 target = resolveContainer(container, content);
      switch(KEYWORD_INDEX.indexOf(name)) {
      case 40:
         GroupShapeImporter.importGroup(container, target, properties);
         return true;
      case 41:
         return handleDrawElement(container, target);
      case 42:
         FrameParser.parseFrame(container, target, properties);
         return true;
      case 43:
         ControlParser.parseControl(container, target, properties, node);
         return true;
      case 44:
         LineShapeWriter.writeLineShape(container, target, properties, name);
         return true;
      case 45:
         // A connector (draw:connector) carries the same svg:x1/y1/x2/y2 as a line and is imported as one.
         LineShapeWriter.writeLineShape(container, target, properties, name);
         return true;
      case 46:
         ClipRectWriter.writeClipRect(container, target, properties);
         return true;
      case 47:
      case 48:
         ArcShapeBuilder.writeArcShape(container, target, properties, name);
         return true;
      // custom-shape, polyline and polygon go through the enhanced-geometry reader, except while
      // insideDrawing is set; then they are returned unhandled to the caller.
      case 49:
      case 50:
      case 51:
         if(container.insideDrawing) {
            return false;
         } else {
            (new EnhancedGeometryReader(container)).importCustomShape(target, properties, name);
            return true;
         }
      case 52:
         (new PathConverter(container)).convert(target, properties);
         return true;
      case 53:
         CaptionConverter.convertCaption(container, target, properties);
         return true;
      // regular-polygon, page-thumbnail, measure and scene are reported under the given domain and
      // counted as consumed, so the caller does not process them.
      case 54:
      case 55:
      case 56:
      case 57:
         container.reportUnsupportedNode(1, true, domain);
         return true;
      default:
         return false;
      }
   }

   /**
    * Writes svg:x and svg:y, in points, under the same keys that parseSize reads as the starting
    * offsets.
    */
   private static boolean parseXY(ValueReader element, FontFaceParser properties) {
      if("x".equals(element.getName())) {
         properties.put(4129, LengthParser.toPoints(element.getText()));
         return true;
      } else if("y".equals(element.getName())) {
         properties.put(4130, LengthParser.toPoints(element.getText()));
         return true;
      } else {
         return false;
      }
   }

   /**
    * Handles text:p and text:list children; a paragraph is imported under its element name, and a
    * list is read with no enclosing list.
    */
   static boolean processParagraphOrList(OdtImportContext container, ChartPart part) {
      String name = container.currentElement.getName();
      if("p".equals(name)) {
         ParagraphImporter.importParagraph(container, name, part);
         return true;
      } else if("list".equals(name)) {
         ListReader3.readListBlock(container, part, null);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Width and height are tried before x and y; each call consumes at most one attribute.
    */
   private boolean parseGeometry(ValueReader element, FontFaceParser properties) {
      return this.parseWidthHeight(element, properties) || parseXY(element, properties);
   }

   /**
    * Requires pageFrames from readManifest; returns true as soon as one entry is both encrypted
    * and has a key.
    */
   private boolean hasEncryptedEntry() {
      Iterator<PictureRef> iter = this.pageFrames.iterator();

      PictureRef ref;
      do {
         if(!iter.hasNext()) {
            return false;
         }

         ref = iter.next();
      } while(!ref.isEncrypted() || !ref.hasKey());

      return true;
   }

   /**
    * Top goes to the first value and bottom to the second, both in centimetres.
    */
   private static boolean parseMarginTopBottom(ValueReader element, DoublePair2 pair) {
      if("margin-top".equals(element.getName())) {
         pair.setFirstValue(LengthParser.toCentimetres(element.getText()));
         return true;
      } else if("margin-bottom".equals(element.getName())) {
         pair.setSecondValue(LengthParser.toCentimetres(element.getText()));
         return true;
      } else {
         return false;
      }
   }

   /**
    * The internal name is normalized with OdfStyleUtil, while the display name is kept as written.
    */
   static boolean parseStyleName(ValueReader element, RuleEntry rule) {
      if("name".equals(element.getName())) {
         rule.setName(OdfStyleUtil.normalizeName(element.getText()));
         return true;
      } else if("display-name".equals(element.getName())) {
         rule.setDisplayName(element.getText());
         return true;
      } else {
         return false;
      }
   }

   /**
    * break-before "page" sets key 1060 and behindText, "auto" clears both, and any other value
    * leaves key 1060 and behindText as they are; lockPosition is reset for every value except
    * "column". break-after sets hidden for "page" and lockAspect for "column".
    */
   static boolean parseBreaks(ValueReader element, ShapeState state, DocumentProperties spacing) {
      String name = element.getName();
      String text = element.getText();
      if("break-before".equals(name)) {
         if("page".equals(text)) {
            spacing.setValue2(1060, Boolean.TRUE);
            state.setBehindText(true);
         }

         if("auto".equals(text)) {
            spacing.setValue2(1060, Boolean.FALSE);
            state.setBehindText(false);
         }

         state.setLockPosition("column".equals(text));
         return true;
      } else if("break-after".equals(name)) {
         state.setHidden("page".equals(text));
         state.setLockAspect("column".equals(text));
         return true;
      } else {
         return false;
      }
   }

   /**
    * "padding" sets all four values to the same centimetres. The single sides map as padding-top
    * to setLeft, padding-bottom to setWidth, padding-left to setTop and padding-right to
    * setHeight.
    */
   static boolean parseBorderOrPadding(ValueReader element, Bounds4 bounds) {
      String text = element.getText();
      switch(KEYWORD_INDEX.indexOf(element.getName())) {
      case 5:
         bounds.setLeft(LengthParser.toCentimetres(text));
         bounds.setWidth(LengthParser.toCentimetres(text));
         bounds.setTop(LengthParser.toCentimetres(text));
         bounds.setHeight(LengthParser.toCentimetres(text));
         return true;
      case 6:
         bounds.setLeft(LengthParser.toCentimetres(text));
         return true;
      case 7:
         bounds.setWidth(LengthParser.toCentimetres(text));
         return true;
      case 8:
         bounds.setTop(LengthParser.toCentimetres(text));
         return true;
      case 9:
         bounds.setHeight(LengthParser.toCentimetres(text));
         return true;
      default:
         return false;
      }
   }

   /**
    * The side attributes are tried first; a shorthand fo:margin then sets top, bottom, left and
    * right to one value in centimetres.
    */
   static boolean parseMargins(ValueReader element, StylePair pair) {
      DoublePair2 scripts = pair.getScripts();
      NumericPair styles = pair.getStyles();
      if(parseMarginTopBottom(element, scripts) || parseHorizontalMargins(element, styles)) {
         return true;
      } else if("margin".equals(element.getName())) {
         double centimetres = LengthParser.toCentimetres(element.getText());
         scripts.setFirstValue(centimetres);
         scripts.setSecondValue(centimetres);
         styles.setSecondValue(centimetres);
         styles.setFirstValue(centimetres);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Left is stored as the second value and right as the first, which is the layout parseMargins
    * follows for the shorthand.
    */
   private static boolean parseHorizontalMargins(ValueReader element, NumericPair pair) {
      if("margin-left".equals(element.getName())) {
         pair.setSecondValue(LengthParser.toCentimetres(element.getText()));
         return true;
      } else if("margin-right".equals(element.getName())) {
         pair.setFirstValue(LengthParser.toCentimetres(element.getText()));
         return true;
      } else {
         return false;
      }
   }

   /**
    * Reads fo:border and its four side attributes. Each value is parsed on top of what the side
    * already holds.
    */
   static boolean parseShadowOffsets(ValueReader element, SpacingValues spacing) {
      String text = element.getText();
      // Positions 0 to 4 are "border" and its four sides; the shorthand applies one value to every
      // side.
      switch(KEYWORD_INDEX.indexOf(element.getName())) {
      case 0:
         spacing.setTop(BorderStyle.parseStyle(spacing.getTop(), text));
         spacing.setBottom(BorderStyle.parseStyle(spacing.getBottom(), text));
         spacing.setLeft(BorderStyle.parseStyle(spacing.getLeft(), text));
         spacing.setRight(BorderStyle.parseStyle(spacing.getRight(), text));
         return true;
      case 1:
         spacing.setTop(BorderStyle.parseStyle(spacing.getTop(), text));
         return true;
      case 2:
         spacing.setBottom(BorderStyle.parseStyle(spacing.getBottom(), text));
         return true;
      case 3:
         spacing.setLeft(BorderStyle.parseStyle(spacing.getLeft(), text));
         return true;
      case 4:
         spacing.setRight(BorderStyle.parseStyle(spacing.getRight(), text));
         return true;
      default:
         return false;
      }
   }

   /**
    * Scans manifest file entries for the one whose full-path is "/" (the package itself) and maps
    * its media type; no such entry, or an unknown type, gives 255.
    */
   static int readManifestVersion(ByteSink2 stream) {
      TokenReader reader = new ValueReader(stream);

      while(reader.atElement("manifest")) {
         if("file-entry".equals(reader.getName())) {
            String fullPath = "";
            String mediaType = "";

            // Only the attributes are read; the entry's children are not examined here.
            while(reader.moveToNextAttribute()) {
               if("full-path".equals(reader.getName())) {
                  fullPath = reader.getText();
               }

               if("media-type".equals(reader.getName())) {
                  mediaType = reader.getText();
               }
            }

            if("/".equals(fullPath)) {
               return mapMediaType(mediaType);
            }
         } else {
            reader.skip();
         }
      }

      return 255;
   }

   /**
    * Returns true as soon as any file-entry has an encryption-data child; other children and other
    * top-level elements are skipped.
    */
   static boolean hasEncryptionData(ByteSink2 stream) {
      TokenReader reader = new ValueReader(stream);

      while(reader.atElement("manifest")) {
         if("file-entry".equals(reader.getName())) {
            while(reader.atElement("file-entry")) {
               if("encryption-data".equals(reader.getName())) {
                  return true;
               }

               reader.skip();
            }
         } else {
            reader.skip();
         }
      }

      return false;
   }

   /**
    * Reads the attributes of draw:a. href (58) is converted with OdfStyleUtil.toCssName and
    * target-frame-name (59) is kept. Every other attribute is reported, with a lower severity for
    * the known link attributes (name, id, server-map, title, actuate, show, type) than for unknown
    * ones.
    */
   private static void readGraphicAttributes(OdtImportContext container) {
      TokenReader reader = container.currentElement;
      String href = "";
      String targetFrame = "";

      while(reader.moveToNextAttribute()) {
         int keyword = KEYWORD_INDEX.indexOf(reader.getName());
         int severity;
         switch(keyword) {
         case 23:
         case 35:
            severity = 256;
            break;
         // continue skips the report below, so href and target-frame-name are consumed silently.
         case 58:
            href = OdfStyleUtil.toCssName(reader.getText());
            continue;
         case 59:
            targetFrame = reader.getText();
            continue;
         case 60:
         case 61:
         case 62:
         case 63:
         case 64:
            severity = 256;
            break;
         default:
            severity = 16777216;
         }

         container.reportUnsupportedNode(severity, false, "draw:a");
      }

      // Missing attributes leave empty strings rather than null, so later readers see "" for a
      // link without an href.
      container.currentStyleName = href;
      container.displayName = targetFrame;
   }

   /**
    * Counts the same rule group that findStyle indexes, so applyColumnWidths stays in range.
    */
   private int columnsFor(boolean isAuthor, boolean isCondition) {
      int count = this.styleContainer.getUserCount();
      if(!isAuthor) {
         count = this.styleContainer.getInlineCount();
      } else if(isCondition) {
         count = this.styleContainer.getAuthorCount();
      }

      return count;
   }

   /**
    * Returns true if the document-signatures root contains at least one Signature element.
    */
   static boolean hasDocumentSignatures(ByteSink2 stream) {
      TokenReader reader = new ValueReader(stream);

      while(reader.atElement("document-signatures")) {
         if("Signature".equals(reader.getName())) {
            return true;
         }

         reader.skip();
      }

      return false;
   }

   /**
    * Decodes the whole stream as UTF-8 and maps the text with mapMediaType; only an exact match to
    * a text media type is recognized.
    */
   static int readMediaType(ByteSink2 stream) {
      String mediaType = new String(StreamUtil.readAll(stream), java.nio.charset.StandardCharsets.UTF_8);
      return mapMediaType(mediaType);
   }

   static boolean isGluePointOrEvents(String name) {
      return "glue-point".equals(name) || "event-listeners".equals(name);
   }

   /**
    * Text and text-master media types both map to 60, the text template to 61, and anything else
    * to 255.
    */
   private static int mapMediaType(String s) {
      switch(KEYWORD_INDEX.indexOf(s)) {
      case 65:
      case 66:
         return 60;
      case 67:
         return 61;
      default:
         return 255;
      }
   }

   /**
    * Parses up to four space-separated integers, e.g. "0 0 1000 500" gives {0, 0, 1000, 500}.
    * Fewer parts leave the remaining slots at 0 and extra parts are ignored; any part that does
    * not parse returns null.
    */
   private static int[] parseRectangle(String value) {
      String trimmed = StringUtils2.trim(value);
      String[] parts = StringUtils2.splitChar(trimmed, ' ');
      int[] result = new int[4];

      for(int index = 0; index < parts.length && index < 4; ++index) {
         int number = NumberFormatHelper.parseIntDefaultMin(parts[index]);
         // Integer.MIN_VALUE is the parse-failure marker, so a literal minimum value is rejected
         // as well.
         if(number == Integer.MIN_VALUE) {
            return null;
         }

         result[index] = number;
      }

      return result;
   }

   /**
    * Replaces each encrypted part that has a key with its decrypted and decompressed content.
    * Parts marked encrypted without a key are left untouched.
    */
   private void decryptDocuments(String password) throws CryptoException {
      Iterator<PictureRef> iter = this.pageFrames.iterator();

      while(true) {
         PictureRef ref;
         do {
            if(!iter.hasNext()) {
               return;
            }

            ref = iter.next();
         } while(!ref.isEncrypted());

         if(ref.hasKey()) {
            PackagePart part = this.archive.findEntry(ref.getPartName());
            Buffer2 decrypted = DocumentDecryptor.decryptAes(part.getContentInfo().toByteArray(), password, ref.getEncryptionInfo());

            byte[] data;
            try {
               // The manifest size is passed as the expected length of the inflated data.
               data = GzipCodec.decompress(decrypted.toByteArray(), ref.getSize(), 0);
            } catch (Exception e) {
               // A wrong password still decrypts to bytes, but they do not inflate, so any
               // decompression failure is reported as an incorrect password.
               throw new CryptoException("The document password is incorrect.");
            }

            // Later readers see the plain part because its content is replaced in the archive.
            part.setContentInfo(new Buffer2(data));
         }
      }
   }

   static String unsupportedMessage(String element) {
      return StringUtils2.format("Import of {0} is not supported for this format by Aspose.Words", new Object[]{element});
   }

   /**
    * Reports each version or transformation attribute of the current element as unsupported under
    * the given domain; other attributes are passed over.
    */
   static void readVersion(OdtImportContext container, String domain) {
      TokenReader reader = container.currentElement;

      while(true) {
         do {
            if(!reader.moveToNextAttribute()) {
               return;
            }
         } while(!"version".equals(reader.getName()) && !"transformation".equals(reader.getName()));

         container.reportUnsupportedNode(65536, false, domain);
      }
   }

   final void setInsideDrawing(boolean isHidden) {
      this.insideDrawing = isHidden;
   }

   final boolean isFirstPageFlag() {
      return this.hasFooter;
   }

   final void setWatermark(boolean status) {
      this.hasWatermark = status;
   }

   final String getStyleName() {
      return this.styleName;
   }

   final void setHasLineBreaks(boolean status) {
      this.hasLineBreaks = status;
   }

   final TableContext getTableContext() {
      return this.tableContext;
   }

   final void setHasColumns(boolean hidden) {
      this.hasColumns = hidden;
   }

   final StyleList getListContext() {
      return this.listContext;
   }

   final void setHasMargins(boolean state) {
      this.hasMargins = state;
   }

   final RuleIndex getStyleContainer() {
      return this.styleContainer;
   }

   final void setFirstPage(boolean isFirstPage) {
      this.isFirstPage = isFirstPage;
   }

   final ValueReader getCurrentElement() {
      return this.currentElement;
   }

   final void setHasFooter(boolean status) {
      this.hasFooter = status;
   }

   final ZipPackage getArchive() {
      return this.archive;
   }

   final void setHasHeader(boolean hidden) {
      this.hasHeader = hidden;
   }

   /**
    * Messages are dropped when there are no load options or no event handler; otherwise each one
    * is sent with the given severity and a fixed category of 15.
    */
   final void reportUnsupported(int severity, String message) {
      LoadOptions options = this.loadOptions;
      EventHandler handler = null;
      if(options != null) {
         handler = options.getSource();
      }

      if(handler != null) {
         handler.handle(new FormatMapper(severity, 15, message));
      }

   }

   final LoadOptions getLoadOptions() {
      return this.loadOptions;
   }

   final void setCurrentElement(ValueReader element) {
      this.currentElement = element;
   }

   final int getPageNumber() {
      return this.pageNumber;
   }

   /**
    * The message names the attribute first and the element second.
    */
   final void reportUnexpectedAttribute(String element, String attribute) {
      this.reportUnsupported(16777216, StringUtils2.format("Tag or attribute with name \'{0}\' is unexpected for \'{1}\' element.", new Object[]{attribute, element}));
   }

   /**
    * Handles the shared drawing attributes: z-index (18) is stored as an integer, transform (19)
    * is passed to parseSize, and caption-id through id (20–35) are reported as unsupported
    * attributes but still count as consumed.
    */
   final boolean processCommonElement(OdtImportContext container, FontFaceParser properties, String s) {
      TokenReader reader = container.currentElement;
      switch(KEYWORD_INDEX.indexOf(reader.getName())) {
      case 18:
         properties.put(4154, reader.getIntValue());
         return true;
      case 19:
         this.parseSize(properties, reader.getText(), s);
         return true;
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
         container.reportUnsupportedNode(256, false, s);
         return true;
      default:
         return false;
      }
   }

   /**
    * presentation:style-name is left unhandled, so only the plain style name sets styleName.
    */
   final boolean parseStyleNameAttr(ValueReader element) {
      if("style-name".equals(element.getName()) && !"presentation".equals(element.getPrefix())) {
         this.styleName = OdfStyleUtil.normalizeName(element.getText());
         return true;
      } else {
         return false;
      }
   }

   /**
    * The node is named from the current element as "prefix:name"; the domain is the owning element
    * given by the caller.
    */
   final void reportUnsupportedNode(int severity, boolean isElement, String domain) {
      this.reportUnsupportedDetail(severity, isElement, domain, StringUtils2.format("{0}:{1}", new Object[]{this.currentElement.getPrefix(), this.currentElement.getName()}));
   }

   final void reportUnsupportedDetail(int severity, boolean isElement, String domain, String type) {
      this.reportUnsupported(severity, StringUtils2.format("Import of '{0}'->'{1}' {2} is not supported for this format by Aspose.Words", new Object[]{domain, type, isElement?"element":"attribute"}));
   }

   /**
    * Places a shape that has no container yet. With an open box, the shape is appended to the
    * innermost box unless that box already starts with a ChartPart; in that case the shape gets a
    * new box that is pushed on the stack but not appended anywhere here. Without an open box, a
    * parent that is neither null nor a header or footer builder takes the shape directly;
    * otherwise the shape is wrapped in a new box that is pushed, and appended to the parent if
    * there is one.
    */
   final void attachBlock(ContentNode4 parent, ChartPart shape) {
      if(shape.getContainer() == null) {
         if(this.shapeStack.size() > 0) {
            if(this.shapeStack.get(this.shapeStack.size() - 1).getFirstChild() instanceof ChartPart) {
               StyledBox box = new StyledBox(this.document);
               box.appendChild(shape);
               this.shapeStack.add(box);
            } else {
               this.shapeStack.get(this.shapeStack.size() - 1).appendChild(shape);
            }
         } else if(parent != null && !(parent instanceof HeaderFooterBuilder)) {
            parent.appendChild(shape);
         } else {
            StyledBox box = new StyledBox(this.document);
            box.appendChild(shape);
            this.shapeStack.add(box);
            if(parent != null) {
               parent.appendChild(this.shapeStack.get(this.shapeStack.size() - 1));
            }
         }

      }
   }

   final void resetScale(double scale) {
      this.scaleX = 1.0D;
   }

   /**
    * Reads the children of element s: title and desc are stored by processTitleOrDesc, and
    * glue-point, event-listeners, list and p (36–39) are reported as unsupported elements. Any
    * other child is skipped.
    */
   final void processChildren(OdtImportContext container, String s, FontFaceParser properties) {
      TokenReader reader = container.currentElement;

      while(reader.atElement(s)) {
         if(!this.processTitleOrDesc(properties)) {
            int keyword = KEYWORD_INDEX.indexOf(reader.getName());
            switch(keyword) {
            case 36:
            case 37:
            case 38:
            case 39:
               container.reportUnsupportedNode(1, true, s);
               break;
            default:
               container.currentElement.skip();
            }
         }
      }

   }

   final void setCurrentList(TextRecord currentList) {
      this.currentList = currentList;
   }

   /**
    * as-char (16) sets key 4097 to 0 and page (17) sets key 914 to 1; every other value is
    * reported against text:anchor-type, and the attribute still counts as consumed.
    */
   final boolean parseAnchorType(OdtImportContext container, FontFaceParser properties, String s) {
      TokenReader reader = container.currentElement;
      if(!"anchor-type".equals(reader.getName())) {
         return false;
      } else {
         int keyword = KEYWORD_INDEX.indexOf(reader.getText());
         switch(keyword) {
         case 16:
            properties.put(4097, 0);
            break;
         case 17:
            properties.put(914, 1);
            break;
         default:
            this.reportUnsupportedValue(s, "text:anchor-type", reader.getText());
         }

         return true;
      }
   }

   /**
    * processAttribute reads from currentElement rather than from the argument, so element must be
    * the current reader. Unclaimed attributes are ignored silently.
    */
   final void processAllChildren(ValueReader element, FontFaceParser properties, String s) {
      while(element.moveToNextAttribute()) {
         this.processAttribute(this, properties, s);
      }

      // Moves the reader back from the last attribute to the element, so that its children can be
      // read next.
      element.moveToElement();
   }

   final void setTextContext(BooleanLabels textContext) {
      this.textContext = textContext;
   }

   /**
    * Turns an svg:viewBox into the box origin and size properties and sets the scale and clip
    * state that other readers query. When the viewBox is empty or does not parse, only scaleY and
    * the two clipped flags are reset, and scaleX keeps its previous value.
    */
   final void parseViewBox(String viewBox, boolean fitWidth, boolean fitHeight, FontFaceParser properties) {
      this.widthClipped = false;
      this.heightClipped = false;
      this.scaleY = 1.0D;
      if(StringUtils3.isNotEmpty(viewBox)) {
         int[] rect = parseRectangle(viewBox);
         if(rect != null) {
            // Width and height are the third number minus the first and the fourth minus the
            // second.
            int width = rect[2] - rect[0];
            int height = rect[3] - rect[1];
            this.clipRight = rect[2];
            this.clipBottom = rect[3];
            // A zero or negative height skips aspect fitting, which also avoids dividing by zero.
            if(height > 0) {
               double boxRatio = (double)width / (double)height;
               // Without svg:width and svg:height, pageWidth and pageHeight are NaN; every
               // comparison with NaN is false, so no fitting happens.
               double pageRatio = this.pageWidth / this.pageHeight;
               // Widens a box that is narrower than the page. With a page of 400×200 (ratio 2) and
               // a viewBox of "0 0 1000 1000" (ratio 1), the width becomes 2000, scaleY becomes 2
               // and widthClipped is set.
               if(fitWidth && boxRatio < pageRatio) {
                  width = (int)((double)width * pageRatio);
                  this.scaleY = pageRatio;
                  this.widthClipped = true;
               }

               // Heightens a box that is wider than the page; with a page ratio of 0.5 and a box
               // of 1000×1000, the height becomes 2000 and scaleY becomes 0.5.
               if(fitHeight && boxRatio > pageRatio) {
                  height = (int)((double)height / pageRatio);
                  this.scaleY = pageRatio;
                  this.heightClipped = true;
               }
            }

            // The scale comes from the fitted size, and both dimensions are scaled by it before
            // they are stored.
            this.scaleX = OdfStyleUtil.scaleFactor(width, height);
            width = OdfStyleUtil.scaleInt(width, this.scaleX);
            height = OdfStyleUtil.scaleInt(height, this.scaleX);
            properties.put(4125, rect[0]);
            properties.put(4126, rect[1]);
            properties.put(4127, width);
            properties.put(4128, height);
         }
      }
   }

   final UniqueSet<String> getPendingNames() {
      return this.pendingNames;
   }

   final Document getDocument() {
      return this.document;
   }

   final double getScaleY() {
      return this.scaleY;
   }

   final String getCurrentStyleName() {
      return this.currentStyleName;
   }

   final int getClipBottom() {
      return this.clipBottom;
   }

   final int getSectionIndex() {
      return this.sectionIndex;
   }

   final int getClipRight() {
      return this.clipRight;
   }

   final String getDisplayName() {
      return this.displayName;
   }

   final boolean isHeightClipped() {
      return this.heightClipped;
   }

   final boolean isWatermark() {
      return this.hasBackground;
   }

   final boolean isWidthClipped() {
      return this.widthClipped;
   }

   final void setCurrentStyleName(String s) {
      this.currentStyleName = s;
   }

   final double getScaleX() {
      return this.scaleX;
   }

   final void setSectionIndex(int index) {
      this.sectionIndex = index;
   }

   final IntKeyDictionary<StyleDefinition> getFontRegistry() {
      return this.fontRegistry;
   }

   /** The tracked-change regions (text:changed-region) read so far, by registration order. */
   private final IntKeyDictionary<ChangedRegion> changedRegions = new IntKeyDictionary<ChangedRegion>();
   /** The same regions by their text:id, which the change marks in the text refer to. */
   private final Map<String, ChangedRegion> changedRegionsById = new HashMap<String, ChangedRegion>();

   final IntKeyDictionary<ChangedRegion> getChangedRegions() {
      return this.changedRegions;
   }

   final Map<String, ChangedRegion> getChangedRegionsById() {
      return this.changedRegionsById;
   }

   final String getElementName() {
      return this.elementName;
   }

   final void setElementName(String name) {
      this.elementName = name;
   }

   final void setDisplayName(String name) {
      this.displayName = name;
   }

   /**
    * Returns the live map, so callers add to whichever set hasFooter selects at the time.
    */
   final Map<String, StyleDefinition> getActiveStyles() {
      return this.hasFooter?this.darkStyles:this.lightStyles;
   }

   final ArrayList<PictureRef> getPageFrames() {
      return this.pageFrames;
   }

   final int getDepth() {
      return this.depth;
   }

   /**
    * isEmpty and readNext give no stream content; the import itself is driven by reset.
    */
   @Override
   public final boolean isEmpty() {
      return false;
   }

   final boolean hasHeaderFlag() {
      return this.hasHeader;
   }

   final void setPageFrames(ArrayList<PictureRef> frames) {
      this.pageFrames = frames;
   }

   final boolean isEnabledFlag() {
      return this.isEnabled;
   }

   /**
    * Fills key 190 on each list-level rule of the chosen group that has a positive width and a
    * content style without the key. The value is round(inherited value × width / 100); with the
    * fallback of 20 and a width of 50, this gives 10.
    */
   final void applyColumnWidths(boolean isAuthor, boolean isCondition) {
      for(int index = 0; index < this.columnsFor(isAuthor, isCondition); ++index) {
         ListLevelRule style = (ListLevelRule)Casts.castTo(this.findStyle(isAuthor, isCondition, index), ListLevelRule.class);
         if(style != null) {
            PropertySet4 contentStyle = style.getContentStyle();
            // Rules that already hold key 190 keep their value; only rules without it inherit
            // through resolveColumnCount.
            if(!(style.getWidth() <= 0.0D) && contentStyle != null && !contentStyle.containsKey(190)) {
               contentStyle.setValue2(190, MathUtil.round((double)this.resolveColumnCount(style) * style.getWidth() / 100.0D));
            }
         }
      }

   }

   final boolean isInsideDrawing() {
      return this.insideDrawing;
   }

   @Override
   public final ByteSink2 readNext() {
      return null;
   }

   final Map<String, String> getMetadata() {
      return this.metadata;
   }

   final void setPageNumber(int number) {
      this.pageNumber = number;
   }

   final BooleanLabels getTextContext() {
      return this.textContext;
   }

   final void reportUnsupportedValue(String element, String attribute, String value) {
      this.reportUnsupported(256, StringUtils2.format("Import of \'{0}\' value for \'{1}\' -> \'{2}\' attribute is not supported for this format by Aspose.Words", new Object[]{value, element, attribute}));
   }

   /**
    * Lists the package parts from META-INF/manifest.xml: each file entry's media type and path
    * (as an archive name, with a leading slash), its size and, for an encrypted part, its
    * encryption data. A package without a manifest lists nothing.
    */
   private void readManifest() {
      ArrayList<PictureRef> frames = new ArrayList<PictureRef>();
      PackagePart part = this.archive.findEntry("/META-INF/manifest.xml");
      if (part != null) {
         ValueReader reader = new ValueReader(part.getStream());
         while (reader.readChildOf("manifest")) {
            if (!"file-entry".equals(reader.getLocalName())) {
               continue;
            }

            String path = reader.getAttribute("full-path", "");
            PictureRef ref = new PictureRef(reader.getAttribute("media-type", null), path.startsWith("/") ? path : "/" + path);
            ref.setSize(NumberFormatHelper.parseIntSafe(reader.getAttribute("size", "0")));
            // Reads every child of the entry and keeps the last encryption-data one that was
            // found; an entry without it stays unencrypted.
            while (reader.readChildOf("file-entry")) {
               if ("encryption-data".equals(reader.getLocalName())) {
                  EncryptionInfo info = new EncryptionInfo();
                  info.read(reader);
                  ref.setEncryptionInfo(info);
               }
            }

            frames.add(ref);
         }
      }

      // Always replaces pageFrames, with an empty list when there is no manifest, so
      // hasEncryptedEntry can iterate safely.
      this.setPageFrames(frames);
   }

   @Override
   public final void reset() {
      try {
         // The manifest must be read first, because decryption needs each part's encryption data
         // and size.
         this.readManifest();
         // Decryption happens before any part is parsed, so meta, settings, styles and content all
         // read plain data.
         if(this.hasEncryptedEntry()) {
            // The password comes from the load options' caption; an encrypted package without one
            // fails before any part is parsed.
            if(!StringUtils3.isNotEmpty(this.loadOptions.getCaption())) {
               throw new CryptoException("The document password is not set.");
            }

            this.decryptDocuments(this.loadOptions.getCaption());
         }

         // The parsers run in this fixed order: meta, then settings, then styles, then content.
         MetaParser.parseMeta(this);
         SettingsImporter.importSettings(this);
         StylesLoader.loadStyles(this);
         FormParser.readContent(this);
      } catch (Throwable thrown) {
         // rethrow always throws, and the outer throw only lets the call stand as a statement; the
         // original throwable, including a checked CryptoException, reaches the caller unchanged.
         throw rethrow(thrown);
      }
   }

   final void markFootnotes() {
      this.hasFootnotes = true;
   }

   final boolean hasFootnotesFlag() {
      return this.hasFootnotes;
   }

   final boolean hasWatermarkFlag() {
      return this.hasWatermark;
   }

   final void setDepth(int d) {
      this.depth = d;
   }

   final boolean hasLineBreaksFlag() {
      return this.hasLineBreaks;
   }

   final void setPageLayoutName(String name) {
      this.pageLayoutName = name;
   }

   final TextRecord getCurrentList() {
      return this.currentList;
   }

   final void setStyleName(String name) {
      this.styleName = name;
   }

   final ArrayList<StyledBox> getShapeStack() {
      return this.shapeStack;
   }

   final boolean hasColumnsFlag() {
      return this.hasColumns;
   }

   final boolean hasMarginsFlag() {
      return this.hasMargins;
   }

   final boolean hasFooterFlag() {
      return this.isFirstPage;
   }

   /**
    * The two children are stored under different keys, each using the reader's text.
    */
   final boolean processTitleOrDesc(FontFaceParser properties) {
      TokenReader reader = this.currentElement;
      int key;
      // desc is stored under key 897 and title under key 4157; any other element returns false.
      if("desc".equals(reader.getName())) {
         key = 897;
      } else {
         if(!"title".equals(reader.getName())) {
            return false;
         }

         key = 4157;
      }

      properties.put(key, reader.getText());
      return true;
   }

   final ReverseStack<FieldResult> getContentBlocks() {
      return this.contentBlocks;
   }

   final void setEnabled(boolean enabled) {
      this.hasBackground = enabled;
   }

   final ObjectMap<byte[]> getBinaryData() {
      return this.binaryData;
   }

   /**
    * True when the section being read starts on a named master page other than "Standard"
    * (ContentDispatcher sets it for each section it opens).
    */
   private boolean breakable;

   final void setBreakable(boolean value) {
      this.breakable = value;
   }

   final boolean isBreakable() {
      return this.breakable;
   }

   final void setEnabledFlag(boolean flag) {
      this.isEnabled = flag;
   }

   final String getPageLayoutName() {
      return this.pageLayoutName;
   }

   // Rethrows any throwable, checked or not, without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to a type parameter is unchecked and erased, so the throwable is thrown as it is
      // while callers see only RuntimeException.
      throw (T) thrown;
   }
}
