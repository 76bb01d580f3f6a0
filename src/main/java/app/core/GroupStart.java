/*
 * Reads a FontProperties, created with true, from the context's buffer and stores it as the held
 * object.
 */
package app.core;

final class GroupStart extends ObjectHolder {
   @Override
   protected final void init() {
      FontProperties props = new FontProperties(true);
      props.readFromBuffer(this.getContext());
      this.setObject(props);
   }
}
