package app.layout2;

import app.core.StringUtils2;
import app.core.TokenReader;
import app.core.XmlTextReader;

abstract class ElementProcessor {
   protected NodeListener2 handler;

   // True when another start token follows before the named element closes at the given depth.
   private static boolean scanToClose(TokenReader reader, String elementName, int expectedDepth) {
      // Steps past the current token before scanning.
      reader.moveToElement();

      while (reader.next()) {
         int type = reader.getNodeType();
         // Type 1 counts as a following start token. Type 15 (end) with a matching name and depth counts
         // as the close.
         if (type == 1) {
            return true;
         }

         if (type == 15 && StringUtils2.equalsNullSafe(reader.getLocalName(), elementName) && reader.getDepth() == expectedDepth) {
            return false;
         }
      }

      return false;
   }

   protected final void processChildren(ScoreLayoutBase parent) {
      TokenReader tokenReader = parent.getFonts();
      tokenReader.moveToContent();
      String elementName = tokenReader.currentName();
      // The depth is captured once, right after begin(), and every later comparison uses it.
      int depth = tokenReader.getDepth();
      TokenReader reader = tokenReader;

      // Continues while the reader is at a section with this name, or while it is off the starting
      // depth and a start token comes before the close.
      while (tokenReader.readChildOf(elementName) || reader.getDepth() != depth && scanToClose(reader, elementName, depth)) {
         this.handler.onEnter(parent);
      }
   }

   abstract void handleElement(ScoreLayoutBase element);

   final void setHandler(NodeListener2 handler) {
      this.handler = handler;
   }
}
