/*
 * Reads an embedded OLE object's data as HTML and records whether its input element carries a
 * checked attribute.
 */
package app.layout2;

import java.util.Iterator;
import app.core.StorageDirectory;

class CheckedInputScanner extends OleObjectHandler {
   private boolean checked;

   CheckedInputScanner(String source) {
      super(source);
   }

   @Override
   final void readContents(StorageDirectory directory) {
      super.readContents(directory);
      HtmlDocument document = HtmlDocument.fromText(this.getData());
      // Looks at the attributes of the first input element.
      Iterator iterator = document.getRoot().findSiblingByTag("input").getAttributes().iterator();

      while(iterator.hasNext()) {
         Attribute attribute = (Attribute)iterator.next();
         // The attribute's presence alone counts, whatever its value. The name match is
         // case-sensitive, and the flag is never cleared once set.
         if ("checked".equals(attribute.getName())) {
            this.checked = true;
            break;
         }
      }

   }

   final boolean isChecked() {
      return this.checked;
   }
}
