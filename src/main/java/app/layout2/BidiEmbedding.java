/*
 * Wraps an element's children in bidi controls: an opening character chosen from the element name
 * and its val attribute (default ltr), the dispatched children, then a closing character.
 */
package app.layout2;

import app.core.BidiControls;
import app.core.TokenReader;

final class BidiEmbedding {
   static void writeEmbedding(ScoreLayoutBase layout, BodyElementDispatcher2 dispatcher) {
      TokenReader reader = layout.getFonts();
      String elementName = reader.readValue();
      String direction = reader.getAttribute("val", "ltr");
      char bidiChar = BidiControls.toBidiChar(elementName, direction);
      layout.appendNode(new TextRun2(layout.getStyles(), Character.toString(bidiChar), new RunSource()));

      // Each pass lets the dispatcher lay out one more child of the element.
      for(reader.moveToElement(); reader.readChildOf(elementName); dispatcher.onEnter(layout)) {
      }

      // Closes the embedding with POP DIRECTIONAL FORMATTING.
      layout.appendNode(new TextRun2(layout.getStyles(), Character.toString('\u202c'), new RunSource()));
   }
}
