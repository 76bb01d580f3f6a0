/*
 * Reads a word-processing styles element into the document's style collection. readStyles is the
 * entry point: it sends latentStyles to the latent-style readers, which add one StyleDescriptor
 * per lsdException child, and each style element to readStyle, which builds an ElementNode from
 * its attributes and children and registers it when it has a name. Table styles also take tblPr,
 * trPr, tcPr and tblStylePr children through readStyleProperty and readTableStyle. Style links
 * gathered during the walk are applied once, after every style element has been read.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import app.core.UniqueSet;

final class StyleReader2 {

   /**
    * Ids 0 to 9 plus the listed values; membership sets the built-in marker on latent descriptors
    * and on nodes read by readStyle.
    */
   static private UniqueSet<Integer> builtInStyleIds = new UniqueSet<>();

   /**
    * Ids 7, 8, 9, 34, 105, 111 to 152, 155 and 266; membership is passed twice into each latent
    * StyleDescriptor.
    */
   static private UniqueSet<Integer> flaggedStyleIds = new UniqueSet<>();

   /**
    * Case labels below are positions in this list, for example "type" at 8, "lsdException" at 5
    * and "tblStylePr" at 30, so reordering it changes every switch in this class.
    */
   static private final StringIndexMap2 styleElementNames = new StringIndexMap2("versionOfBuiltInStylenames", "latentStyles", "style", "defLockedState", "latentStyleCount", "lsdException", "locked",
              "name", "type", "default", "styleId", "aliases", "basedOn", "next", "link", "autoRedefine",
              "hidden", "semiHidden", "personal", "personalCompose", "personalReply", "rsid", "pPr",
              "rPr", "uiName", "uiPriority", "qFormat", "tblPr", "trPr", "tcPr", "tblStylePr");

   static {
      for (int id = 0; id <= 9; id++) {
         builtInStyleIds.add(id);
      } 
      builtInStyleIds.add(34);
      builtInStyleIds.add(62);
      builtInStyleIds.add(74);
      builtInStyleIds.add(87);
      builtInStyleIds.add(88);
      builtInStyleIds.add(157);
      builtInStyleIds.add(179);
      builtInStyleIds.add(180);
      builtInStyleIds.add(181);
      builtInStyleIds.add(260);
      builtInStyleIds.add(261);
      builtInStyleIds.add(262);
      builtInStyleIds.add(263);
      builtInStyleIds.add(264);
      builtInStyleIds.add(266);
      flaggedStyleIds.add(7);
      flaggedStyleIds.add(8);
      flaggedStyleIds.add(9);
      flaggedStyleIds.add(34);
      flaggedStyleIds.add(105);
      for (int id = 111; id <= 152; id++)
         flaggedStyleIds.add(id); 
      flaggedStyleIds.add(155);
      flaggedStyleIds.add(266);
   }

   /**
    * Parses pPr children into paragraph and run properties, both for styles and for table style
    * overrides.
    */
   private AnnotationHandler2 tableParser;

   /**
    * Visits rPr children into run properties.
    */
   private NodeVisitor3 runParser;
   StyleReader2(AnnotationHandler2 tableParser, NodeVisitor3 runParser)
   {
     this.tableParser = tableParser;
     this.runParser = runParser;
   }
   /**
    * Reads the type attribute first because StyleSet2 needs the kind at construction, then fills
    * one property group per child. The pPr case passes the set's run properties as they stand at
    * that point, so the order of the pPr and rPr siblings matters.
    */
   private StyleSet2 readTableStyle(WordDocumentParser document)
   {
     TokenReader reader = document.getReader();
     int kind = 0;
     while (reader.hasNext()) {
       if (styleElementNames.indexOf(reader.currentTag()) == 8)
         kind = HashUtil.parseInt(reader.readText()); 
     } 
     StyleSet2 styleSet = new StyleSet2(kind);
     while (reader.atChild("tblStylePr")) {
       int tag=styleElementNames.indexOf(reader.currentTag());
       switch (tag) {
         case 27:
           styleSet.setFirstParseContext(new ParseContext());
           TableParser.parseTablePr(styleSet.getFirstParseContext(), document);
           break;
         case 28:
           styleSet.setSecondParseContext(new ParseContext());
           RowPropertiesParser.parseRowElement(styleSet.getSecondParseContext(), document);
           break;
         case 22:
           styleSet.setDocumentProps(new DocumentProperties());
           tableParser.readTableElement(document, styleSet.getDocumentProps(), styleSet.getStyleProps());
           break;
         case 23:
           styleSet.setStyleProps(new RunSource());
           runParser.visitLeaf(document, styleSet.getStyleProps());
           break;
         case 29:
           styleSet.setShapeProps(new ShapeProps());
           RenderServices.getCacheResolver().parseProperties(document, styleSet.getShapeProps());
           break;
       } 
     } 
     return styleSet;
   }
   /**
    * Builds one latent-style descriptor: unhide starts from the latent defaults and is overridden
    * by the locked attribute, and the name is turned into an id. For example, a name that parses
    * to 34 is in both id sets, so builtIn and flagged are true, while 105 is flagged only; an id
    * of 4094 adds no descriptor.
    */
   private static void readLatentException(WordDocumentParser document) {
      StyleCollection styles = document.getStyles().getStyleCollection();
      LatentStyles latentStyles = styles.getLatentStyles();
      ElementReader reader = document.getReader();
      boolean unhide = latentStyles.isDefaultUnhide();
      String name = "";
      while (reader.hasNext()){
         int tag = styleElementNames.indexOf(reader.currentTag());
         switch (tag) {
            case 6:
               unhide = reader.readOnOff();
               break;
            case 7:
               name = reader.readText();
               break;
         } 
      } 
      // A missing name leaves the empty string, which is looked up like any other name.
      int styleId = HashUtil.parseStyleId(name);
      int indent = latentStyles.getDefaultIndent();
      boolean builtIn = builtInStyleIds.contains(styleId);
      boolean flagged = flaggedStyleIds.contains(styleId);
      if (styleId != 4094) {
         StyleDescriptor descriptor = new StyleDescriptor(styleId, unhide, builtIn, flagged, indent, flagged);
         latentStyles.addStyle(descriptor);
      }
   }
   /**
    * Resets the default count, quick and primary values before reading attributes, so they do not
    * carry over from an earlier latentStyles element. The attributes must be read before the
    * lsdException children, because readLatentException takes its starting unhide and indent from
    * these defaults.
    */
   private static void readLatentStyles(WordDocumentParser document) {
      StyleCollection styles = document.getStyles().getStyleCollection();
      LatentStyles latentStyles = styles.getLatentStyles();
      latentStyles.setDefaultCount(0);
      latentStyles.setDefaultQuick(false);
      latentStyles.setDefaultPrimary(false);
      ElementReader reader = document.getReader();
      while (reader.hasNext()){
         int tag = styleElementNames.indexOf(reader.currentTag());
         switch (tag) {
            case 4:
               latentStyles.setDefaultIndent(reader.readInt());
               break;
            case 3:
               latentStyles.setDefaultUnhide(reader.readOnOff());
               break;
         } 
      } 
      while (reader.atChild("latentStyles")) {
         int tag=styleElementNames.indexOf(reader.currentTag());
         if(tag==5)
            readLatentException(document); 
      } 
   }
   /**
    * Only table-style nodes accept tblPr, trPr, tcPr and tblStylePr here; for any other node, or
    * any other tag, an import error is reported. Each tblStylePr becomes an override built by
    * readTableStyle.
    */
   private void readStyleProperty(WordDocumentParser document, ElementNode node) {
      ElementReader reader = document.getReader();
      TableStyleNode element = Casts.cast(node, TableStyleNode.class);
      if (element == null) {
         reader.reportImportError();
         return;
      } 
      int tag = styleElementNames.indexOf(reader.currentTag());
      switch (tag) {
         case 27:
            TableParser.parseTablePr(element.getOwnProps(), document);
            break;
         case 28:
            RowPropertiesParser.parseRowElement(element.getInheritedProps(), document);
            break;
         case 29:
            RenderServices.getCacheResolver().parseProperties(document, element.getParaProps());
            break;
         case 30:
            element.addOverride(readTableStyle(document));
            break;
         default:
            reader.reportImportError();
            break;
      } 
   }
   /**
    * Reads the type, default and styleId attributes first, because the node's kind comes from type
    * (1 when absent) and must exist before children are applied; any other attribute is reported
    * as an error. Children then set properties on the node or, for basedOn, next and link, record
    * targets on the Holder.
    */
   private void readStyle(WordDocumentParser document, DataLabelList refs) {
      int alias = 1;
      boolean isDefault = false;
      String styleName = null;
      StyleCollection collection = document.getStyles().getStyleCollection();
      ElementReader reader = document.getReader();
      while (reader.hasNext()) {
         int tag = styleElementNames.indexOf(reader.currentTag());
         switch (tag) {
            case 8:
               alias = FormatCodeTables.getParagraphTypeCode(reader.readText());
               break;
            case 9:
               isDefault = reader.readOnOff();
               break;
            case 10:
               styleName = reader.readText();
               break;
            default:
               reader.reportError(65536, 13, reader.currentTag());
               break;
         } 
      } 
      ElementNode node = ElementNode.createOfType(alias);
      Holder links=new Holder(node);
      String aliasText = null;
      while (reader.atChild("style")) {
         int tag = styleElementNames.indexOf(reader.currentTag());
         switch (tag) {
            case 7:
            {
               String name = reader.readAttr("val", null);
               if (StringUtils3.isNotEmpty(name)) {
                  StyleAttributeSetter.applyStyle(name, collection, false, false, true, node);
                  if (!StringUtils3.isNotEmpty(styleName))
                     styleName = name; 
                  // Registration uses styleId when present and falls back to the name, so a style
                  // without a styleId is indexed under its name.
                  document.registerIndex(styleName, node.getStyleId());
               } 
               break;
            }
            case 24:
            {
               String uiName = reader.readAttr("val", null);
               if (StringUtils3.isNotEmpty(uiName))
                  node.setName(uiName); 
               break;
            }
            case 12:
               links.value = reader.readAttr("val", null);
               break;
            case 13:
               links.extra = reader.readAttr("val", null);
               break;
            case 11:
               aliasText = reader.readAttr("val", null);
               break;
            case 14:
               links.key= reader.readAttr("val", null);
               break;
            case 15:
               node.setSemiHidden(reader.readBoolAttr());
               break;
            case 16:
               node.setUnhideWhenUsed(reader.readBoolAttr());
               break;
            case 17:
               node.setQFormat(reader.readBoolAttr());
               break;
            case 18:
               node.setPersonal(reader.readBoolAttr());
               break;
            case 6:
               node.setDefaultFlag(reader.readBoolAttr());
               break;
            case 25:
               node.setUiPriority(reader.readIntAttr());
               break;
            case 19:
               node.setPersonal(reader.readBoolAttr());
               break;
            case 20:
               node.setPersonalReply(reader.readBoolAttr());
               break;
            case 21:
            {
               int value=NameBuilder.parseIntValue(reader.readAttr("val", null));
               // Integer.MIN_VALUE marks text that yielded no number, and in that case rsid is
               // left unchanged.
               if(value!=Integer.MIN_VALUE)
                  node.setRsid(value);
               break;
            }
            case 26:
               node.setBuiltIn(true);
               break;
            case 23:
               runParser.visitLeaf(document, node.getRunProps());
               break;
            case 22:
               tableParser.readTableElement(document, node.getParagraphProps(), node.getRunProps());
               break;
            default:
               // Any child name not handled above is treated as a table-style property and is
               // rejected for non-table nodes.
               readStyleProperty(document, node);
               break;
         } 
      } 
      String[] aliasList = (aliasText != null) ? StringUtils2.splitChar(aliasText, ',') : null;
      // A node whose identifier is in the built-in set is marked built-in whatever its children
      // said.
      if (builtInStyleIds.contains(node.getStyleIdentifier()))
         node.setBuiltIn(true); 
      // A style without a name is neither registered nor queued for link resolution, so its
      // basedOn, next and link values are dropped.
      if (StringUtils3.isNotEmpty(node.getName())) {
         collection.registerStyle(node, aliasList);
         Lists.addAndGetIndex(refs, links);
      } 
      if (isDefault)
         node.setDefaultFlag(true); 
   }

   /**
    * When the host skips styles, the whole element is consumed and nothing is recorded. Otherwise
    * refs is applied only after the loop, once every style element has been read and registered,
    * and versionOfBuiltInStylenames is accepted but ignored.
    */
   final void readStyles(WordDocumentParser document) {
      ElementReader reader=document.getReader();
      if(document.getHost().isSkipStyles())
      {
         reader.finishElement();
         return;
      }
      DataLabelList refs=new DataLabelList();
      while(reader.atChild("styles"))
      {
         int tag=styleElementNames.indexOf(reader.currentTag());
         switch (tag)
         {
            
            case 1:
               readLatentStyles(document);
               break;
            case 2:
               readStyle(document,refs);
               break;
            case 0:
               break;
            default:
            {
               reader.reportImportError();
               break;
            }
         }
      }      
      refs.applyFormatting(document);
   }
}
