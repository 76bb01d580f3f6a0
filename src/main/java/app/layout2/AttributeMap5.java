/*
 * Keeps an element's attributes keyed by name, each name held at most once, and writes them out as
 * an XML attribute string. A version counter starts at 1 and rises on each add or rename that
 * changes the map, so getVersion lets callers notice changes. The typed getters and isSameAs all
 * look attributes up through getAttribute. Equality compares the two sets by name and
 * Attribute.sameAs.
 */
package app.layout2;

import app.core.Lists;
import app.core.MapUtils;
import app.layout2.NumberFormatHelper;
import app.core.ObjectUtils;
import app.core.StringBuilders;
import app.core.StringKeyedMap;
import app.core.StringUtils3;

import java.util.ArrayList;
import java.util.Iterator;

class AttributeMap5 implements Iterable<Attribute> {
   private long modCount;
   private StringKeyedMap<Attribute> attributes;

   AttributeMap5() {
      this.modCount = 1L;
      this.attributes = new StringKeyedMap<Attribute>();
   }

   final String getValueOrDefault(String name, String defaultValue) {
      StringUtils3.isNotEmpty(name);
      Attribute attribute = this.getAttribute(name);
      return attribute != null ? attribute.getValue() : defaultValue;
   }

   /**
    * Renames an attribute: the entry under key is dropped and a new Attribute named by the value
    * argument carries the old value. Example: key "a" holding "1" with value "b" leaves b="1" and
    * no a. A missing key changes nothing and leaves the version as it was.
    */
   final void replaceValue(String key, String value) {
      Attribute attribute = MapUtils.getOrNullByName(this.attributes, key);
      if (attribute != null) {
         this.attributes.remove(key);
         this.attributes.put(value, new Attribute(value, attribute.getValue()));
         ++this.modCount;
      }
   }

   final Attribute getAttribute(String name) {
      StringUtils3.isNotEmpty(name);
      return MapUtils.getOrNullByName(this.attributes, name);
   }

   /**
    * First one wins: an attribute whose name is already present is ignored, and the version stays
    * the same.
    */
   final void addAttribute(Attribute attribute) {
      if (!this.attributes.containsKey(attribute.getName())) {
         this.attributes.put(attribute.getName(), attribute);
         ++this.modCount;
      }
   }

   final String toXmlString(NamespaceContext namespace) {
      StringBuilder sb = new StringBuilder();
      ArrayList<Attribute> attributes = Lists.newArrayList(this.attributes.values());

      // Only the first xlink: attribute whose prefix the namespace context does not yet know
      // triggers a declaration. The xmlns:xlink declaration goes into the list being written, not
      // into this map, and the break keeps it from being added twice.
      for (Attribute attribute : this.attributes.values()) {
         if (!namespace.isPrefixKnown(attribute.getName()) && StringUtils3.startsWithIgnoreCase(attribute.getName(), "xlink:")) {
            namespace.declareXlink();
            Lists.addAndGetIndex(attributes, new Attribute("xmlns:xlink", "http://www.w3.org/1999/xlink"));
            break;
         }
      }

      // Puts one space between attributes and none before the first or after the last, so a="1"
      // then b="2" gives a="1" b="2".
      boolean any = false;
      for (Attribute attribute : attributes) {
         if (any) {
            sb.append(' ');
         }

         StringBuilders.appendIfNotNull(sb, attribute.getName());
         StringBuilders.appendIfNotNull(sb, "=\"");

         // Escapes quote, ampersand, angle brackets and no-break space. For example, a"b becomes
         // a&quot;b, and an empty value gives name="".
         for (int i = 0; i < attribute.getValue().length(); i++) {
            char c = attribute.getValue().charAt(i);
            String escaped = "";
            switch (c) {
               case '\u00a0':
                  escaped = "&#xa0;";
                  break;
               case '"':
                  escaped = "&quot;";
                  break;
               case '&':
                  escaped = "&amp;";
                  break;
               case '<':
                  escaped = "&lt;";
                  break;
               case '>':
                  escaped = "&gt;";
                  break;
               // Characters outside the escaped set are appended as they are, and continue skips
               // the escaped append below.
               default:
                  sb.append(c);
                  continue;
            }

            StringBuilders.appendIfNotNull(sb, escaped);
         }

         sb.append('"');
         any = true;
      }

      return sb.toString();
   }

   @Override
   public boolean equals(Object obj) {
      if (ObjectUtils.isSameObject(obj, null)) {
         return false;
      }

      if (ObjectUtils.isSameObject(obj, this)) {
         return true;
      }

      // Classes must match exactly, so an instance of a subclass never equals an AttributeMap5.
      if (obj.getClass() != AttributeMap5.class) {
         return false;
      }

      return this.isSameAs((AttributeMap5)obj);
   }

   final boolean isSameAs(AttributeMap5 other) {
      if (ObjectUtils.isSameObject(other, null)) {
         return false;
      }

      if (ObjectUtils.isSameObject(other, this)) {
         return true;
      }

      // Names are unique per map, so with equal counts, finding every name of this map in other
      // with a matching attribute means both hold the same names. No reverse pass is needed.
      if (this.attributes.getCount() != other.attributes.getCount()) {
         return false;
      }

      for (Attribute attribute : this.attributes.values()) {
         Attribute otherAttr = other.getAttribute(attribute.getName());
         if (otherAttr == null || !otherAttr.sameAs(attribute)) {
            return false;
         }
      }

      return true;
   }

   final long getVersion() {
      return this.modCount;
   }

   final int getPositiveIntAttribute(String name, int max) {
      StringUtils3.isNotEmpty(name);
      Attribute attr = this.getAttribute(name);
      // A missing attribute gives 1. A present one is parsed by OoxmlValues.parseClampedInt with 1
      // and max as the bounds.
      if (attr == null) return 1;
      return OoxmlValues.parseClampedInt(attr.getValue(), 1, max);
   }

   @Override
   public int hashCode() {
      int hash = 0;
      for (Attribute attribute : this.attributes.values()) {
         // The fold depends on order: hashes 5 then 7 give 0*397^5 = 5, then 5*397 = 1985 and
         // 1985^7 = 1990.
         hash = hash * 397 ^ attribute.hashCode();
      }
      return hash;
   }

   final int getIntAttribute(String name, int defaultValue) {
      StringUtils3.isNotEmpty(name);
      Attribute attribute = this.getAttribute(name);
      if (attribute == null) {
         return defaultValue;
      }

      int parsed = NumberFormatHelper.parseIntDefaultMin(attribute.getValue());
      // Any Integer.MIN_VALUE result from the parser is replaced by defaultValue, so this getter
      // returns Integer.MIN_VALUE only when defaultValue is that.
      return parsed != Integer.MIN_VALUE ? parsed : defaultValue;
   }

   @Override
   public Iterator<Attribute> iterator() {
      return this.attributes.values().iterator();
   }
}
