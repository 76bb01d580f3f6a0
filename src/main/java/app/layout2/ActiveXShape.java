package app.layout2;

/**
 * ActiveX form control shape.
*/
final class ActiveXShape extends FormsControl
{
   private RawSize size;

   ActiveXShape(String str)
   {
      super(str);
      
      // Default size is 108 by 18; the same object is kept in the field and passed to setDefaultSize.
      this.size = RawSize.fromDoubles(108.0, 18.0);
      this.setDisplayStyle(4);
      this.setDefaultSize(this.size);
   }

   @Override
   final int getTypeCode()
   {
      return 26;
   }

   @Override
   protected final String getClassId()
   {
      return "8bd21d40-ec42-11ce-9e0d-00aa006002f3";
   }

   @Override
   public final int getControlType()
   {
      return 3;
   }
}
