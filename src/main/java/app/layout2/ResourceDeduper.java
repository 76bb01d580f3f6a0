package app.layout2;

import app.core.ByteArrayKey;
import app.core.CryptoUtils;
import app.core.ObjectMap;
import app.core.UniqueSet;

/**
 * Makes shapes share one array for equal binary property contents, so duplicate data is held once.
 */
final class ResourceDeduper {
    private ObjectMap<byte[]> cache = new ObjectMap<>();
    private UniqueSet<byte[]> seen = new UniqueSet<>();

    private void dedupe(ShapeBase shapeBase, int i) {
        byte[] bArr = (byte[]) shapeBase.getPropertyTable().get(i);
        if (bArr == null) {
            return;
        }
        if (this.seen.contains(bArr)) {
            return;
        }
        ByteArrayKey wrapInput = CryptoUtils.wrapInput(bArr);
        byte[] bArr2 = this.cache.get(wrapInput);
        if (bArr2 != null) {
            shapeBase.getPropertyTable().setValue(i, bArr2);
            return;
        }
        this.seen.add(bArr);
        this.cache.put(wrapInput, bArr);
    }

    final void process(ShapeBase shapeBase) {
        // Only these three property ids are deduplicated; all other properties keep their own
        // arrays.
        dedupe(shapeBase, 4102);
        dedupe(shapeBase, 4110);
        dedupe(shapeBase, 4111);
    }
}
