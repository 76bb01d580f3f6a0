package app.layout2;

import app.core.StringUtils3;

/**
 * A CSS selector: a compound selector (FrameSource) or a chain of them joined by combinators
 * (CompoundRun). It knows its text, its specificity and how to build the matcher that tests it
 * against an element.
 */
abstract class PathFactory2 {
   /**
    * Attributes whose values HTML compares without regard to ASCII case in attribute selectors.
    */
   private static final String[] caseInsensitiveAttributes = {
      "accept", "accept-charset", "align", "alink", "axis", "bgcolor", "charset", "checked",
      "clear", "codetype", "color", "compact", "declare", "defer", "dir", "direction",
      "disabled", "enctype", "face", "frame", "hreflang", "http-equiv", "lang", "language",
      "link", "media", "method", "multiple", "nohref", "noresize", "noshade", "nowrap",
      "readonly", "rel", "rev", "rules", "scope", "scrolling", "selected", "shape", "target",
      "text", "type", "valign", "valuetype", "vlink"};

   /**
    * The selector text that identifies it, as rules are keyed by.
    */
   protected abstract String getKeyText();

   /**
    * The selector text as it is shown.
    */
   abstract String getValueText();

   /**
    * The specificity.
    */
   abstract SortKey getSortKey();

   /**
    * A matcher that tests the selector against an element, childChar telling which combinator
    * leads to it.
    */
   abstract AbstractOperation createMatcher(int childChar);

   /**
    * The number of compound selectors, counted along the chain.
    */
   abstract int getLength();

   /**
    * The name rules of this selector are filed under.
    */
   String getName() {
      return this.getKeyText();
   }

   final String getText() {
      return this.getKeyText();
   }

   final String getPath() {
      return this.getValueText();
   }

   /**
    * A type selector for the element name, in any namespace.
    */
   static KeyNameRecord forElement(String name) {
      return new KeyNameRecord(KeyProvider.ANY, StringUtils3.toLowerCase(name));
   }

   /**
    * A class selector.
    */
   static ExtensionFilter forClass(String className) {
      return new ExtensionFilter(className);
   }

   static boolean isCaseInsensitive(String attributeName) {
      if (attributeName == null) {
         return false;
      }
      String name = StringUtils3.toLowerCase(attributeName);
      for (String candidate : caseInsensitiveAttributes) {
         if (candidate.equals(name)) {
            return true;
         }
      }
      return false;
   }

   static boolean isCaseSensitive(String attributeName) {
      return !isCaseInsensitive(attributeName);
   }
}
