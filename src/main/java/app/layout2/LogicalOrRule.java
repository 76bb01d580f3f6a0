package app.layout2;

// <summary>
//    Evaluates rule list represented as a logical OR operation.
// </summary>

final class LogicalOrRule extends CompositeRule
   {
   /**
    * combine reads only indexes 0 and 1, so exactly two operands are required.
    */
   protected final int getMinCount()
      {
      return 2;
      }

   protected final int getMaxCount()
      {
      return 2;
      }

   protected final boolean stopOnError()
      {
      return false;
      }

   protected final AbstractEncoding combine(ItemList14 value)
      {
      return new OptimalWidthFlag(value.get(0).asBoolean() || value.get(1).asBoolean());
      }
   }
