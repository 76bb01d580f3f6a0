/*
 * Evaluates a page-reference field that names a bookmark. The result is the bookmark's value,
 * relative text ("above", "below", "on page N") under the \p switch, or an error message. The
 * bookmark's start node is found lazily through Flags.findBookmark and cached in resolvedField.
 * createFieldHandle, getFormatting and the position checks all read that node through
 * getResolvedField.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

public class PageReference extends FieldBase implements NameResolver2 {
   private static final StringIndexMap2 SWITCH_PATTERN = new StringIndexMap2(new String[]{"\\h", "\\p"});
   private Node2 resolvedField;

   private static String formatPageText(int page) {
      return StringUtils2.format("on page {0}", new Object[]{Integer.valueOf(page)});
   }

   /**
    * Gives "on page N" when page text is forced or the field starts on a page other than N. On the
    * same page it compares document order, so a bookmark before the field yields "above". For
    * example, a field on page 3 with bookmark value 5 gives "on page 5".
    */
   private String pageLocationText(IntConstant value) {
      int page = (int)value.asDouble();
      if(this.isPageTextForced()) {
         return formatPageText(page);
      } else {
         // The page the field starts on in the document's layout (as EntryCollector finds it).
         FieldNode span = this.getStartNode().requireMainDocument().getLayoutState().getFrame(this.getStartNode());
         // A missing frame counts as page 0, and negative indexes are clamped to 0.
         int currentPage = span == null ? 0 : Math.max(0, FieldNode.getNodeIndex(span));
         if(currentPage != page) {
            return formatPageText(page);
         } else {
            boolean before = Node2.isBefore(this.getResolvedField(), this.getStartNode());
            return before?"above":"below";
         }
      }
   }

   /**
    * "above" and "below" compare positions in the main text only: a field or a bookmark outside
    * the body (node type 3: in a header, footer, note or text box) always gets the page text.
    */
   private boolean isPageTextForced() {
      Node2 target = this.getResolvedField();
      return target == null || this.getStartNode().getAncestorOfType(3) == null || target.getAncestorOfType(3) == null;
   }

   @Override
   @Deprecated
   public int lookupIndex(String name) {
      // The \h and \p switches both map to 1; any other name maps to 0.
      int index = SWITCH_PATTERN.indexOf(name);
      switch(index) {
      case 0:
      case 1:
         return 1;
      default:
         return 0;
      }
   }

   @Override
   final FieldResult getFormatting() {
      // Null when the bookmark cannot be resolved.
      return (FieldResult)(this.getResolvedField() != null?this.getResolvedField().getAncestorOfType(2):null);
   }

   @Override
   final Evaluator createFieldHandle() {
      if(!StringUtils3.isNotEmpty(this.getBookmarkName())) {
         return new TextUpdateCommand(this, "Error! No bookmark name given.");
      } else {
         // A null value with a resolved bookmark returns no handle at all, while an unresolved
         // bookmark gets the error text.
         AbstractEncoding value = this.getFieldState().getConverters().resolveStyle(this);
         if(value == null) {
            if(this.getResolvedField() != null) {
               return null;
            } else {
               return new TextUpdateCommand(this, "Error! Bookmark not defined.");
            }
         } else {
            // Relative position text is only used when no explicit number format applies.
            if(this.isRelativePosition() && this.getSettings().getSwitches().findFirstValue() == 0 && !this.getResultObject().contains("\\#")) {
               return new TextRunBuilder(this, this.pageLocationText((IntConstant)value));
            }

            return new TextRunBuilder(this, value);
         }
      }
   }

   public boolean isHyperlink() {
      return this.getResultObject().contains("\\h");
   }

   public boolean isRelativePosition() {
      return this.getResultObject().contains("\\p");
   }

   final void setResolvedField(Node2 field) {
      this.resolvedField = field;
   }

   final Node2 getResolvedField() {
      // The cached node is looked up again once it has been removed from its parent, so a deleted
      // bookmark start is not reused. When the name is empty or no bookmark matches, null is
      // returned and the cache is left as it was.
      if(this.resolvedField == null || this.resolvedField.getParentNode() == null) {
         if(!StringUtils3.isNotEmpty(this.getBookmarkName())) {
            return null;
         }

         BookmarkRange range = Flags.findBookmark(this, this.getBookmarkName());
         if(range == null) {
            return null;
         }

         this.resolvedField = range.getStart();
      }

      return this.resolvedField;
   }

   public String getBookmarkName() {
      return this.getResultObject().getText(0, true, false);
   }
}
