/*
 * Evaluates a field that brings in document text formatted with a named style. The first name in
 * the field's result object is the style name. The switches \n, \s, \r and \w, tried in that order
 * by createFieldHandle, choose which form of the found text is produced, and \p without a
 * separator branch gives only a direction word. Without any of these, the plain extracted text of
 * the match is used. A missing style name or a style with no match becomes an error-text command.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

public class StyleTextNode extends FieldBase implements NameResolver2 {
   /**
    * The seven switches this field accepts; lookupIndex returns 1 for any of them and 0 for any
    * other code.
    */
   private static final StringIndexMap2 escapeCodes = new StringIndexMap2(new String[]{"\\l", "\\n", "\\s", "\\p", "\\r", "\\t", "\\w"});

   /**
    * Extracts the text between the position's two ends, taken in either order, with the hidden
    * flag set and the visible flag cleared, then trims it and cuts it to 256 characters. When the
    * result is shorter than 256 and the position is optional, a control character is appended.
    * Example: an invalid but optional position gives that character appended to an empty string.
    */
   private static String getStyleText(CursorPosition2 position) {
      String text = "";
      int length = 0;
      VisibilityFlags flags = new VisibilityFlags();
      flags.setHidden(true);
      flags.setVisible(false);
      if (position.isValid()) {
         int start = Math.min(position.getStart(), position.getEnd());
         int end = Math.max(position.getStart(), position.getEnd());
         text = TextExtractor2.extractRange(position.getCursor().getRuns().nodeAt(start), true, position.getCursor().getRuns().nodeAt(end), true, flags);
         text = StringUtils2.trim(text);
         if (text.length() > 256) {
            text = text.substring(0, 256);
         }

         length = text.length();
      }

      if (length < 256 && position.isOptional()) {
         text = StringUtils2.concatNullSafe(text, ControlChars.charCrAlt);
      }

      return text;
   }

   private boolean isSpaceStyle() {
      return this.getResultObject().contains("\\s");
   }

   @Override
   @Deprecated
   public int lookupIndex(String code) {
      switch(escapeCodes.indexOf(code)) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         return 1;
      default:
         return 0;
      }
   }

   @Override
   final Evaluator createFieldHandle() {
      String styleName = this.getStyleName();
      if (!StringUtils3.isNotEmpty(styleName)) {
         return new TextUpdateCommand(this, "Error! No style name given.");
      } else {
         FieldNode2 startNode = this.getStartNode();
         // The scope is registered with the field state before the search runs, so it stays
         // registered even when no text is found.
         CloseOnce scope = new CloseOnce((Document) startNode.getDocument());
         this.getFieldState().registerCloser(scope, 2);
         CursorPosition2 position = FilterMatcher.createFor(this, styleName);
         if (position == null) {
            return new TextUpdateCommand(this, "Error! No text of specified style in document.");
         } else if (this.hasNewlineFlag()) {
            String text = RegexSearchMatch.getNumberText(position.getCursor(), this.hasTextFlag());
            return new TextRunBuilder(this, text);
         } else if (this.isSpaceStyle()) {
            String text = RegexSearchMatch.getTrimmedText(position.getCursor());
            return new TextRunBuilder(this, text);
         } else if (this.hasReverseFlag()) {
            String text = RegexSearchMatch.getTextBetween(position.getCursor(), this.getStartNode().getParentParagraph(), this.hasTextFlag());
            return new TextRunBuilder(this, text);
         } else if (this.hasWordFlag()) {
            String text = RegexSearchMatch.getText(position.getCursor(), this.hasTextFlag());
            return new TextRunBuilder(this, text);
         } else {
            // With \p and no separator branch, the result is just "below" or "above", depending on
            // the match's direction; otherwise it is the extracted style text.
            return (Evaluator)(this.hasPositionFlag() && !this.hasSeparatorBranch() ? new TextRunBuilder(this, position.isForward() ? "below" : "above") : new TextRunBuilder(this, getStyleText(position), (byte)0));
         }
      }
   }

   @Override
   final int getIndentLevel() {
      return 2;
   }

   public boolean hasNewlineFlag() {
      return this.getResultObject().contains("\\n");
   }

   public boolean hasWordFlag() {
      return this.getResultObject().contains("\\w");
   }

   public boolean hasReverseFlag() {
      return this.getResultObject().contains("\\r");
   }

   public boolean hasPositionFlag() {
      return this.getResultObject().contains("\\p");
   }

   /**
    * Whether the field stands in a header or footer (node type 4): there the style is looked for
    * in the body of the field's section rather than around the field.
    */
   final boolean isInHeaderFooter() {
      return this.getStartNode().getAncestorOfType(4) != null;
   }

   public boolean hasLeftFlag() {
      return this.getResultObject().contains("\\l");
   }

   /**
    * The style name is the first name in the result object; an empty one makes createFieldHandle
    * return an error text.
    */
   public String getStyleName() {
      return this.getResultObject().nameAt(0);
   }

   public boolean hasTextFlag() {
      return this.getResultObject().contains("\\t");
   }
}
