/*
 * Resolves an operand through the sheet's pivot layout by a child id read two bytes into the
 * record, and caches it so later calls skip the lookup; a null result is not kept, so it is looked
 * up again on each call.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class CachedFrameSource extends Source {
  public CachedFrameSource(byte[] textcell, int i) {
    super(textcell, i, 6);
  }

  @Override
  public Operand resolve(EvalContext p) {
    if (cachedValue != null) {
      if (cachedValue.value != null) {
        return cachedValue.value;
      }
    } else {
      cachedValue = new ArgCache();
    }
    int tempid = ByteEncoder.readInt(bytes, offset + 2);
    if (p.sheet.getPivotLayout() != null) {
      PivotLayout cbUpdater = (PivotLayout) p.sheet.getPivotLayout();

      if (cbUpdater.hasErrors) {
        cachedValue.value = cbUpdater.resolveChild(tempid, p);
      } else {
        cachedValue.value = cbUpdater.layoutChild(tempid, p);
      }
      return cachedValue.value;
    }
    cachedValue.value = null;
    return null;
  }

}
