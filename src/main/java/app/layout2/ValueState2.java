package app.layout2;

/**
 * A numeric value with pending and locked states.
 */
final class ValueState2 implements Cloneable {

   private ValueState2() { }

   /**
    * Returns a copy of this state object.
    * @return new instance of the ValueState object with the same attributes as this object has.
    */
   private Object copyObject() {
     try {
       // The clone is field by field. All fields are primitive, so the copy shares no state.
       return clone();
     } catch(CloneNotSupportedException e) {
       throw new IllegalStateException(e);
     }
   }

   static ValueState2 of(double value) {
     var err = new ValueState2();
     err.value = value;
     // New states start pending and unlocked.
     err.reset();
     return err;
   }

  private boolean pending;

  private void reset() {
    pending = true;
    locked = false;
  }

  private double value;

  final double getValue() {
    return value;
  }

  private boolean locked;

  final void setLocked(boolean locked) {
    this.locked = locked;
    // Locking clears pending. Unlocking leaves pending false.
    if(locked) pending = false;
  }

  final boolean isLocked() {
    return locked ;
  }

  final void setValue(double value) {
    this.value = value;
     // Setting a value clears both flags, so isActive then returns false.
     locked = false;

    pending = false;
  }

  final boolean isActive() {
    return pending || locked;
  }

  /** Same as {@link #isActive()}: the value is automatic, no explicit value was set. */
  final boolean isAuto() {
    return isActive();
  }

  final boolean isPending() {
    return pending;
  }

  // Tick labels drawn outside the plot area; off unless a reader turns it on.
  private boolean outside;

  /** Whether the tick labels of this unit sit outside the plot area (no label padding needed). */
  final boolean isOutside() {
    return outside;
  }

  final ValueState2 copy() {
    return ((ValueState2) copyObject());
  }
}
