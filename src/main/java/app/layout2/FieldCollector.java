/*
 * Finds named elements after a field's separator, records how many paragraphs before the scan root
 * each one lies, and later reinserts them at that distance from the separator's paragraph. Names
 * must be added with addName before collectFields, because the scanner reads the same list.
 * collectFields replaces fieldRefs, applyFields inserts the found nodes and records them in
 * fieldList, and updateFields detaches those still attached.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class FieldCollector {
   private ArrayList<String> names = new ArrayList();
   private ArrayList<Node2> fieldList = new ArrayList();
   /**
    * Null until collectFields runs, and null again after it when the field's start token is not
    * 13; applyFields then does nothing.
    */
   private FieldRef[] fieldRefs;

   /**
    * Steps back depth times through getPreviousSkippingMarkers and stops early at a box with no
    * predecessor: depth 0 returns paragraph, and depth 3 with only one predecessor returns that
    * predecessor.
    */
   private static StyledBox ancestorAt(StyledBox paragraph, int depth) {
      for(int i = 0; i < depth && paragraph.getPreviousSkippingMarkers() != null; ++i) {
         paragraph = (StyledBox)paragraph.getPreviousSkippingMarkers();
      }

      return paragraph;
   }

   final void addName(String name) {
      Lists.addAndGetIndex(this.names, name);
   }

   final void updateFields() {
      Iterator fields = this.fieldList.iterator();

      while(fields.hasNext()) {
         Node2 field = (Node2)fields.next();
         if (field.getParentNode() != null) {
            field.remove();
         }
      }

   }

   final void applyFields(FieldBase field) {
      if (this.fieldRefs != null && this.fieldRefs.length != 0) {
         field.ensureSeparator(false);
         StyledBox paragraph = (StyledBox)field.getSeparator().getAncestorOfType(8);

         // Each node headed for the separator's paragraph goes just before the separator, so
         // walking from the last ref to the first leaves them there in scan order.
         for(int i = this.fieldRefs.length - 1; i >= 0; --i) {
            FieldRef ref = this.fieldRefs[i];
            ContentNode4 container = ancestorAt(paragraph, ref.getIndex());
            Node2 node = ref.getField();
            // Any other container gets null as the reference node.
            container.insertBefore(node, container == paragraph ? field.getSeparator() : null);
            Lists.addAndGetIndex(this.fieldList, node);
         }

      }
   }

   final void collectFields(FieldBase field) {
      this.fieldRefs = null;
      if (field.getStartToken() == 13) {
         this.fieldRefs = FieldCollector.FieldScanner.scan(new NodeRange(field.getSeparator(), field.getParagraph()), this.names);
      }
   }

   private static final class FieldRef {
      private Node2 field;
      private int index;

      public FieldRef(Node2 field, int index) {
         this.field = field;
         this.index = index;
      }

      final Node2 getField() {
         return this.field;
      }

      final int getIndex() {
         return this.index;
      }
   }

   private static final class FieldScanner extends ParagraphCollector {
      private StyledBox root;
      private ArrayList<String> targetNames;
      private ArrayList<Integer> indices = new ArrayList();

      private FieldScanner(NodeRange range, ArrayList<String> targetNames) {
         super(range, 9, 10);
         this.targetNames = targetNames;
         this.root = (StyledBox)range.getStartPos().getNode().getAncestorOfType(8);
      }

      static FieldRef[] scan(NodeRange range, ArrayList<String> names) {
         FieldCollector.FieldScanner scanner = new FieldCollector.FieldScanner(range, names);

         ArrayList found = scanner.collectAll();
         found.size();
         scanner.indices.size();
         int count = found.size();
         FieldRef[] refs = new FieldRef[count];

         for(int i = 0; i < count; ++i) {
            Node2 node = (Node2)found.get(i);
            int index = (Integer)scanner.indices.get(i);
            refs[i] = new FieldRef(node, index);
         }

         return refs;
      }

      @Override
      protected final boolean accept() {
         NamedElement element = (NamedElement)this.current();
         // A rejected element records no depth, which keeps indices in step with the accepted
         // nodes that scan pairs them with.
         if (this.targetNames.indexOf(element.getName()) == -1) {
            return false;
         } else {
            StyledBox paragraph = (StyledBox)this.current().getAncestorOfType(8);
            this.root.getParentNode();
            paragraph.getParentNode();

            // number of paragraph steps from the match back to the scan root
            int depth;
            // Counts type-8 siblings forward from the match's paragraph to the root: a match two
            // paragraphs before the root gives 2, and a match in the root gives 0.
            for(depth = 0; paragraph != this.root; ++depth) {
               paragraph = (StyledBox)paragraph.findNextSiblingOfType(8);
            }

            Lists.addAndGetIndex(this.indices, depth);
            return true;
         }
      }
   }
}
