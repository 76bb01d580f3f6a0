package app.layout2;

public class CodeProvider extends ConfigSource {
   private boolean prettyFormat;
   private boolean sp2Namespace;

   @Override
   public int getSaveFormat() {
      return 31;
   }

   /** Whether the WordML output is indented for reading. */
   public boolean isPrettyFormat() {
      return this.prettyFormat;
   }

   public void setPrettyFormat(boolean value) {
      this.prettyFormat = value;
   }

   /** Whether the root element declares the Word 2003 SP2 namespace (xmlns:wsp). */
   public boolean usesSp2Namespace() {
      return this.sp2Namespace;
   }

   public void setUsesSp2Namespace(boolean value) {
      this.sp2Namespace = value;
   }
}
