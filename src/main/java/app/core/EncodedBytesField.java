/*
 * Loader whose init stores the outline that RecordParser reads from its context.
 */
package app.core;

final class EncodedBytesField extends ObjectHolder {
   @Override
   protected final void init() {
      this.setObject(RecordParser.readOutline(this.getContext()));
   }
}
