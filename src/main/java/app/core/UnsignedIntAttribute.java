package app.core;

final class UnsignedIntAttribute extends ContextualEntry {
   private int value;

   @Override
   protected final void init() {
      this.value = (int)(this.getContext().readValue() & 4294967295L);
   }

   public final int getValue() {
      return this.value;
   }
}
