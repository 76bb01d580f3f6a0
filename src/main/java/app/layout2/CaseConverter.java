/*
 * Returns the whole input text in upper or lower case through ChartUtil; which of the two is fixed
 * when the converter is constructed.
 */
package app.layout2;

import app.core.StringResolver;

// <summary>
//    Changes string case.
// </summary>

final class CaseConverter implements StringResolver
   {
   private boolean upperCase;

   CaseConverter(boolean upperCase)
      {
      this.upperCase = upperCase;
      }

   public final String resolve(String text)
      {
      if (upperCase)
         {
         return ChartUtil.toUpperCase(text);
         }
      else
         {
         return ChartUtil.toLowerCase(text);
         }
      }

   }
