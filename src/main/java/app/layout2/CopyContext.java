/*
 * Carries the state for copying nodes from a left document into a right one: both documents, a
 * depth, a text style context, a bidirectional settings map, a layer and five int-to-int key maps
 * that callers fill through the getters. When either side is a Document, construction records the
 * theme font slots whose fonts differ between the two themes. applyTo later turns run references
 * to those slots into explicit left-theme font names, and when the themes are not equivalent it
 * also resolves run color against the right theme. getNodeImporter builds one DocumentCopier on
 * its first call, and that copier shares this context.
 */
package app.layout2;

import app.core.BidirectionalMap;
import app.core.IntIntHashMap;
import app.core.ObjectUtils;
import app.core.SortedArrayMap;
import app.core.StringUtils2;

final class CopyContext {
   private Node2 layer;
   private IntIntHashMap leftKeys = new IntIntHashMap();
   private IntIntHashMap rightKeys = new IntIntHashMap();
   private IntIntHashMap addedKeys = new IntIntHashMap();
   private IntIntHashMap removedKeys = new IntIntHashMap();
   private IntIntHashMap changedKeys = new IntIntHashMap();
   /**
    * Long.MAX_VALUE means no deadline was set; hasDeadline and isChanged both compare against it.
    */
   private long deadline = Long.MAX_VALUE;
   /**
    * Maps a theme font slot code to the font name the left theme resolves it to. It is filled only
    * during construction, and a non-empty map is what hasDifferences reports.
    */
   private SortedArrayMap<Integer, String> stringMap = new SortedArrayMap<>();
   private DocumentNode2 left;
   private DocumentNode2 right;
   private int depth;
   private TextStyleFlags context;
   private BidirectionalMap settings;
   /**
    * Fixed at construction: true when the two layout engines' themes are not equivalent, which
    * makes applyTo work on run color.
    */
   private boolean different;
   /** Copies nodes from left to right with this context; made on first use. */
   private DocumentCopier nodeImporter;

   CopyContext(DocumentNode2 left, DocumentNode2 right, int depth) {
      this(left, right, depth, (TextStyleFlags)null);
   }

   CopyContext(DocumentNode2 left, DocumentNode2 right, int depth, TextStyleFlags context) {
      this(left, right, depth, context, (BidirectionalMap)null);
   }

   /**
    * A null context becomes a fresh TextStyleFlags marked dirty and a null settings map becomes an
    * empty one, so the getters never return null for either.
    */
   CopyContext(DocumentNode2 left, DocumentNode2 right, int depth, TextStyleFlags context, BidirectionalMap settings) {
      this.left = left;
      this.right = right;
      this.depth = depth;
      this.context = context;
      if (context == null) {
         this.context = new TextStyleFlags();
         this.context.markDirty();
      }

      if (settings == null) {
         settings = new BidirectionalMap();
      }

      this.settings = settings;
      // Font differences are recorded only when at least one side is a Document; otherwise
      // stringMap stays empty and applyTo never rewrites fonts.
      if (left instanceof Document || right instanceof Document) {
         this.recordDifferences(left.getLayoutEngine(), right.getLayoutEngine());
      }

      this.different = !Theme.isEquivalent(left.getLayoutEngine(), right.getLayoutEngine());
   }

   // remembers the left theme's font for every theme font slot that resolves differently in the right theme
   private void recordDifferences(Theme leftTheme, Theme rightTheme) {
      // When both sides hold the same theme object, nothing is recorded.
      if (!ObjectUtils.isSameObject(leftTheme, rightTheme)) {
         int[] codes = RunSource.codes;
         int count = codes.length;

         for(int index = 0; index < count; ++index) {
            int code = codes[index];
            FontRef leftRef = FontRef.ofThemeIndex(code);
            FontRef rightRef = FontRef.ofThemeIndex(code);
            if (!StringUtils2.equalsNullSafe(FontRef.resolveFont(leftRef, leftTheme), FontRef.resolveFont(rightRef, rightTheme))) {
               // For example, if a slot resolves to font A on the left and to font B on the right,
               // the map gets that slot mapped to A.
               this.stringMap.put(code, FontRef.resolveFont(leftRef, leftTheme));
            }
         }

      }
   }

