/*
 * Builds and caches small 8x8 hatch-pattern images encoded as bytes. The pattern rows come from a
 * resource that the static initializer reads once. getMask renders a pattern for a hatch's kind
 * and two colors on the first request. Later requests are served from a map guarded by a single
 * lock.
 */
package app.core;

import java.util.HashMap;

final class HatchMaskCache {
    private static HashMap<String, byte[]> cache = new HashMap<>();
    private static final Object lock = new Object();
    private static byte[] hatchData;

    static {
        try {
            ByteSink2 stream = FontLoader.loadDefaultResource("Aspose.Resources.HatchMasks.dat");
            try {
                hatchData = new byte[(int) stream.size()];
                stream.readFully(hatchData, 0, hatchData.length);
            }
            finally {
                if (stream != null)
                    stream.close();
            }
        } catch (Exception exception) {
            // Any load failure becomes a RuntimeException, so class initialization fails and the
            // class cannot be used.
            throw new RuntimeException(exception);
        }

    }

    private static String cacheKey(KeyedValue hatch) {
        return String.format("%s%X%X", hatch.getKind(), hatch.getValue2().toInt(), hatch.getKey().toInt());
    }

    private static byte[] renderMask(KeyedValue hatch) {
        byte[] mask = new byte[8];

        ArrayUtils.arrayCopyConverting(hatchData, hatch.getKind() * 8, mask, 0, 8);
        BitmapImage bitmap = new BitmapImage(8, 8);
        try {
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    // Each byte is one row, and bit 0x80 >> x is column x; for example, row byte
                    // 0x81 sets x = 0 and x = 7. Rows are written bottom-up (7 - y).
                    boolean maskBit = ((mask[y] & 0xFF) & (0x80 >> x)) > 0;
                    bitmap.setPixelColor(x, 7 - y, maskBit ? hatch.getKey() : hatch.getValue2());
                }
            }
            Buffer2 stream = new Buffer2();
            bitmap.saveAs(stream, 6);
            return StreamUtil.toBytes(stream);
        } finally {
            bitmap.close();
        }
    }

    static byte[] getMask(KeyedValue hatch) {
        String key = cacheKey(hatch);
        synchronized (lock) {
            byte[] mask = MapUtils.mapGetOrNull(cache, key);
            if (mask == null) {
                mask = renderMask(hatch);
                cache.put(key, mask);
            }
            return mask;
        }
    }

}
