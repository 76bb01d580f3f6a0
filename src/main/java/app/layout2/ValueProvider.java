/*
 * A field descriptor with type code 0 whose field range is its own ConsumableFlagReader. isReady
 * reports whether that reader has been consumed.
 */
package app.layout2;

import app.core.CalendarField;
import app.core.FieldDescriptor;

final class ValueProvider extends FieldDescriptor {
  private ConsumableFlagReader reader = new ConsumableFlagReader();

  @Override
  public final int getTypeCode() {
    return 0;
  }

  final boolean isReady() {
    return this.reader.wasConsumed();
  }

  @Override
  public final CalendarField getFieldRange() {
    return this.reader;
  }
}
