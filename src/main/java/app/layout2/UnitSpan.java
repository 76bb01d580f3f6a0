/*
 * A CopyableBase whose size is always the constant 1.
 */
package app.layout2;

final class UnitSpan extends CopyableBase  {
    @Override final int getSize()   {
         return 1;
     }
 }
