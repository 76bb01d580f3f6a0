/*
 * Makes shapes share one byte array for identical binary data under three property ids. Arrays are
 * matched by content through a wrapped key. The first array seen for given content is cached, and
 * later shapes holding equal content are pointed at that cached array.
 */
package app.layout2;

import app.core.ByteArrayKey;
import app.core.CryptoUtils;
import app.core.ObjectMap;
import app.core.UniqueSet;

final class ResourceDeduper {
    private ObjectMap<byte[]> cache = new ObjectMap<>();
    private UniqueSet<byte[]> seen = new UniqueSet<>();

    private void dedupe(ShapeBase shapeBase, int propertyId) {
        byte[] data = (byte[]) shapeBase.getPropertyTable().get(propertyId);
        if (data == null) {
            return;
        }
        // An array already recorded as the shared copy needs no lookup.
        if (this.seen.contains(data)) {
            return;
        }
        ByteArrayKey wrapInput = CryptoUtils.wrapInput(data);
        byte[] shared = this.cache.get(wrapInput);
        if (shared != null) {
            shapeBase.getPropertyTable().setValue(propertyId, shared);
            return;
        }
        this.seen.add(data);
        this.cache.put(wrapInput, data);
    }

    final void process(ShapeBase shapeBase) {
        dedupe(shapeBase, 4102);
        dedupe(shapeBase, 4110);
        dedupe(shapeBase, 4111);
    }
}
