/*
 * Evaluates a token stack by handing each token the operand stack. A special result stops
 * evaluation and is returned. A single leftover operand is the result.
 */
package app.layout2;

final class FormulaParser
{
   static AbstractEncoding parseFormula(TokenStack qk)
   {
      ObjectStack2 lst = new ObjectStack2();
      if (qk.remaining() == 0)
         return new FieldError("!Unexpected End of Formula");

      // Each token resolves against the operands collected so far
      while (qk.remaining() > 0)
      {
         AbstractEncoding sj = qk.nextToken().evaluate(lst);
         if (sj.isSpecial())
            return sj;
         lst.push(sj);
      }
      AbstractEncoding shape0 = lst.pop();
      if (lst.size() > 0)
         return new FieldError("!Missing Operator");

      return shape0;
   }
}
