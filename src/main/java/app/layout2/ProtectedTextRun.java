package app.layout2;

public class ProtectedTextRun extends FieldBase implements RenderContext4, NameResolver2 {
   @Override
   @Deprecated
   public int lookupIndex(String s) {
      // A PRIVATE field (type 77) has no switches: its whole code is the stored data.
      return 0;
   }

   @Override
   @Deprecated
   public String getText() {
      return this.getPlainText();
   }

   /**
    * First string of the result object; getText returns the same value.
    */
   public String getPlainText() {
      return this.getResultObject().nameAt(0);
   }

   /**
    * Always reports hidden.
    */
   @Override
   @Deprecated
   public boolean isHidden() {
      return true;
   }

   /**
    * Always reports deleted.
    */
   @Override
   @Deprecated
   public boolean isDeleted() {
      return true;
   }
}