   final void applyTo(RunSource properties) {
      if (this.hasDifferences()) {
         int[] fontIds = RunSource.fontIds;
         int count = fontIds.length;

         for(int index = 0; index < count; ++index) {
            int fontId = fontIds[index];
            // Only font ids already present are looked at, so no font property is ever added here.
            if (properties.containsKey(fontId)) {
               FontRef font = (FontRef)properties.getProperty(fontId);
               // Explicit font names, and theme slots that resolve alike on both sides, are left
               // as they are.
               if (font.isThemeFont() && this.stringMap.containsKey(font.getThemeIndex())) {
                  properties.setProperty(fontId, FontRef.ofFontName(this.stringMap.get2(font.getThemeIndex())));
               }
            }
         }
      }

      if (this.different) {
         // This runs only when the themes differ. The run color is resolved against the right
         // theme unless property 160 is already set, and the theme color (500) is dropped either way.
         if (!properties.containsKey(160)) {
            ColorSchemeResolver.resolveRunColor(properties, this.right.getLayoutEngine());
         }

         properties.delete(500);
      }

   }

   final boolean hasMapping(ElementNode element) {
      // This code treats Integer.MIN_VALUE as meaning there is no forward mapping for the
      // element's style id.
      int mapped = this.settings.lookupForward(element.getStyleId());
      return mapped != Integer.MIN_VALUE;
   }

   /** The copier that imports nodes from the left document into the right one with this context. */
   final DocumentCopier getNodeImporter() {
      if (this.nodeImporter == null) {
         this.nodeImporter = new DocumentCopier(this.left, this.right, this);
      }

      return this.nodeImporter;
   }

   final void setDeadline(long deadline) {
      this.deadline = deadline;
   }

   /** Whether setDeadline has fixed the list the copy limit was taken from. */
   final boolean hasDeadline() {
      return this.deadline != Long.MAX_VALUE;
   }

   final TextStyleFlags getContext() {
      return this.context;
   }

   final Node2 getLayer() {
      return this.layer;
   }

   final boolean isDifferent() {
      return this.different;
   }

   final boolean hasDifferences() {
      return this.stringMap.getCount() > 0;
   }

   final IntIntHashMap getChangedKeys() {
      return this.changedKeys;
   }

   final IntIntHashMap getRemovedKeys() {
      return this.removedKeys;
   }

   final IntIntHashMap getAddedKeys() {
      return this.addedKeys;
   }

   final IntIntHashMap getRightKeys() {
      return this.rightKeys;
   }

   final IntIntHashMap getLeftKeys() {
      return this.leftKeys;
   }

   final BidirectionalMap getSettings() {
      return this.settings;
   }

   final ListCollection getRightParagraph() {
      return this.right.getNodeMap();
   }

   final ListCollection getLeftParagraph() {
      return this.left.getNodeMap();
   }

   final StyleCollection getRightRun() {
      return this.right.getAttachments();
   }

   final StyleCollection getLeftRun() {
      return this.left.getAttachments();
   }

   final DocumentNode2 getRight() {
      return this.right;
   }

   final DocumentNode2 getLeft() {
      return this.left;
   }

   final void setLayer(Node2 layer) {
      this.layer = layer;
   }

   final int getDepth() {
      return this.depth;
   }

   final void setDepth(int depth) {
      this.depth = depth;
   }

   /**
    * The int is widened to long before the comparison. With no deadline set it can never equal
    * Long.MAX_VALUE, so the result then depends only on whether the context is italic.
    */
   final boolean isChanged(int value) {
      return !this.context.isItalic() && this.deadline != (long)value;
   }
}
