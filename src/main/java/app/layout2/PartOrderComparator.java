/*
 * Compares part-name strings by rank: the content types part ranks 0, package relationships 1, the
 * main document 2 and any other name 3. Equal ranks fall back to StringUtils3.compareNatural, and
 * a null argument skips ranking altogether.
 */
package app.layout2;

import app.core.IntComparator;
import app.core.MapUtils;
import app.core.StringUtils3;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders package part names so that the content types, the package
 * relationships and the main document come first, the rest by name.
*/
final class PartOrderComparator implements Comparator
{
   private static HashMap<String, Integer> PART_ORDER
      = buildPartOrder();

   private static int comparePartNames(String left, String right)
   {
      if (left == null || right == null)
         return StringUtils3.compareNatural(left, right);
      
      // Example: "/word/styles.xml" against "/_rels/.rels" ranks 3 against 1, so the relationships
      // part sorts first.
      int n1 = MapUtils.mapGetOrDefault(PART_ORDER, left, 3);
      int n2 = MapUtils.mapGetOrDefault(PART_ORDER, right, 3);
      
      if (n1 == n2)
         return StringUtils3.compareNatural(left, right);
         
      return IntComparator.compare(n1, n2);
   }

   private static HashMap<String, Integer> buildPartOrder()
   {
      HashMap<String, Integer> map = new HashMap<String, Integer>();
      map.put("/[Content_Types].xml", Integer.valueOf(0));
      map.put("/_rels/.rels", Integer.valueOf(1));
      map.put("/word/document.xml", Integer.valueOf(2));
      
      return map;
   }

   @Override
   public final int compare(Object obj1, Object obj2)
   {
      return comparePartNames((String)obj1, (String)obj2);
   }
}
