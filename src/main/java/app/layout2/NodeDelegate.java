package app.layout2;

import app.core.Casts;

/**
 * Adapter that exposes a structured document tag's property set as a LayoutNode9; every read and write goes to
 * section.getRunProperties(), so this delegate holds no values of its own.
 */
final class NodeDelegate implements LayoutNode9 {

   /**
    * Node whose properties this delegate works on.
    */
   private Section2 section;

   NodeDelegate(Section2 section) {
      this.section = section;
   }

   /**
    * Children cannot be added through this delegate, so the call is ignored.
    */
   @Override public final void addChild(RunSource node) {
      // no action
   }

   @Override public final void clear() {
      section.getRunProperties().clear();
   }

   @Override public final RunSource getChild() {
      return section.getRunProperties();
   }

   @Override public final RunSource getChildAt(int index) {
      return MergeUtil.nodeAt(this, index);
   }

   @Override public final DocumentNode2 getLayout() {
      return section.getDocument();
   }

   @Override public final StyledBox getOwner() {
      return Casts.cast(section.getParentNode(), StyledBox.class);
   }

   @Override public final Object getRaw(int behavior) {
      return MergeUtil.getAt(this, behavior);
   }

   @Override public final Object getValueAt(int key, int behavior) {
      return section.getRunProperties().getAt(key, behavior);
   }

   @Override public final void removeAt(int index) {
      section.getRunProperties().removeAt(index);
   }

   /**
    * Reads a value with behavior 0.
    */
   @Override public final Object get(int key) {
      return getValueAt(key, 0);
   }

   @Override public final void setItem(int key, Object value) {
      section.getRunProperties().setValue2(key, value);
   }

}
