package app.core;

/**
 * Parses the held data bytes into a FontProperties built with true.
 */
final class GroupStart extends ObjectHolder {
   @Override
   protected final void createObject() {
      FontProperties props = new FontProperties(true);
      props.readFromBuffer(this.getData());
      this.setObject(props);
   }
}
