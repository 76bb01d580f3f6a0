/*
 * Records a named counter entry and, when handled, adds its stored name and index to the given
 * counter stack.
 */
package app.layout2;

import app.core.StringUtils3;

final class FieldCodeRun extends CounterOperation {
   private String name;
   private int index;

   FieldCodeRun(String name, int index) {
      StringUtils3.isNotEmpty(name);
      this.name = name;
      this.index = index;
   }

   @Override
   final void handle(NamedCounterStack state) {
      state.addCount(this.name, this.index);
   }
}
