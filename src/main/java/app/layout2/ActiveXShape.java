package app.layout2;

/**
 * ActiveX form control shape.
*/
final class ActiveXShape extends ControlShape
{
   private RawSize size;

   ActiveXShape(String str)
   {
      super(str);
      
      // Default size is 108 by 18; the same object is kept in the field and passed to setSize.
      this.size = RawSize.fromDoubles(108.0, 18.0);
      this.setKind(4);
      this.setSize(this.size);
   }

   @Override
   final int getShapeType()
   {
      return 26;
   }

   @Override
   protected final String getClassId()
   {
      return "8bd21d40-ec42-11ce-9e0d-00aa006002f3";
   }

   @Override
   public final int getRenderMode()
   {
      return 3;
   }
}
