package app.layout2;

public class CodeProvider extends ConfigSource {

   @Override
   public int getSaveFormat() {
      return 31;
   }
}
