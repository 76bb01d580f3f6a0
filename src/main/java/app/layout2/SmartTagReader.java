/*
 * Reads a smart tag element from a token reader into a new XmlElement that replaces the layout's
 * current node. The element's own attributes set its name and URI. smartTagPr children add
 * name/uri/val entries, and any other child is passed to the body handler, so setHandler must be
 * called before read whenever such children occur.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class SmartTagReader {
   /**
    * The indices are the case labels below: 0 is element, 1 is uri, 2 is smartTagPr, 3 is attr, 4
    * is name and 5 is val.
    */
   private static final StringIndexMap2 tagIndex = new StringIndexMap2(new String[]{"element", "uri", "smartTagPr", "attr", "name", "val"});
   private BodyElementDispatcher2 handler;

   private static void readSmartTagProps(TokenReader reader, XmlElement element) {
      // Missing attributes stay empty strings.
      String name = "";
      String uri = "";
      String value = "";

      while(reader.nextAttribute()) {
         switch(tagIndex.indexOf(reader.getLocalName())) {
         case 1:
            uri = reader.getValue();
            break;
         case 4:
            name = reader.getValue();
            break;
         case 5:
            value = reader.getValue();
         }
      }

      // An attr without a name adds no entry, even when uri or val are set.
      if(StringUtils3.isNotEmpty(name)) {
         element.getAttributes().addElement(new SmartTagEntry(name, uri, value));
      }

   }

   private static void readSmartTagPr(TokenReader reader, XmlElement element) {
      while(reader.nextChild("smartTagPr")) {
         switch(tagIndex.indexOf(reader.getLocalName())) {
         case 3:
            readSmartTagProps(reader, element);
            break;
         default:
            // Children other than attr are skipped whole, which keeps the reader in step.
            reader.skip();
         }
      }

   }

   final void read(ScoreLayoutBase layout) {
      XmlElement element = new XmlElement(layout.getStyles());
      layout.replaceCurrentNode(element);
      TokenReader reader = layout.getReader();

      while(reader.nextAttribute()) {
         switch(tagIndex.indexOf(reader.getLocalName())) {
         case 0:
            element.setElementName(reader.getValue());
            break;
         case 1:
            element.setUri(reader.getValue());
            break;
         default:
            break;
         }
      }

      // Returns from the attributes to the element so that nextChild walks its children.
      reader.moveToElement();

      while(reader.nextChild("smartTag")) {
         if(tagIndex.indexOf(reader.getLocalName()) == 2) {
            readSmartTagPr(reader, element);
         } else {
            // A null handler would throw a NullPointerException here.
            this.handler.onEnter(layout);
         }
      }

      // Closes the node of type 27 that was opened by replaceCurrentNode.
      layout.closeNode(27);
   }

   final void setHandler(BodyElementDispatcher2 handler) {
      this.handler = handler;
   }
}
