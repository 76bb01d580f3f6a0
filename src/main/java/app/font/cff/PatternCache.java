/*
 * Turns a pattern index plus foreground and background colors into encoded 8x8 image bytes, stored
 * in a static map keyed by those three values. getPattern looks up the key under the lock. On a
 * miss it checks again and builds inside a second locked block, so each key is built at most once
 * and later calls get the same array back.
 */
package app.font.cff;

import app.layout.BuilderResults;
import app.layout.ByteBuffer2;
import app.text.codec.DateTimeFormatter;
import app.text.codec.ImageWriter;
import app.text.codec.StreamUtils;

import java.util.HashMap;

/**
 * Cache for pattern images built from PatternData.
 *
 * <p>Lazy-loads patterns by index and color combination.</p>
 * <p>Thread-safe via static lock.</p>
 */
public class PatternCache {
    private static final HashMap cache = new HashMap<>();
    private static final Object lock = new Object();
    private final static byte[] table = PatternData.getTable();

    public static byte[] getPattern(RowLevels levels) {
        String k = cacheKey(levels);
        synchronized (lock) {
            byte[] existing = (byte[]) cache.get(k);
            if (existing != null) return existing;
        }
        synchronized (lock) {
            byte[] existing = (byte[]) cache.get(k);
            if (existing != null) return existing;

            byte[] png = buildPattern(levels);
            cache.put(k, png);
            return png;
        }
    }

    private static byte[] buildPattern(RowLevels levels) {
        byte[] pattern = new byte[8];
        // Each pattern is eight bytes in the table, one per row, so index 3 copies table bytes 24
        // to 31.
        System.arraycopy(table, levels.getPatternIndex() * 8, pattern, 0, 8);
        ImageWriter image = new ImageWriter(8, 8);
        try {
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    // Bit j of row i, counted from the high bit, selects the foreground when set.
                    // Row i is written at y = 7 - i, so the table's first row lands at the bottom.
                    image.transform(j, 7 - i, (pattern[i] & 0xFF & 128 >> j) > 0
                            ? levels.getForeground()
                            : levels.getBackground()
                    );
                }
            }
            ByteBuffer2 buffer = new ByteBuffer2();
            image.save(buffer, 6);
            return StreamUtils.readBytes(buffer, false);
        } finally {
            // The writer is released in finally, so it is released even when saving fails.
            image.release();
        }
    }

    private static String cacheKey(RowLevels levels) {
        return BuilderResults.asString(levels.getPatternIndex())
                + DateTimeFormatter.format(levels.getBackground().getArgb())
                + DateTimeFormatter.format(levels.getForeground().getArgb());
    }
}
